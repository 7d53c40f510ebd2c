/*
 * Answers the event-listener interface by reading AppContextHolder's activity stack and current
 * activity, and pushes the events into the CallNotificationManager singleton. The three query
 * methods scan the stack from index zero and stop at the first matching activity. Network tips and
 * chat-history requests skip the current-activity check. The bridge holds no state of its own, so
 * every answer depends only on what the two singletons report at call time.
 */
package com.example.other;

import android.app.Activity;
import android.os.Build;

import com.example.config.CommonConfig;
import com.example.config.AppContextHolder;
import com.example.config.model.NewMessagesModel;
import com.example.config.model.CommandModel;
import com.example.config.model.Girl;
import com.example.config.model.MsgList;
import com.example.other.chat.list.ChatHistoryStore;
import com.example.other.groupChat.GroupChatActivity;
import com.example.other.liveroom.LiveRoomActivity;
import com.example.other.pkcall.PKCallActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Relays call, chat and live-room events to CallNotificationManager. Most handlers forward only while
 * AppContextHolder reports a current activity, and silently drop the event otherwise. Each handler
 * casts its Serializable argument to one fixed model type, so a payload of any other type throws
 * ClassCastException.
 */
public class LiveRoomEventBridge implements events.CallEventListener {

    @Override
    public void onNewMessages(Serializable newMessage) {
        if (AppContextHolder.INSTANCE.getCurrentActivity() != null) {
            // The cast sits inside the activity check, so a payload of the wrong type only throws
            // while an activity is present.
            NewMessagesModel animationModel = (NewMessagesModel) newMessage;
            // The like-me list is copied into a new ArrayList, so the manager gets a separate list
            // object from the model's.
            CallNotificationManager.INSTANCE.onNewMessages(animationModel.getNewMsgList(),
                    new ArrayList<>(animationModel.getLikeMeList()),
                    animationModel.getVideoCallGirl(),
                    animationModel.getUnread());
        }
    }

    @Override
    public boolean isLiveRoomShowing() {
        // The stack size is read again on every pass instead of being cached before the loop.
        for (int i = 0; i < AppContextHolder.INSTANCE.getActivityStack().size(); i++) {
            Activity activity = AppContextHolder.INSTANCE.getActivityStack().get(i);
            // Only the first LiveRoomActivity in stack order decides the result. Below API level
            // N, isInPictureInPictureMode is never called and the room counts as showing.
            if (activity instanceof LiveRoomActivity) {
                // A live room shrunk to picture-in-picture does not count as showing.
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !activity.isInPictureInPictureMode();
            }
        }
        // An empty stack, or one without a live room, gives false.
        return false;
    }

    @Override
    public void onCommand(Serializable commandBean) {
        if (AppContextHolder.INSTANCE.getCurrentActivity() != null) {
            // The payload must be the nested DataBean type, not CommandModel itself.
            CallNotificationManager.INSTANCE.showGroupNotification((CommandModel.DataBean) commandBean);
        }
    }

    @Override
    public void onVideoCallGirl(Serializable girlInfo) {
        if (AppContextHolder.INSTANCE.getCurrentActivity() != null) {
            // Seconds become milliseconds, so 15 gives 15000; the long literal makes the product a
            // long.
            CallNotificationManager.INSTANCE.showVideoCall((Girl) girlInfo,
                    CommonConfig.AccountManager.getInstance().getCallNotificationSeconds() * 1000L);
        }
    }

    @Override
    public void onCanCallGirl(Serializable girl, String title, Integer playType, boolean isDiamondRequired) {
        if (AppContextHolder.INSTANCE.getCurrentActivity() != null) {
            // Title, play type and the diamond flag pass through unchanged, including a null
            // playType.
            CallNotificationManager.INSTANCE.showCanCallNotification((Girl) girl, title, playType, isDiamondRequired);
        }
    }

    @Override
    public boolean isPkCallOpen() {
        for (int i = 0; i < AppContextHolder.INSTANCE.getActivityStack().size(); i++) {
            // Any PKCallActivity in the stack counts, with no picture-in-picture check as in
            // isLiveRoomShowing.
            if (AppContextHolder.INSTANCE.getActivityStack().get(i) instanceof PKCallActivity) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isGroupChatOpen() {
        for (int i = 0; i < AppContextHolder.INSTANCE.getActivityStack().size(); i++) {
            if (AppContextHolder.INSTANCE.getActivityStack().get(i) instanceof GroupChatActivity) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onNewMessage(Serializable message) {
        if (AppContextHolder.INSTANCE.getCurrentActivity() != null) {
            // A single message must be the nested ItemList type.
            CallNotificationManager.INSTANCE.addNewMessage((MsgList.ItemList) message);
        }
    }

    @Override
    public void onNetworkTip(String tip) {
        // Forwarded even when no activity is current.
        CallNotificationManager.INSTANCE.showNetworkTip(tip);
    }

    @Override
    public void requestChatHistory(int size, long toId, String startId) {
        // Forwarded to the history store without any activity check.
        ChatHistoryStore.Companion.getInstance().requestHistory(size, toId, startId);
    }
}
