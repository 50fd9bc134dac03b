/*
 * Pairs the notification message remote and local data sources through BaseRepositoryBoth, adding
 * no behaviour of its own.
 */
package com.obmera.medachat.ui.notification

import com.obmera.medabase.base.repository.BaseRepositoryBoth

class NotificationMessageDataSourceRepository(
    remoteDataSource: NotificationMessageRemoteDataSource,
    localDataSource: NotificationMessageLocalDataSource
) : BaseRepositoryBoth<NotificationMessageRemoteDataSource, NotificationMessageLocalDataSource>(remoteDataSource, localDataSource) {
}
