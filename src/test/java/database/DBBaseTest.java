/*
 * Runs DBBase and DBManager against a database named "clinic" under Robolectric, opened afresh
 * before every test. The setup clears the static dbBase so each test gets a new DBBase bound to
 * the application context. The manager field holds the DBManager singleton, so writes made through
 * it and reads made through db reach the same file. The tests cover replacement by key, history
 * lists, object-row queries and paging, deletion, reads on empty or missing tables, reopening
 * after close, a context supplied late, and clearTable waiting on the manager's monitor.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import activity.base.BaseApplication;

import android.content.Context;

import com.lanvalio.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Job 26: DBBase and DBManager keep key-values, history values and object rows in SQLite. */
@RunWith(RobolectricTestRunner.class)
public class DBBaseTest {

    /** A caller's plain model: its fields sorted by name are the columns, id (the key) first. */
    public static class Drug {
        public int id;
        public String name;
        public double price;

        public Drug() {
        }

        Drug(int id, String name, double price) {
            this.id = id;
            this.name = name;
            this.price = price;
        }

        @Override
        public String toString() {
            // The assertions compare against this form, so a double prints as written by Java: new
            // Drug(2, "ibuprofen", 3.0) gives "2 ibuprofen 3.0".
            return id + " " + name + " " + price;
        }
    }

    private DBBase db;
    /**
     * The clearTable test at the end synchronizes on this same object.
     */
    private final DBManager manager = DBManager.getInstance();

    @Before
    public void openDatabase() throws Exception {
        // Without this reset getInstance would return the instance kept from an earlier test,
        // which may be closed or, after the fourth test, built with no context.
        AppDriver.clearStatic(DBBase.class, "dbBase");
        db = DBBase.getInstance(RuntimeEnvironment.getApplication());
        db.createOrOpenDatabase("clinic");
    }

    @Test
    public void keyValuesHistoryAndObjectRowsAreStoredAndReadBack() throws Exception {
        assertTrue(db.isOpen());
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("clinic.db").exists());

        db.updateKeyValue("user", "alice");
        // The second write replaces the first, so the key holds one value.
        db.updateKeyValue("user", "bob");
        assertEquals("bob", db.getKeyValue("user"));

        DBHistoryModel history = new DBHistoryModel();
        history.setOnlyMark("prescriptions");
        history.setDataList(new ArrayList<Object>(Arrays.asList("aspirin", 2)));
        db.updateHistoryValue(history);
        // A fresh model that carries only the mark is enough for a lookup. getHistoryValue fills
        // it in, which is why updateTime is checked on read itself.
        DBHistoryModel read = new DBHistoryModel();
        read.setOnlyMark("prescriptions");
        assertEquals(Arrays.asList("aspirin", 2), db.getHistoryValue(read).getDataList());
        assertNotNull(read.getUpdateTime());

        manager.updateValue(new ArrayList<Object>(Arrays.asList(new Drug(1, "aspirin", 2.5),
                new Drug(2, "ibuprofen", 3.0), new Drug(3, "aspirin", 4.0))));
        assertTrue(db.tableIsExist("Drug"));
        assertEquals("[1 aspirin 2.5, 2 ibuprofen 3.0, 3 aspirin 4.0]", manager.selectAll(Drug.class).toString());
        assertEquals("[1 aspirin 2.5, 3 aspirin 4.0]",
                manager.selectAllByTerm("Drug", Drug.class, "name", "aspirin").toString());
        assertEquals("[3 aspirin 4.0]", manager.selectByPage(Drug.class, 2, 2).toString());
        assertEquals("1 aspirin 2.5", manager.selectFirstObj(Drug.class).toString());
        assertEquals("3 aspirin 4.0", manager.selectLastObj(Drug.class).toString());

        manager.updateValue(new Drug(2, "ibuprofen", 3.5));
        assertEquals("[2 ibuprofen 3.5]", manager.selectAllByTerm("Drug", Drug.class, "id", "2").toString());
        // check answers false while a row with id 2 exists and true once it is gone.
        assertFalse(db.check("Drug", "id", 2));
        // Only the id selects the row; the null name and zero price play no part.
        assertTrue(manager.deleteValue(new Drug(2, null, 0)));
        assertTrue(db.check("Drug", "id", 2));
        assertEquals("[1 aspirin 2.5, 3 aspirin 4.0]", manager.selectAll(Drug.class).toString());
    }

    @Test
    public void rowsWithoutKeyGetIdsFromTheDatabase() {
        // A zero id is not kept. The rows come back numbered 1 and 2 in insertion order, in the
        // table named here rather than after the class.
        manager.insertValues("DrugLog", new Drug(0, "aspirin", 2.5));
        manager.updateValue("DrugLog", Arrays.<Object>asList(new Drug(0, "ibuprofen", 3.0)));
        assertEquals("[1 aspirin 2.5, 2 ibuprofen 3.0]", manager.selectAllByTableName("DrugLog", Drug.class).toString());
    }

    @Test
    public void missingValuesAndEmptyTablesReadAsNothing() {
        assertNull(db.getKeyValue("user"));
        db.updateKeyValue("user", "alice");
        // A null value leaves the stored value unchanged.
        db.updateKeyValue("user", null);
        assertEquals("alice", db.getKeyValue("user"));
        assertNull(db.getKeyValue("other"));

        DBHistoryModel history = new DBHistoryModel();
        history.setOnlyMark("prescriptions");
        // A model without a data list writes nothing and does not even create history_value.
        db.updateHistoryValue(history);
        assertFalse(db.tableIsExist("history_value"));
        assertNull(db.getHistoryValue(history));

        assertNull(manager.selectAll(Drug.class));
        assertNull(manager.selectFirstObj(Drug.class));
        assertNull(manager.selectAllByTerm("Drug", Drug.class, "name", "aspirin"));
        // False here means no row was deleted.
        assertFalse(manager.deleteValue(new Drug(1, "aspirin", 2.5)));

        manager.updateValue(new Drug(1, "aspirin", 2.5));
        assertNull(manager.selectByPage(Drug.class, 0, 1));
        assertEquals(0, manager.selectByPage(Drug.class, 10, 2).size());
        manager.clearTable(Drug.class);
        assertEquals(0, manager.selectAll(Drug.class).size());
        assertNull(manager.selectFirstObj(Drug.class));
        assertNull(manager.selectLastObj(Drug.class));
    }

    @Test
    public void closedHandleReopensRowArraysAreInsertedAndALaterContextIsUsed() throws Exception {
        db.updateKeyValue("user", "alice");
        db.close();
        // The read succeeds after close, so the handle is reopened on demand.
        assertEquals("alice", db.getKeyValue("user"));

        db.creatTable("price", new String[] {"name", "price"});
        // Each String[] is one row, with values in the column order given.
        db.insertListValue("price", new String[] {"name", "price"}, new ArrayList<String[]>(Arrays.asList(
                new String[] {"aspirin", "2.5"}, new String[] {"ibuprofen", "3.0"}, new String[] {"codeine", "4.0"})));
        assertEquals(3, db.getTableCount("price"));

        // An instance made before the application had its context gets one later.
        Context app = RuntimeEnvironment.getApplication();
        AppDriver.clearStatic(DBBase.class, "dbBase");
        BaseApplication.baseContext = null;
        // The no-argument getInstance is called while baseContext is null. Counting then gives 0
        // until setContext and createOrOpenDatabase run, after which the same file, still holding
        // "alice", is read.
        DBBase early = DBBase.getInstance();
        BaseApplication.baseContext = app;
        assertEquals(0, early.getTableCount("price"));
        early.setContext(app);
        early.createOrOpenDatabase("clinic");
        assertEquals("alice", early.getKeyValue("user"));
    }

    @Test
    public void clearTableWaitsForAWriteRunningOnTheSharedManager() throws Exception {
        manager.updateValue(new Drug(1, "aspirin", 2.5));
        Thread clear = new Thread(() -> manager.clearTable(Drug.class));
        // holds the shared manager as its synchronized writes do
        synchronized (manager) {
            // While this thread holds the manager's monitor, clear stays blocked past the
            // one-second wait and the row is still there.
            clear.start();
            clear.join(TimeUnit.SECONDS.toMillis(1));
            assertTrue(clear.isAlive());
            assertEquals(1, manager.selectAll(Drug.class).size());
        }
        // Once the monitor is released clear finishes; this join has no limit.
        clear.join();
        assertEquals(0, manager.selectAll(Drug.class).size());
    }
}
