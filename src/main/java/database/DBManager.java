/*
 * Maps plain Java objects onto database tables by reflection and hands the resulting table names,
 * column lists, values and type strings to DBBase. The write and delete methods reset shared state
 * with init(), take the first or only object as a sample, and get its field order from
 * DBAssist.sortProperty. The write methods create the table when DBBase reports it missing, then
 * read each object's values with DBAssist.getAttriValue and type strings with DBAssist.checkType.
 * There are three column layouts: field 0 as PRIMARY KEY; an autoincrement _id column that
 * receives field 0's value; and the same _id layout with field 0 left out so the database assigns
 * it. The single shared instance keeps the sample, fields, table name and columns between helper
 * calls, so the methods that use them are synchronized, and the helpers must run only after object
 * or fds is set.
 */
package database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * encapsulate DBAssist and DBBase methods
 *
 */
public class DBManager {
    /**
     * Created on the first getInstance call and then shared by every caller, so the scratch fields
     * below are shared too.
     */
    private static DBManager dbManager;
    /**
     * Fields of the current sample in DBAssist.sortProperty order. Index 0 is the key field in
     * every layout: it is the PRIMARY KEY, is stored as _id, or is dropped.
     */
    private Field[] fds;
    /**
     * Sample object whose class decides the field list and the default table name.
     */
    private Object object;
    /**
     * Set only by getTableName, from the sample's simple class name; it stays null in calls that
     * pass an explicit table name.
     */
    private String tableName = null;
    /**
     * Column names passed to DBBase, index-aligned with the value arrays; each of the three column
     * helpers overwrites it.
     */
    private String[] columns = null;
    /**
     * Private, so instances come only from getInstance.
     */
    private DBManager() {
    }

    public static DBManager getInstance() {
        if (dbManager == null) {
            dbManager = new DBManager();
        }
        return dbManager;
    }

    /**
     * Clears all scratch state so nothing from an earlier call carries over. Because object
     * becomes null here, the later object != obj checks pass for any non-null argument, so fds is
     * rebuilt on every call.
     */
    private void init() {
        tableName = null;
        columns = null;
        fds = null;
        object = null;
    }

    /**
     * Forwards to DBBase; the batch methods below wrap their inserts in this and endTransaction.
     */
    public void beginTransaction() {
        DBBase.getInstance().beginTransaction();
    }

    public void endTransaction() {
        DBBase.getInstance().endTransaction();
    }

    /**
     * Inserts one object into the table named after its simple class name, creating the table with
     * field 0 as PRIMARY KEY if missing. Returns false only for a null object or an empty field
     * list.
     */
    public synchronized boolean updateValue(Object obj) {
        boolean flag = false;
        init();

        if (obj == null)
            return flag;

        if (object != obj) {
            object = obj;
            // fds must be set before creatTable, which builds the column SQL from it.
            fds = DBAssist.sortProperty(object.getClass());
        }
        if (!DBBase.getInstance().tableIsExist(getTableName())) {
            creatTable();
        }
        if (fds == null || fds.length <= 0)
            return flag;
        Object values[] = new Object[fds.length];
        String valuesType[] = new String[fds.length];
        // Example: fields [id, name] give values [id value, name value] and two checkType strings;
        // a null field slot leaves both entries null.
        for (int i = 0; i < fds.length; i++) {
            if (fds[i] == null)
                continue;
            values[i] = DBAssist.getAttriValue(fds[i], object);
            valuesType[i] = DBAssist.checkType(fds[i].getType());
        }
        if (values != null) {
            // getColumns refills this.columns in the same order as values, and getTableName
            // refreshes the name passed to insertValue.
            getColumns();
            getTableName();
            DBBase.getInstance().insertValue(this.tableName, this.columns, values, valuesType);
            flag = true;
        }
        return flag;
    }

    /**
     * Same as updateValue(Object) but with a caller-chosen table. Fields come from the
     * getDeclaredFields form of sortProperty, and this.tableName is never set, so the parameter is
     * used throughout.
     */
    public synchronized boolean updateValue(String tableName,Object obj) {
        boolean flag = false;
        init();

        if (obj == null)
            return flag;

        if (object != obj) {
            object = obj;
            fds = DBAssist.sortProperty(object.getClass().getDeclaredFields());
        }
        if (!DBBase.getInstance().tableIsExist(tableName)) {
            creatTable(tableName);
        }
        if (fds == null || fds.length <= 0)
            return flag;
        Object values[] = new Object[fds.length];
        String valuesType[] = new String[fds.length];
        for (int i = 0; i < fds.length; i++) {
            if (fds[i] == null)
                continue;
            values[i] = DBAssist.getAttriValue(fds[i], object);
            valuesType[i] = DBAssist.checkType(fds[i].getType());
        }
        if (values != null) {
            getColumns();
            DBBase.getInstance().insertValue(tableName, this.columns, values, valuesType);
            flag = true;
        }
        return flag;
    }

    /**
     * Inserts every element in one transaction into the table named after the first element's
     * class. The field list comes only from the first element and is used to read every element.
     */
    public synchronized boolean updateValue(ArrayList<Object> vList) {
        boolean flag = false;
        init();

        if (vList == null || vList.size() <= 0) {
            return flag;
        } else {
            if (object != vList.get(0)) {
                object = vList.get(0);
                fds = DBAssist.sortProperty(object.getClass());
            }
            if (!DBBase.getInstance().tableIsExist(getTableName())) {
                creatTable();
            }
            DBBase.getInstance().beginTransaction();

            for (int j = 0; j < vList.size(); j++) {
                if (fds == null || fds.length <= 0)
                    continue;
                Object values[] = new Object[fds.length];
                String valuesType[] = new String[fds.length];
                for (int i = 0; i < fds.length; i++) {
                    if (fds[i] == null)
                        continue;
                    values[i] = DBAssist.getAttriValue(fds[i], vList.get(j));
                    valuesType[i] = DBAssist.checkType(fds[i].getType());
                }
                if (values != null) {
                    try {
                        // Rebuilt for each element, though fds does not change between elements.
                        getColumns();
                        getTableName();
                        DBBase.getInstance().insertValue(this.tableName, this.columns, values, valuesType);
                    }catch (NullPointerException e) {
                        DBBase.getInstance().endTransaction();
                        return flag;
                    }
                }
            }
            DBBase.getInstance().endTransaction();
            flag = true;
        }
        return flag;
    }

    /**
     * Batch insert into an explicit table using the field-0-as-key layout. Java picks this
     * overload when the argument's static type is ArrayList<Object>, and the List<Object> overload
     * otherwise.
     */
    public synchronized boolean updateValue(String tableName,ArrayList<Object> vList) {
        boolean flag = false;
        init();

        if (vList == null || vList.size() <= 0)
            return flag;
        if (object != vList.get(0)) {
            object = vList.get(0);
            fds = DBAssist.sortProperty(object.getClass().getDeclaredFields());
        }
        if (!DBBase.getInstance().tableIsExist(tableName)) {
            creatTable(tableName);
        }
        // Computed once before the loop, because the layout is fixed by the first element.
        getColumns();
        DBBase.getInstance().beginTransaction();
        for (int j = 0; j < vList.size(); j++) {

            if (fds == null || fds.length <= 0)
                continue;
            Object values[] = new Object[fds.length];
            String valuesType[] = new String[fds.length];
            for (int i = 0; i < fds.length; i++) {
                if (fds[i] == null)
                    continue;
                values[i] = DBAssist.getAttriValue(fds[i], vList.get(j));
                valuesType[i] = DBAssist.checkType(fds[i].getType());
            }
            if (values != null) {
                DBBase.getInstance().insertValue(tableName, this.columns, values, valuesType);
            }
        }
        DBBase.getInstance().endTransaction();
        flag = true;
        return flag;
    }

    /**
     * Inserts each element into an autoincrement table, leaving field 0 out so the database
     * assigns _id; each value is shifted down one index.
     */
    public synchronized boolean  updateValue(String tableName, List<Object> vList) {
        boolean flag = false;
        init();
        if (vList == null || vList.size() <= 0)
            return flag;
        if (object != vList.get(0)) {
            object = vList.get(0);
            fds = DBAssist.sortProperty(object.getClass());
        }
        if (!DBBase.getInstance().tableIsExist(tableName)) {
            // The boolean form of creatTable builds the _id autoincrement layout instead of making
            // field 0 the PRIMARY KEY.
            creatTable(tableName,true);
        }
        DBBase.getInstance().beginTransaction();
        for (int j = 0; j < vList.size(); j++) {

            if (fds == null || fds.length <= 0)
                continue;
            // Example: fields [id, name, age] give values [name, age], while valuesType has three
            // slots [type(name), type(age), null], the last left unset.
            Object values[] = new Object[fds.length - 1];
            String valuesType[] = new String[fds.length];
            for (int i = 0; i < fds.length; i++) {
                if (fds[i] == null || i == 0)
                    continue;
                values[i - 1] = DBAssist.getAttriValue(fds[i], vList.get(j));
                valuesType[i - 1] = DBAssist.checkType(fds[i].getType());
            }
            if (values != null) {
                // For that example getNoIdColumns gives [name, age], which matches values index
                // for index.
                getNoIdColumns();
                DBBase.getInstance().onlyInsertValue(tableName, columns, values, valuesType, true);
            }
        }
        DBBase.getInstance().endTransaction();
        flag = true;
        return flag;
    }
    /**
     * Array form of the no-id batch insert. Any exception is printed and the method returns false
     * instead of letting the exception propagate.
     */
    public synchronized boolean updateValue(String tableName, Object[] vList) {
        boolean flag = false;
        // Records whether a transaction is open, so the catch block ends one only after
        // beginTransaction has succeeded.
        boolean inTransaction = false;
        try {
            init();
            if (vList == null || vList.length <= 0)
                return flag;
            if (object != vList[0]) {
                object = vList[0];
                fds = DBAssist.sortProperty(object.getClass());
            }
            if (!DBBase.getInstance().tableIsExist(tableName)) {
                creatTable(tableName, true);
            }
            // Computed once before the transaction starts, since every element is read with the
            // first element's fields.
            getNoIdColumns();
            DBBase.getInstance().beginTransaction();
            inTransaction = true;
            for (int j = 0; j < vList.length; j++) {

                if (fds == null || fds.length <= 0)
                    continue;
                Object values[] = new Object[fds.length - 1];
                String valuesType[] = new String[fds.length];
                for (int i = 0; i < fds.length; i++) {
                    if (fds[i] == null || i == 0)
                        continue;
                    values[i - 1] = DBAssist.getAttriValue(fds[i], vList[j]);
                    valuesType[i - 1] = DBAssist.checkType(fds[i].getType());
                }
                if (values != null) {
                    DBBase.getInstance().onlyInsertValue(tableName, columns, values, valuesType, true);

                }
            }
            // Cleared before endTransaction so that, if endTransaction itself throws, the catch
            // block does not end the transaction a second time.
            inTransaction = false;
            DBBase.getInstance().endTransaction();
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (inTransaction)
                DBBase.getInstance().endTransaction();
        }

        return flag;
    }

    /**
     * Writes one object with field 0's value stored in the _id column, so the caller supplies the
     * id. getIncreColumns sets columns[0] to _id so that it lines up with values[0].
     */
    public synchronized boolean updateValues(String tableName, Object obj) {
        boolean flag = false;
        init();
        if (obj == null)
            return flag;
        if (object != obj) {
            object = obj;
            fds = DBAssist.sortProperty(object.getClass());
        }
        if (!DBBase.getInstance().tableIsExist(tableName)) {
            creatTable(tableName, true);
        }

        if (fds == null || fds.length <= 0)
            return flag;
        Object values[] = new Object[fds.length];
        String valuesType[] = new String[fds.length];
        for (int i = 0; i < fds.length; i++) {
            if (fds[i] == null )
                continue;
            values[i] = DBAssist.getAttriValue(fds[i], object);
            valuesType[i] = DBAssist.checkType(fds[i].getType());
        }
        if (values != null) {
            getIncreColumns();
            DBBase.getInstance().insertValue(tableName, columns, values, valuesType, true);
            flag = true;
        }
        return flag;
    }

    /**
     * Single-object form of the no-id insert: field 0 is skipped so the autoincrement column
     * assigns the id, using onlyInsertValue as updateValue(String, List) does.
     */
    public synchronized boolean insertValues(String tableName, Object obj) {
        boolean flag = false;
        init();
        if (obj == null)
            return flag;
        if (object != obj) {
            object = obj;
            fds = DBAssist.sortProperty(object.getClass());
        }
        if (!DBBase.getInstance().tableIsExist(tableName)) {
            creatTable(tableName, true);
        }

        if (fds == null || fds.length <= 0)
            return flag;
        Object values[] = new Object[fds.length - 1];
        String valuesType[] = new String[fds.length];
        for (int i = 0; i < fds.length; i++) {
            if (fds[i] == null || i == 0)
                continue;
            values[i - 1] = DBAssist.getAttriValue(fds[i], object);
            valuesType[i - 1] = DBAssist.checkType(fds[i].getType());
        }
        if (values != null) {
            getNoIdColumns();
            DBBase.getInstance().onlyInsertValue(tableName, columns, values, valuesType, true);
            flag = true;
        }
        return flag;
    }
    // use Transaction
    public synchronized boolean updateValues(String tableName, ArrayList<Object> vList) {
        // Batch form of updateValues(String, Object): field 0 of each element goes into _id, and
        // all rows go to DBBase.insertValues inside one transaction.
        boolean flag = false;
        init();
        if (vList == null || vList.size() <= 0) {
            return flag;
        } else {
            if (object != vList.get(0)) {
                object = vList.get(0);
                fds = DBAssist.sortProperty(object.getClass());
            }
            if (!DBBase.getInstance().tableIsExist(tableName)) {
                creatTable(tableName, true);
            }
            DBBase.getInstance().beginTransaction();
            for (int j = 0; j < vList.size(); j++) {

                if (fds == null || fds.length <= 0)
                    continue;
                Object values[] = new Object[fds.length];
                String valuesType[] = new String[fds.length];
                for (int i = 0; i < fds.length; i++) {
                    if (fds[i] == null )
                        continue;
                    values[i] = DBAssist.getAttriValue(fds[i], vList.get(j));
                    valuesType[i] = DBAssist.checkType(fds[i].getType());
                }
                if (values != null) {
                    getIncreColumns();
                    DBBase.getInstance().insertValues(tableName, columns, values, valuesType);
                }
            }
            DBBase.getInstance().endTransaction();
            flag = true;
        }
        return flag;
    }

    /**
     * Batch insert that passes each row to DBBase.insertValues as an ordered column-to-value map,
     * together with unIndexsColList. Field 0 is keyed as _id with type INTEGER.
     */
    public synchronized boolean updateValues(String tableName, List<Object> vList, List<String> unIndexsColList) {
        boolean flag = false;
        init();
        if (vList == null || vList.size() <= 0) {
            return flag;
        } else {
            if (object != vList.get(0)) {
                object = vList.get(0);
                fds = DBAssist.sortProperty(object.getClass());
            }
            if (!DBBase.getInstance().tableIsExist(tableName)) {
                creatTable(tableName, true);
            }
            getIncreColumns();
            // LinkedHashMap keeps insertion order, so its entries stay index-aligned with
            // valuesType; both are reused and cleared for each row.
            Map<String, Object> keyValues = new LinkedHashMap<String, Object>();
            List<String> valuesType = new ArrayList<String>();

            DBBase.getInstance().beginTransaction();
            for (int j = 0; j < vList.size(); j++) {

                if (fds == null || fds.length <= 0)
                    continue;
                keyValues.clear();
                valuesType.clear();
                for (int i = 0; i < fds.length; i++) {
                    if (fds[i] == null)
                        continue;
                    if (i == 0) {
                        keyValues.put("_id", DBAssist.getAttriValue(fds[i], vList.get(j)));
                        valuesType.add("INTEGER");
                        continue;
                    }
                    // columns comes from getIncreColumns, so columns[i] is fds[i]'s name for every
                    // i from 1. Example: fields [id, name] give {_id=id value, name=name value}
                    // and types [INTEGER, type(name)].
                    keyValues.put(columns[i], DBAssist.getAttriValue(fds[i], vList.get(j)));
                    valuesType.add(DBAssist.checkType(fds[i].getType()));
                }
                if (keyValues != null) {
                    DBBase.getInstance().insertValues(tableName, keyValues, unIndexsColList, valuesType);
                }
            }
            DBBase.getInstance().endTransaction();
            flag = true;
        }
        return flag;
    }

    /**
     * Returns null for a blank table or column name, or a missing table, before querying.
     * columnValue is passed through unchecked.
     */
    public synchronized ArrayList<Object> selectAllByTerm(String tableName, Class clazz, String columnName, String columnValue) {
        if (tableName == null || tableName.isEmpty() || columnName == null || columnName.isEmpty())
            return null;
        if (!DBBase.getInstance().tableIsExist(tableName))
            return null;
        return DBBase.getInstance().selectAllByTerm(tableName, clazz, columnName, columnValue);
    }

    /**
     * Same checks as selectAllByTerm, returning the matches as an array.
     */
    public synchronized Object[] selectArrayByTerm(String tableName, Class clazz, String columnName, String columnValue) {
        if (tableName == null || tableName.isEmpty() || columnName == null || columnName.isEmpty())
            return null;
        return DBBase.getInstance().tableIsExist(tableName) ? DBBase.getInstance().selectArrayByTerm(tableName, clazz, columnName, columnValue) : null;
    }

    /**
     * Both lists must be non-empty. Unlike the single-term lookups, it queries without first
     * checking that the table exists.
     */
    public synchronized ArrayList<Object> selectAllByTerms(String tableName, Class clazz, List<String> columnNames, List<Object> columnValues) {
        if (tableName == null || tableName.isEmpty() || columnNames == null || columnNames.size() <= 0 || columnValues == null || columnValues.size() <= 0)
            return null;
        return DBBase.getInstance().selectAllByTerms(tableName, clazz, columnNames, columnValues);
    }

    /**
     * Instantiates clazz only to read its simple class name as the table name, so newInstance
     * needs a no-argument constructor it can call. On failure the exception is printed, tableName
     * stays null from init, and the existence check decides the result.
     */
    public synchronized ArrayList<Object> selectAll(Class clazz) {
        ArrayList<Object> vList = null;
        init();
        try {
            object = null;
            object = clazz.newInstance();
            getTableName();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return DBBase.getInstance().tableIsExist(tableName) ? DBBase.getInstance().selectAll(tableName, clazz) : vList;
    }

    /**
     * Explicit-table form of selectAll; no instance of clazz is created.
     */
    public synchronized ArrayList<Object> selectAllByTableName(String tableName,Class clazz) {
        init();
        return DBBase.getInstance().tableIsExist(tableName) ? DBBase.getInstance().selectAll(tableName, clazz) : null;
    }

    /**
     * A page size or page number below 1 returns null before any reflection is done.
     */
    public synchronized ArrayList<Object> selectByPage(Class clazz, int pageSize, int pageNum) {
        ArrayList<Object> vList = null;
        init();
        if (pageSize < 1 || pageNum < 1)
            return vList;
        try {
            object = null;
            object = clazz.newInstance();
            getTableName();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return DBBase.getInstance().tableIsExist(tableName) ? DBBase.getInstance().selectByPage(tableName, clazz, pageSize, pageNum) : vList;
    }

    /**
     * Same table lookup as selectAll, returning the single object DBBase selects as last, or null
     * when the table is missing.
     */
    public synchronized Object selectLastObj(Class clazz) {
        Object obj = null;
        init();
        try {
            object = null;
            object = clazz.newInstance();
            getTableName();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return DBBase.getInstance().tableIsExist(tableName) ? DBBase.getInstance().selectLastObj(tableName, clazz) : obj;
    }

    /**
     * Mirror of selectLastObj for the first object.
     */
    public synchronized Object selectFirstObj(Class clazz) {
        Object obj = null;
        init();
        try {
            object = null;
            object = clazz.newInstance();
            getTableName();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return DBBase.getInstance().tableIsExist(tableName) ? DBBase.getInstance().selectFirstObj(tableName, clazz) : obj;
    }

    /**
     * Deletes rows matching the first field, in fds order, whose value on obj is non-null; the
     * column used is the Java field name. Example: fields [id, name] with id null and name "a"
     * delete where name equals "a".
     */
    public synchronized boolean deleteValue(Object obj) {
        boolean falg = false;
        init();
        if (obj == null)
            return falg;

        if (object != obj) {
            object = obj;
            fds = DBAssist.sortProperty(object.getClass().getDeclaredFields());
        }
        // A missing table means nothing to delete, so this returns false without creating one.
        if (!DBBase.getInstance().tableIsExist(getTableName()))
            return falg;

        if (fds == null || fds.length <= 0)
            return falg;
        Object value = null;
        String column = null;
        // Stops at the first non-null value; if every field is null, value stays null and nothing
        // is deleted.
        for (int i = 0; i < fds.length; i++) {
            if (DBAssist.getAttriValue(fds[i], object) == null) {
                continue;
            }
            if (fds[i] != null) {
                value = DBAssist.getAttriValue(fds[i], object);
                column = fds[i].getName();
            }
            break;
        }
        if (value != null && column != null) {
            String tableName = getTableName();
            DBBase.getInstance().deleteValue(tableName, column, value);
            falg = true;
        }
        return falg;
    }

    /**
     * Same first-non-null-field delete, against a caller-chosen table.
     */
    public synchronized boolean deleteValue(Object obj, String strTableName) {
        boolean falg = false;
        init();
        if (obj == null)
            return falg;

        if (object != obj) {
            object = obj;
            fds = DBAssist.sortProperty(object.getClass().getDeclaredFields());
        }
        if (!DBBase.getInstance().tableIsExist(strTableName))
            return falg;

        if (fds == null || fds.length <= 0)
            return falg;
        Object value = null;
        String column = null;
        for (int i = 0; i < fds.length; i++) {
            if (DBAssist.getAttriValue(fds[i], object) == null) {
                continue;
            }
            if (fds[i] != null) {
                value = DBAssist.getAttriValue(fds[i], object);
                column = fds[i].getName();
            }
            break;
        }
        if (value != null && column != null) {
            DBBase.getInstance().deleteValue(strTableName, column, value);
            falg = true;
        }
        return falg;
    }

    /**
     * Derives the table name the same way as selectAll and clears it only if it exists.
     */
    public synchronized void clearTable(Class clazz) {
        init();
        try {
            object = null;
            object = clazz.newInstance();
            getTableName();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        if (DBBase.getInstance().tableIsExist(tableName)) {
            DBBase.getInstance().clearTable(tableName);
        }
    }
    /**
     * Uses none of the shared fields, so it runs without the lock.
     */
    public  void clearTable(String strTableName) {
        if (DBBase.getInstance().tableIsExist(strTableName)) {
            DBBase.getInstance().clearTable(strTableName);
        }
    }

    /**
     * Creates the sample's table with getColumns' layout. Each getColumns call also resets
     * this.columns, so the stored names match that layout afterwards.
     */
    private void creatTable() {
        if (getTableName() != null && getTableName() != "" && getColumns() != null && getColumns() != "") {
            DBBase.getInstance().creatTable(getTableName(), getColumns());
        }
    }
    private void creatTable(String strTable) {
        if (strTable != null && strTable != "" && getColumns() != null && getColumns() != "") {
            DBBase.getInstance().creatTable(strTable, getColumns());
        }
    }


    /**
     * Checks with getColumns but creates with getIncreColumns, so the table gets the _id layout
     * and columns ends holding that layout's names.
     */
    private void creatTable(String strTable, boolean bAuto) {
        if (strTable != null && strTable != "" && getColumns() != null && getColumns() != "") {
            DBBase.getInstance().creatTable(strTable, getIncreColumns());
        }
    }

    /**
     * Needs object to be set. Because the table name is only the simple class name, classes with
     * the same simple name in different packages map to the same table.
     */
    private String getTableName() {
        tableName = object.getClass().getSimpleName();
        return tableName;
    }

    private String getColumns() {
        String columsSql = "(";
        columns = new String[fds.length];
        for (int i = 0; i < fds.length; i++) {
            // Example: fields [id, name] with checkType results T1 and T2 give "(id T1 PRIMARY
            // KEY, name T2)" and columns [id, name].
            columsSql += i == 0 ? (fds[i].getName() + " " + DBAssist.checkType(fds[i].getType()) + " PRIMARY KEY") : (", " + fds[i].getName() + " " + DBAssist.checkType(fds[i].getType()));
            columns[i] = fds[i].getName();
        }
        columsSql += ")";
        return columsSql;
    }
    // column definition with an autoincrement _id in place of the first field
    private String getIncreColumns() {
        // Example: fields [id, name] give "(_id integer PRIMARY KEY autoincrement, name T2)" and
        // columns [_id, name]; field 0's own name and type never appear in the SQL.
        String columsSql = "(_id integer PRIMARY KEY autoincrement";
        columns = new String[fds.length];
        columns[0] = "_id";
        for (int i = 1; i < fds.length; i++) {
            columsSql += (", " + fds[i].getName() + " " + DBAssist.checkType(fds[i].getType()));
            columns[i] = fds[i].getName();
        }
        columsSql += ")";
        return columsSql;
    }
    // same definition, but the column names leave out the id column
    private String getNoIdColumns() {
        // Builds the same SQL as getIncreColumns, but columns has fds.length - 1 entries: for [id,
        // name] it is [name], matching the shifted value arrays of the no-id inserts. It needs at
        // least one field, since field 0 is always dropped.
        String columsSql = "(_id integer PRIMARY KEY autoincrement";
        columns = new String[fds.length - 1];
        for (int i = 1; i < fds.length; i++) {
            columsSql += (", " + fds[i].getName() + " " + DBAssist.checkType(fds[i].getType()));
            columns[i - 1] = fds[i].getName();
        }
        columsSql += ")";
        return columsSql;
    }
}
