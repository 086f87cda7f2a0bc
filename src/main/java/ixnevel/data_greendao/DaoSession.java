package ixnevel.data_greendao;

import java.util.Map;

public class DaoSession extends i.a.a.c_2 {

    private final ShopItemDao shopItemDao;
    private final i.a.a.j.a_2 daoConfig;
    public DaoSession(i.a.a.h.a_2 db, i.a.a.i.d_2 type, Map<Class<? extends i.a.a.a_2<?, ?>>, i.a.a.j.a_2>
        daoConfigMap) {
        super(db);
        // If ShopItemDao.class was not registered in the map, get returns null and clone() throws
        // NullPointerException.
        daoConfig = daoConfigMap.get(ShopItemDao.class).clone();
        daoConfig.a(type);
        shopItemDao = new ShopItemDao(daoConfig, this);
        a(ShoppingItem.class, shopItemDao);
    }

    public ShopItemDao getShopItemDao() {
        return shopItemDao;
    }
}
