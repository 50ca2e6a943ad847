/*
 * Holds one CategoryDao and one SecretDao that share this session. The constructor clones each
 * registered DaoConfig before setting its identity scope, so sessions from the same DaoMaster keep
 * separate entity caches. clear empties both caches without touching the database.
 */
package systems.dradera.bspassword.db;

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

    private final DaoConfig categoryDaoConfig;
    private final DaoConfig secretDaoConfig;

    private final CategoryDao categoryDao;
    private final SecretDao secretDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope off the shared config stored in
        // daoConfigMap.
        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);

        secretDaoConfig = daoConfigMap.get(SecretDao.class).clone();
        secretDaoConfig.initIdentityScope(type);

        categoryDao = new CategoryDao(categoryDaoConfig, this);
        // SecretDao gets the session so the secrets it attaches can load their category.
        secretDao = new SecretDao(secretDaoConfig, this);

        // Registration lets the session route entity-based calls to the DAO for that class.
        registerDao(Category.class, categoryDao);
        registerDao(Secret.class, secretDao);
    }

    public void clear() {
        categoryDaoConfig.clearIdentityScope();
        secretDaoConfig.clearIdentityScope();
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public SecretDao getSecretDao() {
        return secretDao;
    }
}
