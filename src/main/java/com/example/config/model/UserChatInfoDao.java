/*
 * Stores UserChatInfo entities in a nine-column SQLite table through greenDAO's AbstractDao. The
 * table has a Long key, seven TEXT columns that each hold an ArrayList<String> turned into a
 * string, and a nullable Long lmLikeTime column. On write, bindValues passes each non-null list
 * through its own ArrayListConverter and binds the resulting string. On read, both readEntity
 * overloads pass each non-null string back through the same converter. Properties ordinals,
 * createTable column order, bind indexes (ordinal plus one) and cursor offsets (offset plus
 * ordinal) must line up, so adding or moving a column means changing all of them together.
 */
package com.example.config.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "USER_CHAT_INFO". */
public class UserChatInfoDao extends AbstractDao<UserChatInfo, Long> {

    public static final String TABLENAME = "USER_CHAT_INFO";

    /**
     * Properties of entity UserChatInfo.
     */
    public static class Properties {
        /**
         * Ordinals follow the column order in createTable, and the last argument is the column
         * name greenDAO puts into queries, so it must match the DDL spelling exactly.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Fe_data = new Property(1, String.class, "fe_data", false, "FE_DATA");
        public final static Property TranslatedSwitch = new Property(2, String.class, "translatedSwitch", false, "TRANSLATED_SWITCH");
        public final static Property UnlockType3 = new Property(3, String.class, "unlockType3", false, "UNLOCK_TYPE3");
        public final static Property UnlockType2 = new Property(4, String.class, "unlockType2", false, "UNLOCK_TYPE2");
        public final static Property Le_data = new Property(5, String.class, "le_data", false, "LE_DATA");
        public final static Property Like_data = new Property(6, String.class, "like_data", false, "LIKE_DATA");
        public final static Property Video_data = new Property(7, String.class, "video_data", false, "VIDEO_DATA");
        /**
         * Declared Long to match the INTEGER column; the other non-key properties are declared
         * String because their columns hold converted text, even though the entity fields are
         * ArrayList<String>.
         */
        public final static Property LmLikeTime = new Property(8, Long.class, "lmLikeTime", false, "LM_LIKE_TIME");
    }

    /**
     * One converter per list column, created with the DAO; each is used in both directions for its
     * own column, so a column is written and read through the same instance.
     */
    private final ArrayListConverter fe_dataConverter = new ArrayListConverter();
    private final ArrayListConverter translatedSwitchConverter = new ArrayListConverter();
    private final ArrayListConverter unlockType3Converter = new ArrayListConverter();
    private final ArrayListConverter unlockType2Converter = new ArrayListConverter();
    private final ArrayListConverter le_dataConverter = new ArrayListConverter();
    private final ArrayListConverter like_dataConverter = new ArrayListConverter();
    private final ArrayListConverter video_dataConverter = new ArrayListConverter();

    public UserChatInfoDao(DaoConfig config) {
        super(config);
    }

    public UserChatInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The list columns are TEXT because the converters produce strings, and LM_LIKE_TIME is
        // INTEGER to match bindLong and getLong.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_CHAT_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FE_DATA\" TEXT," + // 1: fe_data
                "\"TRANSLATED_SWITCH\" TEXT," + // 2: translatedSwitch
                "\"UNLOCK_TYPE3\" TEXT," + // 3: unlockType3
                "\"UNLOCK_TYPE2\" TEXT," + // 4: unlockType2
                "\"LE_DATA\" TEXT," + // 5: le_data
                "\"LIKE_DATA\" TEXT," + // 6: like_data
                "\"VIDEO_DATA\" TEXT," + // 7: video_data
                "\"LM_LIKE_TIME\" INTEGER);"); // 8: lmLikeTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_CHAT_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserChatInfo entity) {
        // A reused statement keeps its old bindings, so without clearing them a null list here
        // would be stored with the previous entity's value instead of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based: id, ordinal 0, binds at 1, fe_data, ordinal 1, at 2, and
            // lmLikeTime, ordinal 8, at 9.
            stmt.bindLong(1, id);
        }

        ArrayList<String> fe_data = entity.getFe_data();
        // A null list is skipped rather than converted, so the column stays NULL after
        // clearBindings and readEntity turns it back into null.
        if (fe_data != null) {
            stmt.bindString(2, fe_dataConverter.convertToDatabaseValue(fe_data));
        }

        ArrayList<String> translatedSwitch = entity.getTranslatedSwitch();
        if (translatedSwitch != null) {
            stmt.bindString(3, translatedSwitchConverter.convertToDatabaseValue(translatedSwitch));
        }

        ArrayList<String> unlockType3 = entity.getUnlockType3();
        if (unlockType3 != null) {
            stmt.bindString(4, unlockType3Converter.convertToDatabaseValue(unlockType3));
        }

        ArrayList<String> unlockType2 = entity.getUnlockType2();
        if (unlockType2 != null) {
            stmt.bindString(5, unlockType2Converter.convertToDatabaseValue(unlockType2));
        }

        ArrayList<String> le_data = entity.getLe_data();
        if (le_data != null) {
            stmt.bindString(6, le_dataConverter.convertToDatabaseValue(le_data));
        }

        ArrayList<String> like_data = entity.getLike_data();
        if (like_data != null) {
            stmt.bindString(7, like_dataConverter.convertToDatabaseValue(like_data));
        }

        ArrayList<String> video_data = entity.getVideo_data();
        if (video_data != null) {
            stmt.bindString(8, video_dataConverter.convertToDatabaseValue(video_data));
        }

        Long lmLikeTime = entity.getLmLikeTime();
        if (lmLikeTime != null) {
            stmt.bindLong(9, lmLikeTime);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserChatInfo entity) {
        // Uses the same positions and null handling as the SQLiteStatement overload; it receives
        // greenDAO's DatabaseStatement wrapper instead, so any column change made in one overload
        // belongs in the other too.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        ArrayList<String> fe_data = entity.getFe_data();
        if (fe_data != null) {
            stmt.bindString(2, fe_dataConverter.convertToDatabaseValue(fe_data));
        }

        ArrayList<String> translatedSwitch = entity.getTranslatedSwitch();
        if (translatedSwitch != null) {
            stmt.bindString(3, translatedSwitchConverter.convertToDatabaseValue(translatedSwitch));
        }

        ArrayList<String> unlockType3 = entity.getUnlockType3();
        if (unlockType3 != null) {
            stmt.bindString(4, unlockType3Converter.convertToDatabaseValue(unlockType3));
        }

        ArrayList<String> unlockType2 = entity.getUnlockType2();
        if (unlockType2 != null) {
            stmt.bindString(5, unlockType2Converter.convertToDatabaseValue(unlockType2));
        }

        ArrayList<String> le_data = entity.getLe_data();
        if (le_data != null) {
            stmt.bindString(6, le_dataConverter.convertToDatabaseValue(le_data));
        }

        ArrayList<String> like_data = entity.getLike_data();
        if (like_data != null) {
            stmt.bindString(7, like_dataConverter.convertToDatabaseValue(like_data));
        }

        ArrayList<String> video_data = entity.getVideo_data();
        if (video_data != null) {
            stmt.bindString(8, video_dataConverter.convertToDatabaseValue(video_data));
        }

        Long lmLikeTime = entity.getLmLikeTime();
        if (lmLikeTime != null) {
            stmt.bindLong(9, lmLikeTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, at offset itself; a NULL there gives a
        // null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public UserChatInfo readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row: with offset 0, fe_data
        // comes from column 1 and lmLikeTime from column 8; with offset 3 they move to 4 and 11.
        UserChatInfo entity = new UserChatInfo( //
                cursor.isNull(offset) ? null : cursor.getLong(offset), // id
                cursor.isNull(offset + 1) ? null : fe_dataConverter.convertToEntityProperty(cursor.getString(offset + 1)), // fe_data
                cursor.isNull(offset + 2) ? null : translatedSwitchConverter.convertToEntityProperty(cursor.getString(offset + 2)), // translatedSwitch
                cursor.isNull(offset + 3) ? null : unlockType3Converter.convertToEntityProperty(cursor.getString(offset + 3)), // unlockType3
                cursor.isNull(offset + 4) ? null : unlockType2Converter.convertToEntityProperty(cursor.getString(offset + 4)), // unlockType2
                cursor.isNull(offset + 5) ? null : le_dataConverter.convertToEntityProperty(cursor.getString(offset + 5)), // le_data
                cursor.isNull(offset + 6) ? null : like_dataConverter.convertToEntityProperty(cursor.getString(offset + 6)), // like_data
                cursor.isNull(offset + 7) ? null : video_dataConverter.convertToEntityProperty(cursor.getString(offset + 7)), // video_data
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // lmLikeTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserChatInfo entity, int offset) {
        // Refills an existing entity in the same column order as the constructor path, overwriting
        // every field, the id included; NULL columns become null fields.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFe_data(cursor.isNull(offset + 1) ? null : fe_dataConverter.convertToEntityProperty(cursor.getString(offset + 1)));
        entity.setTranslatedSwitch(cursor.isNull(offset + 2) ? null : translatedSwitchConverter.convertToEntityProperty(cursor.getString(offset + 2)));
        entity.setUnlockType3(cursor.isNull(offset + 3) ? null : unlockType3Converter.convertToEntityProperty(cursor.getString(offset + 3)));
        entity.setUnlockType2(cursor.isNull(offset + 4) ? null : unlockType2Converter.convertToEntityProperty(cursor.getString(offset + 4)));
        entity.setLe_data(cursor.isNull(offset + 5) ? null : le_dataConverter.convertToEntityProperty(cursor.getString(offset + 5)));
        entity.setLike_data(cursor.isNull(offset + 6) ? null : like_dataConverter.convertToEntityProperty(cursor.getString(offset + 6)));
        entity.setVideo_data(cursor.isNull(offset + 7) ? null : video_dataConverter.convertToEntityProperty(cursor.getString(offset + 7)));
        entity.setLmLikeTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserChatInfo entity, long rowId) {
        // A null id leaves the primary key unbound, so SQLite assigns the rowid; storing it here
        // lets a later update or delete of this same object find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserChatInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserChatInfo entity) {
        // Expects a non-null entity, unlike getKey.
        return entity.getId() != null;
    }
}
