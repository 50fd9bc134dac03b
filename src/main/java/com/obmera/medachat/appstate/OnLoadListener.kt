/*
 * Extends BaseManager with two abstract callbacks, onLoad and isRegistered(Boolean).
 */
package com.obmera.medachat.appstate

import com.obmera.medabase.util.BaseManager

interface OnLoadListener: BaseManager {

    fun onLoad()
    fun isRegistered(isRegistered: Boolean)
}
