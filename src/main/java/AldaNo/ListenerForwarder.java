/*
 * Builds a Parser, passing itself as the first argument, and forwards each ParserCallback method
 * it implements to an optional ParserListener with the arguments unchanged. translate runs the
 * parser over a string. A CompressionError during construction or in translate is rethrown as
 * CompressionException, which needs no throws clause. With no listener every callback does
 * nothing.
 */
package AldaNo;

/**
 * This class forwards the callback functions to a callback function listener.
 */
public class ListenerForwarder implements ParserCallback {
    /**
     * Created once in the constructor and used by translate.
     */
    private Parser parser = null;
    /**
     * May be null; each forwarding method checks it before calling.
     */
    private ParserListener listener = null;

    public ListenerForwarder() {
        // A forwarder without a listener still parses and translates; its callbacks just do
        // nothing.
        this(null);
    }

    public ListenerForwarder(ParserListener listener) {
        this(listener, null);
    }

    public ListenerForwarder(ParserListener listener, Object transducer) {
        this.listener = listener;

        try {
            // When no transducer is given, this object fills that role too.
            parser =
                    new Parser(this,
                            (transducer == null) ? this : transducer);

            // Configure and initialize the parser.
            parser.initializing = true;
            parser.setEnabled(false);
            parser.setFlags(0);
            parser.setLevel(0);
            parser.setPrefix("");
            parser.setOffset(0);
            parser.setSuffix("");
        } catch (CompressionError ex) {
            // A parser that could not be made or set up is not used.
            throw new CompressionException(ex);
        }

        parser.initializing = false;
    }

    /**
     * This method translates the input string.
     *
     * @param input - The input string for translation.
     * @return The translated string.
     */
    public String translate(String input) {
        try {
            return parser.translate(input);
        } catch (CompressionError ex) {
            // The checked error is wrapped so translate can declare no exception.
            throw new CompressionException(ex);
        }
    }

    @Override
    public void onKeyValue(String key, String value, int line, String elementName) {
        if (listener != null)
            listener.onKeyValue(key, value, line, elementName);
    }

    @Override
    public void onValue(String name, String value, String elementName) {
        if (listener != null)
            listener.onValue(name, value, elementName);
    }

    @Override
    public void onEnd() {
        if (listener != null)
            listener.onEnd();
    }

    @Override
    public void onEntry(String key, String value, int line, String name) {
        if (listener != null)
            listener.onEntry(key, value, line, name);
    }

    @Override
    public void onError(int errorCode, String message) {
        if (listener != null)
            listener.onError(errorCode, message);
    }

    @Override
    public void onPair(String key, String value) {
        if (listener != null)
            listener.onPair(key, value);
    }

    @Override
    public void onField(String name, String format, String lengthUnits,
                  String mandatory) {
        if (listener != null)
            listener.onField(name, format, lengthUnits, mandatory);
    }

    @Override
    public void onAlias(String name, String format, String oldNamesList) {
        if (listener != null)
            listener.onAlias(name, format, oldNamesList);
    }

    @Override
    public void onRenamed(String name, String format, String oldNamesList) {
        if (listener != null)
            listener.onRenamed(name, format, oldNamesList);
    }

    @Override
    public void onName(String name) {
        if (listener != null)
            listener.onName(name);
    }

    @Override
    public void onValueList(String name, String valueList, String format,
                  String comments) {
        if (listener != null)
            listener.onValueList(name, valueList, format, comments);
    }

    @Override
    public void onDefinition(int flags, String name, int numType, String defValue,
                  String units, String accessControl, String controlMethod, int version) {
        if (listener != null)
            listener.onDefinition(flags,
                    name,
                    numType,
                    defValue,
                    units,
                    accessControl,
                    controlMethod,
                    version);
    }
}
