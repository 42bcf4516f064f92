package AldaNo;

/**
 * The ServerContext a Java operation or a static script function is given: the request context
 * it runs in, with the request's method (GETDELETED) as the operation type.
 */
public class InvokeContext extends ServerContext
{
	public InvokeContext(RequestContext ctx)
	{
		super(ctx);
		if (RequestUtil.getMethod(ctx).equalsIgnoreCase("GETDELETED"))
			setOperationType(OperationType.GETDELETED);
	}
}
