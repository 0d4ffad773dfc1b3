package flattened.listeners;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.TreeItem;
import org.minovel.jmeds.service.parameter.TypedAttribute;

/**
 * Use box of an attribute row: whether the attribute is sent with the element.
 */
public class UseCheckListener implements SelectionListener {
	/**
	 * Row whose data must be the TypedAttribute that this box controls.
	 */
	private final TreeItem item;

	public UseCheckListener(TreeItem item) {
		this.item = item;
	}

	/**
	 * The attribute's checked flag follows the box's selection.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		((TypedAttribute) item.getData()).setChecked(((Button) e.widget).getSelection());
	}

	/**
	 * Default selection is ignored.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}
}
