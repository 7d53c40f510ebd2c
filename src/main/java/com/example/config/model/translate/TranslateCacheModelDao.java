package com.example.config.model.translate;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import com.example.config.model.DaoSession;

/**
 * DAO for table "TRANSLATE_CACHE_MODEL". Translations looked up by MsgMd5.
 */
public class TranslateCacheModelDao extends AbstractDao<TranslateCacheModel, Long> {

    public static final String TABLENAME = "TRANSLATE_CACHE_MODEL";

    /** Properties of entity TranslateCacheModel; the ordinals are the column order of the table. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Msg = new Property(1, String.class, "msg", false, "MSG");
        public final static Property MsgMd5 = new Property(2, String.class, "msgMd5", false, "MSG_MD5");
        public final static Property TranslateStr = new Property(3, String.class, "translateStr", false, "TRANSLATE_STR");
    }

    public TranslateCacheModelDao(DaoConfig config) {
        super(config);
    }

    public TranslateCacheModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TRANSLATE_CACHE_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY," +
                "\"MSG\" TEXT," +
                "\"MSG_MD5\" TEXT," +
                "\"TRANSLATE_STR\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRANSLATE_CACHE_MODEL\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TranslateCacheModel entity) {
        // A null field stays unbound and is stored as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(2, msg);
        }
        String msgMd5 = entity.getMsgMd5();
        if (msgMd5 != null) {
            stmt.bindString(3, msgMd5);
        }
        String translateStr = entity.getTranslateStr();
        if (translateStr != null) {
            stmt.bindString(4, translateStr);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TranslateCacheModel entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public TranslateCacheModel readEntity(Cursor cursor, int offset) {
        TranslateCacheModel entity = new TranslateCacheModel();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TranslateCacheModel entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setMsg(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMsgMd5(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTranslateStr(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(TranslateCacheModel entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TranslateCacheModel entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TranslateCacheModel entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
