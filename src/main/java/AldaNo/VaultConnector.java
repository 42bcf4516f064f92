/*
 * Connects the task framework to a vault REST API. initialize creates the executor, query service
 * and request objects. configure then derives the versioned base URL and error paths, and either
 * sets the OAuth scheme or obtains a session id. Without OAuth, the session id is cached under
 * "_sessionid" in the shared session cache, so login runs only when that entry is empty. login
 * uses the request object built in initialize, so initialize has to run before a non-OAuth
 * configure. The static helpers translate schema types, operators, dates and URL query parameters.
 */
package AldaNo;

import java.sql.Types;

public class VaultConnector extends BaseTask {
	private static final String dateFormat = "yyyy-MM-dd";
	private static final String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	@Override
	public void initialize() throws ConnectorException{
		executor = new VaultExecutor();
		service = new VaultQuery();
		request = new VaultQueryRequest();
	}
	
	/**
	 * SELECT and GETDELETED are the only operation types reported as reads; every other type
	 * counts as a write.
	 */
	@Override
	public boolean isReadOperation(OperationType operationType){
		return operationType == OperationType.SELECT || operationType == OperationType.GETDELETED;
	}
	@Override
	public void configure(ServerContext context) throws ConnectorException{
		super.configure(context);
		// The base URL appends the API version: url U with APIVersion 24.1 gives U/api/v24.1.
		vaultUrl = properties.get("url");
		properties.set("baseurl", vaultUrl + "/api/v" + properties.get("APIVersion"));
		String errorNodes[] = new String[] { "/json/errors", "/json/responseMessage", "/json/responseStatus" };
		TextUtil.setErrorPaths(properties, errorNodes, new String[] { "" });
		// On the OAuth path, no session lookup or login happens; only the auth scheme is set.
		boolean oauth = TextUtil.toBoolean(properties.get("IsOAuthOp"), false);
		if (!oauth) {
			String sessionId;
			// An empty cached id counts as absent, so login runs and its result is stored for
			// later configure calls.
			if (!TextUtil.isEmpty(sessionCache.get("_sessionid")))
				sessionId = sessionCache.get("_sessionid");
			else {
				sessionId = login(context, properties);
				sessionCache.set("_sessionid", sessionId);
			}
			properties.set("sessionid", sessionId);
		} else
			properties.set("authScheme", "AzureADOpenID");
	}
	/**
	 * Writes the sign-in request settings into the record it is given, which configure passes as
	 * the connector's own properties. It then executes the request and returns the sessionid field
	 * of the first result row.
	 */
	private String login(ServerContext context, VaultObjectRecord record) throws ConnectorException {
		String url = "", postData = "", openIDClientId = "";
		String user = record.get("user"), password = record.get("password"), token = record.get("token"),
				clientId = record.get("client_id");
		String profileId = record.get("OpenIDConnectProfileID");
		// With no token, user and password are required and sent form-encoded to the auth
		// endpoint. With a token, a Bearer header is set and the OpenID profile id becomes the
		// last path segment of the session URL.
		if (TextUtil.isEmpty(token)) {
			if (TextUtil.isEmpty(user) || TextUtil.isEmpty(password))
				throw ErrorBuilder.create("500", "Username and Password must be specified.");
			String version = record.get("APIVersion");
			url = vaultUrl + "/api/v" + version + "/auth";
			postData = "username=" + TextUtil.urlEncode(user) + "&password=" + TextUtil.urlEncode(password);
			
		} else {
			record.set("authentication", "Bearer " + token);
			if (TextUtil.isEmpty(profileId))
				throw ErrorBuilder.formatted("500", "{0} connection property is required.", new String[] { "OpenIDConnectProfileID" });
			url = TextUtil.getProperty("cdata.jdbc.veevavault.openIdHost", "https://login.veevavault.com") + "/auth/oauth/session/" + profileId;
			if (!TextUtil.isEmpty(clientId))
				openIDClientId = "client_id=" + clientId;
			// The client id part and its "&" appear only when a client id is set:
			// "client_id=c&vaultDNS=U" versus just "vaultDNS=U".
			postData = openIDClientId
					+ (openIDClientId.length() > 0 ? "&" : "")
					+ "vaultDNS=" + vaultUrl;
		}
		record.set("postdata", postData);
		record.set("url", url);
		record.set("repeatelementxpath", "/json");
		record.set("requesttype", "post");
		record.set("encodingsensitiveattributes", "true");
		record.set("sensitiveresponseattributes","sessionId");
		request.attach(this);
		// Only the first returned row is read, so an empty result array makes the [0] index throw.
		return context.execute(request, record)[0].get("sessionid");
	}
	public VaultQuery getVaultService() {
		return (VaultQuery) service;
	}

	/**
	 * Copies the schema entry's name into ColumnName and turns its type, scale and subtype into a
	 * SQL type name through getSqlType. Every column gets the same fixed table name and the schema
	 * marker.
	 */
	public void addColumnSchema(VaultObjectRecord vaultObjectRecord, VaultObjectRecord schemaRecord)
			throws ConnectorException {
		vaultObjectRecord.set("ColumnName", schemaRecord.get("name"));
		vaultObjectRecord.set("DataTypeName",
				SqlTypeNames.getName(getSqlType(schemaRecord.get("type"), schemaRecord.get("scale"), schemaRecord.get("subtype"))));
		vaultObjectRecord.set("TableName", "passthrough table");
		vaultObjectRecord.set("@isschema", "true");
	}

	/**
	 * Unrecognised types fall back to VARCHAR. For Number, a Currency subtype wins whatever the
	 * scale; otherwise scale "2" gives DOUBLE and scale "0" gives NUMERIC.
	 */
	public static int getSqlType(String type, String decimalPlaces, String subType) throws ConnectorException {
		int typeValue = Types.VARCHAR;
		if (TextUtil.equalsIgnoreCase(type, "DateTime") || TextUtil.equalsIgnoreCase(type, "Calendar"))
			typeValue = Types.TIMESTAMP;
		else if (TextUtil.equalsIgnoreCase(type, "Date"))
			typeValue = Types.DATE;
		else if (TextUtil.equalsIgnoreCase(type, "Boolean"))
			typeValue = Types.BOOLEAN;
		else if (TextUtil.equalsIgnoreCase(type, "Number")) {
			if (TextUtil.equalsIgnoreCase(subType, "Currency")) {
				typeValue = Types.DECIMAL;
			} else {
				if (TextUtil.toInt(decimalPlaces, 0) > 0)
					typeValue = Types.DOUBLE;
				else
					typeValue = Types.NUMERIC;
			}
		}
		return typeValue;
	}

	/**
	 * Any operator not listed maps to an empty string. A null op throws, because equals is called
	 * on it.
	 */
	public static String getOperatorSymbol(Operator op) {
		if (op.equals(Operator.EQUAL)) {
			return "=";
		} else if (op.equals(Operator.NOT_EQUAL)) {
			return "!=";
		} else if (op.equals(Operator.SMALLER_EQUAL)) {
			return "<=";
		} else if (op.equals(Operator.SMALLER)) {
			return "<";
		} else if (op.equals(Operator.BIGGER_EQUAL)) {
			return ">=";
		} else if (op.equals(Operator.BIGGER)) {
			return ">";
		} else if (op.equals(Operator.IN)) {
			return "IN";
		} else if (op.equals(Operator.LIKE)) {
			return "LIKE";
		} else {
			return "";
		}
	}
	
	/**
	 * Both branches parse the input the same way and differ only in the output pattern: date-only,
	 * or a timestamp with milliseconds and zone offset.
	 */
	public static String formatDate(String date, boolean withTime) throws ConnectorException {
		if (withTime)
			return DateValue.parse(date, false, true).format(dateTimeFormat);
		return DateValue.parse(date, false, true).format(dateFormat);
	}
	
	/**
	 * The presence test is a plain substring match on the key. When it matches, the existing
	 * key=value pair is replaced using the value found by getQueryParam. Otherwise the pair is
	 * appended after "?" or "&": ("a?x=1", "y", "2") gives "a?x=1&y=2".
	 */
	public static String setQueryParam(String url,String key,String value)
	{
		if (url.contains(key)) {
			return TextUtil.replace(url, key + "=" + getQueryParam(url,key),
					key + "=" + value);
		}
		String newUrl= url + (url.contains("?") ? "&" : "?");
		newUrl += key + "=" + value;

		return newUrl;
		
	}
	
	/**
	 * Lowercases the key and cuts the URL from the key's first occurrence. It then skips the key
	 * plus one character (the '=') and reads up to the next '&' or the end. "a?x=1&y=2" with key
	 * "x" gives "1"; a key that does not occur gives null.
	 */
	public static String getQueryParam(String url,String key)
	{
		String lowerKey = key.toLowerCase();
		if (url.contains(lowerKey)) {
			url = url.substring(url.indexOf(lowerKey), url.length());
			if (url.contains("&"))
				url = url.substring(lowerKey.length() + 1, url.indexOf("&"));
			else
				url = url.substring(lowerKey.length() + 1, url.length());
		}
		else url=null;
		return url;
	}

	/**
	 * Only the SELECT kind is registered, and only once initialize has created the request.
	 */
	@Override
	protected void registerTypes() {
		if ( request != null ) {
			request.register(VaultSelectOperation.class, QueryOperation.Kind.SELECT);

		}
	}
}
