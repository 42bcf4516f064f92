package AldaNo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * `EXEC name p = value, ...`: the procedure and its inputs in the order written; or
 * `{call name(value, ...)}`, whose values are named by the procedure's inputs when it runs.
 */
public class ExecStatement extends SqlNode {
	private final String procedureName;
	private final LinkedHashMap<String, ExpressionNode> params;
	private final List<ExpressionNode> arguments = new ArrayList<ExpressionNode>();

	public ExecStatement(String procedureName, LinkedHashMap<String, ExpressionNode> params) {
		this.procedureName = procedureName;
		this.params = params;
	}

	public String getProcedureName() {
		return procedureName;
	}

	/** Input name -> value node (a LiteralNode or a ParameterNode). */
	public LinkedHashMap<String, ExpressionNode> getParams() {
		return params;
	}

	/** The values of a call escape, in order (empty for EXEC). */
	public List<ExpressionNode> getArguments() {
		return arguments;
	}

	/** Input name -> value, parameters read as bound (a stream stays a stream). */
	public LinkedHashMap<String, Object> getValues() {
		LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, ExpressionNode> e : params.entrySet())
			values.put(e.getKey(), e.getValue().getValue());
		return values;
	}
}
