/*
 * Wraps ORMLite DAO access behind an application-wide singleton that lazily obtains one
 * DatabaseHelper and caches one DAO per model class name in a static map. Writes go through
 * createOrUpdateByKey, which looks a row up by the single column and value pair the model reports,
 * then updates that row or inserts a new one; the key-value helpers and the batch method all route
 * through it. Queries and deletes fetch the DAO the same way, print SQL failures and return 0 or
 * null instead of throwing. closeHelper releases the helper and empties the DAO cache, so later
 * calls reacquire both.
 */
package orm;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import orm.model.BaseOrmModel;
import orm.model.KeyValue;
import orm.model.KeyValueEnum;

public class CommDao {
    private static String TAG = "CommDao";
    /**
     * Lock object for the double-checked creation in getInstance.
     */
    private static Object object = new Object();
    /**
     * The single shared instance, built on the first getInstance call; nothing in this class
     * resets it.
     */
    private static CommDao baseDao = null;

    /**
     * Helper class handed to OpenHelperManager; replace it before the first getHelper call, or
     * after closeHelper, to open a different helper subclass, since the helper is fetched once and
     * then cached.
     */
    public static Class<? extends DatabaseHelper> helperClass = DatabaseHelper.class;
    /**
     * Acquired lazily by getHelper and cleared by closeHelper.
     */
    private DatabaseHelper dataHelper = null;
    private Context mContext;
    /**
     * DAO cache keyed by a class's simple name, so classes with equal simple names in different
     * packages map to the same entry. Static, but created in the constructor, so it exists only
     * once getInstance has run.
     */
    private static HashMap<String, Dao<BaseOrmModel, Integer>> tableMap = null;

    private CommDao(Context context) {
        this.mContext = context;
        tableMap = new HashMap<String, Dao<BaseOrmModel, Integer>>();

    }

    /**
     * The context passed on later calls is ignored once the instance exists.
     */
    public static CommDao getInstance(Context context) {
        if (baseDao == null) {
            synchronized (object) {
                if (baseDao == null) {
                    // Keeps the application context so the singleton does not hold on to an
                    // Activity or other short-lived context.
                    baseDao = new CommDao(context.getApplicationContext());
                }
            }
        }
        return baseDao;
    }

    /**
     * 获取数据库链接
     *
     * @return
     */
    public DatabaseHelper getHelper() {
        // OpenHelperManager hands out a shared helper of helperClass; after the first call the
        // cached reference is returned until closeHelper.
        if (dataHelper == null) {
            dataHelper = OpenHelperManager.getHelper(mContext, helperClass);
        }
        return dataHelper;
    }

    /**
     * Stores value under the enum constant's toString() form by upserting a KeyValue row; a null
     * key does nothing.
     */
    public void updateKeyValue(KeyValueEnum key, String value) {
        if (key != null) {
            KeyValue keyValue = new KeyValue();
            keyValue.sign_key = key.toString();
            keyValue.sign_value = value;
            createOrUpdateByKey(keyValue, KeyValue.class);
        }
    }

    /**
     * Same upsert with a plain string key; a null key does nothing.
     */
    public void updateKeyValue(String key, String value) {
        if (key != null) {
            KeyValue keyValue = new KeyValue();
            keyValue.sign_key = key;
            keyValue.sign_value = value;
            createOrUpdateByKey(keyValue, KeyValue.class);
        }
    }

    /**
     * Returns sign_value of the first matching row, or null for a null key, no match, or when
     * queryByKey returns null.
     */
    public String getValueByKey(KeyValueEnum key) {
        if (key != null) {
            KeyValue keyValue = new KeyValue();
            keyValue.sign_key = key.toString();
            List<KeyValue> list = queryByKey(keyValue, KeyValue.class);
            if (list != null && !list.isEmpty()) {
                return list.get(0).sign_value;
            }
        }
        return null;
    }

    /**
     * String-key variant with the same null results as the enum variant.
     */
    public String getValueByKey(String key) {
        if (key != null) {
            KeyValue keyValue = new KeyValue();
            keyValue.sign_key = key;
            List<KeyValue> list = queryByKey(keyValue, KeyValue.class);
            if (list != null && !list.isEmpty()) {
                return list.get(0).sign_value;
            }
        }
        return null;
    }

    /**
     * 创建或者更新数据
     *
     * @param model
     * @return
     */
    public synchronized int createOrUpdateByKey(BaseOrmModel model, Class<?> classz) {
        Dao<BaseOrmModel, Integer> dao;
        // The result is the row count ORMLite reports from update or create, so 0 when the model
        // lacks key or value or a SQLException occurs. Being synchronized on this instance, the
        // lookup and the following insert or update cannot interleave with another call of this
        // method.
        int result = 0;
        try {
            dao = createDao(model, classz);
            Map<String, Object> map = new HashMap<String, Object>();
            // queryForFieldValues matches column name to value pairs, so getKey and getValue must
            // both be non-null; otherwise nothing is written.
            if (model.getKey() != null && model.getValue() != null) {
                map.put(model.getKey(), model.getValue());
            } else {
                return result;
            }
            List<BaseOrmModel> list = dao.queryForFieldValues(map);
            if (null != list && list.size() > 0) {
                // Copying the found row's _id makes update rewrite that row; for example, when the
                // matching row has _id 7 the model takes _id 7 and no second row is inserted.
                model._id = list.get(0)._id;
                result = dao.update(model);
            } else {
                result = dao.create(model);
            }
        } catch (SQLException e) {
            Log.e(TAG, "createOrUpdate:" + (e == null ? "fail" : e.getMessage()));
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 创建或更新
     *
     * @param modelList
     */
    public void createOrUpdateAll(final List<BaseOrmModel> modelList, final Class<?> classz) {
        // A null or empty list does nothing.
        if (modelList == null || modelList.size() == 0) {
            return;
        }
        // The DAO comes from the first element's class, so the list should hold a single model
        // class.
        Dao<BaseOrmModel, Integer> dao = createDao(modelList.get(0), classz);
        try {
            // callBatchTasks runs the whole loop as one ORMLite batch; each element still goes
            // through the per-row lookup, so two list entries with the same key end as one row,
            // created then updated.
            dao.callBatchTasks(new Callable<List<BaseOrmModel>>() {

                @Override
                public List<BaseOrmModel> call() throws Exception {
                    int length = modelList.size();
                    for (int i = 0; i < length; i++) {
                        createOrUpdateByKey(modelList.get(i), classz);
                    }
                    return modelList;
                }

            });
        } catch (Exception e) {
            // Failures from the batch call are printed and not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * 创建dao
     *
     * @param classz
     * @return
     */
    private <T> Dao<BaseOrmModel, Integer> createDao(Class<?> classz) {
        // Keyed by classz's simple name; a cache hit skips getDao entirely.
        Dao<BaseOrmModel, Integer> dao = tableMap.get(classz.getSimpleName());
        if (dao == null) {
            try {
                // Raw cast lets every model class share the Dao<BaseOrmModel, Integer> code path.
                dao = (Dao) getHelper().getDao(classz);
            } catch (SQLException e) {
                Log.e(TAG, "create fail!" + (e == null ? "fail - e =null" : e.getMessage()));
                e.printStackTrace();
            }
            // Stored after the try, so when getDao throws, null is both cached and returned.
            tableMap.put(classz.getSimpleName(), dao);
        }
        return dao;
    }

    /**
     * 创建dao
     *
     * @param model
     * @param classz
     * @return
     */
    private <T> Dao<BaseOrmModel, Integer> createDao(BaseOrmModel model, Class<?> classz) {
        // This overload keys the cache by the model object's runtime class name while getDao uses
        // classz, so both should name the same class.
        Dao<BaseOrmModel, Integer> dao = tableMap.get(model.getClass().getSimpleName());
        if (dao == null) {
            try {
                dao = (Dao) getHelper().getDao(classz);
            } catch (SQLException e) {
                Log.e(TAG, "create fail!" + (e == null ? "fail - e =null" : e.getMessage()));
                e.printStackTrace();
            }
            tableMap.put(model.getClass().getSimpleName(), dao);
        }
        return dao;
    }

    /**
     * 批量删除
     *
     * @param list
     * @param classz
     * @return
     */
    public <T> int delete(List<T> list, Class<?> classz) {
        // list must not be null; each element is cast to BaseOrmModel and the per-model counts are
        // summed.
        int length = list.size();
        int result = 0;
        for (int i = 0; i < length; i++) {
            result += delete((BaseOrmModel) list.get(i), classz);
        }
        return result;
    }

    /**
     * 删除
     *
     * @param model
     * @param classz
     * @return
     */
    public int delete(BaseOrmModel model, Class<?> classz) {
        Dao<BaseOrmModel, Integer> dao = createDao(model, classz);
        int result = 0;
        int deleteCount = 0;
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            // Without both key and value nothing is looked up and 0 is returned.
            if (model.getKey() != null && model.getValue() != null) {
                map.put(model.getKey(), model.getValue());
            } else {
                return deleteCount;
            }
            List<BaseOrmModel> list = dao.queryForFieldValues(map);
            if (null != list && list.size() > 0) {
                model._id = list.get(0)._id;
                // When several rows match, only the first one's id is used here.
                result = dao.deleteById(model._id);
            }
            // delete(model) is issued as well and its count is added to the deleteById count.
            deleteCount = result + dao.delete(model);
        } catch (SQLException e) {
            e.printStackTrace();
            // On a SQLException the count gathered so far from deleteById is returned, 0 if
            // deleteById itself failed.
            deleteCount = result;
        }
        return deleteCount;
    }

    /**
     * 按column 范围删除数据
     *
     * @param columnName
     * @param startValue
     * @param endValue
     * @param classz
     * @return
     */
    public long deleteWhere(String columnName, String startValue, String endValue, Class<?> classz) {
        // Uses the DAO cached under classz's simple name.
        Dao<BaseOrmModel, Integer> dao = createDao(classz);
        long result = 0;
        try {
            DeleteBuilder<BaseOrmModel, Integer> deleteBuilder = dao.deleteBuilder();
            // SQL BETWEEN includes both bounds: start 'a' and end 'c' removes rows holding 'a',
            // 'b' or 'c'.
            Where<BaseOrmModel, Integer> where = deleteBuilder.where();
            where.between(columnName, startValue, endValue);
            // Number of rows removed; stays 0 after a SQLException.
            result = deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 按column 比这个值小的数据删除
     *
     * @param columnName
     * @param maxValue
     * @param classz
     * @return
     */
    public long deleteWhere(String columnName, String maxValue, Class<?> classz) {
        Dao<BaseOrmModel, Integer> dao = createDao(classz);
        long result = 0;
        try {
            DeleteBuilder<BaseOrmModel, Integer> deleteBuilder = dao.deleteBuilder();
            // Strictly less than maxValue, so a row equal to maxValue stays.
            deleteBuilder.where().lt(columnName, maxValue);
            result = deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 范围查找
     *
     * @param columnName
     * @param fromValue
     * @param toValue
     * @param classz
     * @param <T>
     * @return
     */
    public <T> List<T> queryWhere(String columnName, String fromValue, String toValue, Class<T> classz) {
        Dao<BaseOrmModel, Integer> dao = createDao(classz);
        List<T> list = null;
        try {
            // Inclusive range as in deleteWhere; the result stays null rather than empty when the
            // query fails.
            Where<BaseOrmModel, Integer> where = dao.queryBuilder().where().between(columnName, fromValue, toValue);
            list = (List<T>) where.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 查询
     *
     * @param model
     * @param map
     * @return
     */
    public <T> List<T> query(BaseOrmModel model, Map<String, Object> map, Class<T> classz) {
        // Every map entry must match, each key a column name compared for equality; returns null
        // on a SQLException.
        Dao<BaseOrmModel, Integer> dao = createDao(model, classz);
        List<T> list = null;
        try {
            list = (List<T>) dao.queryForFieldValues(map);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 使用key 查询
     *
     * @param model
     * @return
     */
    public <T> List<T> queryByKey(BaseOrmModel model, Class<T> classz) {
        try {
            Dao<BaseOrmModel, Integer> dao = createDao(model, classz);
            Map<String, Object> map = new HashMap<String, Object>();
            if (model.getKey() != null && model.getValue() != null) {
                map.put(model.getKey(), model.getValue());
            } else {
                // Returns null, as on a failed query, when key or value is missing.
                return null;
            }
            List<T> list = (List<T>) dao.queryForFieldValues(map);
            return  list;
        } catch (SQLException e) {
            Log.e(TAG, "createOrUpdate:" + (e == null ? "fail" : e.getMessage()));
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询全部
     *
     * @param model
     * @return
     */
    public <T> List<T> queryForAll(BaseOrmModel model, Class<T> classz) {
        List<T> list = null;
        try {
            Dao<BaseOrmModel, Integer> dao = createDao(model, classz);
            // Uses the DAO cached under the model object's class name.
            list = (List<T>) dao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, "query---query fail:" + e.getMessage());
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 查询全部
     *
     * @param modelClass
     * @return
     */
    public <T> List<T> queryForAll(Class<T> modelClass) {
        List<T> list = null;
        try {
            // Uses the DAO cached under modelClass's simple name.
            Dao<?, Integer> dao = createDao(modelClass);
            list = (List<T>) dao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, "query---query fail:" + e.getMessage());
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Gives back the reference taken in getHelper and drops the DAOs bound to it. The next
     * getHelper call acquires a fresh one.
     */
    public void closeHelper() {
        // Does nothing when no helper has been acquired, so repeated calls release only once.
        if (dataHelper != null) {
            OpenHelperManager.releaseHelper();
            dataHelper = null;
            tableMap.clear();
        }
    }

}
