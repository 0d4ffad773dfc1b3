package flattened.gui;

import flattened.listeners.ListenerFactory;
import flattened.service.DeviceTreePanel;
import flattened.service.MainShell;
import flattened.searchview.SearchViewPanel;
import flattened.session.SessionManager;
import flattened.messageview.MessageViewPanel;
import flattened.portviewer.ContentSplitPanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.minovel.jmeds.explorer3.DPWSExplorer3;

/**
 * Builds the main tab folder of the application. 
 * It utilizes the MainShell to generate the Service management tab, the MessageViewPanel for the 
 * Communication Management/Diagnostics tab and the SessionManager for the extra tabs.
 *
 */
public class MainTabFolder {
	/** 
	 *	Communication Management/Diagnostics Tab item of type CTabItem for the application
	 */
	public static CTabItem communicationTab;
	
	/** 
	 *	Service Management Tab item of type CTabItem for the DPWS application
	 */
	public static CTabItem serviceTab;
	public static CTabItem extraTabA, debugTab, wsdlRepositoryTab, securityTab;
	
	/**
	 *	 Tab folder of type  CTabFolder for the DPWS application
	 */
	public static CTabFolder tabFolder;

	public static SearchViewPanel searchPanelRef;
	public static DeviceTreePanel deviceTreeRef;
	public static ContentSplitPanel wsdlRepositoryRef;
	
	/**
	 * Guards init() so the folder and its tabs are built once. Later calls return at once and
	 * ignore their arguments.
	 */
	private static boolean initialized=false;
	
	/**
	 * Synchronized so two concurrent callers cannot both pass the initialized check and build two
	 * folders.
	 */
	public static synchronized void init(Composite main,int window_style)
	{
		if(initialized){
			return;
		}else{
			initialized=true;
		}
		
		tabFolder = new CTabFolder(main, window_style);
		buildTabs();
	}
	
	private static void buildTabs()
	{
		Composite tab;
		GridData tabData;
		
		// GridData for folder
		tabData = new GridData();
		tabData.horizontalAlignment = GridData.FILL;
		tabData.grabExcessHorizontalSpace = true;
		tabData.grabExcessVerticalSpace = true;
		tabData.verticalAlignment = GridData.FILL;
		tabData.verticalIndent = 2;
		tabData.horizontalIndent = 2;
		tabFolder.setLayoutData(tabData);
				 
 		// Create Service Management tab
        tab = new MainShell(tabFolder, SWT.NONE);
 		// Items are indexed in creation order. setSelection(0) below depends on Service Management
 		// being created first.
 		serviceTab = new CTabItem(tabFolder, SWT.NONE);
		serviceTab.setText("Service Management");
		serviceTab.setControl(tab);
		
		//Creating the Communication Management/Diagnostics
		MessageViewPanel.create(tabFolder, SWT.NONE);
		communicationTab = new CTabItem(tabFolder, SWT.NONE);
		communicationTab.setText("Communication Management/Diagnostics");
		communicationTab.setControl(MessageViewPanel.getInstance());
		
		// Create additional tabs
		SessionManager.createDebugTab();
		SessionManager.createWsdlRepositoryTab();
		SessionManager.createSecurityTab();
		
				
		// Three colors with percents {50, 100} give two gradient bands. On a 20 px tab, 0-10 px
		// fades light to normal shadow and 10-20 px fades normal to dark.
		tabFolder.setSelectionBackground(new Color[]{DPWSExplorer3.display.getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW),
                DPWSExplorer3.display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW),
                DPWSExplorer3.display.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW)},
			new int[] {50, 100});
		tabFolder.setSelection(0);
	    tabFolder.setBorderVisible(true);
	    tabFolder.setSimple(false);
	    tabFolder.setTabHeight(20);
	    tabFolder.setTabPosition(SWT.TOP);
	    tabFolder.addCTabFolder2Listener(ListenerFactory.tabFolderListener());
	    tabFolder.addSelectionListener(ListenerFactory.tabSelectionListener());
	    
	    // add drag/drop support
	    tabFolder.setDragDetect(true);
	    // The same listener instance gets drag-detect, mouse-up, exit and enter events, so any
	    // state it keeps is shared by all four.
	    Listener dragListener= ListenerFactory.tabDragListener();
	    tabFolder.addListener(SWT.DragDetect, dragListener); 
	    tabFolder.addListener(SWT.MouseUp, dragListener);
	    tabFolder.addListener(SWT.MouseExit, dragListener);
	    tabFolder.addListener(SWT.MouseEnter, dragListener);
	}
}
