package AldaNo;

/** Makes the handler of a field whose type needs no special treatment. */
final class FieldHandlerFactory {

    private FieldHandlerFactory() {
    }

    public static FieldHandler create(FilterConfig config, FieldInfo field) {
        return new FieldHandler(config, field);
    }
}
