package flattened.views;

import flattened.client.Explorer3Client;
import flattened.config.ExplorerConfig;
import flattened.events.EventManager;
import flattened.session.AuthSession;
import flattened.util.ParameterContainer;

import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.minovel.jmeds.communication.CommunicationException;
import org.minovel.jmeds.eventing.ClientSubscription;
import org.minovel.jmeds.service.DefaultEventSource;
import org.minovel.jmeds.service.parameter.ParameterValue;
import org.minovel.jmeds.service.parameter.TypedElement;
import org.minovel.jmeds.util.Log;

/**
 * Parameter view of an event source node: Subscribe / Unsubscribe, each event received in the
 * output tree and, for a solicit-response event, the response to send back in the input tree.
 * Explorer3Client.eventReceived fills lastEventValue, statsLabel and eventCount.
 */
public class EventView extends MainWindow {
	/** The last event, set on a stack thread before showEvent runs on the UI thread. */
	public volatile ParameterValue lastEventValue;
	public Label statsLabel;
	public int eventCount;
	/** The edited response of a solicit-response event; null for a notification. */
	public TypedElement responseEditor;
	/** The last response sent back. */
	public ParameterValue responseValue;
	Button subscribeButton;
	Button unsubscribeButton;
	Spinner duration;

	public EventView(Composite parent, TreeNode node) {
		super(parent, node);
		// an entry made by an event that came while the source had no view lacks the response
		ParameterContainer container = getContainer();
		if (container.getInput() == null) {
			container.setInput(createInput());
		}
		// This shares the cached response object, so edits survive the view being disposed and
		// rebuilt.
		responseEditor = container.getInput();
		// These titles are set after super() returns. The trees are first filled later, by
		// AppLocator.show, so the titles are in place by then.
		inputTitle = "Response";
		outputTitle = "Event";
		// The buttons exist at this point because createButtons ran inside the super constructor.
		updateButtons();
	}

	@Override
	protected void createButtons() {
		// There is no Invoke button for an event source, so invokeButton stays null in this view.
		new Label(buttons, SWT.NONE).setText("Duration (s):");
		duration = new Spinner(buttons, SWT.BORDER);
		// Arguments are selection, min, max, digits, step and page step: 3600 s by default, 1 to
		// 86400, step 60, page 600.
		duration.setValues(3600, 1, 86400, 0, 60, 600);
		subscribeButton = new Button(buttons, SWT.PUSH);
		subscribeButton.setText("Subscribe");
		subscribeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				subscribe();
			}
		});
		unsubscribeButton = new Button(buttons, SWT.PUSH);
		unsubscribeButton.setText("Unsubscribe");
		unsubscribeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				unsubscribe();
			}
		});
		// The label is created on the view while the super constructor runs, so it lands between
		// the button row and the output tree.
		statsLabel = new Label(this, SWT.NONE);
		statsLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	@Override
	protected TypedElement createInput() {
		return ((DefaultEventSource) node.getValue()).createResponse();
	}

	private void subscribe() {
		DefaultEventSource eventSource = (DefaultEventSource) node.getValue();
		try {
			// Seconds become milliseconds, e.g. 3600 becomes 3 600 000. The 1000L makes the
			// product a long.
			ClientSubscription subscription = eventSource.subscribe(Explorer3Client.getInstance(), duration.getSelection() * 1000L);
			EventManager.add(subscription, eventSource, node);
			statsLabel.setText("Subscribed");
		} catch (CommunicationException e) {
			Log.printStackTrace(e);
			statsLabel.setText("Subscription failed: " + e.getMessage());
		}
		// The buttons are updated after a failure too, from EventManager's state rather than from
		// the outcome.
		updateButtons();
		AuthSession.getInstance().refresh(ExplorerConfig.getRoot(), true);
	}

	private void unsubscribe() {
		EventManager.Entry entry = EventManager.getEntry((DefaultEventSource) node.getValue());
		if (entry != null) {
			try {
				entry.getSubscription().unsubscribe();
			} catch (CommunicationException e) {
				Log.printStackTrace(e);
			}
			// The entry is dropped from EventManager even when the unsubscribe call failed.
			EventManager.removeSubscription(entry.getSubscription());
		}
		// This runs even without an entry, so the buttons always return to the unsubscribed state.
		subscriptionEnded();
		AuthSession.getInstance().refresh(ExplorerConfig.getRoot(), true);
	}

	private void updateButtons() {
		boolean subscribed = EventManager.isSubscribed(node.getValue());
		subscribeButton.setEnabled(!subscribed);
		unsubscribeButton.setEnabled(subscribed);
	}

	/**
	 * Shows lastEventValue in the output tree.
	 */
	public void showEvent() {
		// This may run after the view was disposed; showValue then does nothing.
		showValue(outputTitle, lastEventValue);
	}

	@Override
	public void subscriptionEnded() {
		// This can be called after the view was disposed, and then it touches no widget.
		if (!isDisposed()) {
			statsLabel.setText("Subscription ended");
			updateButtons();
		}
	}
}
