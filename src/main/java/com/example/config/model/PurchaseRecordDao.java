/*
 * Maps PurchaseRecord entities to rows of the PURCHASE_RECORD SQLite table for greenDAO's
 * AbstractDao, which calls these methods to insert, update and load entities. Properties fixes
 * each field's column ordinal, and createTable, both bindValues overloads and both readEntity
 * overloads must follow that same order. Bind parameters are numbered from 1 (ordinal + 1), while
 * cursor columns are read at offset + ordinal. The id column is the primary key, and after an
 * insert updateKeyAfterInsert copies the new row id back into the entity.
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
 * DAO for table "PURCHASE_RECORD".
 */
public class PurchaseRecordDao extends AbstractDao<PurchaseRecord, Long> {

    public static final String TABLENAME = "PURCHASE_RECORD";

    /**
     * Properties of entity PurchaseRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 13 are the column order shared by createTable, bindValues and readEntity;
         * only Id is flagged as the primary key, and it maps to the "_id" column instead of an
         * upper-case name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OriginalJson = new Property(1, String.class, "originalJson", false, "ORIGINAL_JSON");
        public final static Property Sign = new Property(2, String.class, "sign", false, "SIGN");
        public final static Property OrderId = new Property(3, String.class, "orderId", false, "ORDER_ID");
        public final static Property ChatProductId = new Property(4, String.class, "chatProductId", false, "CHAT_PRODUCT_ID");
        public final static Property ChatId = new Property(5, String.class, "chatId", false, "CHAT_ID");
        public final static Property Type = new Property(6, String.class, "type", false, "TYPE");
        public final static Property AuthorId = new Property(7, String.class, "authorId", false, "AUTHOR_ID");
        /**
         * Status is the only primitive int property, matching its NOT NULL column; every other
         * column may hold null.
         */
        public final static Property Status = new Property(8, int.class, "status", false, "STATUS");
        public final static Property GoodsId = new Property(9, String.class, "goodsId", false, "GOODS_ID");
        public final static Property CreateTime = new Property(10, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property SubRenewPriceType = new Property(11, String.class, "subRenewPriceType", false, "SUB_RENEW_PRICE_TYPE");
        public final static Property PurchaseToken = new Property(12, String.class, "purchaseToken", false, "PURCHASE_TOKEN");
        public final static Property PurchaseTime = new Property(13, Long.class, "purchaseTime", false, "PURCHASE_TIME");
    }

    public PurchaseRecordDao(DaoConfig config) {
        super(config);
    }

    public PurchaseRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it on a
        // database that already has the table changes nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY makes _id an alias of SQLite's rowid, so an insert with no id bound
        // gets a new rowid assigned by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"PURCHASE_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ORIGINAL_JSON\" TEXT," + // 1: originalJson
                "\"SIGN\" TEXT," + // 2: sign
                "\"ORDER_ID\" TEXT," + // 3: orderId
                "\"CHAT_PRODUCT_ID\" TEXT," + // 4: chatProductId
                "\"CHAT_ID\" TEXT," + // 5: chatId
                "\"TYPE\" TEXT," + // 6: type
                "\"AUTHOR_ID\" TEXT," + // 7: authorId
                "\"STATUS\" INTEGER NOT NULL ," + // 8: status
                "\"GOODS_ID\" TEXT," + // 9: goodsId
                "\"CREATE_TIME\" INTEGER," + // 10: createTime
                "\"SUB_RENEW_PRICE_TYPE\" TEXT," + // 11: subRenewPriceType
                "\"PURCHASE_TOKEN\" TEXT," + // 12: purchaseToken
                "\"PURCHASE_TIME\" INTEGER);"); // 13: purchaseTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PURCHASE_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PurchaseRecord entity) {
        // Null fields are skipped rather than bound, so on a reused statement a value left from
        // the previous entity would otherwise be written. Cleared parameters go to the database as
        // NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameter index is the property ordinal plus one: id (ordinal 0) goes to parameter
            // 1, and purchaseTime (ordinal 13) goes to parameter 14.
            stmt.bindLong(1, id);
        }

        String originalJson = entity.getOriginalJson();
        if (originalJson != null) {
            stmt.bindString(2, originalJson);
        }

        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(3, sign);
        }

        String orderId = entity.getOrderId();
        if (orderId != null) {
            stmt.bindString(4, orderId);
        }

        String chatProductId = entity.getChatProductId();
        if (chatProductId != null) {
            stmt.bindString(5, chatProductId);
        }

        String chatId = entity.getChatId();
        if (chatId != null) {
            stmt.bindString(6, chatId);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(7, type);
        }

        String authorId = entity.getAuthorId();
        if (authorId != null) {
            stmt.bindString(8, authorId);
        }
        // Bound without a null check, because status is a primitive int and its column is NOT
        // NULL.
        stmt.bindLong(9, entity.getStatus());

        String goodsId = entity.getGoodsId();
        if (goodsId != null) {
            stmt.bindString(10, goodsId);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(11, createTime);
        }

        String subRenewPriceType = entity.getSubRenewPriceType();
        if (subRenewPriceType != null) {
            stmt.bindString(12, subRenewPriceType);
        }

        String purchaseToken = entity.getPurchaseToken();
        if (purchaseToken != null) {
            stmt.bindString(13, purchaseToken);
        }

        Long purchaseTime = entity.getPurchaseTime();
        if (purchaseTime != null) {
            stmt.bindLong(14, purchaseTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PurchaseRecord entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String originalJson = entity.getOriginalJson();
        if (originalJson != null) {
            stmt.bindString(2, originalJson);
        }

        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(3, sign);
        }

        String orderId = entity.getOrderId();
        if (orderId != null) {
            stmt.bindString(4, orderId);
        }

        String chatProductId = entity.getChatProductId();
        if (chatProductId != null) {
            stmt.bindString(5, chatProductId);
        }

        String chatId = entity.getChatId();
        if (chatId != null) {
            stmt.bindString(6, chatId);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(7, type);
        }

        String authorId = entity.getAuthorId();
        if (authorId != null) {
            stmt.bindString(8, authorId);
        }
        stmt.bindLong(9, entity.getStatus());

        String goodsId = entity.getGoodsId();
        if (goodsId != null) {
            stmt.bindString(10, goodsId);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(11, createTime);
        }

        String subRenewPriceType = entity.getSubRenewPriceType();
        if (subRenewPriceType != null) {
            stmt.bindString(12, subRenewPriceType);
        }

        String purchaseToken = entity.getPurchaseToken();
        if (purchaseToken != null) {
            stmt.bindString(13, purchaseToken);
        }

        Long purchaseTime = entity.getPurchaseTime();
        if (purchaseTime != null) {
            stmt.bindLong(14, purchaseTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the entity's columns, which start at offset in the cursor; a
        // NULL id is returned as a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Long getKey(PurchaseRecord entity) {
        // A null entity gives a null key here, while hasKey below reads the id directly and so
        // needs a non-null entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PurchaseRecord entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that the entity can be written to, so after an insert
        // updateKeyAfterInsert may store the new id in it.
        return true;
    }

    @Override
    public PurchaseRecord readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the 14 columns in ordinal order, starting at offset; a NULL
        // column becomes null for object fields, and status is read without a null check because
        // its column is NOT NULL.
        PurchaseRecord entity = new PurchaseRecord(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // originalJson
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sign
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // orderId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // chatProductId
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // chatId
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // type
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // authorId
                cursor.getInt(offset + 8), // status
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // goodsId
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // createTime
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // subRenewPriceType
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // purchaseToken
                cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // purchaseTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PurchaseRecord entity, int offset) {
        // Overwrites every field of an existing entity from the same columns, so it must use the
        // same ordinals as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOriginalJson(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSign(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOrderId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setChatProductId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setChatId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAuthorId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setGoodsId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCreateTime(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setSubRenewPriceType(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPurchaseToken(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPurchaseTime(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(PurchaseRecord entity, long rowId) {
        // rowId is the SQLite rowid of the new row, which equals _id because that column is
        // INTEGER PRIMARY KEY; storing it makes hasKey true for this entity afterwards.
        entity.setId(rowId);
        return rowId;
    }

}
