/*
 * Builds an SWT composite holding a four-column JFace table of device files and their instances,
 * fed from ExplorerConfig.devices through a DeviceContentProvider. Each column has a label
 * provider that picks its text, icon or tooltip from the row's status code and launch mode. The
 * Call and Arguments columns also have editing support that writes the chosen launch mode or
 * argument list back to the DeviceFile. Selection and double-click listeners pass the selected row
 * to the ActionController singleton, which turns its start, stop and load actions on or off and
 * then refreshes its action bar. All setup runs once, from the constructor through init(). Each
 * row is handled as a DeviceFile or, failing that, as a DeviceInstance.
 */
package flattened.devicetable;

import java.util.BitSet;
import java.util.Iterator;
import java.util.LinkedList;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.minovel.jmeds.types.LocalizedString;

import flattened.config.ExplorerConfig;
import flattened.devices.DeviceFile;
import flattened.devices.DeviceInstance;
import flattened.devices.LaunchMode;
import flattened.images.ImageFactory;

public class DeviceTablePanel extends Composite {

	// Viewer for the devices table. All columns and data are initialized in
	// init().
	private TableViewer viewer;
	/**
	 * Shared empty argument array, stored when a device switches to constructor mode and when the
	 * argument text is blank.
	 */
	private final String noArgs[] = new String[0];

	/**
	 * Header texts in column order. They also serve as the property names passed to viewer.update
	 * and setColumnProperties, and getProperties returns them.
	 */
	private final String[] columnTitles = { "L", "Device", "Call", "Arguments" };
	/**
	 * Handed to the ActionController as the argument history whenever an instance row is selected;
	 * this class only reads it.
	 */
	private final LinkedList<String> argumentHistory = new LinkedList<String>();

	// ----------------------------------------------------------------------------
	public DeviceTablePanel(Composite parent, int style) {
		super(parent, style);

		// init() runs after super(), because the viewer is created with this composite as its
		// parent.
		init();
	}

	// ----------------------------------------------------------------------------
	private void init() {
		// Makes the panel fill its grid cell in both directions; GridData only takes effect when
		// the parent uses a GridLayout.
		GridData deviceTableCompData = new GridData();
		deviceTableCompData.grabExcessHorizontalSpace = true;
		deviceTableCompData.grabExcessVerticalSpace = true;
		deviceTableCompData.horizontalAlignment = GridData.FILL;
		deviceTableCompData.verticalAlignment = GridData.FILL;
		deviceTableCompData.horizontalSpan = 1;
		setLayoutData(deviceTableCompData);

		// TableColumnLayout sizes the table's columns from the ColumnWeightData given below, and
		// it expects the table to be the only child of this composite.
		final TableColumnLayout layout = new TableColumnLayout();
		setLayout(layout);

		// The Devices Table is set up here.
		viewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION
				| SWT.H_SCROLL | SWT.V_SCROLL);
		
		// add selectionchanged listener to update ActionController
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {			
			
			// An empty selection gives index -1 and turns the actions off. Any element that is not
			// a DeviceInstance is cast to DeviceFile.
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				
				// get selection index
				int index = viewer.getTable().getSelectionIndex();
				// check if valid (>= 0)
				if (index < 0) {
					ActionController.getInstance().setSelectionActive(false);
					ActionController.getInstance().getActionBar().refresh();
					return;
				}
				
				// get element at row
				Object obj = viewer.getElementAt(index);

				// set abilities to true
				ActionController.getInstance().setSelectionActive(true);				
				
				// if Instance, set values accordingly
				if (obj instanceof DeviceInstance) {
					DeviceInstance inst = (DeviceInstance) obj;
					// Instance rows turn off stop-all and load. Start and stop then follow the
					// status, and a status other than 0 or 1 leaves the earlier start and stop
					// flags as they were.
					ActionController.getInstance().setStopAllEnabled(false);
					ActionController.getInstance().setInstanceSelected(true);
					ActionController.getInstance().setArgumentHistory(argumentHistory);
					ActionController.getInstance().setLoadEnabled(false);
					
					// set running stopable
					if (inst.getStatus() == 1) {
						ActionController.getInstance().setStartEnabled(false);
						ActionController.getInstance().setStopEnabled(true);
					}
					else if (inst.getStatus() == 0) {
						ActionController.getInstance().setStopEnabled(false);
						ActionController.getInstance().setStartEnabled(true);
					}
					
				// if DeviceObject, set values accordingly
				} else {
					// File rows enable load only at status 0 and always enable start. Stop and
					// stop-all depend only on whether the instance iterator has at least one
					// element.
					DeviceFile dev = (DeviceFile) obj;
					ActionController.getInstance().setArgumentHistory(dev.getArgumentHistory());
					ActionController.getInstance().setLoadEnabled(dev.getStatus() == 0);
					ActionController.getInstance().setStartEnabled(true);
					
					// determine if instances are running
					boolean runningInst = dev.getInstances().hasNext();
					ActionController.getInstance().setStopEnabled(runningInst);
					ActionController.getInstance().setStopAllEnabled(runningInst);
					ActionController.getInstance().setInstanceSelected(false);
				}
				
				// refresh enable states
				ActionController.getInstance().getActionBar().refresh();
				
			}

		});

		// Tooltip column activated
		ColumnViewerToolTipSupport.enableFor(viewer, ToolTip.RECREATE);

		// Shows the header row with the column titles and draws grid lines between cells.
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// column for loading
		TableViewerColumn tableViewerLoadedColumn = new TableViewerColumn(
				viewer, SWT.NONE);

		// add ColumnLabelProvider, to add images to column and add tooltip
		tableViewerLoadedColumn.setLabelProvider(new ColumnLabelProvider() {

			// Each icon is picked by a BitSet with one bit set. Files at status 1 or 2 use bit 2
			// and all other files use bit 3, both through getDeviceImage. Instances go through
			// getImage, with bit 3 at status 1 and bit 4 otherwise.
			@Override
			public Image getImage(Object element) {
				if (element instanceof DeviceFile) {
					DeviceFile dev = (DeviceFile) element;
					if (dev.getStatus() == 1
							|| dev.getStatus() == 2) {
						BitSet devstat = new BitSet();
						devstat.set(2);
						return ImageFactory.getDeviceImage(devstat);
					} else {
						BitSet devstat = new BitSet();
						devstat.set(3);
						return ImageFactory.getDeviceImage(devstat);
					}
				} else {
					DeviceInstance inst = (DeviceInstance) element;
					if (inst.getStatus() == 1) {
						BitSet devstat = new BitSet();
						devstat.set(3);
						return ImageFactory.getImage(devstat);
					} else {
						BitSet devstat = new BitSet();
						devstat.set(4);
						return ImageFactory.getImage(devstat);
					}
				}
			}

			// Returning null leaves the load cell with its icon only.
			@Override
			public String getText(Object element) {
				// do nothing
				return null;
			}

			// Files map status 0, 1 and 2 to text, and any other code gives "unknown". Instances
			// show "running" only at status 1 and "stopped" for every other code.
			@Override
			public String getToolTipText(Object element) {
				if (element instanceof DeviceFile) {
					DeviceFile dev = (DeviceFile) element;
					int stat = dev.getStatus();
					switch (stat) {
					case 0:
						return "not loaded";
					case 1:
						return "loaded";
					case 2:
						return "started";
					default:
						return "unknown";
					}
				} else {
					DeviceInstance inst = (DeviceInstance) element;
					int stat = inst.getStatus();
					switch (stat) {
					case 1:
						return "running";
					default:
						return "stopped";
					}
				}
			}
		});

		TableColumn loadColumn = tableViewerLoadedColumn.getColumn();
		// Weight 2, minimum width 20 pixels, resizable. All four columns use the same weight, so
		// the layout shares extra width equally among them.
		layout.setColumnData(loadColumn, new ColumnWeightData(2, 20, true));
		loadColumn.setText(columnTitles[0]);

		// add editing support for showing checkboxes
		tableViewerLoadedColumn.setEditingSupport(new EditingSupport(
				tableViewerLoadedColumn.getViewer()) {

			// The value is cast to Integer and stored as the status. The viewer does not open this
			// editor, because canEdit always returns false.
			@Override
			protected void setValue(Object element, Object value) {
				if (element instanceof DeviceFile) {
					DeviceFile dev = (DeviceFile) element;
					dev.setStatus((Integer) value);
				} else {
					DeviceInstance inst = (DeviceInstance) element;
					inst.setStatus((Integer) value);
				}

				// Passing every column property relabels every cell of the row, not just the
				// edited one.
				viewer.update(element, columnTitles);
			}

			@Override
			protected Object getValue(Object element) {
				// The checkbox reads as checked for files at status 1 or 2 and for instances at
				// status 1.
				if (element instanceof DeviceFile) {
					DeviceFile dev = (DeviceFile) element;
					if ((dev.getStatus() == 1)
							|| (dev.getStatus() == 2)) {
						return true;
					} else {
						return false;
					}
				} else {
					DeviceInstance inst = (DeviceInstance) element;

					if (inst.getStatus() == 1) {
						return true;
					} else {
						return false;
					}
				}
			}

			@Override
			protected CellEditor getCellEditor(Object element) {
				return new CheckboxCellEditor(viewer.getTable());
			}

			// The load column is display-only, so the checkbox editor is never activated.
			@Override
			protected boolean canEdit(Object element) {
				return false;
			}
		});

		/*
		 * Declaration of the Device column and column properties. A loaded
		 * device shows its class name, otherwise the file name is shown. An
		 * instance shows its first friendly name.
		 */
		TableViewerColumn tableViewerDeviceColumn = new TableViewerColumn(
				viewer, SWT.NONE);

		// Same weighting as the load column; the title comes from columnTitles[1].
		TableColumn deviceColumn = tableViewerDeviceColumn.getColumn();
		layout.setColumnData(deviceColumn, new ColumnWeightData(2, 20, true));
		deviceColumn.setText(columnTitles[1]);

		/*
		 * Declare a default label provider for the Device column, so we can
		 * display different information corresponding to the device status.
		 */
		tableViewerDeviceColumn.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				if (element instanceof DeviceFile) {
					DeviceFile device = (DeviceFile) element;
					boolean loaded = (device.getStatus() == 1)
							|| (device.getStatus() == 2);

					return loaded ? device.getDeviceClass().getSimpleName() : device
							.getFile().getName();
				} else {
					DeviceInstance inst = (DeviceInstance) element;

					Iterator<LocalizedString> it = inst.getDevice()
							.getFriendlyNames();

					// return first friendly name
					if (it.hasNext()) {
						LocalizedString name = it.next();
						return name.getValue();
					}

					// else return empty String
					return "";
				}
			}

			// Only status 1 counts as loaded here. A started file (status 2) therefore shows its
			// class name in the cell but "Class: " plus its file name in the tooltip.
			@Override
			public String getToolTipText(Object element) {
				if (element instanceof DeviceFile) {
					DeviceFile device = (DeviceFile) element;
					boolean loaded = (device.getStatus() == 1);

					return loaded ? "Device: " + device.getDeviceClass().getSimpleName()
							: "Class: " + device.getFile().getName();
				} else {
					return "Instance of DefaultDevice";
				}
			}
		});

		// Add a double click listener to the device column, which passes the
		// selected device or instance to the ActionController.
		tableViewerDeviceColumn.getViewer().addDoubleClickListener(
				new IDoubleClickListener() {

					// The row is read from the table's current selection index rather than from
					// the event's selection.
					@Override
					public void doubleClick(DoubleClickEvent event) {
						// Any element that is not a DeviceFile is passed on as a DeviceInstance.
						Object obj = viewer.getElementAt(table
								.getSelectionIndex());
						if (obj instanceof DeviceFile) {
							ActionController.getInstance().openDevice((DeviceFile) obj);
						} else {
							ActionController.getInstance().openInstance((DeviceInstance) obj);
						}
					}
				});

		// column for select launch mode via comboBox
		TableViewerColumn tableViewerCallColumn = new TableViewerColumn(viewer,
				SWT.NONE);

		// add ColumnLabelProvider, to add tooltip and get text of enum
		tableViewerCallColumn.setLabelProvider(new ColumnLabelProvider() {

			// Files at status 1 or 2 show their launch mode, and BOTH shows a prompt instead.
			// Unloaded files show an empty cell, and any row that is not a DeviceFile shows
			// "INSTANCE".
			@Override
			public String getText(Object element) {
				if (element instanceof DeviceFile) {
					DeviceFile device = (DeviceFile) element;
					boolean loaded = (device.getStatus() == 1)
							|| (device.getStatus() == 2);

					if (loaded) {
						LaunchMode launchMode = device.getLaunchMode();

						switch (launchMode) {
						case BOTH:
							return "Please choose...";
						default:
							return launchMode.toString();
						}
					} else {
						return "";
					}
				}
				
				return "INSTANCE";
			}

			// Only status 1 gets a mode tooltip here. An unloaded file returns null and so gets no
			// tooltip.
			@Override
			public String getToolTipText(Object element) {
				if (element instanceof DeviceFile) {
					DeviceFile device = (DeviceFile) element;
					boolean loaded = (device.getStatus() == 1);

					if (loaded) {
						LaunchMode launchMode = device.getLaunchMode();

						switch (launchMode) {
						case BOTH:
							return "Please choose whether Constructor "
									+ "(including device.start()) or main method should be called.";
						default:
							return launchMode.toString();
						}
					} else {
						return null;
					}
				} else {
					return "Instance of DefaultDevice";
				}
			}
		});

		TableColumn callColumn = tableViewerCallColumn.getColumn();
		layout.setColumnData(callColumn, new ColumnWeightData(2, 20, true));
		callColumn.setText(columnTitles[2]);

		// add editing support for ComboBoxView to select the launch mode
		tableViewerCallColumn.setEditingSupport(new EditingSupport(
				tableViewerCallColumn.getViewer()) {
			// The item order fixes the combo index: 0 is Constructor and 1 is Main Method, as
			// setValue and getValue expect.
			String[] callModes = { "Constructor", "Main Method" };

			@Override
			protected void setValue(Object element, Object value) {
				if (element instanceof DeviceFile) {
					DeviceFile dev = (DeviceFile) element;

					if (dev.isEditable()) {
						// The combo editor hands back the chosen item's index, which is parsed
						// from its string form. Choosing Constructor also clears the arguments,
						// because the Arguments column only edits in main-method mode.
						if ((Integer.valueOf(value.toString())) == 0) {
							// ("Constructor")
							dev.setLaunchMode(LaunchMode.CONSTRUCTOR);
							dev.setArguments(noArgs);
						} else {
							// ("Main Method")
							dev.setLaunchMode(LaunchMode.MAINMETHOD);
						}
						// Columns are re-packed to fit the new mode text before the row is
						// relabelled.
						packColumns();
						viewer.update(element, columnTitles);
					}
				}
			}

			@Override
			protected Object getValue(Object element) {
				if (element instanceof DeviceFile) {
					DeviceFile dev = (DeviceFile) element;
					// The combo opens on the mode that is set.
					if (dev.isEditable()) {
						// Any mode other than MAINMETHOD maps to index 0, so a device in BOTH mode
						// opens the combo on "Constructor". Non-editable devices return the mode
						// name for a text editor.
						return dev.getLaunchMode() == LaunchMode.MAINMETHOD ? 1 : 0;
					} else {
						return dev.getLaunchMode().toString();
					}
				}
				
				return "";
			}

			// One combo editor for every activation; the table disposes it with itself.
			private CellEditor comboEditor;

			@Override
			protected CellEditor getCellEditor(Object element) {
				// Editable files share one combo editor. Every other row gets a new TextCellEditor
				// on each call.
				if (element instanceof DeviceFile) {
					DeviceFile dev = (DeviceFile) element;
					if (dev.isEditable()) {
						if (comboEditor == null) {
							comboEditor = new ComboBoxCellEditor(table, callModes);
						}
						return comboEditor;
					}
				}
				return new TextCellEditor(table);
			}

			@Override
			protected boolean canEdit(Object element) {
				// The mode can change only at status exactly 1 and when the file is editable.
				// Started files (status 2) and instances stay read-only.
				if (element instanceof DeviceFile) {
					DeviceFile dev = (DeviceFile) element;
					if ((dev.getStatus() == 1) && dev.isEditable()) {
						return true;
					} else {
						return false;
					}
				}
				return false;
			}
		});

		// column for editing the arguments as string array
		TableViewerColumn tableViewerArgsColumn = new TableViewerColumn(viewer,
				SWT.NONE);

		// add ColumnLabelProvider, to add tooltip and get text of the arguments
		tableViewerArgsColumn.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				// Arguments show only at status 1, so a started file's cell is blank even though
				// it has arguments.
				if (element instanceof DeviceFile) {
					DeviceFile device = (DeviceFile) element;
					boolean loaded = (device.getStatus() == 1);
					return loaded ? device.getArgumentsText() : "";
				}
				
				return "";
			}

			// The tooltip depends only on the launch mode, not on the status. Any row that is not
			// a DeviceFile gets the main-method-only hint.
			@Override
			public String getToolTipText(Object element) {
				if (element instanceof DeviceFile) {
					DeviceFile device = (DeviceFile) element;
					if (device.getLaunchMode() == LaunchMode.MAINMETHOD)
						return "Add arguments for main method call (optional).";
					else
						return "Used for main method calls only.";
				}
				
				return "Used for main method calls only.";
			}

		});

		TableColumn argsColumn = tableViewerArgsColumn.getColumn();
		layout.setColumnData(argsColumn, new ColumnWeightData(2, 20, true));
		argsColumn.setText(columnTitles[3]);

		// add editing support for eding args
		tableViewerArgsColumn.setEditingSupport(new EditingSupport(
				tableViewerArgsColumn.getViewer()) {

			@Override
			protected void setValue(Object elem, Object value) {
				// The value is the String typed into the text editor.
				if (elem instanceof DeviceFile) {
					DeviceFile dev = (DeviceFile) elem;

					// get arguments, split at space
					String text = (String) value;
					// Split on runs of spaces, so "a  b" gives ["a", "b"]. Empty text gives no
					// arguments.
					String[] args = text.trim().isEmpty() ? noArgs : text.trim().split(" +");

					// Example: " -p  8080 " is trimmed and split into ["-p", "8080"], while "   "
					// becomes noArgs.
					dev.setArguments(args);

				}
				// The row is relabelled even when the element is not a DeviceFile.
				viewer.update(elem, columnTitles);
			}

			// The editor opens on the device's current arguments text. Any other row opens on an
			// empty string.
			@Override
			protected Object getValue(Object elem) {
				if (elem instanceof DeviceFile) {
					DeviceFile dev = (DeviceFile) elem;
					return dev.getArgumentsText();
				}
				return "";
			}

			// One text editor for every activation; the table disposes it with itself.
			private CellEditor textEditor;

			@Override
			protected CellEditor getCellEditor(Object elem) {
				// The editor is created on first use and then reused for every later edit in this
				// column.
				if (textEditor == null) {
					textEditor = new TextCellEditor(viewer.getTable());
				}
				return textEditor;
			}

			@Override
			protected boolean canEdit(Object elem) {
				// Arguments can be edited only when the file is at status 1 and in MAINMETHOD
				// mode.
				if (elem instanceof DeviceFile) {
					DeviceFile dev = (DeviceFile) elem;
					if (dev.getStatus() == 1
							&& dev.getLaunchMode().equals(LaunchMode.MAINMETHOD)) {
						return true;
					} else {
						return false;
					}
				}
				return false;
			}
		});

		// The content provider must be set before setInput, because the viewer needs it to turn
		// the input into rows.
		viewer.setContentProvider(new DeviceContentProvider());
		viewer.setInput(ExplorerConfig.devices);
		// These property names match the ones passed to viewer.update in the setValue methods.
		viewer.setColumnProperties(columnTitles);
		// Columns are packed once the rows exist, so the first widths fit the loaded content.
		packColumns();
	}

	// ----------------------------------------------------------------------------
	public TableViewer getDeviceViewer() {
		// Gives callers the same viewer that the listeners and editors in this panel use.
		return viewer;
	}

	// ----------------------------------------------------------------------------
	public String[] getProperties() {
		// Returns the field's own array, so a caller that writes into it changes the titles used
		// as column properties.
		return columnTitles;
	}

	// ----------------------------------------------------------------------------
	public void packColumns() {
		// Each column is sized to its preferred width, which covers its header and current cell
		// contents.
		for (int i = 0; i < viewer.getTable().getColumnCount(); i++) {
			viewer.getTable().getColumn(i).pack();
		}
	}

}
