package AldaNo;

/** The keys of an ORDER BY, in priority order. */
public class OrderByList extends NodeList<SortNode> {
	private static final long serialVersionUID = 1L;
}
