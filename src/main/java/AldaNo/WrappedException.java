/*
 * Builds a new ConnectorException carrying the code, message and detail of another.
 */
package AldaNo;

class WrappedException extends ConnectorException {

	public WrappedException(ConnectorException e) {
		super(e.getCode(), e.getMessage(), e.getDetail());
	}
}
