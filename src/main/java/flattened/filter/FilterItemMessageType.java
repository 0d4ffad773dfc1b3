/*
 * Filters message items by the simple class name of their wrapped message, optionally inverted by
 * a NOT unary operator. The name must match exactly, so a message class Foo matches type "Foo"
 * whatever its package is.
 */
package flattened.filter;

import java.io.Serializable;

import flattened.config.ExplorerConfig.LogicalOperator;
import flattened.model.MessageItemModel;
import flattened.filtermodel.UnaryFilterItem;

public class FilterItemMessageType extends UnaryFilterItem implements Serializable {
	private static final long	serialVersionUID	= 668988740664794223L;
	private final String		type;

	public FilterItemMessageType(String type, LogicalOperator logOpUnary, LogicalOperator logOpBinary) {
		this.type = type;
		unaryOp = logOpUnary;
		binaryOp = logOpBinary;
	}

	@Override
	public boolean evaluate(MessageItemModel msg) {
		// A null item or message returns false before the NOT is applied, so even a NOT filter
		// rejects it.
		if (msg == null || msg.getMessage() == null) {
			return false;
		}
		boolean result = msg.getMessage().getClass().getSimpleName().equals(type);

		if (unaryOp == LogicalOperator.NOT) {
			result = !result;
		}
		return result;
	}

	public String getType() {
		return type;
	}
}
