package AldaNo;

/** A record source that wraps another one and passes through what it does not change. */
abstract class FilterBase implements RecordSource {

    protected RecordSource source;

    protected FilterBase(RecordSource source) {
        this.source = source;
    }

    public void reset() throws Exception {
        if (source != null)
            source.reset();
    }

    public int getFieldCount() {
        return source == null ? 0 : source.getFieldCount();
    }
}
