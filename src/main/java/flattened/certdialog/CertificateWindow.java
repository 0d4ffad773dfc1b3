/*
 * Builds and opens a modal SWT dialog that shows a key entry's alias, its subject and issuer name
 * fields, a validity date and a certificate chain selector. The integer window type picks the
 * mode. In mode 0 the fields stay editable, an end date two years ahead is proposed and a Generate
 * button is wired. In modes 1 and 2 read-only fields are filled from the entry's first
 * certificate, and Save is wired to saveListener or saveRequestListener. The shell and most input
 * widgets are static fields, so listener code and the static close method reach them; each new
 * window overwrites them, so they refer to the most recently built dialog.
 */
package flattened.certdialog;

import flattened.keystore.KeystoreRegistry;
import flattened.listeners.CertificateListeners;
import flattened.listeners.DialogListeners;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.minovel.jmeds.explorer3.DPWSExplorer3;
import org.minovel.jmeds.explorer3.ResourceLoader;

public class CertificateWindow {
	
	/**
	 * Mode chosen by the caller: 0 builds a new entry, while 1 and 2 show an existing entry and
	 * differ only in which save listener the Save button gets.
	 */
	private final int windowType;
	/**
	 * Static so close can reach it without an instance; each constructor replaces it, so close
	 * acts on the latest window.
	 */
	private static Shell shell;
	private final Display display;
	private Composite aliasComposite;
	private Composite subjectComposite;
	private Composite buttonComposite;
	private Label certificatesLabel;
	private Label commonNameLabel;
	private Label organizationUnitLabel;
	private Label organizationNameLabel;
	private Label cityLabel;
	private Label stateLabel;
	private Label countryCodeLabel;
	private Label aliasLabel;
	private Label validTimeLabel;
	/**
	 * Public static so listener classes can read and fill the form; like shell, these point at the
	 * widgets of the last window built.
	 */
	public static Text commonNameText;
	public static Text organizationNameText;
	public static Text organizationUnitText;
	public static Text cityText;
	public static Text stateText;
	public static Text countryCodeText;
	public static Text aliasText;
	public static Text validTimeText;
	public static Combo certificateCombo;
	private Button saveButton;
	private Button cancelButton;
	private Label signWithCertificateLabel;
	public static Button signedCertificateButton;

	private Label subjectLabel;
	public static Combo certificateChainCombo;
	private Composite issuerComposite;
	private Label issuerLabel;
	private Label issuerCommonNameLabel;
	public static Text issuerCommonNameText;
	private Label issuerOrganizationNameLabel;
	public static Text issuerOrganizationNameText;
	private Label issuerOrganizationUnitLabel;
	public static Text issuerOrganizationUnitText;
	private Label issuerCityLabel;
	public static Text issuerCityText;
	private Label issuerStateLabel;
	public static Text issuerStateText;
	private Label issuerCountryCodeLabel;
	public static Text issuerCountryCodeText;
	
	public static Combo keystoreCombo;
	private Label keystoreLabel;
	private Label certificateLabel;
	private Composite keystoreComposite;
	
	/**
	 * Opens the dialog as a child of the display's active shell with no keystore, so the
	 * certificate combo starts with no items.
	 */
	public CertificateWindow(int typeOfWindow, KeystoreRegistry.KeyEntry entry) {
		this.windowType = typeOfWindow;
		this.shell = new Shell(DPWSExplorer3.display.getActiveShell(), SWT.APPLICATION_MODAL | SWT.SHELL_TRIM | SWT.BORDER);
		this.display = DPWSExplorer3.display;
		createControls(entry, null);
	}
	
	/**
	 * Opens a top-level dialog with a 300 by 34 minimum size; the given keystore's key-entry
	 * aliases fill the certificate combo.
	 */
	public CertificateWindow(int typeOfWindow, KeystoreRegistry.KeyEntry entry, KeyStore keystore) {
		this.windowType = typeOfWindow;
		this.shell = new Shell(SWT.APPLICATION_MODAL | SWT.SHELL_TRIM | SWT.BORDER);
		this.shell.setMinimumSize(new Point(300, 34));
		this.display = DPWSExplorer3.display;
		createControls(entry, keystore);
	}

	private void createControls(KeystoreRegistry.KeyEntry entry, KeyStore keystore) {
		// The icons hold native resources, so the dispose listener frees both when the shell is
		// destroyed.
		org.eclipse.swt.graphics.Image Image16 = new org.eclipse.swt.graphics.Image(DPWSExplorer3.display, ResourceLoader.load("icons/program/program16.png"));
		org.eclipse.swt.graphics.Image Image32 = new org.eclipse.swt.graphics.Image(DPWSExplorer3.display, ResourceLoader.load("icons/program/program32.png"));
		shell.setImages(new org.eclipse.swt.graphics.Image[] { Image16, Image32 });
		shell.addDisposeListener(e -> { Image16.dispose(); Image32.dispose(); });
		
		// Two equal columns: the alias and button areas span both, while the subject and issuer
		// areas sit side by side in one column each.
		shell.setLayout(new GridLayout(2, true));
		shell.setText("Key And Certificate Properties");
		
		final Rectangle bounds = display.getBounds();
		// Initial size is half the screen height and 30% of its width, so a 1920x1080 display
		// gives 576x540.
		int height = (int) (bounds.height * 0.5);
		int width = (int) (bounds.width * 0.3);
		shell.setSize(width, height);
		
		Point p = shell.getSize();
		// Centres the shell: with the numbers above, left is (1920-576)/2 = 672 and top is
		// (1080-540)/2 = 270; pack at the end later resizes the shell from this corner.
		int nLeft = (bounds.width - p.x) / 2;
		int nTop = (bounds.height - p.y) / 2;
		shell.setBounds(nLeft, nTop, p.x, p.y);

		//COMPOSITES	
		aliasComposite = new Composite(shell, SWT.NONE);
		aliasComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		aliasComposite.setLayout(new GridLayout(2, true));

		//ALIAS LABEL
		aliasLabel = new Label(aliasComposite, SWT.NONE);
		aliasLabel.setText("Alias");
		
		//ALIAS TEXT
		aliasText = new Text(aliasComposite, SWT.BORDER);
		aliasText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		//DUMMY LABEL
		new Label(aliasComposite, SWT.NONE);
		
		//SIGNED CERTIFICATE BUTTON
		signedCertificateButton = new Button(aliasComposite, SWT.CHECK);
		signedCertificateButton.setText("Signed Certificate");
		signedCertificateButton.addSelectionListener(CertificateListeners.signedCertificateListener());
		
		//SIGN WITH CERTIFICATE LABEL
		signWithCertificateLabel = new Label(aliasComposite, SWT.NONE);
		signWithCertificateLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		signWithCertificateLabel.setText("Sign With Certificate");
		
		//KEYSTORE COMPOSITE
		keystoreComposite = new Composite(aliasComposite, SWT.NONE);
		keystoreComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		keystoreComposite.setLayout(new GridLayout(2, false));
		
		//KEYSTORE COMBO LABEL
		keystoreLabel = new Label(keystoreComposite, SWT.NONE);
		keystoreLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		keystoreLabel.setText("Keystore");
		
		//KEYSTORE COMBO
		keystoreCombo = new Combo(keystoreComposite, SWT.READ_ONLY);
		keystoreCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Starts disabled; the view modes set its state again further down.
		keystoreCombo.setEnabled(false);
		keystoreCombo.addSelectionListener(CertificateListeners.keystoreComboListener());
		// Copying the keys into a TreeSet lists the keystore names in sorted order rather than map
		// order.
		for(String key : (new TreeSet<String>(KeystoreRegistry.keystores.keySet()))) {
			keystoreCombo.add(key);
		}
		
		//CERTIFICATE COMBO LABEL
		certificateLabel = new Label(keystoreComposite, SWT.NONE);
		certificateLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		certificateLabel.setText("Certificate");

		//CERTIFICATE COMBO
		certificateCombo = new Combo(keystoreComposite, SWT.READ_ONLY);
		certificateCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		certificateCombo.setEnabled(false);
		certificateCombo.addSelectionListener(CertificateListeners.certificateComboListener());
		// Only aliases for which isKeyEntry is true are offered, so trusted-certificate entries
		// cannot be picked as signers. A null keystore leaves the list empty; on a
		// KeyStoreException the trace is printed and any aliases collected before it still reach
		// the combo.
		ArrayList<String> filteredAliases = new ArrayList<String>();
		try {
			if (keystore != null) {
				for (String alias : Collections.list(keystore.aliases())) {
					if (keystore.isKeyEntry(alias)) {
						filteredAliases.add(alias);
					}
				}
			}
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
		certificateCombo.setItems(filteredAliases.toArray(new String[0]));
		
		//CERTIFICATE CHAIN COMBO LABEL
		certificatesLabel = new Label(aliasComposite, SWT.NONE);
		certificatesLabel.setText("Certificates");

		//CERTIFICATE CHAIN COMBO
		certificateChainCombo = new Combo(aliasComposite, SWT.READ_ONLY);
		// Grabs horizontal space so the chain selector widens with the alias area.
		certificateChainCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// SUBJECT COMPOSITE
		subjectComposite = new Composite(shell, SWT.NONE);
		subjectComposite.setLayout(new GridLayout(2, true));
		final GridData subjectData = new GridData(GridData.FILL_BOTH);
		// Fills its cell but takes no extra height, so the rows stay compact when the shell grows.
		subjectData.grabExcessVerticalSpace = false;
		subjectComposite.setLayoutData(subjectData);
		
		//SUBJECT LABEL
		subjectLabel = new Label(subjectComposite, SWT.NONE);
		subjectLabel.setAlignment(SWT.CENTER);
		subjectLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		subjectLabel.setText("Subject");

		// COMMON NAME LABEL
		commonNameLabel = new Label(subjectComposite, SWT.NONE);
		commonNameLabel.setText("Common Name");

		// COMMON NAME TEXT
		commonNameText = new Text(subjectComposite, SWT.BORDER);
		commonNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Each of the six subject fields shares this modify listener; the valid time field has
		// none.
		commonNameText.addModifyListener(CertificateListeners.subjectModifyListener());
		
		// ORGANIZATION NAME LABEL
		organizationNameLabel = new Label(subjectComposite, SWT.NONE);
		organizationNameLabel.setText("Organization Name");

		// ORGANIZATION NAME TEXT
		organizationNameText = new Text(subjectComposite, SWT.BORDER);
		organizationNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		organizationNameText.addModifyListener(CertificateListeners.subjectModifyListener());

		// ORGANIZATION UNIT LABEL
		organizationUnitLabel = new Label(subjectComposite, SWT.NONE);
		organizationUnitLabel.setText("Organization Unit");

		// ORGANIZATION UNIT TEXT
		organizationUnitText = new Text(subjectComposite, SWT.BORDER);
		organizationUnitText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		organizationUnitText.addModifyListener((CertificateListeners.subjectModifyListener()));

		//CITY LABEL
		cityLabel = new Label(subjectComposite, SWT.NONE);
		cityLabel.setText("City");

		//CITY TEXT
		cityText = new Text(subjectComposite, SWT.BORDER);
		cityText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cityText.addModifyListener((CertificateListeners.subjectModifyListener()));
		
		//STATE LABEL
		stateLabel = new Label(subjectComposite, SWT.NONE);
		stateLabel.setText("State");

		//STATE TEXT
		stateText = new Text(subjectComposite, SWT.BORDER);
		stateText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		stateText.addModifyListener((CertificateListeners.subjectModifyListener()));

		// COUNTRY CODE LABEL
		countryCodeLabel = new Label(subjectComposite, SWT.NONE);
		countryCodeLabel.setText("Country Code ");

		// COUNTRY CODE TEXT
		countryCodeText = new Text(subjectComposite, SWT.BORDER);
		// Capped at two characters, the length of a two-letter country code.
		countryCodeText.setTextLimit(2);
		countryCodeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		countryCodeText.addModifyListener((CertificateListeners.subjectModifyListener()));
		
		// VALID TIME LABEL
		validTimeLabel = new Label(subjectComposite, SWT.NONE);
		validTimeLabel.setText("Valid time");

		// VALID TIME TEXT
		validTimeText = new Text(subjectComposite, SWT.BORDER);
		validTimeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Modes 1 and 2 show an existing chain, so the signed checkbox is locked and only reports
		// the state of the first certificate.
		if (windowType == 1 || windowType == 2) {
			signedCertificateButton.setEnabled(false);
			keystoreCombo.setEnabled(signedCertificateButton.getSelection() && KeystoreRegistry.keystores.size() > 0);
			X509Certificate certificate = (X509Certificate)entry.certificates[0].certificate;
			// Ticked when the first certificate's subject differs from its issuer, that is, when
			// it is not self-signed.
			signedCertificateButton.setSelection(!certificate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal()));
			if (entry != null && entry.certificates != null) {
				// Labels the chain in order. Index 0 is the entry's own certificate and the rest
				// are numbered, so a chain of three reads This Certificate, Certificate 1,
				// Certificate 2. Each combo index therefore equals that certificate's position in
				// entry.certificates.
				for (int i = 0; i < entry.certificates.length; i++) {
					if (i == 0) {
						certificateChainCombo.add("This Certificate");	
					} else {
						certificateChainCombo.add("Certificate " + i);
					}
				}
				certificateChainCombo.addSelectionListener(CertificateListeners.certificateChainListener(entry));
			}
	
		} else {
			// A new entry has no chain yet, so the selector is disabled.
			certificateChainCombo.setEnabled(false);
		}
		
		java.util.Calendar cal = java.util.Calendar.getInstance();
		// The proposed end of validity is two years from now and is shown only when generating, in
		// Date.toString format.
		cal.add(java.util.Calendar.YEAR, 2);
		if (windowType == 0) {
			validTimeText.setText(cal.getTime().toString());
		}

		// ISSUER COMPOSITE
		issuerComposite = new Composite(shell, SWT.NONE);
		// The issuer area takes the second column beside the subject area and aligns to its top.
		issuerComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		issuerComposite.setLayout(new GridLayout(2, true));
		
		// ISSUER LABEL
		issuerLabel = new Label(issuerComposite, SWT.NONE);
		issuerLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		issuerLabel.setText("Issuer");
		issuerLabel.setAlignment(SWT.CENTER);
		
		// ISSUER COMMON NAME LABEL		
		issuerCommonNameLabel = new Label(issuerComposite, SWT.NONE);
		issuerCommonNameLabel.setText("Common Name");
		
		// ISSUER COMMON NAME TEXT
		issuerCommonNameText = new Text(issuerComposite, SWT.BORDER);
		issuerCommonNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Issuer fields are disabled rather than read-only, so they show text but never take input
		// in any mode.
		issuerCommonNameText.setEnabled(false);

		// ISSUER ORGANIZATION NAME LABEL		
		issuerOrganizationNameLabel = new Label(issuerComposite, SWT.NONE);
		issuerOrganizationNameLabel.setText("Organization Name");
		
		// ISSUER ORGANIZATION NAME TEXT
		issuerOrganizationNameText = new Text(issuerComposite, SWT.BORDER);
		issuerOrganizationNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		issuerOrganizationNameText.setEnabled(false);
		
		// ISSUER ORGANIZATION UNIT LABEL
		issuerOrganizationUnitLabel = new Label(issuerComposite, SWT.NONE);
		issuerOrganizationUnitLabel.setText("Organization Unit");

		// ISSUER ORGANIZATION UNIT TEXT
		issuerOrganizationUnitText = new Text(issuerComposite, SWT.BORDER);
		issuerOrganizationUnitText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		issuerOrganizationUnitText.setEnabled(false);
		
		// ISSUER CITY LABEL
		issuerCityLabel = new Label(issuerComposite, SWT.NONE);
		issuerCityLabel.setText("City");

		// ISSUER CITY TEXT
		issuerCityText = new Text(issuerComposite, SWT.BORDER);
		issuerCityText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		issuerCityText.setEnabled(false);
		
		// ISSUER STATE LABEL
		issuerStateLabel = new Label(issuerComposite, SWT.NONE);
		issuerStateLabel.setText("State");

		// ISSUER STATE TEXT
		issuerStateText = new Text(issuerComposite, SWT.BORDER);
		issuerStateText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		issuerStateText.setEnabled(false);

		// ISSUER COUNTRY CODE LABEL
		issuerCountryCodeLabel = new Label(issuerComposite, SWT.NONE);
		issuerCountryCodeLabel.setText("Country Code ");

		// ISSUER COUNTRY CODE TEXT
		issuerCountryCodeText = new Text(issuerComposite, SWT.BORDER);
		issuerCountryCodeText.setTextLimit(2);
		issuerCountryCodeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		issuerCountryCodeText.setEnabled(false);
		
		// BUTTON OBJECT
		buttonComposite = new Composite(shell, SWT.NONE);
		// Right-aligned across both columns, under the two name areas.
		buttonComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		buttonComposite.setLayout(new GridLayout(2, true));

		// SAVE BUTTON
		saveButton = new Button(buttonComposite, SWT.PUSH);

		// CANCEL BUTTON
		cancelButton = new Button(buttonComposite, SWT.NONE);
		cancelButton.setText("Cancel");
		cancelButton.addSelectionListener(DialogListeners.cancelListener());

		//SAVE BUTTON
		if (windowType == 0) {
			saveButton.setText("Generate");
			saveButton.addSelectionListener(CertificateListeners.generateListener());
			
		}
		if (windowType == 1 || windowType == 2) {
			
			saveButton.setText("Save"); 
			aliasText.setText(entry.alias);
			
			// Subject fields become read-only but stay enabled, so their text can still be
			// selected and copied.
			commonNameText.setEditable(false);
			organizationNameText.setEditable(false);
			organizationUnitText.setEditable(false);
			cityText.setEditable(false);
			stateText.setEditable(false);
			countryCodeText.setEditable(false);
			validTimeText.setEditable(false);
			
			// An empty or missing chain skips filling and leaves the fields blank.
			if (entry.certificates != null && entry.certificates.length > 0) {
				certificateChainCombo.select(0);
					
				// SWT Text.setText rejects null, so every missing name part is shown as an empty
				// string.
				commonNameText.setText(entry.certificates[0].subjectCommonName != null?entry.certificates[0].subjectCommonName:"");
				organizationNameText.setText(entry.certificates[0].subjectOrganizationName != null?entry.certificates[0].subjectOrganizationName:"");
				organizationUnitText.setText(entry.certificates[0].subjectOrganizationUnit != null?entry.certificates[0].subjectOrganizationUnit:"");
				cityText.setText(entry.certificates[0].subjectCity != null?entry.certificates[0].subjectCity:"");
				stateText.setText(entry.certificates[0].subjectState != null?entry.certificates[0].subjectState:"");
				countryCodeText.setText(entry.certificates[0].subjectCountryCode != null?entry.certificates[0].subjectCountryCode:"");
				
				issuerCommonNameText.setText(entry.certificates[0].issuerCommonName != null?entry.certificates[0].issuerCommonName:"");
				issuerOrganizationNameText.setText(entry.certificates[0].issuerOrganizationName != null?entry.certificates[0].issuerOrganizationName:"");
				issuerOrganizationUnitText.setText(entry.certificates[0].issuerOrganizationUnit != null?entry.certificates[0].issuerOrganizationUnit:"");
				issuerCityText.setText(entry.certificates[0].issuerCity != null?entry.certificates[0].issuerCity:"");
				issuerStateText.setText(entry.certificates[0].issuerState != null?entry.certificates[0].issuerState:"");
				issuerCountryCodeText.setText(entry.certificates[0].issuerCountryCode != null?entry.certificates[0].issuerCountryCode:"");
				
				// Shows the first certificate's notAfter date, in the same Date.toString format
				// that mode 0 uses.
				validTimeText.setText(((X509Certificate)entry.certificates[0].certificate).getNotAfter().toString());
			}
			
			// Mode 1 passes the entry to saveListener, mode 2 to saveRequestListener; no other
			// mode reaches here.
			if (windowType == 1) {
				saveButton.addSelectionListener(CertificateListeners.saveListener(entry));
			} else if (windowType == 2) {
				saveButton.addSelectionListener(CertificateListeners.saveRequestListener(entry));
			}
		}

		// Pressing Enter in the dialog fires the Save or Generate button.
		shell.setDefaultButton(saveButton);

		// pack resizes the shell to its preferred size, replacing the screen-based size set
		// earlier while keeping the location. open then returns at once, since this class runs no
		// event loop of its own, unlike PasswordPrompt.open.
		shell.pack();
		shell.open();
	}	
	
	/**
	 * Closes the shell of the most recently constructed window.
	 */
	public static void close(){
		shell.close();
	}
}
