/*
 * Builds a greenDAO session over one Database that owns a DAO for each of ten entity types. For
 * each entity, the constructor clones its DaoConfig out of the shared map and gives the clone an
 * identity scope of the requested type. It then creates the DAO on that clone with this session as
 * owner and registers the DAO under its entity class, so the base session's generic entity methods
 * can find it. clear empties every one of those identity scopes at once, and the getters hand out
 * the DAOs built here.
 */
package com.example.config.model;

import com.example.config.model.translate.TranslateCacheModel;
import com.example.config.model.translate.TranslateCacheModelDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Each DAO is paired with the config clone it was built on, and that config holds the identity
     * scope that clear resets.
     */
    private final AuthorCacheDao authorCacheDao;
    private final DaoConfig authorCacheDaoConfig;
    private final BillingModelDao billingModelDao;
    private final DaoConfig billingModelDaoConfig;
    private final CachedVideoModelDao cachedVideoModelDao;
    private final DaoConfig cachedVideoModelDaoConfig;
    private final CallHistoryDao callHistoryDao;
    private final DaoConfig callHistoryDaoConfig;
    private final ChatContentModelDao chatContentModelDao;
    private final DaoConfig chatContentModelDaoConfig;
    private final ChatItemDao chatItemDao;
    private final DaoConfig chatItemDaoConfig;
    private final PurchaseRecordDao purchaseRecordDao;
    private final DaoConfig purchaseRecordDaoConfig;
    private final TranslateCacheModelDao translateCacheModelDao;
    private final DaoConfig translateCacheModelDaoConfig;
    private final UserAuthorInfoDao userAuthorInfoDao;
    private final DaoConfig userAuthorInfoDaoConfig;
    private final UserChatInfoDao userChatInfoDao;
    private final DaoConfig userChatInfoDaoConfig;

    /**
     * The map must hold a config for each of the ten DAO classes. A missing entry makes map.get
     * return null and the clone call throw NullPointerException, so the session fails to build.
     */
    public DaoSession(Database database, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map) {
        super(database);
        // Cloning leaves the shared map's configs untouched, so each session gets its own identity
        // scope rather than sharing cached entities with other sessions built from the same map.
        this.authorCacheDaoConfig = map.get(AuthorCacheDao.class).clone();
        // With IdentityScopeType.None no entity cache is kept. With Session, entities loaded by
        // key are cached, so the same row yields the same object within this session.
        this.authorCacheDaoConfig.initIdentityScope(identityScopeType);
        this.billingModelDaoConfig = map.get(BillingModelDao.class).clone();
        this.billingModelDaoConfig.initIdentityScope(identityScopeType);
        this.cachedVideoModelDaoConfig = map.get(CachedVideoModelDao.class).clone();
        this.cachedVideoModelDaoConfig.initIdentityScope(identityScopeType);
        this.callHistoryDaoConfig = map.get(CallHistoryDao.class).clone();
        this.callHistoryDaoConfig.initIdentityScope(identityScopeType);
        this.chatContentModelDaoConfig = map.get(ChatContentModelDao.class).clone();
        this.chatContentModelDaoConfig.initIdentityScope(identityScopeType);
        this.chatItemDaoConfig = map.get(ChatItemDao.class).clone();
        this.chatItemDaoConfig.initIdentityScope(identityScopeType);
        this.purchaseRecordDaoConfig = map.get(PurchaseRecordDao.class).clone();
        this.purchaseRecordDaoConfig.initIdentityScope(identityScopeType);
        this.userAuthorInfoDaoConfig = map.get(UserAuthorInfoDao.class).clone();
        this.userAuthorInfoDaoConfig.initIdentityScope(identityScopeType);
        this.userChatInfoDaoConfig = map.get(UserChatInfoDao.class).clone();
        this.userChatInfoDaoConfig.initIdentityScope(identityScopeType);
        this.translateCacheModelDaoConfig = map.get(TranslateCacheModelDao.class).clone();
        this.translateCacheModelDaoConfig.initIdentityScope(identityScopeType);
        // The DAOs are created only after every config is ready, since each takes its config and
        // this session in its constructor.
        this.authorCacheDao = new AuthorCacheDao(this.authorCacheDaoConfig, this);
        this.billingModelDao = new BillingModelDao(this.billingModelDaoConfig, this);
        this.cachedVideoModelDao = new CachedVideoModelDao(this.cachedVideoModelDaoConfig, this);
        this.callHistoryDao = new CallHistoryDao(this.callHistoryDaoConfig, this);
        this.chatContentModelDao = new ChatContentModelDao(this.chatContentModelDaoConfig, this);
        this.chatItemDao = new ChatItemDao(this.chatItemDaoConfig, this);
        this.purchaseRecordDao = new PurchaseRecordDao(this.purchaseRecordDaoConfig, this);
        this.userAuthorInfoDao = new UserAuthorInfoDao(this.userAuthorInfoDaoConfig, this);
        this.userChatInfoDao = new UserChatInfoDao(this.userChatInfoDaoConfig, this);
        this.translateCacheModelDao = new TranslateCacheModelDao(this.translateCacheModelDaoConfig, this);
        // registerDao maps each entity class to its DAO, and the base session's generic insert,
        // update, delete and load methods look the DAO up by the entity's class. An entity class
        // not registered here cannot go through them.
        registerDao(AuthorCache.class, this.authorCacheDao);
        registerDao(BillingModel.class, this.billingModelDao);
        registerDao(CachedVideoModel.class, this.cachedVideoModelDao);
        registerDao(CallHistory.class, this.callHistoryDao);
        registerDao(ChatContentModel.class, this.chatContentModelDao);
        registerDao(ChatItem.class, this.chatItemDao);
        registerDao(PurchaseRecord.class, this.purchaseRecordDao);
        registerDao(UserAuthorInfo.class, this.userAuthorInfoDao);
        registerDao(UserChatInfo.class, this.userChatInfoDao);
        registerDao(TranslateCacheModel.class, this.translateCacheModelDao);
    }

    /**
     * Drops all cached entities from every identity scope, so later loads read fresh from the
     * database and return new objects. Objects callers already hold are not changed.
     */
    public void clear() {
        this.authorCacheDaoConfig.clearIdentityScope();
        this.billingModelDaoConfig.clearIdentityScope();
        this.cachedVideoModelDaoConfig.clearIdentityScope();
        this.callHistoryDaoConfig.clearIdentityScope();
        this.chatContentModelDaoConfig.clearIdentityScope();
        this.chatItemDaoConfig.clearIdentityScope();
        this.purchaseRecordDaoConfig.clearIdentityScope();
        this.userAuthorInfoDaoConfig.clearIdentityScope();
        this.userChatInfoDaoConfig.clearIdentityScope();
        this.translateCacheModelDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same DAO instance built in the constructor for the life of the
     * session.
     */
    public AuthorCacheDao getAuthorCacheDao() {
        return this.authorCacheDao;
    }

    public BillingModelDao getBillingModelDao() {
        return this.billingModelDao;
    }

    public CachedVideoModelDao getCachedVideoModelDao() {
        return this.cachedVideoModelDao;
    }

    public CallHistoryDao getCallHistoryDao() {
        return this.callHistoryDao;
    }

    public ChatContentModelDao getChatContentModelDao() {
        return this.chatContentModelDao;
    }

    public ChatItemDao getChatItemDao() {
        return this.chatItemDao;
    }

    public PurchaseRecordDao getPurchaseRecordDao() {
        return this.purchaseRecordDao;
    }

    public TranslateCacheModelDao getTranslateCacheModelDao() {
        return this.translateCacheModelDao;
    }

    public UserAuthorInfoDao getUserAuthorInfoDao() {
        return this.userAuthorInfoDao;
    }

    public UserChatInfoDao getUserChatInfoDao() {
        return this.userChatInfoDao;
    }
}
