package AldaNo;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;

/**
 * Decoding of the connection text after the URL prefix, and the driver's SQLException.
 */
public final class CodecUtil {

    private CodecUtil() {
    }

    /**
     * Percent escapes (%3B for ';', %3D for '=') become their UTF-8 characters, so a value may hold
     * the separators; a '%' not followed by two hex digits stays as it is.
     */
    public static String decode(String text) {
        if (text == null || text.indexOf('%') < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        ByteArrayOutputStream escaped = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '%' && i + 2 < text.length() && hex(text.charAt(i + 1)) >= 0 && hex(text.charAt(i + 2)) >= 0) {
                escaped.write(hex(text.charAt(i + 1)) * 16 + hex(text.charAt(i + 2)));
                i += 2;
            } else {
                sb.append(TextUtil.toText(escaped.toByteArray())).append(c);
                escaped.reset();
            }
        }
        return sb.append(TextUtil.toText(escaped.toByteArray())).toString();
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    public static SQLException toSqlException(String message) {
        return new SQLException(message);
    }
}
