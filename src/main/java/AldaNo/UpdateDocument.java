/*
 * Updates one Vault document. It checks the documentId setting, turns the remaining inputs into
 * URL-encoded form fields and PUTs that form to the document's URL with the session id. It then
 * reads responseStatus from the JSON reply. The sending and the JSON lookups come from
 * CreateDocument's static helpers. On success, the status and the returned id become outputs and
 * are then committed.
 */
package AldaNo;

/**
 * Update Document API: puts the field values given as inputs (API names of editable fields) to
 * /objects/documents/{DocumentId} as a form; Vault changes all of them or none.
 */
public class UpdateDocument extends BaseTask implements Task {

    @Override
    public void execute(ServerContext serverContext) throws ConnectorException {
        // This comes before any use of the inherited settings, which the next line reads.
        super.initialize(serverContext);
        String documentId = settings.get("documentId");
        if (TextUtil.isNullOrEmpty(documentId))
            throw new ConnectorException("500", "Please specify the DocumentId of the document that you want to update.");

        StringBuilder form = new StringBuilder();
        DataItem input = serverContext.getInput();
        for (String name : input.getNames("*")) {
            // Names starting with _ or @ are the engine's own, not fields.
            if (name.equalsIgnoreCase("DocumentId") || name.equalsIgnoreCase("operationName") || name.startsWith("_")
                    || name.startsWith("@"))
                continue;
            // The first field has no '&' before it, and a missing or empty value is sent as an
            // empty field. For example, inputs name__v=Report and title__v=Q1 become
            // "name__v=Report&title__v=Q1".
            form.append(form.length() == 0 ? "" : "&").append(TextUtil.urlEncode(name)).append('=')
                    .append(TextUtil.urlEncode(TextUtil.defaultIfEmpty(input.get(name), "")));
        }
        // An empty form ends the task here, before any request is sent, so an update with nothing
        // to change never reaches Vault.
        if (form.length() == 0)
            throw new ConnectorException("500", "Give at least one field value to update the document " + documentId + " with.");

        java.util.ArrayList<QueryParam> parameters = new java.util.ArrayList<QueryParam>();
        parameters.add(new QueryParam("doc_id", documentId));
        HttpRequest httpRequest = new HttpRequest(settings, RestClient.getHttpOptions(serverContext));
        // expandPath fills {doc_id} from the parameter list, so a documentId of 123 gives baseurl
        // + "/objects/documents/123".
        httpRequest.setUrl(RestClient.expandPath(parameters, settings.get("baseurl") + "/objects/documents/{doc_id}"));
        httpRequest.setSessionId(settings.get("sessionid"));
        httpRequest.setAccept("application/json");
        httpRequest.setMethod("PUT");
        httpRequest.setContentType("application/x-www-form-urlencoded");
        httpRequest.setBody(form.toString());

        JsonPath json = CreateDocument.send(new HttpExecutor(httpRequest));
        String status = CreateDocument.value(json, "/json/responseStatus");
        // Any status other than SUCCESS throws, including a missing one. The message is the one
        // found at that errors path, so no outputs are set and nothing is committed.
        if (!TextUtil.isEqual(status, "SUCCESS"))
            throw new ConnectorException("500", "The document was not updated: " + CreateDocument.value(json, "/json/errors/[1]/message"));
        serverContext.setOutput("ResponseStatus", status);
        serverContext.setOutput("Id", CreateDocument.value(json, "/json/id"));
        serverContext.commit();
    }
}
