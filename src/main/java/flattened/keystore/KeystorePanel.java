/*
 * Shows the registered keystores and their entries as a two-level tree under two buttons, and lets
 * the user start a new key or open an entry. Each keystore row carries its
 * KeystoreRegistry.KeystoreData and each alias row its KeystoreRegistry.KeyEntry, and createEntry
 * and openEntry tell the rows apart by that data. The static instance lets refresh be called
 * without a panel reference, for example after a key is generated or saved. Choosing a row also
 * sets KeystoreRegistry.selected, the keystore that new keys go to.
 */
package flattened.keystore;

import flattened.certdialog.CertificateWindow;
import flattened.passworddialog.PasswordPrompt;

import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.minovel.jmeds.util.Log;

/**
 * Content of the Security Management tab: the keystores of KeystoreRegistry with their entries.
 * "New Key and Certificate..." creates a key in the selected keystore; "Open..." or a double click
 * shows the selected entry, after asking for its private key's password.
 */
public class KeystorePanel extends Composite {

	/**
	 * The last panel constructed; refresh does nothing while it is null or disposed.
	 */
	private static KeystorePanel instance;

	public final Tree tree;

	public KeystorePanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(1, false));

		Composite buttons = new Composite(this, SWT.NONE);
		buttons.setLayout(new RowLayout());
		Button newButton = new Button(buttons, SWT.PUSH);
		newButton.setText("New Key and Certificate...");
		newButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				createEntry();
			}
		});
		Button openButton = new Button(buttons, SWT.PUSH);
		openButton.setText("Open...");
		openButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openEntry();
			}
		});

		tree = new Tree(this, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		tree.setHeaderVisible(true);
		for (String title : new String[] { "Keystore / Alias", "Entry", "Subject", "Valid until" }) {
			new TreeColumn(tree, SWT.NONE).setText(title);
		}
		// Double click or Enter on a row opens it, just as the Open button does.
		tree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				openEntry();
			}
		});
		// Must be set before refresh, which reads instance and would otherwise return without
		// listing anything.
		instance = this;
		refresh();
	}

	/**
	 * Lists the keystores and their entries again in the open tab.
	 */
	public static void refresh() {
		if (instance == null || instance.isDisposed()) {
			return;
		}
		Tree tree = instance.tree;
		// Clearing first means repeated calls rebuild the tree instead of adding duplicate rows.
		tree.removeAll();
		for (KeystoreRegistry.KeystoreData data : KeystoreRegistry.keystores.values()) {
			TreeItem keystoreItem = new TreeItem(tree, SWT.NONE);
			keystoreItem.setText(new String[] { data.name, "Keystore", data.file.getPath(), "" });
			keystoreItem.setData(data);
			// A failure on any alias stops listing that keystore's remaining entries, but the
			// keystore row stays and the other keystores are still listed.
			try {
				// The TreeSet sorts the aliases, so "a", "B", "b" list as "B", "a", "b"
				// (case-sensitive order).
				for (String alias : new TreeSet<String>(Collections.list(data.keyStore.aliases()))) {
					KeystoreRegistry.KeyEntry entry = KeystoreRegistry.getEntry(data, alias);
					// Index 0 is the entry's own certificate; a trusted certificate entry has a
					// chain of just that one.
					X509Certificate certificate = (X509Certificate) entry.certificates[0].certificate;
					TreeItem item = new TreeItem(keystoreItem, SWT.NONE);
					item.setText(new String[] { alias, entry.isKeyEntry() ? "Key and certificate" : "Certificate",
							certificate.getSubjectX500Principal().getName(), certificate.getNotAfter().toString() });
					item.setData(entry);
				}
			} catch (Exception e) {
				Log.printStackTrace(e);
			}
			keystoreItem.setExpanded(true);
			// Keeps the target keystore highlighted after a rebuild, so createEntry still finds it
			// in the selection.
			if (data == KeystoreRegistry.selected) {
				tree.setSelection(keystoreItem);
			}
		}
		// Packing after filling sizes each column to its widest text.
		for (TreeColumn column : tree.getColumns()) {
			column.pack();
		}
	}

	/**
	 * Opens the key and certificate window for a new key in the selected keystore.
	 */
	private void createEntry() {
		TreeItem[] selection = tree.getSelection();
		if (selection.length > 0) {
			Object data = selection[0].getData();
			// An alias row resolves to its keystore and a keystore row to its own data; with no
			// selection the previous choice stays.
			KeystoreRegistry.selected = data instanceof KeystoreRegistry.KeyEntry ? ((KeystoreRegistry.KeyEntry) data).keystore : (KeystoreRegistry.KeystoreData) data;
		}
		if (KeystoreRegistry.selected != null) {
			// With no keystore registered, no window opens.
			new CertificateWindow(0, null);
		}
	}

	/**
	 * Shows the selected entry; for a key entry the private key's password is asked first.
	 */
	private void openEntry() {
		TreeItem[] selection = tree.getSelection();
		// Empty selection and keystore rows are ignored; only entries can be opened.
		if (selection.length == 0 || !(selection[0].getData() instanceof KeystoreRegistry.KeyEntry)) {
			return;
		}
		KeystoreRegistry.KeyEntry entry = (KeystoreRegistry.KeyEntry) selection[0].getData();
		// Opening an entry also makes its keystore the target for new keys.
		KeystoreRegistry.selected = entry.keystore;
		try {
			if (entry.isKeyEntry()) {
				String password = new PasswordPrompt("Password of the private key '" + entry.alias + "':", entry, entry.keystore).open();
				// A null password means the prompt was cancelled, so nothing opens.
				if (password == null) {
					return;
				}
				// A wrong password makes getKey throw; the catch logs it and no window opens.
				entry.key = entry.keystore.keyStore.getKey(entry.alias, password.toCharArray());
				// Key and password stay on the entry so a later save can store the key again under
				// the same password.
				entry.password = password;
			}
			new CertificateWindow(1, entry);
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}
}
