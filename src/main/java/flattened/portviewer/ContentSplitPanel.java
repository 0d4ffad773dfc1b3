/*
 * Splits its parent into two panes, created in the constructor: the context menu items first, then
 * the tab folder. It then selects the first port type in the list.
 */
package flattened.portviewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

public class ContentSplitPanel extends SashForm{
	
	public ContentSplitPanel(Composite parentComposite, int style){
		super(parentComposite, style);
		createChildren();
	}
	
	public void createChildren(){
		new ContextMenuItems(this, SWT.NONE);
		new TabFolderPanel(this, SWT.NONE);
		
		PortTypeViewer.getInstance().selectFirst();
	}

}
