/*
 * Maps UserAuthorInfo entities to a one-column SQLite table through greenDAO's AbstractDao, keyed
 * by a nullable Long id stored in "_id". The static createTable and dropTable run raw DDL on a
 * Database. The instance methods are callbacks the base class invokes: bindValues fills a
 * statement, readKey and readEntity read a Cursor from a given offset, and updateKeyAfterInsert
 * writes the assigned row id back. Property ordinal 0, bind index 1 and cursor offset plus 0 all
 * name the same id column.
 */
package com.example.config.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_AUTHOR_INFO".
 */
public class UserAuthorInfoDao extends AbstractDao<UserAuthorInfo, Long> {

    public static final String TABLENAME = "USER_AUTHOR_INFO";


    public UserAuthorInfoDao(DaoConfig config) {
        super(config);
    }

    public UserAuthorInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the trailing space yields CREATE TABLE IF NOT EXISTS
        // "USER_AUTHOR_INFO"; with false the empty prefix makes the statement fail when the table
        // already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER_AUTHOR_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY );"); // 0: id
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_AUTHOR_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserAuthorInfo entity) {
        // Bindings stay on a reused statement until cleared, so clearing first makes a null id go
        // in as NULL instead of the previous entity's id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserAuthorInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public UserAuthorInfo readEntity(Cursor cursor, int offset) {
        UserAuthorInfo entity = new UserAuthorInfo( //
                cursor.isNull(offset) ? null : cursor.getLong(offset) // id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserAuthorInfo entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserAuthorInfo entity, long rowId) {
        // When the entity was inserted with a null id nothing was bound, SQLite chose a new rowid
        // for the INTEGER PRIMARY KEY column, and this stores it so the entity now carries its
        // key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserAuthorInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserAuthorInfo entity) {
        // Expects a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    /**
     * Properties of entity UserAuthorInfo.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

}
