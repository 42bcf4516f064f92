package AldaNo;

/** The container that owns a set of ItemRecords. */
public interface ItemContainer {
}
