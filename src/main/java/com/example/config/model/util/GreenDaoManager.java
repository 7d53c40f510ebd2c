package com.example.config.model.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.config.AppContextHolder;
import com.example.config.model.AuthorCacheDao;
import com.example.config.model.BillingModelDao;
import com.example.config.model.CachedVideoModelDao;
import com.example.config.model.CallHistoryDao;
import com.example.config.model.ChatContentModelDao;
import com.example.config.model.ChatItemDao;
import com.example.config.model.DaoSession;
import com.example.config.model.PurchaseRecordDao;
import com.example.config.model.UserAuthorInfoDao;
import com.example.config.model.UserChatInfoDao;
import com.example.config.model.translate.TranslateCacheModelDao;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Opens the app's greenDAO database on first use and holds the one DaoSession over it, with a
 * DaoConfig for each of the ten DAOs that DaoSession expects. The tables are created with the
 * database; a newer schema version drops and recreates them, since everything stored here is a
 * cache or a record the backend also keeps.
 */
public class GreenDaoManager {
    private static final String DB_NAME = "app_data.db";
    private static final int SCHEMA_VERSION = 1;

    private static volatile GreenDaoManager instance;

    public final DaoSession mDaoSession;

    private GreenDaoManager(Context context) {
        Database db = new StandardDatabase(new OpenHelper(context).getWritableDatabase());
        Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> configs = new HashMap<>();
        configs.put(AuthorCacheDao.class, new DaoConfig(db, AuthorCacheDao.class));
        configs.put(BillingModelDao.class, new DaoConfig(db, BillingModelDao.class));
        configs.put(CachedVideoModelDao.class, new DaoConfig(db, CachedVideoModelDao.class));
        configs.put(CallHistoryDao.class, new DaoConfig(db, CallHistoryDao.class));
        configs.put(ChatContentModelDao.class, new DaoConfig(db, ChatContentModelDao.class));
        configs.put(ChatItemDao.class, new DaoConfig(db, ChatItemDao.class));
        configs.put(PurchaseRecordDao.class, new DaoConfig(db, PurchaseRecordDao.class));
        configs.put(UserAuthorInfoDao.class, new DaoConfig(db, UserAuthorInfoDao.class));
        configs.put(UserChatInfoDao.class, new DaoConfig(db, UserChatInfoDao.class));
        configs.put(TranslateCacheModelDao.class, new DaoConfig(db, TranslateCacheModelDao.class));
        mDaoSession = new DaoSession(db, IdentityScopeType.Session, configs);
    }

    public static GreenDaoManager getInstance() {
        if (instance == null) {
            synchronized (GreenDaoManager.class) {
                if (instance == null) {
                    instance = new GreenDaoManager(AppContextHolder.INSTANCE.getAppContext());
                }
            }
        }
        return instance;
    }

    public DaoSession getmDaoSession() {
        return mDaoSession;
    }

    private static void createAllTables(Database db) {
        AuthorCacheDao.createTable(db, true);
        BillingModelDao.createTable(db, true);
        CachedVideoModelDao.createTable(db, true);
        CallHistoryDao.createTable(db, true);
        ChatContentModelDao.createTable(db, true);
        ChatItemDao.createTable(db, true);
        PurchaseRecordDao.createTable(db, true);
        UserAuthorInfoDao.createTable(db, true);
        UserChatInfoDao.createTable(db, true);
        TranslateCacheModelDao.createTable(db, true);
    }

    private static void dropAllTables(Database db) {
        AuthorCacheDao.dropTable(db, true);
        BillingModelDao.dropTable(db, true);
        CachedVideoModelDao.dropTable(db, true);
        CallHistoryDao.dropTable(db, true);
        ChatContentModelDao.dropTable(db, true);
        ChatItemDao.dropTable(db, true);
        PurchaseRecordDao.dropTable(db, true);
        UserAuthorInfoDao.dropTable(db, true);
        UserChatInfoDao.dropTable(db, true);
        TranslateCacheModelDao.dropTable(db, true);
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context.getApplicationContext(), DB_NAME, null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(new StandardDatabase(db));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Database database = new StandardDatabase(db);
            dropAllTables(database);
            createAllTables(database);
        }
    }
}
