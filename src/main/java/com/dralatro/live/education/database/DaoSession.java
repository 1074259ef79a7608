/*
 * Gives one session access to the statistics-entry DAO. The constructor clones the config that
 * DaoMaster registered, so this session has its own identity scope. It then creates the DAO and
 * registers it for StatisticsEntry, so the session's generic insert, load and query methods can
 * find it by entity class.
 */
package com.dralatro.live.education.database;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.dralatro.live.education.database.entry.StatisticsEntry;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig statisticsEntryDaoConfig;

    private final StatisticsEntryDao statisticsEntryDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity cache apart from other sessions built from the
        // same map.
        statisticsEntryDaoConfig = daoConfigMap.get(StatisticsEntryDao.class).clone();
        statisticsEntryDaoConfig.initIdentityScope(type);

        statisticsEntryDao = new StatisticsEntryDao(statisticsEntryDaoConfig, this);

        registerDao(StatisticsEntry.class, statisticsEntryDao);
    }

    public void clear() {
        // Empties the cached entities, so later loads read rows from the database again.
        statisticsEntryDaoConfig.clearIdentityScope();
    }

    public StatisticsEntryDao getStatisticsEntryDao() {
        return statisticsEntryDao;
    }

}
