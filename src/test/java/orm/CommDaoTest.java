/*
 * Runs CommDao under Robolectric with the caller's helper. Before each test the static baseDao is
 * cleared and helperClass is set before getInstance, so the fresh instance uses AppDatabaseHelper,
 * whose onCreate creates the KeyValue table. The helper is closed after each test. The tests cover
 * key-value updates by enum and string, row writes, queries and deletes by sign_key and by range,
 * and what happens when a key is null.
 */
package orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lanvalio.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import orm.model.KeyValue;
import orm.model.KeyValueEnum;

/** Job 27: CommDao keeps key-values and model rows through the caller's DatabaseHelper. */
@RunWith(RobolectricTestRunner.class)
public class CommDaoTest {

    /** The caller's helper, handed in through CommDao.helperClass: its onCreate creates the key_value table. */
    public static class AppDatabaseHelper extends DatabaseHelper {
        public AppDatabaseHelper(Context context) {
            super(context);
        }

        @Override
        public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
            try {
                // The checked SQLException is wrapped because the overridden onCreate declares
                // none.
                TableUtils.createTable(connectionSource, KeyValue.class);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private CommDao dao;

    @Before
    public void handInHelper() {
        AppDriver.clearStatic(CommDao.class, "baseDao");
        // Set before getInstance so the instance built on the next line takes this helper.
        CommDao.helperClass = AppDatabaseHelper.class;
        dao = CommDao.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void closeHelper() {
        dao.closeHelper();
    }

    private static KeyValue keyValue(String key, String value) {
        KeyValue keyValue = new KeyValue();
        keyValue.sign_key = key;
        keyValue.sign_value = value;
        return keyValue;
    }

    /**
     * Joins every row's sign_key with single spaces in queryForAll order. An empty table gives "".
     */
    private String keys() {
        StringBuilder keys = new StringBuilder();
        for (KeyValue row : dao.queryForAll(KeyValue.class)) {
            keys.append(row.sign_key).append(' ');
        }
        return keys.toString().trim();
    }

    @Test
    public void keyValuesAndRowsAreKeptInTheCallersTable() {
        dao.updateKeyValue(KeyValueEnum.LOGIN_USER_NAME, "alice");
        dao.updateKeyValue(KeyValueEnum.LOGIN_USER_NAME, "bob");
        dao.updateKeyValue("city", "Lyon");
        assertTrue(dao.getHelper().isTableExists(KeyValue.class));
        assertEquals("bob", dao.getValueByKey(KeyValueEnum.LOGIN_USER_NAME));
        assertEquals("bob", dao.getValueByKey("LOGIN_USER_NAME"));
        assertEquals("Lyon", dao.getValueByKey("city"));
        assertEquals("LOGIN_USER_NAME city", keys());

        assertEquals(1, dao.createOrUpdateByKey(keyValue("a1", "x"), KeyValue.class));
        assertEquals(1, dao.createOrUpdateByKey(keyValue("a2", "y"), KeyValue.class));
        assertEquals(1, dao.createOrUpdateByKey(keyValue("a3", "x"), KeyValue.class));
        // A template with null fields plus the column-to-value map selects on sign_value alone,
        // matching a1 and a3.
        List<KeyValue> xs = dao.query(keyValue(null, null),
                Collections.<String, Object>singletonMap("sign_value", "x"), KeyValue.class);
        assertEquals(2, xs.size());
        assertEquals("a1", dao.queryByKey(keyValue("a1", null), KeyValue.class).get(0).sign_key);
        // Both range ends are included: "a2" to "a3" returns exactly a2 and a3.
        assertEquals(2, dao.queryWhere("sign_key", "a2", "a3", KeyValue.class).size());

        assertEquals(2, dao.delete(Arrays.asList(keyValue("a1", null), keyValue("a3", null)), KeyValue.class));
        assertEquals("LOGIN_USER_NAME city a2", keys());
        // a1 and a3 are already gone, so only a2 lies between "a0" and "a9". The one-value form on
        // the next line then removes LOGIN_USER_NAME and keeps city.
        assertEquals(1, dao.deleteWhere("sign_key", "a0", "a9", KeyValue.class));
        assertEquals(1, dao.deleteWhere("sign_key", "a", KeyValue.class));
        assertEquals("city", keys());
        dao.closeHelper();
        // A read after closeHelper still works, so the helper is reopened on demand.
        assertEquals("Lyon", dao.getValueByKey("city"));
    }

    @Test
    public void withoutKeyNothingIsWrittenOrFound() {
        dao.updateKeyValue((String) null, "alice");
        dao.updateKeyValue((KeyValueEnum) null, "alice");
        assertEquals(0, dao.createOrUpdateByKey(keyValue(null, "alice"), KeyValue.class));
        assertEquals("", keys());
        assertNull(dao.getValueByKey((String) null));
        assertNull(dao.getValueByKey(KeyValueEnum.LOGIN_USER_PASS));
        assertNull(dao.queryByKey(keyValue(null, null), KeyValue.class));
        // A key with no row and a null key both delete nothing and return 0.
        assertEquals(0, dao.delete(keyValue("missing", null), KeyValue.class));
        assertEquals(0, dao.delete(keyValue(null, null), KeyValue.class));
    }
}
