/*
 * Passes each FetchingState change straight to the static PayFragment.onFetchingStateChanged,
 * together with the fragment, adapter, data list and the two shared mutable references captured at
 * construction.
 */
package com.obmera.medachat.ui.birr

import android.widget.Button
import androidx.lifecycle.Observer
import com.obmera.medachat.selfrecycler.FetchingState
import kotlin.jvm.internal.Ref

class PayFragmentObserver(private val fragment: PayFragment, private val adapter: PayAdapter, private val faker: Ref.ObjectRef<Any?>, private val data: List<Any>, private val submit: Ref.ObjectRef<Button?>) : Observer<FetchingState> {
    override fun onChanged(t: FetchingState?) {
        PayFragment.onFetchingStateChanged(fragment, adapter, faker, data, submit, t)
    }
}
