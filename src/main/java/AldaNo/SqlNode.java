package AldaNo;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every node the SQL parser makes. A statement node also holds its `?` parameters, in
 * the order they appear, so values are bound to the nodes and never pasted into SQL text.
 */
public abstract class SqlNode {
	private List<ParameterNode> parameters;

	/** The statement's parameters (empty for nodes below the statement). */
	public List<ParameterNode> getParameters() {
		return parameters != null ? parameters : new ArrayList<ParameterNode>();
	}

	void setParameters(List<ParameterNode> parameters) {
		this.parameters = parameters;
	}

	/**
	 * Binds values to the parameters in order (values[0] to the first `?`).
	 *
	 * @throws ConnectorException when fewer values than parameters are given
	 */
	public void bind(Object[] values) throws ConnectorException {
		List<ParameterNode> list = getParameters();
		int given = values == null ? 0 : values.length;
		if (given < list.size())
			throw new ConnectorException("500", "The statement has " + list.size() + " parameters, but " + given
					+ " values were given.");
		for (int i = 0; i < list.size(); i++)
			list.get(i).setValue(values[i]);
	}

	/** The node written back as SQL (parameters as `?`). */
	public String toString() {
		return SqlWriter.getInstance().write(this);
	}
}
