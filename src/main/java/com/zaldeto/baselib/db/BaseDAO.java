package com.zaldeto.baselib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;
import com.zaldeto.baselib.BaseApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.schedulers.Schedulers;

/**
 * Base of the app's DAOs: opens the database its DatabaseConfig describes (created and upgraded
 * from the config's statements) and hands it to the subclass as {@link #db}. DAOs of one database
 * file share one connection; it is closed when the last of them is closed.
 */
public abstract class BaseDAO {
    private static final Map<String, BriteDatabase> openDatabases = new HashMap<>();
    private static final Map<String, Integer> users = new HashMap<>();

    protected BriteDatabase db;
    /** The database file's path, which identifies the shared connection. */
    private final String key;

    protected BaseDAO() {
        this(BaseApplication.getContext(), null, 0);
    }

    /**
     * name and version default to the config's when null or 0.
     */
    protected BaseDAO(Context context, String name, int version) {
        DatabaseConfig config = getDatabaseConfig();
        String dbName = name != null ? name : config.getDatabaseName();
        int dbVersion = version > 0 ? version : config.getDatabaseVersion();
        Context appContext = context == null ? BaseApplication.getContext()
                : context.getApplicationContext() != null ? context.getApplicationContext() : context;
        key = appContext.getDatabasePath(dbName).getAbsolutePath();
        synchronized (openDatabases) {
            BriteDatabase database = openDatabases.get(key);
            if (database == null) {
                database = new SqlBrite.Builder().build()
                        .wrapDatabaseHelper(new Helper(appContext, dbName, dbVersion, config), Schedulers.io());
                openDatabases.put(key, database);
                users.put(key, 0);
            }
            users.put(key, users.get(key) + 1);
            db = database;
        }
    }

    public abstract DatabaseConfig getDatabaseConfig();

    /**
     * Releases this DAO's hold on the database; the last DAO to close it closes the connection.
     */
    public void close() {
        synchronized (openDatabases) {
            if (db == null) {
                return;
            }
            db = null;
            int left = users.get(key) - 1;
            if (left > 0) {
                users.put(key, left);
            } else {
                users.remove(key);
                openDatabases.remove(key).close();
            }
        }
    }

    private static class Helper extends SQLiteOpenHelper {
        private final DatabaseConfig config;

        Helper(Context context, String name, int version, DatabaseConfig config) {
            super(context, name, null, version);
            this.config = config;
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            for (String sql : config.getCreateStatements()) {
                database.execSQL(sql);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            for (Map.Entry<Integer, List<String>> step : config.getUpgradeStatements()
                    .subMap(oldVersion, false, newVersion, true).entrySet()) {
                for (String sql : step.getValue()) {
                    database.execSQL(sql);
                }
            }
        }
    }
}
