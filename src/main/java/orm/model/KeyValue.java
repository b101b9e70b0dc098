package orm.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One key-value pair in the table key_value, matched on sign_key.
 */
@DatabaseTable(tableName = "key_value")
public class KeyValue extends BaseOrmModel {
    @DatabaseField
    public String sign_key;
    @DatabaseField
    public String sign_value;

    @Override
    public String getKey() {
        return "sign_key";
    }

    @Override
    public Object getValue() {
        return sign_key;
    }
}
