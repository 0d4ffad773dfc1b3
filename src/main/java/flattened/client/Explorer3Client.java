/*
 * Acts as the explorer's single discovery and event client, turning framework callbacks into
 * updates of the device tree and views. Hello and search callbacks share
 * ExplorerConfig.deviceReferences under a lock on the tree root: a reference is added on first
 * sight, replaced when its security key differs, and ignored otherwise. Tree and view work mostly
 * runs on the display thread through syncExec or asyncExec, while some tree-updater calls run on
 * the callback thread. searchIfDue throttles and builds probe searches from ExplorerConfig, and
 * start and stop set up and tear down the log directory and monitor stream factory.
 */
package flattened.client;

import flattened.icons.IconResources;
import flattened.config.ExplorerConfig;
import flattened.config.ViewOptions;
import flattened.search.SearchMode;
import flattened.events.EventManager;
import flattened.logging.LogOutputStream;
import flattened.monitor.ExplorerMonitorStreamFactory;
import flattened.search.SearchPanel;
import flattened.session.AuthSession;
import flattened.util.FileUtils;
import flattened.util.ParameterContainer;
import flattened.util.TreeNodeKey;
import flattened.views.AppLocator;
import flattened.views.EventView;
import flattened.views.MainWindow;

import java.io.File;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.eclipse.jface.viewers.TreeNode;
import org.minovel.jmeds.JMEDSFramework;
import org.minovel.jmeds.client.DefaultClient;
import org.minovel.jmeds.communication.ConnectionInfo;
import org.minovel.jmeds.communication.filter.AddressFilter;
import org.minovel.jmeds.communication.structures.OutgoingDiscoveryInfo;
import org.minovel.jmeds.dispatch.DeviceServiceRegistry;
import org.minovel.jmeds.eventing.ClientSubscription;
import org.minovel.jmeds.explorer3.DPWSExplorer3;
import org.minovel.jmeds.security.SecurityKey;
import org.minovel.jmeds.service.DefaultEventSource;
import org.minovel.jmeds.service.Device;
import org.minovel.jmeds.service.parameter.ParameterValue;
import org.minovel.jmeds.service.reference.DeviceReference;
import org.minovel.jmeds.service.reference.Reference;
import org.minovel.jmeds.service.reference.ServiceReference;
import org.minovel.jmeds.types.EndpointReference;
import org.minovel.jmeds.types.HelloData;
import org.minovel.jmeds.types.ProbeScopeSet;
import org.minovel.jmeds.types.SearchParameter;
import org.minovel.jmeds.types.URI;
import org.minovel.jmeds.util.Log;

@SuppressWarnings("unused")
public class Explorer3Client extends DefaultClient {
	/**
	 * Wall-clock millis of the last accepted search, shared by every caller; starting at zero lets
	 * the first call always pass the throttle.
	 */
	private static long lastSearchTime = 0L;
	/**
	 * Null until redirectOutput runs and again after restoreOutput, so getLogStream can return
	 * null.
	 */
	private static LogOutputStream logStream;
	private static String EXPIRATION_TITLE = "Expiration";
	private static String EXPIRED_MESSAGE = "This copy has expired.";

	/* DeviceReferences which have been marked as available */
	private final HashMap<DeviceReference, Boolean>	deviceAvailability	= new HashMap<DeviceReference, Boolean>();

	/* ServiceReferences which have been marked as available */
	private final HashMap<ServiceReference, Boolean>	serviceAvailability	= new HashMap<ServiceReference, Boolean>();

	/**
	 * Lazily built on first call, since InstanceHolder is only initialised then; class
	 * initialisation guarantees a single instance.
	 */
	public static Explorer3Client getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/** Initialization-on-demand Holder pattern */
	private static class InstanceHolder {
		private static final Explorer3Client INSTANCE = new Explorer3Client();
	}

	/**
	 * Constructor. Enables the address filter and checks for expiration of the
	 * program to shut it off.
	 */
	private Explorer3Client() {
		// static config
		AddressFilter.setGloballyEnabled(true);

		// -----------------------------------------
		// set expiration date
		ExplorerConfig.expirationDate = new GregorianCalendar();
		ExplorerConfig.expirationDate.set(Calendar.YEAR, 2042);
		ExplorerConfig.expirationDate.set(Calendar.HOUR_OF_DAY, 23);
		ExplorerConfig.expirationDate.set(Calendar.MINUTE, 59);
		ExplorerConfig.expirationDate.set(Calendar.SECOND, 59);
		ExplorerConfig.expirationDate.set(Calendar.DAY_OF_MONTH, 31);
		ExplorerConfig.expirationDate.set(Calendar.MONTH, 11);
		ExplorerConfig.expirationDate = null; // comment this line to activate an expiration date
		// -----------------------------------------
		if (ExplorerConfig.expirationDate != null) {
			DPWSExplorer3.display.syncExec(new Runnable() {
				@Override
				public void run() {
					if (Calendar.getInstance().compareTo(ExplorerConfig.expirationDate) != -1) {
						Log.info(EXPIRED_MESSAGE);
						SearchMode.showMessage(EXPIRATION_TITLE, EXPIRED_MESSAGE);
						Runtime.getRuntime().exit(0);
					}
				}
			});
		}
	}

	/**
	 * Both normal and error log output go into the same LogOutputStream through autoflushing UTF-8
	 * print streams; the catch only fires if the UTF-8 charset name is rejected.
	 */
	public static void redirectOutput() {
		logStream = new LogOutputStream();
		try {
			Log.setNormalOutput(new PrintStream(logStream, true, "UTF-8"));
			Log.setErrorOutput(new PrintStream(logStream, true, "UTF-8"));
		}
		catch (UnsupportedEncodingException e) {
			Log.printStackTrace(e);
		}
	}

	/**
	 * Points the log back at the process streams and drops the captured stream reference.
	 */
	public static void restoreOutput() {
		Log.setNormalOutput(System.out);
		Log.setErrorOutput(System.err);
		logStream = null;
	}

	public static LogOutputStream getLogStream() {
		return logStream;
	}

	/**
	 * Creates the log directory if absent, otherwise hands it to FileUtils.deleteRecursively with
	 * false; only then is the monitor stream factory installed.
	 */
	public void start() {
		// log directory
		File dir = new File(IconResources.workingDirectory + IconResources.logDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		else {
			FileUtils.deleteRecursively(dir, false);
		}

		JMEDSFramework.setMonitorStreamFactory(new ExplorerMonitorStreamFactory());
	}

	/**
	 * Reverses start: the monitor factory is cleared before the log directory is deleted, here
	 * with true passed to deleteRecursively.
	 */
	public void stop() {
		JMEDSFramework.setMonitorStreamFactory(null);
		File dir = new File(IconResources.workingDirectory + IconResources.logDir);
		if (dir.exists()) {
			FileUtils.deleteRecursively(dir, true);
		}

		JMEDSFramework.stopIgnoringInstancesCount();
	}

	/**
	 * Example: with the last search at 8000 ms, a call at 10000 ms sees 2000 < 3000 and returns; a
	 * call at 11000 ms proceeds.
	 */
	public void searchIfDue() {
		long timeSinceLastSearch = System.currentTimeMillis() - lastSearchTime;
		if (timeSinceLastSearch < 3000L) {
			return;
		}
		// The timestamp is taken before validation, so a rejected input still blocks the next
		// attempt for 3 seconds.
		lastSearchTime = System.currentTimeMillis();

		if (SearchPanel.getInstance().areAllValid()) {
			if (ExplorerConfig.clearDeviceTreeOnSearch) {
				// syncExec blocks until the tree and views are reset, so results of the new search
				// cannot be added to the old tree; the flag is read again on the display thread.
				DPWSExplorer3.display.syncExec(new Runnable() {
					@Override
					public void run() {
						if (ExplorerConfig.clearDeviceTreeOnSearch) {
							AuthSession.getInstance().clearTree();
						}
						AppLocator.resetViews();
					}
				});
			}

			SearchParameter searchParam = new SearchParameter();
			searchParam.setSearchSet(ExplorerConfig.getSearchSet());
			searchParam.setServiceTypes(ExplorerConfig.getServiceTypes());
			searchParam.setDeviceTypes(ExplorerConfig.getDeviceTypes());
			ProbeScopeSet scopes = ExplorerConfig.getScopes();
			String scopeMatchAlgoShort = ExplorerConfig.getScopeMatchAlgorithm();
			// A configured short algorithm name is mapped through scopeMatchTypes to the scope
			// match type; with none, the scope set's own setting stays.
			if (scopeMatchAlgoShort != null) {
				scopes.setMatchByType(ExplorerConfig.scopeMatchTypes.get(scopeMatchAlgoShort));
			}
			searchParam.setScopes(scopes);
			// searchType 0 selects a device search; any other value searches for services.
			searchParam.setDeviceSearch(ExplorerConfig.searchType == 0);
			search(searchParam);
		}
		else {
			DPWSExplorer3.display.syncExec(new Runnable() {
				@Override
				public void run() {
					SearchMode.showSearchInputError();
				}
			});
		}
	}

	public void refreshDisplay() {
		DPWSExplorer3.display.asyncExec(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	// ******************************************************************************************
	// Discovery Listener
	// *******************************************************************************************

	@Override
	public void deviceBye(final DeviceReference devRef) {
		// Same expiration check as the constructor, but queued with asyncExec so the callback
		// thread is not held up.
		if (ExplorerConfig.expirationDate != null) {
			DPWSExplorer3.display.asyncExec(new Runnable() {
				@Override
				public void run() {
					if (Calendar.getInstance().compareTo(ExplorerConfig.expirationDate) != -1) {
						Log.info(EXPIRED_MESSAGE);
						SearchMode.showMessage(EXPIRATION_TITLE, EXPIRED_MESSAGE);
						Runtime.getRuntime().exit(0);
					}
				}
			});
		}

		// With refreshAll the whole tree is rebuilt; otherwise only remote devices are removed,
		// local ones keep their node.
		if (ExplorerConfig.refreshAll) {
			DPWSExplorer3.display.asyncExec(new Runnable() {
				@Override
				public void run() {
					AuthSession.getInstance().refresh(ExplorerConfig.getRoot(), true);
				}
			});
		}
		else {
			if (devRef.getLocation() == Reference.LOCATION_REMOTE) {
				DPWSExplorer3.display.asyncExec(new Runnable() {
					@Override
					public void run() {
						AuthSession.getInstance().getTreeUpdater().removeDevice(devRef);
					}
				});
			}
		}
	}

	@Override
	public void deviceBuiltUp(final DeviceReference deviceRef, final Device device) {
		Log.info("deviceBuiltUp: " + deviceRef);
		// A device not yet in the tree is added as resolved directly on this thread; an existing
		// node triggers a full refresh on the display thread instead.
		ViewOptions node = ExplorerConfig.findTreeNode(ExplorerConfig.getRoot(), deviceRef);
		if (node == null) {
			AuthSession.getInstance().getTreeUpdater().addResolvedDevice(deviceRef);
		}
		else {
			DPWSExplorer3.display.asyncExec(new Runnable() {
				@Override
				public void run() {
					AuthSession.getInstance().refresh(ExplorerConfig.getRoot(), true);
				}
			});
		}
	}

	@Override
	public void deviceCommunicationErrorOrReset(DeviceReference deviceRef) {
		TreeNode node = ExplorerConfig.findTreeNode(ExplorerConfig.getRoot(), deviceRef);
		if (node == null) {
			return;
		}
		// Locking the node serialises this with deviceRunning and deviceChanged, which lock the
		// same node before updating it.
		synchronized (node) {
			AuthSession.getInstance().getTreeUpdater().markDeviceUnreachable(deviceRef);
		}
	}

	@Override
	public void deviceRunning(DeviceReference deviceRef) {
		ViewOptions node = ExplorerConfig.findTreeNode(ExplorerConfig.getRoot(), deviceRef);
		if (node == null) {
			return;
		}
		synchronized (node) {
			// The node is updated only when the device object exists or forceOnline is set;
			// otherwise the callback has no effect.
			if (deviceRef.isDeviceObjectExisting() || ExplorerConfig.forceOnline) {
				AuthSession.getInstance().getTreeUpdater().updateDevice(deviceRef);
			}
		}
	}

	// *******************************************************************************************
	// Change Listener
	// *******************************************************************************************

	@Override
	public void deviceChanged(DeviceReference deviceRef) {
		deviceAvailability.get(deviceRef);

		// Only remote devices are updated here; a change on a local device reference is ignored.
		if (deviceRef.getLocation() == Reference.LOCATION_REMOTE) {
			TreeNode node = ExplorerConfig.findTreeNode(ExplorerConfig.getRoot(), deviceRef);
			if (node == null) {
				return;
			}
			synchronized (node) {
				if (deviceRef.isDeviceObjectExisting() || ExplorerConfig.forceOnline) {
					AuthSession.getInstance().getTreeUpdater().updateDevice(deviceRef);
				}
			}
		}
	}

	// *******************************************************************************************
	// Hello Listener
	// *******************************************************************************************

	@Override
	public void helloReceived(HelloData helloData) {
		final ConnectionInfo connectionInfo = helloData.getConnectionInfo();
		// The security key is built from a copy of the search discovery infos plus the local
		// credential info when the hello carries connection info, else null.
		final ArrayList<OutgoingDiscoveryInfo> odis = new ArrayList<OutgoingDiscoveryInfo>(ExplorerConfig.searchDiscoveryInfos);
		final SecurityKey key = new SecurityKey(odis, connectionInfo != null ? connectionInfo.getLocalCredentialInfo() : null);
		final EndpointReference epr = helloData.getEndpointReference();

		// Same lock as deviceFound, so a hello and a search result for one endpoint cannot both
		// add or replace a reference at once.
		synchronized (ExplorerConfig.getRoot()) {
			DeviceReference devRef_old = ExplorerConfig.deviceReferences.get(epr);

			if (devRef_old != null) {
				// device found already

				// check for same SecurityKey
				if (key.equals(devRef_old.getSecurityKey())) {
					// ignore same hello
					return;
				}

				// replace in ExplorerConfig.deviceReferences with updated DeviceReference
				DeviceReference deviceReference = getDeviceReference(helloData, key);
				// A differing key means a new reference: it replaces the old one in the map and
				// tree, and this client stops listening to the old one.
				ExplorerConfig.deviceReferences.put(epr, deviceReference);

				// update device in tree
				AuthSession.getInstance().getTreeUpdater().replaceDevice(deviceReference, devRef_old);

				// remove Explorer as ChangeListener of the old reference
				devRef_old.removeListener(this);
			}
			else {
				// first receive hello of device

				// create devRef and add to set
				DeviceReference deviceReference = getDeviceReference(helloData, key);
				ExplorerConfig.deviceReferences.put(epr, deviceReference);

				// add device in tree
				if (deviceReference.isDeviceObjectExisting() || deviceReference.getLocation() == 2 || ExplorerConfig.forceOnline) {
					// Added as resolved when the device object exists, its location code is 2, or
					// forceOnline is set; otherwise it appears unresolved.
					AuthSession.getInstance().getTreeUpdater().addResolvedDevice(deviceReference);
				}
				else {
					AuthSession.getInstance().getTreeUpdater().addUnresolvedDevice(deviceReference);
				}
			}
		}
	}

	// *******************************************************************************************
	// Search Listener
	// *******************************************************************************************

	@Override
	public void deviceFound(DeviceReference devRef, SearchParameter search, String comManId) {
		if (ExplorerConfig.expirationDate != null) {
			DPWSExplorer3.display.asyncExec(new Runnable() {
				@Override
				public void run() {
					if (Calendar.getInstance().compareTo(ExplorerConfig.expirationDate) != -1) {
						Log.info(EXPIRED_MESSAGE);
						SearchMode.showMessage(EXPIRATION_TITLE, EXPIRED_MESSAGE);
						Runtime.getRuntime().exit(0);
					}
				}
			});
		}

		EndpointReference epr = devRef.getEndpointReference();
		synchronized (ExplorerConfig.getRoot()) {
			DeviceReference devRef_old = ExplorerConfig.deviceReferences.get(epr);

			if (devRef_old != null) {
				// device found already

				// check for same SecurityKey
				if (devRef.getSecurityKey().equals(devRef_old.getSecurityKey())) {
					// ignore same device
					return;
				}

				// replace in ExplorerConfig.deviceReferences
				ExplorerConfig.deviceReferences.put(epr, devRef);

				// update device in tree
				AuthSession.getInstance().getTreeUpdater().replaceDevice(devRef, devRef_old);

				// remove Explorer as ChangeListener of the old reference
				devRef_old.removeListener(this);
			}
			else {
				// device not known yet

				// add devRef
				TreeNode root = ExplorerConfig.getRoot();
				// The reference is stored even when a tree node already exists, so later hellos
				// for this endpoint compare against it.
				ExplorerConfig.deviceReferences.put(epr, devRef);

				// add device in tree
				TreeNode treeNode = ExplorerConfig.findTreeNode(root, devRef);
				// A node already in the tree for this reference means nothing more is added.
				if (treeNode != null) {
					return;
				}

				if (devRef.isDeviceObjectExisting() || ExplorerConfig.forceOnline) {
					AuthSession.getInstance().getTreeUpdater().addResolvedDevice(devRef);
				}
				else {
					AuthSession.getInstance().getTreeUpdater().addUnresolvedDevice(devRef);
				}
			}
		}
	}

	@Override
	public void serviceFound(ServiceReference servRef, SearchParameter search, String comManId) {
		if (ExplorerConfig.expirationDate != null) {
			DPWSExplorer3.display.asyncExec(new Runnable() {
				@Override
				public void run() {
					if (Calendar.getInstance().compareTo(ExplorerConfig.expirationDate) != -1) {
						Log.info(EXPIRED_MESSAGE);
						SearchMode.showMessage(EXPIRATION_TITLE, EXPIRED_MESSAGE);
						Runtime.getRuntime().exit(0);
					}
				}
			});
		}

		// The parent is resolved from the service's parent endpoint, key and communication manager
		// before any early return.
		DeviceReference parentDeviceRef = DeviceServiceRegistry.getDeviceReference(servRef.getParentDeviceEndpointReference(), servRef.getSecurityKey(), servRef.getComManId());
		// Services with location code 2 are not added to the tree.
		if (servRef.getLocation() == 2) {
			return;
		}
		TreeNode root = ExplorerConfig.getRoot();
		TreeNode treeNode = ExplorerConfig.findTreeNode(root, servRef);
		if (treeNode != null) {
			return;
		}

		// add service in tree
		if (servRef.isServiceObjectExisting() || ExplorerConfig.forceOnline) {
			AuthSession.getInstance().getTreeUpdater().addResolvedService(parentDeviceRef, servRef);
		}
		else {
			AuthSession.getInstance().getTreeUpdater().addUnresolvedService(parentDeviceRef, servRef);
		}
	}

	// *******************************************************************************************
	// Event Listener
	// *******************************************************************************************

	@Override
	public ParameterValue eventReceived(ClientSubscription subscription, URI actionURI, final ParameterValue parameterValue) {
		// Events whose subscription no longer maps to an event source are logged and answered with
		// null.
		final DefaultEventSource eventSource = EventManager.getEventSource(subscription);
		if (eventSource == null) {
			Log.error("Event identified by Subscription received, but cannot find associated Event in EventManager.");
			return null;
		}
		// find corresponding node in tree
		TreeNode node = EventManager.getEntry(eventSource).getNode();

		// create cacheEntry
		ParameterContainer cacheEntry = ExplorerConfig.cacheEntries.get(new TreeNodeKey(node));
		// The cache entry is keyed by a TreeNodeKey of the event's node and created empty on first
		// event; each event overwrites its output.
		if (cacheEntry == null) {
			cacheEntry = new ParameterContainer(null);
			ExplorerConfig.cacheEntries.put(new TreeNodeKey(node), cacheEntry);
		}
		cacheEntry.setOutput(parameterValue);

		final EventView comp = (EventView) AppLocator.getView(eventSource);
		ParameterValue returnVal = null;
		// Only an open event view gets the value, an asynchronous label refresh with an
		// incremented event count, and a chance to supply the reply.
		if (comp != null) {
			comp.lastEventValue = parameterValue;
			DPWSExplorer3.display.asyncExec(new Runnable() {
				@Override
				public void run() {
					synchronized (this) {
						comp.showEvent();
						comp.statsLabel.setText("Event stats: Last received " + FileUtils.currentTime() + " with ID " + (++comp.eventCount));
					}
				}
			});

			// The reply is read from the response editor on the callback thread and also kept in
			// the view.
			if (comp.responseEditor != null) {
				comp.responseValue = comp.responseEditor.getValue();
				returnVal = comp.responseValue;
			}
		}

		// Precedence: the editor's reply if non-null, else the cached input's value, else null;
		// e.g. no view open and no input set gives null.
		return returnVal != null ? returnVal : cacheEntry.getInput() == null ? null : cacheEntry.getInput().getValue();
	}

	@Override
	public void subscriptionEndReceived(final ClientSubscription subscription, final int subscriptionEndType) {
		// A null subscription is ignored without touching the UI.
		if (subscription == null) {
			return;
		}

		DPWSExplorer3.display.asyncExec(new Runnable() {
			@Override
			public void run() {
				// The event source is looked up before the subscription is removed, so the
				// matching view can still be found afterwards.
				final DefaultEventSource event = EventManager.getEventSource(subscription);
				EventManager.removeSubscription(subscription);
				AuthSession.getInstance().refresh(ExplorerConfig.getRoot(), true);

				// Get EventView
				final MainWindow comp = (MainWindow) AppLocator.getView(event);
				// No open view means only the tree refresh happens.
				if (comp != null) {
					comp.subscriptionEnded();
				}
			}
		});
	}

	@Override
	public void deviceCompletelyDiscovered(DeviceReference deviceRef) {
		Log.debug("Explorer3Client.deviceCompletelyDiscovered(...) was called.");
	}

	@Override
	public void subscriptionTimeoutReceived(ClientSubscription subscription) {
		// Treated as an ordinary subscription end; the -1 end type is not read by
		// subscriptionEndReceived.
		subscriptionEndReceived(subscription, -1);
	}

	/**
	 * A reference never marked reads as unavailable; entries are only ever set to true in this
	 * class.
	 */
	public boolean isDeviceAvailable(DeviceReference deviceReference) {
		Boolean available = deviceAvailability.get(deviceReference);
		return available != null ? available.booleanValue() : false;
	}

	public void markDeviceAvailable(DeviceReference deviceReference) {
		deviceAvailability.put(deviceReference, true);
	}

	public boolean isServiceAvailable(ServiceReference serviceReference) {
		Boolean available = serviceAvailability.get(serviceReference);
		return available != null ? available.booleanValue() : false;
	}

	public void markServiceAvailable(ServiceReference serviceReference) {
		serviceAvailability.put(serviceReference, true);
	}
}
