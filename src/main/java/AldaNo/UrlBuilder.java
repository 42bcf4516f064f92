/*
 * Splits a URL at its first '?' into a base and an ordered list of name/value pairs, decoding each
 * one as UTF-8. setParameter changes a pair in place or adds one at the end. toString encodes
 * every pair again and writes the pairs in order after the base.
 */
package AldaNo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Vector;

/** A URL whose query parameters can be set one by one; values are encoded when written. */
public class UrlBuilder {

    private final String base;
    private final Vector<String[]> params = new Vector<String[]>();

    public UrlBuilder(String url) {
        int q = url.indexOf('?');
        base = q < 0 ? url : url.substring(0, q);
        // Empty pieces are skipped, and a piece without '=' gets an empty value. For example,
        // "a=1&&b" gives [a,1] and [b,""].
        if (q >= 0)
            for (String pair : TextUtil.split(url.substring(q + 1), '&'))
                if (pair.length() > 0) {
                    int eq = pair.indexOf('=');
                    params.add(new String[] { decode(eq < 0 ? pair : pair.substring(0, eq)),
                            eq < 0 ? "" : decode(pair.substring(eq + 1)) });
                }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a parameter, replacing an existing one of that name. */
    public void setParameter(String name, String value) {
        // Names match by exact case. When parsing left duplicate names, only the first pair with
        // that name is replaced.
        for (String[] p : params)
            if (p[0].equals(name)) {
                p[1] = value;
                return;
            }
        params.add(new String[] { name, value });
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(base);
        // The first pair gets '?' and the others '&'. With no pairs, only the base is returned.
        // Values are given unencoded, because they are encoded here.
        for (int i = 0; i < params.size(); i++)
            sb.append(i == 0 ? '?' : '&').append(TextUtil.urlEncode(params.get(i)[0])).append('=')
                    .append(TextUtil.urlEncode(params.get(i)[1]));
        return sb.toString();
    }
}
