/*
 * Writer interface for single characters, long numbers, names and strings.
 */
package json;

public interface JsonWriter2 {

    void writeChar(char c);

    void writeLong(long value);

    void writeName(String key);

    void writeString(String string);
}
