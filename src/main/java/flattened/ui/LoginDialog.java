/*
 * Shows a modal SWT dialog that asks for a username and password for a device or service
 * reference, then passes them to the session's authorization manager. The constructor creates the
 * shell and builds its widgets, and open() must be called afterwards to show it. Pressing Enter in
 * the password field or clicking Authorize both run login(), which authorizes and then closes the
 * shell. Cancel disposes the shell without authorizing. The shell sits in a static field that
 * every constructor reassigns.
 */
package flattened.ui;

import flattened.session.AuthSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.minovel.jmeds.explorer3.DPWSExplorer3;
import org.minovel.jmeds.explorer3.ResourceLoader;
import org.minovel.jmeds.service.reference.DeviceReference;
import org.minovel.jmeds.service.reference.Reference;
import org.minovel.jmeds.service.reference.ServiceReference;

public class LoginDialog {

	public static Shell shell;

	private final Display display;

	private Text usernameField;
	private Text passwordField;
	private Button authorizeButton;
	private final Reference reference;

	public LoginDialog(Reference ref) {
		// The parent is whichever shell is active on the shared display when the dialog is built.
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		shell = new Shell(DPWSExplorer3.display.getActiveShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		display = DPWSExplorer3.display;
		reference = ref;

		buildLayout();
	}

	private void buildLayout() {
		GridLayout gridShell = new GridLayout();
		gridShell.marginWidth = 5;
		gridShell.marginHeight = 5;
		gridShell.numColumns = 2;
		shell.setLayout(gridShell);

		// Icon and title
		shell.setText("Authorization");
		// Both icon images are disposed by the dispose listener below, because SWT images hold
		// native resources that garbage collection does not free.
		Image Image16 = new Image(DPWSExplorer3.display, ResourceLoader.load("icons/program/program16.png")); //$NON-NLS-1$
		Image Image32 = new Image(DPWSExplorer3.display, ResourceLoader.load("icons/program/program32.png")); //$NON-NLS-1$
		shell.setImages(new Image[] { Image16, Image32 });
		shell.addDisposeListener(e -> { Image16.dispose(); Image32.dispose(); });

		// ------------------------------- set size and position
		Rectangle bounds = display.getBounds();
		// The size is a fraction of the display. For example, a 1920x1080 display gives a shell
		// 288 wide (15%) and 129 high (12% of 1080 is 129.6, truncated).
		int height = (int) (bounds.height * 0.12);
		int width = (int) (bounds.width * 0.15);
		shell.setSize(width, height);
		Point p = shell.getSize();
		// The size is read back from the shell, because the platform may adjust it, and the shell
		// is then centred. With the example above, left = (1920-288)/2 = 816 and top =
		// (1080-129)/2 = 475.
		int nLeft = (bounds.width - p.x) / 2;
		int nTop = (bounds.height - p.y) / 2;
		shell.setBounds(nLeft, nTop, p.x, p.y);

		Label lbl_username = new Label(shell, SWT.NONE);
		lbl_username.setText("Username");
		usernameField = new Text(shell, SWT.SINGLE | SWT.BORDER);

		Label lbl_password = new Label(shell, SWT.NONE);
		lbl_password.setText("Password");
		passwordField = new Text(shell, SWT.SINGLE | SWT.BORDER);
		passwordField.setEchoChar('*');
		passwordField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Both the main Enter key and the keypad Enter key trigger the same login as the
				// Authorize button.
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR)
					login();
			}
		});

		authorizeButton = new Button(shell, SWT.PUSH);
		authorizeButton.setText("Authorize");
		authorizeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent se) {
				login();
			}
		});

		Button bt_cancel = new Button(shell, SWT.PUSH);
		bt_cancel.setText("Cancel");
		bt_cancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent se) {
				shell.dispose();
			}
		});
	}

	protected void login() {
		// A reference of any other type skips authorization, but the shell is still closed below.
		if (reference instanceof DeviceReference)
			AuthSession.getInstance().getAuthorizationManager().authorize((DeviceReference) reference, usernameField.getText(), passwordField.getText());
		else if (reference instanceof ServiceReference)
			AuthSession.getInstance().getAuthorizationManager().authorize((ServiceReference) reference, usernameField.getText(), passwordField.getText());
		shell.close();
	}

	public void open() {
		shell.open();
	}

}
