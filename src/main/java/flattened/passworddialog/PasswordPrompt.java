/*
 * Shows a small modal dialog asking for a private key or keystore password and blocks until it
 * closes. open resets the shared static password, builds the shell, then runs the display's event
 * loop until the shell is disposed, and returns whatever password holds. That result is null
 * unless something sets it before disposal. The shell, text field and error label are static, so
 * listeners can reach them through close and showErrorMessage.
 */
package flattened.passworddialog;

import flattened.keystore.KeystoreRegistry;
import flattened.listeners.DialogListeners;
import flattened.listeners.PasswordListeners;
import flattened.resources.UiResources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.minovel.jmeds.explorer3.DPWSExplorer3;
import org.minovel.jmeds.explorer3.ResourceLoader;

public class PasswordPrompt {

	private static Shell shell;
	private final Display display;
	public static Text passwordText;
	public static Label errorLabel;
	private final String prompt;
	private KeystoreRegistry.KeyEntry certificateEntry;
	private KeystoreRegistry.KeystoreData keystoreData;
	/**
	 * Shared by all instances, so only one prompt can be in flight at a time.
	 */
	public static String password = null;

	public PasswordPrompt(String prompt) {
		this.prompt = prompt;
		this.display = DPWSExplorer3.display;
	}

	/**
	 * A prompt whose password is checked against the entry's private key, or against the keystore
	 * when the entry is null.
	 */
	public PasswordPrompt(String prompt, KeystoreRegistry.KeyEntry certificateEntry, KeystoreRegistry.KeystoreData keystoreData) {
		this(prompt);
		this.certificateEntry = certificateEntry;
		this.keystoreData = keystoreData;
	}
	
	/**
	 * Runs a nested event loop, so it must be called on the display thread. It returns the accepted
	 * password once the shell is gone, or null if it was cancelled.
	 */
	public String open() {
		// Cleared first so an earlier prompt's answer is never returned.
		password = null;
		shell = new Shell(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		createControls(prompt, certificateEntry, this.keystoreData);
		shell.open();
		
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return password;
	}

	private void createControls(String prompt, KeystoreRegistry.KeyEntry certificateEntry, KeystoreRegistry.KeystoreData keystoreData) {
		org.eclipse.swt.graphics.Image Image16 = new org.eclipse.swt.graphics.Image(DPWSExplorer3.display, ResourceLoader.load("icons/program/program16.png"));
		org.eclipse.swt.graphics.Image Image32 = new org.eclipse.swt.graphics.Image(DPWSExplorer3.display, ResourceLoader.load("icons/program/program32.png"));
		shell.setImages(new org.eclipse.swt.graphics.Image[] { Image16, Image32 });
		shell.addDisposeListener(e -> { Image16.dispose(); Image32.dispose(); });
		
		shell.setText("Private Key Password Request");

		Label lblPrompt = new Label(shell,SWT.WRAP);
		lblPrompt.setBounds(5, 5, 300, 40);	
		lblPrompt.setText(prompt);
		
		errorLabel = new Label(shell,SWT.NONE);
		errorLabel.setBounds(5, 70, 305, 13);
		errorLabel.setForeground(UiResources.errorColor);
		
		passwordText = new Text(shell, SWT.PASSWORD | SWT.BORDER);
		passwordText.setBounds(5, 51, 300, 19);			

		Button btnOk = new Button(shell, SWT.NONE);
		btnOk.setBounds(230, 85, 25, 23);
		btnOk.setText("Ok");
		
		btnOk.addSelectionListener(PasswordListeners.okListener(certificateEntry, keystoreData));
		// Ok is both the click target and the action for Enter.
		shell.setDefaultButton(btnOk);
		
		Button btnCancel = new Button(shell, SWT.NONE);
		btnCancel.setBounds(260, 85, 44, 23);
		btnCancel.setText("Cancel");
		btnCancel.addSelectionListener(DialogListeners.cancelListener());
		
		final Rectangle bounds = display.getBounds();
		Point p = shell.getSize();
		int nLeft = (bounds.width - p.x) / 2;
		int nTop = (bounds.height - p.y) / 2;
		shell.setBounds(nLeft, nTop, p.x, p.y);
		// pack sizes the shell to fit the fixed child bounds; the centring above used the shell's
		// size from before packing.
		shell.pack();
	}

	public static void close(){
		shell.close();
	
	}

	/**
	 * Clears the rejected password and moves focus back to the field so it can be retyped at once;
	 * this only works while a prompt is open.
	 */
	public static void showErrorMessage(String message) {
		errorLabel.setText(message);
		passwordText.setText("");
		passwordText.setFocus();
	}
}
