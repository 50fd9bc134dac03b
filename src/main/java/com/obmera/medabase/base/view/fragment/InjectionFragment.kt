/*
 * Makes the fragment its own Kodein injection context and exposes the nearest parent container;
 * subclasses must still provide the kodein property.
 */
package com.obmera.medabase.base.view.fragment

import androidx.fragment.app.Fragment
import com.obmera.medabase.base.view.IView
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.KodeinContext
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.kcontext

abstract class InjectionFragment : AutoDisposeFragment() , KodeinAware, IView {

    override val kodeinContext: KodeinContext<Fragment> = kcontext(this)
    /**
     * Resolved lazily on first access.
     */
    protected val parentKodein: Kodein by closestKodein()

}
