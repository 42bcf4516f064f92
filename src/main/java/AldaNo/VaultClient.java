/*
 * Wraps one VaultSession that reports its events back to this client, which passes each one on to
 * an optional handler. All constructors end in the three-argument one, which creates the session
 * with this client as listener and applies default settings while the session's configuring flag
 * is set. The convert method hands text to that session and turns its CompressionError into an
 * unchecked CompressionException.
 */
package AldaNo;

public class VaultClient implements VaultListener {

    private VaultSession session = null;
    private VaultEventHandler listener = null;

    /**
     * Builds a client with no handler, so every session event is dropped.
     */
    public VaultClient() {
        this(null);
    }

    public VaultClient(VaultEventHandler listener) {
        this(listener, null);
    }

    public VaultClient(VaultEventHandler listener, Object owner) {

        this.listener = listener;

        try {

            // When no owner is passed the client itself is the owner.
            session = new VaultSession(this, owner == null ? this : owner);
            // The flag stays on only while the setters run.
            session.configuring = true;
            session.setEditable(false);
            session.setText("");
            session.setLevel(4);
            session.setMode(0);
            session.setPrefix("");
            session.setSuffix("");
            session.setDelimiter("");
            
        } catch (CompressionError ex) {
            // A session that could not be made or set up is not used.
            throw new CompressionException(ex);
        }
        
        // Reached only when every setter above returned without error.
        session.configuring = false;
        
    }

    /**
     * Delegates to the session made in the constructor; a CompressionError is rethrown wrapped, so
     * callers need no throws clause.
     */
    public String convert(String text) {
        
        try {
            return session.convert(text);
        } catch (CompressionError ex) {
            throw new CompressionException(ex);
        }
        
    }

    @Override
    public void onSelectionChanged(int objectModuleNumber, boolean[] booleanArray) {
        // A client built without a handler ignores the event, and the same check guards every
        // callback below.
        if (listener != null) {
            listener.onSelectionChanged(objectModuleNumber, booleanArray);
        }
    }

    @Override
    public void onProgress(int progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    @Override
    public void onItemAdded(String name, int index, int count, String string, boolean[] booleanArray) {
        if (listener != null) {
            listener.onItemAdded(name, index, count, string, booleanArray);
        }
    }

    @Override
    public void onNamesLoaded(String[] names, boolean[] booleanArray) {
        if (listener != null) {
            listener.onNamesLoaded(names, booleanArray);
        }
    }

    @Override
    public void onDataReceived(byte[] byteArray, String stringData, long count, int index) {
        if (listener != null) {
            listener.onDataReceived(byteArray, stringData, count, index);
        }
    }

}
