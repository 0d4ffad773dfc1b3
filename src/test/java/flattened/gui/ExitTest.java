package flattened.gui;

import static org.junit.Assert.*;
import static org.minovel.jmeds.explorer3.UiTestSupport.*;

import java.io.File;

import org.junit.Test;
import org.minovel.jmeds.JMEDSFramework;
import org.minovel.jmeds.explorer3.DPWSExplorer3;

/**
 * File > Exit closes the window, saves the settings, stops the client and the stack, and ends the
 * program's main loop.
 */
public class ExitTest {

	@Test
	public void exitStopsTheStackAndEndsTheProgram() {
		// Starts the program here because Exit disposes the display and stops the stack for the
		// rest of the run.
		start();
		MainWindowTest.click("File/Exit");
		// Polled for up to 10 s rather than asserted at once.
		waitFor(() -> DPWSExplorer3.display.isDisposed(), 10000);
		assertFalse(JMEDSFramework.isRunning());
		// The path is relative to the working directory.
		assertTrue(new File("persistence/ExplorerProperties.xml").exists());
	}
}
