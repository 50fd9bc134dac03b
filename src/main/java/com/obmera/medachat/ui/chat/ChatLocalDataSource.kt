/*
 * Empty local data source whose only role is implementing ILocalDataSource for chat.
 */
package com.obmera.medachat.ui.chat

import com.obmera.medabase.base.repository.ILocalDataSource

class ChatLocalDataSource : ILocalDataSource {

}
