package orm.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Base of the ORMLite models CommDao works on. _id is the generated row id; getKey and getValue
 * give the column name and value a row is matched on, for example "sign_key" and the key text.
 */
public abstract class BaseOrmModel {
    @DatabaseField(generatedId = true)
    public int _id;

    /**
     * Column name the row is matched on.
     */
    public abstract String getKey();

    /**
     * Value of the getKey column for this row.
     */
    public abstract Object getValue();
}
