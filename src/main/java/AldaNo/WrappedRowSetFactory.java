package AldaNo;

/** The factory a source definition hands out: its binding to the supplied factory. */
public class WrappedRowSetFactory implements RowSetFactory {

    final SourceDefinition definition;
    final SourceBinding binding;

    public WrappedRowSetFactory(SourceDefinition definition, SourceBinding binding) {
        this.definition = definition;
        this.binding = binding;
    }
}
