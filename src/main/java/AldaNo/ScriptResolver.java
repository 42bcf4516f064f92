package AldaNo;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Finds what a context is asked to run by name: scripts through the context's renderer, tasks
 * and static methods by class name.
 */
public class ScriptResolver
{
	public ScriptFunction loadFunction(String path, RequestContext ctx) throws ConnectorException
	{
		String text = ctx.getFileText(path);
		if (text == null)
			throw new ConnectorException("500", "The function script " + path + " was not found.");
		return new ScriptFunction(path, text);
	}

	public ScriptTable loadTable(String path, RequestContext ctx) throws ConnectorException
	{
		return (ScriptTable) ctx.getRenderer().load(null, path);
	}

	public ScriptProcedure loadProcedure(String path, RequestContext ctx) throws ConnectorException
	{
		Executable e = ctx.getRenderer().load(null, path);
		if (!(e instanceof ScriptProcedure))
			throw new ConnectorException("500", path + " is not a procedure script.");
		return (ScriptProcedure) e;
	}

	/** A new instance of the Task class named; a simple name is looked up in this package. */
	public Task loadTask(String className, RequestContext ctx) throws ConnectorException
	{
		Class c = findClass(className);
		if (!Task.class.isAssignableFrom(c))
			throw new ConnectorException("500", className + " is not a task.");
		try
		{
			return (Task) c.newInstance();
		}
		catch (Exception ex)
		{
			throw new ConnectorException("500", "Cannot create the task " + className + ": "
					+ ExceptionFormatter.format(ex), ex);
		}
	}

	public ResourceRef loadResource(String path, RequestContext ctx) throws ConnectorException
	{
		String text = ctx.getFileText(path);
		if (text == null)
			throw new ConnectorException("500", "The resource " + path + " was not found.");
		return new ResourceRef(path, text);
	}

	/**
	 * The public static method of that name taking params.length strings, or a ServerContext and
	 * then params.length strings.
	 */
	public Method findMethod(String className, String method, String[] params, RequestContext ctx)
			throws ConnectorException
	{
		Method[] methods = findClass(className).getMethods();
		for (int i = 0; i < methods.length; i++)
		{
			Method m = methods[i];
			Class[] types = m.getParameterTypes();
			if (!m.getName().equals(method) || !Modifier.isStatic(m.getModifiers()))
				continue;
			int k = types.length > 0 && types[0].equals(ServerContext.class) ? 1 : 0;
			boolean ok = types.length == params.length + k;
			for (int j = k; ok && j < types.length; j++)
				ok = types[j].equals(String.class);
			if (ok)
				return m;
		}
		throw new ConnectorException("500", "No static method " + method + " with " + params.length
				+ " string parameters in " + className + ".");
	}

	private static Class findClass(String name) throws ConnectorException
	{
		try
		{
			return Class.forName(name.indexOf('.') < 0 ? "AldaNo." + name : name);
		}
		catch (ClassNotFoundException ex)
		{
			throw new ConnectorException("500", "The class " + name + " was not found.", ex);
		}
	}
}
