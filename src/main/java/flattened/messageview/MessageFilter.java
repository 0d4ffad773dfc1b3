package flattened.messageview;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import flattened.filtermodel.FilterEvaluator;
import flattened.model.MessageItemModel;

/**
 * This class is a viewer filter.
 * Each message, which can be represented by a row within a table,
 * calls the method <code>select(...)</code> with its contained data.
 */
public class MessageFilter extends ViewerFilter {
	
	/**
	 * Default constructor.
	 */
	public MessageFilter() {
		super();
	}
	
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// When filtering is off, every element passes, including non-MessageItemModel ones.
		if (!MessageTableViewer.getInstance().getFiltered()) {
			return true;
		}
		if (element instanceof MessageItemModel) {
			MessageItemModel messageItem = (MessageItemModel) element;
			// only parsed messages pass when that option is set
			if(MessageTableViewer.getInstance().getParsed() && messageItem.getMessage() == null) {
				return false;
			}
			return FilterEvaluator.evaluateMessage(messageItem);

		} else {
			// With filtering on, any element that is not a MessageItemModel is hidden.
			return false;
		}
	}
	
}
