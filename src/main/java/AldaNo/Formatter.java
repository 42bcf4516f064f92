package AldaNo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Turns values into the text form scripts and records hold: dates as ISO-8601 UTC, byte arrays
 * as Base64, anything else by toString; null gives "".
 */
public class Formatter
{
	public String format(Object value)
	{
		if (value == null)
			return "";
		if (value instanceof Date)
		{
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			return f.format((Date) value);
		}
		if (value instanceof byte[])
			return TextUtil.encodeData((byte[]) value);
		return value.toString();
	}
}
