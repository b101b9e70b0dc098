/*
 * Opens the app's SQLite database through ORMLite under a fixed file name, taking the schema
 * version from CommonValue. The create and upgrade callbacks do no schema work; onCreate only
 * logs. Two private readers pull login and key-value rows from existing tables with plain Android
 * cursors, and isTableExists asks ORMLite whether a model's table is present. The nested listener
 * interface lets a caller supply which model classes to create at first and which to upgrade.
 */
package orm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import orm.model.CommonValue;
import orm.model.KeyValue;
import orm.model.LoginUserInfoModel;

/**
 * ormLite  数据库框架
 */

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * 数据库名称
     */
    public static String DB_NAME = "WindInvestor.db";
    /**
     * 数据库版本
     */
    public static int DB_VERSION = CommonValue.data_base_version;

    /**
     * Fixed type and table names plus the history table's columns; the name and type arrays are
     * parallel, so index i of each describes one column, for example _historyvalue as BLOB.
     */
    private final String bottomType;
    private final String localStockType;
    private final String localGainType;
    private final String historyValueTable;
    private String[] historyValueTable_columns;
    private String[] historyValueTable_columns_type;
    private Context mContext;

    /**
     * Uses DB_NAME and DB_VERSION as they are when this constructor runs.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        bottomType = "optional";
        localStockType = "speed";
        localGainType = "gain";
        historyValueTable = "history_value";
        historyValueTable_columns = new String[]{"_onlymark", "_updatetime", "_historyvalue"};
        historyValueTable_columns_type = new String[]{"TEXT", "TEXT", "BLOB"};
        mContext = context;
    }

    /**
     * Lets a caller choose the file name and version; the fields are set as in the default
     * constructor.
     */
    public DatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
        bottomType = "optional";
        localStockType = "speed";
        localGainType = "gain";
        historyValueTable = "history_value";
        historyValueTable_columns = new String[]{"_onlymark", "_updatetime", "_historyvalue"};
        historyValueTable_columns_type = new String[]{"TEXT", "TEXT", "BLOB"};
        mContext = context;
    }

    /**
     * 创建数据库
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Only writes two log lines; no CREATE statement or table-creation call runs here.
        try {
            Log.e("DatabaseHelper", "开始创建数据库");
            Log.e(DatabaseHelper.class.getName(), "创建数据库成功");
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "创建数据库失败", e);
        }
    }

    /**
     * 升级数据库
     * onUpgrade（）是数据库的版本更新回调 当版本发生变化的时候会自动调用
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    /**
     * 查询 旧版本数据中的数据
     *
     * @param db
     * @return
     */
    private List<LoginUserInfoModel> queryLoginData(SQLiteDatabase db) {
        Log.e("DatabaseHelper", "onUpgrade----------queryLoginData");
        // Reads the three named columns of every row in _newLoginUserInfo; each index is looked up
        // by name, so column order in the table does not matter.
        String columns[] = new String[]{"a_loginUserName", "b_loginUserPass", "c_isIwindAccount"};
        Cursor cursor = db.query("_newLoginUserInfo", columns, null, null, null, null, null);
        List<LoginUserInfoModel> list = new ArrayList<>();
        // A null or empty cursor yields an empty list, never null.
        if (cursor != null && cursor.getCount() > 0) {
            // A freshly returned cursor sits before the first row; moving onto it lets the
            // isAfterLast loop visit each row exactly once.
            if (cursor.isBeforeFirst()) {
                cursor.moveToFirst();
            }
            while (!cursor.isAfterLast()) {
                LoginUserInfoModel model = new LoginUserInfoModel();
                model.a_loginUserName = cursor.getString(cursor.getColumnIndex("a_loginUserName"));
                model.b_loginUserPass = cursor.getString(cursor.getColumnIndex("b_loginUserPass"));
                model.c_isIwindAccount = cursor.getString(cursor.getColumnIndex("c_isIwindAccount"));
                list.add(model);
                cursor.moveToNext();
            }
        }
        Log.e("DatabaseHelper", "onUpgrade----------list.size=" + list.size());
        return list;
    }

    /**
     * 查询 旧版本数据中的数据
     *
     * @param db
     * @return
     */
    private List<KeyValue> queryKeyvalueData(SQLiteDatabase db) {
        // Same cursor walk over the key_value table, reading sign_key and sign_value into KeyValue
        // models.
        String columns[] = new String[]{"sign_key", "sign_value"};
        Cursor cursor = db.query("key_value", columns, null, null, null, null, null);
        List<KeyValue> list = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.isBeforeFirst()) {
                cursor.moveToFirst();
            }
            while (!cursor.isAfterLast()) {
                KeyValue model = new KeyValue();
                model.sign_key = cursor.getString(cursor.getColumnIndex("sign_key"));
                model.sign_value = cursor.getString(cursor.getColumnIndex("sign_value"));
                list.add(model);
                cursor.moveToNext();
            }
            return list;
        }
        return list;
    }

    @Override
    public void close() {
        // Delegates unchanged to the ORMLite helper's close.
        super.close();
    }

    /**
     * Returns false both when the table is absent and when getDao or the existence check throws a
     * SQLException.
     */
    public boolean isTableExists(Class<?> class1) {
        Dao dao = null;
        boolean isTAble = false;
        try {
            dao = getDao(class1);
            isTAble = dao.isTableExists();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isTAble;
    }

    /**
     * Callback contract for supplying model classes: those whose tables should be created
     * automatically and those to bring up to date on upgrade.
     */
    public interface ManagerDataBaseListener {

        /**
         * 获取 需要自动创建的表
         *
         * @return
         */
        public List<Class<?>> getInitTabelClass();

        /**
         * 获取 要升级更新的表
         *
         * @return
         */
        public List<Class<?>> getUpgradeTabelClass();

    }
}
