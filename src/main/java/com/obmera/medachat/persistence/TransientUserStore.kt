/*
 * Keeps sign-up and onboarding state as properties delegated to one SharedPreferences instance, so
 * each read and each assignment goes through the delegate under the quoted key.
 */
package com.obmera.medachat.persistence

import android.content.SharedPreferences
import com.obmera.medabase.util.SingletonHolderSingleArg
import com.obmera.medabase.util.prefs.boolean
import com.obmera.medabase.util.prefs.int
import com.obmera.medabase.util.prefs.long
import com.obmera.medabase.util.prefs.string

class TransientUserStore(preferences: SharedPreferences) {

    /**
     * The holder gets the constructor reference so it can build the store from the
     * SharedPreferences it is given.
     */
    companion object :
        SingletonHolderSingleArg<TransientUserStore, SharedPreferences>(::TransientUserStore)

    var phoneNumber by long(preferences, "phoneNumber")

    var isNewUser: Boolean by boolean(preferences, "isNewUser", false)

    var verificationExpiryDateTime by long(preferences, "verificationExpiryDateTime")

    var countryCode by int(preferences, "countryCode")
    var countryName: String?
            by string(preferences, "countryName")

    /**
     * An empty string is passed as the default, unlike phoneNumber or countryName, which pass
     * none.
     */
    var registrationBearerToken by string(preferences, "registrationBearerToken", "")

    var onboardingLanguageSelected: Boolean by boolean(
        preferences,
        "onboardingLanguageSelected",
        false
    )

    var onboardingVisited: Boolean by boolean(
        preferences,
        "onboardingVisited",
        false
    )

    var pollVisited by boolean(
        preferences,
        "pollVisited",
        false
    )

    var homeOpenedBefore by boolean(
        preferences,
        "homeOpenedBefore",
        false
    )

    var authRequestId: String? by string(preferences, "authRequestId", "")

    /**
     * Passes 0L as its default, while verificationExpiryDateTime passes none.
     */
    var verificationRequestedTime: Long by long(preferences, "verificationRequestedTime", 0L)


}
