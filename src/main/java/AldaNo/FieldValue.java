package AldaNo;

import java.util.ArrayList;
import java.util.List;

/**
 * One side of a comparison as VaultQuery builds it: for the column side, the field name (text)
 * and the column; for the value side, the value as text, or the values of an IN list.
 */
public class FieldValue {

    /** The field's Vault name, or the (first) value as text. */
    public String text;
    private ColumnInfo column;
    private final List<String> values = new ArrayList<String>();

    public ColumnInfo getColumn() {
        return column;
    }

    public void setColumn(ColumnInfo column) {
        this.column = column;
    }

    public String getValue() {
        return text;
    }

    /** Adds a value; the first value is also the text. */
    public void addValue(String value) {
        if (values.isEmpty())
            text = value;
        values.add(value);
    }

    public List<String> getValues() {
        return values;
    }
}
