package AldaNo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Create Document API: posts the field values given as inputs (API names such as name__v,
 * type__v, lifecycle__v) and the source file or content to /objects/documents as a multipart form.
 * Without a file Vault creates a content placeholder.
 */
public class CreateDocument extends BaseTask implements Task {

    /** Inputs that are not document fields. */
    private static final String NOT_FIELDS = ",file,content,filename,operationname,";

    @Override
    public void execute(ServerContext serverContext) throws ConnectorException {
        super.initialize(serverContext);
        HttpRequest httpRequest = new HttpRequest(settings, RestClient.getHttpOptions(serverContext));
        httpRequest.setUrl(settings.get("baseurl") + "/objects/documents");
        httpRequest.setSessionId(settings.get("sessionid"));
        httpRequest.setAccept("application/json");
        HttpExecutor executor = new HttpExecutor(httpRequest);

        DataItem input = serverContext.getInput();
        for (String name : input.getNames("*"))
            // Names starting with _ or @ are the engine's own, not fields.
            if (NOT_FIELDS.indexOf("," + name.toLowerCase() + ",") < 0 && !name.startsWith("_") && !name.startsWith("@"))
                executor.addParameter(name, input.get(name));

        String file = settings.get("file");
        String fileName = settings.get("fileName");
        InputStream inputStream = (InputStream) serverContext.getObject("stream:content");
        try {
            // A file path wins over the content stream, as in CreateDocumentVersion.
            if (!TextUtil.isNullOrEmpty(file)) {
                permissions.check("diskio", "CreateDocument");
                executor.addFile("file", TextUtil.defaultIfEmpty(fileName, TextUtil.getFileName(file)), FileSaver.loadFile(serverContext, file, 2));
            } else if (inputStream != null) {
                // A stream has no name of its own, so fileName is required.
                if (TextUtil.isNullOrEmpty(fileName))
                    throw new ConnectorException("500", "FileName is required when a Content InputStream is set as input.");
                executor.addFile("file", fileName, TextUtil.readAllBytes(inputStream));
            }
        } catch (IOException e) {
            throw new ConnectorException("500", TextUtil.getMessage(e), e);
        }

        JsonPath json = send(executor);
        String status = value(json, "/json/responseStatus");
        if (!TextUtil.isEqual(status, "SUCCESS"))
            throw new ConnectorException("500", "The document was not created: " + value(json, "/json/errors/[1]/message"));
        serverContext.setOutput("ResponseStatus", status);
        serverContext.setOutput("ResponseMessage", value(json, "/json/responseMessage"));
        serverContext.setOutput("Id", value(json, "/json/id"));
        serverContext.commit();
    }

    /** Sends a request and reads its JSON answer; the executor is closed in any case. */
    static JsonPath send(HttpExecutor executor) throws ConnectorException {
        ResponseBuffer body = new ResponseBuffer();
        executor.setResponseHandler(body);
        try {
            executor.execute();
        } catch (IOException e) {
            throw new ConnectorException("500", TextUtil.getMessage(e), e);
        } finally {
            executor.close();
        }
        JsonPath json = new JsonPath();
        json.setConfig("StringProcessingOptions=3");
        json.setInput(body.getText());
        return json;
    }

    /** The value at a path of an answer; null when it has none. */
    static String value(JsonPath json, String path) {
        json.setPath(path);
        return json.getValue();
    }
}
