/*
 * Record of an item's key, name, value, count, path, label and status, with equality and hash code
 * based on its key.
 */
package AldaNo;

public class ItemRecord extends RecordBase {

	ItemKey key = null;

	String name = "";

	String value = "";

	int count = 0;

	String path = "";

	String label = "";

	int statusCode = 0;

	/**
	 * Default status text; statusCode starts at 0.
	 */
	String statusText = "Available.";

	ItemContainer owner = null;

	public ItemRecord(ItemContainer parent) {
		path = "";
		name = "";
		value = "";
		key = null;
		count = 0;
		owner = parent;
	}

	public ItemRecord() {
		this(null);
	}

	@Override
	public boolean equals(Object item) {
		if (item instanceof ItemRecord) {
			// Equality and hashCode both use the key; a record without a key equals only itself.
			return key == null ? item == this : key.equals(((ItemRecord) item).key);
		}
		// A bare ItemKey also compares equal to a record holding an equal key; a keyless record
		// matches no key.
		if (item instanceof ItemKey) {
			return key != null && key.equals(item);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return key == null ? super.hashCode() : key.hashCode();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
