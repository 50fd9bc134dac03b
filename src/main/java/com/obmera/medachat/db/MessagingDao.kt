/*
 * Queries on the message table, added on top of the insert, update and delete inherited from
 * ListDao.
 */
package com.obmera.medachat.db

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Query
import com.obmera.medachat.model.messaging.Message

@Dao
interface MessagingDao: ListDao<Message> {

    /**
     * Every list query here orders by sortDate ascending, so all views of the table share one
     * order.
     */
    @Query("SELECT * FROM message ORDER BY sortDate ASC")
    fun getMessages(): DataSource.Factory<Int, Message>

    @Query("SELECT * FROM message WHERE messageId=:messageId")
    fun getMessage(messageId: String): Message

    /**
     * Only messages whose peer column equals the argument are paged.
     */
    @Query("SELECT * FROM message WHERE `peer`=:peer ORDER BY sortDate ASC")
    fun getPeerMessages(peer: String): DataSource.Factory<Int, Message>
    @Query("SELECT * FROM message ORDER BY sortDate ASC")
    fun getMessagesList(): List<Message>

    @Query("SELECT * FROM message ORDER BY sortDate ASC")
    fun getMessagesDataSource(): DataSource.Factory<Int, Message>

    /**
     * Removes every message row, for all peers.
     */
    @Query("DELETE FROM message")
    fun deleteAllRepos()

}
