/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.communication;

import java.util.ArrayList;
import java.util.Collection;

/** The active communication managers: "DPWS" while the framework runs. */
public class CommunicationManagerRegistry {
	private static final CommunicationManager DPWS = new CommunicationManager();
	private static boolean active = false;

	public static void setActive(boolean running) {
		active = running;
	}

	public static CommunicationManager getManager() {
		return DPWS;
	}

	public static Collection<CommunicationManager> getActiveManagers() {
		Collection<CommunicationManager> result = new ArrayList<CommunicationManager>();
		if (active) {
			result.add(DPWS);
		}
		return result;
	}

	public static Collection<String> getActiveManagerIds() {
		Collection<String> result = new ArrayList<String>();
		for (CommunicationManager manager : getActiveManagers()) {
			result.add(manager.getCommunicationManagerId());
		}
		return result;
	}
}
