package flattened.filter;

import java.io.Serializable;

import flattened.config.ExplorerConfig.LogicalOperator;
import flattened.model.MessageItemModel;
import flattened.filtermodel.UnaryFilterItem;
import flattened.resources.UiResources;

/** Holds filter information on action filters. */
public class ActionFilterItem extends UnaryFilterItem implements Serializable {

	/** The serial version UID. */
	private static final long	serialVersionUID	= -6220390968645686155L;

	/** The action. */
	private final String		action;

	/**
	 * The filter item match mode. Can either be starts with,
	 * contains, ends with or equals.
	 */
	private String				matchMode			= UiResources.matchModes[0];

	/**
	 * Constructor.
	 * 
	 * @param action The action string value.
	 * @param mode The match mode. Can either be starts with,
	 *            contains, ends with or equals.
	 * @param unaryOp A unary logical operator (NOT).
	 * @param binaryOp A binary operator (AND, OR).
	 */
	public ActionFilterItem(String action, String mode, LogicalOperator unaryOp, LogicalOperator binaryOp) {
		this.action = action;
		this.matchMode = mode;
		this.unaryOp = unaryOp;
		this.binaryOp = binaryOp;
	}

	/** @see flattened.filtermodel.FilterItem#evaluate(flattened.model.MessageItemModel) */
	@Override
	public boolean evaluate(MessageItemModel message) {
		// Invalid messages return false before NOT is checked, so a negated action filter rejects
		// them too.
		if (message == null || message.getMessage() == null || message.getMessage().getType() == -1) {
			// invalid messages are always filtered OFF
			return false;
		}
		boolean foundAction = false;

		// Index 0 of UiResources.matchModes selects startsWith, 1 endsWith, 2 equals and 3
		// contains. Any other mode string matches nothing, and NOT then turns that into true.
		if (this.matchMode.equals(UiResources.matchModes[0])
			&& message.getAction().startsWith(this.action)) foundAction = true;
		if (this.matchMode.equals(UiResources.matchModes[2]) && message.getAction().equals(this.action))
			foundAction = true;
		if (this.matchMode.equals(UiResources.matchModes[1])
			&& message.getAction().endsWith(this.action)) foundAction = true;
		if (this.matchMode.equals(UiResources.matchModes[3])
			&& message.getAction().contains(this.action)) foundAction = true;

		if (this.unaryOp == LogicalOperator.NOT) return !foundAction;
		return foundAction;
	}

	/**
	 * @return the action
	 */
	public String getAction() {
		return this.action;
	}

	/**
	 * @return the matchMode
	 */
	public String getMatchMode() {
		return this.matchMode;
	}

}
