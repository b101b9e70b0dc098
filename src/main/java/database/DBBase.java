/*
 * Wraps one Android SQLiteDatabase in a process-wide singleton and offers helpers to create
 * tables, write rows by insert or update, read rows as strings or as objects built by DBAssist,
 * page through results and delete data. Callers get the instance from getInstance, then call
 * createOrOpenDatabase (or setContext once a name has been stored) before anything else, since
 * nearly every other method returns early while the handle is null. Write helpers mostly call
 * check to choose between insert and update, and object queries pass each row through
 * getValuesByCursor and getValuesByType to read typed columns before DBAssist.setAttriValue fills
 * an instance of the given class. A key_value table and a history_value table are created on first
 * use, for string pairs and for serialized lists keyed by a mark.
 */
package database;

import activity.base.BaseApplication;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.Assist;

public class DBBase{
    /**
     * The one handle every method shares. It stays null until createOrOpenDatabase succeeds, and
     * while it is null the helpers return early with nothing done, null, false or 0.
     */
    private SQLiteDatabase mSQLiteDatabase = null;
    private Context context;
    private String databaseName;
    /**
     * Scratch field that many methods overwrite with the statement they build. Several methods
     * declare a local named sql instead, so this field only holds the last statement built by the
     * methods that use it.
     */
    private String sql;
    /**
     * Lazily created singleton. Both getInstance overloads fill it while holding the class lock,
     * so only one instance is ever built.
     */
    private static DBBase dbBase;
    
    /**
     * Table used by updateKeyValue and getKeyValue. Its columns come from keyAndValue, and
     * creatTable(String, String[]) makes the first of them, sign_key, the primary key.
     */
    private final String keyValue = "key_value";
    private String[] keyAndValue = new String[] { "sign_key", "sign_value" };
    
    /**
     * Table used by updateHistoryValue and getHistoryValue: one row per _onlymark holding a
     * formatted update time and the serialized list as a blob.
     */
    private final String historyValueTable = "history_value";
    private String[] historyValueTable_columns = new String[] { "_onlymark",
                                                                "_updatetime",
                                                                "_historyvalue" };
    /**
     * Runs parallel to historyValueTable_columns. The same index pairs a column with its type in
     * the CREATE clause, in buildContentValue and in getValuesByType, so both arrays must keep the
     * same length and order.
     */
    private String[] historyValueTable_columns_type = new String[] { "TEXT",
                                                                "TEXT",
                                                                "BLOB" };
    
    /**
     * Guards the code that replaces the handle in createOrOpenDatabase and openDatabase. The query
     * and write helpers do not take this lock.
     */
    private Object objLock = new Object();
    
    /**
     * Builds the instance from BaseApplication.baseContext, so it can be called without a Context
     * at hand. Later calls return the same instance whichever context is current then.
     */
    public static synchronized DBBase getInstance() {
        if (dbBase == null) {
            dbBase = new DBBase(BaseApplication.baseContext);
        }
        return dbBase;
    }
    
    /**
     * Returns null rather than creating anything when no instance exists yet and context is null.
     * Once the instance exists the argument is ignored; setContext is the way to replace the
     * stored context.
     */
    public static synchronized DBBase getInstance(Context context) {
        if (dbBase == null) {
            if (context == null) {
                return null;
            }
            dbBase = new DBBase(context);
        }
        return dbBase;
    }
    
    /**
     * Acts only after the singleton exists. It swaps in the new context and, if no handle is held,
     * reopens using the name stored by an earlier createOrOpenDatabase call; with no stored name
     * that call returns without opening.
     */
    public void setContext(Context context) {
        if (dbBase != null && context != null) {
            this.context = context;
            if (mSQLiteDatabase == null) {
                try {
                    createOrOpenDatabase(databaseName);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Private so that instances come only from getInstance. It stores the context and opens
     * nothing; the database is opened later by createOrOpenDatabase.
     */
    private DBBase(Context context) {
        this.context = context;
    }

    /**
     * 创建或打开数据库
     * 
     * @param databaseName
     * @throws java.io.FileNotFoundException
     */
    public void createOrOpenDatabase(String databaseName)
            throws java.io.FileNotFoundException {
        // Holding objLock keeps this from running at the same time as openDatabase replacing the
        // same handle.
        synchronized (objLock) {
            if (databaseName != null) {
                try {
                    // The name is stored before opening so that openDatabase, setContext and
                    // deleteDataBase reuse it. The file on disk is the name plus .db, so app gives
                    // app.db, opened in private mode.
                    this.databaseName = databaseName;
                    if (context != null) {
                       mSQLiteDatabase = context.openOrCreateDatabase(databaseName
                                        + ".db", Context.MODE_PRIVATE, null);
                    } else {
                        // This exception is not a SQLiteException, so it escapes the catch below
                        // and reaches the caller as an unchecked exception although only
                        // FileNotFoundException is declared.
                        throw new NullPointerException("context is null!");
                    }

                } catch (SQLiteException e) {
                    // An open failure is only printed, and the handle keeps its earlier value,
                    // which may still be null.
                    e.printStackTrace();
                }
    
            }
        }
        
    }

    /**
     * Does nothing when no database has been opened.
     */
    public void setVersion(int version) {
        if (mSQLiteDatabase != null)
            mSQLiteDatabase.setVersion(version);
    }

    public int getVersion() {
        // Reports 0 when no handle is held; otherwise the version stored in the open database.
        return mSQLiteDatabase == null ? 0 : mSQLiteDatabase.getVersion();
    }

    public SQLiteDatabase getSQLiteDatabase() {
        // Hands out the shared handle for statements these helpers do not cover. Closing it
        // through this reference closes it for every other caller too.
        return mSQLiteDatabase == null ? null : mSQLiteDatabase;
    }

    /**
     * Holds both the instance lock and objLock, so it runs one at a time with the synchronized key
     * and history methods and with createOrOpenDatabase.
     */
    public synchronized void openDatabase() {
        synchronized (objLock) {
            // Opens only when no open handle is held, using the name from
            // createOrOpenDatabase.
            if (context != null && (mSQLiteDatabase==null || !mSQLiteDatabase.isOpen())) {
                mSQLiteDatabase = context.openOrCreateDatabase(databaseName + ".db",
                        Context.MODE_PRIVATE, null);
            }
        }
        
    }
    
    /**
     * Reports false when either the context or the handle is missing, so a handle without a
     * context counts as closed.
     */
    public boolean isOpen(){
        return context==null || mSQLiteDatabase==null ? false : mSQLiteDatabase.isOpen();
    }

    /**
     * Close errors are swallowed. The field keeps the closed handle, so later helpers see isOpen
     * false and reopen through openDatabase.
     */
    public void close() {
        if(mSQLiteDatabase!=null && mSQLiteDatabase.isOpen()){
            try{  
                mSQLiteDatabase.close();
            }catch(SQLiteException e){                                              
            }
        }
    }

    /**
     * Deletes the file named by the stored name plus .db. The held handle is not closed or cleared
     * here.
     */
    public void deleteDataBase() {
        if(context!=null){
            context.deleteDatabase(databaseName + ".db");
        }
    }

    /**
     * <b>function:</b> 更新或添加Key-Value键值对到数据库中
     * @param key
     * @param value
     */
    public synchronized void updateKeyValue(String key, String value) {
        // A null key or value, or no handle, makes the call a no-op.
        if (mSQLiteDatabase == null || key == null || key == "" || value==null) {
            return;
        }
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        // On first use the table is created with sign_key as the TEXT primary key and sign_value
        // as TEXT.
        if (!tableIsExist(keyValue)) {
            creatTable(keyValue, keyAndValue);
        }
        // insertValue asks check whether sign_key already has a row: a new key is inserted, an
        // existing one is updated in place. Writing k=a then k=b leaves one row holding b.
        insertValue(keyValue, keyAndValue, new Object[] { key, value }, new String[]{"TEXT","TEXT"});
    }

    /**
     * <b>function:</b> 获取Key-Value键值对的Value
     * @param key
     * @return
     */
    public synchronized String getKeyValue(String key) {
        // Returns null when there is no handle or the key is null.
        if (mSQLiteDatabase == null || key == null || key == "") {
            return null;
        }
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        // A table that was never created and a key with no row both return null.
        if (!tableIsExist(keyValue)) {
            return null;
        }
        String value = null;
        sql = "SELECT sign_value FROM key_value WHERE sign_key=?";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] { key });
        try {
            // sign_key is the primary key, so at most one row matches; the loop keeps the last
            // value read.
            while (cursor.moveToNext()) {
                value = cursor.getString(cursor.getColumnIndex("sign_value"));
            }
            cursor.close();
        }catch(Exception e){
            cursor.close(); 
        }
        return value;
    }

    public synchronized void updateHistoryValue(DBHistoryModel model) {
        // A non-empty mark and a non-null data list are required; otherwise nothing is written.
        if (mSQLiteDatabase == null || model == null
                || model.getOnlyMark() == null || model.getOnlyMark().equals("")
                || model.getDataList() == null) {
            return;
        }
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        if (!tableIsExist(historyValueTable)) {
            // Builds the clause from the two parallel arrays with the first column as primary key,
            // giving (_onlymark TEXT PRIMARY KEY, _updatetime TEXT, _historyvalue BLOB). The
            // String overload of creatTable appends it straight after the table name.
            String sql = "(" + historyValueTable_columns[0] + " "
                    + historyValueTable_columns_type[0] + " PRIMARY KEY";
            int len = historyValueTable_columns.length;
            for (int i = 1; i < len; i++) {
                sql += ", " + historyValueTable_columns[i] + " "
                        + historyValueTable_columns_type[i];
            }
            sql += ")";
            creatTable(historyValueTable, sql);
        }
        // Values line up with historyValueTable_columns: the mark, the current time as yyyy-MM-dd
        // HH:mm:ss, and the list turned into bytes by DBAssist.serialize, which buildContentValue
        // stores under the BLOB type.
        Object[] objs = new Object[] {
                model.getOnlyMark(), Assist.getCurDate("yyyy-MM-dd HH:mm:ss"),
                DBAssist.serialize(model.getDataList()) };
        // check on _onlymark picks insert for a new mark and update for a known one, so each mark
        // keeps a single row with its latest list and time.
        insertValue(historyValueTable, historyValueTable_columns, objs,
                historyValueTable_columns_type);

    }

    /**
     * Fills the given model in place from the row whose _onlymark equals its mark, and returns
     * that same model. With no matching row the model comes back unchanged; it becomes null only
     * when the query throws SQLiteException, as it does when the table does not exist yet.
     */
    public synchronized DBHistoryModel getHistoryValue(DBHistoryModel model) {
        if (mSQLiteDatabase == null || model == null
                || model.getOnlyMark() == null
                || model.getOnlyMark().equals("")) {
            return null;
        }
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }

        List<Object> list = new ArrayList<Object>();
        String sql = "SELECT * FROM " + historyValueTable + " WHERE "
                + historyValueTable_columns[0] + " = ?";
        try {
            Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] { model.getOnlyMark() });
            Object[] objs = null;
            byte[] data = null;
            while (cursor.moveToNext()) {
                // getValuesByType picks the type by cursor column position, so SELECT * must
                // return exactly these three columns in declared order: objs[1] is the time string
                // and objs[2] the raw blob that DBAssist.unSerialize turns back into the list.
                objs = getValuesByType(cursor, historyValueTable_columns_type);
                if (objs != null && objs[1] != null)
                    model.setUpdateTime(objs[1].toString());
                if (objs != null && objs[2] != null) {
                    data = (byte[]) objs[2];
                    model.setDataList(DBAssist.unSerialize(data));
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            // A failed query gives null, which callers can tell apart from the model returned
            // unchanged when no row exists.
            model = null;
            return model;
        }
        return model;
    }

    /**
     * <b>function：</b>创建表
     * 
     * @param tableName 表名称
     * @param columnsSql 需要插入的字段
     * @return void
     */
    public void creatTable(String tableName, String columnsSql) {
        if (mSQLiteDatabase == null || tableName == null || tableName == ""
                || columnsSql == null || columnsSql == "") {
            return;
        }
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        try {
            // Skipping an existing table makes repeated calls harmless. A malformed clause raises
            // SQLiteException, which is swallowed, so failure is silent.
            if (!tableIsExist(tableName)) {
                // columnsSql is appended with no space after the name, so it must begin with the
                // opening parenthesis, as updateHistoryValue's clause does.
                sql = "Create table " + tableName + columnsSql;
                mSQLiteDatabase.execSQL(sql);
            }
        } catch (SQLiteException e) {
        }
    }

    /**
     * <b>function:</b> 删除表
     * @param tableName
     */
    public void deleteTable(String tableName) {
        if (mSQLiteDatabase == null || tableName == null || tableName == "") {
            return;
        }
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        try {
            // IF EXISTS makes dropping a missing table a no-op instead of an error. Rows and
            // schema go together; clearTable is the way to keep the table.
            sql = " DROP TABLE IF EXISTS " + tableName;
            mSQLiteDatabase.execSQL(sql);
        } catch (SQLiteException e) {
        }
    }

    /**
     * <b>function：</b>创建表
     * 
     * @param tableName 表名称
     * @param columns 需要插入的字段
     * @return void
     */
    public void creatTable(String tableName, String[] columns) {
        if (mSQLiteDatabase == null || tableName == null || tableName == ""
                || columns == null) {
            return;
        }
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        try {
            // Every column is TEXT and the first is the primary key, so {sign_key, sign_value}
            // gives (sign_key TEXT PRIMARY KEY, sign_value TEXT ). This overload does not check
            // tableIsExist first, so creating a table that exists throws and the error is
            // swallowed; updateKeyValue checks before calling.
            String primaryKey = columns[0];
            String str = "";
            for (int i = 0; i < columns.length; i++) {
                if (columns[i] == primaryKey) {
                    str += columns[i]
                            + " TEXT"
                            + (i == columns.length - 1 ? " PRIMARY KEY "
                                    : " PRIMARY KEY, ");
                } else {
                    str += columns[i] + " TEXT"
                            + (i == columns.length - 1 ? " " : ", ");
                }
            }
            sql = "Create table " + tableName + "(" + str + ")";
            mSQLiteDatabase.execSQL(sql);
        } catch (SQLiteException e) {
        }
    }

    /**
     * <b>function:判断某个表是否存在</b>
     * @param tableName 表名称
     * @return true:存在 false:不存在
     */
    public boolean tableIsExist(String tableName) {
        boolean result = false;
        if (tableName == null || mSQLiteDatabase == null) {
            return result;
        }
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        Cursor cursor = null;
        try {
            // Counts sqlite_master entries of type table with this name. The name is trimmed
            // first, so " foo " finds table foo. Any error is printed and reported as false.
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
            cursor = mSQLiteDatabase.rawQuery(sql, new String[] { tableName.trim() });
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            if(cursor!=null)
                cursor.close();
        }
        return result;
    }

    public int getTableCount(String tableName) {
        if (tableName == null || mSQLiteDatabase == null){
            return 0; 
        }
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        
        try{
            // A missing table, an empty table and any query error all give 0, so 0 does not show
            // whether the table exists.
            String sql = "select count(*) as c from '" + tableName.trim() + "' ";
            Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
            int count ;
            if (cursor.moveToNext()) {
                 count = cursor.getInt(0);
                // A positive count returns at once after closing the cursor; a count of zero falls
                // through to the final close and return 0.
                if (count > 0) {
                    cursor.close(); 
                    return count;
                }
            }
            cursor.close();
         }catch(Exception e){
         }
         
        return 0;
    }

    /**
     * <b>function：往表中增加一列</b>
     * 
     * @param tableName 表名
     * @param columnName 列名
     */
    public void addColumn(String tableName, String columnName) {
        if (mSQLiteDatabase == null || tableName == null || tableName == ""
                || columnName == null || columnName == "") {
            return;
        }
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        try {
            // The new column is always TEXT. Adding a name that already exists raises
            // SQLiteException, which is printed to standard output and otherwise ignored.
            sql = "ALTER table " + tableName + " add " + columnName + " TEXT";
            mSQLiteDatabase.execSQL(sql);
        } catch (android.database.sqlite.SQLiteException se) {
            System.out.println(se.toString());
        }
    }

    /**
     * <b>function：插入单一数据</b>
     * 
     * @param tableName
     * @param columnName
     * @param value
     */
    public void insertValue(String tableName, String columnName, String value) {
        if (mSQLiteDatabase == null || tableName == null || tableName == ""
                || columnName == null || columnName == "" || value == null)
            return;
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put(columnName, value);
            // check is true only when the table exists and has no row with this value in the
            // column, so a new value is inserted. An existing value takes the update, which writes
            // the same value back into the matching rows. A missing table also makes check false,
            // so the update runs and its error is swallowed.
            if (check(tableName, columnName, value)) {
                mSQLiteDatabase.insert(tableName, null, cv);
            } else {
                mSQLiteDatabase.update(tableName, cv, columnName + "=?",
                        new String[] { value });
            }
        } catch (SQLiteException e) {
        }
    }

    /**
     * 插入单条数据到指定表
     * 
     * @param tableName
     * @param columns
     *            /数据库字段名/
     * @param values
     *            /object数组/
     * @param valuesType
     *            /数据类型/
     */
    public void insertValue(String tableName, String[] columns, Object[] values,
            String[] valuesType) {
        // columns and values must be parallel and of equal length, and buildContentValue reads
        // valuesType at the same indexes.
        if (mSQLiteDatabase == null || tableName == null || tableName == ""
                || columns == null || values == null
                || values.length != columns.length)
            return;
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        try {
            ContentValues cv = buildContentValue(columns, values, valuesType);
            // When every value is null or no type name matched, the ContentValues is empty and
            // nothing is written.
            if(cv.size() != 0){
                // columns[0] acts as the key: insert when no row holds values[0] there, otherwise
                // update every row matching the string form of values[0].
                if (check(tableName, columns[0], values[0])) {
                    mSQLiteDatabase.insert(tableName, null, cv);
                } else {
                    mSQLiteDatabase.update(tableName, cv, columns[0] + "=?",
                            new String[] { String.valueOf(values[0]) });
                }
           }
        } catch (SQLiteException e) {
        }
    }

    /**
     * Converts each non-null value by the type name at the same index. TEXT uses toString;
     * INTEGER, BIGINT, FLOAT, INT and DOUBLE parse toString into int, long, float, short and
     * double; BLOB casts to byte[]. Null values and unmatched type names leave the column out. INT
     * parses a short, so "40000" throws NumberFormatException. That exception and
     * ClassCastException propagate. Only NullPointerException, such as from a null valuesType, is
     * printed, and the columns put so far are still returned.
     */
    private ContentValues buildContentValue(String[] columns, Object[] values,
            String[] valuesType) {
        ContentValues cv = new ContentValues();
        try{
            for (int j = 0; j < columns.length; j++) {
                if(values[j] != null){
                    if (valuesType[j] == "TEXT") {
                        cv.put(columns[j], values[j].toString());
                    }
                    if (valuesType[j] == "INTEGER") {
                        cv.put(columns[j],
                                Integer.parseInt(values[j].toString()));
                    }
                    if (valuesType[j] == "BIGINT") {
                        cv.put(columns[j], Long.parseLong(values[j].toString()));
                    }
                    if (valuesType[j] == "FLOAT") {
                        cv.put(columns[j],
                                Float.parseFloat(values[j].toString()));
                    }
                    if (valuesType[j] == "INT") {
                        cv.put(columns[j], Short.parseShort(values[j].toString()));
                    }
                    if (valuesType[j] == "DOUBLE") {
                        cv.put(columns[j],
                                Double.parseDouble(values[j].toString()));
                    }
                    if (valuesType[j] == "BLOB") {
                        cv.put(columns[j], (byte[]) (values[j]));
                    }
                }
             }
        }catch(NullPointerException e){
            e.printStackTrace();
        }
        return cv;
    }

    /**
     * function:插入（若有则更新）数据到指定表
     * 
     * @param tableName
     * @param columns /数据库字段名/
     * @param values /object数组/
     * @param valuesType /数据类型/
     */
    public void insertValues(String tableName, String[] columns,
            Object[] values, String[] valuesType) {
        if (mSQLiteDatabase == null || tableName == null || tableName == ""
                || columns == null || values == null
                || values.length != columns.length)
            return;
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        try {
            ContentValues cv = buildContentValue(columns, values, valuesType);
            // equals(0) is true only for an Integer zero, so a Long 0L or the string "0" takes the
            // update path. Any other key updates rows whose first column matches its string form,
            // and a null values[0] throws NullPointerException, which the SQLiteException catch
            // does not handle.
            if (values[0].equals(0)) { // 第一个是主键，默认值为0，则应该插入
                mSQLiteDatabase.insert(tableName, null, cv);
            } else {
                mSQLiteDatabase.update(tableName, cv, columns[0] + "=?",
                        new String[] { String.valueOf(values[0]) });
            }
        } catch (SQLiteException e) {
        }
    }

    /**
     * function:插入（若有则更新）数据到指定表
     * 
     * @param tableName
     * @param columns /数据库字段名/
     * @param values /object数组/
     * @param valuesType /数据类型/
     * @param flag
     */

    public void insertValue(String tableName, String[] columns,
            Object[] values, String[] valuesType, boolean flag) {
        if (mSQLiteDatabase == null || tableName == null || tableName == ""
                || columns == null || values == null
                || values.length != columns.length)
            return;
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        try {
            ContentValues cv = buildContentValue(columns, values, valuesType);
            // Inserts when no row holds values[2] in columns[2] or no row holds values[1] in
            // columns[1]; only when both already exist does it update the row keyed by columns[0].
            // For columns {id, name, time}, a known name with a new time inserts a row. At least
            // three columns are needed or indexing throws.
            if (check(tableName, columns[2], values[2]) || check(tableName, columns[1], values[1])) {
                mSQLiteDatabase.insert(tableName, null, cv);
            } else {
                mSQLiteDatabase.update(tableName, cv, columns[0] + "=?",
                        new String[] { String.valueOf(values[0]) });
            }
        } catch (SQLiteException e) {
        }
    }

    /**
     * function:仅仅是插入数据到指定表
     * 
     * @param tableName
     * @param columns /数据库字段名/
     * @param values /object数组/
     * @param valuesType /数据类型/
     * @param flag
     */

    public void onlyInsertValue(String tableName, String[] columns,
            Object[] values, String[] valuesType, boolean flag) {
        if (mSQLiteDatabase == null || tableName == null || tableName == ""
                || columns == null || values == null
                || values.length != columns.length)
            return;
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        try {
            ContentValues cv = buildContentValue(columns, values, valuesType);
            // Always inserts without consulting check. A clash on the primary key makes
            // SQLiteDatabase.insert return -1 rather than throw, and that result is not used here.
            mSQLiteDatabase.insert(tableName, null, cv);
        } catch (SQLiteException e) {
        }
    }

    /**
     * <b>function:插入单一的多条语句</b>
     * 
     * @param tableName
     * @param columns 数据字段名
     * @param list 需要插入的对应值
     */
    public void insertValue(String tableName, String[] columns,
            ArrayList<String> list) {
        // list is flat: each row is columns.length consecutive strings, so with two columns [a, 1,
        // b, 2] gives rows (a, 1) and (b, 2). A size that the column count does not divide rejects
        // the whole call.
        if (mSQLiteDatabase == null || tableName == null || tableName == ""
                || columns == null || list == null
                || list.size() % columns.length != 0) {
            return;
        }
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        try {
            // Rows are written inside one transaction. A SQLiteException on a row stops the loop,
            // and the rows already written are kept, because beginTransaction marks success up
            // front and endTransaction then commits.
            beginTransaction();
            for (int i = 0; i < list.size() / columns.length; i++) {
                ContentValues cv = new ContentValues();
                try {
                    for (int j = 0; j < columns.length; j++) {
                        cv.put(columns[j], list.get(columns.length * i + j)
                                .toString());
                    }
                    // Each row's first string is its key: a new key is inserted, a known key
                    // updates the rows holding it.
                    if (check(tableName, columns[0],
                            list.get(columns.length * i).toString())) {
                        mSQLiteDatabase.insert(tableName, null, cv);
                    } else {
                        mSQLiteDatabase.update(tableName, cv, columns[0]
                                + "=?",
                                new String[] { list.get(columns.length * i).toString() });
                    }
                } catch (SQLiteException e) {
                    break;
                }
            }
            endTransaction();
        } catch (SQLiteException e) {
        }
    }

    /** 
     * function:通过多个字段来更新表数据，先判断是否存在，则更新，否则，插入
     * @param tableName
     * @param values
     * @param unIndexsCol 多个字段名
     * @param valuesType
     */
    public void insertValues(String tableName, Map<String, Object> values, List<String> unIndexsCol, List<String> valuesType) {  
        // Looks up an existing row by the key columns named in unIndexsCol. If one is found it is
        // updated by its _id; otherwise values are inserted.
        if (mSQLiteDatabase == null || tableName == null || tableName == ""
                || values == null || values.size() == 0)
            return;
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        Cursor cursor = null;
        try {  
                String querySQl = "select * from " + tableName + " where ";
                List<String> args = new ArrayList<String>();
                // Only key columns present in values join the WHERE clause, each bound through
                // String.valueOf, with "and " added after every one that is not the last name in
                // unIndexsCol.
                for(String col : unIndexsCol) {
                    if(values.containsKey(col)) {
                        querySQl += col + "=? ";
                        args.add(String.valueOf(values.get(col)));
                        if(!col.equals(unIndexsCol.get(unIndexsCol.size() - 1))) {
                            querySQl += "and ";
                        }
                    }
                }
                cursor = mSQLiteDatabase.rawQuery(querySQl, args.toArray(new String[args.size()])); 
                int count = 0;
                if(cursor.moveToNext()) {
                    count = cursor.getCount();
                }
                if(count > 0) { 
                    // The first column of the found row is taken as its _id, so the table's first
                    // column must be _id. Putting that id into values before building means the
                    // update writes the same _id back.
                    String id = cursor.getString(cursor.getColumnIndex(cursor.getColumnNames()[0]));
                    values.put("_id", id);
                    ContentValues cv = buildContentValue(values, valuesType);
                    mSQLiteDatabase.update(tableName, cv, "_id=?", new String[] { String.valueOf(id) });
                }else{
                    // For an insert, _id is taken out of values and the first type out of
                    // valuesType, so the type list must start with _id's type. Both removals
                    // change the caller's map and list.
                    values.remove("_id");
                    valuesType.remove(0);
                    ContentValues cv = buildContentValue(values, valuesType);
                    mSQLiteDatabase.insert(tableName, null, cv);
                }
                cursor.close();
        } catch (SQLiteException e) {
            if(cursor!=null)
                cursor.close();
        }
    }

    /**
     * Pairs the j-th key in keySet order with valuesType.get(j), so the map must iterate in the
     * order the type list was written, as a LinkedHashMap does. j also advances for null values,
     * which keeps positions aligned. Parse and cast errors are not caught here.
     */
    private ContentValues buildContentValue(Map<String, Object> values,
            List<String> valuesType) {
        ContentValues cv = new ContentValues();
        int j = 0;
        for(String key : values.keySet()){
            if(values.get(key) != null){
               if (valuesType.get(j) == "TEXT") {
                    cv.put(key, values.get(key).toString());
                }
                if (valuesType.get(j) == "INTEGER") {
                    cv.put(key, Integer.parseInt(values.get(key).toString()));
                }
                if (valuesType.get(j) == "BIGINT") {
                    cv.put(key,
                            Long.parseLong(values.get(key).toString()));
                }
                if (valuesType.get(j) == "FLOAT") {
                    cv.put(key,
                            Float.parseFloat(values.get(key).toString()));
                }
                if (valuesType.get(j) == "INT") {
                    cv.put(key, Short.parseShort(values.get(key).toString()));
                }
                if (valuesType.get(j) == "DOUBLE") {
                    cv.put(key,
                            Double.parseDouble(values.get(key).toString()));
                }
                if (valuesType.get(j) == "BLOB") {
                    cv.put(key, (byte[]) (values.get(key)));
                }
            }
            j ++;
        }
        return cv;
    }

    /**
     * Marks the transaction successful right after starting it, so the matching endTransaction
     * commits whatever was written rather than rolling it back. Any exception while starting is
     * swallowed.
     */
    public void beginTransaction(){
        if(mSQLiteDatabase != null){
            if (!mSQLiteDatabase.isOpen()) {
                openDatabase();
            }
            try{
                mSQLiteDatabase.beginTransaction();
                mSQLiteDatabase.setTransactionSuccessful();
            }catch(Exception e){
            }
        }
        
    }
    
    /**
     * Must follow beginTransaction on the same thread; SQLiteDatabase throws IllegalStateException
     * when no transaction is open.
     */
    public void endTransaction(){
        if(mSQLiteDatabase != null){
            mSQLiteDatabase.endTransaction();
        }
    }
    
    /**
     * <b>function：插入多条语句</b>
     * 
     * @param tableName
     * @param columns 数据字段名
     * @param list 需要插入的对应值即:List<String[]>
     */
    public void insertListValue(String tableName, String[] columns,
            ArrayList<String[]> list) {
        // Each String[] in list is one row, matched to columns by position, so every array needs
        // at least columns.length entries.
        if (mSQLiteDatabase == null || tableName == null || tableName == ""
                || columns == null || list == null) {
            return;
        }
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        try{
            beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                
                ContentValues cv = new ContentValues();
                try {
                    for (int j = 0; j < columns.length; j++) {
                        cv.put(columns[j], list.get(i)[j]);
                    }

                    // Element 0 of each array is the key: a new key is inserted, a known one
                    // updates its rows. A SQLiteException stops the loop, keeping rows already
                    // written, as in the flat-list overload.
                    if (check(tableName, columns[0], list.get(i)[0])) {
                        mSQLiteDatabase.insert(tableName, null, cv);
                    } else {
                        mSQLiteDatabase.update(tableName, cv, columns[0] + "=?",
                                new String[] { String.valueOf(list.get(i)[0]) });
                    }
                } catch (SQLiteException e) {
                    break;
                }
            }
            endTransaction();
        }catch(SQLiteException e){
                
        }
    }

    /**
     * <b>function: 更新特定表中的某条数据</b>
     * 
     * @param tableName 表名
     * @param indexedColumn 关键字段
     * @param indexedValue 关键字段值
     * @param changedColumn 修改的字段名
     * @param changedValue 修改后的字段值
     */
    public void updateValue(String tableName, String indexedColumn,
            String indexedValue, String changedColumn, String changedValue) {
        if (mSQLiteDatabase == null || tableName == null || tableName == ""
                || indexedColumn == null || indexedColumn == ""
                || indexedValue == null || changedColumn == null
                || changedColumn == "" || changedValue == null)
            return;
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        try {
            // Builds UPDATE table SET changed=? WHERE indexed=? and binds the new value first,
            // then the key. Table and column names are joined into the text; only the two values
            // are bound. Every row matching the key changes.
            sql = "update " + tableName + " set " + changedColumn + "=? where "
                    + indexedColumn + "=?";
            mSQLiteDatabase.execSQL(sql, new Object[] { changedValue, indexedValue });
        } catch (SQLiteException e) {

        }
    }

    /**
     * <b>function: 更新特定表中的某条数据(字段的类型为BLOB类型)</b>
     * 
     * @param tableName 表名
     * @param indexedColumn 关键字段
     * @param indexedValue 关键字段值
     * @param changedColumn 修改的字段名
     * @param changedValue BLOB类型
     */
    public void updateValue(String tableName, String indexedColumn,
            String indexedValue, String changedColumn, byte[] changedValue) {
        if (mSQLiteDatabase == null || tableName == null || tableName == ""
                || indexedColumn == null || indexedColumn == ""
                || indexedValue == null || changedColumn == null
                || changedColumn == "" || changedValue == null)
            return;
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        try {
            // ContentValues carries the bytes so they are stored as a blob in every row that
            // matches the key.
            ContentValues cv = new ContentValues();
            cv.put(changedColumn, changedValue);
            mSQLiteDatabase.update(tableName, cv, indexedColumn + "=?",
                    new String[] { indexedValue });
        } catch (SQLiteException e) {

        }
    }

    /**
     * <p> SELECT * FROM Table;
     */
    public ArrayList<String> selectAll(String tableName) {
        // Returns null for bad input, an empty list when the table is missing, and otherwise every
        // cell as a string, flattened row by row: rows (1, x) and (2, y) give [1, x, 2, y].
        if (mSQLiteDatabase == null || tableName == null || tableName == "")
            return null;
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        ArrayList<String> list = new ArrayList<String>();
        if(!tableIsExist(tableName))
            return list;
        sql = "SELECT * FROM " + tableName;
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    list.add(cursor.getString(cursor.getColumnIndex(cursor
                            .getColumnNames()[i])));
                }
            }
            cursor.close();
			/* 如需对数据进行操作，必须返回此结果 */
        } catch (SQLiteException e) {
            cursor.close();
        }
        return list;
    }

    /**
     * <p> SELECT columns FROM Table;
     */
    public ArrayList<String[]> selectByColumns(String tableName,
            String[] columns) {
        if (mSQLiteDatabase == null || tableName == null || tableName == "")
            return null;
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        // Returns null for bad input and an empty list when the table is missing.
        ArrayList<String[]> list = new ArrayList<String[]>();
        if(!tableIsExist(tableName))
            return list;
        Cursor cursor = mSQLiteDatabase.query(tableName, columns, null, null,
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                // The query returns exactly columns.length columns, so the outer count is 1 and (i
                // + 1) * j reduces to j; each row becomes one array in the requested column order.
                for (int i = 0; i < (cursor.getColumnCount() / columns.length); i++) {
                    String[] values = new String[columns.length];
                    for (int j = 0; j < columns.length; j++) {
                        values[j] = cursor.getString(cursor
                                .getColumnIndex(cursor.getColumnNames()[(i + 1)
                                        * j]));
                    }
                    list.add(values);
                }
            }
            cursor.close();
			/* 如需对数据进行操作，必须返回此结果 */
        } catch (SQLiteException e) {
            cursor.close();
        }
        return list;
    }


    /**
     * function:分页查询数据
     * @param tableName
     * @param clazz
     * @param pageSize 每页显示的数据大小  
     * @param pageNum 页码
     * @return
     */
    public ArrayList<Object> selectByPage(String tableName, Class clazz,
            int pageSize, int pageNum) {
        if (mSQLiteDatabase == null || tableName == null || tableName == "") {
            return null;
        }
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }

        ArrayList<Object> list = new ArrayList<Object>();
        if(!tableIsExist(tableName))
            return list;
        // The offset is (pageNum - 1) * pageSize, so pages count from 1 here: size 10, page 3
        // reads rows 20 to 29.
        sql = "SELECT * FROM " + tableName + " LIMIT " + pageSize + " offset "
                + ((pageNum - 1) * pageSize);
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
        int j = 0;
        try {
            while (cursor.moveToNext()) {
                // Reads the row with types taken from clazz's sorted fields, then
                // DBAssist.setAttriValue builds the object. Whatever it returns, null included, is
                // added.
                Object[] obj = getValuesByCursor(cursor, clazz);
                Object myObject = DBAssist.setAttriValue(obj, clazz);
                list.add(myObject);
                j++;
            }
            cursor.close();
        } catch (SQLiteException e) {
            cursor.close();
        }
        return list;
    }

    /**
     * 全查询：返回表中所有字段
     * 
     * @param tableName
     * @param clazz
     * @return
     */
    public ArrayList<Object> selectAll(String tableName, Class clazz) {
        if (mSQLiteDatabase == null || tableName == null || tableName == "")
            return null;
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        ArrayList<Object> list = new ArrayList<Object>();
        if(!tableIsExist(tableName))
            return list;
        // Every row of the table is turned into an object the same way as in selectByPage, with no
        // filter or order.
        sql = "SELECT * FROM " + tableName;
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
        int j = 0;
        try {
            while (cursor.moveToNext()) {
                Object[] obj = getValuesByCursor(cursor, clazz);
                Object myObject = DBAssist.setAttriValue(obj, clazz);
                list.add(myObject);
                j++;
            }
            cursor.close();
			/* 如需对数据进行操作，必须返回此结果 */
        } catch (SQLiteException e) {
            cursor.close();
        }
        return list;

    }

    /**
     * Maps each field from DBAssist.sortProperty to a type name with DBAssist.checkType. Position
     * i of the result must describe cursor column i, so the sorted field order must follow the
     * table's column order. With no fields the type array stays null and getValuesByType returns
     * null.
     */
    private Object[] getValuesByCursor(Cursor cursor, Class clazz) {
        Field[] fds = DBAssist.sortProperty(clazz);
        if (cursor == null || clazz == null)
            return null;
        String[] valuesType = null;
        if (fds != null && fds.length > 0) {
            valuesType = new String[fds.length];
            for (int i = 0; i < fds.length; i++) {
                if (fds[i] != null)
                    valuesType[i] = DBAssist.checkType(fds[i].getType());

            }
        }
        Object[] values = getValuesByType(cursor, valuesType);
        return values;
    }

    /**
     * Reads column i with the getter for valuesType[i]; INT reads a short, matching the short
     * parse on write. A column whose type name matches none stays null, and a type array shorter
     * than the column count makes indexing throw.
     */
    private Object[] getValuesByType(Cursor cursor, String[] valuesType) {
        if (valuesType == null)
            return null;
        // Sized by the cursor's column count, not by the type array, so a type array longer than
        // the column count has its extra entries ignored.
        Object[] values = new Object[cursor.getColumnCount()];
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            if (valuesType[i] == "TEXT") {
                values[i] = cursor.getString(cursor.getColumnIndex(cursor
                        .getColumnNames()[i]));
            }
            if (valuesType[i] == "INTEGER") {
                values[i] = cursor.getInt(cursor.getColumnIndex(cursor
                        .getColumnNames()[i]));
            }
            if (valuesType[i] == "BIGINT") {
                values[i] = cursor.getLong(cursor.getColumnIndex(cursor
                        .getColumnNames()[i]));
            }
            if (valuesType[i] == "FLOAT") {
                values[i] = cursor.getFloat(cursor.getColumnIndex(cursor
                        .getColumnNames()[i]));
            }
            if (valuesType[i] == "INT") {
                values[i] = cursor.getShort(cursor.getColumnIndex(cursor
                        .getColumnNames()[i]));
            }
            if (valuesType[i] == "DOUBLE") {
                values[i] = cursor.getDouble(cursor.getColumnIndex(cursor
                        .getColumnNames()[i]));
            }
            if (valuesType[i] == "BLOB") {
                values[i] = cursor.getBlob(cursor.getColumnIndex(cursor
                        .getColumnNames()[i]));
            }
        }
        return values;
    }

    /**
     * <b>function:查询同一个字段下某些column的所有数据</b>
     * 
     * @param tableName
     * @param clazz
     * @param columnName
     * @param columnValue
     * @return
     */
    public ArrayList<Object> selectAllByTerm(String tableName, Class clazz,
            String columnName, String columnValue) {
        if (mSQLiteDatabase == null || tableName == null || tableName == "")
            return null;
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        ArrayList<Object> list = new ArrayList<Object>();
        if(!tableIsExist(tableName))
            return list;
        // Only the value is bound; the table and column names are joined into the text. A null
        // columnValue binds the string "null" through String.valueOf.
        sql = "SELECT * FROM " + tableName + " WHERE " + columnName + " = ?";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] { String.valueOf(columnValue) });
        int j = 0;
        try {
            while (cursor.moveToNext()) {
                Object[] obj = getValuesByCursor(cursor, clazz);
                Object myObject = DBAssist.setAttriValue(obj, clazz);
                list.add(myObject);
                j++;
            }
            cursor.close();
			/* 如需对数据进行操作，必须返回此结果 */
        } catch (SQLiteException e) {
            cursor.close();
        }
        return list;
    }

    /**
     * <b>function:查询同一个字段下某些column的所有数据</b>
     * 
     * @param tableName
     * @param clazz
     * @param columnName
     * @param columnValue
     * @return
     */
    public Object[] selectArrayByTerm(String tableName, Class clazz,
            String columnName, String columnValue) {
        if (mSQLiteDatabase == null || tableName == null || tableName == "")
            return null;
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        Object[] objects = null;
        if (!tableIsExist(tableName))
            return objects;
        sql = "SELECT * FROM " + tableName + " WHERE " + columnName + " = ?";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] { String.valueOf(columnValue) });
        try {
            // Returns null when the table is missing or nothing matches; otherwise an array sized
            // by getCount with one object per row in cursor order.
            if (cursor != null && cursor.getCount() > 0) {
                objects = new Object[cursor.getCount()];
                int j = 0;
                while (cursor.moveToNext()) {
                    Object[] obj = getValuesByCursor(cursor, clazz);
                    Object myObject = DBAssist.setAttriValue(obj, clazz);
                    objects[j] = myObject;
                    j++;
                }
            }
            cursor.close();
        } catch (SQLiteException se) {
            cursor.close();
            se.printStackTrace();
        }
        return objects;
    }

    /** 
     * function:按多个条件分页查询
     * @param tableName
     * @param clazz
     * @param columnNames
     * @param columnValues
     * @return
     */
    public ArrayList<Object> selectAllByTermAndPage(String tableName,
            Class clazz, List<String> columnNames, List<Object> columnValues,
            int pageSize, int pageNum) {
        if (mSQLiteDatabase == null || tableName == null || tableName == "") {
            return null;
        }
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        ArrayList<Object> list = new ArrayList<Object>();
        if (!tableIsExist(tableName))
            return list;
        String sql = "";
        List<String> args = new ArrayList<String>();
        // Joins name = ? conditions with and, binding each value through String.valueOf.
        // columnNames and columnValues must be the same length, and the table needs an _id column
        // for the ordering below.
        for (int i = 0; i < columnNames.size(); i++) {
            if (i == 0) {
                sql += columnNames.get(i) + " = ?";
            } else {
                sql += " and " + columnNames.get(i) + " = ?";
            }
            args.add(String.valueOf(columnValues.get(i)));
        }
        // Newest _id first. LIMIT offset,count uses pageNum * pageSize, so pages count from 0
        // here: size 10, page 0 gives the ten newest rows and page 2 rows 20 to 29, unlike
        // selectByPage where page 1 comes first.
        sql = "SELECT * FROM " + tableName + " WHERE " + sql
                + " order by _id DESC LIMIT " + (pageNum * pageSize) + ","
                + pageSize;

        Cursor cursor = mSQLiteDatabase.rawQuery(sql, args.toArray(new String[args.size()]));
        int j = 0;
        try {
            while (cursor.moveToNext()) {
                Object[] obj = getValuesByCursor(cursor, clazz);
                Object myObject = DBAssist.setAttriValue(obj, clazz);
                // Null objects are left out, so a page may hold fewer entries than the rows read.
                if (myObject != null)
                    list.add(myObject);
                j++;
            }
            cursor.close();
			/* 如需对数据进行操作，必须返回此结果 */
        } catch (SQLiteException e) {
            cursor.close();
        }
        return list;
    }

    /** 
     * function:查询出结果的总数，用于与分页查询方法配合计算总页数
     * @param tableName
     * @param clazz
     * @param columnNames
     * @param columnValues
     * @return
     */
    public int selectSizeByTermAndPage(String tableName, Class clazz,
            List<String> columnNames, List<Object> columnValues) {
        if (mSQLiteDatabase == null || tableName == null || tableName == "") {
            return 0;
        }
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        if (!tableIsExist(tableName))
            return 0;
        String sql = "";
        List<String> args = new ArrayList<String>();
        for (int i = 0; i < columnNames.size(); i++) {
            if (i == 0) {
                sql += columnNames.get(i) + " = ?";
            } else {
                sql += " and " + columnNames.get(i) + " = ?";
            }
            args.add(String.valueOf(columnValues.get(i)));
        }
        // Same WHERE clause as selectAllByTermAndPage without LIMIT, so getCount gives the total
        // number of matches. 25 rows at 10 per page make 3 pages, numbered 0 to 2 in that method.
        sql = "SELECT * FROM " + tableName + " WHERE " + sql
                + " order by _id DESC";
        int size = 0;
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, args.toArray(new String[args.size()]));
        try {
            size = cursor.getCount();
            cursor.close();
        } catch (SQLiteException e) {
            cursor.close();
        }
        return size;
    }

    /**
     * <b>function:按多个条件查询所有数据</b>
     * 
     * @param tableName
     * @param clazz
     * @param columnNames
     * @param columnValues
     * @return
     */
    public ArrayList<Object> selectAllByTerms(String tableName, Class clazz,
            List<String> columnNames, List<Object> columnValues) {
        if (mSQLiteDatabase == null || tableName == null || tableName == "")
            return null;
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        ArrayList<Object> list = new ArrayList<Object>();
        if (!tableIsExist(tableName))
            return list;
        String sql = "";
        List<String> args = new ArrayList<String>();
        for (int i = 0; i < columnNames.size(); i++) {
            if (i == 0) {
                sql += columnNames.get(i) + " = ?";
            } else {
                sql += " and " + columnNames.get(i) + " = ?";
            }
            args.add(String.valueOf(columnValues.get(i)));
        }
        // Same clause building as the paged query, without order or limit, so every matching row
        // is returned in the order SQLite yields it.
        sql = "SELECT * FROM " + tableName + " WHERE " + sql;
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, args.toArray(new String[args.size()]));
        int j = 0;
        try {
            while (cursor.moveToNext()) {
                Object[] obj = getValuesByCursor(cursor, clazz);
                Object myObject = DBAssist.setAttriValue(obj, clazz);
                list.add(myObject);
                j++;
            }
            cursor.close();
			/* 如需对数据进行操作，必须返回此结果 */
        } catch (SQLiteException e) {
            cursor.close();
        }
        return list;
    }

    /**
     * <b>function:获取最后一条记录</b>
     * 
     * @param tableName 表名
     * @param clazz 类型
     * @return (Object)
     */
    public Object selectLastObj(String tableName, Class clazz) {
        if (mSQLiteDatabase == null || tableName == null || tableName == "")
            return null;
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        Object object = null;
        if (!tableIsExist(tableName))
            return object;
        sql = "SELECT * FROM " + tableName;
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
        try {
            Field[] fds = clazz.getDeclaredFields();
            // Takes the last row the unordered SELECT delivers, not one sorted by a key. With no
            // rows a null array goes to DBAssist.setAttriValue, and its result is returned.
            Object[] obj = cursor.moveToLast() ? getValuesByCursor(cursor, clazz) : null;
            object = DBAssist.setAttriValue(obj, clazz);
            cursor.close();
        } catch (SQLiteException e) {
            cursor.close();
        }
        return object;
    }

    /**
     * <b>function:获取第一条记录</b>
     * 
     * @param tableName 表名
     * @param clazz 类型
     * @return (Object)
     */
    public Object selectFirstObj(String tableName, Class clazz) {
        if (mSQLiteDatabase == null || tableName == null || tableName == "")
            return null;
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        Object object = null;
        if (!tableIsExist(tableName))
            return object;
        sql = "SELECT * FROM " + tableName;
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
        try {
            Field[] fds = clazz.getDeclaredFields();
            // Takes the first row the unordered SELECT delivers. With no rows a null array goes to
            // DBAssist.setAttriValue, as in selectLastObj.
            Object[] obj = cursor.moveToFirst() ? getValuesByCursor(cursor, clazz) : null;
            object = DBAssist.setAttriValue(obj, clazz);
            cursor.close();
        } catch (SQLiteException e) {
            cursor.close();
        }
        return object;
    }

    /**
     * <b>function:实现分页功能</b>
     * 
     * @param tableName
     * @param pageSize 每页显示的数据大小
     * @param pageNum 页码
     * @return
     */
    public ArrayList<String> selectByPage(String tableName, int pageSize,
            int pageNum) {
        // Non-positive pageSize or pageNum returns null. Pages count from 1: LIMIT offset,count
        // with offset (pageNum - 1) * pageSize, so size 5, page 2 returns rows 5 to 9, flattened
        // cell by cell.
        if (mSQLiteDatabase == null || tableName == null || tableName == ""
                || pageSize <= 0 || pageNum <= 0) {
            return null;
        }
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        ArrayList<String> list = new ArrayList<String>();
        if(!tableIsExist(tableName))
            return list;
        sql = "SELECT * FROM " + tableName + " LIMIT "
                + ((pageNum - 1) * pageSize) + "," + pageSize;
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    list.add(cursor.getString(cursor.getColumnIndex(cursor
                            .getColumnNames()[i])));
                }
            }
            cursor.close();
			/* 如需对数据进行操作，必须返回此结果 */
        } catch (SQLiteException e) {
            cursor.close();
        }
        return list;
    }

    /**
     * <b>function：查询同一个字段下某些column的所有数据</b>
     * 
     * @param tableName
     * @param indexedColumn 关键字段
     * @param indexedValue 关键字段值
     * @return (String [])
     */
    public String[] selectByTerm(String tableName, String indexedColumn,
            String indexedValue) {
        if (mSQLiteDatabase == null || tableName == null || tableName == ""
                || indexedColumn == null || indexedColumn == ""
                || indexedValue == null || indexedValue == "")
            return null;
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        if(!tableIsExist(tableName))
            return null;
        String[] values = null;
        sql = "SELECT * FROM " + tableName + " WHERE " + indexedColumn + "=?";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] { indexedValue });
        try {
            // Column 0 is skipped and columns 1 onward are kept. Each matching row overwrites the
            // array, so the last match wins. When nothing matches the array is still allocated, so
            // an array of nulls comes back rather than null.
            if (cursor.getColumnCount() > 1) {
                values = new String[cursor.getColumnCount() - 1];
                while (cursor.moveToNext()) {
                    for (int i = 1; i < cursor.getColumnCount(); i++) {
                        values[i - 1] = cursor.getString(cursor
                                .getColumnIndex(cursor.getColumnNames()[i]));
                    }
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            cursor.close();
        }
        return values;
    }

    /**
     * <b>function：通过查询关键字查询对应列的值</b>
     * 
     * @param tableName
     * @param indexedColumn 关键字段名
     * @param indexedValue 关键字段值
     * @param targetColumn 指定需要查询的字段
     * @return (String)
     */
    public String selectTheValueByTerm(String tableName, String indexedColumn,
            String indexedValue, String targetColumn) {
        if (mSQLiteDatabase == null || tableName == null || tableName == ""
                || indexedColumn == null || indexedColumn == ""
                || indexedValue == null || indexedValue == "")
            return null;
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        if (!tableIsExist(tableName))
            return null;
        String s = null;
        sql = "SELECT " + targetColumn + " FROM " + tableName + " WHERE "
                + indexedColumn + "=?";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] { indexedValue });
        try {
            // Only the first matching row is read; null when nothing matches.
            if (cursor.getColumnCount() > 0 && cursor.moveToFirst()) {
                s = cursor.getString(cursor.getColumnIndex(cursor
                        .getColumnNames()[0]));
            }
            cursor.close();
        } catch (SQLiteException e) {
            cursor.close();
        }
        return s;
    }

    /**
     * <b> 查询表中是否不存在主键值为primaryKeyValue的记录</b>
     * 
     * @param primaryKey 主键
     * @param primaryKeyValue 主键值
     * @return true:表存在且无此记录 false:其他情况
     */
    public boolean check(String tableName, String primaryKey, Object primaryKeyValue) {
        if (mSQLiteDatabase == null || tableName == null || tableName == "")
            return false;
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        if (!tableIsExist(tableName))
            return false;
        List<String> list = new ArrayList<String>();
        // Matches on the string form of the value, so Integer 5 binds as "5" and a null value
        // binds as "null".
        sql = "SELECT * FROM " + tableName + " WHERE " + primaryKey + " = ?";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] { String.valueOf(primaryKeyValue) });
        try {
            if (cursor.getCount() == 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        } catch (SQLiteException e) {
            cursor.close();
        }
        return false;
    }

    /**
     * <b>function:查询tableName表中指定字段的值</b>
     * @param tableName
     * @param columns
     * @return (ArrayList<String>)
     */
    public ArrayList<String> selectBycolumns(String tableName, String[] columns) {
        if (mSQLiteDatabase == null || tableName == null || tableName == "")
            return null;
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        ArrayList<String> list = new ArrayList<String>();
        if(!tableIsExist(tableName))
            return list;
        Cursor cursor = mSQLiteDatabase.query(tableName, columns, null, null,
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                for (int i = 0; i < columns.length; i++) {
                    // Flattens the cells row by row in the order of columns, looking each column
                    // up by its name.
                    list.add(cursor.getString(cursor.getColumnIndex(columns[i])));
                }
            }
            cursor.close();
			/* 如需对数据进行操作，必须返回此结果 */
        } catch (SQLiteException e) {
            cursor.close();
        }
        return list;
    }

    /**
     * Scans every row of the one column and keeps the last value read; null when the table is
     * missing or empty.
     */
    public String selectLastValueBycolumn (String tableName, String column) {
        if (mSQLiteDatabase == null || tableName == null || tableName == "")
            return null;
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        String value = null;
        if(!tableIsExist(tableName))
            return value;
        Cursor cursor = mSQLiteDatabase.query(tableName, new String[]{column}, null, null,
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                value = cursor.getString(cursor.getColumnIndex(column));
            }
            cursor.close();
			/* 如需对数据进行操作，必须返回此结果 */
        } catch (SQLiteException e) {
            cursor.close();
        }
        return value;
    }
    /**
     * <b>function：删除特定表中的某条数据</b>
     * 
     * @param tableName
     * @param column
     * @param value
     */
    public void deleteValue(String tableName, String column, Object value) {
        if (mSQLiteDatabase == null || tableName == null || tableName == ""
                || column == null || value == null)
            return;
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        if (!tableIsExist(tableName))
            return;
        try {
            // The value is bound as its string form, and a missing table returns before the DELETE
            // runs. SQL errors are swallowed.
            sql = "DELETE FROM " + tableName + " WHERE " + column + " = ?";
            mSQLiteDatabase.execSQL(sql, new Object[] { String.valueOf(value) });
        } catch (SQLiteException e) {
        }
    }

    /**
     * 删除多个条件下的字段值
     * @param tableName
     * @param column
     * @param value
     * @return
     */
    public boolean deleteValue(String tableName, String[] column,
            Object[] value) {
        if (mSQLiteDatabase == null || tableName == null || tableName == ""
                || column == null || value == null
                || column.length != value.length)
            return false;
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        if (!tableIsExist(tableName))
            return false;
        try {
            String s = "";
            Object[] args = new Object[column.length];
            // Builds col = ? conditions joined by and, so {a, b} gives " a = ?  and b = ? ".
            // Returns false for bad input, a missing table or a SQL error, and true otherwise,
            // even when no row was deleted.
            for (int i = 0; i < column.length; i++) {
                if (i == 0) {
                    s += " " + column[i] + " = ? ";
                } else {
                    s += " and " + column[i] + " = ? ";
                }
                args[i] = String.valueOf(value[i]);
            }
            sql = "DELETE FROM " + tableName + " WHERE " + s;
            mSQLiteDatabase.execSQL(sql, args);
        } catch (SQLiteException e) {
            return false;
        }
        return true;
    }

    /**
     * <b>function: 删除表中的全部数据</b>
     * 
     * @param tableName
     */
    public void clearTable(String tableName) {
        if (mSQLiteDatabase == null || tableName == null || tableName == "")
            return;
        if (!mSQLiteDatabase.isOpen()) {
            openDatabase();
        }
        try {
            // Removes every row but keeps the table and its schema, unlike deleteTable. There is
            // no existence check here, so a missing table's error is swallowed.
            sql = "DELETE FROM " + tableName;
            mSQLiteDatabase.execSQL(sql);
        } catch (SQLiteException e) {
        }
    }
}
