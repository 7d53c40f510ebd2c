/*
 * Gives DiffUtil the rules for comparing old and new chat conversation rows, each a nullable
 * MsgList.ItemList. A row keeps its identity when its message type and user id match and the new
 * row has a user. Its content covers the text, translation, unread count, send time, the user's
 * nickname, v-account flag, online status and first avatar URL. areContentsTheSame runs only on
 * pairs that areItemsTheSame accepted. Positions out of range give false.
 */
package com.example.other.chat.list.diffcallback

import androidx.recyclerview.widget.DiffUtil
import app.constants.ChatMsgTypes
import com.example.config.AnimFileManager
import com.example.config.model.MsgList

class ChatListDiffCallBack(private val olddatas: List<MsgList.ItemList?>, private val newDatas: List<MsgList.ItemList?>) : DiffUtil.Callback() {

    val TAG = "ChatListDiffCallBack"
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (oldItemPosition >= 0 && newItemPosition >= 0 && oldItemPosition < olddatas.size && newItemPosition < newDatas.size) {
            val oldData = olddatas[oldItemPosition]
            val newData = newDatas[newItemPosition]
            // A new row without a user never matches, so it shows up as an insertion.
            if (newData?.user != null) {
                // The type must also match, so the same user under another type is a separate row.
                if (oldData?.type == newData?.type) {
                    if (oldData?.user?.id == newData?.user?.id) {
                        return true
                    }
                }
            }
        }
        return false

    }

    override fun getOldListSize(): Int = olddatas.size

    override fun getNewListSize(): Int = newDatas.size

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        //这个方法是判断item的内容是否发生改变，在areItemsTheSame方法返回true时调用
        if (oldItemPosition >= 0 && newItemPosition >= 0 && oldItemPosition < olddatas.size && newItemPosition < newDatas.size) {
            val item = olddatas[oldItemPosition]
            val user = item?.user
            val item1 = newDatas[newItemPosition]
            val group = item1?.user
            // The negated chain continues only when every listed field is equal; group holds the
            // new row's user. Send time is skipped when the old row's type is ChatMsgTypes.PING,
            // so a new time alone does not mark such a row changed.
            if (!(item?.content != item1?.content
                    || item?.translateStr != item1?.translateStr
                    || item?.unread != item1?.unread
                    || ((item?.sendTime != item1?.sendTime) && (item?.type != ChatMsgTypes.PING))
                    || user?.nickname != group?.nickname
                    || user?.isvAccount() != group?.isvAccount()
                    || user?.girlOnlineStatus != group?.girlOnlineStatus)
            ) {
                // If either avatar list is null or empty, the rows are equal only when both lists
                // are.
                if (user?.avatarList.isNullOrEmpty() || group?.avatarList.isNullOrEmpty()) {
                    if (user?.avatarList.isNullOrEmpty() && group?.avatarList.isNullOrEmpty()) {
                        return true
                    } else {
                        return false
                    }

                }

                // Only the first avatar is compared, after normalizeUrl; later entries in the list
                // are ignored.
                val url = user?.avatarList?.getOrNull(0)?.url
               var result: Boolean = true;
                if (AnimFileManager.normalizeUrl(url) != AnimFileManager.normalizeUrl(group?.avatarList?.getOrNull(0)?.url)
                ) {
                    result = false;
                } else {
                    result = true;
                }
                return result;
            }
        }
        return false
    }


    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        //"局部刷新使用"
        return super.getChangePayload(oldItemPosition, newItemPosition)
    }


}
