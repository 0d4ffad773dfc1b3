/*
 * Creates the tab folder inside its parent and publishes it through a static field, so other
 * classes such as PortTypeViewer can reach it without a reference. Each construction replaces the
 * previous folder in that field.
 */
package flattened.portviewer;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class TabFolderPanel{
	
	public static CTabFolder tabFolder;
	public static CTabItem firstTabItem;
	public static CTabItem plainTabItem;
	
	public TabFolderPanel(Composite parentComposite, int style){
		tabFolder = new CTabFolder(parentComposite, style);
		
		configureTabFolder();
	}
	
	/**
	 * Makes the folder fill all the space its parent's grid layout offers, with a tab row 20
	 * pixels high.
	 */
	private static void configureTabFolder(){
		GridData tabFolderData = new GridData();
		tabFolderData.horizontalAlignment = GridData.FILL;
		tabFolderData.grabExcessHorizontalSpace = true;
        tabFolderData.grabExcessVerticalSpace = true;
        tabFolderData.verticalAlignment = GridData.FILL;        
        tabFolderData.verticalIndent = 0;
        tabFolderData.horizontalIndent = 0;
       
        tabFolder.setLayoutData(tabFolderData);
        tabFolder.setSelection(0);
        tabFolder.setBorderVisible(true);
        tabFolder.setSimple(false);
        tabFolder.setTabHeight(20);
	}
	
}
