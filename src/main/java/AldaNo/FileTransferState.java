/*
 * Keeps the state of one file transfer: file name and local path, in-memory content, byte
 * positions, sent and received counters, and the stream written for a download or read for an
 * upload. openForDownload, useOutputStream and useInputStream attach a stream and mark the state
 * open. close releases the stream and marks the state closed again. openForUpload is static and
 * returns its stream to the caller instead of storing it.
 */
package AldaNo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class FileTransferState
{
  private byte[] content = null;
  private long startByte = 0L;
  private long offset = 0L;
  private long totalBytes = 0L;
  
  private long bytesSent = 0L;
  private long bytesReceived = 0L;
  
  private long maxBytes = 0L;
  private long lastChunkSize = 0L;
  private long totalSize = 0L;
  
  /**
   * Starts true because no stream is attached until one of the open or use methods runs.
   */
  private boolean closed = true;

  private OutputStream outputStream = null;
  private InputStream inputStream = null;
  /**
   * Decides whether close() closes the attached streams or only lets go of them; each attach call
   * sets it anew.
   */
  private boolean closeStreams = true;
  private TransferListener listener = null;
  
  private String fileName = "";
  private String localPath = "";
  

  public TransferProgress progress = new TransferProgress();

  
  public long position = 0L;
  

  public void setContent(byte[] content)
  {
    this.content = content;
  }
  
  public byte[] getContent()
  {
    return content;
  }
  
  public long getStartByte()
  {
    return startByte;
  }
  
  public void setStartByte(long startByte)
  {
    this.startByte = startByte;
  }
  
  public long getOffset()
  {
    return offset;
  }
  
  public void setOffset(long offset)
  {
    this.offset = offset;
  }
  
  public long getTotalBytes()
  {
    return totalBytes;
  }
  
  public void setTotalBytes(long totalBytes)
  {
    this.totalBytes = totalBytes;
  }
  
  public long getLastChunkSize()
  {
    return lastChunkSize;
  }
  
  public void setLastChunkSize(long lastChunkSize)
  {
    this.lastChunkSize = lastChunkSize;
  }
  
  public long getTotalSize()
  {
    return totalSize;
  }
  
  public void setTotalSize(long totalSize)
  {
    this.totalSize = totalSize;
  }
  
  public long getMaxBytes()
  {
    return maxBytes;
  }
  
  public void setMaxBytes(long maxBytes)
  {
    this.maxBytes = maxBytes;
  }
  
  public OutputStream getOutputStream()
  {
    return outputStream;
  }
  
  public InputStream getInputStream()
  {
    return inputStream;
  }
  
  public boolean isClosed()
  {
    return closed;
  }
  public TransferListener getListener() {
    return listener;
  }
  
  public void setListener(TransferListener listener) { this.listener = listener;
  }
  
  public long getBytesSent() {
    return bytesSent;
  }
  
  /**
   * Adds to a running total; nothing here resets the counters, so a reused state keeps counting
   * from its old values.
   */
  public void addBytesSent(long bytes) {
    bytesSent += bytes;
  }
  
  public long getBytesReceived() {
    return bytesReceived;
  }
  
  public void addBytesReceived(long bytes) {
    bytesReceived += bytes;
  }
  
  public void setFileName(String fileName)
  {
    this.fileName = fileName;
  }
  
  public String getFileName()
  {
    return fileName;
  }
  
  public void setLocalPath(String localPath)
  {
    this.localPath = localPath;
  }
  
  public String getLocalPath()
  {
    return localPath;
  }
  
  FileTransferState(String fileName, byte[] content)
  {
    this.fileName = fileName;
    this.content = content;
  }
  
  /**
   * Flush and close errors are swallowed, so close always finishes and marks the state closed.
   * Streams supplied with `closeStream` false are flushed but left open for their owner.
   */
  public void close()
  {
    // Flushing comes first so buffered bytes reach the stream even when it is left open.
    if (outputStream != null) {
      try {
        outputStream.flush();
      }
      catch (IOException ex) {}
      
      if (closeStreams) {
        try {
          outputStream.close();
        }
        catch (IOException ex) {}
      }
      outputStream = null;
    }
    
    if (inputStream != null) {
      if (closeStreams) {
        try {
          inputStream.close();
        }
        catch (IOException ex) {}
      }
      inputStream = null;
    }
    closed = true;
  }
  
  public void openForDownload(String localPathFile, boolean overwrite) throws CompressionError
  {
    // With an empty path no stream is opened, yet the path is recorded and the state is marked
    // open with no output stream.
    if (localPathFile.length() > 0) {
      File file = new File(localPathFile);
      // A fresh download (StartByte 0) onto an existing file needs overwrite; with StartByte above
      // 0 the existing file is the one being resumed, so this check does not apply.
      if ((!overwrite) && (file.exists()) && (startByte == 0L)) {
        throw new CompressionError(1108, "Cannot download file: LocalFile exists and Overwrite is set to false.");
      }
      

      // Resuming needs the partial file already on disk.
      if ((startByte > 0L) && (!file.exists())) {
        throw new CompressionError(1107, "Cannot download file: LocalFile does not exist and StartByte > 0");
      }
      

      // With overwrite true and StartByte 0 the file is truncated; every other case that gets this
      // far opens it for appending, which for a missing file simply creates it.
      try
      {
        // append when overwriting is off or when resuming from StartByte
        outputStream = new FileOutputStream(localPathFile, !overwrite || startByte > 0L);
      }
      catch (IOException ex) {
        throw new CompressionError(306, "Cannot create file: " + CompressionError.messageOf(ex));
      }
    }
    localPath = localPathFile;
    closeStreams = true;
    closed = false;
  }
  

  /**
   * The file size is returned through totalSizeArray[0], so callers must pass an array of at least
   * one element; the stream is handed to the caller, who must close it.
   */
  public static InputStream openForUpload(String localFile, long[] totalSizeArray, long startByte)
    throws CompressionError
  {
    InputStream is = null;
    if (localFile.length() == 0) {
      throw new CompressionError(1107, "You must set LocalFile or UploadStream before attempting to upload.");
    }
    
    File file = new File(localFile);
    if (!file.exists()) {
      throw new CompressionError(1107, "Cannot upload file: LocalFile does not exist.");
    }
    
    // This is the whole file's length, recorded before any bytes are skipped for startByte.
    totalSizeArray[0] = file.length();
    

    try
    {
      is = new FileInputStream(localFile);
    }
    catch (IOException ex) {
      throw new CompressionError(303, "Cannot open LocalFile: " + CompressionError.messageOf(ex));
    }
    
    if (startByte > 0L) {
      try {
        // Moves the stream forward to startByte so an upload resumes where an earlier one stopped.
        is.skip(startByte);
      }
      catch (IOException ex) {
        throw new CompressionError(303, "Cannot seek into LocalFile: " + CompressionError.messageOf(ex));
      }
    }
    return is;
  }
  
  /**
   * `closeStream` decides whether close() later closes the stream.
   */
  public void useOutputStream(OutputStream os, boolean closeStream) {
    closed = false;
    outputStream = os;
    closeStreams = closeStream;
  }
  
  public void useInputStream(String path, InputStream is, boolean closeStream) {
    localPath = path;
    closed = false;
    inputStream = is;
    closeStreams = closeStream;
    // Offset goes back to 0 each time an input stream is attached; useOutputStream leaves it as it
    // is.
    offset = 0L;
  }
}
