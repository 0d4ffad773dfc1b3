/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.eventing;

import java.util.TimerTask;

import org.minovel.jmeds.client.DefaultClient;
import org.minovel.jmeds.communication.CommunicationException;
import org.minovel.jmeds.dispatch.LocalBus;
import org.minovel.jmeds.message.eventing.UnsubscribeMessage;
import org.minovel.jmeds.message.eventing.UnsubscribeResponseMessage;
import org.minovel.jmeds.message.eventing.SubscriptionEndMessage;
import org.minovel.jmeds.service.DefaultEventSource;
import org.minovel.jmeds.service.DefaultService;

/** A client's subscription to an event source, with its expiry. */
public class ClientSubscription {
	public static final int END_SOURCE_SHUTTING_DOWN = 1;

	private final DefaultClient client;
	private final DefaultEventSource eventSource;
	private TimerTask expiry;
	private boolean active = true;

	public ClientSubscription(DefaultClient client, DefaultEventSource eventSource, long duration) {
		this.client = client;
		this.eventSource = eventSource;
		schedule(duration);
	}

	public DefaultClient getClient() {
		return client;
	}

	public DefaultEventSource getEventSource() {
		return eventSource;
	}

	public synchronized boolean isActive() {
		return active;
	}

	/** Ends the subscription at the source. */
	public void unsubscribe() throws CommunicationException {
		check();
		// The Unsubscribe is only recorded here. In WS-Eventing it goes over the network to the
		// subscription manager.
		LocalBus.exchange(this, new UnsubscribeMessage(LocalBus.header(this, "Unsubscribe")), request -> new UnsubscribeResponseMessage(LocalBus.response(request, "UnsubscribeResponse")));
		close();
	}

	/** The source ends the subscription (e.g. the device stops); the client is told. */
	public void end(int type) {
		if (close()) {
			LocalBus.recordIncoming(this, new SubscriptionEndMessage(LocalBus.header(this, "SubscriptionEnd")));
			LocalBus.dispatch(() -> client.subscriptionEndReceived(this, type));
		}
	}

	private synchronized void check() throws CommunicationException {
		if (!active || !((DefaultService) eventSource.getService()).getParentDevice().isRunning()) {
			throw new CommunicationException("Subscription is not active");
		}
	}

	private synchronized void schedule(long duration) {
		if (expiry != null) {
			expiry.cancel();
		}
		if (duration > 0) {
			expiry = new TimerTask() {
				@Override
				public void run() {
					if (close()) {
						LocalBus.dispatch(() -> client.subscriptionTimeoutReceived(ClientSubscription.this));
					}
				}
			};
			LocalBus.TIMER.schedule(expiry, duration);
		}
	}

	/** Deactivates the subscription; false if it was already inactive. */
	private synchronized boolean close() {
		if (!active) {
			return false;
		}
		active = false;
		if (expiry != null) {
			expiry.cancel();
		}
		eventSource.removeSubscription(this);
		return true;
	}
}
