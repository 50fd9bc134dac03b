/*
 * Empty remote data source whose only role is implementing IRemoteDataSource for chat.
 */
package com.obmera.medachat.ui.chat

import com.obmera.medabase.base.repository.IRemoteDataSource

class ChatRemoteDataSource : IRemoteDataSource {

}
