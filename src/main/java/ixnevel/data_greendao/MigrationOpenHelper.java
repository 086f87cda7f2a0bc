/*
 * Opens the database with DaoMaster's schema version. On upgrade it applies, in ascending version
 * order, each migration whose version is above the stored one.
 */
package ixnevel.data_greendao;

import android.content.Context;

import org.greenrobot.greendao.database.Database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MigrationOpenHelper extends DaoMaster.OpenHelper {

    private interface Migration {
        Integer getVersion();

        void migrate(Database db);
    }

    /**
     * Returns the known migrations sorted by ascending version.
     */
    private List<Migration> getSortedMigrations() {
        ArrayList<Migration> migrations = new ArrayList<>();

        Collections.sort(migrations, new Comparator<Migration>() {
            @Override
            public int compare(Migration obj1, Migration obj2) {
                return obj1.getVersion().compareTo(obj2.getVersion());
            }
        });
        return migrations;
    }

    public MigrationOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        for (Migration migration : getSortedMigrations()) {
            // Example: upgrading from version 1 with migrations for versions 2 and 3 runs both, 2
            // first; a migration for version 1 is skipped because the database already has it.
            if (oldVersion < migration.getVersion()) migration.migrate(db);
        }
    }
}
