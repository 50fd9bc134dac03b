/*
 * Adds Kodein injection to the auto-disposing preference fragment, using this fragment as the
 * binding context and exposing the closest enclosing container as parentKodein for subclasses to
 * build on.
 */
package com.obmera.medabase.base.view.fragment.preference

import androidx.fragment.app.Fragment
import com.obmera.medabase.base.view.IView
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.KodeinContext
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.kcontext

abstract class InjectionPreferenceFragment : AutoDisposePreferenceFragment(), KodeinAware, IView {
    override val kodeinContext: KodeinContext<Fragment> = kcontext<Fragment>(this)

    protected val parentKodein: Kodein by closestKodein()
}
