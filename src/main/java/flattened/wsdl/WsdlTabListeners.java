/*
 * Supplies the listeners for the WSDL repository window. The selection listener rebuilds the tab
 * folder on every port type selection: it hides the folder, remembers the selected tab, disposes
 * the old tabs, parses the port type's WSDL from the DPWS description repository into a DOM,
 * strips whitespace text nodes, adds a plain tab and a tree tab, restores the tab index and shows
 * the folder again. The other listeners handle delete after confirmation, export, context-menu
 * enabling and service creation. Both import listeners go through openRepositoryOnce, which,
 * together with the close listener, keeps ExplorerConfig.wsdlRepositoryOpen and the main menu's
 * check state in step.
 */
package flattened.wsdl;

import flattened.session.SessionManager;
import flattened.actions.ToolbarActions;
import flattened.config.ExplorerConfig;
import flattened.model.PortTypeModel;
import flattened.gui.MainMenu;
import flattened.portviewer.ContextMenuItems;
import flattened.portviewer.PortTypeViewer;
import flattened.portviewer.TabFolderPanel;
import flattened.search.SearchMode;
import flattened.views.WsdlTextView;
import flattened.views.WsdlTreeView;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.minovel.jmeds.description.DescriptionRepository;
import org.minovel.jmeds.util.Log;
import org.xml.sax.SAXException;

/**
 * Factory that creates all specific listeners for the WsdlTab.
 */
public class WsdlTabListeners {


	public static ISelectionChangedListener createSelectionListener(){
		return new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if (event.getSelection() != null) {
					if (TabFolderPanel.tabFolder != null){
						// The folder stays hidden until setVisible(true) at the end, so the
						// disposal and re-creation of the tabs are not shown step by step.
						TabFolderPanel.tabFolder.setVisible(false);
						PortTypeViewer.getInstance().selectedTabIndex = TabFolderPanel.tabFolder.getSelectionIndex();
					}
					// getSelectionIndex returns -1 when the folder has no selected item; that case
					// falls back to the first tab.
					if (PortTypeViewer.getInstance().selectedTabIndex == -1){
						PortTypeViewer.getInstance().selectedTabIndex = 0;
					}
					PortTypeViewer.getInstance().disposeTabs();
					// An empty selection yields a null first element; in that case the old tabs
					// are only disposed and no new ones are created.
					PortTypeModel wsdlModel = (PortTypeModel) ((StructuredSelection) event.getSelection()).getFirstElement();
					if (wsdlModel != null){
						InputStream in = DescriptionRepository.getInstance("DPWS").getWsdlInputStream(wsdlModel.getPortType());
						DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
						builderFactory.setNamespaceAware(true);
						// the WSDL comes from remote devices, so external entities are not resolved
						try {
							builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
						} catch (ParserConfigurationException e1) {
						}
						DocumentBuilder loader = null;
						
						try {
							loader = builderFactory.newDocumentBuilder();
						} catch (ParserConfigurationException e1) {
						}
						Document document = null;
						try {
							// A SAX or IO failure is only logged, and document stays null when it
							// is handed to both views.
							document = loader.parse(in);
							removeWhitespaceNodes(document);
						} catch (SAXException e1) {
							Log.printStackTrace(e1);
						} catch (IOException e1) {
							Log.printStackTrace(e1);
						} finally {
							try {
								// The stream is closed in the finally block whether parsing
								// succeeded or failed.
								in.close();
							} catch (IOException e1) {
								Log.printStackTrace(e1);
							}
						}
						// Creation order fixes the tab indices: the plain view comes before the
						// tree view, and selectedTabIndex restores one of these indices.
						TabFolderPanel.plainTabItem = new CTabItem(TabFolderPanel.tabFolder, SWT.NONE);
						TabFolderPanel.plainTabItem.setText("WSDL (plain)");
						TabFolderPanel.plainTabItem.setControl(new WsdlTextView(TabFolderPanel.tabFolder, SWT.NONE, document).getText());
						CTabItem treeTabItem = new CTabItem(TabFolderPanel.tabFolder, SWT.NONE);
						treeTabItem.setText("WSDL (XMLView)");
						treeTabItem.setControl(new WsdlTreeView(TabFolderPanel.tabFolder, SWT.BORDER | SWT.SINGLE, document).getTree());
					}
					// fall back to the first tab if the stored index is out of range
					if (TabFolderPanel.tabFolder.getItemCount() < PortTypeViewer.getInstance().selectedTabIndex + 1){
						PortTypeViewer.getInstance().selectedTabIndex = 0;
					}
					TabFolderPanel.tabFolder.setSelection(PortTypeViewer.getInstance().selectedTabIndex);
					TabFolderPanel.tabFolder.setVisible(true);
				}
			}

			/**
			 * Removes whitespace text nodes below the wsdl:definitions elements.
			 */
			private void removeWhitespaceNodes(Document document) {
				// The match is on the qualified name "wsdl:definitions", so a document that uses a
				// different prefix for that element has no nodes removed.
				NodeList root = document.getElementsByTagName("wsdl:definitions");
				for(int j= 0; j<root.getLength();j++){
					NodeList childNodes 	= root.item(j).getChildNodes();
					for (int i = 0; i < childNodes.getLength(); i++) {
						// Whitespace text nodes carry the name "#text". Removing one shrinks the
						// live NodeList, so the next sibling moves into index i; the null check
						// below handles a removal that leaves i past the end.
						if (childNodes.item(i).getNodeName().equals("#text")) {
							childNodes.item(i).getParentNode().removeChild(childNodes.item(i));
						}
						if ((childNodes.item(i) != null) && (childNodes.item(i).getFirstChild() != null)) {
							NodeList secondLevel = childNodes.item(i).getChildNodes();
							for (int k = 0; k < secondLevel.getLength(); k++) {
								if (secondLevel.item(k).getNodeName().equals("#text")) {
									secondLevel.item(k).getParentNode().removeChild(secondLevel.item(k));
									// After a removal, item(k) is the sibling that shifted into
									// that slot, and only that sibling's children are scanned at
									// the third level.
									if ((secondLevel.item(k) != null) && (secondLevel.item(k).getFirstChild() != null)) {
										NodeList thirdLevel = secondLevel.item(k).getChildNodes();
										for (int l = 0; l < thirdLevel.getLength(); l++) {
											if (thirdLevel.item(l).getNodeName().equals("#text")) {
												thirdLevel.item(l).getParentNode().removeChild(thirdLevel.item(l));
											}
										}
									}
								}
							}
						}
					}
				}				
			}
		};
	}

	public static SelectionAdapter createDeleteSelectionAdapter(){
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// As in the other confirmations, 0 means the user agreed; any other answer leaves
				// the selection in place.
				if(SearchMode.confirmDelete() == 0){
					PortTypeViewer.getInstance().deleteSelected();
				}				
			}
		};
	}
	
	public static SelectionAdapter createExportSelectionAdapter(){
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				ToolbarActions.export();			
			}
		};
	}
	
	public static MenuAdapter createMenuShownListener(){
		return new MenuAdapter() {
			@Override
			public void menuShown(MenuEvent e) {
				// Delete and export are enabled only when at least one port type is listed; a null
				// or empty result disables both.
				Object[] obj = PortTypeViewer.getInstance().getSortedPortTypes();
				boolean children = false;
				if(obj!= null && obj.length >0){
					children = true;
				}
				ContextMenuItems.deleteItem.setEnabled(children);				
				ContextMenuItems.exportItem.setEnabled(children);				
			}
		};
	}
	
	public static Listener createDialogCloseListener(){
		return new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Clears the menu check and the open flag, so the next import through
				// openRepositoryOnce reopens the repository, and drops the viewer singleton.
				MainMenu.wsdlRepositoryTabItem.setSelection(false);
				ExplorerConfig.wsdlRepositoryOpen = false;
				PortTypeViewer.resetInstance();
				
			}
		};
	}
	
	public static SelectionAdapter createFileImportListener(final boolean showEPRDialog){
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openRepositoryOnce();
				ToolbarActions.importWsdlFile(showEPRDialog);			
			}
		};
	}

	/**
	 * The flag is set before SessionManager.openRepository runs, so repeated imports while the
	 * window is open do not open it a second time.
	 */
	private static void openRepositoryOnce() {
		if(!ExplorerConfig.wsdlRepositoryOpen){
			ExplorerConfig.wsdlRepositoryOpen = true;
			MainMenu.wsdlRepositoryTabItem.setSelection(ExplorerConfig.wsdlRepositoryOpen);
			SessionManager.openRepository();
		}
	}
	
	public static SelectionAdapter createUrlImportListener(final boolean showEPRDialog){
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Like the file import listener, this one opens the repository first when it is closed.
				openRepositoryOnce();
				ToolbarActions.importWsdlUrl(showEPRDialog);			
			}
		};
	}

	/**
	 * Forwards the selection to ToolbarActions.createServices without checking for a selected port
	 * type.
	 */
	public static SelectionAdapter createServiceSelectionAdapter(){
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ToolbarActions.createServices();			
			}
		};
	}

}
