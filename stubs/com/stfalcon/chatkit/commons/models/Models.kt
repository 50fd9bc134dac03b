// Stand-in for chatkit's commons model interfaces (not served by any registry): what a message and its user give the list.
package com.stfalcon.chatkit.commons.models

import java.util.Date

interface IUser {
    fun getId(): String?
    fun getName(): String?
    fun getAvatar(): String?
}

interface IMessage {
    fun getId(): String?
    fun getText(): String?
    fun getUser(): IUser?
    fun getCreatedAt(): Date?
}
