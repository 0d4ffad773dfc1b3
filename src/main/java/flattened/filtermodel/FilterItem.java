package flattened.filtermodel;

import org.minovel.jmeds.persistence.Memento;
import org.minovel.jmeds.persistence.MementoSupport;
import org.minovel.jmeds.service.Operation;
import org.minovel.jmeds.service.reference.DeviceReference;
import org.minovel.jmeds.service.reference.ServiceReference;

import flattened.config.ExplorerConfig.LogicalOperator;
import flattened.model.MessageItemModel;

/**
 * Base class for filter items.
 */
public abstract class FilterItem implements MementoSupport {

	/** The Logical operator. */
	protected LogicalOperator	binaryOp	= null;

	/**
	 * @return The binaryOp.
	 */
	public LogicalOperator getBinaryOp() {
		return this.binaryOp;
	}

	/**
	 * @param binaryOp The binaryOp to set.
	 */
	public void setBinaryOp(LogicalOperator binaryOp) {
		this.binaryOp = binaryOp;
	}

	/**
	 * Evaluate.
	 * 
	 * @param devRef
	 * @param servRef
	 * @param operation
	 * 
	 * @return true, if successful
	 */
	public boolean evaluate(DeviceReference devRef, ServiceReference servRef, Operation operation) {
		// By default an item passes everything, so a message-only item passes every device and
		// vice versa. In an AND chain it has no effect, but joined by OR it makes the whole chain
		// true.
		return true;
	}

	/**
	 * Evaluate.
	 * 
	 * @param msg
	 * 
	 * @return true, if successful
	 */
	public boolean evaluate(MessageItemModel msg) {
		return true;
	}

	/* (non-Javadoc)
	 * @see org.minovel.jmeds.persistence.MementoSupport#saveToMemento(org.minovel.jmeds.persistence.Memento)
	 */
	@Override
	public void saveToMemento(Memento memento) {
		// Subclasses put their own keys and also call this, so "logOpBinary" must stay distinct
		// from their keys.
		memento.put("logOpBinary", this.binaryOp);
	}

	/**
	 * @see org.minovel.jmeds.persistence.MementoSupport#getAsMemento()
	 */
	@Override
	public Memento getAsMemento() {
		final Memento result = new Memento();
		saveToMemento(result);
		return result;
	}

	/* (non-Javadoc)
	 * @see org.minovel.jmeds.persistence.MementoSupport#readFromMemento(org.minovel.jmeds.persistence.Memento)
	 */
	@Override
	public void readFromMemento(Memento memento) {
		this.binaryOp = memento.get("logOpBinary", this.binaryOp);
	}

}
