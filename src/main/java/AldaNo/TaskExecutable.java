package AldaNo;

/**
 * Runs a Task (a Java operation such as CreateDocumentVersion) the way a script is run: on the
 * context's current input, output and callback, through an InvokeContext.
 */
public class TaskExecutable implements Executable
{
	private final Task task;

	public TaskExecutable(Task task)
	{
		this.task = task;
	}

	public void run(RequestContext ctx, boolean applyDefaults) throws ConnectorException
	{
		InvokeContext ic = new InvokeContext(ctx);
		task.execute(ic);
		// Outputs set but not committed still make a row.
		ic.finish();
	}
}
