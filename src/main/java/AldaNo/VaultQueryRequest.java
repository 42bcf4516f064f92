/*
 * Query request handler that picks a file or JSON response handler and sets the form content type
 * and describe-query headers. It attaches the session id from the context. It turns API error
 * codes into success, a retry or an authorisation failure.
 */
package AldaNo;

public class VaultQueryRequest extends ApiRequestHandler
{
  private boolean skipMappings = false;
  private boolean describeQuery = false;
  
  @Override
  public ResponseHandler createRequest() throws ConnectorException
  {
    // In file-writer mode the body is written to the context's downloadLocation, and no column
    // mappings are set up.
    if (((HttpRequestConfig) request).getOutputMode() == OutputMode.FILEWRITER) {
      return new FileResponseHandler(context, context.getValue("downloadLocation"));
    }
    JsonResponseHandler req = new JsonResponseHandler(context, false);
    
    req.options.setMode(1);
    // Map the paging details of the response to output names
    if (!describeQuery && !skipMappings) {
      req.columnMappings.put("/json/responseDetails/pagesize", "limit");
      req.columnMappings.put("/json/responseDetails/pageoffset", "offset");
      req.columnMappings.put("/json/responseDetails/size", "size");
      req.columnMappings.put("/json/responseDetails/total", "totalRecords");
      req.columnMappings.put("/json/responseDetails/next_page", "nextpage");
      req.columnMappings.put("/json/responseDetails/page_size", "pagesize");
      req.columnMappings.put("/json/limit", "limit2");
      req.columnMappings.put("/json/start", "start");
      req.columnMappings.put("/json/responseStatus", "responseStatus");
    }
    
    req.initialize();
    
    return req;
  }
  
  @Override
  public void setDefaultHeaders() throws ConnectorException
  {
    // A content type already set by the caller is kept; only a missing one defaults to form
    // encoding.
    if (request.getContentType() == null) {
      request.setContentType("application/x-www-form-urlencoded");
    }
    
    if (describeQuery) {
      request.addHeader("X-VaultAPI-DescribeQuery", "true");
    }
  }
  
  @Override
  public void setSessionHeader() throws ConnectorException
  {
    if (!TextUtil.isNullOrEmpty(context.getValue("sessionid"))) {
      request.setSessionId(context.getValue("sessionid"));
    }
  }
  

  @Override
  public void handleError(Exception e)
    throws ConnectorException
  {
    try
    {
      super.handleError(e);
    } catch (ConnectorException ce) {
      String error = TextUtil.getErrorCode(ce);
      
      // A SUCCESS code raised as an error is swallowed, so the request counts as successful.
      if (TextUtil.areEqual(error, "SUCCESS", true)) {
        return;
      }
      
      if (TextUtil.areEqual(error, "API_LIMIT_EXCEEDED", true)) {
        throw new RetryableException(ce);
      }
      

      if (TextUtil.areEqual(error, "INVALID_SESSION_ID", true))
      {
        ConnectionProperties connection = (ConnectionProperties)context.getObject("CONNECTION");
        // The cached session id is blanked before deciding: without a token the failure is
        // reported as 401, otherwise the request is retried once.
        connection.set("_sessionid", "");
        
        if (TextUtil.isNullOrEmpty(context.getValue("token"))) {
          throw new UnauthorizedException("401", error);
        }
        
        RetryableException re = new RetryableException("500", error);
        re.setRetryCount(1);
        
        throw re;
      }
      
      // Any other code rethrows the original exception unchanged.
      throw ce;
    }
  }
  

  public void setSkipMappings(boolean skipMappings)
  {
    this.skipMappings = skipMappings;
  }
  
  public void setDescribeQuery(boolean describe)
  {
    describeQuery = describe;
  }
}
