/*
 * Holds the app action info for the view, which starts as null.
 */
package com.obmera.medachat.ui.home

import com.obmera.medachat.persistence.AppActionInfo

data class AppActionViewState(val appActionInfo: AppActionInfo?) {


    companion object {


        fun initial(): AppActionViewState {

            return AppActionViewState(null)
        }
    }
}
