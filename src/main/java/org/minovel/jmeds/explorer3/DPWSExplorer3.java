package org.minovel.jmeds.explorer3;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import flattened.gui.MainWindow;
import flattened.persistence.ExplorerSettings;

/**
 * The program's start: creates the Display and the main Shell, loads the saved settings and runs
 * the main window until it is closed.
 */
public class DPWSExplorer3 {

	/**
	 * The one SWT display of the program.
	 */
	public static Display display;

	/**
	 * The main window's shell.
	 */
	public static Shell shell;

	public static void main(String[] args) {
		display = new Display();
		shell = new Shell(display, SWT.SHELL_TRIM);
		// The settings are loaded after the shell exists and before the main window is built.
		ExplorerSettings.loadSettings();
		MainWindow.start(shell, SWT.NONE, args);
		// MainWindow.start returns only once the window is closed, and then the display is
		// released.
		display.dispose();
	}
}
