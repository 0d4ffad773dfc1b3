/*
 * Tests the program's security features: the Security Management tab, certificate generation and
 * signing in CertificateWindow, the key password prompt, login to a device that demands
 * credentials, and the input checks of KeystoreRegistry. The dialogs block inside ui until they
 * are answered, so the answers are queued first with display.asyncExec; answerPrompts answers one
 * prompt per queued runnable and then queues the next answer. Keystores are fresh files in a
 * TemporaryFolder, registered in the static KeystoreRegistry and made the selected one, so
 * generated keys land there. The files are then reread to check what was written.
 */
package flattened.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.minovel.jmeds.explorer3.UiTestSupport.ui;

import flattened.actions.NetworkSettingsApplier;
import flattened.certdialog.CertificateWindow;
import flattened.config.ExplorerConfig;
import flattened.config.ViewOptions;
import flattened.gui.MainMenu;
import flattened.gui.MainTabFolder;
import flattened.passworddialog.PasswordPrompt;
import flattened.session.AuthSession;
import flattened.ui.LoginDialog;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.minovel.jmeds.dispatch.DeviceServiceRegistry;
import org.minovel.jmeds.example.ExampleDevice;
import org.minovel.jmeds.explorer3.DPWSExplorer3;
import org.minovel.jmeds.explorer3.UiTestSupport;
import org.minovel.jmeds.security.SecurityKey;
import org.minovel.jmeds.service.reference.DeviceReference;

public class SecurityTest {

	/**
	 * JUnit gives each test its own empty folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startProgram() {
		UiTestSupport.start();
	}

	@Test
	public void preferencesSecurityShowsAndHidesTheSecurityTab() {
		ui(() -> {
			// Enabling security adds the tab's menu item; the tab itself appears only when that
			// item is selected and its listener fires.
			NetworkSettingsApplier.setSecurityEnabled(true);
			assertTrue(ExplorerConfig.securityEnabled);
			MainMenu.securityTabItem.setSelection(true);
			click(MainMenu.securityTabItem);
			assertTrue(ExplorerConfig.showSecurityManagerTab);
			KeystorePanel panel = (KeystorePanel) MainTabFolder.securityTab.getControl();
			// The first root of the keystore tree is the default keystore.
			assertEquals(KeystoreRegistry.defaultKeystoreName, panel.tree.getItem(0).getText());

			NetworkSettingsApplier.setSecurityEnabled(false);
			// Disabling security removes both the menu item and the tab, and their static
			// references become null.
			assertNull(MainMenu.securityTabItem);
			assertNull(MainTabFolder.securityTab);
		});
	}

	@Test
	public void generatesSelfSignedAndSignedCertificatesAndOpensTheChain() throws Exception {
		// The fresh keystore is selected before the window opens, so the generated key goes into
		// it.
		KeystoreRegistry.KeystoreData data = testKeystore();
		ui(() -> {
			// Opening a window fills the static fields that fillSubject and the clicks below work
			// on.
			new CertificateWindow(0, null);
			fillSubject("ca", "Test CA", "DE");
			// The answer is queued before the default button is clicked, because the click opens a
			// password prompt that blocks until it is answered.
			answerPrompts(null, "capw");
			click(CertificateWindow.aliasText.getShell().getDefaultButton());
		});
		// A new KeystoreData on the same file reads back what was written to disk.
		KeystoreRegistry.KeyEntry ca = KeystoreRegistry.getEntry(new KeystoreRegistry.KeystoreData(data.file), "ca");
		assertEquals("Test CA", ca.certificates[0].subjectCommonName);
		// Issuer and subject are the same, because the certificate is self-signed.
		assertEquals("Test CA", ca.certificates[0].issuerCommonName);
		assertEquals("DE", ca.certificates[0].subjectCountryCode);

		ui(() -> {
			new CertificateWindow(0, null);
			fillSubject("leaf", "Leaf", "");
			CertificateWindow.signedCertificateButton.setSelection(true);
			// Selecting and then firing the button switches the form to signed mode, where a
			// keystore and a signing entry can be chosen.
			click(CertificateWindow.signedCertificateButton);
			select(CertificateWindow.keystoreCombo, data.name);
			select(CertificateWindow.certificateCombo, "ca");
			// Choosing the CA entry copies its common name into the issuer field.
			assertEquals("Test CA", CertificateWindow.issuerCommonNameText.getText());
			// Two password prompts open for the signed key, and both are answered with "capw".
			answerPrompts(null, "capw", "capw");
			click(CertificateWindow.aliasText.getShell().getDefaultButton());
		});
		KeystoreRegistry.KeyEntry leaf = KeystoreRegistry.getEntry(new KeystoreRegistry.KeystoreData(data.file), "leaf");
		// The chain holds the leaf followed by the CA certificate that signed it.
		assertEquals(2, leaf.certificates.length);
		assertEquals("Test CA", leaf.certificates[0].issuerCommonName);
		((X509Certificate) leaf.certificates[0].certificate).verify(ca.certificates[0].certificate.getPublicKey());

		// Opened from the Security Management tab after its key password; Save renames it.
		ui(() -> {
			// A separate panel in its own shell lists the keystores; getData() == data finds the
			// test keystore's node by identity, and its second child entry is selected.
			KeystorePanel panel = new KeystorePanel(new Shell(DPWSExplorer3.display), SWT.NONE);
			for (org.eclipse.swt.widgets.TreeItem item : panel.tree.getItems()) {
				if (item.getData() == data) {
					panel.tree.setSelection(item.getItem(1));
				}
			}
			// Opening an entry first asks for its key password.
			answerPrompts(null, "capw");
			// DefaultSelection is the event SWT sends for a double-click or Enter on a tree item.
			panel.tree.notifyListeners(SWT.DefaultSelection, new Event());
			assertTrue(CertificateWindow.signedCertificateButton.getSelection());
			// The chain combo lists the entry itself first, then each certificate above it.
			assertArrayEquals(new String[] { "This Certificate", "Certificate 1" }, CertificateWindow.certificateChainCombo.getItems());
			select(CertificateWindow.certificateChainCombo, "Certificate 1");
			assertEquals("Test CA", CertificateWindow.commonNameText.getText());
			// Saving under a new alias replaces the old entry, which the checks on the reread file
			// below confirm.
			CertificateWindow.aliasText.setText("renamed");
			click(CertificateWindow.aliasText.getShell().getDefaultButton());
			panel.getShell().dispose();
		});
		KeystoreRegistry.KeystoreData saved = new KeystoreRegistry.KeystoreData(data.file);
		assertFalse(saved.keyStore.containsAlias("leaf"));
		assertEquals(2, saved.keyStore.getCertificateChain("renamed").length);
		assertNotNull(saved.keyStore.getKey("renamed", "capw".toCharArray()));
	}

	@Test
	public void keyPasswordPromptRefusesAWrongPasswordAndCancelReturnsNothing() throws Exception {
		KeystoreRegistry.KeystoreData data = testKeystore();
		// The subject has six fields, of which only the common name is filled; the key password is
		// "right".
		KeystoreRegistry.KeyEntry entry = KeystoreRegistry.generate(data, "key", new String[] { "Key", "", "", "", "", "" }, inTwoYears(), null, "right");
		List<String> errors = new ArrayList<String>();
		ui(() -> {
			// The first answer is refused and its error text is recorded; the second is accepted,
			// and open returns it.
			answerPrompts(errors, "wrong", "right");
			assertEquals("right", new PasswordPrompt("Password:", entry, data).open());
			assertEquals("Wrong password, please try again.", errors.get(0));

			// Cancel is queued to be clicked once the second prompt is open, and open then returns
			// null.
			DPWSExplorer3.display.asyncExec(() -> click(button(PasswordPrompt.passwordText.getShell(), "Cancel")));
			assertNull(new PasswordPrompt("Password:", entry, data).open());
		});
	}

	@Test
	public void issuerMirrorsTheSubjectOnlyWhileSelfSigned() {
		ui(() -> {
			new CertificateWindow(0, null);
			CertificateWindow.commonNameText.setText("Alice");
			// While the key is self-signed, typing the common name also fills the issuer.
			assertEquals("Alice", CertificateWindow.issuerCommonNameText.getText());
			CertificateWindow.signedCertificateButton.setSelection(true);
			click(CertificateWindow.signedCertificateButton);
			CertificateWindow.commonNameText.setText("Bob");
			// In signed mode the issuer is cleared and no longer follows the common name;
			// switching back copies the current common name over.
			assertEquals("", CertificateWindow.issuerCommonNameText.getText());
			CertificateWindow.signedCertificateButton.setSelection(false);
			click(CertificateWindow.signedCertificateButton);
			assertEquals("Bob", CertificateWindow.issuerCommonNameText.getText());
			CertificateWindow.close();
		});
	}

	@Test
	public void onlyKeyEntriesAreOfferedAsSigners() throws Exception {
		KeystoreRegistry.KeystoreData data = testKeystore();
		KeystoreRegistry.KeyEntry key = KeystoreRegistry.generate(data, "key", new String[] { "Key", "", "", "", "", "" }, inTwoYears(), null, "pw");
		// A certificate-only entry holding the same certificate is added, and only the entry that
		// has a key is offered for signing.
		data.keyStore.setCertificateEntry("trusted", key.certificates[0].certificate);
		ui(() -> {
			new CertificateWindow(0, null);
			CertificateWindow.signedCertificateButton.setSelection(true);
			click(CertificateWindow.signedCertificateButton);
			select(CertificateWindow.keystoreCombo, data.name);
			assertArrayEquals(new String[] { "key" }, CertificateWindow.certificateCombo.getItems());
			CertificateWindow.close();
		});
	}

	@Test
	public void refusedDeviceAsksForALoginAndResolvesWithIt() {
		ExampleDevice device = new ExampleDevice();
		// The device demands these credentials before it can be resolved.
		device.setCredentials("admin", "secret");
		device.start();
		DeviceReference ref = DeviceServiceRegistry.getDeviceReference(device.getEndpointReference(), SecurityKey.EMPTY_KEY, "DPWS");
		// Security is turned on, so that a refused device leads to the login dialog.
		ui(() -> NetworkSettingsApplier.setSecurityEnabled(true));
		try {
			AuthSession.getInstance().getTreeUpdater().addResolvedDevice(ref);
			// The login dialog opens on its own once the device refuses, so it is polled for up to
			// 10000 ms.
			UiTestSupport.waitFor(() -> ui(() -> LoginDialog.shell != null && !LoginDialog.shell.isDisposed() && LoginDialog.shell.isVisible()), 10000);
			ui(() -> {
				// Children 1 and 3 of the dialog are taken as the user and password text fields.
				Control[] fields = LoginDialog.shell.getChildren();
				((Text) fields[1]).setText("admin");
				((Text) fields[3]).setText("secret");
				click(button(LoginDialog.shell, "Authorize"));
			});
			// Success means the device's tree node reaches the RESOLVED state.
			UiTestSupport.waitFor(() -> ExplorerConfig.findTreeNode(ExplorerConfig.getRoot(), ref).state == ViewOptions.RESOLVED, 10000);
		} finally {
			// Security is turned off again and the device stopped even when a step fails.
			ui(() -> NetworkSettingsApplier.setSecurityEnabled(false));
			device.stop();
		}
	}

	@Test
	public void aliasAndCountryCodeRules() {
		// checkInput returns null when the input is valid and a message otherwise: the alias must
		// not be blank, and the country code must be empty or two letters, so "D" and "D1" are
		// refused.
		assertNull(KeystoreRegistry.checkInput("a", "DE"));
		assertNull(KeystoreRegistry.checkInput("a", ""));
		assertNotNull(KeystoreRegistry.checkInput(" ", "DE"));
		assertNotNull(KeystoreRegistry.checkInput("a", "D"));
		assertNotNull(KeystoreRegistry.checkInput("a", "D1"));
	}

	/**
	 * A keystore file of this test, not written yet, registered and chosen for new keys.
	 */
	private KeystoreRegistry.KeystoreData testKeystore() throws Exception {
		// The file is not written yet; the keystore lives only in memory until a key is saved.
		KeystoreRegistry.KeystoreData data = new KeystoreRegistry.KeystoreData(new File(folder.getRoot(), "test.jks"));
		KeystoreRegistry.keystores.put(data.name, data);
		KeystoreRegistry.selected = data;
		return data;
	}

	private static java.util.Date inTwoYears() {
		Calendar cal = Calendar.getInstance();
		// Gives generated keys an expiry date two years ahead.
		cal.add(Calendar.YEAR, 2);
		return cal.getTime();
	}

	private static void fillSubject(String alias, String commonName, String countryCode) {
		CertificateWindow.aliasText.setText(alias);
		CertificateWindow.commonNameText.setText(commonName);
		CertificateWindow.countryCodeText.setText(countryCode);
	}

	/**
	 * Answers the next password prompts in turn, once each has opened; a refused answer's error
	 * message goes to errors.
	 */
	private static void answerPrompts(List<String> errors, String... passwords) {
		// Each queued runnable answers the prompt that is open when it runs and queues the next
		// answer only after clicking Ok, so the answers go to the prompts in the order they open.
		// For ("wrong", "right"), the refused first answer leaves the prompt open with its error
		// text set, and the next run then types "right". The isDisposed check is needed because an
		// accepted prompt closes.
		DPWSExplorer3.display.asyncExec(() -> {
			PasswordPrompt.passwordText.setText(passwords[0]);
			click(button(PasswordPrompt.passwordText.getShell(), "Ok"));
			if (errors != null && !PasswordPrompt.errorLabel.isDisposed() && !PasswordPrompt.errorLabel.getText().isEmpty()) {
				errors.add(PasswordPrompt.errorLabel.getText());
			}
			if (passwords.length > 1) {
				answerPrompts(errors, java.util.Arrays.copyOfRange(passwords, 1, passwords.length));
			}
		});
	}

	private static Button button(Composite parent, String text) {
		// Returns the first direct child button with exactly that text, or null if there is none.
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && text.equals(((Button) child).getText())) {
				return (Button) child;
			}
		}
		return null;
	}

	private static void select(Combo combo, String item) {
		// select fires no listener, so a Selection event follows, as after a choice made by the
		// user.
		combo.select(combo.indexOf(item));
		click(combo);
	}

	private static void click(Widget widget) {
		// Sends a Selection event with an empty Event, as a click would, without changing any
		// selection state.
		widget.notifyListeners(SWT.Selection, new Event());
	}
}
