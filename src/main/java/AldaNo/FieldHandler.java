package AldaNo;

/** Handles the values of one field of a filtered source, under the filter's settings. */
class FieldHandler {

    protected final FilterConfig config;
    protected final FieldInfo field;

    FieldHandler(FilterConfig config, FieldInfo field) {
        this.config = config;
        this.field = field;
    }
}
