package com.example.config.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CHAT_CONTENT_MODEL". Holds the plain columns of a message's content; ChatItemDao joins it on CONTENT_ID.
 */
public class ChatContentModelDao extends AbstractDao<ChatContentModel, Long> {

    public static final String TABLENAME = "CHAT_CONTENT_MODEL";

    /** Properties of entity ChatContentModel; the ordinals are the column order of the table. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Text = new Property(2, String.class, "text", false, "TEXT");
        public final static Property TranslateStr = new Property(3, String.class, "translateStr", false, "TRANSLATE_STR");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Msg = new Property(5, String.class, "msg", false, "MSG");
        public final static Property ImageUrl = new Property(6, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property PlayUrl = new Property(7, String.class, "playUrl", false, "PLAY_URL");
        public final static Property Cover = new Property(8, String.class, "cover", false, "COVER");
        public final static Property Link = new Property(9, String.class, "link", false, "LINK");
        public final static Property ResourceType = new Property(10, String.class, "resourceType", false, "RESOURCE_TYPE");
        public final static Property Duration = new Property(11, int.class, "duration", false, "DURATION");
        public final static Property Coins = new Property(12, int.class, "coins", false, "COINS");
        public final static Property Locked = new Property(13, boolean.class, "locked", false, "LOCKED");
    }

    public ChatContentModelDao(DaoConfig config) {
        super(config);
    }

    public ChatContentModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_CONTENT_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY," +
                "\"TYPE\" TEXT," +
                "\"TEXT\" TEXT," +
                "\"TRANSLATE_STR\" TEXT," +
                "\"NAME\" TEXT," +
                "\"MSG\" TEXT," +
                "\"IMAGE_URL\" TEXT," +
                "\"PLAY_URL\" TEXT," +
                "\"COVER\" TEXT," +
                "\"LINK\" TEXT," +
                "\"RESOURCE_TYPE\" TEXT," +
                "\"DURATION\" INTEGER NOT NULL," +
                "\"COINS\" INTEGER NOT NULL," +
                "\"LOCKED\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_CONTENT_MODEL\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatContentModel entity) {
        // A null field stays unbound and is stored as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }
        String translateStr = entity.getTranslateStr();
        if (translateStr != null) {
            stmt.bindString(4, translateStr);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(6, msg);
        }
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(7, imageUrl);
        }
        String playUrl = entity.getPlayUrl();
        if (playUrl != null) {
            stmt.bindString(8, playUrl);
        }
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(9, cover);
        }
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(10, link);
        }
        String resourceType = entity.getResourceType();
        if (resourceType != null) {
            stmt.bindString(11, resourceType);
        }
        stmt.bindLong(12, entity.getDuration());
        stmt.bindLong(13, entity.getCoins());
        stmt.bindLong(14, entity.isLocked() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatContentModel entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public ChatContentModel readEntity(Cursor cursor, int offset) {
        ChatContentModel entity = new ChatContentModel();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatContentModel entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTranslateStr(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMsg(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImageUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPlayUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCover(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLink(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setResourceType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDuration(cursor.getInt(offset + 11));
        entity.setCoins(cursor.getInt(offset + 12));
        entity.setLocked(cursor.getShort(offset + 13) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(ChatContentModel entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChatContentModel entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ChatContentModel entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
