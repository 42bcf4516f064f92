package AldaNo;

/**
 * The OAuth procedures against Azure AD (the identity provider of AuthScheme=AzureADOpenID), by
 * operationName: GetOAuthAuthorizationURL builds the URL a user opens to sign in;
 * GetOAuthAccessToken trades the code that URL returns (Verifier) for tokens, and
 * RefreshOAuthAccessToken a refresh token. Values come from the inputs, else the connection
 * properties (OAuthClientId, OAuthClientSecret, AzureTenant, CallbackURL, Scope, ...). The
 * scripts set IsOAuthOp, so no Vault login runs first.
 */
public class OAuthOperation extends BaseTask implements Task {

    /** Where Azure AD is; the system property lets tests point it elsewhere. */
    static String host() {
        String host = TextUtil.getProperty("cdata.jdbc.veevavault.oauthHost", "https://login.microsoftonline.com");
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    @Override
    public void execute(ServerContext serverContext) throws ConnectorException {
        super.initialize(serverContext);
        String op = settings.get("operationName");
        String base = host() + "/" + TextUtil.urlEncode(TextUtil.defaultIfEmpty(settings.get("AzureTenant"), "common")) + "/oauth2/v2.0/";
        // offline_access asks for a refresh token as well.
        String scope = TextUtil.defaultIfEmpty(settings.get("Scope"), "openid offline_access");
        String clientId = required("OAuthClientId");
        if (TextUtil.equalsIgnoreCase(op, "GetOAuthAuthorizationURL")) {
            StringBuilder url = new StringBuilder(base).append("authorize?client_id=").append(TextUtil.urlEncode(clientId))
                    .append("&response_type=code&redirect_uri=").append(TextUtil.urlEncode(required("CallbackUrl")))
                    .append("&scope=").append(TextUtil.urlEncode(scope));
            if (!TextUtil.isEmpty(settings.get("State")))
                url.append("&state=").append(TextUtil.urlEncode(settings.get("State")));
            // Prompt None leaves the choice to Azure AD.
            String prompt = TextUtil.defaultIfEmpty(settings.get("Prompt"), "select_account");
            if (!prompt.equalsIgnoreCase("None"))
                url.append("&prompt=").append(TextUtil.urlEncode(prompt));
            serverContext.setOutput("URL", url.toString());
            return;
        }
        StringBuilder form = new StringBuilder("client_id=").append(TextUtil.urlEncode(clientId));
        if (!TextUtil.isEmpty(settings.get("OAuthClientSecret")))
            form.append("&client_secret=").append(TextUtil.urlEncode(settings.get("OAuthClientSecret")));
        if (TextUtil.equalsIgnoreCase(op, "RefreshOAuthAccessToken"))
            form.append("&grant_type=refresh_token&refresh_token=").append(TextUtil.urlEncode(required("OAuthRefreshToken")));
        else {
            // The code comes back to the callback URL after the user signed in (WEB mode); this
            // driver opens no browser itself, so APP mode needs it as well.
            String code = TextUtil.coalesce(settings.get("Verifier"), settings.get("OAuthVerifier"));
            if (TextUtil.isEmpty(code))
                throw new ConnectorException("500", "Verifier is required: open the URL of GetOAuthAuthorizationURL, sign in and give the code it returns (AuthMode "
                        + TextUtil.defaultIfEmpty(settings.get("AuthMode"), "WEB") + ").");
            form.append("&grant_type=authorization_code&code=").append(TextUtil.urlEncode(code))
                    .append("&redirect_uri=").append(TextUtil.urlEncode(required("CallbackUrl")));
        }
        form.append("&scope=").append(TextUtil.urlEncode(scope));

        HttpRequest request = new HttpRequest(settings, RestClient.getHttpOptions(serverContext));
        request.setUrl(base + "token");
        request.setMethod("POST");
        request.setAccept("application/json");
        request.setContentType("application/x-www-form-urlencoded");
        request.setBody(form.toString());
        JsonPath json = CreateDocument.send(new HttpExecutor(request));
        String token = CreateDocument.value(json, "/json/access_token");
        if (TextUtil.isEmpty(token))
            throw new ConnectorException("500", "No access token was given: " + TextUtil.defaultIfEmpty(
                    CreateDocument.value(json, "/json/error_description"), TextUtil.defaultIfEmpty(CreateDocument.value(json, "/json/error"), "no reason given")));
        serverContext.setOutput("OAuthAccessToken", token);
        serverContext.setOutput("OAuthRefreshToken", CreateDocument.value(json, "/json/refresh_token"));
        serverContext.setOutput("ExpiresIn", CreateDocument.value(json, "/json/expires_in"));
    }

    /** A value of the inputs or connection properties that must be given. */
    private String required(String name) throws ConnectorException {
        String v = settings.get(name);
        if (TextUtil.isEmpty(v))
            throw new ConnectorException("500", name + " is required for " + settings.get("operationName") + ".");
        return v;
    }
}
