package orm.model;

public class CommonValue {
    /**
     * Version of the ORMLite database, read by DatabaseHelper.DB_VERSION.
     */
    public static int data_base_version = 1;
}
