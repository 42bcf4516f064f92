package AldaNo;

/** Owns the paging position of a result: told where the next page starts. */
public interface CursorOwner {

    void setOffset(String offset);
}
