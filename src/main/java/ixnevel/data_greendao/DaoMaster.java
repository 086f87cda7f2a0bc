package ixnevel.data_greendao;

import android.content.Context;
import android.util.Log;

public class DaoMaster extends i.a.a.b_2 {
    /**
     * Passed to both the open helper and the base class. Schema changes need this raised together
     * with a matching entry in MigrationOpenHelper.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(i.a.a.h.a_2 db, boolean ifNotExists) {
        // Every DAO's table has to be created here.
        ShopItemDao.createTable(db, ifNotExists);
    }
    
    public static abstract class OpenHelper extends i.a.a.h.b_2 {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void a(i.a.a.h.a_2 db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Runs only for a new database, so plain CREATE TABLE is used. An existing table would
            // make it fail.
            createAllTables(db, false);
        }
    }

    public DaoMaster(i.a.a.h.a_2 db) {
        super(db, SCHEMA_VERSION);
        // DaoSession looks up the config under ShopItemDao.class, so it must be registered here
        // first.
        a(ShopItemDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(a, i.a.a.i.d_2.Session, b);
    }
    
}
