package AldaNo;

import java.util.Locale;

/**
 * "language.service": the language, country and display name of a locale (input locale, e.g.
 * "de-CH"; the default locale when not given).
 */
public class LanguageService extends Service
{
	public LanguageService(RequestContext ctx)
	{
		super("language.service");
	}

	public void execute(RequestContext ctx, DataItem input) throws ConnectorException
	{
		String tag = RequestUtil.readValue(input, "locale");
		Locale l = TextUtil.isEmpty(tag) ? Locale.getDefault() : Locale.forLanguageTag(tag.replace('_', '-'));
		DataItem rec = new DataItem();
		RequestUtil.writeValue(rec, "language", l.getLanguage());
		RequestUtil.writeValue(rec, "country", l.getCountry());
		RequestUtil.writeValue(rec, "displayname", l.getDisplayName());
		ctx.invokeCallback(rec);
	}
}
