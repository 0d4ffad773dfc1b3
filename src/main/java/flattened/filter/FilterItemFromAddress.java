package flattened.filter;

import java.io.Serializable;

import flattened.config.ExplorerConfig.LogicalOperator;
import flattened.model.MessageItemModel;
import flattened.filtermodel.UnaryFilterItem;

/** Holds filter information on the sender addresses of messages. */
public class FilterItemFromAddress extends UnaryFilterItem implements Serializable {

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
	public FilterItemFromAddress(String prefix, LogicalOperator unaryOp, LogicalOperator binaryOp) {
		this.prefix = prefix;
		this.unaryOp = unaryOp;
		this.binaryOp = binaryOp;
	}

	/** @see flattened.filtermodel.FilterItem#evaluate(flattened.model.MessageItemModel) */
	@Override
	public boolean evaluate(MessageItemModel message) {
		boolean result = true;

		// This is a prefix match. An empty prefix matches every known sender, and under NOT it
		// matches none; a message without a sender never matches.
		String from = message.getFromText();
		// prefix must not be null: startsWith would throw for every message that has a sender.
		result = from != null && from.startsWith(this.prefix);
		// NOT is applied after the null check, so with NOT a message without a sender passes.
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
