package flattened.actions;

import flattened.config.ExplorerConfig;
import flattened.config.ViewOptions;
import flattened.model.PortTypeModel;
import flattened.portviewer.PortTypeViewer;
import flattened.search.SearchMode;
import flattened.session.AuthSession;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.minovel.jmeds.communication.CommunicationManager;
import org.minovel.jmeds.description.DescriptionRepository;
import org.minovel.jmeds.explorer3.DPWSExplorer3;
import org.minovel.jmeds.types.QName;
import org.minovel.jmeds.util.Log;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The actions of the WSDL repository: import from a file or a URL, export, refresh, and service
 * nodes created from WSDL.
 */
public class ToolbarActions {
	private static final String WSDL_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/"; //$NON-NLS-1$

	/**
	 * "Import File": imports a WSDL file picked in a dialog into the repository.
	 */
	public static void importWsdlFile(boolean showEPRDialog) {
		FileDialog dialog = new FileDialog(DPWSExplorer3.shell, SWT.OPEN);
		dialog.setText("Import WSDL File");
		dialog.setFilterExtensions(new String[] { "*.wsdl", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
		String path = dialog.open();
		// A null path means the dialog was cancelled, and nothing is imported.
		if (path != null) {
			importAndReport(path);
		}
	}

	/**
	 * "Import URL": imports the WSDL at a URL asked for in a dialog into the repository.
	 */
	public static void importWsdlUrl(boolean showEPRDialog) {
		InputDialog dialog = new InputDialog(DPWSExplorer3.shell, "Import WSDL URL", "URL of the WSDL:", "http://", null); //$NON-NLS-3$
		// Cancel imports nothing. The entered text is trimmed, so surrounding blanks do not reach
		// the import.
		if (dialog.open() == Window.OK) {
			importAndReport(dialog.getValue().trim());
		}
	}

	private static void importAndReport(String location) {
		try {
			// Only IOException is caught and shown; other exceptions reach the caller of the
			// action.
			importWsdl(location);
		} catch (IOException e) {
			Log.warn("WSDL import failed: " + e.getMessage());
			SearchMode.showError("WSDL Import", e.getMessage());
		}
	}

	/**
	 * Imports the WSDL file or URL into the repository "DPWS" and reloads the repository tab. A
	 * document that is no WSDL is refused with an IOException.
	 */
	public static void importWsdl(String location) throws IOException {
		DescriptionRepository.getInstance(CommunicationManager.DPWS_ID).importWsdl(location);
		// The views are reloaded only after a successful import; a failed import leaves them
		// untouched.
		refreshViews();
	}

	/**
	 * "Export": writes each selected WSDL to a file picked in a dialog.
	 */
	public static void export() {
		// The selection must hold only PortTypeModel items; any other item fails the cast.
		for (Object selected : ((IStructuredSelection) PortTypeViewer.getInstance().getSelection()).toList()) {
			QName portType = ((PortTypeModel) selected).getPortType();
			FileDialog dialog = new FileDialog(DPWSExplorer3.shell, SWT.SAVE);
			dialog.setText("Export WSDL");
			// One save dialog opens per selected port type, and the proposed name is its local
			// part, for example "Printer.wsdl" for local part Printer.
			dialog.setFileName(portType.getLocalPart() + ".wsdl"); //$NON-NLS-1$
			dialog.setOverwrite(true);
			String path = dialog.open();
			if (path == null) {
				// Cancelling skips only this port type; the dialogs for the others still open.
				continue;
			}
			// The stream is closed even when the copy fails. An error is shown for its file, and
			// the loop goes on with the next selection.
			try (InputStream in = DescriptionRepository.getInstance(CommunicationManager.DPWS_ID).getWsdlInputStream(portType)) {
				Files.copy(in, Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				SearchMode.showError("WSDL Export", path + ": " + e.getMessage());
			}
		}
	}

	/**
	 * "Create Service": adds for each selected port type a service node with its operations, read
	 * from its WSDL, to the device tree.
	 */
	public static void createServices() {
		TreeNode root = ExplorerConfig.getRoot();
		for (Object selected : ((IStructuredSelection) PortTypeViewer.getInstance().getSelection()).toList()) {
			QName portType = ((PortTypeModel) selected).getPortType();
			List<TreeNode> operations = new ArrayList<TreeNode>();
			ViewOptions service = new ViewOptions(portType);
			try (InputStream in = DescriptionRepository.getInstance(CommunicationManager.DPWS_ID).getWsdlInputStream(portType)) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Namespace awareness is needed for getElementsByTagNameNS; without it, no WSDL
				// element would match.
				factory.setNamespaceAware(true);
				NodeList portTypes = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(WSDL_NAMESPACE, "portType"); //$NON-NLS-1$
				for (int i = 0; i < portTypes.getLength(); i++) {
					// Only the local part is compared with the name attribute; the namespace of
					// the selected port type is not checked.
					if (((Element) portTypes.item(i)).getAttribute("name").equals(portType.getLocalPart())) { //$NON-NLS-1$
						// This finds operation elements at any depth below the port type, not only
						// direct children.
						NodeList children = ((Element) portTypes.item(i)).getElementsByTagNameNS(WSDL_NAMESPACE, "operation"); //$NON-NLS-1$
						for (int j = 0; j < children.getLength(); j++) {
							ViewOptions operation = new ViewOptions(((Element) children.item(j)).getAttribute("name")); //$NON-NLS-1$
							operation.setParent(service);
							operations.add(operation);
						}
					}
				}
			} catch (IOException | ParserConfigurationException | SAXException e) {
				Log.printStackTrace(e);
				SearchMode.showError("Create Service", portType + ": " + e.getMessage());
				// A port type whose WSDL fails to load or parse gets no service node; the
				// remaining ones are still processed.
				continue;
			}
			// The service is given its operations and state before it is attached, so it is
			// complete when it joins root.
			service.setChildren(operations.toArray(new TreeNode[operations.size()]));
			service.state = ViewOptions.RESOLVED;
			service.setParent(root);
			// The children array is rebuilt with the service appended. Doing this read and write
			// under root's lock keeps two writers that also lock root from dropping each other's
			// node.
			synchronized (root) {
				// A root with no children yet returns null, which is treated as an empty list.
				List<TreeNode> nodes = new ArrayList<TreeNode>(root.getChildren() == null ? List.of() : Arrays.asList(root.getChildren()));
				nodes.add(service);
				root.setChildren(nodes.toArray(new TreeNode[nodes.size()]));
			}
		}
		// The tree is refreshed once after all selections, even if every port type failed.
		AuthSession.getInstance().refresh(root, true);
	}

	/**
	 * "Refresh": reloads the port types of the repository tab, when it is open.
	 */
	public static void refreshViews() {
		if (ExplorerConfig.wsdlRepositoryOpen) {
			PortTypeViewer.getInstance().reloadPortTypes();
			PortTypeViewer.getInstance().refresh();
		}
	}
}
