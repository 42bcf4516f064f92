package AldaNo;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** A date or date-time read from query text (ISO 8601 or JDBC forms) and written in a given pattern. */
public class DateValue {

    private static final String[] PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSSXXX",
            "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ssXXX", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm",
            "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

    private final Date date;
    private final TimeZone zone;

    private DateValue(Date date, TimeZone zone) {
        this.date = date;
        this.zone = zone;
    }

    /**
     * Reads a date. Text without a zone is read in UTC when utc is true, else in the local zone;
     * lenient lets out-of-range fields roll over (2024-02-30 is March 1).
     */
    public static DateValue parse(String text, boolean utc, boolean lenient) throws ConnectorException {
        TimeZone zone = utc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
        String s = text == null ? "" : text.trim();
        // Fractions are cut or padded to milliseconds (java.sql.Timestamp text has up to nine digits).
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\.(\\d+)").matcher(s);
        if (m.find())
            s = s.substring(0, m.start(1)) + (m.group(1) + "00").substring(0, 3) + s.substring(m.end(1));
        if (s.endsWith("z"))
            s = s.substring(0, s.length() - 1) + "Z";
        for (String p : PATTERNS) {
            SimpleDateFormat f = new SimpleDateFormat(p);
            f.setTimeZone(zone);
            f.setLenient(lenient);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(s, pos);
            if (d != null && pos.getIndex() == s.length())
                return new DateValue(d, zone);
        }
        throw new ConnectorException("500", "The value '" + text + "' is not a valid date or date-time.");
    }

    /** The date in a SimpleDateFormat pattern, in the zone it was read in. */
    public String format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(zone);
        return f.format(date);
    }
}
