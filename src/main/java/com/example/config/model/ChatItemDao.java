/*
 * Maps ChatItem entities to rows of the CHAT_ITEM table through the greenDAO AbstractDao contract,
 * using 28 columns whose positions are fixed by the Properties ordinals. On writes, bindValues
 * copies entity fields into statement parameters 1 to 28. On reads, readEntity takes cursor
 * columns offset+0 to offset+27 back into the entity, so the column order in Properties,
 * createTable, both bindValues methods and both readEntity methods must stay identical. The
 * userInfo field goes through GroupChatUserBeanConverter to and from a text column. The deep
 * queries LEFT JOIN CHAT_CONTENT_MODEL on CONTENT_ID and fill the content model from the columns
 * that follow the 28 ChatItem columns. They need the DaoSession given to the two-argument
 * constructor.
 */
package com.example.config.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CHAT_ITEM".
 */
public class ChatItemDao extends AbstractDao<ChatItem , Long> {

    public static final String TABLENAME = "CHAT_ITEM";
    /**
     * One converter instance serves the bind and read paths alike, turning a GroupChatUserBean
     * into the string stored in USER_INFO and back again.
     */
    private final GroupChatUserBeanConverter userInfoConverter = new GroupChatUserBeanConverter();

    /**
     * Properties of entity ChatItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal. It equals the cursor offset used in
         * readEntity and is one less than the bind index in bindValues. Id is the primary key,
         * stored in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ContentId = new Property(1, Long.class, "contentId", false, "CONTENT_ID");
        /**
         * A primitive int, so the column is NOT NULL and bindValues always binds it, without a
         * null check.
         */
        public final static Property ChatId = new Property(2, int.class, "chatId", false, "CHAT_ID");
        /**
         * Every column name is double-quoted in the generated SQL, which lets a keyword such as
         * INDEX serve as a column name.
         */
        public final static Property Index = new Property(3, Long.class, "index", false, "INDEX");
        public final static Property FromId = new Property(4, String.class, "fromId", false, "FROM_ID");
        public final static Property DbAuthorId = new Property(5, String.class, "dbAuthorId", false, "DB_AUTHOR_ID");
        public final static Property ToId = new Property(6, String.class, "toId", false, "TO_ID");
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
        public final static Property Local_key = new Property(8, String.class, "local_key", false, "LOCAL_KEY");
        public final static Property LocalPath = new Property(9, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property TranslateStr = new Property(10, String.class, "translateStr", false, "TRANSLATE_STR");
        public final static Property LocalCoverContentUri = new Property(11, String.class, "localCoverContentUri", false, "LOCAL_COVER_CONTENT_URI");
        public final static Property LocalCoverPath = new Property(12, String.class, "localCoverPath", false, "LOCAL_COVER_PATH");
        /**
         * Boolean properties are stored as INTEGER 0 or 1 and read back with getShort != 0.
         */
        public final static Property SwitchStatus = new Property(13, boolean.class, "switchStatus", false, "SWITCH_STATUS");
        public final static Property LocalContentUri = new Property(14, String.class, "localContentUri", false, "LOCAL_CONTENT_URI");
        public final static Property RemainingMsgNum = new Property(15, int.class, "remainingMsgNum", false, "REMAINING_MSG_NUM");
        public final static Property Reason = new Property(16, String.class, "reason", false, "REASON");
        public final static Property ShowAlert = new Property(17, boolean.class, "showAlert", false, "SHOW_ALERT");
        public final static Property Tips = new Property(18, String.class, "tips", false, "TIPS");
        public final static Property ReplyMsgId = new Property(19, String.class, "replyMsgId", false, "REPLY_MSG_ID");
        public final static Property ReplyMsgStr = new Property(20, String.class, "replyMsgStr", false, "REPLY_MSG_STR");
        public final static Property HideTransBtn = new Property(21, boolean.class, "hideTransBtn", false, "HIDE_TRANS_BTN");
        /**
         * Declared as String because the column holds the converter's text form, while the entity
         * field is a GroupChatUserBean.
         */
        public final static Property UserInfo = new Property(22, String.class, "userInfo", false, "USER_INFO");
        public final static Property MsgType = new Property(23, String.class, "msgType", false, "MSG_TYPE");
        public final static Property SendTime = new Property(24, long.class, "sendTime", false, "SEND_TIME");
        public final static Property LatestMsg = new Property(25, boolean.class, "latestMsg", false, "LATEST_MSG");
        public final static Property Read = new Property(26, boolean.class, "read", false, "READ");
        public final static Property SendStatus = new Property(27, int.class, "sendStatus", false, "SEND_STATUS");
    }

    /**
     * Stays null when the one-argument constructor is used. attachEntity hands this value to every
     * attached entity, and the deep-query SQL reaches the content model DAO through it, so deep
     * loading needs a session.
     */
    private DaoSession daoSession;

    /**
     * Deep SELECT text, built on the first call to getSelectDeep and then reused for every later
     * deep query.
     */
    private String selectDeep;

    /**
     * Without a session, attachEntity passes null to each entity and the deep queries have no
     * session to reach the content model DAO.
     */
    public ChatItemDao(DaoConfig config) {
        super(config);
    }
    
    public ChatItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement leaves an existing table untouched rather than
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ":"";
        // Primitive fields map to NOT NULL columns and wrapper or String fields to nullable ones.
        // The trailing comment on each line gives the property ordinal.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CONTENT_ID\" INTEGER," + // 1: contentId
                "\"CHAT_ID\" INTEGER NOT NULL ," + // 2: chatId
                "\"INDEX\" INTEGER," + // 3: index
                "\"FROM_ID\" TEXT," + // 4: fromId
                "\"DB_AUTHOR_ID\" TEXT," + // 5: dbAuthorId
                "\"TO_ID\" TEXT," + // 6: toId
                "\"CONTENT\" TEXT," + // 7: content
                "\"LOCAL_KEY\" TEXT," + // 8: local_key
                "\"LOCAL_PATH\" TEXT," + // 9: localPath
                "\"TRANSLATE_STR\" TEXT," + // 10: translateStr
                "\"LOCAL_COVER_CONTENT_URI\" TEXT," + // 11: localCoverContentUri
                "\"LOCAL_COVER_PATH\" TEXT," + // 12: localCoverPath
                "\"SWITCH_STATUS\" INTEGER NOT NULL ," + // 13: switchStatus
                "\"LOCAL_CONTENT_URI\" TEXT," + // 14: localContentUri
                "\"REMAINING_MSG_NUM\" INTEGER NOT NULL ," + // 15: remainingMsgNum
                "\"REASON\" TEXT," + // 16: reason
                "\"SHOW_ALERT\" INTEGER NOT NULL ," + // 17: showAlert
                "\"TIPS\" TEXT," + // 18: tips
                "\"REPLY_MSG_ID\" TEXT," + // 19: replyMsgId
                "\"REPLY_MSG_STR\" TEXT," + // 20: replyMsgStr
                "\"HIDE_TRANS_BTN\" INTEGER NOT NULL ," + // 21: hideTransBtn
                "\"USER_INFO\" TEXT," + // 22: userInfo
                "\"MSG_TYPE\" TEXT," + // 23: msgType
                "\"SEND_TIME\" INTEGER NOT NULL ," + // 24: sendTime
                "\"LATEST_MSG\" INTEGER NOT NULL ," + // 25: latestMsg
                "\"READ\" INTEGER NOT NULL ," + // 26: read
                "\"SEND_STATUS\" INTEGER NOT NULL );"); // 27: sendStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatItem entity) {
        // Statements are compiled once and reused. Null fields are skipped rather than bound, so
        // clearing first is what leaves their parameters NULL instead of keeping values bound for
        // the previous entity.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound (NULL). On insert, SQLite then assigns a new rowid
        // to the INTEGER PRIMARY KEY column, and updateKeyAfterInsert copies that rowid back into
        // the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long contentId = entity.getContentId();
        if (contentId != null) {
            stmt.bindLong(2, contentId);
        }
        // chatId is primitive, so it is bound on every call.
        stmt.bindLong(3, entity.getChatId());
 
        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(4, index);
        }
 
        String fromId = entity.getFromId();
        if (fromId != null) {
            stmt.bindString(5, fromId);
        }
 
        String dbAuthorId = entity.getDbAuthorId();
        if (dbAuthorId != null) {
            stmt.bindString(6, dbAuthorId);
        }
 
        String toId = entity.getToId();
        if (toId != null) {
            stmt.bindString(7, toId);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }
 
        String local_key = entity.getLocal_key();
        if (local_key != null) {
            stmt.bindString(9, local_key);
        }
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(10, localPath);
        }
 
        String translateStr = entity.getTranslateStr();
        if (translateStr != null) {
            stmt.bindString(11, translateStr);
        }
 
        String localCoverContentUri = entity.getLocalCoverContentUri();
        if (localCoverContentUri != null) {
            stmt.bindString(12, localCoverContentUri);
        }
 
        String localCoverPath = entity.getLocalCoverPath();
        if (localCoverPath != null) {
            stmt.bindString(13, localCoverPath);
        }
        // true is bound as 1 and false as 0, matching the getShort(...) != 0 test in readEntity.
        stmt.bindLong(14, entity.getSwitchStatus() ? 1L: 0L);
 
        String localContentUri = entity.getLocalContentUri();
        if (localContentUri != null) {
            stmt.bindString(15, localContentUri);
        }
        // remainingMsgNum is a primitive int, so it is always bound, possibly as 0.
        stmt.bindLong(16, entity.getRemainingMsgNum());
 
        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(17, reason);
        }
        stmt.bindLong(18, entity.getShowAlert() ? 1L: 0L);
 
        String tips = entity.getTips();
        if (tips != null) {
            stmt.bindString(19, tips);
        }
 
        String replyMsgId = entity.getReplyMsgId();
        if (replyMsgId != null) {
            stmt.bindString(20, replyMsgId);
        }
 
        String replyMsgStr = entity.getReplyMsgStr();
        if (replyMsgStr != null) {
            stmt.bindString(21, replyMsgStr);
        }
        stmt.bindLong(22, entity.getHideTransBtn() ? 1L: 0L);
 
        // The bean is serialized only when present. A null bean leaves USER_INFO NULL, and
        // readEntity then yields null without calling the converter.
        GroupChatUserBean userInfo = entity.getUserInfo();
        if (userInfo != null) {
            stmt.bindString(23, userInfoConverter.convertToDatabaseValue(userInfo));
        }
 
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(24, msgType);
        }
        // sendTime, latestMsg, read and sendStatus are all primitives, so parameters 25 to 28 are
        // bound on every call.
        stmt.bindLong(25, entity.getSendTime());
        stmt.bindLong(26, entity.getLatestMsg() ? 1L: 0L);
        stmt.bindLong(27, entity.getRead() ? 1L: 0L);
        stmt.bindLong(28, entity.getSendStatus());
    }

    /**
     * Same binding as the DatabaseStatement overload, but for the Android SQLiteStatement type.
     * The two must change together, or the insert path that uses one would write columns
     * differently from the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatItem entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long contentId = entity.getContentId();
        if (contentId != null) {
            stmt.bindLong(2, contentId);
        }
        stmt.bindLong(3, entity.getChatId());
 
        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(4, index);
        }
 
        String fromId = entity.getFromId();
        if (fromId != null) {
            stmt.bindString(5, fromId);
        }
 
        String dbAuthorId = entity.getDbAuthorId();
        if (dbAuthorId != null) {
            stmt.bindString(6, dbAuthorId);
        }
 
        String toId = entity.getToId();
        if (toId != null) {
            stmt.bindString(7, toId);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }
 
        String local_key = entity.getLocal_key();
        if (local_key != null) {
            stmt.bindString(9, local_key);
        }
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(10, localPath);
        }
 
        String translateStr = entity.getTranslateStr();
        if (translateStr != null) {
            stmt.bindString(11, translateStr);
        }
 
        String localCoverContentUri = entity.getLocalCoverContentUri();
        if (localCoverContentUri != null) {
            stmt.bindString(12, localCoverContentUri);
        }
 
        String localCoverPath = entity.getLocalCoverPath();
        if (localCoverPath != null) {
            stmt.bindString(13, localCoverPath);
        }
        stmt.bindLong(14, entity.getSwitchStatus() ? 1L: 0L);
 
        String localContentUri = entity.getLocalContentUri();
        if (localContentUri != null) {
            stmt.bindString(15, localContentUri);
        }
        stmt.bindLong(16, entity.getRemainingMsgNum());
 
        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(17, reason);
        }
        stmt.bindLong(18, entity.getShowAlert() ? 1L: 0L);
 
        String tips = entity.getTips();
        if (tips != null) {
            stmt.bindString(19, tips);
        }
 
        String replyMsgId = entity.getReplyMsgId();
        if (replyMsgId != null) {
            stmt.bindString(20, replyMsgId);
        }
 
        String replyMsgStr = entity.getReplyMsgStr();
        if (replyMsgStr != null) {
            stmt.bindString(21, replyMsgStr);
        }
        stmt.bindLong(22, entity.getHideTransBtn() ? 1L: 0L);
 
        GroupChatUserBean userInfo = entity.getUserInfo();
        if (userInfo != null) {
            stmt.bindString(23, userInfoConverter.convertToDatabaseValue(userInfo));
        }
 
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(24, msgType);
        }
        stmt.bindLong(25, entity.getSendTime());
        stmt.bindLong(26, entity.getLatestMsg() ? 1L: 0L);
        stmt.bindLong(27, entity.getRead() ? 1L: 0L);
        stmt.bindLong(28, entity.getSendStatus());
    }

    /**
     * Returning true lets the base class update stored rows from this entity type.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public ChatItem readEntity(Cursor cursor, int offset) {
        // Column i of the entity is read at offset + i. The offset is 0 for a plain query. In a
        // joined row, the ChatItem columns come first, so loadCurrentDeep reads the content model
        // starting at offset 28.
        ChatItem entity = new ChatItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // contentId
            cursor.getInt(offset + 2), // chatId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // index
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fromId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // dbAuthorId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // toId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // content
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // local_key
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // localPath
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // translateStr
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // localCoverContentUri
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // localCoverPath
            cursor.getShort(offset + 13) != 0, // switchStatus
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // localContentUri
            cursor.getInt(offset + 15), // remainingMsgNum
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // reason
            cursor.getShort(offset + 17) != 0, // showAlert
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // tips
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // replyMsgId
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // replyMsgStr
            cursor.getShort(offset + 21) != 0, // hideTransBtn
            cursor.isNull(offset + 22) ? null : userInfoConverter.convertToEntityProperty(cursor.getString(offset + 22)), // userInfo
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // msgType
            cursor.getLong(offset + 24), // sendTime
            cursor.getShort(offset + 25) != 0, // latestMsg
            cursor.getShort(offset + 26) != 0, // read
            cursor.getInt(offset + 27) // sendStatus
        );
        // Primitive columns are read without an isNull check. A NULL in chatId, for example, would
        // be read as 0 by getInt, though createTable declares those columns NOT NULL.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ChatItem entity, int offset) {
        // Refreshes an existing instance in place, column by column in the same order as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContentId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setChatId(cursor.getInt(offset + 2));
        entity.setIndex(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setFromId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDbAuthorId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setToId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLocal_key(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLocalPath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTranslateStr(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLocalCoverContentUri(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLocalCoverPath(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSwitchStatus(cursor.getShort(offset + 13) != 0);
        entity.setLocalContentUri(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setRemainingMsgNum(cursor.getInt(offset + 15));
        entity.setReason(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setShowAlert(cursor.getShort(offset + 17) != 0);
        entity.setTips(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setReplyMsgId(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setReplyMsgStr(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setHideTransBtn(cursor.getShort(offset + 21) != 0);
        // The converter is called only for a non-NULL USER_INFO value. A NULL value sets userInfo
        // to null.
        entity.setUserInfo(cursor.isNull(offset + 22) ? null : userInfoConverter.convertToEntityProperty(cursor.getString(offset + 22)));
        entity.setMsgType(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setSendTime(cursor.getLong(offset + 24));
        entity.setLatestMsg(cursor.getShort(offset + 25) != 0);
        entity.setRead(cursor.getShort(offset + 26) != 0);
        entity.setSendStatus(cursor.getInt(offset + 27));
     }
    
    /**
     * Writes the SQLite rowid into the entity after insert, so its key is non-null from then on
     * and hasKey returns true.
     */
    @Override
    protected final Long updateKeyAfterInsert(ChatItem entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ChatItem entity) {
        // getKey tolerates a null entity and returns null for it.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChatItem entity) {
        // Unlike getKey, this dereferences the entity, so it needs a non-null argument.
        return entity.getId() != null;
    }

    /**
     * Each entity that the base class attaches gets this DAO's session, which is null under the
     * one-argument constructor.
     */
    @Override
    protected final void attachEntity(ChatItem entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 of the row, read relative to offset in the same way as readEntity
        // reads it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * The result looks like SELECT T.<28 ChatItem columns>,T0.<content columns> FROM CHAT_ITEM T
     * LEFT JOIN CHAT_CONTENT_MODEL T0 ON T."CONTENT_ID"=T0."_id" followed by a space. The LEFT
     * JOIN keeps items whose CONTENT_ID is NULL or matches no content row, with all T0 columns
     * NULL.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            // The comma separates the two column lists. The ChatItem columns must come first,
            // because loadCurrentDeep reads them from position 0.
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getChatContentModelDao().getAllColumns());
            builder.append(" FROM CHAT_ITEM T");
            builder.append(" LEFT JOIN CHAT_CONTENT_MODEL T0 ON T.\"CONTENT_ID\"=T0.\"_id\"");
            // The trailing space lets callers append a clause such as "WHERE ..." directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    /**
     * The ChatItem occupies the first getAllColumns().length positions (28). The content model is
     * read from there onward, so the column order in getSelectDeep must match these offsets.
     */
    protected ChatItem loadCurrentDeep(Cursor cursor, boolean lock) {
        ChatItem entity = loadCurrent(cursor, 0, lock);
        // With 28 ChatItem columns, the T0 columns start at index 28.
        int offset = getAllColumns().length;

        ChatContentModel contentModel = loadCurrentOther(daoSession.getChatContentModelDao(), cursor, offset);
        entity.setContentModel(contentModel);

        return entity;    
    }

    public ChatItem loadDeep(Long key) {
        // Deep loading by key supports only a single primary key column, here _id.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test on T's primary key column with a placeholder. The key is bound
        // as a string through keyArray.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // Zero rows give null, and more than one row throws. A single match on the primary key
            // is the only case that reaches loadCurrentDeep.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true here because no identity-scope lock is held yet, unlike in
            // loadAllDeepFromCursor.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closed in finally, so the cursor is released on a null result, an exception or a
            // normal return.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ChatItem objects. */
    public List<ChatItem> loadAllDeepFromCursor(Cursor cursor) {
        // The list is sized to the row count up front. An empty cursor skips the loop and returns
        // an empty list.
        int count = cursor.getCount();
        List<ChatItem> list = new ArrayList<ChatItem>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and its room reserved for count
            // entries, which is why each row is loaded with lock false. The finally block releases
            // the lock even if a row fails to load.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * This method takes ownership of the cursor and closes it whether loading succeeds or throws.
     * loadAllDeepFromCursor alone leaves the cursor open.
     */
    protected List<ChatItem> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ChatItem> queryDeep(String where, String... selectionArg) {
        // The where text is appended directly after the shared SELECT and must refer to columns
        // through the T and T0 aliases. For example, queryDeep("WHERE T.\"CHAT_ID\"=?", "5")
        // returns every item with chatId 5, each with its content model attached.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
