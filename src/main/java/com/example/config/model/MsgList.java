/*
 * Holds one page of a chat list: the conversation rows in itemList, plus counters and side lists
 * of Girl objects. It also turns three optional beans (game, group chat, stranger chat) into extra
 * rows of that same list. Each Convert method reads its bean, builds an ItemList with a
 * placeholder User whose id and udid are empty, tags it with a type from ChatMsgTypes, and inserts
 * it into itemList, creating the list first if it is null. All three methods write to the shared
 * itemList, so the order they are called in decides the final positions: the stranger row goes to
 * index 0 and shifts every row after it, and the game and group indices count any rows already
 * inserted.
 */
package com.example.config.model;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.constants.ChatMsgTypes;

public class MsgList implements Serializable {

    /**
     * Source data for the game-center row; index is the wanted position in itemList and is used
     * only by GameCenterConvertItemList.
     */
    public static class GameBean implements Serializable {
        public String title;
        public String description;
        public String uri;
        public int index;
    }

    /**
     * Source data for the stranger-chat row; StrangerChatConvertItemList copies title into the
     * placeholder user's nickname and desc into content, and copies sendTime and unread as they
     * are.
     */
    public static class StrangerChatBean implements Serializable {
        public String title;
        public String desc;
        public long sendTime;
        public int unread;
    }

    /**
     * Source data for the group-chat row; insertIndex works like GameBean.index, and unReadCount
     * and lastMsgTime become the row's unread and sendTime.
     */
    public static class GroupChatBean implements Serializable {
        public String title;
        public String description;
        public long lastMsgTime;
        public int unReadCount;
        public int insertIndex;
    }

    /**
     * One row of the chat list, either filled from the response or built by the Convert methods of
     * the outer class; equals identifies a row by user id, chatId and msgId.
     */
    public static class ItemList implements Serializable {
        /**
         * user
         */
        private User user;
        /**
         * chatId
         */
        private int chatId;
        /**
         * lastTime
         */
        private long sendTime;

        private String type;
        /**
         * content
         */
        private String content;

        private String translateStr;

        /**
         * unread
         */
        private int unread;
        /**
         * lastMsgFromUid
         */
        private String lastMsgFromUid;

        private String uri;
        private int index;
        private long msgId;

        /**
         * Set to true only by StrangerChatConvertItemList; no other code in this file reads it or
         * sets it.
         */
        public boolean needTop;

        public ThirdPayInfoBean thirdPayInfoBean;

        /**
         * 浅判断两个item是否为同一数据（Uid相同，聊天Id相同，并且msgId相同认为是同一个）
         */
        @Override
        public boolean equals(@Nullable Object obj) {
            // True only when both rows have a non-null user, equal chatId and msgId, and equal
            // user ids; a row whose user is null compares unequal here. Synthetic rows never set
            // chatId or msgId, so these stay 0, and their user id is the empty string, so equals
            // treats any two synthetic rows as the same row.
            if (obj != null
                    && obj instanceof ItemList
                    && user != null
                    && ((ItemList) obj).user != null
                    && ((ItemList) obj).chatId == chatId
                    && ((ItemList) obj).msgId == msgId
                    && user.id.equals(((ItemList) obj).user.id)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Both branches return chatId, so the hash depends on chatId alone; this agrees with
            // equals, which also requires equal chatId, and every row of one chat lands in the
            // same bucket.
            if (user == null) {
                return chatId;
            }
            return chatId;
        }

        public int getChatId() {
            return chatId;
        }

        /**
         * A null content is returned as an empty string, and so are type and lastMsgFromUid below;
         * translateStr and uri are returned as stored and may be null.
         */
        public String getContent() {
            return content == null ? "" : content;
        }

        public int getIndex() {
            return index;
        }

        public String getLastMsgFromUid() {
            return lastMsgFromUid == null ? "" : lastMsgFromUid;
        }

        public long getMsgId() {
            return msgId;
        }

        public long getSendTime() {
            return sendTime;
        }

        public String getTranslateStr() {
            return translateStr;
        }

        public String getType() {
            return type == null ? "" : type;
        }

        public int getUnread() {
            return unread;
        }

        public String getUri() {
            return uri;
        }

        public User getUser() {
            return user;
        }

        public void setChatId(int chatId) {
            this.chatId = chatId;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setLastMsgFromUid(String lastMsgFromUid) {
            this.lastMsgFromUid = lastMsgFromUid;
        }

        public void setMsgId(long msgId) {
            this.msgId = msgId;
        }

        public void setSendTime(long sendTime) {
            this.sendTime = sendTime;
        }

        public void setTranslateStr(String translateStr) {
            this.translateStr = translateStr;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUnread(int unread) {
            this.unread = unread;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        public void setUser(User user) {
            this.user = user;
        }

        /**
         * Profile of the other party of a row; each synthetic row gets a fresh instance with empty
         * id and udid and only nickname set.
         */
        public static class User implements Serializable {
            /**
             * id
             */
            private String id;
            /**
             * udid
             */
            private String udid;
            /**
             * nickname
             */
            private String nickname;
            /**
             * avatar
             */
            private String avatar;
            /**
             * description
             */
            private String description;
            /**
             * age
             */
            private int age;
            /**
             * locale
             */
            private String locale;
            /**
             * gender
             */
            private String gender;
            /**
             * onlineStatus
             */
            private String girlOnlineStatus;
            /**
             * avatarList
             */
            private ArrayList<Girl.AvatarBean> avatarList;

            /**
             * type
             */
            private String type;
            /**
             * vAccount v标识
             */
            private boolean vAccount;
            /**
             * whatAppNum
             */
            private String whatsAppNum;
            /**
             * 直播
             */
            private boolean living;
            private boolean unLockWhatsappNum;
            private int avatarFrameOutfitId;

            public int getAge() {
                return age;
            }

            public String getAvatar() {
                return avatar;
            }

            public int getAvatarFrameOutfitId() {
                return avatarFrameOutfitId;
            }

            /**
             * Never returns null or an empty list. When the list is missing or empty, it is
             * replaced on this object by a new list holding one placeholder AvatarBean, built from
             * an empty string and two zeros, so callers can read element 0 directly. Later calls
             * then see that placeholder as stored data.
             */
            public ArrayList<Girl.AvatarBean> getAvatarList() {
                if (avatarList == null || avatarList.size() == 0) {
                    Girl.AvatarBean bean = new Girl.AvatarBean("", 0,0);
                    avatarList = new ArrayList<>();
                    avatarList.add(bean);
                }
                return avatarList;
            }

            public String getDescription() {
                return description;
            }

            public String getGender() {
                return gender;
            }

            public String getGirlOnlineStatus() {
                return girlOnlineStatus;
            }

            public String getId() {
                return id;
            }

            public String getLocale() {
                return locale;
            }

            public String getNickname() {
                return nickname;
            }

            public String getType() {
                return type;
            }

            public String getUdid() {
                return udid;
            }

            public String getWhatsAppNum() {
                return whatsAppNum;
            }

            public boolean isLiving() {
                return living;
            }

            public boolean isUnLockWhatsappNum() {
                return unLockWhatsappNum;
            }

            public boolean isvAccount() {
                return vAccount;
            }

            public void setAge(int age) {
                this.age = age;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public void setAvatarFrameOutfitId(int avatarFrameOutfitId) {
                this.avatarFrameOutfitId = avatarFrameOutfitId;
            }

            public void setAvatarList(ArrayList<Girl.AvatarBean> avatarList) {
                this.avatarList = avatarList;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setGender(String gender) {
                this.gender = gender;
            }

            public void setGirlOnlineStatus(String girlOnlineStatus) {
                this.girlOnlineStatus = girlOnlineStatus;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setLiving(boolean living) {
                this.living = living;
            }

            public void setLocale(String locale) {
                this.locale = locale;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setUdid(String udid) {
                this.udid = udid;
            }

            public void setUnLockWhatsappNum(boolean unLockWhatsappNum) {
                this.unLockWhatsappNum = unLockWhatsappNum;
            }

            public void setWhatsAppNum(String whatsAppNum) {
                this.whatsAppNum = whatsAppNum;
            }

            public void setvAccount(boolean vAccount) {
                this.vAccount = vAccount;
            }
        }
    }

    /**
     * itemList
     */
    private List<ItemList> itemList;
    /**
     * count
     */
    private int count;
    /**
     * videoCallGirl
     */
    private Girl videoCallGirl;
    private int remainingChatNum;

    private GameBean gameBannerBean;
    private GroupChatBean groupChatBean;
    /**
     * Unlike the game and group beans, this one is public and has no getter or setter, so callers
     * read and assign the field directly.
     */
    public StrangerChatBean strangerChatBean;

    private int unread;
    private List<Girl> likeMeList;
    private List<Girl> livingGirlList;
    private Boolean showMoreLiving;


    /**
     * Adds the game-center row when gameBannerBean is set and does nothing otherwise; each call
     * adds another row, and nothing checks for one already present.
     */
    public void GameCenterConvertItemList(){
        if(gameBannerBean != null){
            if(itemList == null){
                itemList = new ArrayList<>();
            }
            ItemList item = new MsgList.ItemList();
            item.setUser(new MsgList.ItemList.User());
            item.getUser().setId("");
            item.getUser().setUdid("");
            item.getUser().setNickname(gameBannerBean.title);
            item.setContent(gameBannerBean.description);
            item.setUri(gameBannerBean.uri);
            item.setType(ChatMsgTypes.getGameCenterType());
            // Inserts at the requested index only while it lies inside the list; otherwise the row
            // is appended. With 5 rows, index 2 puts the row at position 2 and moves the old rows
            // 2 to 4 down by one, while index 5 or 9 appends it at position 5. The index must not
            // be negative, because ArrayList.add throws on a negative position.
            if(itemList.size() > gameBannerBean.index){
                itemList.add(gameBannerBean.index, item);
            } else {
                itemList.add(itemList.size(), item);
            }
        }
    }

    /**
     * Same steps as the game row, but it also copies unReadCount into unread and lastMsgTime into
     * sendTime, which the game row leaves at 0; it sets no uri.
     */
    public void GroupChatConvertItemList(){
        if(groupChatBean != null){
            if(itemList == null){
                itemList = new ArrayList<>();
            }
            ItemList item = new MsgList.ItemList();
            item.setUser(new ItemList.User());
            item.getUser().setId("");
            item.getUser().setUdid("");
            item.getUser().setNickname(groupChatBean.title);
            item.setContent(groupChatBean.description);
            item.setUnread(groupChatBean.unReadCount);
            item.setSendTime(groupChatBean.lastMsgTime);
            item.setType(ChatMsgTypes.getGroupType());
            // Same bounds rule as the game row, using insertIndex: a position at or past the end
            // falls back to appending.
            if(itemList.size() > groupChatBean.insertIndex){
                itemList.add(groupChatBean.insertIndex, item);
            } else {
                itemList.add(itemList.size(), item);
            }
        }
    }

    /**
     * Puts the stranger-chat row first and sets needTop on it. If this runs before the game or
     * group methods, their indices count this row; if it runs after them, their rows shift down by
     * one.
     */
    public void StrangerChatConvertItemList(){
        if(strangerChatBean != null){
            if(itemList == null){
                itemList = new ArrayList<>();
            }
            ItemList item = new ItemList();
            item.setUser(new ItemList.User());
            item.getUser().setId("");
            item.getUser().setUdid("");
            item.getUser().setNickname(strangerChatBean.title);
            item.setContent(strangerChatBean.desc);
            item.setSendTime(strangerChatBean.sendTime);
            item.setUnread(strangerChatBean.unread);
            item.setType(ChatMsgTypes.getStrangerType());
            item.needTop = true;
            // The position is fixed at 0, so a second call places a second stranger row above the
            // first.
            itemList.add(0, item);
        }
    }

    public int getCount() {
        return count;
    }

    /**
     * Reads gameBannerBean; the getter and setter use the name GameBean, which differs from the
     * field name.
     */
    public GameBean getGameBean() {
        return gameBannerBean;
    }

    public GroupChatBean getGroupChatBean() {
        return groupChatBean;
    }

    /**
     * Returns the live list, including any synthetic rows already inserted; it is null until it is
     * set or until a Convert method with a non-null bean creates it.
     */
    public List<ItemList> getItemList() {
        return itemList;
    }

    public List<Girl> getLikeMeList() {
        return likeMeList;
    }

    public List<Girl> getLivingGirlList() {
        return livingGirlList;
    }

    public int getRemainingChatNum() {
        return remainingChatNum;
    }

    public Boolean getShowMoreLiving() {
        return showMoreLiving;
    }

    public int getUnread() {
        return unread;
    }

    public Girl getVideoCallGirl() {
        return videoCallGirl;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGameBean(GameBean gameBean) {
        this.gameBannerBean = gameBean;
    }

    public void setGroupChatBean(GroupChatBean groupChatBean) {
        this.groupChatBean = groupChatBean;
    }

    public void setItemList(List<ItemList> itemList) {
        this.itemList = itemList;
    }

    public void setLikeMeList(List<Girl> likeMeList) {
        this.likeMeList = likeMeList;
    }

    public void setLivingGirlList(List<Girl> livingGirlList) {
        this.livingGirlList = livingGirlList;
    }

    public void setRemainingChatNum(int remainingChatNum) {
        this.remainingChatNum = remainingChatNum;
    }

    public void setShowMoreLiving(Boolean showMoreLiving) {
        this.showMoreLiving = showMoreLiving;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public void setVideoCallGirl(Girl videoCallGirl) {
        this.videoCallGirl = videoCallGirl;
    }
}
