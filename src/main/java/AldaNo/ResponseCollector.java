package AldaNo;

/** The name CreateDocumentVersion collects its response by; the same buffer as ResponseBuffer. */
public class ResponseCollector extends ResponseBuffer {
}
