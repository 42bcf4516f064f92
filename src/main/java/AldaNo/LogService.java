package AldaNo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * "log.service": writes the input message (with its level, default INFO) as a line to the
 * context's error stream; gives no records.
 */
public class LogService extends Service
{
	public LogService(RequestContext ctx)
	{
		super("log.service");
	}

	public void execute(RequestContext ctx, DataItem input) throws ConnectorException
	{
		OutputStream out = ctx.getErrorStream();
		String msg = RequestUtil.readValue(input, "message");
		if (out == null || msg == null)
			return;
		String level = RequestUtil.readValue(input, "level");
		try
		{
			out.write(TextUtil.toBytes((level == null ? "INFO" : level) + " " + msg + "\n"));
			out.flush();
		}
		catch (IOException ex)
		{
			throw new ConnectorException("500", "Cannot write the log: " + ex.getMessage(), ex);
		}
	}
}
