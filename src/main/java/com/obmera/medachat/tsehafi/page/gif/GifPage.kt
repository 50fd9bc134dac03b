/*
 * Gif page that inflates the page_gif layout through TsehafiPage; instance is a factory that just
 * calls the constructor with the same context and callback.
 */
package com.obmera.medachat.tsehafi.page.gif

import android.content.Context
import com.obmera.medachat.R
import com.obmera.medachat.tsehafi.TsehafiInnerCallback
import com.obmera.medachat.tsehafi.page.TsehafiPage

class GifPage(context: Context,tsehafiInnerCallback: TsehafiInnerCallback): TsehafiPage(context,R.layout.page_gif) {

    companion object{

        fun instance(context: Context, tsehafiInnerCallback: TsehafiInnerCallback):GifPage{
            return GifPage(context,tsehafiInnerCallback)
        }

    }
}
