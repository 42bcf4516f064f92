package AldaNo;

import java.util.List;

/**
 * Walks the rows of a property table. Each row has 18 columns: 0 name, 3 default, 4 choices
 * (comma separated), 5 description, 6 required, 7 visible; the others are empty. hasNext moves to
 * the next row and says whether there is one.
 */
public class PropertyCursor {

    public static final int COLUMNS = 18;

    private final List<String[]> rows;
    private int index = -1;

    public PropertyCursor(List<String[]> rows) {
        this.rows = rows;
    }

    public boolean hasNext() {
        return ++index < rows.size();
    }

    public String get(int column) {
        String value = rows.get(index)[column];
        return value == null ? "" : value;
    }

    public boolean isVisible() {
        return TextUtil.toBoolean(get(7), true);
    }
}
