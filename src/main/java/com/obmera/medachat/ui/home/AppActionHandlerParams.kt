/*
 * Carries the fragment and user info that the action handler needs.
 */
package com.obmera.medachat.ui.home

import androidx.fragment.app.Fragment
import com.obmera.medachat.persistence.UserInfo

data class AppActionHandlerParams(val fragment: Fragment, val userInfo: UserInfo)
