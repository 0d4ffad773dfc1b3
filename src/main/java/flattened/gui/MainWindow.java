package flattened.gui;

import flattened.listeners.ListenerFactory;
import flattened.dialogs.SplashScreen;
import flattened.config.ExplorerConfig;
import flattened.session.SessionManager;
import flattened.search.SearchPanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.minovel.jmeds.JMEDSFramework;
import org.minovel.jmeds.communication.CommunicationManager;
import org.minovel.jmeds.communication.CommunicationManagerRegistry;
import org.minovel.jmeds.communication.DPWSProtocolVersion;
import org.minovel.jmeds.explorer3.DPWSExplorer3;
import org.minovel.jmeds.explorer3.ResourceLoader;
import org.minovel.jmeds.util.Log;

/**
 * The main display window for the DPWS Explorer 3 application. This class is responsible for generating the main application's window
 * with nested panels, building the main application's layout and structure and starting the jMEDS framework with the 
 * given arguments. 
 */
public class MainWindow extends Composite {

		
	private static volatile MainWindow instance;
	
	/**
	 *  The SWT main shell
	 */
	public static Shell shell;
	
	/**
	 *  The SWT main shell used for the splash screen.
	 */
	public static Shell splashShell;
	private SplashScreen splash;
	
	/**
	 *  The Status Bar
	 */
	public StatusLabel statusBar;
	
	/**
	 * Singleton instance for this class. Blocks until the instance has been created.
	 * 
	 * @return instance object
	 */
	 public static MainWindow getInstance()
	{	 				
			// Polls every 500 ms until start() has assigned instance. This never returns null, and
			// it waits forever if start() is never called. An interrupt is only logged and the
			// wait goes on.
			while(instance==null)
			{
				try {
					Thread.sleep(500);
				} 
				catch (InterruptedException e) {
					Log.printStackTrace(e);
				}
			}
				
			return instance;	
	}
	
	// Define class constructor
	private MainWindow (Shell main_window, int window_style) {
		
		super (main_window, window_style);
		MainWindow.shell = main_window;
		
	} // End Constructor
	
	/**
	 * Only the first call does anything. start() then runs the event loop and returns only when
	 * both shells are disposed. The lock is held all that time, so a second caller blocks until
	 * then.
	 */
	public static synchronized void start(Shell main_window, int window_style, String[] args)
	{
		// Set the main window display object
		if(instance==null)
		{
			// Assigned before the GUI is built, because layoutWindow() and waiting getInstance()
			// callers read this field.
			instance = new MainWindow (main_window, window_style);
					
			//Create splash screen and start the  jMEDS Framework
			instance.splash = new SplashScreen(SWT.NO_TRIM | SWT.MIN);
			// Read before the loop below, which tests splashShell as well as shell.
			splashShell= instance.splash.getShell();
			instance.splash.open();
			JMEDSFramework.start(args);
			// The loaded version flags reach the stack, so the menu checks, About's F12 and the stack agree.
			ListenerFactory.setDpwsVersion(ExplorerConfig.dpws2006Version, ExplorerConfig.useDpws2006);
			ListenerFactory.setDpwsVersion(ExplorerConfig.dpws11Version, ExplorerConfig.useDpws11);
			ListenerFactory.setDpwsVersion(DPWSProtocolVersion.DPWS_VERSION_2011, ExplorerConfig.useDpws12);
			
			
			//If the TCP option is set, set the secure flag
			if(ExplorerConfig.useTcp)
				SessionManager.enableSecureMode();
			
			// Turns hello handling off when no hello bindings of either kind exist. This must run
			// before layoutWindow(), because the toolbar seeds its hello toggle from helloEnabled.
			disableHelloWithoutBindings();
			// Runs after JMEDSFramework.start, so it covers the managers active at that point.
			applyAddressFilters();
						
			//Build the display window
			instance.layoutWindow();
			
			
			//run enabled managers
			SessionManager.runEnabledManagers();						
		
			//Loop until both the main shell and the splash shell are disposed
			while(!shell.isDisposed()||!splashShell.isDisposed())
			{
				// The loop keeps going while either shell is open. Closing the main window does
				// not end start() while the splash is still up.
				if (!DPWSExplorer3.display.readAndDispatch())
					DPWSExplorer3.display.sleep();
			}
		}
	}

	private static void disableHelloWithoutBindings()
	{
		if(ExplorerConfig.helloEnabled && ExplorerConfig.helloBindings.isEmpty() && ExplorerConfig.helloAutoBindings.isEmpty())
		{
			ExplorerConfig.helloEnabled=false;
		}
	}
	
	private static void applyAddressFilters()
	{
		for (CommunicationManager cm : CommunicationManagerRegistry.getActiveManagers()) 
		{
			cm.setAddressFilter(ExplorerConfig.addressFilter);
		}
	}
	

	/**
	 * syncExec runs the build on the display thread and blocks the caller until it finishes.
	 */
	private void layoutWindow()
	{
		//Execute the layout in the GUI thread
		DPWSExplorer3.display.syncExec(new Runnable(){		
		
			public void run(){
			
				
				instance.setSize(ExplorerConfig.contentWidth,ExplorerConfig.contentHeight);		
				
				instance.setBackground(new Color(DPWSExplorer3.display,192,192,192)); 					
							
				//Set the main container to grid layout and add a margin of 1
				GridLayout thisLayout = new GridLayout();
				thisLayout.marginHeight = 1;
				thisLayout.marginWidth = 1;
				thisLayout.verticalSpacing=1;
				thisLayout.horizontalSpacing=1;
				instance.setLayout(thisLayout);
			
										
				//Build main menu
				new MainMenu(shell,(SWT.LEFT_TO_RIGHT | SWT.BAR));
				
				//Build the Toolbars
				new ToolbarPanel(instance, SWT.NONE);
					
		     	//Add in Search Panel 
				SearchPanel.create(instance, SWT.NONE);

				//Add the Main Shell With the Tab Folder
				MainTabFolder.init(instance, SWT.NONE);
		
										
				//Build the Status Bar					
				instance.statusBar=  new StatusLabel(instance, SWT.RIGHT);
					
				// Set text for status bar and window title bar
				instance.statusBar.setText("Ready.");
				MainWindow.shell.setText("DPWS Explorer 3.13.14");
					
				
				// Get the current window size after adding contents
				Point winSize = instance.getSize(); 
				
				// Initialize a FillLayout instance
				shell.setLayout(new FillLayout());
				shell.layout();
				// Check if pack (default) or size (from Customize dialog) is needed
				Rectangle trim = null;
				// A zero content size makes both shells pack to their preferred size. Otherwise
				// computeTrim adds the window border and title bar to the content size. The result
				// is also the minimum size.
				if (winSize.x == 0 & winSize.y == 0) 
				{
					instance.pack();
					shell.pack();
				} else 
				{
					trim = shell.computeTrim(0, 0, winSize.x, winSize.y);
					shell.setSize(trim.width,trim.height);
					shell.setMinimumSize(trim.width,trim.height);
				}
							
				// Define default icon images
				Image progIcon16 = new Image(DPWSExplorer3.display,ResourceLoader.load("icons/program/program16.png"));
				Image progIcon32 = new Image(DPWSExplorer3.display,ResourceLoader.load("icons/program/program32.png"));
				shell.setImages(new Image[] {progIcon16, progIcon32});
				
				//Add Listener to window
				shell.addListener(SWT.Close, ListenerFactory.shellCloseListener());
				
				// Set window size from previous session if necessary
				if (!ExplorerConfig.windowMaximized)
					shell.setSize(ExplorerConfig.windowWidth, ExplorerConfig.windowHeight);
				shell.setMaximized(ExplorerConfig.windowMaximized);
				
				// Use the stored location or center window on main display
				if (ExplorerConfig.windowPosX != -1 && ExplorerConfig.windowPosY != -1)
				{
					// A stored -1 in either coordinate means no saved position, so the window is
					// centred. Example: a 1920 px monitor and a 1000 px shell give x = (1920 -
					// 1000) / 2 = 460.
					shell.setLocation(ExplorerConfig.windowPosX, ExplorerConfig.windowPosY);
				}
				else
				{
					Rectangle bounds = shell.getBounds();
					Rectangle monitor = DPWSExplorer3.display.getPrimaryMonitor().getBounds();
					int shellX = (monitor.width - bounds.width)/2;
					int shellY = (monitor.height - bounds.height)/2;
					shell.setLocation(shellX, shellY);
				}				
							
				//set the menu checkbox values according to current parameters
				ExplorerConfig.updateMenuSelections();				
				
				
				// Open main Shell
				shell.open();
				// The splash closes only after the main shell is open, so some window is always
				// shown.
				splash.close();
				
			}
		});
	}
}
