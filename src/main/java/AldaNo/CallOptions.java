package AldaNo;

import java.util.BitSet;
import java.util.Vector;

/**
 * Options of a call (the base of RequestContext's RenderOptions): whether rows are fetched
 * asynchronously and which items a copied call takes along; and the engine-wide flags.
 */
public class CallOptions implements Cloneable {

    /** Rows are cached by an iterator, so each must be a distinct object. */
    public boolean async;
    /** Names of the items a copy of the call takes over. */
    public Vector itemNames = new Vector();

    private static final BitSet FLAGS = new BitSet();

    /** True when an engine flag is on; all are off until set. */
    public static boolean hasFlag(int flag) {
        synchronized (FLAGS) {
            return FLAGS.get(flag);
        }
    }

    public static void setFlag(int flag, boolean on) {
        synchronized (FLAGS) {
            FLAGS.set(flag, on);
        }
    }

    /** A copy of the options of the same class, with its own item name list; null stays null. */
    @SuppressWarnings("unchecked")
    public static <T extends CallOptions> T copy(T options) {
        if (options == null)
            return null;
        try {
            T c = (T) options.clone();
            c.itemNames = new Vector(options.itemNames);
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
