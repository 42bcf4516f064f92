/*
 * Sends one HTTP request that adds a new version to the existing document named by the documentId
 * setting, and turns the JSON reply into outputs. execute builds the URL from baseurl with the id
 * expanded into the path. It attaches an optional createDraft parameter, uploaded content from
 * either a file path or a content stream, and an optional description, then runs the request with
 * this object as the listener. onData is the only callback that acts: it gathers the reply body
 * into responseCollector, which execute reads after the executor is closed. A SUCCESS status sets
 * the version numbers as outputs and commits the context; any other status raises an error.
 */
package AldaNo;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Create Document Version API
 */
public class CreateDocumentVersion extends BaseTask implements Task, HttpListener {
    
    /**
     * Filled by onData while executor.execute() runs and read by execute once the request is done.
     */
    private ResponseCollector responseCollector = new ResponseCollector();

    @Override
    public void execute(ServerContext serverContext) throws ConnectorException {
        super.initialize(serverContext);
        HttpRequest httpRequest = new HttpRequest(settings, RestClient.getHttpOptions(serverContext));
        
        // document ID
        String documentId = settings.get("documentId");
        
        // check - document ID should not be null/empty
        if (TextUtil.isNullOrEmpty(documentId)) {
            throw new ConnectorException(
                "500",
                "Please specify the DocumentId of the document file that you want to add a new draft version.");
        }
        
        // file    
        String file = settings.get("file");
        if (!TextUtil.isNullOrEmpty(file)) {
            // Reading a local file needs the diskio permission; the check runs whenever file is
            // set, even if createDraft is not uploadedContent and the file is never read.
            permissions.check("diskio", "CreateDocumentVersion");
        }
        
        // May be null; it matters only when createDraft is uploadedContent and no file path is
        // given.
        InputStream inputStream = (InputStream) serverContext.getObject("stream:content"); // input stream
        
        
        String fileName = settings.get("fileName");
        String createDraft = settings.get("createDraft");        
        String description = settings.get("Description");                
        
        ArrayList<QueryParam> parameters = new ArrayList<QueryParam>();

        // document id
        parameters.add(new QueryParam("doc_id", documentId));
        // Suppress rendition
        if (TextUtil.toBoolean(settings.get("suppressRendition"), false)) {
            parameters.add(new QueryParam("suppressRendition","true"));
        }

        // The same parameter list feeds expandPath, which fills {doc_id} from the doc_id entry,
        // and buildQuery, which builds the query string.
        httpRequest.setUrl(
            RestClient.expandPath(parameters, settings.get("baseurl") + "/objects/documents/{doc_id}") + RestClient.buildQuery(parameters));
        httpRequest.setSessionId(settings.get("sessionid"));        

        HttpExecutor executor = new HttpExecutor(httpRequest);
        executor.setListener(this);

        try {
            
            if (!TextUtil.isNullOrEmpty(createDraft)) {
                executor.addParameter("createDraft", createDraft);
                // A file path takes precedence over a content stream, so when both are given only
                // the file is uploaded, named fileName if set or else after the path. Any other
                // createDraft value is sent with no file.
                if( TextUtil.isEqual(createDraft, "uploadedContent") && !TextUtil.isNullOrEmpty(file)) {
                    executor.addFile("file", TextUtil.defaultIfEmpty(fileName, TextUtil.getFileName(file)), FileSaver.loadFile(serverContext, file, 2));
                } else if (TextUtil.isEqual(createDraft, "uploadedContent") && (inputStream != null))  {
                    if (TextUtil.isNullOrEmpty(fileName)) {
                        // This is thrown inside the try, so the catch below rewraps it as a new
                        // ConnectorException carrying its message.
                        throw new ConnectorException("500", "FileName is required when a Content InputStream is set as input.");
                    }
                    executor.addFile("file", fileName, TextUtil.readAllBytes(inputStream));
                }                    
            }
            
            if (!TextUtil.isNullOrEmpty(description)) {
                executor.addParameter("description__v", description);
            }
            executor.execute();
        } catch (Exception e) {
            // Every failure while adding parts or sending becomes a code "500" ConnectorException;
            // finally closes the executor on both the success and failure paths.
            throw new ConnectorException("500", TextUtil.getMessage(e));
        } finally {
            executor.close();
        }

        // Extract response from callback object
        String response = responseCollector.getText();
        JsonPath jsonPath = new JsonPath();
        jsonPath.setConfig("StringProcessingOptions=3");
        jsonPath.setInput(response);

        jsonPath.setPath("/json/responseStatus");
        // Only an exact "SUCCESS" after normalizing takes the success branch; a missing or empty
        // status goes to the error branch.
        String responseStatus = TextUtil.normalize(jsonPath.getValue(), true);
        
        if (TextUtil.isEqual(responseStatus, "SUCCESS")) {
            // Response Status
            serverContext.setOutput("ResponseStatus", TextUtil.normalize(jsonPath.getValue(), true));
            
            jsonPath.setPath("/json/responseMessage");
            serverContext.setOutput("ResponseMessage", TextUtil.normalize(jsonPath.getValue(), true));

            jsonPath.setPath("/json/major_version_number__v");
            serverContext.setOutput("MajorVersionNumber", TextUtil.normalize(jsonPath.getValue(), true));

            jsonPath.setPath("/json/minor_version_number__v");
            serverContext.setOutput("MinorVersionNumber", TextUtil.normalize(jsonPath.getValue(), true));    
            
            // Commit         
            serverContext.commit();
        
        } else {
            // The error text is the message of the errors entry that the [1] index selects.
            jsonPath.setPath("/json/errors/[1]/message");
            throw new ConnectorException("500", "The sheet was not successfully imported: " + TextUtil.normalize(jsonPath.getValue(), true));            
        }

    }
    
    /*
     * Callback Interface
    */

    @Override
    public void onPath(int type, String path) {
    }

    @Override
    public void onError(String errorCode, int errorLine, String errorString) {
    }

    @Override
    public void onStatus(int statusCode, String reason) {
    }

    @Override
    public void onStatusCode(int statusCode) {
    }

    @Override
    public void onContentInfo(int contentLength, String xHttpSessionId) {
    }

    @Override
    public void onErrorMessage(String errorType, String errorMessage) {
    }

    @Override
    public void onHeader(int index, String name, String value) {
    }

    @Override
    public void onFlags(String key, boolean[] value) {
    }

    @Override
    public void onField(String key, String value, String dataType, String sourceType, String errorString, boolean info) {
    }

    @Override
    public void onBinaryData(byte[] buffer, String region, String subRegion, String facility, boolean[] flags) {
    }

    @Override
    public void onFacility(String facility) {
    }

    @Override
    public void onFinished(int statusCode) {
    }

    @Override
    public void onRequest(String url, int statusCode, String method) {
    }

    /**
     * Only kind 1 chunks are collected as the response body. Append errors are dropped, which
     * can leave the response incomplete.
     */
    @Override
    public void onData(int kind, long totalLength, int length, byte[] data) {

        if (kind == 1) {

            try {
                responseCollector.append(data); 
            } catch (ConnectorException e) {
            }

        }

    }

    @Override
    public String getName() {
    	return null;
	}
    
}
