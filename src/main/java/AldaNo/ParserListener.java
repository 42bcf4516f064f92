package AldaNo;

/** A user's listener for parser callbacks: the same callbacks as ParserCallback. */
public interface ParserListener extends ParserCallback {
}
