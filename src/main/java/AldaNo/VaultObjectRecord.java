package AldaNo;

/**
 * One record read from Vault or built for it (a row, a request's settings, a column description).
 * A record that is being filled as an output row can be committed: the commit handler receives a
 * copy and the record is emptied for the next row.
 */
public class VaultObjectRecord extends DataItem {

    private RequestHandler commitHandler;

    public VaultObjectRecord() {
    }

    /** Sets who receives committed rows. */
    public void setCommitHandler(RequestHandler handler) {
        this.commitHandler = handler;
    }

    /** Hands a copy of the values to the commit handler, then clears the values (objects stay). */
    public void commit() throws ConnectorException {
        if (commitHandler == null)
            throw new ConnectorException("500", "The record " + name + " has no receiver for committed rows.");
        DataItem row = DataItem.snapshot(this, false);
        remove("*");
        commitHandler.handle(null, row);
    }
}
