package flattened.filter;

import java.io.Serializable;

import flattened.config.ExplorerConfig.LogicalOperator;
import flattened.model.MessageItemModel;
import flattened.filtermodel.UnaryFilterItem;

/** Holds filter information on directions. */
public class DirectionFilterItem extends UnaryFilterItem implements Serializable {

	/** The serial version UID. */
	private static final long	serialVersionUID	= -6188316182756138353L;

	/** The direction. */
	private final String		direction;

	/**
	 * Constructor.
	 * 
	 * @param direction The direction string value.
	 * @param unaryOp A unary logical operator (NOT).
	 * @param binaryOp A binary operator (AND, OR).
	 */
	public DirectionFilterItem(String direction, LogicalOperator unaryOp, LogicalOperator binaryOp) {
		this.direction = direction;
		this.unaryOp = unaryOp;
		this.binaryOp = binaryOp;
	}

	/** @see flattened.filtermodel.FilterItem#evaluate(flattened.model.MessageItemModel) */
	@Override
	public boolean evaluate(MessageItemModel message) {
		boolean result = true;

		// This is an exact, case-sensitive comparison. The initial true is always overwritten, and
		// NOT simply flips the result.
		result = message.getDirection().equals(this.direction);

		if (this.unaryOp == LogicalOperator.NOT) {
			result = !result;
		}

		return result;
	}

	/**
	 * @return the direction
	 */
	public String getDirection() {
		return this.direction;
	}

}
