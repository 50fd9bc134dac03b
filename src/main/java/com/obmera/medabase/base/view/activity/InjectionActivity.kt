/*
 * Builds a per-activity Kodein container, retained across configuration changes, that extends the
 * closest parent container and uses the activity itself as injection context.
 */
package com.obmera.medabase.base.view.activity

import androidx.appcompat.app.AppCompatActivity
import com.obmera.medabase.base.view.IView
import org.kodein.di.Copy
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.KodeinContext
import org.kodein.di.android.closestKodein
import org.kodein.di.android.retainedKodein
import org.kodein.di.generic.kcontext

abstract class InjectionActivity : AutoDisposeActivity(), KodeinAware, IView {


    override val kodeinContext: KodeinContext<AppCompatActivity> = kcontext(this)
    override val kodein: Kodein by retainedKodein {
        // Copy.All copies all of the parent container's bindings into this child container.
        extend(parentKodein, copy = Copy.All)
    }
    protected val parentKodein: Kodein by closestKodein()

}
