package AldaNo;

/**
 * Named source definition that wraps a supplied {@linkplain RowSetFactory}.
 */
public final class NamedSourceDefinition extends SourceDefinition {
    private RowSetFactory factory;

    /**
     * Constructor
     *
     * @param name name of the named source
     */
    public NamedSourceDefinition(String name) {
        super(name);
    }

    /**
     * Add in the associated argument {@linkplain RowSetFactory} into this object.
     *
     * @param factory the appropriate {@linkplain RowSetFactory} instance or null.
     */
    public void setFactory(RowSetFactory factory) {
        // May be null, and the null is passed to the binding as is.
        this.factory = factory;
    }

    @Override
    public RowSetReader createReader() {
        return new DefaultRowSetReader();
    }

    /**
     * Create the wrapped {@linkplain RowSetFactory} object instance for this object.
     *
     * @return {@linkplain RowSetFactory} object
     */
    @Override
    public RowSetFactory createWrappedFactory() {
        // Each call builds a new wrapper around the factory set at that moment.
        return new WrappedRowSetFactory(this, new SourceBinding(this, this.factory));
    }
}
