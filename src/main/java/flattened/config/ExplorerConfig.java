/*
 * Holds the explorer's settings as public static fields, together with the state the windows
 * share: the one device-tree root, caches of device references and parameter containers, the
 * lazily created message list and the search-manager tables. The search tables are keyed by an
 * int, and the getters turn them into QName lists, a ProbeScopeSet and a match algorithm name on
 * each call, so a search sees the tables as they stand at that moment. The message list methods
 * all synchronize on the class. updateMenuSelections copies the flags back into menu and toolbar
 * checks, skipping items that are null or disposed.
 */
package flattened.config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MenuItem;
import org.minovel.jmeds.communication.DPWSProtocolVersion;
import org.minovel.jmeds.communication.filter.AddressFilter;
import org.minovel.jmeds.communication.structures.OutgoingDiscoveryInfo;
import org.minovel.jmeds.service.reference.DeviceReference;
import org.minovel.jmeds.service.reference.ServiceReference;
import org.minovel.jmeds.types.EndpointReference;
import org.minovel.jmeds.types.ProbeScopeSet;
import org.minovel.jmeds.types.QName;
import org.minovel.jmeds.types.URI;

import flattened.devices.DeviceFile;
import flattened.filtermodel.FilterGroup;
import flattened.gui.MainMenu;
import flattened.gui.ToolbarPanel;
import flattened.memento.SearchOptions;
import flattened.memento.TypeOption;
import flattened.model.MessageItemModel;
import flattened.util.ParameterContainer;
import flattened.util.TreeNodeKey;

/**
 * The explorer's settings and shared runtime state. All members are static; the settings are
 * loaded and saved by ExplorerSettings. The static initializer touches no SWT resource, because
 * the class may be loaded before the Display exists.
 */
public class ExplorerConfig {

	/**
	 * Logical operators of the filter models.
	 */
	public enum LogicalOperator { AND, OR, NOT }

	// ########## release ##########
	public static String releaseVersion = "3.13.14";
	public static String releaseDate = "2013-11-14";
	public static String jmedsVersion = null;
	public static Calendar expirationDate = null;

	// ########## window ##########
	/** -1 centres the window on the screen. */
	public static int windowPosX = -1;
	public static int windowPosY = -1;
	public static int windowWidth = 1024;
	public static int windowHeight = 768;
	public static boolean windowMaximized = false;
	/** 0 packs the content. */
	public static int contentWidth = 0;
	public static int contentHeight = 0;
	/**
	 * Read by browserStyle: 1 picks WebKit, 2 Chromium, 3 Edge, and 0 or any other value the
	 * default style.
	 */
	public static int setBrowserType = 0;
	public static int setPreferredLanguage = 0;

	// ########## toolbar and menus ##########
	public static boolean showToolbarText = false;
	public static int menuIconSize = 24;
	public static int deviceViewIconSize = 16;
	public static boolean useProxy = false;

	// ########## panels and tabs ##########
	public static boolean showSearchManager = false;
	public static boolean showFilterManager = false;
	public static boolean showMessageFilterManager = false;
	public static boolean showDebugTab = false;
	public static boolean showSecurityManagerTab = false;
	public static boolean wsdlRepositoryOpen = false;

	// ########## message colours ##########
	/** Background palette 0..2, 0 = white. */
	public static int paletteIndex = 0;
	/** Foreground colour indices 0..7, -1 = default. */
	public static int indexValid = -1;
	public static int indexWarning = -1;
	public static int indexError = -1;
	public static int indexUnknown = -1;
	/**
	 * Null until loadMessages first runs; setMessages can replace it with any list, and if that is
	 * null the next loadMessages creates a fresh empty one.
	 */
	private static LinkedList<MessageItemModel> messages;

	// ########## DPWS ##########
	public static boolean useDpws2006 = false;
	public static boolean useDpws11 = false;
	public static boolean useDpws12 = true;
	public static DPWSProtocolVersion dpws2006Version = DPWSProtocolVersion.DPWS_VERSION_2006;
	public static DPWSProtocolVersion dpws11Version = DPWSProtocolVersion.DPWS_VERSION_2009;
	public static int dpwsVersionCompliancy = 0;

	// ########## policies (saved) ##########
	public static boolean resolveOnHello = false;
	public static boolean showStoppedDevices = false;
	public static boolean reqDiscoveryProxy = false;
	public static boolean showPortTypes = true;
	public static boolean clearDeviceTreeOnSearch = true;
	public static boolean useNameColumnParamTree = true;
	public static boolean useManageColumnParamTree = true;
	public static boolean useValueColumnParamTree = true;
	public static boolean useTypeColumnParamTree = true;
	public static boolean autoAdjustParamTreeColumns = true;
	public static boolean createServiceOnWsdlImport = false;
	public static boolean crTriggersInvoke = false;
	public static boolean alwaysExpandOutput = true;
	public static boolean showCustomMData = false;
	public static boolean enableAutoDiscovery = false;

	// ########## debug and message handlers (saved) ##########
	public static int consoleDebugLevel = 0;
	public static boolean debugShowXml = false;
	public static boolean debugShowTimestamp = false;
	public static boolean discardEmptyNodes = false;
	public static boolean enableExplorerDevice = false;
	public static boolean regTcpMessageHandler = false;
	public static boolean regSoapMessageHandler = false;

	// ########## search ##########
	/** 0 searches devices, 1 services. */
	public static int searchType = 0;
	/**
	 * Each search table is keyed by the int its add and remove methods receive, so adding under a
	 * key already in use replaces the old entry.
	 */
	public static Hashtable<Integer, TypeOption> smDeviceTypes = new Hashtable<Integer, TypeOption>();
	public static Hashtable<Integer, TypeOption> smServiceTypes = new Hashtable<Integer, TypeOption>();
	public static Hashtable<Integer, SearchOptions> smScopes = new Hashtable<Integer, SearchOptions>();
	/**
	 * An empty vector means no interface is chosen, and getSearchSet then returns null so the
	 * search uses all of them.
	 */
	public static Vector<OutgoingDiscoveryInfo> searchDiscoveryInfos = new Vector<OutgoingDiscoveryInfo>();
	/**
	 * Maps the two scope matching rule names to their ProbeScopeSet constants; the static block
	 * below fills it once.
	 */
	public static Map<String, Integer> scopeMatchTypes = new HashMap<String, Integer>();
	static {
		scopeMatchTypes.put("rfc3986", ProbeScopeSet.SCOPE_MATCHING_RULE_RFC3986);
		scopeMatchTypes.put("strcmp0", ProbeScopeSet.SCOPE_MATCHING_RULE_STRCMP0);
	}

	// ########## hello ##########
	public static boolean helloEnabled = true;
	public static boolean byeEnabled = true;
	public static Vector<Object> helloBindings = new Vector<Object>();
	public static Vector<Object> helloAutoBindings = new Vector<Object>();
	public static Vector<Object> helloBindingsUsing = new Vector<Object>();
	public static Vector<Object> helloAutoBindingsUsing = new Vector<Object>();

	// ########## network settings dialog ##########
	public static boolean ipv4Enabled = true;
	public static boolean ipv6Enabled = false;
	public static boolean loopbackEnabled = true;
	public static boolean multicastEnabled = true;
	public static boolean linkLocalEnabled = false;
	public static boolean securityEnabled = false;
	public static boolean chunkedEnabled = false;
	public static boolean autoRefreshEnabled = false;
	public static boolean autoExpandEnabled = false;
	/**
	 * Both timeout indexes point into NetworkSettingsApplier.timeouts, so the default 2 stands for
	 * 5000 ms.
	 */
	public static int discoveryTimeoutIndex = 2;
	public static int searchTimeoutIndex = 2;
	/**
	 * Points into NetworkSettingsApplier.dpwsVersions, where 0 is DPWS_VERSION_2011.
	 */
	public static int dpwsVersionIndex = 0;
	public static int ipv4InterfaceIndex = 0;
	public static int ipv6InterfaceIndex = 0;
	public static int soapVersionIndex = 0;
	/**
	 * NetworkSettingsApplier passes this to Log.setLogLevel unchanged.
	 */
	public static int logLevelIndex = 1;
	public static boolean useTcp = false;

	// ########## address filter ##########
	public static AddressFilter addressFilter = new AddressFilter();
	public static boolean addressFilterEnabled = false;

	// ########## runtime ##########
	public static Map<EndpointReference, DeviceReference> deviceReferences = Collections.synchronizedMap(new HashMap<EndpointReference, DeviceReference>());
	/**
	 * Keyed by TreeNodeKey and not by the node, because TreeNode equality follows the node's value
	 * and two nodes with equal values would share one entry.
	 */
	public static Map<TreeNodeKey, ParameterContainer> cacheEntries = Collections.synchronizedMap(new HashMap<TreeNodeKey, ParameterContainer>());
	public static boolean forceOnline = false;
	public static boolean refreshAll = false;
	public static boolean autoPackColumns = true;
	public static Collection<DeviceFile> devices = new ArrayList<DeviceFile>();

	// ########## filters ##########
	/** The device filter; null means no device filter. */
	public static Vector<FilterGroup> filterGroups = null;
	public static Vector<FilterGroup> messageFilters = null;
	public static Object groupItem = null;

	/**
	 * Final and created once, so every holder of it sees the same tree; the tree changes when the
	 * root's children array is replaced, which createServices does inside a synchronized block on
	 * this node.
	 */
	private static final TreeNode root = new TreeNode("root");

	/**
	 * @return the one permanent root of the device tree
	 */
	public static TreeNode getRoot() {
		return root;
	}

	/**
	 * Depth-first search for the node whose value is, or wraps, the given device reference.
	 */
	public static ViewOptions findTreeNode(TreeNode node, DeviceReference ref) {
		return find(node, ref);
	}

	/**
	 * Depth-first search for the node whose value is, or wraps, the given service reference.
	 */
	public static ViewOptions findTreeNode(TreeNode node, ServiceReference ref) {
		return find(node, ref);
	}

	private static ViewOptions find(TreeNode node, Object ref) {
		if (node == null) {
			return null;
		}
		// Identity is tried before equals; only ViewOptions nodes can match, so plain TreeNodes
		// such as the root are only searched through.
		if (node instanceof ViewOptions && (node.getValue() == ref || ref.equals(node.getValue()))) {
			return (ViewOptions) node;
		}
		// A leaf may return null children; children are tried in array order and the first hit
		// ends the search, so the earliest match in pre-order wins.
		TreeNode[] children = node.getChildren();
		if (children != null) {
			for (TreeNode child : children) {
				ViewOptions found = find(child, ref);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// ########## search parameters ##########

	/**
	 * @return the discovery interfaces the search uses, null for all
	 */
	public static Collection<OutgoingDiscoveryInfo> getSearchSet() {
		// Returns a copy, so later changes to the vector leave a search already started unchanged;
		// null stands for all interfaces.
		return searchDiscoveryInfos.isEmpty() ? null : new ArrayList<OutgoingDiscoveryInfo>(searchDiscoveryInfos);
	}

	public static Collection<QName> getDeviceTypes() {
		return typesOf(smDeviceTypes);
	}

	public static Collection<QName> getServiceTypes() {
		return typesOf(smServiceTypes);
	}

	/**
	 * Skips entries whose type is null or empty, so an empty or all-blank table yields an empty
	 * list, never null; the order follows the Hashtable's iteration.
	 */
	private static Collection<QName> typesOf(Hashtable<Integer, TypeOption> table) {
		List<QName> types = new ArrayList<QName>();
		for (TypeOption option : table.values()) {
			if (option.type != null && !option.type.isEmpty()) {
				types.add(QName.construct(option.type));
			}
		}
		return types;
	}

	/**
	 * @return the scopes of the search manager, never null
	 */
	public static ProbeScopeSet getScopes() {
		// A new set is built on each call; blank scopes are left out, so with none usable the set
		// is empty.
		ProbeScopeSet scopes = new ProbeScopeSet();
		for (SearchOptions option : smScopes.values()) {
			if (option.scope != null && !option.scope.isEmpty()) {
				scopes.add(new URI(option.scope));
			}
		}
		return scopes;
	}

	/**
	 * @return "strcmp0" or "rfc3986" of the scope item, or null when there is no scope
	 */
	public static String getScopeMatchAlgorithm() {
		// Takes the algorithm of the first non-blank scope the Hashtable yields, skipping blank
		// scopes as getScopes does; the result is null when no scope is usable or when the chosen
		// entry holds null.
		for (SearchOptions option : smScopes.values()) {
			if (option.scope != null && !option.scope.isEmpty()) {
				return option.matchAlgorithm;
			}
		}
		return null;
	}

	/**
	 * A fresh TypeOption is stored even for a null or empty type; such entries stay in the table,
	 * but typesOf leaves them out.
	 */
	public static void addDeviceType(String type, int key) {
		smDeviceTypes.put(key, typeOption(type));
	}

	public static void removeDeviceType(int key) {
		smDeviceTypes.remove(key);
	}

	public static void addServiceType(String type, int key) {
		smServiceTypes.put(key, typeOption(type));
	}

	public static void removeServiceType(int key) {
		smServiceTypes.remove(key);
	}

	private static TypeOption typeOption(String type) {
		TypeOption option = new TypeOption();
		option.type = type;
		return option;
	}

	/**
	 * The match algorithm is stored as given and only read back by getScopeMatchAlgorithm.
	 */
	public static void addDeviceScope(String scope, String matchAlgorithm, int key) {
		SearchOptions option = new SearchOptions();
		option.scope = scope;
		option.matchAlgorithm = matchAlgorithm;
		smScopes.put(key, option);
	}

	public static void removeDeviceScope(int key) {
		smScopes.remove(key);
	}

	// ########## message list ##########

	public static synchronized LinkedList<MessageItemModel> loadMessages() {
		// Created on first use; because the method is synchronized, two threads cannot each create
		// a list.
		if (messages == null) {
			messages = new LinkedList<MessageItemModel>();
		}
		return messages;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so the caller's later changes show here.
	 */
	public static synchronized void setMessages(LinkedList<MessageItemModel> list) {
		messages = list;
	}

	public static synchronized void removeMessage(MessageItemModel message) {
		// LinkedList.remove uses equals and removes only the first equal element; a message not in
		// the list is ignored.
		loadMessages().remove(message);
	}

	public static synchronized void reset() {
		// Clears only the message list; settings, caches and the device tree are left as they are.
		loadMessages().clear();
	}

	// ########## UI ##########

	/**
	 * Sets the checks of the menus and toolbars from the settings. Runs on the UI thread.
	 */
	public static void updateMenuSelections() {
		// check skips null or disposed items, so this may run before the menus are built or after
		// they are gone.
		check(MainMenu.filterManagerItem, showFilterManager);
		check(MainMenu.searchManagerItem, showSearchManager);
		check(MainMenu.debugTabItem, showDebugTab);
		check(MainMenu.wsdlRepositoryTabItem, wsdlRepositoryOpen);
		check(MainMenu.securityTabItem, showSecurityManagerTab);
		check(MainMenu.dpws2006Item, useDpws2006);
		check(MainMenu.dpws11Item, useDpws11);
		// Toolbar items get the same null and disposed guard inline.
		if (ToolbarPanel.searchManagerItem != null && !ToolbarPanel.searchManagerItem.isDisposed()) {
			ToolbarPanel.searchManagerItem.setSelection(showSearchManager);
		}
		if (ToolbarPanel.filterItem != null && !ToolbarPanel.filterItem.isDisposed()) {
			ToolbarPanel.filterItem.setSelection(showFilterManager);
		}
		if (ToolbarPanel.proxyItem != null && !ToolbarPanel.proxyItem.isDisposed()) {
			ToolbarPanel.proxyItem.setSelection(useProxy);
		}
	}

	private static void check(MenuItem item, boolean selected) {
		if (item != null && !item.isDisposed()) {
			item.setSelection(selected);
		}
	}

	/**
	 * @return the SWT style of the browser type setting
	 */
	public static int browserStyle() {
		// For example, a setting of 2 gives SWT.CHROMIUM, while 0, a negative value or anything
		// above 3 gives SWT.NONE.
		switch (setBrowserType) {
			case 1: return SWT.WEBKIT;
			case 2: return SWT.CHROMIUM;
			case 3: return SWT.EDGE;
			default: return SWT.NONE;
		}
	}
}
