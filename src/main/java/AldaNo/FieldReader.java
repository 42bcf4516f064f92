package AldaNo;

/** Reads the fields of the current row; a field may hold a comma separated list of values. */
class FieldReader {

    private String[] fields = new String[0];

    /** Makes the given fields the current row. */
    public void setFields(String[] fields) {
        this.fields = fields == null ? new String[0] : fields;
    }

    /** The field at index, or null past the end of the row. */
    public String readField(int index) {
        return index >= 0 && index < fields.length ? fields[index] : null;
    }

    /** Splits a comma separated value into its trimmed parts; null or empty gives no parts. */
    public String[] readArray(String value) {
        if (TextUtil.isNullOrEmpty(value))
            return new String[0];
        String[] parts = TextUtil.split(value, ',');
        for (int i = 0; i < parts.length; i++)
            parts[i] = parts[i].trim();
        return parts;
    }
}
