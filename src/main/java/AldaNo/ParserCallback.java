/*
 * Each callback returns nothing and receives its event's data as arguments; onError alone pairs a
 * numeric code with a message, and onDefinition mixes numeric flags, type and version with its
 * text fields.
 */
package AldaNo;

/** The callbacks a Parser raises; ListenerForwarder relays them to a ParserListener. */
public interface ParserCallback {

    void onKeyValue(String key, String value, int line, String elementName);

    void onValue(String name, String value, String elementName);

    /**
     * Carries no arguments, unlike every other callback.
     */
    void onEnd();

    void onEntry(String key, String value, int line, String name);

    void onError(int errorCode, String message);

    void onPair(String key, String value);

    void onField(String name, String format, String lengthUnits, String mandatory);

    void onAlias(String name, String format, String oldNamesList);

    void onRenamed(String name, String format, String oldNamesList);

    void onName(String name);

    void onValueList(String name, String valueList, String format, String comments);

    void onDefinition(int flags, String name, int numType, String defValue, String units, String accessControl, String controlMethod, int version);
}
