/*
 * Script operation for the print tag: it collects the element's body text and, when executed,
 * renders it verbatim or as an evaluated template. It converts the result to bytes and writes them
 * to the request's output stream, and with printtofeed set also to the context's stdOut.
 */
package AldaNo;

import java.io.OutputStream;
import java.util.Enumeration;

public class PrintElement
  implements ScriptOperation
{
  private String tagName = null;
  
  private StringBuffer output = new StringBuffer();
  private TemplateExpression templateEvaluator;
  boolean literal = false;
  
  private ScriptElement element;
  
  boolean printToFeed = false;
  static final TagAliases TAG_NAMES = new TagAliases("print", "rsb:print", "api:print", "arc:print");
  
  public PrintElement(ScriptElement element)
    throws ScriptException
  {
    this.element = element;
    // tagName is set first, so the unknown-attribute error below can report it.
    tagName = TAG_NAMES.resolve(element);
    output.append(this.element.content);
    
    // Only printtofeed and literal are accepted, and only with the value "true" in any case;
    // printtofeed="false" falls through to the else branch and is rejected as an unknown
    // attribute.
    for (Enumeration e = this.element.attributes.elements(); e.hasMoreElements();) {
      ScriptAttribute attribute = (ScriptAttribute)e.nextElement();
      
      String name = attribute.getName();
      String value = attribute.getValue();
      
      if ((name.equalsIgnoreCase("printtofeed")) && (value.toLowerCase().equals("true"))) {
        printToFeed = true;
      } else if ((name.equalsIgnoreCase("literal")) && (value.toLowerCase().equals("true"))) {
        literal = true;
      } else {
        throw new ScriptException(getTagName(), "Unknown attribute \"" + name + "\".", this.element);
      }
    }
  }
  
  /**
   * In non-literal mode, text appended after the first render is not seen, because the template is
   * built from the buffer only once.
   */
  void append(String text) throws ConnectorException
  {
    output.append(text);
  }
  

  @Override
  public void execute(RequestContext context)
    throws ConnectorException
  {
    context.setRootCallback(element.callback);
    // notifyAfter runs in every case; on a ConnectorException, notifyError runs first and the
    // exception is rethrown unchanged.
    context.notifyBefore(this);
    
    try {
      writeOutput(this, context);
    } catch (ConnectorException ex) {
      context.notifyError(this, ex);
      throw ex;
    } finally {
      context.notifyAfter(this);
    }
  }
  
  public static void writeOutput(PrintElement printElement, RequestContext context) throws ConnectorException
  {
    try {
      byte[] outputBytes = renderBytes(printElement, context, OutputSettings.useOutputCharset);
      
      // A null render writes nothing to either stream.
      if (outputBytes == null) {
        return;
      }
      
      OutputStream os = context.getOutputStream();
      if (os != null) {
        os.write(outputBytes);
      }
      
      // The same bytes go to both destinations, so printing to the feed duplicates the output
      // rather than redirecting it.
      if ((printElement.printToFeed) && (context.stdOut != null)) {
        context.stdOut.write(outputBytes);
      }
    } catch (Exception ex)
    {
      // Any failure above, including a ConnectorException from rendering, is rethrown as a
      // ScriptException naming this tag and element.
      throw new ScriptException(printElement.getTagName(), ExceptionFormatter.format(ex), printElement.element);
    }
  }
  

  static byte[] renderBytes(PrintElement printElement, RequestContext context, boolean useOutputCharset)
    throws ConnectorException
  {
    byte[] outputBytes = null;
    
    String outputStr = renderText(printElement, context);
    
    if (outputStr != null) {
      // The flag chooses between CharsetUtil's output-charset conversion and its plain conversion.
      if (useOutputCharset) {
        outputBytes = CharsetUtil.toOutputBytes(outputStr);
      }
      else {
        outputBytes = CharsetUtil.toBytes(outputStr);
      }
    }
    
    return outputBytes;
  }
  
  // literal text is printed as is; otherwise the text is evaluated as a template once and cached
  static String renderText(PrintElement printElement, RequestContext context) throws ConnectorException {
    String outputStr = "";
    
    if (printElement.literal) {
      outputStr = printElement.output.toString();
    } else {
      if (printElement.templateEvaluator == null) {
        printElement.templateEvaluator = new TemplateExpression(printElement.output.toString(), printElement.element, false);
      }
      
      outputStr = printElement.templateEvaluator.evaluate(context);
    }
    
    return outputStr;
  }
  
  public String getTagName() {
    return tagName;
  }
}
