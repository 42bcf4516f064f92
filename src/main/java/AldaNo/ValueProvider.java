package AldaNo;

/** Gives the current and the original value of a field of a row. */
abstract class ValueProvider {

    public abstract Object getValue(String content, String type, String attr, String rowId);

    public abstract Object getOriginalValue(String content, String type, String attr, String rowId);
}
