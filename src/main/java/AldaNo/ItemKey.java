package AldaNo;

/** The key that identifies an ItemRecord; two keys are equal when their text is. */
public class ItemKey {

    private final String text;

    public ItemKey(String text) {
        this.text = text;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemKey && (text == null ? ((ItemKey) other).text == null : text.equals(((ItemKey) other).text));
    }

    @Override
    public int hashCode() {
        return text == null ? 0 : text.hashCode();
    }
}
