package flattened.listeners;

import flattened.keystore.KeystoreRegistry;
import flattened.passworddialog.PasswordPrompt;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * Factory that creates the listeners of the password prompt.
 */
public class PasswordListeners {

	/**
	 * Create a new {@link SelectionListener} for "Ok": the typed password must open the entry's
	 * private key, or, without an entry, the keystore file (any password starts a keystore that is
	 * not written yet). Right, it becomes PasswordPrompt.password and the prompt closes; wrong, the
	 * prompt shows the error and stays.
	 */
	public static SelectionListener okListener(final KeystoreRegistry.KeyEntry entry, final KeystoreRegistry.KeystoreData keystoreData) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String typed = PasswordPrompt.passwordText.getText();
				try {
					// With an entry, the password must unlock that alias's private key in the
					// loaded keystore.
					if (entry != null) {
						keystoreData.keyStore.getKey(entry.alias, typed.toCharArray());
					} else if (keystoreData.file.exists()) {
						// Loading a JKS keystore with the wrong password throws IOException, which
						// is caught below. The stream is closed even when loading fails.
						InputStream in = new FileInputStream(keystoreData.file);
						try {
							KeyStore.getInstance("JKS").load(in, typed.toCharArray());
						} finally {
							in.close();
						}
					}
				} catch (GeneralSecurityException | IOException ex) {
					// Returning here leaves the prompt open and the password unset.
					PasswordPrompt.showErrorMessage("Wrong password, please try again.");
					return;
				}
				// Set only after the check passed.
				PasswordPrompt.password = typed;
				PasswordPrompt.close();
			}
		};
	}
}
