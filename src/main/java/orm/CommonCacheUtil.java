/*
 * Empty class with no fields or methods.
 */
package orm;

public class CommonCacheUtil {
}
