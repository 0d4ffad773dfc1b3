/*
 * Persists the explorer's user settings between runs by mapping static fields of ExplorerConfig,
 * the multicast TTL in IPConnectionInfo and the IPProperties singleton to and from a Memento tree
 * kept as XML at ./persistence/ExplorerProperties.xml. saveSettings builds a fresh root with
 * storeMemento and serializes it. loadSettings parses the file and passes the root to
 * applyMemento. Values sit in named child mementos (dpws, policies, tabs, window, debug,
 * messageHandler, searchManager, ipHacks, ipProperties), while groupItem sits directly on the
 * root. A value only round-trips if both directions use the same key constant, and all four
 * methods are static synchronized, so they share the class lock.
 */
package flattened.persistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.minovel.jmeds.communication.connection.ip.IPConnectionInfo;
import org.minovel.jmeds.configuration.IPProperties;
import org.minovel.jmeds.persistence.Memento;
import org.minovel.jmeds.persistence.MementoParser;
import org.minovel.jmeds.persistence.MementoSerializer;
import org.minovel.jmeds.util.Log;
import org.minovel.jmeds.xmlpull.v1.XmlPullParserException;

import flattened.config.ExplorerConfig;

/**
 * Load and save explorer settings
 */
public class ExplorerSettings {

	/**
	 * The strings here, prefixes included, are the names written into the XML file. Renaming one
	 * makes values saved under the old name unreadable, and the matching field then keeps whatever
	 * value it had before loading.
	 */
	private static final String helloArmedKey		= "bHelloArmed";
	private static final String groupItemKey		= "groupItem";
	private static final String searchManagerKey		= "searchManager";
	private static final String addressFilterKey		= "addressFilter";
	private static final String helloAutoBindingsKey	= "vHelloAutoBindings";
	private static final String helloBindingsKey		= "vHelloBindings";
	private static final String searchDiscoveryInfosKey	= "vSearchDiscoveryInfos";
	private static final String smScopesKey			= "hSMScopes";
	private static final String smServiceTypesKey		= "hSMServiceTypes";
	private static final String smDeviceTypesKey		= "hSMDeviceTypes";
	private static final String smSearchTypeKey		= "iSMSearchType";
	private static final String messageHandlerKey		= "messageHandler";
	private static final String regSoapMessageHandlerKey	= "bRegSOAPMessageHandler";
	private static final String regTcpMessageHandlerKey	= "bRegTCPMessageHandler";
	private static final String debugKey			= "debug";
	private static final String enableExplorerDeviceKey	= "bEnableExplorerDevice";
	private static final String discardEmptyNodesKey	= "bDiscardEmptyNodes";
	private static final String debugShowTimestampKey	= "bDebugShowTimestamp";
	private static final String debugShowXmlKey		= "bDebugShowXML";
	private static final String consoleDebugLevelKey	= "iConsoleDebugLevel";
	/**
	 * The window group holds more than geometry: it also stores the three color indices, icon
	 * sizes, palette, toolbar text flag, language and browser type.
	 */
	private static final String windowKey			= "window";
	private static final String setPreferredLanguageKey	= "iSetPreferredLanguage";
	private static final String setBrowserTypeKey		= "iSetBrowserType";
	private static final String showToolItemTextKey		= "bShowToolItemText";
	private static final String messageColorSchemeKey	= "iMessageColorScheme";
	private static final String menuIconDimKey		= "iMenuIconDim";
	private static final String deviceViewIconDimKey	= "iDeviceViewIconDim";
	/**
	 * The names and fields are paired crosswise: colorNotValidated holds indexError,
	 * colorValidated holds indexValid and colorNotSigned holds indexWarning. Both applyMemento and
	 * storeMemento use the same pairing.
	 */
	private static final String colorNotValidatedKey	= "iColorNotValidated";
	private static final String colorValidatedKey		= "iColorValidated";
	private static final String colorNotSignedKey		= "iColorNotSigned";
	private static final String windowMaximizedKey		= "bWindowMaximized";
	private static final String windowWidthKey		= "iWindowWidth";
	private static final String windowHeightKey		= "iWindowHeight";
	private static final String windowPosYKey		= "iWindowPosY";
	private static final String windowPosXKey		= "iWindowPosX";
	private static final String tabsKey			= "tabs";
	private static final String showSearchManagerKey	= "bShowSearchManager";
	private static final String showMessageFilterManagerKey	= "bShowMessageFilterManager";
	private static final String showFilterManagerKey	= "bShowFilterManager";
	private static final String showSecurityManagerTabKey	= "bShowSecurityManagerTab";
	/**
	 * It stores ExplorerConfig.wsdlRepositoryOpen, not a field named after the tab.
	 */
	private static final String showWsdlRepoTabKey		= "bShowWSDLRepoTab";
	private static final String showDebugTabKey		= "bShowDebugTab";
	private static final String policiesKey			= "policies";
	private static final String enableAutoDiscoveryKey	= "policy_EnableAutoDiscovery";
	private static final String showCustomMDataKey		= "policy_ShowCustomMData";
	private static final String alwaysExpandOutputKey	= "policy_AlwaysExpandOutput";
	private static final String crTriggersInvokeKey		= "policy_CRTriggersInvoke";
	private static final String createServiceOnWsdlImportKey= "policy_CreateServiceOnWSDLImport";
	private static final String autoAdjustParamTreeColumnsKey= "policy_AutoAdjustParamTreeColumns";
	private static final String useTypeColumnParamTreeKey	= "policy_UseTypeColumnParamTree";
	private static final String useValueColumnParamTreeKey	= "policy_UseValueColumnParamTree";
	private static final String useManageColumnParamTreeKey	= "policy_UseManageColumnParamTree";
	private static final String useNameColumnParamTreeKey	= "policy_UseNameColumnParamTree";
	private static final String clearDeviceTreeOnSearchKey	= "policy_ClearDeviceTreeOnSearch";
	private static final String showPortTypesKey		= "policy_ShowPortTypes";
	private static final String reqDiscoveryProxyKey	= "policy_ReqDiscoveryProxy";
	private static final String showStoppedDevicesKey	= "policy_ShowStoppedDevices";
	private static final String resolveOnHelloKey		= "policy_ResolveOnHello";
	private static final String dpwsKey			= "dpws";
	private static final String useDpws12Key		= "bUseDPWS1_2";
	private static final String useDpws2006Key		= "bUseDPWS2006";
	private static final String useDpws11Key		= "bUseDPWS1_1";
	/**
	 * The field it carries is ExplorerConfig.dpwsVersionCompliancy. It lives in the dpws group
	 * together with the three version flags above.
	 */
	private static final String dpwsVersionComplianceKey	= "iDPWSVersionCompliancy";

	// ########## direct bindings ##########

	private static final String helloBindingsUsingKey 	= "vHelloBindingsUsing";

	/**
	 * Like helloBindingsUsingKey, it is written into and read from the searchManager group, not a
	 * group of its own.
	 */
	private static final String helloAutoBindingsUsingKey= "vHelloAutoBindingsUsing";

	// ########## IP connections customize ##########
	private static final String ipHacksKey				= "ipHacks";
	/**
	 * It is stored alone in the ipHacks group. On load a missing entry yields -1 rather than the
	 * current value, unlike every other key in this class.
	 */
	private static final String ttlOverrideKey			= "iTTLOverride";

	// ########## IPProperties ##########

	private static final String ipPropertiesKey			= "ipProperties";
	
	
	/**
	 * Load settings from XML file.
	 */
	public static synchronized void loadSettings() {
		// The relative path resolves against the process working directory. saveSettings writes to
		// the same path, so the application must start from the same directory for saved settings
		// to be found again.
		File propertiesFile = new File("./persistence/ExplorerProperties.xml");

		// Without a file, nothing is applied, and all ExplorerConfig fields keep the values they
		// were initialised with.
		if (!propertiesFile.exists()) {
			Log.warn("Could not load settings.");
			return;
		}

		// Parse or I/O errors are only printed, so a corrupt file leaves every setting at its
		// current value. The input stream is closed either way.
		try {

			// getCanonicalPath can itself throw IOException, which the catch below handles like a
			// read failure.
			Log.info("Reading properties from: " + propertiesFile.getCanonicalPath());
			try (FileInputStream in = new FileInputStream(propertiesFile)) {
				MementoParser<Memento> parser = new MementoParser<Memento>(in);
				Memento root = parser.parse();
				// The whole tree is parsed before any field is touched, so a parse error leaves
				// all settings unchanged. A failure inside applyMemento can leave some groups
				// applied and others not.
				applyMemento(root);
			}
		} catch (ClassNotFoundException e) {
	    	// ClassNotFoundException is declared by the parser, which suggests it can instantiate
	    	// stored value types by class name. Like the other two errors, it is only printed.
	    	e.printStackTrace();
	    } catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Save current settings to XML file.
	 */
	public static synchronized void saveSettings() {
		// getParentFile gives the ./persistence directory. mkdir creates only that one level, and
		// its result is ignored, so a failure to create it surfaces as an IOException when the
		// stream is opened below.
		File file = new File("./persistence/ExplorerProperties.xml").getParentFile();
		if (!file.exists()) {
			file.mkdir();
		}
		// The complete tree is built in memory before the file is opened, so reading
		// ExplorerConfig cannot fail after the truncation described below.
		Memento root = new Memento();
		storeMemento(root);
		try {
			// Opening the FileOutputStream truncates the existing file at once; if serialization
			// fails afterwards the saved settings are lost. The stream is closed after saving.
			try (FileOutputStream out = new FileOutputStream(new File("./persistence/ExplorerProperties.xml"))) {
				MementoSerializer<Memento> serializer = new MementoSerializer<Memento>(out);
				// The serializer writes the root and its child groups in one pass. The
				// try-with-resources block closes the stream even if save throws.
				serializer.save(root);
			}
		} catch (IOException e) {
	    	e.printStackTrace();
	    }
	}

	/**
	 * Apply settings read from a memento.
	 * 
	 * @param dataHolder memento to read from
	 */
	private static synchronized void applyMemento(Memento dataHolder) {
		// Each group is applied only if the file contains it. Within a group, every read passes
		// the field's current value as the fallback for a missing key. For example, a window group
		// without iWindowWidth still updates position and height but leaves windowWidth as it was.
		// The cast on each group lookup assumes the stored value under that name is a Memento.
		Memento m;

		// ########## DPWS ##########
		m = (Memento) dataHolder.get(dpwsKey);
		if (m != null) {
			// Compliance and the three version flags are read independently. No check here keeps
			// them consistent with each other.
			ExplorerConfig.dpwsVersionCompliancy = m.get(dpwsVersionComplianceKey, ExplorerConfig.dpwsVersionCompliancy);
			ExplorerConfig.useDpws2006 = m.get(useDpws2006Key, ExplorerConfig.useDpws2006);
			ExplorerConfig.useDpws11 = m.get(useDpws11Key, ExplorerConfig.useDpws11);
			ExplorerConfig.useDpws12 = m.get(useDpws12Key, ExplorerConfig.useDpws12);
		}

		// ########## policies ##########
		m = (Memento) dataHolder.get(policiesKey);
		if (m != null) {
			ExplorerConfig.resolveOnHello = m.get(resolveOnHelloKey, ExplorerConfig.resolveOnHello);
			ExplorerConfig.showStoppedDevices = m.get(showStoppedDevicesKey, ExplorerConfig.showStoppedDevices);
			ExplorerConfig.reqDiscoveryProxy = m.get(reqDiscoveryProxyKey, ExplorerConfig.reqDiscoveryProxy);
			ExplorerConfig.showPortTypes = m.get(showPortTypesKey, ExplorerConfig.showPortTypes);
			ExplorerConfig.clearDeviceTreeOnSearch = m.get(clearDeviceTreeOnSearchKey, ExplorerConfig.clearDeviceTreeOnSearch);
			ExplorerConfig.useNameColumnParamTree = m.get(useNameColumnParamTreeKey, ExplorerConfig.useNameColumnParamTree);
			ExplorerConfig.useManageColumnParamTree = m.get(useManageColumnParamTreeKey, ExplorerConfig.useManageColumnParamTree);
			ExplorerConfig.useValueColumnParamTree = m.get(useValueColumnParamTreeKey, ExplorerConfig.useValueColumnParamTree);
			ExplorerConfig.useTypeColumnParamTree = m.get(useTypeColumnParamTreeKey, ExplorerConfig.useTypeColumnParamTree);
			ExplorerConfig.autoAdjustParamTreeColumns = m.get(autoAdjustParamTreeColumnsKey, ExplorerConfig.autoAdjustParamTreeColumns);
			ExplorerConfig.createServiceOnWsdlImport = m.get(createServiceOnWsdlImportKey, ExplorerConfig.createServiceOnWsdlImport);
			ExplorerConfig.crTriggersInvoke = m.get(crTriggersInvokeKey, ExplorerConfig.crTriggersInvoke);
			ExplorerConfig.alwaysExpandOutput = m.get(alwaysExpandOutputKey, ExplorerConfig.alwaysExpandOutput);
			ExplorerConfig.showCustomMData = m.get(showCustomMDataKey, ExplorerConfig.showCustomMData);
			ExplorerConfig.enableAutoDiscovery = m.get(enableAutoDiscoveryKey, ExplorerConfig.enableAutoDiscovery);
		}

		// ########## tabs ##########
		m = (Memento) dataHolder.get(tabsKey);
		if (m != null) {
			ExplorerConfig.showDebugTab = m.get(showDebugTabKey, ExplorerConfig.showDebugTab);
			// The tab key maps to wsdlRepositoryOpen, mirroring storeMemento.
			ExplorerConfig.wsdlRepositoryOpen = m.get(showWsdlRepoTabKey, ExplorerConfig.wsdlRepositoryOpen);
			ExplorerConfig.showSecurityManagerTab = m.get(showSecurityManagerTabKey, ExplorerConfig.showSecurityManagerTab);
			ExplorerConfig.showFilterManager = m.get(showFilterManagerKey, ExplorerConfig.showFilterManager);
			ExplorerConfig.showMessageFilterManager = m.get(showMessageFilterManagerKey, ExplorerConfig.showMessageFilterManager);
			ExplorerConfig.showSearchManager = m.get(showSearchManagerKey, ExplorerConfig.showSearchManager);
		}

		// ########## window ##########
		m = (Memento) dataHolder.get(windowKey);
		if (m != null) {
			ExplorerConfig.windowPosX = m.get(windowPosXKey, ExplorerConfig.windowPosX);
			ExplorerConfig.windowPosY = m.get(windowPosYKey, ExplorerConfig.windowPosY);
			ExplorerConfig.windowHeight = m.get(windowHeightKey, ExplorerConfig.windowHeight);
			ExplorerConfig.windowWidth = m.get(windowWidthKey, ExplorerConfig.windowWidth);
			ExplorerConfig.windowMaximized = m.get(windowMaximizedKey, ExplorerConfig.windowMaximized);
			// These three reads follow the crosswise pairing noted at the color key constants.
			// Changing one side without the other would swap colors after a save and load.
			ExplorerConfig.indexWarning = m.get(colorNotSignedKey, ExplorerConfig.indexWarning);
			ExplorerConfig.indexValid = m.get(colorValidatedKey, ExplorerConfig.indexValid);
			ExplorerConfig.indexError = m.get(colorNotValidatedKey, ExplorerConfig.indexError);
			ExplorerConfig.deviceViewIconSize = m.get(deviceViewIconDimKey, ExplorerConfig.deviceViewIconSize);
			ExplorerConfig.menuIconSize = m.get(menuIconDimKey, ExplorerConfig.menuIconSize);
			ExplorerConfig.paletteIndex = m.get(messageColorSchemeKey, ExplorerConfig.paletteIndex);
			ExplorerConfig.showToolbarText = m.get(showToolItemTextKey, ExplorerConfig.showToolbarText);
			ExplorerConfig.setPreferredLanguage = m.get(setPreferredLanguageKey, ExplorerConfig.setPreferredLanguage);
			ExplorerConfig.setBrowserType = m.get(setBrowserTypeKey, ExplorerConfig.setBrowserType);
		}

		// ########## debug ##########
		m = (Memento) dataHolder.get(debugKey);
		if (m != null) {
			ExplorerConfig.consoleDebugLevel = m.get(consoleDebugLevelKey, ExplorerConfig.consoleDebugLevel);
			ExplorerConfig.debugShowXml = m.get(debugShowXmlKey, ExplorerConfig.debugShowXml);
			ExplorerConfig.debugShowTimestamp = m.get(debugShowTimestampKey, ExplorerConfig.debugShowTimestamp);
			ExplorerConfig.discardEmptyNodes = m.get(discardEmptyNodesKey, ExplorerConfig.discardEmptyNodes);
			ExplorerConfig.enableExplorerDevice = m.get(enableExplorerDeviceKey, ExplorerConfig.enableExplorerDevice);
		}

		// ########## messageHandler ##########
		m = (Memento) dataHolder.get(messageHandlerKey);
		if (m != null) {
			ExplorerConfig.regTcpMessageHandler = m.get(regTcpMessageHandlerKey, ExplorerConfig.regTcpMessageHandler);
			ExplorerConfig.regSoapMessageHandler = m.get(regSoapMessageHandlerKey, ExplorerConfig.regSoapMessageHandler);
		}

		// ########## searchManager ##########
		m = (Memento) dataHolder.get(searchManagerKey);
		if (m != null) {
			// The search type, type and scope collections, discovery infos and hello bindings are
			// read as whatever object types were stored. Their field types must match what the
			// serializer restores.
			ExplorerConfig.searchType = m.get(smSearchTypeKey, ExplorerConfig.searchType);
			ExplorerConfig.smDeviceTypes = m.get(smDeviceTypesKey, ExplorerConfig.smDeviceTypes);
			ExplorerConfig.smServiceTypes = m.get(smServiceTypesKey, ExplorerConfig.smServiceTypes);
			ExplorerConfig.smScopes = m.get(smScopesKey, ExplorerConfig.smScopes);
			ExplorerConfig.searchDiscoveryInfos = m.get(searchDiscoveryInfosKey, ExplorerConfig.searchDiscoveryInfos);
			ExplorerConfig.helloEnabled = m.get(helloArmedKey, ExplorerConfig.helloEnabled);
			ExplorerConfig.helloBindings = m.get(helloBindingsKey, ExplorerConfig.helloBindings);
			ExplorerConfig.helloAutoBindings = m.get(helloAutoBindingsKey, ExplorerConfig.helloAutoBindings);
			ExplorerConfig.helloBindingsUsing = m.get(helloBindingsUsingKey, ExplorerConfig.helloBindingsUsing);
			ExplorerConfig.helloAutoBindingsUsing = m.get(helloAutoBindingsUsingKey, ExplorerConfig.helloAutoBindingsUsing);
			// After this line addressFilter holds either the loaded filter or the previous one.
			// The next line then derives the enabled flag from that object instead of storing the
			// flag separately.
			ExplorerConfig.addressFilter = m.get(addressFilterKey, ExplorerConfig.addressFilter);
			// The toolbar shows the loaded filter's state.
			ExplorerConfig.addressFilterEnabled = ExplorerConfig.addressFilter.isEnabled();
		}

		// ########## ipHacks ##########
		m = (Memento) dataHolder.get(ipHacksKey);
		if (m != null) {
			// If the ipHacks group exists but the key is absent, the TTL becomes -1, not its
			// previous value. If the group itself is absent, the TTL is untouched.
			IPConnectionInfo.ttlForMulticast = m.get(ttlOverrideKey, -1);
		}
		
		// ########## ipProperties ##########
		m = (Memento) dataHolder.get(ipPropertiesKey);
		if (m != null) {
			// IPProperties reads its own keys from the child group. The four flags below are
			// copied only after that, so they reflect the merged state, and only when the group
			// was present.
			IPProperties.getInstance().readFromMemento(m);
			// The network settings dialog shows the stack's IP settings.
			ExplorerConfig.ipv4Enabled = IPProperties.getInstance().getIpv4Enabled();
			ExplorerConfig.ipv6Enabled = IPProperties.getInstance().getIpv6Enabled();
			ExplorerConfig.loopbackEnabled = IPProperties.getInstance().getLoopbackEnabled();
			ExplorerConfig.multicastEnabled = IPProperties.getInstance().getMulticastEnabled();
		}		

		// ########## groupItem ##########
		ExplorerConfig.groupItem = dataHolder.get(groupItemKey, ExplorerConfig.groupItem);		
	}

	/**
	 * Store current settings in a memento.
	 * 
	 * @param dataHolder memento as destination
	 */
	private static synchronized void storeMemento(Memento dataHolder) {
		// Every group is written unconditionally, each into a new Memento, so a saved file always
		// contains all groups. The order and keys mirror applyMemento one for one, and a new
		// setting needs a put here and a matching get there.
		Memento m;

		// ########## DPWS ##########
		m = new Memento();
		m.put(dpwsVersionComplianceKey, ExplorerConfig.dpwsVersionCompliancy);
		m.put(useDpws2006Key, ExplorerConfig.useDpws2006);
		m.put(useDpws11Key, ExplorerConfig.useDpws11);
		m.put(useDpws12Key, ExplorerConfig.useDpws12);
		dataHolder.put(dpwsKey, m);

		// ########## policies ##########
		m = new Memento();
		m.put(resolveOnHelloKey, ExplorerConfig.resolveOnHello);
		m.put(showStoppedDevicesKey, ExplorerConfig.showStoppedDevices);
		m.put(reqDiscoveryProxyKey, ExplorerConfig.reqDiscoveryProxy);
		m.put(showPortTypesKey, ExplorerConfig.showPortTypes);
		m.put(clearDeviceTreeOnSearchKey, ExplorerConfig.clearDeviceTreeOnSearch);
		m.put(useNameColumnParamTreeKey, ExplorerConfig.useNameColumnParamTree);
		m.put(useManageColumnParamTreeKey, ExplorerConfig.useManageColumnParamTree);
		m.put(useValueColumnParamTreeKey, ExplorerConfig.useValueColumnParamTree);
		m.put(useTypeColumnParamTreeKey, ExplorerConfig.useTypeColumnParamTree);
		m.put(autoAdjustParamTreeColumnsKey, ExplorerConfig.autoAdjustParamTreeColumns);
		m.put(createServiceOnWsdlImportKey, ExplorerConfig.createServiceOnWsdlImport);
		m.put(crTriggersInvokeKey, ExplorerConfig.crTriggersInvoke);
		m.put(alwaysExpandOutputKey, ExplorerConfig.alwaysExpandOutput);
		m.put(showCustomMDataKey, ExplorerConfig.showCustomMData);
		m.put(enableAutoDiscoveryKey, ExplorerConfig.enableAutoDiscovery);
		dataHolder.put(policiesKey, m);

		// ########## tabs ##########
		m = new Memento();
		m.put(showDebugTabKey, ExplorerConfig.showDebugTab);
		m.put(showWsdlRepoTabKey, ExplorerConfig.wsdlRepositoryOpen);
		m.put(showSecurityManagerTabKey,ExplorerConfig.showSecurityManagerTab);
		m.put(showFilterManagerKey, ExplorerConfig.showFilterManager);
		m.put(showMessageFilterManagerKey, ExplorerConfig.showMessageFilterManager);
		m.put(showSearchManagerKey, ExplorerConfig.showSearchManager);
		dataHolder.put(tabsKey, m);

		// ########## window ##########
		m = new Memento();
		m.put(windowPosXKey, ExplorerConfig.windowPosX);
		m.put(windowPosYKey, ExplorerConfig.windowPosY);
		m.put(windowHeightKey, ExplorerConfig.windowHeight);
		m.put(windowWidthKey, ExplorerConfig.windowWidth);
		m.put(windowMaximizedKey, ExplorerConfig.windowMaximized);
		// These three puts use the same crosswise pairing as the reads in applyMemento.
		m.put(colorNotSignedKey, ExplorerConfig.indexWarning);
		m.put(colorValidatedKey, ExplorerConfig.indexValid);
		m.put(colorNotValidatedKey, ExplorerConfig.indexError);
		m.put(deviceViewIconDimKey, ExplorerConfig.deviceViewIconSize);
		m.put(menuIconDimKey, ExplorerConfig.menuIconSize);
		m.put(messageColorSchemeKey, ExplorerConfig.paletteIndex);
		m.put(showToolItemTextKey, ExplorerConfig.showToolbarText);
		m.put(setPreferredLanguageKey, ExplorerConfig.setPreferredLanguage);
		m.put(setBrowserTypeKey, ExplorerConfig.setBrowserType);
		dataHolder.put(windowKey, m);

		// ########## debug ##########
		m = new Memento();
		m.put(consoleDebugLevelKey, ExplorerConfig.consoleDebugLevel);
		m.put(debugShowXmlKey, ExplorerConfig.debugShowXml);
		m.put(debugShowTimestampKey, ExplorerConfig.debugShowTimestamp);
		m.put(discardEmptyNodesKey, ExplorerConfig.discardEmptyNodes);
		m.put(enableExplorerDeviceKey, ExplorerConfig.enableExplorerDevice);
		dataHolder.put(debugKey, m);

		// ########## messageHandler ##########
		m = new Memento();
		m.put(regTcpMessageHandlerKey, ExplorerConfig.regTcpMessageHandler);
		m.put(regSoapMessageHandlerKey, ExplorerConfig.regSoapMessageHandler);
		dataHolder.put(messageHandlerKey, m);

		// ########## searchManager ##########
		m = new Memento();
		m.put(smSearchTypeKey, ExplorerConfig.searchType);
		m.put(smDeviceTypesKey, ExplorerConfig.smDeviceTypes);
		m.put(smServiceTypesKey, ExplorerConfig.smServiceTypes);
		m.put(smScopesKey, ExplorerConfig.smScopes);
		m.put(searchDiscoveryInfosKey, ExplorerConfig.searchDiscoveryInfos);
		m.put(helloArmedKey, ExplorerConfig.helloEnabled);
		m.put(helloBindingsKey, ExplorerConfig.helloBindings);
		m.put(helloAutoBindingsKey, ExplorerConfig.helloAutoBindings);
		m.put(helloBindingsUsingKey, ExplorerConfig.helloBindingsUsing);
		m.put(helloAutoBindingsUsingKey, ExplorerConfig.helloAutoBindingsUsing);
		// Only the filter object is saved. addressFilterEnabled is rebuilt from it on load, so it
		// has no key of its own.
		m.put(addressFilterKey, ExplorerConfig.addressFilter);
		dataHolder.put(searchManagerKey, m);

		// ########## ipHacks ##########
		m = new Memento();
		// The current TTL is written even when it is -1, for example after a load where the key
		// was missing.
		m.put(ttlOverrideKey, IPConnectionInfo.ttlForMulticast);
		dataHolder.put(ipHacksKey, m);
		
		// ########## ipProperties ##########
		m = IPProperties.getInstance().getAsMemento();
		dataHolder.put(ipPropertiesKey, m);

		// ########## groupItem ##########
		dataHolder.put(groupItemKey, ExplorerConfig.groupItem);
	}

}
