package AldaNo;

/** A record source that can be positioned, skipped and resumed. */
interface ResumableSource {

    boolean canRead(int code) throws Exception;

    int getIndex() throws Exception;

    void setIndex(int index) throws Exception;

    int getCount() throws Exception;

    boolean skipNext() throws Exception;

    boolean skipRemaining() throws Exception;

    boolean isAtEnd();
}
