/*
 * Runs as a standalone program that generates ORMLite's table configuration into
 * ormlite_config.txt.
 */
package apps.database;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {
    public static void main(String[] args) throws Exception {
        writeConfigFile("ormlite_config.txt");
    }
}
