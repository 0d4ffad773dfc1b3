/*
 * Shows, in a one-column table, the port types held in the description repository of every active
 * communication manager. createInstance builds the single shared viewer once: it lays out the
 * table, fills the static portTypeItems vector and makes that vector the input, and getInstance
 * waits until this has happened. reloadPortTypes refills the vector without redrawing, so the
 * refresh override must follow it before changes appear. That override also enables the toolbar
 * remove button only while rows exist.
 */
package flattened.portviewer;

import flattened.actions.ToolbarActions;
import flattened.wsdl.WsdlTabListeners;
import flattened.config.ExplorerConfig;
import flattened.model.PortTypeModel;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.minovel.jmeds.communication.CommunicationManagerRegistry;
import org.minovel.jmeds.description.DescriptionRepository;
import org.minovel.jmeds.types.QName;
import org.minovel.jmeds.util.Log;

public class PortTypeViewer extends TableViewer{
	
	public int selectedTabIndex = 0;
	
	/**
	 * Marked volatile so that getInstance, which polls without locking, sees the instance assigned
	 * by createInstance on another thread.
	 */
	private static volatile PortTypeViewer instance = null;
	
	/**
	 * Shared row list and viewer input. It is static, so it outlives resetInstance, and only
	 * reloadPortTypes clears it.
	 */
	public static Vector<PortTypeModel> portTypeItems = new Vector<PortTypeModel>();
	
	private TableColumn column;
    /**
     * Flipped just before each sorter is made. It starts false, so the first sorter sorts
     * ascending, and each header click then alternates the order.
     */
    private boolean ascending = false;
	
	private PortTypeViewer(Composite parentComposite, int style){
		super(parentComposite, style);
	}
	
	/**
	 * Later calls are ignored while an instance exists, so only the first parent and style are
	 * used.
	 */
	public static synchronized void createInstance(Composite parentComposite, int style){
		if (instance == null) {
			instance = new PortTypeViewer(parentComposite, style);
			instance.buildTable();
		}
	}

	/**
	 * Checks every 500 ms and does not return until createInstance has run; an interrupt is logged
	 * and the wait carries on.
	 */
	public static PortTypeViewer getInstance(){
		while (instance == null) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Log.printStackTrace(e);
			}
		}
		return instance;
	}

	public void buildTable(){
		
		GridData tableLayoutData = new GridData();
		tableLayoutData.grabExcessHorizontalSpace = true;
		tableLayoutData.horizontalAlignment = GridData.FILL;
		tableLayoutData.grabExcessVerticalSpace = true;
		tableLayoutData.verticalAlignment = GridData.FILL;
		getTable().setLayoutData(tableLayoutData);
		getTable().setLinesVisible(true);
		getTable().setHeaderVisible(true);
		
		// create columns 
		final String[] colNames = new String[1];
		
		colNames[0] = "WSDL denoted by PortType";
				 		
		setColumnProperties(colNames);
		
		final CellEditor cellEditors[] = new CellEditor[1];
		cellEditors[0] = new TextCellEditor(this.getTable());
		setCellEditors(cellEditors);
		
		column = new TableColumn(this.getTable(), SWT.LEFT);
		column.setText(colNames[0]);
		column.setWidth(250);
		column.addListener(SWT.Selection, new Listener() {
		    public void handleEvent(Event event) {
                setSorter(new PortTypeSorter(ascending = !ascending));
		    }
	    });
		
		// set label/content provider 
		this.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
                Vector<PortTypeModel> v = (Vector<PortTypeModel>) inputElement;
                return v.toArray();
			}
			public void dispose() {
			}
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
		
		this.setLabelProvider(new ITableLabelProvider() {
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}
			// Shows the full port type name, while PortTypeSorter compares only its local part.
			public String getColumnText(Object element, int columnIndex) {
				PortTypeModel wsdlItem = (PortTypeModel) element;
				String result = null;
				switch (columnIndex) {
					case 0:
						result = wsdlItem.getPortType().toString();
						break;					
					default:
						break;
				}
				return result;
			}
			public void addListener(ILabelProviderListener listener) {
			}

			public void dispose() {
			}
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}
			public void removeListener(ILabelProviderListener listener) {
			}
		});
		
		this.addSelectionChangedListener(WsdlTabListeners.createSelectionListener());
		
		reloadPortTypes();
		
		this.setInput(portTypeItems);
		this.setSorter(new PortTypeSorter(ascending = !ascending));
	}
	
    /**
     * Duplicates are kept: a port type held in two managers' repositories appears as two rows.
     */
    public synchronized void reloadPortTypes() {
    	
        portTypeItems.clear();
        Iterator<QName> it;

        for (String comManId : CommunicationManagerRegistry.getActiveManagerIds()) {
            it = DescriptionRepository.getInstance(comManId).getPortTypes();
            
            while (it.hasNext()) {
                portTypeItems.add(new PortTypeModel(it.next()));
            }
        }
    }
	
	/**
	 * Each selected port type is deleted from every active manager's repository; an empty
	 * selection only refreshes the views.
	 */
	public void deleteSelected(){
		StructuredSelection selection = (StructuredSelection) this.getSelection();
        Iterator<PortTypeModel> it = selection.iterator();
        PortTypeModel wsdlModel;
        while (it.hasNext()) {
        	wsdlModel = it.next();
            for (String comManId : CommunicationManagerRegistry.getActiveManagerIds()) {
                DescriptionRepository.getInstance(comManId).delete(wsdlModel.getPortType());
            }
        }
        
        ToolbarActions.refreshViews();
	}
	
	public synchronized void selectFirst(){
		// Uses the sorted order so the selection lands on the top visible row; with no rows, the
		// current selection is left unchanged.
		Object[] obj = getSortedPortTypes();	
		if (obj == null || obj.length == 0)
			return;
		this.setSelection(new StructuredSelection(obj[0]));
	}
	
	public Object[] getSortedPortTypes() {
		return this.getSortedChildren(portTypeItems);
	}	

	public void refresh() {
		refresh(portTypeItems, true);
	}
	
	public void refresh(Object element, boolean updateLabels) {
		super.refresh(element, updateLabels);
		Object[] obj = getSortedPortTypes();	
		boolean children = (obj != null && obj.length > 0);
		// ToolbarPanel must be constructed before any refresh, because a null removeItem here
		// throws a NullPointerException.
		ToolbarPanel.removeItem.setEnabled(children);		

		if (ExplorerConfig.autoPackColumns)
			column.pack();
	}
	
	
	/**
	 * Does nothing until a TabFolderPanel has been built; after that, it disposes every tab of the
	 * most recently built folder.
	 */
	public void disposeTabs() {
		if (TabFolderPanel.tabFolder != null){
			for (CTabItem cTabItem : TabFolderPanel.tabFolder.getItems()) {					
				cTabItem.dispose();
			}
		}
	}
	
	/**
	 * Only clears the reference: the existing table is not disposed, and the next createInstance
	 * builds a new one.
	 */
	public static void resetInstance(){
		instance = null;
	}
	
}
