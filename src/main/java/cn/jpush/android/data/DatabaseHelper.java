/*
 * Opens the app's SQLite database through the platform helper, always at schema version 1 and
 * under the name held in the first entry of a static string table. When the database is first
 * created, one stored SQL statement runs, and a failure is logged instead of being thrown. On an
 * upgrade, a second stored statement runs before the create step is repeated. The static
 * initializer fills the three-entry table once, before either callback can run.
 */
package cn.jpush.android.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jpush.android.util.Logger;

final class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // The database name comes from table entry 0, so the table must be filled before any
        // instance exists, and the static initializer ensures this.
        this(context, strings[0], null, 1);
    }

    /**
     * The factory and version arguments are ignored: the super call always passes a null factory
     * and version 1.
     */
    private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Any exception from the create statement is logged and swallowed, so opening the database
        // doesn't fail because of it.
        try {
            db.execSQL(strings[2]);
        } catch (Exception exception) {
            Logger.error();
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Entry 1 runs first and entry 2 runs afterwards through onCreate, so the create step
        // always sees the result of the first statement.
        db.execSQL(strings[1]);
        this.onCreate(db);
    }


    // Decodes the obfuscated string table (XOR with a five-byte key).
    static {
        String[] decoded = new String[3];
        String encoded = "";
        // State -1 marks the first pass, which fills slot 0. State 0 fills slot 1, and state 1
        // fills slot 2 and publishes the array.
        int state = -1;
        int slot = 0;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int pending;
            // A one-character string begins in the transform step and a longer one begins at the
            // end check. Both then alternate between the two until pos reaches the length.
            if (length <= 1) {
                pos = 0;
                pending = 0;
            } else {
                pos = 0;
                pending = 1;
            }
            while (true) {
                if (pending == 0) {
                    int keyPos = pos;
                    char[] target = chars;
                    while (true) {
                        char c = target[pos];
                        int key;
                        // Each character is XORed with one of five key values picked by its index
                        // mod 5, so the key repeats every five characters. For example, index 7
                        // uses the case-2 value.
                        switch (keyPos % 5) {
                            case 0:
                                key = 41;
                                break;
                            case 1:
                                key = 57;
                                break;
                            case 2:
                                key = 2;
                                break;
                            case 3:
                                key = 90;
                                break;
                            default:
                                key = 18;
                                break;
                        }
                        target[pos] = (char) (key ^ c);
                        pos = keyPos + 1;
                        if (length != 0) {
                            break;
                        }
                        target = chars;
                        keyPos = pos;
                        pos = length;
                    }
                    pending = 1;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    // Each finished string is stored in the current slot, and then the state picks
                    // the next slot and restarts the outer loop.
                    switch (state) {
                        case 0:
                            decoded[slot] = value;
                            encoded = "";
                            slot = 2;
                            state = 1;
                            continue decode;
                        case 1:
                            decoded[slot] = value;
                            strings = decoded;
                            break decode;
                        default:
                            decoded[slot] = value;
                            encoded = "";
                            slot = 1;
                            state = 0;
                            continue decode;
                    }
                }
                pending = 0;
            }
        }
    }

    private static final String[] strings;
}
