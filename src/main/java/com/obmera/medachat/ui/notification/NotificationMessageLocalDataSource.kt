/*
 * Local data source for notification messages, declaring no members of its own.
 */
package com.obmera.medachat.ui.notification

import com.obmera.medabase.base.repository.ILocalDataSource

class NotificationMessageLocalDataSource: ILocalDataSource {
}
