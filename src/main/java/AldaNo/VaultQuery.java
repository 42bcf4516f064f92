package AldaNo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * A class to generate VaultQueries.
 *
 */
public class VaultQuery extends QueryBase  {

	
	/**
	 * Holds the select, from, where, order-by, limit and offset parts; buildQueryString assembles
	 * them only after every filter, limit, offset and sort node has been offered.
	 */
	private QueryBuilder queryBuilder;
	private StringBuilder whereClause;
	/**
	 * Filter nodes that cannot go to Vault are kept here so the caller can apply them in memory;
	 * recordUnsupported keeps each node once.
	 */
	private List<Object> unsupportedNodes;
	/**
	 * Stays 0 until addLimit runs; a limit text that does not parse as an int is stored as -1.
	 */
	private int limit;
	/** The query's own OFFSET, where paging by rows read starts. */
	private int firstRow;
	private boolean fieldFound;
	private boolean first;
	private boolean queryable;
	private boolean singleEndpoint;
	/**
	 * isQueryable computes its result on first call and caches it, so the location and the
	 * selected columns must be set before any add method runs.
	 */
	private boolean needsQueryableCheck;
	
	public VaultQuery()
	{
		queryBuilder = new QueryBuilder();	 
		whereClause = new StringBuilder();
		unsupportedNodes = new ArrayList<Object>();
		fieldFound = false;
		first=true;
		queryable = true;
		singleEndpoint = false;
		needsQueryableCheck = true;
	}
		
	/**
	 * Returns true only when the whole filter tree became a where clause or path and query
	 * parameters; any false part leaves unsupported nodes for in-memory filtering.
	 */
	@Override
	public boolean addFilter(FilterNode filterNode, ArrayList<FilterEntry> resultList, boolean canMerge) throws ConnectorException
	{		    
		if(buildCondition(filterNode))
		{
			if (isQueryable()) {
				queryBuilder.setWhere(whereClause.toString());
			}
			return true;
		}
		
		return false;
	}
	
	/*
	 * This method recurses through filter node to generate where clause.
	 */
	private boolean buildCondition(FilterNode filterNode) throws ConnectorException
	{	
		
		
		// A logical node always wraps both sides in parentheses, so "a AND b" becomes "(a AND b)"
		// and nesting keeps its precedence.
		if ( filterNode instanceof LogicalNode)
		{
			LogicalNode logicalNode = (LogicalNode) filterNode;
			
			// Parameters of an endpoint all narrow the read, so an OR stays for in-memory filtering.
			if(!logicalNode.getOperator().equals(LogicalOperator.Unknown)
					&& (isQueryable() || logicalNode.getOperator().equals(LogicalOperator.And)))
			{
				boolean leftTaken = true;
				boolean rightTaken = true;
				if (isQueryable()) whereClause.append("(");
				leftTaken = buildCondition(logicalNode.getLeft());
				if (isQueryable()) whereClause.append(" ").append(logicalNode.getOperator().toString().toUpperCase()).append(" ");
				rightTaken = buildCondition(logicalNode.getRight());
				if (isQueryable()) whereClause.append(")");
				// Both sides are always visited, even when the left fails, so every unsupported
				// leaf is recorded.
				return (leftTaken && rightTaken);
			}
		}
		else if (filterNode instanceof ComparisonNode)
		{
			ComparisonNode comparison = (ComparisonNode)filterNode;
			OperatorType operatorType = comparison.getOperatorType();
			FieldValue fValue = new FieldValue();
			FieldValue fName = new FieldValue();
			String operatorSymbol = VaultConnector.getOperatorSymbol(operatorType);
			if(!TextUtil.isEmpty(operatorSymbol))
			{	
				// Resolves the compared column and value of the condition
				if(RestClient.resolveComparison(comparison, fName, fValue, table, operatorType, "other:internalname"))
				
					
			{
				ColumnInfo vaultField = fName.getColumn();
								
				if (isQueryable())
				{
					if(TextUtil.toBoolean(vaultField.getAttribute("other:queryable"), false))
					{
						// Only an id column marks the field as found; the id entry is also kept
						// under the key "id" for endpoint selection.
						fieldFound |= vaultField.isId(); 
						if(vaultField.isId())
							filters.put("id", new FilterEntry(fName.text, fValue.text, operatorType, vaultField));

						// LIKE values are refused rather than escaped, so such a condition falls
						// back to in-memory filtering.
						if (TextUtil.isEqual(operatorSymbol, "LIKE"))
						{
							// Check for characters that are not supported in Vault search - [ ] ^ _ % 
							if (!isSafeSearchValue(fValue)) {
								recordUnsupported(filterNode);
								return false;
							}
						}
						whereClause.append(buildComparison(vaultField, fValue, operatorSymbol));
						return true;
					}
				} 
				else if (!TextUtil.isEqual(operatorSymbol, "LIKE"))
				{
					if (operatorType==OperatorType.IN)
					{
						//Cache as unsupported and handle in memory
						recordUnsupported(comparison.getSourceNode());
						return false;
					}
					else
					{
						if (addComparison(operatorType,fName,fValue,false))
							return true;
					}
				}
			}
			}
		}

		// A node with an unknown logical operator, no operator symbol, or a column that is not
		// queryable is left for in-memory filtering.
		recordUnsupported(filterNode);



		return false;

	}

	/**
	 * Check for any characters that are not allowed in a search value.
	 * @param fValue
	 * @return true if fValue only contains safe characters.
	 */
	private boolean isSafeSearchValue(FieldValue fValue) {
		String searchValue = fValue.getValue();
		boolean result = true;

		if (searchValue.contains("_") ||
			TextUtil.contains(searchValue, "[", true) ||
			TextUtil.contains(searchValue, "]", true) ||
			TextUtil.contains(searchValue, "^", true) ||
			TextUtil.includes(searchValue, "%", true)) {
			result = false;
		}
		return result;
	}

	/**
	 * Given limit node, add limit to the query
	 * @param limitNode Limit node
	 * @return true if limit is added or false if not
	 */
	@Override
	public boolean addLimit(FilterNode limitNode) throws ConnectorException
	{
		String limit = "";

		// A limit is taken only when the location is marked queryable; otherwise it is left to the
		// caller.
		if(TextUtil.toBoolean(location.getAttribute("other:queryable"), false))
		{
			limit = (String) limitNode.getValueNode().getValue();
			// The value is kept as an int for getLimit, but the query gets the original text.
			this.limit = TextUtil.toInt(limit, -1);
			if (isQueryable())
			{
				queryBuilder.setLimit(limit);
				return true;
			}
		}
		return false;
	}

	/*
	 * Given offset node, add offset to query SKIP clause
	 */
	@Override
	public boolean addOffset(FilterNode offsetNode) throws ConnectorException
	{
		String offset ="";
		if(TextUtil.toBoolean(location.getAttribute("other:queryable"), false) && isQueryable())
		{
			offset = (String) offsetNode.getValueNode().getValue();
			queryBuilder.setOffset(offset);
			firstRow = TextUtil.toInt(offset, 0);
			return true;
		}
		return false;
	}

	/*
	 * Given sort order node, add sort order for the queried results
	 */
	@Override
	public boolean addSortOrder(SortNode sortOrderNode) throws ConnectorException
	{
		StringBuilder orderbyClause;
		
		// The first sort column gets the "ORDER BY " prefix and later ones a ", " separator, so
		// the order of calls sets the sort priority.
		if(TextUtil.toBoolean(location.getAttribute("other:queryable"), false))
		{
			String orderBy = queryBuilder.getOrderBy().toString();
			if(TextUtil.isEmpty(orderBy))
				orderbyClause = new StringBuilder("ORDER BY ");
			else
				orderbyClause = new StringBuilder();
			
			ColumnInfo field = table.getColumn(sortOrderNode.getColumnName());
			// A sort on a column that is not queryable returns false after the location check,
			// leaving the sort to the caller.
			if(!TextUtil.toBoolean(field.getAttribute("other:queryable"), false))
				return false;
			
				
			if(!first)
				orderbyClause.append(", ");
			else
				first = false;
			
			orderbyClause.append(field.getAttribute("other:internalname"));
			orderbyClause.append(" ").append(sortOrderNode.getDirection() == SortDirection.Asc ? "Asc" : "Desc");
			
			queryBuilder.addOrderBy(orderbyClause);
			return true;
			
		}
		return false;
	}

	/*
	 * Checks if the selected column is queryable
	 */
	@Override
	public boolean isColumnQueryable(SelectColumn col) throws ConnectorException
	{
		ColumnInfo vaultField = table.getColumn(col.getName());
		return TextUtil.toBoolean(vaultField.getAttribute("other:queryable"), false);
	}
	
	/*
	 * Checks if the list of columns is queryable
	 */
	private boolean areColumnsQueryable(NodeList<SelectColumn>list) throws ConnectorException
	{
		for (SelectColumn col : list)
		{
			if (!isColumnQueryable(col))
				return false;
		}
		return true;
	}

	/*
	 * Given field, value and operator, generate and add others
	 */
	@Override
	public boolean addComparison(OperatorType operatorType,
					 FieldValue fName, FieldValue fValue, boolean reverse) throws ConnectorException
	{
		// A filter becomes a parameter when its column is filterable, or when it is a path
		// parameter compared with EQUAL.
		boolean added = true;
		String localValue; 

		ColumnInfo vaultField = fName.getColumn();
		fieldFound |= vaultField.isId();

		if(TextUtil.toBoolean(vaultField.getAttribute("other:filterable"), false) || (TextUtil.toBoolean(vaultField.getAttribute("other:ispathparameter"), false) && (operatorType == OperatorType.EQUAL)))
		{
			localValue = formatValue(fValue.text,vaultField.getDataType());

			// Keys are the lower-case column name, so a second condition on the same column
			// replaces the first.
			filters.put(vaultField.getName().toLowerCase(), new FilterEntry(fName.text, localValue, operatorType, vaultField));
		}
		else 
			added = false;

		return added;
		
	}
	
	/**
	 * Only AuditHistory values of type TIMESTAMP are reformatted; every other value is passed
	 * through unchanged.
	 */
	private String formatValue(String value, int dataType) throws ConnectorException
	{
		String localValue;

		localValue = value;
		if(TextUtil.isEqual(tableName,"AuditHistory"))
		{
			 if (dataType == Types.TIMESTAMP)
			 {
				 localValue = DateValue.parse(localValue, true, false).format("yyyy-MM-dd'T'HH:mm:ssZ");
			 }
		}
		return localValue;
	}
	
	
	/* Builds the comparison of one filter for the where clause
	 */
	private String buildComparison(ColumnInfo field, FieldValue fValue, String operatorSymbol) throws ConnectorException
	{
		StringBuilder where = new StringBuilder();
		if(TextUtil.isEqual(operatorSymbol, "IN"))
			return buildInClause(field, fValue.getValues());
		
		String value;
		where.append(field.getAttribute("other:internalname")).append(" ");
		where.append(operatorSymbol).append(" ");
		
		// The number checks match on data type; a type outside the listed ones gets the column and
		// operator but no value.
		if (Types.VARCHAR == field.getDataType())
		{
			where.append("'").append(escapeStringValue(fValue.getValue())).append("'");
		}
		else if (Types.TIMESTAMP == field.getDataType())
		{
			value = VaultConnector.formatDate(fValue.getValue(), true);
			where.append("'").append(value).append("'");
		}		
		else if (Types.DATE == field.getDataType())
		{
			value = VaultConnector.formatDate(fValue.getValue(), false);
			where.append("'").append(value).append("'");
		}
		else if (Types.INTEGER == field.getDataType() || Types.DECIMAL == field.getDataType() || Types.DOUBLE == field.getDataType() || Types.BOOLEAN == field.getDataType() || Types.NUMERIC == field.getDataType())
		{
			where.append(fValue.getValue());
		}
		return where.toString();
		
	}
	
	/* Escapes backslashes and single quotes of a value placed in a quoted string literal
	 */
	private static String escapeStringValue(String value)
	{
		if (value == null)
			return value;
		// Backslashes are doubled before quotes are escaped, so the backslash added before a quote
		// is not doubled again; "a'b" becomes "a\'b".
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	/* Builds 'IN' clause as a list of OR-ed comparisons
	 */
	private String buildInClause(ColumnInfo field, List<String>valueList) throws ConnectorException
	{	
		
		StringBuilder where = new StringBuilder();
		where.append('(');

		for (int valueCount=0;valueCount<valueList.size();valueCount++)
		{
			if(valueCount>0)
				where.append(" OR ");

			where.append(field.getAttribute("other:internalname")).append(" = ");
		
			if (Types.VARCHAR == field.getDataType())
			{
				where.append("'").append(escapeStringValue(valueList.get(valueCount))).append("'");
			}
			else if (Types.TIMESTAMP == field.getDataType())
			{
				String value = VaultConnector.formatDate(valueList.get(valueCount), true);
				where.append("'").append(value).append("'");
			}		
			else if (Types.DATE == field.getDataType())
			{
				String value = VaultConnector.formatDate(valueList.get(valueCount), false);
				where.append("'").append(value).append("'");
			}
			else if (Types.INTEGER == field.getDataType() || Types.DECIMAL == field.getDataType() || Types.DOUBLE == field.getDataType() || Types.BOOLEAN == field.getDataType() || Types.NUMERIC == field.getDataType())
			{
				where.append(valueList.get(valueCount));
			}
		}
		where.append(')');

		return where.toString();
		
	}
	
	/* Builds query from filter, sort, select columns and offset nodes
	 * @return built query string
	 */
	public String buildQueryString() throws ConnectorException
	{ 
		for(SelectColumn selectItem : selectStatement.getColumns())
		{
			if (selectItem instanceof SelectAllColumn)
			{
				for (ColumnInfo field : table.getColumns())
				{
					queryBuilder.addColumn(field.getAttribute("other:internalname"));
				}
			} 
			else
			{	
				ColumnInfo column = table.getColumn(selectItem.getName());
				queryBuilder.addColumn(column.getAttribute("other:internalname"));
			}
		}
		//the MaxRows set by the server is only used when there isn't a limit clause
		queryBuilder.setFrom(location.getAttribute("other:internalname")); 
		// A limit set by addLimit or setPageSize wins; otherwise maxRows is applied unless it is
		// 1000.
		if (TextUtil.isEmpty(queryBuilder.getLimit()))
		{
			if(maxRows!=1000)
				queryBuilder.setLimit(maxRows+"");
		}

		//The queryBuilder is implicitly returned as the actual query string.
		return queryBuilder.build();
	}
	
	/**
	 * Returns true if no part of the query execution needs to be done 
	 * in-memory. This determination is made based on the
	 * 'queryable' property of the location node and of the selected columns.
	 * @return true if the whole query can be run by Vault
	 * @throws ConnectorException
	 */
	public boolean isQueryable() throws ConnectorException
	{
		if (needsQueryableCheck){
			needsQueryableCheck = false;
			updateQueryable();
		}
		return queryable;
	}
	
	
	@Override
	public String buildEndpoint() throws ConnectorException
	{
		String endpoint;
		endpoint = location.getAttribute("other:endpoint");
		this.requestPath = endpoint;
		
		if (TextUtil.isEqual(tableName, "ObjectWorkflows"))
		{
			// ObjectWorkflows needs UserId, or both ObjectName and RecordId, among the filters
			// before any request is built.
			if (!filters.containsKey("userid") && (!filters.containsKey("objectname") || !filters.containsKey("recordid")))
        	{
        		throw ErrorFactory.create("500", 
        			    		"Either {0} and {1} or {2} must be specified to query from this table.", 
        			    		new String[]{ "ObjectName", "RecordId", "UserId"});
        		
        	}
		}
		else if (TextUtil.isEqual(tableName, "ObjectWorkflowTasks") && !filters.containsKey("assigneeid"))
        	if (!filters.containsKey("objectname") || !filters.containsKey("recordid"))
        	{
        		throw ErrorFactory.create("500", 
        			    		"Either {0} and {1} or {2} must be specified to query from this table.", 
        			    		new String[]{ "ObjectName", "RecordId", "AssigneeId"});
        	}
		// Chooses between the endpoint and the single-record endpoint by the filters
		String singlePathEndpoint = location.getAttribute("other:selectsingleendpoint");
		// The single-record endpoint is only considered when the location declares one; the
		// filters then choose between the two paths.
		if (!TextUtil.isEmpty(singlePathEndpoint)) {
			String endpointArray[] = {endpoint, singlePathEndpoint};
			this.requestPath = resolveEndpoint(filters, endpointArray, true, true, false, this.singleEndpoint);
		}

		Enumeration keys = filters.keys();
		String key; 
		StringBuilder url = new StringBuilder();
		List<QueryParam> pathParams = new ArrayList<QueryParam>();
		
		while(keys.hasMoreElements()) 
		{
			key = (String) keys.nextElement();
			FilterEntry fe = filters.get(key);
			// Entries without a column or not marked as path parameters become query parameters:
			// the first gets "?", the rest "&", in the map's key order.
			if (fe.getColumn() == null || !TextUtil.toBoolean(fe
					.getColumn().getAttribute("other:ispathparameter"), false))
			{
				url.append(TextUtil.isEqual(url.toString(), "") ? "?" : "&");
				if (fe.getColumn() != null)
				{	
					url.append(fe.getColumn().getAttribute("other:internalname")).append("=").append(TextUtil.urlEncode(fe.getValue()));
				}
				else
					url.append(key).append("=").append(TextUtil.urlEncode(fe.getValue()));
			} 
			else
			{
				pathParams.add(new QueryParam(key, fe.getValue()));
			}
		}
		// Path parameters are applied to the chosen endpoint before the query string is appended.
		this.requestPath = RestClient.applyPathParameters(pathParams, new String[] {this.requestPath});	
		return this.requestPath = this.requestPath+url.toString();
	}
	
	public void setPageSize(int pageSize)
	{
		queryBuilder.setLimit(pageSize+"");
	}
	
	public void setStartRow(int startRow)
	{
		queryBuilder.setOffset(firstRow + startRow + "");
	}
	
	public void recordUnsupported(FilterNode node)
	{
		if (!unsupportedNodes.contains(node))
		{
			unsupportedNodes.add(node);
		}	
	}
	
	public List<Object> getUnsupportedNodes()
	{
		return unsupportedNodes;
	}
	
	public int getLimit()
	{
		return limit;
	}
	
	public void setSingleEndpoint(boolean singleEndpoint)
	{
		this.singleEndpoint = singleEndpoint;
	}
	
	public boolean isFieldFound()
	{
		return fieldFound;
	}
	
	private void updateQueryable() throws ConnectorException
	{
		queryable =  TextUtil.toBoolean(location.getAttribute("other:queryable"), false)
					&& areColumnsQueryable(selectStatement.getColumns());
	}
}
