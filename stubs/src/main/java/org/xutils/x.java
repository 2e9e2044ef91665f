// Stand-in for xUtils3's entry class x (not served by any registry): keeps the Application and hands out
// one open DbManager per database file.
package org.xutils;

import android.app.Application;

import org.xutils.db.DbManagerImpl;

public final class x {
    private static Application app;

    public static class Ext {
        public static void init(Application application) {
            app = application;
        }
    }

    public static Application app() {
        if (app == null) {
            throw new IllegalStateException("x.Ext.init(Application) was not called");
        }
        return app;
    }

    /** A null config opens the default database "xUtils.db". */
    public static DbManager getDb(DbManager.DaoConfig daoConfig) {
        return DbManagerImpl.getInstance(daoConfig == null ? new DbManager.DaoConfig() : daoConfig);
    }
}
