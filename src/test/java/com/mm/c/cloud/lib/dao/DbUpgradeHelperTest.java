/*
 * Runs DbUpgradeHelper.executeManualUpgrade on an empty in-memory SQLite database and reads back
 * the tables that its upgrade scripts write. The tests pin which scripts run for a given version
 * range, in what order, and that a failing statement throws instead of being skipped.
 */
package com.mm.c.cloud.lib.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class DbUpgradeHelperTest {
    /**
     * create(null) opens an in-memory database, and JUnit builds a new instance per test, so each
     * test starts empty and close() discards the database.
     */
    private final SQLiteDatabase db = SQLiteDatabase.create(null);

    @After
    public void close() {
        db.close();
    }

    /**
     * Joins each row's columns with '|'; a SQL NULL comes back from getString as null and is
     * appended as "null", so "1-2|null" means the note column was not set.
     */
    private List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void anExactScriptIsRunAlone() {
        DbUpgradeHelper.executeManualUpgrade(db, RuntimeEnvironment.getApplication(), 7, 9);
        // An exact 7-to-9 script is expected to be the only one run, which leaves one row.
        assertEquals(Arrays.asList("7-9"), rows("SELECT step FROM exact"));
    }

    // 1->3 has no exact file: 1_to_2 then 2_to_3 (with its java line) run, 3_to_4 does not.
    @Test
    public void scriptsWithinTheRangeRunInOrder() {
        DbUpgradeHelper.executeManualUpgrade(db, RuntimeEnvironment.getApplication(), 1, 3);
        assertEquals(Arrays.asList("1-2|null", "2-3|after java"), rows("SELECT step, note FROM chain ORDER BY rowid"));
    }

    // 2->3 alters a table this empty database lacks: the upgrade fails instead of seeming done
    @Test
    public void aFailingStatementFailsTheUpgrade() {
        assertThrows(RuntimeException.class,
                () -> DbUpgradeHelper.executeManualUpgrade(db, RuntimeEnvironment.getApplication(), 2, 3));
    }
}
