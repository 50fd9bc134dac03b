/*
 * Combines the chat's remote and local data sources through the shared two-source base repository.
 */
package com.obmera.medachat.ui.chat

import com.obmera.medabase.base.repository.BaseRepositoryBoth

class ChatDataSourceRepository(remoteDataSource: ChatRemoteDataSource,
                               localDataSource: ChatLocalDataSource)
    : BaseRepositoryBoth<ChatRemoteDataSource, ChatLocalDataSource>(remoteDataSource,localDataSource) {


}
