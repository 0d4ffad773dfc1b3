/*
 * Checks the message table of the main window, filled by messages that MonitorSupport.record hands
 * to the program. The tests cover listing, the raw, XML and detail tabs, sorting by header click,
 * scrolling, removing rows, CSV export, type filtering and the cap of 500 messages. Every widget
 * access goes through ui(...), whose result is returned to the test. Rows arrive asynchronously,
 * so each test polls with waitFor, which takes a time limit in milliseconds, before reading the
 * table. The viewer is one static instance shared by all tests, and it is emptied before each
 * test.
 */
package flattened.messageview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.minovel.jmeds.explorer3.UiTestSupport.ui;
import static org.minovel.jmeds.explorer3.UiTestSupport.waitFor;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.minovel.jmeds.communication.ConnectionInfo;
import org.minovel.jmeds.communication.monitor.MonitorSupport;
import org.minovel.jmeds.example.ExampleDevice;
import org.minovel.jmeds.explorer3.DPWSExplorer3;
import org.minovel.jmeds.explorer3.UiTestSupport;
import org.minovel.jmeds.message.MessageHeader;
import org.minovel.jmeds.message.discovery.HelloMessage;
import org.minovel.jmeds.message.discovery.ProbeMessage;
import org.minovel.jmeds.explorer3.view.main.filter.messagefilteritems.TypeFilterItem;

import flattened.actions.ViewActions;
import flattened.config.ExplorerConfig;
import flattened.gui.MainTabFolder;
import flattened.filter2.FilterGroup;
import flattened.model.MessageItemModel;
import flattened.tableview.TableViewBuilder;

/**
 * The message log of the Communication Management/Diagnostics tab, as the program joins it:
 * messages of the stand-in stack reach the table through ExplorerMonitorStreamFactory.
 */
public class MessageViewTest {

	/**
	 * The one table viewer shared by every test, fetched after the program has started.
	 */
	private static MessageTableViewer viewer;

	@BeforeClass
	public static void startProgram() {
		UiTestSupport.start();
		viewer = MessageTableViewer.getInstance();
	}

	@Before
	public void clearLog() {
		// Emptying the table before each test lets counts such as rows() == 2 see only that test's
		// messages.
		ui(() -> viewer.clear());
	}

	private static int rows() {
		return ui(() -> viewer.getTable().getItemCount());
	}

	/** Records a Hello from the given address and a Probe to the multicast address. */
	private static void record(String helloSender) {
		// Each call adds two rows, a Hello and then a Probe, so n calls give 2n rows; for example,
		// 30 calls give the 60 rows waited for in theNewestRowIsScrolledIntoView.
		MonitorSupport.record(new HelloMessage(new MessageHeader("urn:hello", null, null), new ExampleDevice().getDiscoveryData()),
				new ConnectionInfo(helloSender, "127.0.0.1:1", true));
		MonitorSupport.record(new ProbeMessage(new MessageHeader("urn:probe", null, null), null, null),
				new ConnectionInfo("127.0.0.1:1", "239.255.255.250:3702", false));
	}

	private static String[] column(int index) {
		// Reads the item count and every text in one ui block, top to bottom in display order.
		return ui(() -> {
			Table table = viewer.getTable();
			String[] texts = new String[table.getItemCount()];
			for (int i = 0; i < texts.length; i++) {
				texts[i] = table.getItem(i).getText(index);
			}
			return texts;
		});
	}

	private static void selectTab(CTabItem tab) {
		Event event = new Event();
		event.item = tab;
		// setSelection on an SWT tab folder sends no Selection event, so the listeners are
		// notified by hand with event.item naming the chosen tab.
		MessageViewPanel.tabFolder.setSelection(tab);
		MessageViewPanel.tabFolder.notifyListeners(SWT.Selection, event);
	}

	/**
	 * Presses Return, as a user does, until the message box that blocks the UI thread is closed.
	 */
	private static void closeMessageBox() throws InterruptedException {
		// This thread ends only when its ui block has run, which cannot happen while the message
		// box holds the UI thread.
		Thread probe = new Thread(() -> ui(() -> true));
		probe.start();
		// Up to 40 rounds of 250 ms, about 10 s; each round posts a Return press and release.
		for (int i = 0; i < 40 && probe.isAlive(); i++) {
			probe.join(250);
			for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
				Event key = new Event();
				key.type = type;
				key.character = SWT.CR;
				key.keyCode = SWT.CR;
				// The posting runs through asyncExec, so it is executed by the event loop of the
				// open box.
				DPWSExplorer3.display.asyncExec(() -> DPWSExplorer3.display.post(key));
			}
		}
		// Fails if the box is still open after all the rounds.
		assertFalse(probe.isAlive());
	}

	@Test
	public void standInMessagesAreListedAndShownInDetail() throws Exception {
		ExampleDevice device = new ExampleDevice();
		device.start();
		try {
			// Starting the device makes messages flow, and row 0 is expected to be its Hello,
			// marked "In" in column 4.
			waitFor(() -> rows() > 0, 10000);
			MessageItemModel hello = ui(() -> (MessageItemModel) viewer.getElementAt(0));
			assertEquals("Hello", hello.getType());
			assertEquals("In", ui(() -> viewer.getTable().getItem(0).getText(4)));
			assertTrue(hello.getRawFile().getPath().contains("log"));
			ui(() -> {
				// Selecting the row enables Remove and fills the raw tab; the XML tab then holds a
				// one-root tree and the detail tab a MessageDetailView.
				viewer.setSelection(new StructuredSelection(hello), true);
				assertTrue(MessageViewPanel.removeItem.getEnabled());
				assertTrue(((Text) ViewActions.rawTab.getControl()).getText().contains("<Hello>"));
				selectTab(ViewActions.xmlTab);
				assertEquals(1, ((Tree) ViewActions.xmlTab.getControl()).getItemCount());
				selectTab(ViewActions.detailTab);
				assertTrue(ViewActions.detailTab.getControl() instanceof MessageDetailView);
				// Leaves the raw tab selected, as it was before.
				selectTab(ViewActions.rawTab);
			});
		} finally {
			// In finally, so the device is stopped even when an assertion fails.
			device.stop();
		}
	}

	@Test
	public void rowsWithoutMessageOrRawFile() {
		MessageItemModel[] failed = new MessageItemModel[2];
		for (int i = 0; i < failed.length; i++) {
			failed[i] = new MessageItemModel((long) i, i, null, null, new ConnectionInfo("10.0.0.5:3702", null, true), -1,
					new Exception("refused"), "Exception", "refused", null, 0, 0);
		}
		MessageSorter sorter = new MessageSorter();
		sorter.setColumn(9);
		// Column 9 must compare these rows as equal in both argument orders.
		assertEquals(0, sorter.compare(null, failed[0], failed[1]));
		assertEquals(0, sorter.compare(null, failed[1], failed[0]));
		ui(() -> {
			// Showing such a row leaves the XML tree empty.
			viewer.showXmlView(failed[0]);
			assertEquals(0, ((Tree) ViewActions.xmlTab.getControl()).getItemCount());
		});
	}

	@Test
	public void headerClickSortsAndReverses() {
		record("10.0.0.9:3702");
		record("10.0.0.1:3702");
		waitFor(() -> rows() == 4, 5000);
		// the rows start in ascending ID order: the first click on ID reverses it, the arrow with it
		ui(() -> viewer.getTable().getColumn(0).notifyListeners(SWT.Selection, new Event()));
		assertTrue(Long.parseLong(column(0)[0]) > Long.parseLong(column(0)[3]));
		assertEquals(SWT.DOWN, (int) ui(() -> viewer.getTable().getSortDirection()));
		// A second click on ID restores ascending order and the UP arrow.
		ui(() -> viewer.getTable().getColumn(0).notifyListeners(SWT.Selection, new Event()));
		assertTrue(Long.parseLong(column(0)[0]) < Long.parseLong(column(0)[3]));
		assertEquals(SWT.UP, (int) ui(() -> viewer.getTable().getSortDirection()));
		ui(() -> viewer.getTable().getColumn(7).notifyListeners(SWT.Selection, new Event()));
		assertArrayEquals(new String[] { "10.0.0.1:3702", "10.0.0.9:3702", "127.0.0.1:1", "127.0.0.1:1" }, column(7));
		assertEquals(SWT.UP, (int) ui(() -> viewer.getTable().getSortDirection()));
		// A second click reverses the order, so the smallest sender ends up last, at index 3.
		ui(() -> viewer.getTable().getColumn(7).notifyListeners(SWT.Selection, new Event()));
		assertEquals("10.0.0.1:3702", column(7)[3]);
		// the Type column sorts by the type shown, not by the message class
		ui(() -> viewer.getTable().getColumn(5).notifyListeners(SWT.Selection, new Event()));
		assertArrayEquals(new String[] { "Hello", "Hello", "Probe", "Probe" }, column(5));
		// Puts the sort column back to ID.
		ui(() -> viewer.getTable().getColumn(0).notifyListeners(SWT.Selection, new Event()));
	}

	@Test
	public void theNewestRowIsScrolledIntoView() {
		// Shows tab 1 of the main tab folder, so the table is on screen while rows arrive.
		ui(() -> MainTabFolder.tabFolder.setSelection(1));
		for (int i = 0; i < 30; i++) {
			record("10.0.0.5:3702");
		}
		waitFor(() -> rows() == 60, 10000);
		// Row 59 is the newest of the 60 rows; its bounds must meet the table's client area, so
		// the table has scrolled to it.
		waitFor(() -> ui(() -> viewer.getTable().getClientArea().intersects(viewer.getTable().getItem(59).getBounds())), 5000);
	}

	@Test
	public void removeSaveAndClear() throws Exception {
		record("10.0.0.5:3702");
		waitFor(() -> rows() == 2, 5000);
		ui(() -> {
			// Row 1 is the Probe, which arrived after the Hello; removing it leaves only "Hello"
			// in column 5.
			viewer.setSelection(new StructuredSelection(viewer.getElementAt(1)));
			MessageViewPanel.removeItem.notifyListeners(SWT.Selection, new Event());
		});
		assertArrayEquals(new String[] { "Hello" }, column(5));
		File csv = new File("messages-test.csv");
		// Deleting any old file first means the length check below only passes once this export
		// has written.
		csv.delete();
		ui(() -> viewer.exportToCsv(csv.getPath()));
		waitFor(() -> csv.length() > 0, 5000);
		// The export ends with a message box, which must be closed before the file is read and the
		// test continues.
		closeMessageBox();
		List<String> lines = Files.readAllLines(csv.toPath());
		// The file has a ;-separated header and one row of 11 fields: status in 1, type in 5,
		// header action in 6, sender in 7.
		String[] header = lines.get(0).split(";");
		String[] row = lines.get(1).split(";");
		assertEquals(2, lines.size());
		assertEquals(11, header.length);
		assertEquals(header.length, row.length);
		assertEquals("Valid", row[1]);
		assertEquals("Hello", row[5]);
		assertEquals("urn:hello", row[6]);
		assertEquals("10.0.0.5:3702", row[7]);
		// Clear empties the table and the stored messages alike.
		ui(() -> MessageViewPanel.clearItem.notifyListeners(SWT.Selection, new Event()));
		assertEquals(0, rows());
		assertEquals(0, ExplorerConfig.loadMessages().size());
	}

	@Test
	public void exportWhileMessagesArrive() throws Exception {
		// 250 calls give 500 rows, the cap.
		for (int i = 0; i < 250; i++) {
			record("10.0.0.5:3702");
		}
		waitFor(() -> rows() == 500, 20000);
		File csv = new File("messages-test.csv");
		csv.delete();
		// Another 500 messages arrive while the export runs, pushing older ones out.
		Thread arriving = new Thread(() -> {
			for (int i = 0; i < 500; i++) {
				record("10.0.0.6:3702");
			}
		});
		arriving.start();
		ui(() -> viewer.exportToCsv(csv.getPath()));
		waitFor(() -> csv.length() > 0, 5000);
		closeMessageBox();
		arriving.join();
		// 501 lines, the header plus 500 rows: the export holds exactly the cap, even as the log
		// changes.
		assertEquals(501, Files.readAllLines(csv.toPath()).size());
	}

	@Test
	public void typeFilterKeepsOnlyOneKind() {
		record("10.0.0.5:3702");
		waitFor(() -> rows() == 2, 5000);
		ui(() -> {
			// Setting the Type item's combo to ProbeMessage leaves only the Probe row; removing
			// all groups brings both rows back.
			FilterGroup group = TableViewBuilder.getInstance().addGroup();
			group.addMessageFilterItemByName("Type");
			((TypeFilterItem) group.filterItems.get(0)).typeCombo.setText("ProbeMessage");
		});
		assertArrayEquals(new String[] { "Probe" }, column(5));
		ui(() -> TableViewBuilder.getInstance().removeAllGroups());
		assertEquals(2, rows());
	}

	@Test
	public void theLogKeepsTheNewest500() {
		// 255 calls record 510 messages; the 10 oldest are dropped.
		for (int i = 0; i < 255; i++) {
			record("10.0.0.5:3702");
		}
		waitFor(() -> rows() == 500, 20000);
		assertEquals(500, ExplorerConfig.loadMessages().size());
		// The 500 kept messages have consecutive numbers, from first to first + 499.
		long first = ExplorerConfig.loadMessages().getFirst().getMessageNumber();
		assertEquals(first + 499, ExplorerConfig.loadMessages().getLast().getMessageNumber());
	}
}
