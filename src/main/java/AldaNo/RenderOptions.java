package AldaNo;

import java.util.Hashtable;

/**
 * How a request's results are given (format, view, ...) and what runs them (renderer, script
 * name), set from format directives; CallOptions holds the call's own options and the flags.
 */
public class RenderOptions extends CallOptions
{
	public Renderer renderer;

	/** The first script run in the context. */
	public String scriptName;

	public String format;

	public String view;

	public String jsonpCallback;

	public boolean ctable;

	public boolean googleGadget;

	public String csize;

	public String optionValue;

	/** Options from applyOptions, by lower-case name. */
	public Hashtable formatOptions = new Hashtable();
}
