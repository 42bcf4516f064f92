package AldaNo;

/**
 * The HTTP request a thread is serving, if any; front-end contexts take their HTTP items from it.
 */
public final class HttpContextProvider
{
	private static final ThreadLocal current = new ThreadLocal();

	private HttpContextProvider()
	{
	}

	public static HttpContext current()
	{
		return (HttpContext) current.get();
	}

	/** Sets (or with null clears) this thread's HTTP context. */
	public static void set(HttpContext context)
	{
		if (context == null)
			current.remove();
		else
			current.set(context);
	}
}
