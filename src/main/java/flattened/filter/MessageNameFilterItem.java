package flattened.filter;

import java.io.Serializable;

import flattened.config.ExplorerConfig.LogicalOperator;
import flattened.explorer.Message2;
import flattened.filtermodel.UnaryFilterItem;

/** Holds filter information on message names. */
public class MessageNameFilterItem extends UnaryFilterItem implements Serializable {

	/** The serial version UID. */
	private static final long	serialVersionUID	= 5451129303941872428L;

	/** The prefix. */
	private final String		prefix;

	/**
	 * Constructor.
	 * 
	 * @param prefix The prefix string value.
	 * @param unaryOp A unary logical operator (NOT).
	 * @param binaryOp A binary operator (AND, OR). 
	 */
	public MessageNameFilterItem(String prefix, LogicalOperator unaryOp, LogicalOperator binaryOp) {
		this.prefix = prefix;
		this.unaryOp = unaryOp;
		this.binaryOp = binaryOp;
	}

	/** @see flattened.filtermodel.FilterItem#evaluate(flattened.explorer.Message2) */
	@Override
	public boolean evaluate(Message2 message) {
		boolean result = true;

		// This is a prefix match. An empty prefix matches every name, and under NOT it matches
		// none.
		result = message.getName().startsWith(this.prefix);
		if (this.unaryOp == LogicalOperator.NOT) {
			result = !result;
		}

		return result;
	}

	/**
	 * @return the prefix
	 */
	public String getPrefix() {
		return this.prefix;
	}

}
