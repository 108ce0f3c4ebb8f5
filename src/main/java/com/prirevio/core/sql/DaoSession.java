/*
 * Builds one working context over a database. It copies each of the six registered DAO configs,
 * gives each copy an identity scope of the requested type, and creates one DAO per entity bound to
 * this session. Entities then reach their DAOs through the typed getters or through the
 * entity-class registrations used by the inherited generic operations. The scopes belong to this
 * session alone, and clear empties all six at once.
 */
package com.prirevio.core.sql;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; they hold this session's identity scopes, which
     * clear empties.
     */
    private final DaoConfig friendModelDaoConfig;
    private final DaoConfig groupMemberDaoConfig;
    private final DaoConfig groupModelDaoConfig;
    private final DaoConfig historyModelDaoConfig;
    private final DaoConfig messageModelDaoConfig;
    private final DaoConfig userModelDaoConfig;

    private final FriendModelDao friendModelDao;
    private final GroupMemberDao groupMemberDao;
    private final GroupModelDao groupModelDao;
    private final HistoryModelDao historyModelDao;
    private final MessageModelDao messageModelDao;
    private final UserModelDao userModelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // daoConfigMap must hold an entry for each of the six DAO classes, as DaoMaster's
        // constructor registers; a missing one makes get return null and the clone call fail.
        super(db);

        // Cloning leaves the master's shared config untouched, so initIdentityScope on the copy
        // gives this session its own entity cache.
        friendModelDaoConfig = daoConfigMap.get(FriendModelDao.class).clone();
        friendModelDaoConfig.initIdentityScope(type);

        groupMemberDaoConfig = daoConfigMap.get(GroupMemberDao.class).clone();
        groupMemberDaoConfig.initIdentityScope(type);

        groupModelDaoConfig = daoConfigMap.get(GroupModelDao.class).clone();
        groupModelDaoConfig.initIdentityScope(type);

        historyModelDaoConfig = daoConfigMap.get(HistoryModelDao.class).clone();
        historyModelDaoConfig.initIdentityScope(type);

        messageModelDaoConfig = daoConfigMap.get(MessageModelDao.class).clone();
        messageModelDaoConfig.initIdentityScope(type);

        userModelDaoConfig = daoConfigMap.get(UserModelDao.class).clone();
        userModelDaoConfig.initIdentityScope(type);

        // The DAOs are built only after their configs are scoped, since each takes its config and
        // this session at construction.
        friendModelDao = new FriendModelDao(friendModelDaoConfig, this);
        groupMemberDao = new GroupMemberDao(groupMemberDaoConfig, this);
        groupModelDao = new GroupModelDao(groupModelDaoConfig, this);
        historyModelDao = new HistoryModelDao(historyModelDaoConfig, this);
        messageModelDao = new MessageModelDao(messageModelDaoConfig, this);
        userModelDao = new UserModelDao(userModelDaoConfig, this);

        // Maps each entity class to its DAO so that inherited calls such as insert or delete on a
        // plain entity find the right DAO.
        registerDao(FriendModel.class, friendModelDao);
        registerDao(GroupMember.class, groupMemberDao);
        registerDao(GroupModel.class, groupModelDao);
        registerDao(HistoryModel.class, historyModelDao);
        registerDao(MessageModel.class, messageModelDao);
        registerDao(UserModel.class, userModelDao);
    }
    
    /**
     * Drops the cached entities from all six scopes without touching database rows, so later loads
     * build new objects from the stored data.
     */
    public void clear() {
        friendModelDaoConfig.clearIdentityScope();
        groupMemberDaoConfig.clearIdentityScope();
        groupModelDaoConfig.clearIdentityScope();
        historyModelDaoConfig.clearIdentityScope();
        messageModelDaoConfig.clearIdentityScope();
        userModelDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same DAO instance for the life of the session.
     */
    public FriendModelDao getFriendModelDao() {
        return friendModelDao;
    }

    public GroupMemberDao getGroupMemberDao() {
        return groupMemberDao;
    }

    public GroupModelDao getGroupModelDao() {
        return groupModelDao;
    }

    public HistoryModelDao getHistoryModelDao() {
        return historyModelDao;
    }

    public MessageModelDao getMessageModelDao() {
        return messageModelDao;
    }

    public UserModelDao getUserModelDao() {
        return userModelDao;
    }

}
