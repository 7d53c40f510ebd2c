package com.example.config.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What one poll of the message feed brings to the screen on top: the new messages, the girls who
 * liked the user, the girl calling if any, and the unread count.
 */
public class NewMessagesModel implements Serializable {
    private ArrayList<MsgList.ItemList> newMsgList;
    private List<Girl> likeMeList;
    private Girl videoCallGirl;
    private int unread;

    public ArrayList<MsgList.ItemList> getNewMsgList() {
        return newMsgList;
    }

    public void setNewMsgList(ArrayList<MsgList.ItemList> newMsgList) {
        this.newMsgList = newMsgList;
    }

    public List<Girl> getLikeMeList() {
        return likeMeList;
    }

    public void setLikeMeList(List<Girl> likeMeList) {
        this.likeMeList = likeMeList;
    }

    public Girl getVideoCallGirl() {
        return videoCallGirl;
    }

    public void setVideoCallGirl(Girl videoCallGirl) {
        this.videoCallGirl = videoCallGirl;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
