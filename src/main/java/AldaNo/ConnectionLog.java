package AldaNo;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * A log of connection events, one line each on a stream, that also tracks which connections are
 * idle.
 */
public class ConnectionLog
{
	private final PrintStream out;

	private final Hashtable idle = new Hashtable();

	public ConnectionLog(PrintStream out)
	{
		this.out = out;
	}

	public void setIdle(String connectionId, boolean isIdle)
	{
		idle.put(connectionId, Boolean.valueOf(isIdle));
	}

	/** Unknown connections count as idle. */
	public boolean isIdle(String connectionId)
	{
		Boolean b = (Boolean) idle.get(connectionId);
		return b == null || b.booleanValue();
	}

	public void info(String connectionId, int code, String pattern, String[] args)
	{
		message("INFO " + (code == 0 ? "" : code + " ") + LogFormatter.format(pattern, args));
	}

	public void error(String connectionId, int code, String pattern, String[] args)
	{
		message("ERROR " + (code == 0 ? "" : code + " ") + LogFormatter.format(pattern, args));
	}

	public synchronized void message(String line)
	{
		out.println(line);
	}
}
