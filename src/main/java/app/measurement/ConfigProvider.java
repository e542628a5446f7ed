/*
 * Supplies raw string flag values looked up by a table key and a flag key.
 */
package app.measurement;

public interface ConfigProvider {
    String getValue(String tableKey, String flagKey);
}
