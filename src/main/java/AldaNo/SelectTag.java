/*
 * Switch-style script tag. The constructor requires exactly one of the value or attr attributes;
 * execute computes a selection string from it and runs the matching case children, or the
 * registered default child when none matched. Before, after and error notifications go to the
 * RequestContext around each run.
 */
package AldaNo;

import java.util.Enumeration;

public class SelectTag implements Tag, TagContainer {

	static final TagNames tagNames = new TagNames(
		"select", "rsb:select", "api:select", "arc:select", "switch"
	);
		
	private String tagName = null;
	private Expression valueExpr;
	private Expression attrExpr;
	private DefaultTag fallback;
	private XmlElement element;

	public SelectTag(XmlElement xmlElement) throws TagException {
		element = xmlElement;
		// Attribute names are matched case-insensitively; any name other than value or attr
		// throws.
		tagName = tagNames.resolve(element);
		for(
				Enumeration enumeration = element.attributes.elements(); 
				enumeration.hasMoreElements();)     
		{
			XmlAttribute attribute = (XmlAttribute)enumeration.nextElement();     	
			String attributeName = attribute.getName();
			String attributeValue = attribute.getValue();
			if (attributeName.equalsIgnoreCase("value")) {
				valueExpr = new Expression(attributeValue, element);     
			} else if (attributeName.equalsIgnoreCase("attr")) {
				attrExpr = new Expression(attributeValue, element);     
			} else {
				throw new TagException(getTagName(), "Unknown attribute " + attributeName + ".", element);
			}
		}
     
		if ((valueExpr == null && attrExpr == null)) {
			throw new TagException(getTagName(), "The parameter value OR attr must be specified for " + getTagName() + ".", element);
		}
		if (valueExpr != null && attrExpr != null) {
			throw new TagException(getTagName(), "Both value OR attr cannot be specified for " + getTagName() + ".", element);
		}
	}
 
 
	@Override
	public void execute(RequestContext runtimeContext) throws ConnectorException {
		boolean executed = false;
		runtimeContext.setLocation(element.location);
		runtimeContext.notifyBefore(this);      
		try {
			String selection = evaluateSelector(this, runtimeContext);
			try {
				if (selection != null) {
					for(
							Enumeration children = element.getChildren().elements();
							children.hasMoreElements();
							) {
						XmlElement child = (XmlElement)children.nextElement();         
						if (child.handler instanceof CaseTag) {
							CaseTag when = (CaseTag)child.handler;                
	                    
							// Every matching CaseTag runs, not just the first; a BreakException
							// only ends that case, and the loop goes on.
							if (when.matches(selection, runtimeContext)) {
								executed = true;
								try {
									when.execute(runtimeContext);
								} catch (BreakException e) {                            
								}               
							}
						}
					}
				}
				// Also reached with a null selection, so the default runs then too.
				if (!executed) {
					if (fallback != null) {
						fallback.execute(runtimeContext);
					}
				}
			} catch (ExitException e) {}
		} catch (ConnectorException ce) {        
			// ExitException is caught inside and ends the select without an error; other
			// ConnectorExceptions are reported and rethrown, and notifyAfter runs in every case.
			runtimeContext.notifyError(this, ce);
			throw ce;
		} finally {
			runtimeContext.notifyAfter(this);      
		}
	}
 
 
	public static String evaluateSelector(SelectTag instance, RequestContext runtimeContext) throws ConnectorException {
		String result = null;
		if (instance.valueExpr != null) {
			result = instance.valueExpr.evaluate(runtimeContext);     
		} else {
			// "item.attribute" or just "attribute" of the default item
			String selectionAttr = instance.attrExpr.evaluate(runtimeContext);
			int dot = selectionAttr.indexOf('.');
			// Example: "row.status" has its dot at index 3, so item "row" is asked for attribute
			// "status".
			if (dot != -1) {
				result = runtimeContext.getItem(selectionAttr.substring(0, dot)).getAttribute(selectionAttr.substring(dot + 1));
			} else {
				// Here dot is -1, so substring(0) is the whole attribute name.
				result = runtimeContext.getDefaultItem().getAttribute(selectionAttr.substring(dot + 1));
			}     
		}
		return result;
	}

 
	@Override
	public void registerChild(XmlElement child) {
		// The default child is taken out of the element's children, so execute's case loop never
		// meets it; a later DefaultTag replaces an earlier one.
		if (child.handler instanceof DefaultTag) {
			element.removeChild(child);
			fallback = (DefaultTag) child.handler;
		}
	}

	public String getTagName() {
		return tagName;
	}
   
}
