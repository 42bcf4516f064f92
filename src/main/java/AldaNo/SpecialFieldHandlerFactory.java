package AldaNo;

/** Makes the handler of a date, time or timestamp field (java.sql.Types 91..93). */
final class SpecialFieldHandlerFactory {

    private SpecialFieldHandlerFactory() {
    }

    public static FieldHandler create(FilterConfig config, FieldInfo field) throws ConnectorException {
        int type = field.getTypeCode();
        if (type < java.sql.Types.DATE || type > java.sql.Types.TIMESTAMP)
            throw new ConnectorException("500", "Not a date or time field: " + field.getName());
        return new FieldHandler(config, field);
    }
}
