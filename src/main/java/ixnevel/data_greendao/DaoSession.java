/*
 * Holds one ShopItemDao per session, built from a private copy of the master's configuration so
 * that each session keeps its own identity scope.
 */
package ixnevel.data_greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final ShopItemDao shopItemDao;
    private final DaoConfig daoConfig;
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
        daoConfigMap) {
        super(db);
        // Requires ShopItemDao to be registered in the map, as the DaoMaster constructor does;
        // cloning keeps this session's identity scope out of the shared config.
        daoConfig = daoConfigMap.get(ShopItemDao.class).clone();
        daoConfig.initIdentityScope(type);
        shopItemDao = new ShopItemDao(daoConfig, this);
        // Lets the session's generic entity methods route ShoppingItem objects to this DAO.
        registerDao(ShoppingItem.class, shopItemDao);
    }

    public ShopItemDao getShopItemDao() {
        return shopItemDao;
    }
}
