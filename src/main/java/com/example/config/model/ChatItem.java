/*
 * Holds one chat message for a greenDAO store: sender and recipient ids, content, local media
 * paths and URIs, translation, reply data and display flags. The chat content is linked through
 * contentId and loaded lazily by getContentModel, which caches the result against the key it was
 * loaded for. delete, refresh and update pass this object to the ChatItemDao taken from the
 * DaoSession given to __setDaoSession, so a session must be attached before any of them or
 * getContentModel is called. Two items are equal when both id and chatId match.
 */
package com.example.config.model;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Objects;

import org.greenrobot.greendao.DaoException;

public class ChatItem implements Serializable {
    /**
     * The UID is fixed so serialized items stay readable. The transient session, DAO and
     * resolved-key fields are not serialized, so a deserialized item is detached until
     * __setDaoSession is called again.
     */
    public static final long serialVersionUID = 8857763589052056067L;
    public Long id;
    public Long contentId;//关联聊天内容
    public int chatId;//聊天id
    public Long index; //索引
    public String fromId; // 发送id 从哪儿来
    public String dbAuthorId;
    public String toId;
    public String content;
    public String local_key;
    public String localPath;
    public String translateStr;
    public String localCoverContentUri;
    public String localCoverPath;
    public String localContentUri;//客户端使用该字段实现本地聊天内容查看
    public String msgType;
    public long sendTime;
    public boolean latestMsg;
    public boolean read;
    public int sendStatus;
    public boolean switchStatus;
    /**
     * The contentId value that contentModel was last loaded or set for. Null means nothing has
     * been resolved yet, so the next getContentModel call goes to the database.
     */
    private transient Long contentModel__resolvedKey;
    private String replyMsgStr;    //回复的消息
    private String replyMsgId; //被回复的消息id
    public String locale;
    /**
     * This cache is only valid while contentModel__resolvedKey equals contentId. Use
     * setContentModel rather than assigning it directly, so the key stays in step.
     */
    private ChatContentModel contentModel;
    public int awardCoins;

    /**
     * Boxed Boolean, so it can be null as well as true or false.
     */
    public Boolean showActiveTimeTips;

    //聊天节点
    public FeedbackNode feedbackNode;

    public String gameType;

    public String costType;

    /**
     * Fills only the fields passed in. awardCoins, locale, showActiveTimeTips, feedbackNode,
     * gameType, costType and contentModel keep their defaults of zero or null. Unlike the no-arg
     * constructor, replyMsgId and replyMsgStr take whatever is passed, including null.
     */
    public ChatItem(Long id, Long contentId, int chatId, Long index, String fromId, String dbAuthorId, String toId,
            String content, String local_key, String localPath, String translateStr, String localCoverContentUri,
            String localCoverPath, boolean switchStatus, String localContentUri, int remainingMsgNum, String reason,
            boolean showAlert, String tips, String replyMsgId, String replyMsgStr, boolean hideTransBtn,
            GroupChatUserBean userInfo, String msgType, long sendTime, boolean latestMsg, boolean read, int sendStatus) {
        this.id = id;
        this.contentId = contentId;
        this.chatId = chatId;
        this.index = index;
        this.fromId = fromId;
        this.dbAuthorId = dbAuthorId;
        this.toId = toId;
        this.content = content;
        this.local_key = local_key;
        this.localPath = localPath;
        this.translateStr = translateStr;
        this.localCoverContentUri = localCoverContentUri;
        this.localCoverPath = localCoverPath;
        this.switchStatus = switchStatus;
        this.localContentUri = localContentUri;
        this.remainingMsgNum = remainingMsgNum;
        this.reason = reason;
        this.showAlert = showAlert;
        this.tips = tips;
        this.replyMsgId = replyMsgId;
        this.replyMsgStr = replyMsgStr;
        this.hideTransBtn = hideTransBtn;
        this.userInfo = userInfo;
        this.msgType = msgType;
        this.sendTime = sendTime;
        this.latestMsg = latestMsg;
        this.read = read;
        this.sendStatus = sendStatus;
    }

    public int getRemainingMsgNum() {
        return remainingMsgNum;
    }

    public void setRemainingMsgNum(int remainingMsgNum) {
        this.remainingMsgNum = remainingMsgNum;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public boolean isShowAlert() {
        return showAlert;
    }

    public void setShowAlert(boolean showAlert) {
        this.showAlert = showAlert;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    /**
     * Declared after the constructors, but Java field order does not matter here. The false
     * initializer on hideTransBtn runs before either constructor body, and the full constructor
     * then overwrites it.
     */
    private int remainingMsgNum;
    private String reason;
    private boolean showAlert;
    private String tips;
    private boolean hideTransBtn = false;

    public boolean getHideTransBtn() {
        return hideTransBtn;
    }

    public void setHideTransBtn(boolean hideTransBtn) {
        this.hideTransBtn = hideTransBtn;
    }

    //用户信息
    private GroupChatUserBean userInfo;
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ChatItemDao myDao;

    /**
     * Starts the reply fields as empty strings, not null, so a new item reads "" from
     * getReplyMsgId and getReplyMsgStr. Every other field keeps its Java default.
     */
    public ChatItem() {
        replyMsgId = ""; //初始化值
        replyMsgStr = ""; //初始化值
        hideTransBtn = false; //初始化值
    }

    public int getChatId() {
        return this.chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getContentId() {
        return this.contentId;
    }

    public void setContentId(Long contentId) {
        this.contentId = contentId;
    }

    public String getDbAuthorId() {
        return this.dbAuthorId;
    }

    public void setDbAuthorId(String dbAuthorId) {
        this.dbAuthorId = dbAuthorId;
    }

    public String getFromId() {
        return this.fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getIndex() {
        return this.index;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public boolean getLatestMsg() {
        return this.latestMsg;
    }

    public void setLatestMsg(boolean latestMsg) {
        this.latestMsg = latestMsg;
    }

    public String getLocal_key() {
        return this.local_key;
    }

    public void setLocal_key(String local_key) {
        this.local_key = local_key;
    }

    public String getLocalCoverPath() {
        return this.localCoverPath;
    }

    public void setLocalCoverPath(String localCoverPath) {
        this.localCoverPath = localCoverPath;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalCoverContentUri() {
        return this.localCoverContentUri;
    }

    public void setLocalCoverContentUri(String localCoverContentUri) {
        this.localCoverContentUri = localCoverContentUri;
    }

    public String getLocalContentUri() {
        return this.localContentUri;
    }

    public void setLocalContentUri(String localContentUri) {
        this.localContentUri = localContentUri;
    }

    public String getMsgType() {
        return this.msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public boolean getRead() {
        return this.read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public long getSendTime() {
        return this.sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public int getSendStatus() {
        return this.sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public boolean getSwitchStatus() {
        return this.switchStatus;
    }

    public void setSwitchStatus(boolean switchStatus) {
        this.switchStatus = switchStatus;
    }

    public String getToId() {
        return this.toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getTranslateStr() {
        return this.translateStr;
    }

    public void setTranslateStr(String translateStr) {
        this.translateStr = translateStr;
    }

    /**
     * Reads the same field as isShowAlert.
     */
    public boolean getShowAlert() {
        return this.showAlert;
    }

    public String getReplyMsgStr() {
        return this.replyMsgStr;
    }

    public void setReplyMsgStr(String replyMsgStr) {
        this.replyMsgStr = replyMsgStr;
    }

    public String getReplyMsgId() {
        return this.replyMsgId;
    }

    public void setReplyMsgId(String replyMsgId) {
        this.replyMsgId = replyMsgId;
    }

    public GroupChatUserBean getUserInfo() {
        return this.userInfo;
    }

    public void setUserInfo(GroupChatUserBean userInfo) {
        this.userInfo = userInfo;
    }
    /** To-one relationship, resolved on first access. */
    public ChatContentModel getContentModel() {
        // Reloads only when the current contentId differs from the last resolved key. For example,
        // a first call with contentId 5 loads row 5 and records key 5. Later calls with contentId
        // 5 return the cached object. After setContentId(7), the next call loads row 7. If
        // contentId is null, the recorded key stays null, so every call reloads.
        Long __key = this.contentId;
        if (contentModel__resolvedKey == null
                || !contentModel__resolvedKey.equals(__key)) {
            // Reads the session field once into a local, so the null check and the DAO lookup use
            // the same reference.
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ChatContentModelDao targetDao = daoSession.getChatContentModelDao();
            ChatContentModel contentModelNew = targetDao.load(__key);
            // Only the two assignments are locked, so the cached model and its key always change
            // as a pair. The load itself runs outside the lock, so two threads can both load
            // before one result wins.
            synchronized (this) {
                contentModel = contentModelNew;
                contentModel__resolvedKey = __key;
            }
        }
        return contentModel;
    }

    public void setContentModel(@Nullable ChatContentModel contentModel) {
        synchronized (this) {
            this.contentModel = contentModel;
            // Keeps contentId and the resolved key matching the given model, so the next
            // getContentModel returns it without a query. For example, a model with id 9 sets both
            // to 9. Passing null clears both, which makes the next getContentModel call reload.
            contentId = contentModel == null ? null : contentModel.getId();
            contentModel__resolvedKey = contentId;
        }
    }
    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Fails fast with DaoException when no session has been attached, instead of calling into
        // a null DAO.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the item. myDao then becomes null, and delete, refresh and update
        // throw DaoException.
        myDao = daoSession != null ? daoSession.getChatItemDao() : null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Overwrites this object's fields with the stored row, so unsaved changes are lost.
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes the current field values back to this item's stored row. This needs an attached
        // session, like delete and refresh.
        myDao.update(this);
    }

    public boolean isRead() {
        return this.read;
    }

    public boolean isSwitchStatus() {
        return this.switchStatus;
    }

    public boolean isLatestMsg() {
        return this.latestMsg;
    }

   @Override
    public boolean equals(@Nullable Object o) {
        // For example, two items with null id and chatId 3 are equal, because Objects.equals
        // treats two nulls as equal.
        if(o instanceof ChatItem){
            ChatItem chatItem = (ChatItem)o;
            return Objects.equals(chatItem.id, id) && chatItem.chatId == chatId;
        }
        // Here o is not a ChatItem, so Object.equals, which compares identity, returns false.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal items land in the same hash
        // bucket.
        return Objects.hash(id, chatId);
    }

}
