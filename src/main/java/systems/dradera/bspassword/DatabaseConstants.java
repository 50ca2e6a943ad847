/*
 * Builds a backup path string under the system root directory in a static initializer, once, when
 * the class is loaded.
 */
package systems.dradera.bspassword;

import android.os.Environment;

public class DatabaseConstants {
    static {
        String backupFilePath = Environment.getRootDirectory() + "/Backup" + "/BSPassword";
    }
}
