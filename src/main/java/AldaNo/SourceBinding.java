package AldaNo;

/** Ties a source definition to the factory supplied for it (which may be null). */
public class SourceBinding {

    final SourceDefinition definition;
    final RowSetFactory factory;

    public SourceBinding(SourceDefinition definition, RowSetFactory factory) {
        this.definition = definition;
        this.factory = factory;
    }
}
