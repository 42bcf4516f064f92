package AldaNo;

/**
 * A node that reports a source location and delegates execution to another node.
 */
final class LocationNode extends ExecutionNode {
    private String sourceName;
    private int line;
    private final ExecutionNode delegate;

    /**
     * The constructor for LocationNode.
     *
     * @param name     The name of this node.
     * @param delegate The node that performs the execution.
     */
    public LocationNode(String name, ExecutionNode delegate) {
        super(name, null);
        this.delegate = delegate;
    }

    public void setSourceName(String name) {
        this.sourceName = name;
    }

    @Override
    public void setLimit(int n) {
    }

    @Override
    public void prepare(ExecutionContext context) {
    }

    @Override
    public boolean execute(ExecutionContext context) throws Exception {
        return delegate.execute(context);
    }


    @Override
    public ExecutionNode getTarget() {
        return this;
    }

    @Override
    public String toString() {
        return getName() + "@" + sourceName + ":" + line;
    }

    /**
     * Returns the source name and line number.
     *
     * @return A string in format "sourceName:line".
     */
    public String getLocation() {
        return sourceName + ":" + line;
    }

    /**
     * Returns this same node rather than a copy, so a clone shares its delegate and source name.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return getTarget();
    }
}
