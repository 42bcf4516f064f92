package AldaNo;

import java.util.ArrayList;

/** An ordered, editable list of AST nodes (select columns, joins, sort keys). */
public class NodeList<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;
}
