/*
 * Writes the home screen's action settings by copying them onto the injected AppActionInfo.
 */
package com.obmera.medachat.ui.home

import com.obmera.medabase.base.repository.ILocalDataSource
import com.obmera.medachat.persistence.AppActionInfo

class HomeLocalDataSource(val appActionInfo: AppActionInfo) : ILocalDataSource  {

    fun saveAppActionInfo(title: String?, topActions: Int?, isVisible: Boolean?) {
        appActionInfo.title = title
        // A null topActions or isVisible throws NullPointerException here, after title has already
        // been written.
        appActionInfo.topActions  = topActions!!
        appActionInfo.isVisible = isVisible!!
    }




}
