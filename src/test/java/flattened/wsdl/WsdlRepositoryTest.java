/*
 * Checks the WSDL Repository Management tab with WSDL files written to temporary files.
 * ToolbarActions.importWsdl adds their port types to PortTypeViewer, whose PortTypeModel rows are
 * compared by their QName strings. The tests check the tab folder showing the selected WSDL as
 * text and as a tree, refusal of a non-WSDL file, deleting port types, creating a service node in
 * the device tree, and opening and closing the tab. Most tests run their whole body in one ui
 * block.
 */
package flattened.wsdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.minovel.jmeds.explorer3.UiTestSupport.ui;

import flattened.actions.ToolbarActions;
import flattened.config.ExplorerConfig;
import flattened.gui.MainMenu;
import flattened.gui.MainTabFolder;
import flattened.gui.ToolbarPanel;
import flattened.model.PortTypeModel;
import flattened.portviewer.PortTypeViewer;
import flattened.portviewer.TabFolderPanel;
import flattened.session.SessionManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.BeforeClass;
import org.junit.Test;
import org.minovel.jmeds.explorer3.DPWSExplorer3;
import org.minovel.jmeds.explorer3.UiTestSupport;
import org.minovel.jmeds.types.QName;

/**
 * The WSDL Repository Management tab, with WSDL files written here.
 */
public class WsdlRepositoryTest {
	/**
	 * Matches the portType name and targetNamespace of the file that importAndSelectPrinter
	 * writes.
	 */
	private static final QName PRINTER = new QName("Printer", "http://example.org/printer");

	@BeforeClass
	public static void start() {
		UiTestSupport.start();
	}

	private static String write(String name, String text) throws IOException {
		// createTempFile adds a unique part between name and ".wsdl"; the file is removed when the
		// JVM exits.
		File file = File.createTempFile(name, ".wsdl");
		file.deleteOnExit();
		Files.writeString(file.toPath(), text);
		return file.getPath();
	}

	/** Opens the repository tab, imports a WSDL of the port type Printer and selects it. */
	private static void importAndSelectPrinter() throws IOException {
		// The flag is true while the tab is open; disposing the tab sets it back to false, as
		// opensTheTabOnceAndUnchecksItOnClose checks.
		ExplorerConfig.wsdlRepositoryOpen = true;
		SessionManager.openRepository();
		ToolbarActions.importWsdl(write("printer", "<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" targetNamespace=\"http://example.org/printer\">"
				+ "<wsdl:portType name=\"Printer\"><wsdl:operation name=\"Print\"/><wsdl:operation name=\"Status\"/></wsdl:portType></wsdl:definitions>"));
		// Selecting the Printer row fills the tab folder with its WSDL.
		PortTypeViewer.getInstance().setSelection(new StructuredSelection(row(PRINTER)));
	}

	private static List<String> listed() {
		List<String> result = new ArrayList<String>();
		for (Object row : PortTypeViewer.getInstance().getSortedPortTypes()) {
			result.add(((PortTypeModel) row).getPortType().toString());
		}
		return result;
	}

	private static PortTypeModel row(QName portType) {
		for (Object row : PortTypeViewer.getInstance().getSortedPortTypes()) {
			if (((PortTypeModel) row).getPortType().equals(portType)) {
				return (PortTypeModel) row;
			}
		}
		// Fails the test when no row has that port type.
		throw new AssertionError(portType + " not listed");
	}

	private static int repositoryTabs() {
		int count = 0;
		for (CTabItem tab : MainTabFolder.tabFolder.getItems()) {
			// Counts main tabs titled "WSDL Repository Management".
			count += tab.getText().equals("WSDL Repository Management") ? 1 : 0;
		}
		return count;
	}

	@Test
	public void importedWsdlIsListedAndShown() throws IOException {
		ui(() -> {
			importAndSelectPrinter();
			// Tab 0 shows the plain file text, and tab 1 a tree rooted at wsdl:definitions.
			assertEquals("WSDL (plain)", TabFolderPanel.tabFolder.getItem(0).getText());
			assertTrue(((Text) TabFolderPanel.tabFolder.getItem(0).getControl()).getText().contains("<wsdl:portType name=\"Printer\">"));
			assertTrue(((Tree) TabFolderPanel.tabFolder.getItem(1).getControl()).getItem(0).getText().startsWith("wsdl:definitions"));
			return null;
		});
	}

	@Test
	public void refusesAFileThatIsNoWsdl() throws IOException {
		String path = write("notes", "just some text");
		ui(() -> {
			ExplorerConfig.wsdlRepositoryOpen = true;
			SessionManager.openRepository();
			List<String> before = listed();
			try {
				// A file that is not WSDL must throw IOException and leave the list as it was.
				ToolbarActions.importWsdl(path);
				fail("imported " + path);
			} catch (IOException e) {
				assertEquals(before, listed());
			}
			return null;
		});
	}

	@Test
	public void deletesTheSelectedPortTypes() {
		ui(() -> {
			importAndSelectPrinter();
			PortTypeViewer.getInstance().deleteSelected();
			assertFalse(listed().contains(PRINTER.toString()));
			return null;
		});
	}

	@Test
	public void createsAServiceNodeWithItsOperations() {
		ui(() -> {
			importAndSelectPrinter();
			// The new service node is the last root child; its value is the port type and its
			// children are the operation names in file order.
			ToolbarActions.createServices();
			TreeNode[] nodes = ExplorerConfig.getRoot().getChildren();
			TreeNode service = nodes[nodes.length - 1];
			assertEquals(PRINTER, service.getValue());
			assertEquals("Print", service.getChildren()[0].getValue());
			assertEquals("Status", service.getChildren()[1].getValue());
			return null;
		});
	}

	@Test
	public void opensTheTabOnceAndUnchecksItOnClose() {
		ui(() -> {
			ExplorerConfig.wsdlRepositoryOpen = true;
			SessionManager.openRepository();
			// Opening twice still gives one tab; disposing it unchecks both the flag and the menu
			// item.
			SessionManager.openRepository();
			assertEquals(1, repositoryTabs());
			MainTabFolder.wsdlRepositoryTab.dispose();
			assertEquals(0, repositoryTabs());
			assertFalse(ExplorerConfig.wsdlRepositoryOpen);
			assertFalse(MainMenu.wsdlRepositoryTabItem.getSelection());
		});
	}

	@Test
	public void urlImportFromTheMainToolbarOpensTheRepositoryFirst() throws IOException {
		String url = new File(write("scanner", "<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" targetNamespace=\"http://example.org/scanner\">"
				+ "<wsdl:portType name=\"Scanner\"/></wsdl:definitions>")).toURI().toString();
		ui(() -> {
			// The tab is closed first, so the URL import must open it again.
			if (MainTabFolder.wsdlRepositoryTab != null) {
				MainTabFolder.wsdlRepositoryTab.dispose();
			}
			// the URL dialog has the focus in its text field: type the URL and press OK
			DPWSExplorer3.display.asyncExec(() -> {
				Text text = (Text) DPWSExplorer3.display.getFocusControl();
				text.setText(url);
				text.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());
			});
			ToolbarPanel.urlImportItem.notifyListeners(SWT.Selection, new Event());
			assertEquals(1, repositoryTabs());
			assertTrue(MainMenu.wsdlRepositoryTabItem.getSelection());
			assertTrue(listed().contains(new QName("Scanner", "http://example.org/scanner").toString()));
		});
	}
}
