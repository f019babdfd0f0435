package com.zaldeto.baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zaldeto.baselib.db.BaseDAO;
import com.zaldeto.baselib.db.DatabaseConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * The DAO base opens the database its config describes: created from the create statements,
 * brought up by the upgrade steps above the stored version, shared until the last DAO closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseDAOTest {

    /** Version 1 of a notes schema; version 2 adds a column. */
    private static DatabaseConfig schema(final int version) {
        return new DatabaseConfig() {
            @Override
            public String getDatabaseName() {
                return "notes.db";
            }

            @Override
            public int getDatabaseVersion() {
                return version;
            }

            @Override
            public List<String> getCreateStatements() {
                return Collections.singletonList(version == 1
                        ? "create table note (id integer primary key autoincrement, text text)"
                        : "create table note (id integer primary key autoincrement, text text, pinned integer default 0)");
            }

            @Override
            public TreeMap<Integer, List<String>> getUpgradeStatements() {
                TreeMap<Integer, List<String>> steps = new TreeMap<>();
                steps.put(2, Arrays.asList("alter table note add column pinned integer default 0"));
                return steps;
            }
        };
    }

    private static final DatabaseConfig V1 = schema(1);
    private static final DatabaseConfig V2 = schema(2);

    private static class NoteDao extends BaseDAO {
        NoteDao(Context context) {
            super(context, null, 0);
        }

        @Override
        public DatabaseConfig getDatabaseConfig() {
            return V1;
        }

        long add(String text) {
            ContentValues values = new ContentValues();
            values.put("text", text);
            return db.insert("note", values);
        }

        String textOf(long id) {
            try (Cursor cursor = db.query("select text from note where id = ?", String.valueOf(id))) {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        }

        List<String> columns() {
            try (Cursor cursor = db.query("select * from note limit 0")) {
                return Arrays.asList(cursor.getColumnNames());
            }
        }
    }

    private static class NoteDaoV2 extends NoteDao {
        NoteDaoV2(Context context) {
            super(context);
        }

        @Override
        public DatabaseConfig getDatabaseConfig() {
            return V2;
        }
    }

    @Test
    public void rowsRoundTripAndSurviveAnUpgrade() {
        Context context = RuntimeEnvironment.getApplication();
        NoteDao first = new NoteDao(context);
        NoteDao second = new NoteDao(context);
        long id = first.add("first note");
        assertEquals("first note", second.textOf(id));
        first.close();
        // The connection stays open for the DAO still holding it.
        assertEquals("first note", second.textOf(id));
        second.close();

        NoteDao upgraded = new NoteDaoV2(context);
        assertEquals("first note", upgraded.textOf(id));
        assertTrue(upgraded.columns().contains("pinned"));
        upgraded.close();
    }
}
