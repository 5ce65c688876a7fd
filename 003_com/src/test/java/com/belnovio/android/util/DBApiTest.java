package com.belnovio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBApiTest {
    private static final List<Integer> steps = new ArrayList<Integer>();

    static final class TestDB extends DBApi {
        TestDB(Context context, int version) {
            super(context, "test.db", null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table T (Id INTEGER PRIMARY KEY, Name TEXT, Score REAL)");
        }

        @Override
        protected void upgrade(SQLiteDatabase db, int oldVersion) {
            steps.add(oldVersion);
            if (oldVersion == 2 && !isColumnExists(db, "T", "Extra")) {
                db.execSQL("alter table T add column Extra TEXT");
            }
        }
    }

    @Test
    public void upgradesOneStepPerVersionAndReturnsTypedRows() {
        Context context = RuntimeEnvironment.getApplication();
        TestDB db = new TestDB(context, 1);
        assertTrue(db.checkDB());
        assertTrue(db.executeNonQuery("insert into T(Name, Score) values(?, ?)", new Object[] {"it's", 1.5}));
        db.close();

        db = new TestDB(context, 4);
        db.checkDB();
        assertEquals("[1, 2, 3]", steps.toString());
        assertTrue(db.isTableExists("T"));
        assertFalse(db.tableExists("Missing"));
        ArrayList<HashMap<String, Object>> rows = db.query("select * from T");
        assertEquals(1, rows.size());
        assertEquals(1L, rows.get(0).get("Id"));
        assertEquals("it's", rows.get(0).get("Name"));
        assertEquals(1.5, rows.get(0).get("Score"));
        assertNull(rows.get(0).get("Extra"));
        assertEquals(1L, db.queryValue("select count(*) from T"));
        assertFalse(db.execute("insert into Missing values(1)"));
        assertNull(db.query("select * from Missing"));
        db.close();
    }
}
