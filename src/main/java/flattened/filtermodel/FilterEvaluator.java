package flattened.filtermodel;

import java.util.Vector;

import org.minovel.jmeds.service.Operation;
import org.minovel.jmeds.service.reference.DeviceReference;
import org.minovel.jmeds.service.reference.ServiceReference;

import flattened.config.ExplorerConfig;
import flattened.config.ExplorerConfig.LogicalOperator;
import flattened.model.MessageItemModel;

/**
 * Holds static methods for filtering on devices and messages.
 */
public class FilterEvaluator {

	/**
	 * These tokens come from Boolean.toString, so they match the String.valueOf(boolean) text that
	 * the item evaluators produce. The pair patterns below are built from them.
	 */
	static String	TRUE_STR			= Boolean.toString(true);
	static String	FALSE_STR			= Boolean.toString(false);
	static String	TRUE_AND_TRUE		= TRUE_STR + "&" + TRUE_STR;
	static String	TRUE_AND_FALSE		= TRUE_STR + "&" + FALSE_STR;
	static String	FALSE_AND_TRUE		= FALSE_STR + "&" + TRUE_STR;
	static String	FALSE_AND_FALSE		= FALSE_STR + "&" + FALSE_STR;
	static String	TRUE_OR_TRUE		= TRUE_STR + "|" + TRUE_STR;
	static String	TRUE_OR_FALSE		= TRUE_STR + "|" + FALSE_STR;
	static String	FALSE_OR_TRUE		= FALSE_STR + "|" + TRUE_STR;
	static String	FALSE_OR_FALSE		= FALSE_STR + "|" + FALSE_STR;

	/**
	 * Constructor.
	 */
	public FilterEvaluator() {

	}

	/**
	 * Evaluates the passed in device reference using the filters of the
	 * explorer config.
	 * 
	 * @param devRef
	 * @param servRef
	 * @param operation
	 * 
	 * @return The result
	 */
	public static boolean evaluateDevice(DeviceReference devRef, ServiceReference servRef, Operation operation) {
		// use the filter
		Vector<?> filterItems = null;
		String expressionString = null;

		if (ExplorerConfig.filterGroups != null && ExplorerConfig.filterGroups.size() > 0) {
			filterItems = ExplorerConfig.filterGroups;

			// evaluate the filter items recursively
			expressionString = evaluateDeviceItems(0, devRef, servRef, operation, filterItems);
		}

		// With no filter items the expression stays null, and reduceExpression turns that into
		// "true", so every device passes.
		return Boolean.parseBoolean(reduceExpression(expressionString));
	}

	/**
	 * Evaluates the given DeviceReference/ServiceReference/Operation using the
	 * given vector of Filter items. Uses recursion.
	 * 
	 * @param index The index of the current item.
	 * @param devRef
	 * @param servRef
	 * @param operation
	 * @param filterItems
	 * 
	 * @return The Filter expression as String.
	 */
	protected static String evaluateDeviceItems(int index, DeviceReference devRef, ServiceReference servRef,
		Operation operation, Vector<?> filterItems) {
		String expressionString = "";
		// The caller must keep index in bounds. The public entry points only start at 0, and only
		// on a non-empty vector.
		FilterItem itemModel = (FilterItem) filterItems.get(index);

		// evaluate current Node
		expressionString = String.valueOf(itemModel.evaluate(devRef, servRef, operation));

		// go to next Filter Item (if available) and connect with a binary
		// operator.
		if (filterItems.size() >= (index + 2)) {
			// An item's own binary operator joins it to the item after it, so the last item's
			// operator is never read. An operator that is neither AND nor OR ends the chain here,
			// and later items are not evaluated. Example: items true AND, false OR, true give
			// "true&false|true".
			if (itemModel.getBinaryOp() == LogicalOperator.AND) {
				return expressionString + "&"
					+ evaluateDeviceItems(index + 1, devRef, servRef, operation, filterItems);
			}

			if (itemModel.getBinaryOp() == LogicalOperator.OR) {
				return expressionString + "|"
					+ evaluateDeviceItems(index + 1, devRef, servRef, operation, filterItems);
			}
		}

		return expressionString;
	}

	/**
	 * Evaluates the given Message using the given vector of Filter items. Uses
	 * recursion.
	 * 
	 * @param index The index of the current item.
	 * @param msg
	 * @param filterItems
	 * 
	 * @return The Filter expression as String.
	 */
	protected static String evaluateMessageItems(int index, MessageItemModel msg, Vector<?> filterItems) {
		String expressionString = "";
		// This follows the same chaining rule as evaluateDeviceItems, applied to a message.
		FilterItem itemModel = (FilterItem) filterItems.get(index);

		// evaluate current Node
		expressionString = String.valueOf(itemModel.evaluate(msg));

		// go to next Filter Item (if available) and connect with a binary
		// operator.
		if (filterItems.size() >= (index + 2)) {
			if (itemModel.getBinaryOp() == LogicalOperator.AND) {
				return expressionString + "&" + evaluateMessageItems(index + 1, msg, filterItems);
			}

			if (itemModel.getBinaryOp() == LogicalOperator.OR) {
				return expressionString + "|" + evaluateMessageItems(index + 1, msg, filterItems);
			}
		}

		return expressionString;
	}

	/**
	 * Reduces a filter expression and so calculates if the expression is true
	 * or false. The return value will be "true" or "false".
	 * 
	 * @param str The filter expression as String.
	 * 
	 * @return "true" or "false".
	 */
	protected static String reduceExpression(String str) {
		// A null or empty expression means there is no filter, which passes everything.
		if (str == null || str.length() == 0) return "true";

		// Spaces are removed so the pair patterns also match text written as "true & false".
		str = str.replace(" ", "");

		// AND binds stronger than OR, so it is reduced first
		while (str.contains("&")) {
			// Each pass replaces adjacent pairs: "true&false|true" becomes "false|true" here and
			// then "true" in the OR loop. Operands must be exactly the true/false tokens, or no
			// pattern matches and the loop does not end.
			str = str.replace(TRUE_AND_TRUE, TRUE_STR);
			str = str.replace(TRUE_AND_FALSE, FALSE_STR);
			str = str.replace(FALSE_AND_TRUE, FALSE_STR);
			str = str.replace(FALSE_AND_FALSE, FALSE_STR);
		}

		while (str.contains("|")) {
			str = str.replace(TRUE_OR_TRUE, TRUE_STR);
			str = str.replace(TRUE_OR_FALSE, TRUE_STR);
			str = str.replace(FALSE_OR_TRUE, TRUE_STR);
			str = str.replace(FALSE_OR_FALSE, FALSE_STR);
		}

		return str;
	}

	/**
	 * Evaluates the current Message using the filter<br>
	 * of the {@link ExplorerConfig} class.
	 * 
	 * @param msg
	 * 
	 * @return The result
	 */
	public static boolean evaluateMessage(MessageItemModel msg) {
		// use the filter
		Vector<FilterGroup> messageFilters = null;
		String expressionString = null;

		// local reference in case the field changes during evaluation
		messageFilters = ExplorerConfig.messageFilters;

		// process the filter
		if (messageFilters != null && messageFilters.size() > 0) {
			expressionString = evaluateMessageItems(0, msg, messageFilters);
		}

		return Boolean.parseBoolean(reduceExpression(expressionString));
	}

}
