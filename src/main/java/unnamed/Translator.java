/*
 * Loads a key-to-text table once from the bundled resource r/translate and answers lookups from
 * it. Each entry is read as a length-prefixed UTF string and split at its first colon; entries
 * without a colon are ignored, and a repeated key keeps its last value.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Hashtable;

public class Translator {
    private DataInputStream reader;
    private Hashtable translations = new Hashtable();

    public Translator() {
        try {
            this.reader = new DataInputStream(getClass().getResourceAsStream("/r/translate"));
            String line = "";
            int position;

            try {
                while ((line = this.reader.readUTF()) != null) {
                    if ((position = line.indexOf(':')) > -1) {
                        String key = line.substring(0, position);
                        // Skips the colon and one following character, so "key: value" stores
                        // "value" and "key:" an empty value.
                        String value = line.substring(Math.min(position + 2, line.length()), line.length());
                        this.translations.put(key, value);
                    }
                }
            } catch (EOFException end) {
            } finally {
                this.reader.close();
            }

            this.reader = null;
            System.gc();
        } catch (Exception error) {
            System.out.println(error);
        }
    }

    public String translate(String source) {
        // Returns null for a key that is not in the table.
        return (String) this.translations.get(source);
    }
}
