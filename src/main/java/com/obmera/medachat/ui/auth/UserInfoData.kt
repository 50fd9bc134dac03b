/*
 * Pairs a flag for whether a user exists with their possibly null stored info.
 */
package com.obmera.medachat.ui.auth

import com.obmera.medachat.persistence.UserInfo

data class UserInfoData(val exists: Boolean,
                        val userInfo: UserInfo?)
