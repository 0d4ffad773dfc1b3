/*
 * Filters message items whose To address starts with a given prefix, inverting the outcome when
 * the unary operator is NOT.
 */
package flattened.filter;

import java.io.Serializable;

import flattened.config.ExplorerConfig.LogicalOperator;
import flattened.model.MessageItemModel;
import flattened.filtermodel.UnaryFilterItem;

public class FilterItemToAddress extends UnaryFilterItem implements Serializable {
	private static final long	serialVersionUID	= 8373707371087017043L;
	private final String	addressPrefix;

	public FilterItemToAddress(String addressPrefix, LogicalOperator logOpUnary, LogicalOperator logOpBinary) {
		this.addressPrefix = addressPrefix;
		unaryOp = logOpUnary;
		binaryOp = logOpBinary;
	}

	@Override
	public boolean evaluate(MessageItemModel msg) {
		// Case-sensitive prefix test on the message's To address; a message without one never
		// matches.
		boolean result = msg.getTo() != null && msg.getTo().startsWith(addressPrefix);

		// With NOT, a message without a To address matches, because the prefix test gave false for
		// it.
		if (unaryOp == LogicalOperator.NOT) {
			result = !result;
		}
		return result;
	}

	public String getAddressPrefix() {
		return addressPrefix;
	}
}
