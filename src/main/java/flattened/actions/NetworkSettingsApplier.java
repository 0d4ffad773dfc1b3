package flattened.actions;

import org.minovel.jmeds.communication.DPWSProtocolVersion;
import org.minovel.jmeds.configuration.DPWSProperties;
import org.minovel.jmeds.configuration.IPProperties;
import org.minovel.jmeds.util.Log;

import flattened.config.ExplorerConfig;
import flattened.gui.ToolbarPanel;
import flattened.session.SessionManager;

/**
 * Applies the values of the network settings dialog: each setter updates its ExplorerConfig field
 * and hands the value on to the stack where it has one. An index of -1 (no combo entry selected)
 * is ignored.
 */
public class NetworkSettingsApplier {

	/** The DPWS versions in the order of the dialog's combo. */
	public static final DPWSProtocolVersion[] dpwsVersions = { DPWSProtocolVersion.DPWS_VERSION_2011,
			DPWSProtocolVersion.DPWS_VERSION_2009, DPWSProtocolVersion.DPWS_VERSION_2006 };

	/** The timeouts (ms) the dialog's timeout combos offer, by index. */
	public static final int[] timeouts = { 1000, 2000, 5000, 10000 };

	public static void setIpv4Enabled(boolean enabled) {
		ExplorerConfig.ipv4Enabled = enabled;
		IPProperties.getInstance().setIpv4Enabled(enabled);
	}

	public static void setIpv6Enabled(boolean enabled) {
		ExplorerConfig.ipv6Enabled = enabled;
		IPProperties.getInstance().setIpv6Enabled(enabled);
	}

	public static void setLoopbackEnabled(boolean enabled) {
		ExplorerConfig.loopbackEnabled = enabled;
		IPProperties.getInstance().setLoopbackEnabled(enabled);
	}

	public static void setMulticastEnabled(boolean enabled) {
		ExplorerConfig.multicastEnabled = enabled;
		IPProperties.getInstance().setMulticastEnabled(enabled);
	}

	public static void setSecurityEnabled(boolean enabled) {
		if (enabled) {
			// Security state is left to SessionManager; this setter writes no ExplorerConfig
			// field.
			SessionManager.enableSecureMode();
		} else {
			SessionManager.disableSecureMode();
		}
	}

	public static void setChunkedEnabled(boolean enabled) {
		ExplorerConfig.chunkedEnabled = enabled;
		DPWSProperties.getInstance().setChunkedEnabled(enabled);
	}

	public static void setHelloEnabled(boolean enabled) {
		ExplorerConfig.helloEnabled = enabled;
		// The toolbar reads the flag only when it is built.
		if (ToolbarPanel.helloToggleListener != null) {
			ToolbarPanel.helloToggleListener.setHelloEnabled(enabled);
		}
	}

	public static void setByeEnabled(boolean enabled) {
		// Bye only updates the config; no value is passed to the stack here.
		ExplorerConfig.byeEnabled = enabled;
	}

	public static void setDiscoveryTimeoutIndex(int index) {
		if (index != -1) {
			// The config field is written before the lookup, so an index outside 0..3 is stored
			// before timeouts[index] throws. Index 2 gives 5000 ms.
			ExplorerConfig.discoveryTimeoutIndex = index;
			DPWSProperties.getInstance().setDiscoveryTimeout(timeouts[index]);
		}
	}

	public static void setSearchTimeoutIndex(int index) {
		if (index != -1) {
			ExplorerConfig.searchTimeoutIndex = index;
			DPWSProperties.getInstance().setSearchTimeout(timeouts[index]);
		}
	}

	public static void setDpwsVersionIndex(int index) {
		if (index != -1) {
			ExplorerConfig.dpwsVersionIndex = index;
			// Index 0 activates DPWS 2011, 1 activates 2009 and 2 activates 2006, following
			// dpwsVersions.
			DPWSProperties.getInstance().activateDPWSVersion(dpwsVersions[index]);
		}
	}

	public static void setIpv4InterfaceIndex(int index) {
		if (index != -1) {
			// The interface and SOAP indexes are only stored in the config; nothing is passed to
			// the stack here.
			ExplorerConfig.ipv4InterfaceIndex = index;
		}
	}

	public static void setIpv6InterfaceIndex(int index) {
		if (index != -1) {
			ExplorerConfig.ipv6InterfaceIndex = index;
		}
	}

	public static void setSoapVersionIndex(int index) {
		if (index != -1) {
			ExplorerConfig.soapVersionIndex = index;
		}
	}

	public static void setLogLevelIndex(int index) {
		if (index != -1) {
			ExplorerConfig.logLevelIndex = index;
			// The combo index is passed directly as the log level, so the combo's order must match
			// the levels Log expects.
			Log.setLogLevel(index);
		}
	}
}
