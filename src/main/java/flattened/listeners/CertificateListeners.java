package flattened.listeners;

import flattened.certdialog.CertificateWindow;
import flattened.keystore.KeystorePanel;
import flattened.keystore.KeystoreRegistry;
import flattened.passworddialog.PasswordPrompt;
import flattened.search.SearchMode;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Text;
import org.minovel.jmeds.util.Log;

/**
 * Factory that creates the listeners of the key and certificate window.
 */
public class CertificateListeners {

	/**
	 * The form of the valid time field, as Date.toString writes it.
	 */
	private static final String validTimeFormat = "EEE MMM dd HH:mm:ss zzz yyyy";

	/**
	 * Create a new {@link SelectionListener} for the "Signed Certificate" box: signed, the keystore
	 * and certificate combos choose the signer and the issuer is the signer's subject; unsigned,
	 * the issuer mirrors the subject.
	 */
	public static SelectionListener signedCertificateListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean signed = CertificateWindow.signedCertificateButton.getSelection();
				// The combos are used only when signing and some keystore exists.
				CertificateWindow.keystoreCombo.setEnabled(signed && KeystoreRegistry.keystores.size() > 0);
				CertificateWindow.certificateCombo.setEnabled(signed && KeystoreRegistry.keystores.size() > 0);
				if (signed) {
					KeystoreRegistry.KeyEntry signer = selectedSigner();
					// With no signer chosen yet, six nulls clear the issuer fields.
					showName(issuerTexts(), signer != null ? subjectOf(signer.certificates[0]) : new String[6]);
				} else {
					mirrorSubject();
				}
			}
		};
	}

	/**
	 * Create a new {@link SelectionListener} for the keystore combo: offers the chosen keystore's key
	 * entries as signers.
	 */
	public static SelectionListener keystoreComboListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				KeystoreRegistry.KeystoreData data = KeystoreRegistry.keystores.get(CertificateWindow.keystoreCombo.getText());
				try {
					CertificateWindow.certificateCombo.setItems(KeystoreRegistry.keyAliases(data.keyStore));
				} catch (Exception ex) {
					Log.printStackTrace(ex);
				}
				// Another keystore drops the chosen signer, so the issuer fields stay empty until
				// a certificate is chosen.
				showName(issuerTexts(), new String[6]);
			}
		};
	}

	/**
	 * Create a new {@link SelectionListener} for the certificate combo: the issuer fields show the
	 * chosen signer's subject.
	 */
	public static SelectionListener certificateComboListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				KeystoreRegistry.KeyEntry signer = selectedSigner();
				if (signer != null) {
					showName(issuerTexts(), subjectOf(signer.certificates[0]));
				}
			}
		};
	}

	/**
	 * Create a new {@link ModifyListener} for the subject fields: while the certificate is
	 * self-signed, the issuer fields mirror them.
	 */
	public static ModifyListener subjectModifyListener() {
		return new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (!CertificateWindow.signedCertificateButton.getSelection()) {
					mirrorSubject();
				}
			}
		};
	}

	/**
	 * Create a new {@link SelectionListener} for the chain combo: shows the entry's certificate of
	 * the chosen index.
	 */
	public static SelectionListener certificateChainListener(final KeystoreRegistry.KeyEntry entry) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Index 0 is the entry's own certificate, the following ones the chain above it.
				KeystoreRegistry.CertificateInfo c = entry.certificates[CertificateWindow.certificateChainCombo.getSelectionIndex()];
				showName(subjectTexts(), subjectOf(c));
				showName(issuerTexts(), issuerOf(c));
				// Written in Date.toString form, the form the Generate listener parses.
				CertificateWindow.validTimeText.setText(((X509Certificate) c.certificate).getNotAfter().toString());
			}
		};
	}

	/**
	 * Create a new {@link SelectionListener} for "Generate": checks the input, asks for the signer's
	 * key password (when signed) and a password for the new key, then creates the key and
	 * certificate in the keystore chosen in the Security Management tab and closes the window.
	 */
	public static SelectionListener generateListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String alias = CertificateWindow.aliasText.getText().trim();
				String message = KeystoreRegistry.checkInput(alias, CertificateWindow.countryCodeText.getText());
				Date notAfter = null;
				try {
					// Locale.US because the day and month names are English as Date.toString
					// writes them; not lenient, so 31 Feb is refused rather than rolled over.
					SimpleDateFormat format = new SimpleDateFormat(validTimeFormat, Locale.US);
					format.setLenient(false);
					notAfter = format.parse(CertificateWindow.validTimeText.getText());
				} catch (ParseException ex) {
					// An earlier input message takes precedence; the hint shows the current date
					// in the required form.
					message = message != null ? message : "The valid time must be a date like " + new Date() + ".";
				}
				KeystoreRegistry.KeyEntry signer = null;
				// A signer is looked for only once the other input is valid, so one message is
				// shown at a time.
				if (message == null && CertificateWindow.signedCertificateButton.getSelection()) {
					signer = selectedSigner();
					message = signer == null ? "Please choose a keystore and a certificate to sign with." : null;
				}
				if (message != null) {
					SearchMode.showError(message);
					return;
				}
				try {
					if (signer != null) {
						String signerPassword = new PasswordPrompt("Password of the private key '" + signer.alias + "' to sign with:", signer, signer.keystore).open();
						if (signerPassword == null) {
							return;
						}
						// A wrong password throws here and the error is shown; generate needs
						// signer.key set.
						signer.key = signer.keystore.keyStore.getKey(signer.alias, signerPassword.toCharArray());
					}
					// The target is the keystore chosen in the Security Management tab, not the
					// one in the signer combo.
					KeystoreRegistry.KeystoreData target = KeystoreRegistry.selected;
					String password = new PasswordPrompt("Password of the new private key '" + alias + "' (and of the keystore " + target.name + "):", null, target).open();
					if (password == null) {
						return;
					}
					// Order must match the name types in KeystoreRegistry.generate: CN, O, OU, L,
					// ST, C.
					String[] subject = { CertificateWindow.commonNameText.getText(), CertificateWindow.organizationNameText.getText(), CertificateWindow.organizationUnitText.getText(),
							CertificateWindow.cityText.getText(), CertificateWindow.stateText.getText(), CertificateWindow.countryCodeText.getText() };
					KeystoreRegistry.generate(target, alias, subject, notAfter, signer, password);
					KeystorePanel.refresh();
					// Closes only on success; after an error the window keeps its input.
					CertificateWindow.close();
				} catch (Exception ex) {
					Log.printStackTrace(ex);
					SearchMode.showError("The key could not be created: " + ex.getMessage());
				}
			}
		};
	}

	/**
	 * Create a new {@link SelectionListener} for "Save" of an opened entry: stores it under the
	 * alias of the window (renamed if changed) and writes its keystore.
	 */
	public static SelectionListener saveListener(final KeystoreRegistry.KeyEntry entry) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A key entry was unlocked when opened, so its key and password are reused; any
				// other entry is stored as a trusted certificate.
				save(entry, entry.keystore, entry.key != null);
			}
		};
	}

	/**
	 * Create a new {@link SelectionListener} for "Save" of a handed-in certificate: imports it as a
	 * trusted certificate under the alias of the window into the keystore chosen in the Security
	 * Management tab.
	 */
	public static SelectionListener saveRequestListener(final KeystoreRegistry.KeyEntry entry) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				save(entry, KeystoreRegistry.selected, false);
			}
		};
	}

	private static void save(KeystoreRegistry.KeyEntry entry, KeystoreRegistry.KeystoreData data, boolean withKey) {
		String alias = CertificateWindow.aliasText.getText().trim();
		// The country code is passed empty so only the alias is checked.
		String message = KeystoreRegistry.checkInput(alias, "");
		if (message != null) {
			SearchMode.showError(message);
			return;
		}
		try {
			// With a key, the password given on opening serves for both key and keystore;
			// otherwise the keystore password is asked.
			String password = withKey ? entry.password : new PasswordPrompt("Password of the keystore " + data.name + ":", null, data).open();
			if (password == null) {
				return;
			}
			if (withKey) {
				Certificate[] chain = new Certificate[entry.certificates.length];
				for (int i = 0; i < chain.length; i++) {
					chain[i] = entry.certificates[i].certificate;
				}
				data.keyStore.setKeyEntry(alias, entry.key, password.toCharArray(), chain);
			} else {
				data.keyStore.setCertificateEntry(alias, entry.certificates[0].certificate);
			}
			// A changed alias in the same keystore is a rename: the new entry is written before
			// the old one is deleted. Saved into another keystore, the old entry stays.
			if (!alias.equals(entry.alias) && data == entry.keystore) {
				data.keyStore.deleteEntry(entry.alias);
			}
			// The file is written only here.
			data.save(password);
			KeystorePanel.refresh();
			CertificateWindow.close();
		} catch (Exception ex) {
			Log.printStackTrace(ex);
			SearchMode.showError("The entry could not be saved: " + ex.getMessage());
		}
	}

	/**
	 * The key entry chosen in the keystore and certificate combos, or null.
	 */
	private static KeystoreRegistry.KeyEntry selectedSigner() {
		KeystoreRegistry.KeystoreData data = KeystoreRegistry.keystores.get(CertificateWindow.keystoreCombo.getText());
		// Empty combo text means no certificate is chosen.
		if (data == null || CertificateWindow.certificateCombo.getText().isEmpty()) {
			return null;
		}
		try {
			return KeystoreRegistry.getEntry(data, CertificateWindow.certificateCombo.getText());
		} catch (Exception ex) {
			Log.printStackTrace(ex);
			return null;
		}
	}

	private static void mirrorSubject() {
		Text[] subject = subjectTexts();
		String[] values = new String[subject.length];
		for (int i = 0; i < subject.length; i++) {
			values[i] = subject[i].getText();
		}
		showName(issuerTexts(), values);
	}

	private static Text[] subjectTexts() {
		return new Text[] { CertificateWindow.commonNameText, CertificateWindow.organizationNameText, CertificateWindow.organizationUnitText,
				CertificateWindow.cityText, CertificateWindow.stateText, CertificateWindow.countryCodeText };
	}

	private static Text[] issuerTexts() {
		return new Text[] { CertificateWindow.issuerCommonNameText, CertificateWindow.issuerOrganizationNameText, CertificateWindow.issuerOrganizationUnitText,
				CertificateWindow.issuerCityText, CertificateWindow.issuerStateText, CertificateWindow.issuerCountryCodeText };
	}

	/**
	 * The subject parts of a certificate, in the order of the text fields; a signer's subject is
	 * the issuer of what it signs.
	 */
	private static String[] subjectOf(KeystoreRegistry.CertificateInfo c) {
		return new String[] { c.subjectCommonName, c.subjectOrganizationName, c.subjectOrganizationUnit, c.subjectCity, c.subjectState, c.subjectCountryCode };
	}

	private static String[] issuerOf(KeystoreRegistry.CertificateInfo c) {
		return new String[] { c.issuerCommonName, c.issuerOrganizationName, c.issuerOrganizationUnit, c.issuerCity, c.issuerState, c.issuerCountryCode };
	}

	private static void showName(Text[] texts, String... values) {
		for (int i = 0; i < texts.length; i++) {
			// null parts show as empty fields; values must have at least as many items as texts.
			texts[i].setText(values[i] != null ? values[i] : "");
		}
	}
}
