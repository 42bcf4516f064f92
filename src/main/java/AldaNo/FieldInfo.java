package AldaNo;

/** A field of a record source: its name and its java.sql.Types code. */
class FieldInfo {

    private final String name;
    private final int typeCode;

    public FieldInfo(String name, int typeCode) {
        this.name = name;
        this.typeCode = typeCode;
    }

    public String getName() {
        return name;
    }

    public int getTypeCode() {
        return typeCode;
    }
}
