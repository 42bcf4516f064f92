package AldaNo;

/** A named source of row sets: it makes the reader and the factory for its rows. */
public abstract class SourceDefinition {

    protected final String name;

    protected SourceDefinition(String name) {
        this.name = name;
    }

    public abstract RowSetReader createReader();

    public abstract RowSetFactory createWrappedFactory();
}
