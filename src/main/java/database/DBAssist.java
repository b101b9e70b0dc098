package database;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Reflection helpers for DBBase and DBManager. An object's columns are its non-static declared
 * fields sorted by name, so index 0 is the field whose name sorts first and is used as the key.
 */
public class DBAssist {

    /**
     * The class's declared fields in column order.
     */
    public static Field[] sortProperty(Class<?> clazz) {
        return sortProperty(clazz.getDeclaredFields());
    }

    /**
     * Drops static fields and sorts the rest by name. With fields {name, _id, age} this gives
     * {_id, age, name}.
     */
    public static Field[] sortProperty(Field[] fields) {
        List<Field> list = new ArrayList<Field>();
        for (Field field : fields) {
            if (!Modifier.isStatic(field.getModifiers())) {
                list.add(field);
            }
        }
        Field[] fds = list.toArray(new Field[list.size()]);
        Arrays.sort(fds, new Comparator<Field>() {
            @Override
            public int compare(Field f1, Field f2) {
                return f1.getName().compareTo(f2.getName());
            }
        });
        return fds;
    }

    /**
     * The field's value in obj, or null if it cannot be read.
     */
    public static Object getAttriValue(Field field, Object obj) {
        try {
            field.setAccessible(true);
            return field.get(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Column type for a field type. The constants are compared with == by DBBase. Any other
     * type gives null, and such a column is neither written nor read.
     */
    public static String checkType(Class<?> type) {
        if (type == String.class)
            return "TEXT";
        if (type == int.class || type == Integer.class)
            return "INTEGER";
        if (type == long.class || type == Long.class)
            return "BIGINT";
        if (type == float.class || type == Float.class)
            return "FLOAT";
        if (type == short.class || type == Short.class)
            return "INT";
        if (type == double.class || type == Double.class)
            return "DOUBLE";
        if (type == byte[].class)
            return "BLOB";
        return null;
    }

    /**
     * A new clazz object whose fields, in sortProperty order, take the row's values. A null value
     * leaves the field as it is. Returns null when the row is null or cannot be set.
     */
    public static Object setAttriValue(Object[] values, Class<?> clazz) {
        if (values == null)
            return null;
        try {
            Object obj = clazz.newInstance();
            Field[] fds = sortProperty(clazz);
            for (int i = 0; i < fds.length && i < values.length; i++) {
                if (values[i] != null) {
                    fds[i].setAccessible(true);
                    fds[i].set(obj, values[i]);
                }
            }
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Java serialization of the list, or null if an element is not Serializable.
     */
    public static byte[] serialize(List<Object> dataList) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(dataList);
            oos.close();
            return bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static List<Object> unSerialize(byte[] data) {
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            List<Object> list = (List<Object>) ois.readObject();
            ois.close();
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
