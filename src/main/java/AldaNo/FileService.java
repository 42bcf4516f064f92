/*
 * Lists one folder and sends a record for each matching entry to the context's callback as it
 * goes, holding none. The path input is required, and the mask is checked by name against every
 * entry.
 */
package AldaNo;

import java.io.File;

/**
 * "file.service": lists a folder (input path, optional mask; dirs=true for subfolders only), one
 * record (name, isdir, size) per entry.
 */
public class FileService extends Service
{
	public FileService(RequestContext ctx)
	{
		super("file.service");
	}

	public void execute(RequestContext ctx, DataItem input) throws ConnectorException
	{
		String path = RequestUtil.readValue(input, "path");
		if (TextUtil.isEmpty(path))
			throw new ConnectorException("500", "The path input is required.");
		String mask = RequestUtil.readValue(input, "mask");
		File dir = new File(path);
		// With dirs true, the listing first keeps only the entries that DirectoryNameFilter
		// accepts, using "*" when no mask is given.
		File[] files = TextUtil.toBoolean(RequestUtil.readValue(input, "dirs"), false) ? dir
				.listFiles(new DirectoryNameFilter(mask == null ? "*" : mask)) : dir.listFiles();
		// listFiles gives null when the path is not a readable folder.
		if (files == null)
			throw new ConnectorException("500", "Cannot list the folder " + path + ".");
		for (int i = 0; i < files.length; i++)
		{
			if (mask != null && !RequestUtil.matchesPattern(files[i].getName(), mask))
				continue;
			DataItem rec = new DataItem();
			RequestUtil.writeValue(rec, "name", files[i].getName());
			RequestUtil.writeValue(rec, "isdir", String.valueOf(files[i].isDirectory()));
			RequestUtil.writeValue(rec, "size", String.valueOf(files[i].length()));
			ctx.invokeCallback(rec);
		}
	}
}
