/*
 * Kodein module binding the app's persistence stores as singletons. It opens one private
 * SharedPreferences file under the tag PREFS_DEFAULT, and every store is built from that same
 * instance through its getInstance method. A Context must be bound in the same container for the
 * preferences binding to resolve.
 */
package com.obmera.medachat.dimodules.repository

import android.content.Context
import android.content.SharedPreferences
import com.obmera.medachat.persistence.AppActionInfo
import com.obmera.medachat.persistence.AuthOptionInfo
import com.obmera.medachat.persistence.ContactsInfo
import com.obmera.medachat.persistence.PhoneBookContacts
import com.obmera.medachat.persistence.ShiOptionsInfo
import com.obmera.medachat.persistence.TransientUserStore
import com.obmera.medachat.persistence.UpdateInfo
import com.obmera.medachat.persistence.UserInfo
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

private const val GLOBAL_REPOSITORY_MODULE_TAG = "globalRepositoryModule"

/** The preference file the stores live in; MedaPayActivity reads preferredUsername from it. */
const val PREFS_DEFAULT = "PrefsDefault"

val globalRepositoryModule = Kodein.Module(GLOBAL_REPOSITORY_MODULE_TAG) {
    bind<SharedPreferences>(tag = PREFS_DEFAULT) with singleton {
        // MODE_PRIVATE keeps the file readable only by this app.
        instance<Context>().getSharedPreferences(PREFS_DEFAULT, Context.MODE_PRIVATE)
    }
    // instance(PREFS_DEFAULT) looks the preferences up by tag; without the tag the untagged
    // SharedPreferences binding would be sought instead.
    bind<UserInfo>() with singleton { UserInfo.getInstance(instance(PREFS_DEFAULT)) }
    bind<TransientUserStore>() with singleton { TransientUserStore.getInstance(instance(PREFS_DEFAULT)) }
    bind<AuthOptionInfo>() with singleton { AuthOptionInfo.getInstance(instance(PREFS_DEFAULT)) }
    bind<PhoneBookContacts>() with singleton { PhoneBookContacts.getInstance(instance(PREFS_DEFAULT)) }
    bind<UpdateInfo>() with singleton { UpdateInfo.getInstance(instance(PREFS_DEFAULT)) }
    bind<ContactsInfo>() with singleton { ContactsInfo.getInstance(instance(PREFS_DEFAULT)) }
    bind<AppActionInfo>() with singleton { AppActionInfo.getInstance(instance(PREFS_DEFAULT)) }
    bind<ShiOptionsInfo>() with singleton { ShiOptionsInfo.getInstance(instance(PREFS_DEFAULT)) }
}
