package AldaNo;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The driver's provider names and its property table. Entry 0 of ALIASES is the driver's own
 * name; the driver treats the entries after it as URL aliases, and this build has none.
 */
public final class ProviderRegistry {

    public static final String[] ALIASES = { "veevavault" };

    private static final String DEFAULT_URL = "jdbc:veevavault:";

    private ProviderRegistry() {
    }

    /**
     * The property table of the driver that takes the URL (the driver's own when no registered
     * driver takes it), read from its getPropertyInfo with no values given.
     */
    public static PropertyCursor lookup(String url) {
        List<String[]> rows = new ArrayList<String[]>();
        try {
            Driver driver = DriverManager.getDriver(accepted(url) ? url : DEFAULT_URL);
            for (DriverPropertyInfo info : driver.getPropertyInfo(accepted(url) ? url : DEFAULT_URL, new Properties())) {
                String[] row = new String[PropertyCursor.COLUMNS];
                row[0] = info.name.trim();
                row[3] = info.value;
                row[4] = info.choices == null ? "" : join(info.choices);
                row[5] = info.description;
                row[6] = String.valueOf(info.required);
                row[7] = "true";
                rows.add(row);
            }
        } catch (SQLException e) {
            // No driver is registered for these URLs: the table is empty.
        }
        return new PropertyCursor(rows);
    }

    private static boolean accepted(String url) {
        try {
            return url != null && DriverManager.getDriver(url) != null;
        } catch (SQLException e) {
            return false;
        }
    }

    private static String join(String[] parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            sb.append(i == 0 ? "" : ",").append(parts[i]);
        }
        return sb.toString();
    }
}
