/*
 * Stand-in for the Veeva Vault REST API, used by the tests and the README; not the real service.
 * A small HTTP server on 127.0.0.1 that answers the calls the driver makes, computing every reply
 * from the request and the data file (stubs/vault/vault-data.json). Changes live in memory only.
 */
package vaultstub;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The Vault stand-in. Log in as {@code tester@example.com} / {@code secret}. Start it with
 * {@link #start(int, String)} (port 0 picks a free port) or from the command line:
 * {@code VaultStandIn [port [dataFile]]}. The server page size is 3 unless the system property
 * {@code vaultstub.pagesize} or {@link #start(int, String, int)} says otherwise.
 */
public final class VaultStandIn implements HttpHandler {
	private static final ObjectMapper JSON = new ObjectMapper();
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
	private static final Pattern API = Pattern.compile("/api/v([^/]+)(/.*)");
	private static final Pattern TOKEN_PATH = Pattern.compile("(/[^/]+)?/oauth2(/v2\\.0)?/token");
	private static final String READ_ONLY = "id|status__v|major_version_number__v|minor_version_number__v|created_by__v|document_creation_date__v|version_modified_date__v|locked__v|filename__v";

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final ObjectNode data;
	private final int pageSize;
	private final List<String> queryLog = Collections.synchronizedList(new ArrayList<String>());
	/** "METHOD /path" of each API call, e.g. to see when the driver crawls the objects again. */
	private final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());
	/** Session ids, and OAuth grants keyed "code:", "refresh:" or "access:" + value, each to a user name. */
	private final Map<String, String> sessions = new HashMap<String, String>(), grants = new HashMap<String, String>();
	/** next_page token -> the rows of a query still being paged. */
	private final Map<String, Cursor> cursors = new HashMap<String, Cursor>();
	private boolean echo;

	/** A failed Vault call: answered as responseStatus FAILURE with one error. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String type;
		final int status;

		Fail(int status, String type, String message) {
			super(message);
			this.type = type;
			this.status = status;
		}
	}

	/** The rows of a query, kept so its next_page can be fetched. */
	static final class Cursor {
		List<ObjectNode> rows;
		int pageSize;
	}

	/** One request: the API version, the path below it in segments, parameters, uploaded files, the user. */
	static final class Req {
		HttpExchange ex;
		String method, version, path;
		String[] seg;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, String> fileNames = new HashMap<String, String>();
		ObjectNode user;

		String param(String name) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? null : v;
		}

		int intParam(String name, int dflt) {
			try {
				return param(name) == null ? dflt : Integer.parseInt(param(name));
			} catch (NumberFormatException e) {
				throw fail("INVALID_DATA", "Invalid value for parameter [" + name + "].");
			}
		}

		/** True when the method and the path below the version match; "*" matches any one segment. */
		boolean is(String method, String... pattern) {
			if (!this.method.equals(method) || seg.length != pattern.length)
				return false;
			for (int i = 0; i < pattern.length; i++)
				if (!pattern[i].equals("*") && !pattern[i].equalsIgnoreCase(seg[i]))
					return false;
			return true;
		}
	}

	private VaultStandIn(int port, String dataFile, int pageSize) throws IOException {
		data = (ObjectNode) JSON.readTree(new File(dataFile == null ? "stubs/vault/vault-data.json" : dataFile));
		this.pageSize = pageSize;
		for (String kind : new String[] { "code", "refresh", "access" }) {
			Iterator<Map.Entry<String, JsonNode>> it = data.path("oauth").path(kind.equals("code") ? "codes" : kind + "_tokens").fields();
			while (it.hasNext()) {
				Map.Entry<String, JsonNode> e = it.next();
				grants.put(kind + ":" + e.getKey(), e.getValue().asText());
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(pool);
		server.start();
	}

	public static VaultStandIn start(int port, String dataFile) throws IOException {
		// The default of 3 rows per page is far below Vault's own default VQL page size of 1000,
		// so paging and next_page links already appear with only a few records in the data file.
		return start(port, dataFile, Integer.getInteger("vaultstub.pagesize", 3));
	}

	public static VaultStandIn start(int port, String dataFile, int pageSize) throws IOException {
		return new VaultStandIn(port, dataFile, Math.max(1, pageSize));
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** Each VQL statement received, in order. */
	public List<String> getQueryLog() {
		synchronized (queryLog) {
			return new ArrayList<String>(queryLog);
		}
	}

	public List<String> getRequestLog() {
		synchronized (requestLog) {
			return new ArrayList<String>(requestLog);
		}
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Serves until killed: args are the port (default 8080) and the data file; each VQL is logged. */
	public static void main(String[] args) throws IOException {
		VaultStandIn vault = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
		vault.echo = true;
		System.out.println("Vault stand-in serving " + vault.getUrl() + " (user tester@example.com, password secret)");
	}

	// ---------------------------------------------------------------- HTTP plumbing

	public void handle(HttpExchange ex) throws IOException {
		try {
			Req q = new Req();
			q.ex = ex;
			q.method = ex.getRequestMethod().toUpperCase();
			readParams(q);
			String path = ex.getRequestURI().getPath();
			Matcher api = API.matcher(path);
			synchronized (this) {
				if (api.matches()) {
					q.version = api.group(1);
					q.path = api.group(2).replaceAll("/+$", "");
					q.seg = q.path.length() <= 1 ? new String[0] : q.path.substring(1).split("/");
					if (!q.is("POST", "auth"))
						q.user = sessionUser(ex);
					route(q);
				} else if (path.matches("/auth/oauth/session/[^/]+") && q.method.equals("POST"))
					openIdSession(q, path.substring(path.lastIndexOf('/') + 1));
				else if (TOKEN_PATH.matcher(path).matches() && q.method.equals("POST"))
					token(q);
				else
					throw new Fail(404, "MALFORMED_URL", "The resource [" + path + "] does not exist.");
			}
		} catch (Fail f) {
			send(ex, f.status, failure(f.type, f.getMessage()));
		} catch (RuntimeException e) {
			send(ex, 500, failure("UNEXPECTED_ERROR", String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	private static ObjectNode failure(String type, String message) {
		ObjectNode r = JSON.createObjectNode().put("responseStatus", "FAILURE");
		r.putArray("errors").addObject().put("type", type).put("message", message);
		return r;
	}

	private static Fail fail(String type, String message) {
		return new Fail(200, type, message); // Vault tells failures in the body, with HTTP 200
	}

	/** Query string, then the body: form fields or multipart parts (fields and files). */
	private static void readParams(Req q) throws IOException {
		parseForm(q.ex.getRequestURI().getRawQuery(), q.params);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		InputStream in = q.ex.getRequestBody();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) > 0;)
			buf.write(chunk, 0, n);
		byte[] body = buf.toByteArray();
		String type = String.valueOf(q.ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher b = Pattern.compile("(?i)multipart/.*boundary=\"?([^\";]+)").matcher(type);
		if (b.find())
			parseMultipart(new String(body, StandardCharsets.ISO_8859_1), "--" + b.group(1), q);
		else if (body.length > 0 && !type.toLowerCase().contains("json"))
			parseForm(new String(body, StandardCharsets.UTF_8), q.params);
	}

	private static void parseForm(String text, Map<String, String> into) throws IOException {
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty())
				into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** The body is read as ISO-8859-1, which maps bytes one to one, so parts can be cut as text. */
	private static void parseMultipart(String s, String delim, Req q) {
		for (int pos = s.indexOf(delim), next; pos >= 0 && !s.startsWith("--", pos + delim.length()); pos = next) {
			next = s.indexOf(delim, pos + delim.length());
			if (next < 0)
				break;
			String part = s.substring(pos + delim.length(), next);
			int split = part.indexOf("\r\n\r\n");
			if (split < 0)
				continue;
			String head = part.substring(0, split), content = part.substring(split + 4).replaceFirst("\r\n$", "");
			String name = headerAttr(head, "name"), file = headerAttr(head, "filename");
			if (file != null) {
				q.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
				q.fileNames.put(name, utf8(file));
			} else if (name != null)
				q.params.put(name, utf8(content));
		}
	}

	private static String utf8(String latin1) {
		return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	private static String headerAttr(String head, String attr) {
		Matcher m = Pattern.compile("(?i)[;\\s]" + attr + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static void send(HttpExchange ex, int status, JsonNode body) throws IOException {
		send(ex, status, "application/json;charset=UTF-8", JSON.writeValueAsBytes(body));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	// ---------------------------------------------------------------- routing

	private void route(Req q) throws IOException {
		JsonNode r;
		String[] s = q.seg;
		requestLog.add(q.method + " " + q.path);
		if (q.is("POST", "auth"))
			r = login(q);
		else if (q.is("POST", "query") || q.is("GET", "query"))
			r = query(q, q.param("q"));
		else if (q.is("GET", "query", "*") || q.is("POST", "query", "*"))
			r = nextPage(q);
		else if (q.is("GET", "metadata", "vobjects"))
			r = vobjects(q);
		else if (q.is("GET", "metadata", "vobjects", "*"))
			r = vobjectMetadata(q, s[2]);
		else if (q.is("GET", "metadata", "objects", "documents", "properties"))
			r = ok().set("properties", properties("documentProperties", true));
		else if (q.is("GET", "metadata", "objects", "users") || q.is("GET", "metadata", "objects", "workflows"))
			r = ok().set("properties", properties(s[2].toLowerCase().replaceAll("s$", "Properties"), true));
		else if (q.is("GET", "metadata", "objects", "groups"))
			r = ok().set("properties", properties("groupProperties", false));
		else if (q.is("GET", "metadata", "objects", "documents", "templates"))
			r = ok().set("data", properties("templateProperties", false));
		else if (q.is("GET", "objects", "documents") || q.is("GET", "objects", "users"))
			r = startPage(q, rows(data.path(s[1].toLowerCase())), s[1].toLowerCase(), s[1].toLowerCase().replaceAll("s$", ""));
		else if (q.is("POST", "objects", "documents"))
			r = createDocument(q);
		else if (q.is("GET", "objects", "documents", "templates"))
			r = offsetPage(q, rows(data.path("templates")), "data", null);
		else if (q.is("GET", "objects", "documents", "*"))
			r = document(q, document(s[2]));
		else if (q.is("POST", "objects", "documents", "*"))
			r = createVersion(q, document(s[2]));
		else if (q.is("PUT", "objects", "documents", "*"))
			r = updateDocument(q, document(s[2]));
		else if (q.is("GET", "objects", "documents", "*", "file")) {
			download(q, document(s[2]));
			return;
		} else if (q.is("POST", "objects", "documents", "*", "lock") || q.is("DELETE", "objects", "documents", "*", "lock"))
			r = lock(q, document(s[2]), q.method.equals("POST"));
		else if (q.is("GET", "objects", "documents", "*", "audittrail"))
			r = offsetPage(q, inPeriod(q, matching("auditTrail", "_doc", document(s[2]).path("id").asText()), "Timestamp"), "data", null);
		else if (q.is("GET", "objects", "documents", "*", "roles") || q.is("GET", "objects", "documents", "*", "roles", "*"))
			r = documentRoles(q, document(s[2]));
		else if (q.is("GET", "objects", "documents", "*", "versions", "*", "*", "relationships"))
			r = offsetPage(q, matching("documentRelationships", "_doc", version(q).path("id").asText()), "relationships", "relationship");
		else if (q.is("GET", "objects", "documents", "*", "versions", "*", "*", "lifecycle_actions"))
			r = lifecycleActions(q, version(q));
		else if (q.is("GET", "objects", "groups"))
			r = offsetPage(q, rows(data.path("groups")), "groups", "group");
		else if (q.is("GET", "objects", "groups", "*") || q.is("GET", "objects", "users", "*")) {
			String list = s[1].toLowerCase(), one = list.replaceAll("s$", "");
			r = ok();
			((ObjectNode) r).putArray(list).addObject().set(one, clean(find(rows(data.path(list)), "id", s[2], one)));
		} else if (q.is("GET", "objects", "deletions", "documents"))
			r = offsetPage(q, inPeriod(q, rows(data.path("deletedDocuments")), "date_deleted"), "data", null);
		else if (q.is("GET", "objects", "deletions", "vobjects", "*"))
			r = offsetPage(q, inPeriod(q, rows(vobject(s[3]).path("deleted")), "date_deleted"), "data", null);
		else if (q.is("GET", "objects", "objectworkflows"))
			r = objectWorkflows(q, "objectWorkflows", "participant");
		else if (q.is("GET", "objects", "objectworkflows", "tasks"))
			r = objectWorkflows(q, "objectWorkflowTasks", "assignee__v");
		else if (q.is("GET", "configuration", "role_assignment_rule"))
			r = offsetPage(q, filter(q, rows(data.path("roleAssignmentRules")), "lifecycle__v", "role__v"), "data", null);
		else if (q.is("GET", "configuration", "objecttype"))
			r = offsetPage(q, objectTypes(), "data", null);
		else if (q.is("GET", "vobjects", "*", "*", "roles") || q.is("GET", "vobjects", "*", "*", "audittrail")) {
			find(rows(vobject(s[1]).path("records")), "id", s[2], "record");
			List<ObjectNode> hits = matching(matching(s[3].equals("roles") ? "objectRoles" : "auditTrail", "_object", s[1]), "_record", s[2]);
			r = offsetPage(q, s[3].equals("roles") ? hits : inPeriod(q, hits, "Timestamp"), "data", null);
		} else
			throw new Fail(404, "MALFORMED_URL", "The resource [" + q.method + " " + q.path + "] does not exist.");
		send(q.ex, 200, r);
	}

	// ---------------------------------------------------------------- sessions and OAuth

	private ObjectNode login(Req q) {
		String name = q.param("username"), password = q.param("password");
		if (name == null || password == null)
			throw fail("PARAMETER_REQUIRED", "Missing required parameter [" + (name == null ? "username" : "password") + "].");
		ObjectNode user = userByName(name);
		if (user == null || !password.equals(data.path("passwords").path(user.path("user_name__v").asText()).asText(null)))
			throw fail("USERNAME_OR_PASSWORD_INCORRECT", "Authentication failed for user: " + name);
		return session(q, user);
	}

	/** Opens a session for an active user and tells its id, the user and the vault. */
	private ObjectNode session(Req q, ObjectNode user) {
		if (!user.path("active__v").asBoolean())
			throw fail("INACTIVE_USER", "User is inactive: " + user.path("user_name__v").asText());
		String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		sessions.put(id, user.path("user_name__v").asText());
		JsonNode vault = data.path("vault");
		ObjectNode r = ok().put("sessionId", id).put("userId", user.path("id").asLong()).put("vaultId", vault.path("id").asLong());
		r.putArray("vaultIds").addObject().put("id", vault.path("id").asLong()).put("name", vault.path("name").asText())
				.put("url", "http://" + q.ex.getRequestHeaders().getFirst("Host") + "/api");
		return r;
	}

	/** The user of the session id in the Authorization header, given raw or as "Bearer id". */
	private ObjectNode sessionUser(HttpExchange ex) {
		String name = sessions.get(bearer(ex));
		if (name == null)
			throw fail("INVALID_SESSION_ID", "Invalid or expired session ID.");
		return userByName(name);
	}

	private static String bearer(HttpExchange ex) {
		String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).trim();
		return auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : auth;
	}

	/** The OpenID Connect session endpoint: a valid access token for a known profile opens a session. */
	private void openIdSession(Req q, String profile) throws IOException {
		if (!data.path("oauth").path("profiles").toString().contains("\"" + profile + "\""))
			throw fail("INVALID_DATA", "Unknown OAuth 2.0 / OpenID Connect profile [" + profile + "].");
		String user = grants.get("access:" + bearer(q.ex));
		if (user == null)
			throw fail("INVALID_SESSION_ID", "The access token is invalid or expired.");
		if (!knownClient(q, false))
			throw fail("INVALID_DATA", "Unknown client id [" + q.param("client_id") + "].");
		if (q.param("vaultDNS") == null)
			throw fail("PARAMETER_REQUIRED", "Missing required parameter [vaultDNS].");
		send(q.ex, 200, session(q, userByName(user)));
	}

	/** An Azure AD style token endpoint: an issued code or a refresh token buys new tokens. */
	private void token(Req q) throws IOException {
		String grant = String.valueOf(q.param("grant_type"));
		String user = grant.equals("authorization_code") ? grants.get("code:" + q.param("code"))
				: grant.equals("refresh_token") ? grants.get("refresh:" + q.param("refresh_token")) : null;
		ObjectNode r = JSON.createObjectNode();
		if (!grant.matches("authorization_code|refresh_token"))
			r.put("error", "unsupported_grant_type").put("error_description", "The grant type [" + grant + "] is not supported.");
		else if (!knownClient(q, true))
			r.put("error", "invalid_client").put("error_description", "The client id or secret is not valid.");
		else if (user == null)
			r.put("error", "invalid_grant").put("error_description", "The " + (grant.equals("refresh_token") ? "refresh token" : "authorization code") + " is invalid or expired.");
		else {
			String access = "access-" + UUID.randomUUID(), refresh = "refresh-" + UUID.randomUUID();
			grants.put("access:" + access, user);
			grants.put("refresh:" + refresh, user);
			r.put("token_type", "Bearer").put("scope", "openid offline_access").put("expires_in", 3600).put("ext_expires_in", 3600)
					.put("access_token", access).put("refresh_token", refresh);
		}
		send(q.ex, !r.has("error") ? 200 : r.path("error").asText().equals("invalid_client") ? 401 : 400, r);
	}

	/** A client id (and secret) given must be the registered one; missing ones are not checked. */
	private boolean knownClient(Req q, boolean withSecret) {
		JsonNode o = data.path("oauth");
		return (q.param("client_id") == null || q.param("client_id").equals(o.path("client_id").asText()))
				&& (!withSecret || q.param("client_secret") == null || q.param("client_secret").equals(o.path("client_secret").asText()));
	}

	// ---------------------------------------------------------------- VQL

	private ObjectNode query(Req q, String vql) {
		if (vql == null)
			throw fail("PARAMETER_REQUIRED", "Missing required parameter [q].");
		queryLog.add(vql);
		if (echo)
			System.out.println("VQL: " + vql);
		Vql v;
		JsonNode src;
		try {
			v = Vql.parse(vql);
			src = source(v.from);
			Map<String, String> known = new LinkedHashMap<String, String>();
			for (JsonNode f : src.path("fields"))
				known.put(f.path("name").asText().toLowerCase(), f.path("name").asText());
			v.resolve(known);
		} catch (IllegalArgumentException e) {
			throw fail("INVALID_DATA", e.getMessage());
		}
		Cursor c = new Cursor();
		c.rows = v.run(rows(src.path("records")));
		c.pageSize = v.pageSize > 0 ? Math.min(v.pageSize, pageSize) : pageSize;
		String token = UUID.randomUUID().toString().replace("-", "");
		cursors.put(token, c);
		ObjectNode r = queryPage(q, c, token, 0);
		if ("true".equalsIgnoreCase(q.ex.getRequestHeaders().getFirst("X-VaultAPI-DescribeQuery"))) {
			ObjectNode d = r.putObject("queryDescribe");
			d.putObject("object").put("name", v.from.toLowerCase()).put("label", src.path("label").asText()).put("label_plural", src.path("label_plural").asText());
			ArrayNode fields = d.putArray("fields");
			for (String name : v.fields)
				fields.add(matching(rows(src.path("fields")), "name", name).get(0).deepCopy().without("localized_data"));
		}
		return r;
	}

	/** GET (or POST) of a next_page link: /query/{token}?pagesize=..&pageoffset=.. */
	private ObjectNode nextPage(Req q) {
		Cursor c = cursors.get(q.seg[1]);
		if (c == null)
			throw fail("INVALID_DATA", "Invalid or expired query page [" + q.seg[1] + "].");
		return queryPage(q, c, q.seg[1], q.intParam("pageoffset", 0));
	}

	private ObjectNode queryPage(Req q, Cursor c, String token, int offset) {
		ObjectNode r = ok();
		int end = Math.min(c.rows.size(), offset + c.pageSize);
		ObjectNode details = r.putObject("responseDetails").put("pagesize", c.pageSize).put("pageoffset", offset)
				.put("size", Math.max(0, end - offset)).put("total", c.rows.size());
		if (end < c.rows.size())
			details.put("next_page", "/api/v" + q.version + "/query/" + token + "?pagesize=" + c.pageSize + "&pageoffset=" + end);
		ArrayNode rows = r.putArray("data");
		for (int i = offset; i < end; i++)
			rows.add(c.rows.get(i));
		return r;
	}

	/** What FROM names: documents, users, workflows or a Vault object, as label, label_plural, records, fields. */
	private JsonNode source(String from) {
		String name = from.toLowerCase();
		if (name.matches("documents|users|workflows")) {
			ObjectNode s = JSON.createObjectNode().put("label", name.replaceAll("s$", "")).put("label_plural", name);
			s.set("records", data.path(name));
			s.set("fields", data.path(name.replaceAll("s$", "Properties")));
			return s;
		}
		if (!data.path("objects").has(name))
			throw new IllegalArgumentException("Object [" + from + "] does not exist or cannot be queried.");
		return data.path("objects").path(name);
	}

	// ---------------------------------------------------------------- metadata

	private ObjectNode vobjects(Req q) {
		ObjectNode r = ok();
		ArrayNode list = r.putArray("objects");
		Iterator<Map.Entry<String, JsonNode>> it = data.path("objects").fields();
		while (it.hasNext()) {
			Map.Entry<String, JsonNode> e = it.next();
			JsonNode o = e.getValue();
			list.addObject().put("url", "/api/v" + q.version + "/metadata/vobjects/" + e.getKey()).put("label", o.path("label").asText())
					.put("name", e.getKey()).put("label_plural", o.path("label_plural").asText()).put("prefix", o.path("prefix").asText())
					.put("source", "standard").putArray("status").add("active__v");
		}
		return r;
	}

	/** An object's fields and relationships; loc=true keeps the localized labels. */
	private ObjectNode vobjectMetadata(Req q, String name) {
		boolean loc = "true".equalsIgnoreCase(q.param("loc"));
		ObjectNode obj = JSON.createObjectNode().put("name", name).put("url", "/api/v" + q.version + "/metadata/vobjects/" + name);
		obj.setAll((ObjectNode) vobject(name).deepCopy());
		obj.remove(Arrays.asList("records", "deleted", "types"));
		for (JsonNode f : obj.path("fields"))
			if (!loc)
				((ObjectNode) f).remove("localized_data");
		if (!loc)
			obj.remove("localized_data");
		return ok().set("object", obj);
	}

	/** Property lists; "queryable" defaults to whether the source can be queried with VQL. */
	private ArrayNode properties(String key, boolean queryable) {
		ArrayNode out = JSON.createArrayNode();
		for (JsonNode p : data.path(key)) {
			ObjectNode c = p.deepCopy();
			out.add(c.has("queryable") ? c : c.put("queryable", queryable));
		}
		return out;
	}

	private List<ObjectNode> objectTypes() {
		List<ObjectNode> out = new ArrayList<ObjectNode>();
		Iterator<Map.Entry<String, JsonNode>> it = data.path("objects").fields();
		while (it.hasNext()) {
			Map.Entry<String, JsonNode> e = it.next();
			for (JsonNode t : e.getValue().path("types"))
				out.add(((ObjectNode) t.deepCopy()).put("Object", e.getKey()));
		}
		return out;
	}

	private JsonNode vobject(String name) {
		if (!data.path("objects").has(name))
			throw fail("INVALID_DATA", "Object [" + name + "] does not exist.");
		return data.path("objects").path(name);
	}

	// ---------------------------------------------------------------- documents

	private ObjectNode document(String id) {
		return find(rows(data.path("documents")), "id", id, "document");
	}

	private ObjectNode document(Req q, ObjectNode d) {
		ObjectNode r = ok().set("document", clean(d));
		ArrayNode versions = r.putArray("versions");
		for (String v : versions(d))
			versions.addObject().put("number", v).put("value", "/api/v" + q.version + "/objects/documents/" + q.seg[2] + "/versions/" + v.replace('.', '/'));
		return r;
	}

	/** All versions of a document, the current one last. */
	private static List<String> versions(JsonNode d) {
		List<String> out = new ArrayList<String>();
		for (JsonNode v : d.path("_versions"))
			out.add(v.asText());
		out.add(d.path("major_version_number__v").asInt() + "." + d.path("minor_version_number__v").asInt());
		return out;
	}

	/** The document of a .../documents/{id}/versions/{major}/{minor}/... path, when that version exists. */
	private ObjectNode version(Req q) {
		ObjectNode d = document(q.seg[2]);
		if (!versions(d).contains(q.seg[4] + "." + q.seg[5]))
			throw fail("INVALID_DATA", "Invalid version [" + q.seg[4] + "." + q.seg[5] + "] of document [" + q.seg[2] + "].");
		return d;
	}

	private ObjectNode createDocument(Req q) {
		for (String required : new String[] { "name__v", "type__v", "lifecycle__v" })
			if (q.param(required) == null)
				throw fail("PARAMETER_REQUIRED", "Missing required parameter [" + required + "].");
		int id = 0; // one above every id used, deleted ones included
		for (JsonNode d : data.path("documents"))
			id = Math.max(id, d.path("id").asInt());
		for (JsonNode d : data.path("deletedDocuments"))
			id = Math.max(id, d.path("id").asInt());
		ObjectNode d = JSON.createObjectNode().put("id", ++id);
		setFields(q, d, true);
		((ArrayNode) data.path("documents")).add(d);
		d.put("status__v", lifecycle(d).path("states").path(0).asText()).put("major_version_number__v", 0).put("minor_version_number__v", 1)
				.put("created_by__v", q.user.path("id").asLong()).put("document_creation_date__v", now()).put("version_modified_date__v", now());
		storeFile(q, d);
		audit(q, d, "Create", null, null, null);
		return ok().put("responseMessage", "successfully created document").put("id", id);
	}

	private ObjectNode updateDocument(Req q, ObjectNode d) {
		ObjectNode before = d.deepCopy(), changed = d.deepCopy(); // all fields change or none
		setFields(q, changed, false);
		d.setAll(changed);
		for (String name : q.params.keySet())
			if (!String.valueOf(before.get(name)).equals(String.valueOf(d.get(name))))
				audit(q, d, "Edit Fields", name, before.hasNonNull(name) ? before.get(name).asText() : null, d.path(name).asText(null));
		d.put("version_modified_date__v", now());
		return ok().put("id", d.path("id").asLong());
	}

	/** Copies the request's fields onto a document, typed by the document properties. */
	private void setFields(Req q, ObjectNode d, boolean creating) {
		for (Map.Entry<String, String> e : q.params.entrySet()) {
			String name = e.getKey(), value = e.getValue();
			if (name.matches("suppressRendition|migration_mode"))
				continue;
			List<ObjectNode> prop = matching(rows(data.path("documentProperties")), "name", name);
			if (prop.isEmpty())
				throw fail("INVALID_DATA", "Unknown document field [" + name + "].");
			if (name.matches(READ_ONLY) || (!creating && name.equals("lifecycle__v")))
				throw fail("INVALID_DATA", "Field [" + name + "] cannot be set.");
			String type = prop.get(0).path("type").asText();
			try {
				if (value.isEmpty())
					d.putNull(name);
				else if (type.equals("Number"))
					d.put(name, new java.math.BigDecimal(value));
				else if (type.equals("Boolean"))
					d.put(name, Boolean.parseBoolean(value));
				else
					d.put(name, value);
			} catch (NumberFormatException x) {
				throw fail("INVALID_DATA", "Invalid value [" + value + "] for field [" + name + "].");
			}
		}
		lifecycle(d);
	}

	private JsonNode lifecycle(JsonNode d) {
		JsonNode l = data.path("lifecycles").path(d.path("lifecycle__v").asText());
		if (l.isMissingNode())
			throw fail("INVALID_DATA", "Invalid lifecycle [" + d.path("lifecycle__v").asText() + "].");
		return l;
	}

	/** POST /objects/documents/{id}: a new draft from the latest or an uploaded file; the minor version rises. */
	private ObjectNode createVersion(Req q, ObjectNode d) {
		String draft = q.param("createDraft");
		if (draft == null || draft.equals("uploadedContent") && !q.files.containsKey("file"))
			throw fail("PARAMETER_REQUIRED", "Missing required parameter [" + (draft == null ? "createDraft" : "file") + "].");
		if (!draft.matches("latestContent|uploadedContent"))
			throw fail("INVALID_DATA", "Invalid value [" + draft + "] for parameter [createDraft].");
		if (d.path("locked__v").asBoolean())
			throw fail("OPERATION_NOT_ALLOWED", "Cannot create a draft of a checked out document.");
		List<String> old = versions(d);
		d.withArray("_versions").add(old.get(old.size() - 1));
		d.put("minor_version_number__v", d.path("minor_version_number__v").asInt() + 1);
		d.put("status__v", lifecycle(d).path("states").path(0).asText()).put("version_modified_date__v", now());
		if (q.param("description__v") != null)
			d.put("description__v", q.param("description__v"));
		if (draft.equals("uploadedContent"))
			storeFile(q, d);
		audit(q, d, "Create Draft", null, null, null);
		return ok().put("responseMessage", "New draft successfully created").put("major_version_number__v", d.path("major_version_number__v").asInt())
				.put("minor_version_number__v", d.path("minor_version_number__v").asInt());
	}

	private void storeFile(Req q, ObjectNode d) {
		if (q.files.get("file") == null)
			return;
		d.put("filename__v", q.fileNames.get("file"));
		((ObjectNode) data.path("documentFiles")).put(d.path("id").asText(), new String(q.files.get("file"), StandardCharsets.UTF_8));
	}

	/** The source file, as an attachment; lockDocument=true checks the document out first. */
	private void download(Req q, ObjectNode d) throws IOException {
		JsonNode content = data.path("documentFiles").get(d.path("id").asText());
		if (content == null)
			throw fail("INVALID_DATA", "Document [" + d.path("id").asText() + "] has no source file.");
		if ("true".equalsIgnoreCase(q.param("lockDocument")))
			lock(q, d, true);
		audit(q, d, "Download Source", null, null, null);
		q.ex.getResponseHeaders().set("Content-Disposition", "attachment;filename=\"" + d.path("filename__v").asText("file") + "\"");
		send(q.ex, 200, "application/octet-stream", content.asText().getBytes(StandardCharsets.UTF_8));
	}

	/** Checks a document out to the user, or undoes that; another user's lock refuses both. */
	private ObjectNode lock(Req q, ObjectNode d, boolean on) {
		long by = d.path("_locked_by").asLong(-1), me = q.user.path("id").asLong();
		if (by >= 0 && by != me || on == (by == me))
			throw fail("OPERATION_NOT_ALLOWED", "Document [" + d.path("id").asText() + "] is "
					+ (by >= 0 && by != me ? "checked out by another user." : on ? "already checked out." : "not checked out."));
		d.put("locked__v", on);
		if (on)
			d.put("_locked_by", me);
		else
			d.remove("_locked_by");
		audit(q, d, on ? "Check Out" : "Undo Check Out", null, null, null);
		return ok().put("responseMessage", on ? "Document successfully checked out." : "Undo check out successful.");
	}

	private void audit(Req q, ObjectNode d, String action, String field, String oldValue, String newValue) {
		ArrayNode trail = (ArrayNode) data.path("auditTrail");
		String version = d.path("major_version_number__v").asInt() + "." + d.path("minor_version_number__v").asInt();
		ObjectNode a = trail.addObject().put("_doc", d.path("id").asLong()).put("Id", String.valueOf(trail.size())).put("Timestamp", now())
				.put("user_name", q.user.path("user_name__v").asText())
				.put("full_name", q.user.path("user_first_name__v").asText() + " " + q.user.path("user_last_name__v").asText())
				.put("Action", action).put("Item", d.path("name__v").asText() + " (" + version + ")");
		if (field != null)
			a.put("field_name", field).put("old_value", oldValue).put("new_value", newValue);
		a.put("Version", version);
	}

	private ObjectNode documentRoles(Req q, ObjectNode d) throws IOException {
		List<ObjectNode> roles = matching("documentRoles", "_doc", d.path("id").asText());
		if (q.seg.length == 5 && (roles = matching(roles, "Name", q.seg[4])).isEmpty())
			throw fail("INVALID_DATA", "Invalid role [" + q.seg[4] + "].");
		return offsetPage(q, roles, "documentRoles", null);
	}

	/** The user actions of the document's lifecycle in the document's state. */
	private ObjectNode lifecycleActions(Req q, ObjectNode d) throws IOException {
		List<ObjectNode> out = new ArrayList<ObjectNode>();
		for (ObjectNode a : matching(rows(lifecycle(d).path("actions")), "state__v", d.path("status__v").asText()))
			out.add(a.deepCopy().put("lifecycle__v", d.path("lifecycle__v").asText()));
		return offsetPage(q, out, "lifecycle_actions__v", null);
	}

	private ObjectNode objectWorkflows(Req q, String key, String person) throws IOException {
		if (q.param(person) == null && (q.param("object__v") == null || q.param("record_id__v") == null))
			throw fail("PARAMETER_REQUIRED", "Either object__v and record_id__v or " + person + " must be specified.");
		return offsetPage(q, filter(q, rows(data.path(key)), "object__v", "record_id__v", "status__v", person), "data", null);
	}

	// ---------------------------------------------------------------- lists and paging

	private static ObjectNode ok() {
		return JSON.createObjectNode().put("responseStatus", "SUCCESS");
	}

	private static List<ObjectNode> rows(JsonNode array) {
		List<ObjectNode> out = new ArrayList<ObjectNode>();
		for (JsonNode n : array)
			out.add((ObjectNode) n);
		return out;
	}

	/** Rows of a top-level list (or of a list) whose key has the given value, compared as text. */
	private List<ObjectNode> matching(String list, String key, String value) {
		return matching(rows(data.path(list)), key, value);
	}

	private static List<ObjectNode> matching(List<ObjectNode> rows, String key, String value) {
		List<ObjectNode> out = new ArrayList<ObjectNode>();
		for (ObjectNode r : rows)
			if (r.path(key).asText().equals(value))
				out.add(r);
		return out;
	}

	private static ObjectNode find(List<ObjectNode> rows, String key, String value, String what) {
		List<ObjectNode> hit = matching(rows, key, value);
		if (hit.isEmpty())
			throw fail("INVALID_DATA", "Invalid " + what + " id [" + value + "].");
		return hit.get(0);
	}

	/** Keeps rows whose listed keys equal the query parameters given; a "_key" list of values matches any one. */
	private static List<ObjectNode> filter(Req q, List<ObjectNode> rows, String... keys) {
		List<ObjectNode> out = new ArrayList<ObjectNode>();
		next: for (ObjectNode r : rows) {
			for (String k : keys) {
				String want = q.param(k);
				if (want != null && !r.path(k).asText().equals(want) && !("," + r.path("_" + k).asText() + ",").contains("," + want + ","))
					continue next;
			}
			out.add(r);
		}
		return out;
	}

	/** Keeps rows whose date lies within start_date and end_date when they are given. */
	private static List<ObjectNode> inPeriod(Req q, List<ObjectNode> rows, String key) {
		Long[] range = new Long[2];
		for (int i = 0; i < 2; i++) {
			String name = i == 0 ? "start_date" : "end_date";
			if (q.param(name) != null && (range[i] = Vql.date(q.param(name))) == null)
				throw fail("INVALID_DATA", "Invalid date [" + q.param(name) + "] for parameter [" + name + "].");
		}
		List<ObjectNode> out = new ArrayList<ObjectNode>();
		for (ObjectNode r : rows) {
			Long t = Vql.date(r.path(key).asText());
			if (t == null || (range[0] == null || t >= range[0]) && (range[1] == null || t <= range[1]))
				out.add(r);
		}
		return out;
	}

	/** A copy without the stand-in's bookkeeping keys (those starting with "_"). */
	private static ObjectNode clean(ObjectNode r) {
		ObjectNode c = r.deepCopy();
		Iterator<String> names = c.fieldNames();
		while (names.hasNext())
			if (names.next().startsWith("_"))
				names.remove();
		return c;
	}

	/** start/limit paging as /objects/documents and /objects/users page: size, start, limit at the top. */
	private ObjectNode startPage(Req q, List<ObjectNode> rows, String key, String wrap) {
		int start = q.intParam("start", 0), limit = Math.min(q.intParam("limit", pageSize), pageSize);
		int end = Math.max(start, Math.min(rows.size(), start + limit));
		ObjectNode r = ok().put("size", end - start).put("start", start).put("limit", limit);
		ArrayNode list = r.putArray(key);
		for (int i = start; i < end; i++)
			list.addObject().set(wrap, clean(rows.get(i)));
		return r;
	}

	/** offset/limit paging: responseDetails with page_size, offset, size, total and next_page. */
	private ObjectNode offsetPage(Req q, List<ObjectNode> rows, String key, String wrap) throws IOException {
		int offset = q.intParam("offset", 0), limit = Math.min(q.intParam("limit", pageSize), pageSize);
		int end = Math.max(offset, Math.min(rows.size(), offset + limit));
		ObjectNode r = ok();
		ObjectNode details = r.putObject("responseDetails").put("page_size", limit).put("offset", offset).put("size", end - offset).put("total", rows.size());
		if (end < rows.size()) {
			StringBuilder link = new StringBuilder("/api/v" + q.version + q.path + "?offset=" + end + "&limit=" + limit);
			for (Map.Entry<String, String> e : q.params.entrySet())
				if (!e.getKey().matches("offset|limit"))
					link.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			details.put("next_page", link.toString());
		}
		ArrayNode list = r.putArray(key);
		for (int i = offset; i < end; i++)
			list.add(wrap == null ? clean(rows.get(i)) : JSON.createObjectNode().set(wrap, clean(rows.get(i))));
		return r;
	}

	private ObjectNode userByName(String name) {
		for (JsonNode u : data.path("users"))
			if (u.path("user_name__v").asText().equalsIgnoreCase(name))
				return (ObjectNode) u;
		return null;
	}

	private static String now() {
		return STAMP.format(Instant.now());
	}
}
