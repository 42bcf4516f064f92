package AldaNo;

/**
 * An operation that runs a Task class: a new instance for each run, on the operation's input,
 * its rows going to the current callback.
 */
public class TaskService extends Service
{
	private final Class taskClass;

	public TaskService(String name, Class taskClass)
	{
		super(name);
		this.taskClass = taskClass;
	}

	public void execute(RequestContext ctx, DataItem input) throws ConnectorException
	{
		Task task;
		try
		{
			task = (Task) taskClass.newInstance();
		}
		catch (Exception ex)
		{
			throw new ConnectorException("500", "Cannot create the task " + taskClass.getName() + ": "
					+ ExceptionFormatter.format(ex), ex);
		}
		ctx.runTask(task, input, null, null, null);
	}
}
