package AldaNo;

import java.util.ArrayList;

public class VaultCrawler extends ConnectorBase {

    /**
     * Vault username.
     */
    private String username;
    /**
     * Vault password.
     */
    private String password;
    /**
     * Keeps track of names already used for object types
     */
    private ArrayList<String> usedNames = new ArrayList<String>();
    /**
     * Uses Pluralized Vault object names as object type names.
     */
    private boolean useDisplayNames;
    /**
     * Uses simplified object names as object type names
     */
    private boolean useSimpleNames;

    /**
     * Initialize variables, get current settings, describe requests
     */
    @Override
    public void configure() throws ConnectorException {

        // initialize connector variables
        useDisplayNames = TextUtil.toBoolean(settings.get("usedisplaynames"), true);
        // Both flags default from settings: display names on, simple names off, when the setting
        // is absent.
        useSimpleNames = TextUtil.toBoolean(settings.get("usesimplenames"), false);

        // initialize the default object type definitions
        addBuiltInObjectTypes();
        // A crawled object whose name equals a built-in one's would be hidden behind it.
        for (ObjectTypeDefinition d : objectTypes) {
            usedNames.add(d.getName());
        }

        // set request variables for crawler
        VaultQueryRequest rq = (VaultQueryRequest) request;
        // Mappings are skipped because this request only lists object metadata, from which
        // addObjectType builds definitions.
        rq.setSkipMappings(true);
        // The crawl lists all Vault objects under the base url; each result row reaches
        // addObjectType.
        settings.set("url", settings.get("baseurl") + "/metadata/vobjects");
        settings.set("requesttype", requestType);
        settings.set("repeatelementxpath", "/json/objects");

        // execute request
        requestExecutor.execute(request, settings, this);

    }

    /**
     * Nothing to clean up
     */
    @Override
    public void finish() throws ConnectorException {
    }

    /**
     * Adds the object defined, parsed from the response
     */
    @Override
    public void addObjectType(VaultObjectRecord r) throws ConnectorException {

        // get the object name to use
        String name = "";
        // Display names use the plural label with spaces removed before formatting, so a label
        // like "Product Lines" becomes one word; labels without spaces are used unchanged.
        if (useDisplayNames) {
            name = r.getValue("label_plural");
            if (name.contains(" ")) {
                name = TextUtil.formatName(
                        TextUtil.replaceAll(name, " ", ""));
            }
        } else {
            // Without display names the internal name is used directly, so type names match the
            // Vault API names.
            name = r.getValue("name");
        }

        // get unique name and add object type name
        String typeName = TextUtil.uniqueName(usedNames, useSimpleNames ? TextUtil.toSimpleName(name) : name, true);
        ObjectTypeDefinition o = new ObjectTypeDefinition(typeName);

        // build metadata url
        String metadataUrl = serverUrl + r.getValue("url");

        // set object variables
        o.setProperty("other:metadataurl", metadataUrl);
        // The data endpoint is the metadata url with the first "metadata/" removed, so both urls
        // point at the same object.
        o.setProperty("other:endpoint", TextUtil.replaceFirst(metadataUrl, "metadata/", ""));
        // Deletions are looked up by internal name, not by the possibly renamed type name.
        o.setProperty("other:getdeletedendpoint", "/objects/deletions/vobjects/" + r.getValue("name"));
        o.setProperty("other:internalname", r.getValue("name"));
        o.setProperty("other:isvaultobject", "true");
        o.setProperty("other:queryable", "true");
        o.setProperty("other:metadatarepeatelement", "/json/object/fields");
        o.setProperty("other:repeatelement", "/json/data");

        // add object to returned collection
        o.setSourceName(r.getValue("name"));
        o.setUsername(username);
        o.setPassword(password);
        objectTypes.add(o);

    }

    /**
     * Describes the built-in Vault objects
     */
    private void addBuiltInObjectTypes() throws ConnectorException {

        // get username & password
        username = credentials.getUsername();
        // Credentials are copied to every built-in type, since each built-in type has its own
        // definition.
        password = credentials.getPassword();

        // add documents object
        ObjectTypeDefinition o = new ObjectTypeDefinition("Documents");
        o.setProperty("other:queryable", "true");
        o.setProperty("other:internalname", "documents");
        o.setProperty("other:endpoint", "/objects/documents");
        o.setProperty("other:getdeletedendpoint", "/objects/deletions/documents");
        o.setProperty("other:selectsingleendpoint", "/objects/documents/{id}");
        // Built-in metadata urls use the configured base url, while crawled objects use serverUrl
        // plus the returned url.
        o.setProperty("other:metadataurl", settings.get("baseurl") + "/metadata/objects/documents/properties");
        o.setProperty("other:metadatarepeatelement", "/json/properties");
        o.setProperty("other:repeatelement", "/json/documents/document");
        o.setProperty("other:repeatelementsingle", "/json/document");
        o.setUsername(username);
        o.setPassword(password);
        objectTypes.add(o);

        // add workflows objects
        o = new ObjectTypeDefinition("Workflows");
        o.setProperty("other:queryable", "true");
        o.setProperty("other:internalname", "workflows");
        o.setProperty("other:endpoint", "/query");
        o.setProperty("other:isvaultobject", "true");
        o.setProperty("other:metadataurl", settings.get("baseurl") + "/metadata/objects/workflows");
        o.setProperty("other:metadatarepeatelement", "/json/properties");
        o.setUsername(username);
        o.setPassword(password);
        objectTypes.add(o);

        // add user groups object
        o = new ObjectTypeDefinition("Groups");
        // Groups is marked not queryable, unlike the other built-in types that set the flag.
        o.setProperty("other:queryable", "false");
        o.setProperty("other:internalname", "groups");
        o.setProperty("other:endpoint", "/objects/groups");
        o.setProperty("other:selectsingleendpoint", "/objects/groups/{id}");
        o.setProperty("other:metadataurl", settings.get("baseurl") + "/metadata/objects/groups");
        o.setProperty("other:metadatarepeatelement", "/json/properties");
        o.setProperty("other:repeatelement", "/json/groups/group");
        o.setUsername(username);
        o.setPassword(password);
        objectTypes.add(o);

        // add users object
        o = new ObjectTypeDefinition(useDisplayNames ? "LegacyUsers" : "users");
        o.setProperty("other:queryable", "true");
        o.setProperty("other:internalname", "users");
        o.setProperty("other:endpoint", "/objects/users");
        o.setProperty("other:selectsingleendpoint", "/objects/users/{id}");
        o.setProperty("other:metadataurl", settings.get("baseurl") + "/metadata/objects/users");
        o.setProperty("other:metadatarepeatelement", "/json/properties");
        o.setProperty("other:repeatelement", "/json/users/user");
        o.setUsername(username);
        o.setPassword(password);
        objectTypes.add(o);

        // add document templates object
        o = new ObjectTypeDefinition("DocumentTemplates");
        // DocumentTemplates sets no queryable or internalname property.
        o.setProperty("other:metadataurl", settings.get("baseurl") + "/metadata/objects/documents/templates");
        o.setProperty("other:endpoint", "/objects/documents/templates");
        o.setProperty("other:repeatelement", "/json/data");
        o.setProperty("other:metadatarepeatelement", "/json/data");
        o.setUsername(username);
        o.setPassword(password);
        objectTypes.add(o);

    }

}
