/*
 * Adds a unary operator to FilterItem and persists it under its own memento key, alongside the
 * inherited binary operator key.
 */
package flattened.filtermodel;

import org.minovel.jmeds.persistence.Memento;

import flattened.config.ExplorerConfig.LogicalOperator;

/**
 * Base class for unary filter items.
 */
public class UnaryFilterItem extends FilterItem {

	/** The Logical operator. */
	public LogicalOperator			unaryOp;

	@Override
	public void readFromMemento(Memento memento) {
		super.readFromMemento(memento);
		unaryOp = memento.get("logOpUnary", unaryOp);
	}

	@Override
	public void saveToMemento(Memento memento) {
		memento.put("logOpUnary", unaryOp);
		super.saveToMemento(memento);
	}

}
