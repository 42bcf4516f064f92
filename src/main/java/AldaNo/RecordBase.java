package AldaNo;

/** Base of the item records: records can be cloned. */
public abstract class RecordBase implements Cloneable {
}
