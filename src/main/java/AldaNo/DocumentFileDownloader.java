/*
 * Downloads one document's file over REST and delivers the bytes in one of three ways. The
 * response body goes to the context's file stream if one is set, is saved to the DownloadLocation
 * setting if that is given, or is returned base-encoded as FileData otherwise. A JSON response is
 * read as an error, and the first error message is thrown. The file name from the
 * content-disposition header becomes the FileName output and, when the location ends with a
 * separator, the name of the saved file.
 */
package AldaNo;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;

public class DocumentFileDownloader extends BaseTask implements Task
{
    @Override
    public void execute(ServerContext ctx) throws ConnectorException
    {

        // This runs first because the settings and connection read below are used only after
        // initialization.
        super.initialize(ctx);

        String downloadLocation = settings.get("DownloadLocation");
        if(!TextUtil.isEmpty(downloadLocation)){
            // The disk-access check applies only when the file is written to a download location.
            connection.checkAccess("diskio", "DownloadDocumentFile");
        }

        // May be null; when present, the request writes the response body to it, and FileData is
        // not produced.
        OutputStream stream = (OutputStream) ctx.getAttribute("stream:FileStream");

        String docId = settings.get("DocumentId");
        if(TextUtil.isEmpty(docId)){
            throw new ConnectorException("500","Please specify the DocumentId of the document file you want to download.");
        }
        String lockDocument = settings.get("LockDocument");


        // {base_url}/objects/documents/{doc_id}/file
        ArrayList<QueryParam> params = new ArrayList<QueryParam>();
        // The same parameter list fills the {doc_id} placeholder in the path and then builds the
        // query string.
        params.add(new QueryParam("doc_id", docId));
        if(!TextUtil.isEmpty(lockDocument))
            params.add(new QueryParam("lockDocument", lockDocument));


        String uri = RestClient.expandPath(params,settings.get("baseurl") + "/objects/documents/{doc_id}/file");
        uri += RestClient.buildQueryString(params);

        HttpRequest request = RestClient.createRequest(connection);
        request.setUrl(uri);
        request.setSessionId(settings.get("sessionid"));
        request.setAccept("application/octet-stream"); 
        if(stream != null)
            request.setOutputStream(stream);

        HttpExecutor exec = new HttpExecutor(request);
        ResponseBuffer rb = new ResponseBuffer();
        exec.setResponseHandler(rb);

        try
        {
            exec.execute();
        }
        catch (Exception e)
        {
            throw new ConnectorException("500",TextUtil.errorMessage(e));
        }
        finally
        {
            // The executor is closed in finally, so it is closed both after success and when
            // execute fails and the failure is rethrown as a ConnectorException.
            exec.close();
        }
        // A JSON content type marks an error reply, because a successful download was requested as
        // application/octet-stream.
        if(TextUtil.contains(exec.getContentType(),"application/json")){
            //Error

            JsonPath jp = new JsonPath();
            jp.config("StringProcessingOptions=3");
            jp.setInputData(TextUtil.toText(rb.getBytes()));
            // Selects the message of the first entry in the errors array; quotes are trimmed from
            // it before it is thrown.
            jp.setXPath("/json/errors/[1]/message");

            throw new ConnectorException("500","The file was not successfully downloaded: " + TextUtil.trimQuotes(jp.getXText(),true));
        }

        String filename="";
        if(exec.getHeaders().containsKey("content-disposition")){
            filename = exec.getHeaders().get("content-disposition");

            // Takes the text after "filename=", for example attachment; filename="report.pdf"
            // gives report.pdf once the quotes are trimmed.
            if(filename.contains("filename=")){
                String[] parts = TextUtil.split(filename,"filename=");
                filename = TextUtil.trimQuotes(parts[1],true);
                //return the filename as an output parameter
                ctx.setOutput("FileName",filename);
            }
        }
        if(!TextUtil.isEmpty(downloadLocation)){
            //Download Location is set.
            if(downloadLocation.endsWith(File.separator)){
                // Only the last path segment of the server's name is appended. An empty name
                // appends nothing, and "." or ".." is rejected.
                String name = fileNameOnly(filename);
                if(name.equals(".") || name.equals("..")){
                    throw new ConnectorException("500","The file name returned by the server is not valid: " + filename);
                }
                downloadLocation += name;
            }
            FileSaver.save(ctx,rb.getBytes(), downloadLocation,2,false);
        }else{
            // When streaming, the body has already gone to the stream, so FileData is added only
            // when there is no stream.
            if(stream == null){
                //Add the file data when not streaming
                ctx.setOutput("FileData",TextUtil.encodeData(rb.getBytes()));
            }
        }

        //add the success = true
        ctx.setOutput("Success","true");
        ctx.suppressOutput();
    }

    @Override
    public String getContentType() {
        return null;
    }

    private static String fileNameOnly(String name) {
        // lastIndexOf gives -1 when neither separator is present, so substring(0) returns the
        // whole name; for example, "a/b\c.txt" gives "c.txt".
        int pos = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(pos + 1);
    }

}
