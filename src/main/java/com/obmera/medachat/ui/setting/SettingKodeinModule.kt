/*
 * Registers the setting screen's objects in Kodein: the remote and local data sources feed the
 * repository, which feeds the view model. Every binding is a singleton scoped to the Fragment
 * lifecycle through AndroidLifecycleScope.multiItem, so each fragment gets its own set of
 * instances.
 */
package com.obmera.medachat.ui.setting

import androidx.fragment.app.Fragment
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private const val SETTING_MODULE_TAG = "SETTING_MODULE_TAG"

val settingKodeinModule = Kodein.Module(SETTING_MODULE_TAG) {
    bind<SettingRemoteDataSource>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        SettingRemoteDataSource(instance())
    }

    bind<SettingLocalDataSource>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        SettingLocalDataSource(instance())
    }

    bind<SettingDataSourceRepository>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        SettingDataSourceRepository(instance(), instance())
    }

    bind<SettingViewModel>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        // Here context is the Fragment the scope was resolved for, and the other two arguments are
        // looked up by type.
        SettingViewModel.instance(context, instance(), instance())
    }
}
