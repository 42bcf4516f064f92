package AldaNo;

/** A named step of an execution tree, linked to its parent node. */
abstract class ExecutionNode implements Cloneable {

    private final String name;
    protected final ExecutionNode parent;

    protected ExecutionNode(String name, ExecutionNode parent) {
        this.name = name;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    /** Caps how many times (or rows) the node runs. */
    public abstract void setLimit(int n);

    public abstract void prepare(ExecutionContext context) throws Exception;

    /** Runs the node; false when it produced nothing more. */
    public abstract boolean execute(ExecutionContext context) throws Exception;

    /** The node that really does the work. */
    public abstract ExecutionNode getTarget();
}
