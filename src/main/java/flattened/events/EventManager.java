package flattened.events;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.TreeNode;
import org.minovel.jmeds.eventing.ClientSubscription;
import org.minovel.jmeds.service.DefaultEventSource;

/**
 * Keeps the running subscriptions: each one's event source, and each event source's tree node.
 * Events arrive on stack threads, so every access is synchronized.
 */
public class EventManager {

	/**
	 * The tree node of a subscribed event source and the subscription that runs for it.
	 */
	public static class Entry {
		private final TreeNode node;
		private final ClientSubscription subscription;

		Entry(TreeNode node, ClientSubscription subscription) {
			this.node = node;
			this.subscription = subscription;
		}

		public TreeNode getNode() {
			return node;
		}

		public ClientSubscription getSubscription() {
			return subscription;
		}
	}

	/**
	 * The two maps are kept in step: sources maps each subscription to its event source, and
	 * entries maps each event source to its latest subscription.
	 */
	private static final Map<ClientSubscription, DefaultEventSource> sources = new HashMap<ClientSubscription, DefaultEventSource>();
	private static final Map<DefaultEventSource, Entry> entries = new HashMap<DefaultEventSource, Entry>();

	public static synchronized void add(ClientSubscription subscription, DefaultEventSource eventSource, TreeNode node) {
		sources.put(subscription, eventSource);
		// Subscribing a source again replaces its entry, while the earlier subscription still maps
		// to the source.
		entries.put(eventSource, new Entry(node, subscription));
	}

	/**
	 * Null when the subscription is unknown or has ended.
	 */
	public static synchronized DefaultEventSource getEventSource(ClientSubscription subscription) {
		return sources.get(subscription);
	}

	public static synchronized Entry getEntry(DefaultEventSource eventSource) {
		return entries.get(eventSource);
	}

	public static synchronized boolean isSubscribed(Object eventSource) {
		return entries.containsKey(eventSource);
	}

	public static synchronized void removeSubscription(ClientSubscription subscription) {
		DefaultEventSource eventSource = sources.remove(subscription);
		// Only the source's latest subscription removes its entry, so ending an earlier one leaves
		// the newer entry in place.
		if (eventSource != null && entries.get(eventSource).getSubscription() == subscription) {
			entries.remove(eventSource);
		}
	}
}
