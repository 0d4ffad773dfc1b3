package flattened.filtermodel;

import java.util.Vector;

import org.minovel.jmeds.persistence.Memento;
import org.minovel.jmeds.persistence.MementoSupport;
import org.minovel.jmeds.service.Operation;
import org.minovel.jmeds.service.reference.DeviceReference;
import org.minovel.jmeds.service.reference.ServiceReference;

import flattened.config.ExplorerConfig.LogicalOperator;
import flattened.model.MessageItemModel;

/**
 * A grouping of {@link UnaryFilterItem}s joined by binary operators.
 */
public class FilterGroup extends FilterItem implements MementoSupport {

	/**
	 * The contained filter children items.
	 */
	private Vector<UnaryFilterItem>	filterItems	= null;

	/**
	 * Constructor that receives the LogicalOperator in which to group.
	 * 
	 * @param op The binary logical operator.
	 */
	public FilterGroup(LogicalOperator op) {
		// Only the binary operator is set here. It joins this whole group to the next item of the
		// enclosing list.
		super();
		this.binaryOp = op;
	}

	/**
	 * Default constructor.
	 */
	public FilterGroup() {
	}

	/**
	 * @return the filterItems
	 */
	public Vector<UnaryFilterItem> getFilterItems() {
		return this.filterItems;
	}

	/**
	 * @param filterItems the filterItems to set
	 */
	public void setFilterItems(Vector<UnaryFilterItem> filterItems) {
		this.filterItems = filterItems;
	}

	/**
	 * @param filterItem to be added to the internal list of filterItems.
	 */
	public void addFilterItem(UnaryFilterItem filterItem) {
		// The list is created lazily, so getFilterItems returns null until an item is added or a
		// list is set.
		if (this.filterItems == null) {
			this.filterItems = new Vector<UnaryFilterItem>();
		}
		this.filterItems.add(filterItem);
	}

	@Override
	public boolean evaluate(DeviceReference devRef, ServiceReference servRef, Operation operation) {
		// use the filter
		Vector<UnaryFilterItem> items = null;
		String expressionString = null;

		// The group's items are reduced on their own, and the group gives a single true/false
		// token to its parent chain. This makes it act like a parenthesized sub-expression. An
		// empty or null list evaluates to true.
		if (this.filterItems != null && this.filterItems.size() > 0) {
			items = this.filterItems;

			// evaluate the filter items recursively
			expressionString = FilterEvaluator.evaluateDeviceItems(0, devRef, servRef, operation, items);
		}

		return Boolean.parseBoolean(FilterEvaluator.reduceExpression(expressionString));
	}

	@Override
	public boolean evaluate(MessageItemModel msg) {
		Vector<UnaryFilterItem> items = null;
		String expressionString = null;

		// Same rule as the device case: an empty or null list yields true.
		if (this.filterItems != null && this.filterItems.size() > 0) {
			items = this.filterItems;

			// evaluate the filter items recursively
			expressionString = FilterEvaluator.evaluateMessageItems(0, msg, items);
		}

		return Boolean.parseBoolean(FilterEvaluator.reduceExpression(expressionString));
	}

	/* (non-Javadoc)
	 * @see org.minovel.jmeds.persistence.MementoSupport#readFromMemento(org.minovel.jmeds.persistence.Memento)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void readFromMemento(Memento memento) {
		super.readFromMemento(memento);
		this.filterItems = memento.get("vFilterItems", this.filterItems);
	}

	/**
	 * @see org.minovel.jmeds.persistence.MementoSupport#getAsMemento()
	 */
	@Override
	public Memento getAsMemento() {
		// A fresh Memento is built holding only what saveToMemento writes.
		final Memento result = new Memento();
		saveToMemento(result);
		return result;
	}

	/* (non-Javadoc)
	 * @see org.minovel.jmeds.persistence.MementoSupport#saveToMemento(org.minovel.jmeds.persistence.Memento)
	 */
	@Override
	public void saveToMemento(Memento memento) {
		super.saveToMemento(memento);
		memento.put("vFilterItems", this.filterItems);
	}
}
