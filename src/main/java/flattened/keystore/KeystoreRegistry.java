package flattened.keystore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.minovel.jmeds.util.Log;

/**
 * The keystores of the Security Management tab: every JKS file in the persistence folder, loaded
 * when secure mode is turned on. If there is none, an empty keystore.jks is registered and written
 * when the first key is stored in it. A keystore is read without its password (certificates and
 * aliases are readable); it is written with the password of the key just stored, so a key's
 * password is also its keystore's password.
 */
public class KeystoreRegistry {

	/**
	 * Relative to the working directory, so which keystores are found depends on where the program
	 * was started.
	 */
	public static final String keystoreDir = "./persistence/";
	public static final String defaultKeystoreName = "keystore.jks";

	/**
	 * The registered keystores by name (the file name), sorted.
	 */
	public static Map<String, KeystoreData> keystores = new TreeMap<String, KeystoreData>();

	/**
	 * The keystore new keys go to, chosen in the Security Management tab; the first one after load().
	 */
	public static KeystoreData selected;

	/**
	 * A keystore file and its loaded content.
	 */
	public static class KeystoreData {
		public final String name;
		public final File file;
		public final KeyStore keyStore;

		/**
		 * Loads the file, or starts an empty keystore if it does not exist yet.
		 */
		public KeystoreData(File file) throws GeneralSecurityException, IOException {
			this.name = file.getName();
			this.file = file;
			this.keyStore = KeyStore.getInstance("JKS");
			if (file.exists()) {
				InputStream in = new FileInputStream(file);
				try {
					// A null password loads without the integrity check, so aliases and
					// certificates can be listed; private keys still need their own password.
					keyStore.load(in, null);
				} finally {
					in.close();
				}
			} else {
				// Creates an empty keystore in memory only; the file is written first by save.
				keyStore.load(null, null);
			}
		}

		/**
		 * Writes the keystore to its file, protected with the password.
		 */
		public void save(String password) throws GeneralSecurityException, IOException {
			file.getAbsoluteFile().getParentFile().mkdirs();
			// The file is rewritten as a whole, and the password given here becomes the keystore's
			// password.
			OutputStream out = new FileOutputStream(file);
			try {
				keyStore.store(out, password.toCharArray());
			} finally {
				out.close();
			}
		}
	}

	/**
	 * An entry of a keystore with its certificate chain, the first certificate being its own. key
	 * and password are set once the user gave the private key's password.
	 */
	public static class KeyEntry {
		public String alias;
		public CertificateInfo[] certificates;
		public KeystoreData keystore;
		public Key key;
		public String password;

		public boolean isKeyEntry() throws GeneralSecurityException {
			return keystore.keyStore.isKeyEntry(alias);
		}
	}

	/**
	 * A certificate and the parts of its subject and issuer names; absent parts are null.
	 */
	public static class CertificateInfo {
		public final Certificate certificate;
		public String subjectCommonName, subjectOrganizationName, subjectOrganizationUnit, subjectCity, subjectState, subjectCountryCode;
		public String issuerCommonName, issuerOrganizationName, issuerOrganizationUnit, issuerCity, issuerState, issuerCountryCode;

		public CertificateInfo(X509Certificate certificate) throws InvalidNameException {
			this.certificate = certificate;
			Map<String, String> subjectParts = nameParts(certificate.getSubjectX500Principal());
			subjectCommonName = subjectParts.get("CN");
			subjectOrganizationName = subjectParts.get("O");
			subjectOrganizationUnit = subjectParts.get("OU");
			subjectCity = subjectParts.get("L");
			subjectState = subjectParts.get("ST");
			subjectCountryCode = subjectParts.get("C");
			Map<String, String> issuerParts = nameParts(certificate.getIssuerX500Principal());
			issuerCommonName = issuerParts.get("CN");
			issuerOrganizationName = issuerParts.get("O");
			issuerOrganizationUnit = issuerParts.get("OU");
			issuerCity = issuerParts.get("L");
			issuerState = issuerParts.get("ST");
			issuerCountryCode = issuerParts.get("C");
		}

		private static Map<String, String> nameParts(X500Principal principal) throws InvalidNameException {
			Map<String, String> parts = new HashMap<String, String>();
			// Types are upper-cased so cn and CN look up alike. When a type repeats, the leftmost
			// value in the name wins, as getRdns lists parts from the right.
			for (Rdn rdn : new LdapName(principal.getName()).getRdns()) {
				parts.put(rdn.getType().toUpperCase(), rdn.getValue().toString());
			}
			return parts;
		}
	}

	/**
	 * Registers every .jks file of the persistence folder, or an empty keystore.jks if there is none.
	 */
	public static void load() {
		// Cleared first, so keystores deleted from disk since the last load disappear; selected is
		// set again below.
		keystores.clear();
		// listFiles gives null when the folder does not exist; then only the default keystore is
		// registered.
		File[] files = new File(keystoreDir).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().endsWith(".jks")) {
					register(f);
				}
			}
		}
		if (keystores.isEmpty()) {
			// Registered although no file exists; KeystoreData starts it empty. If even this
			// fails, keystores stays empty and selected is null.
			register(new File(keystoreDir, defaultKeystoreName));
		}
		selected = keystores.isEmpty() ? null : keystores.values().iterator().next();
	}

	private static void register(File f) {
		try {
			keystores.put(f.getName(), new KeystoreData(f));
		} catch (Exception e) {
			Log.error("Keystore " + f + " could not be loaded: " + e);
		}
	}

	/**
	 * The entry under the alias, with its certificate chain (a trusted certificate has a chain of
	 * one).
	 */
	public static KeyEntry getEntry(KeystoreData data, String alias) throws GeneralSecurityException, InvalidNameException {
		Certificate[] chain = data.keyStore.getCertificateChain(alias);
		// getCertificateChain gives null for a trusted certificate entry, which holds a single
		// certificate.
		if (chain == null) {
			chain = new Certificate[] { data.keyStore.getCertificate(alias) };
		}
		KeyEntry entry = new KeyEntry();
		entry.alias = alias;
		entry.keystore = data;
		entry.certificates = new CertificateInfo[chain.length];
		for (int i = 0; i < chain.length; i++) {
			entry.certificates[i] = new CertificateInfo((X509Certificate) chain[i]);
		}
		return entry;
	}

	/**
	 * The aliases of the keystore that hold a private key, sorted: only these can sign.
	 */
	public static String[] keyAliases(KeyStore keyStore) throws GeneralSecurityException {
		ArrayList<String> aliases = new ArrayList<String>();
		for (String alias : Collections.list(keyStore.aliases())) {
			if (keyStore.isKeyEntry(alias)) {
				aliases.add(alias);
			}
		}
		Collections.sort(aliases);
		return aliases.toArray(new String[aliases.size()]);
	}

	/**
	 * The message for an alias or country code that cannot be used, or null: the alias must not be
	 * empty, the country code is empty or two letters.
	 */
	public static String checkInput(String alias, String countryCode) {
		if (alias.trim().isEmpty()) {
			return "Please enter an alias.";
		}
		// Two letters of either case, e.g. de or DE; an empty code is allowed.
		if (!countryCode.isEmpty() && !countryCode.matches("[A-Za-z]{2}")) {
			return "The country code must be two letters, for example DE.";
		}
		return null;
	}

	/**
	 * Creates an RSA key pair and an X.509 certificate for the subject (CN, O, OU, L, ST, C; empty
	 * parts left out) valid until notAfter, issued and signed by the signer, or self-signed when the
	 * signer is null. The key is stored under the alias with the certificate and the signer's chain,
	 * and the keystore is written with the password.
	 */
	public static KeyEntry generate(KeystoreData target, String alias, String[] subject, Date notAfter, KeyEntry signer, String password)
			throws GeneralSecurityException, IOException, OperatorCreationException, InvalidNameException {
		ASN1ObjectIdentifier[] types = { BCStyle.CN, BCStyle.O, BCStyle.OU, BCStyle.L, BCStyle.ST, BCStyle.C };
		X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
		// Added country first, so the name reads CN=..., O=..., C=...
		for (int i = types.length - 1; i >= 0; i--) {
			// subject holds six parts in the order of types; null or empty parts are skipped.
			if (subject[i] != null && !subject[i].isEmpty()) {
				builder.addRDN(types[i], subject[i]);
			}
		}
		X500Name subjectName = builder.build();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();

		X500Name issuerName = subjectName;
		PrivateKey signingKey = pair.getPrivate();
		int signerChain = 0;
		if (signer != null) {
			// The issuer is taken from the signer certificate's encoded subject, so it matches
			// that subject exactly.
			issuerName = X500Name.getInstance(((X509Certificate) signer.certificates[0].certificate).getSubjectX500Principal().getEncoded());
			// signer.key must already hold the signer's private key, loaded after its password
			// prompt.
			signingKey = (PrivateKey) signer.key;
			signerChain = signer.certificates.length;
		}
		String algorithm = signingKey.getAlgorithm();
		JcaX509v3CertificateBuilder certificateBuilder = new JcaX509v3CertificateBuilder(issuerName, new BigInteger(64, new SecureRandom()),
				new Date(), notAfter, subjectName, pair.getPublic());
		X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
				certificateBuilder.build(new JcaContentSignerBuilder("SHA256with" + ("EC".equals(algorithm) ? "ECDSA" : algorithm)).build(signingKey)));

		// New certificate first, then the signer's whole chain. Example: a signer with a chain of
		// 2 gives a chain of 3.
		Certificate[] chain = new Certificate[1 + signerChain];
		chain[0] = certificate;
		for (int i = 0; i < signerChain; i++) {
			chain[i + 1] = signer.certificates[i].certificate;
		}
		// One password protects the key and, through save, the whole keystore file; an entry
		// already under the alias is replaced.
		target.keyStore.setKeyEntry(alias, pair.getPrivate(), password.toCharArray(), chain);
		target.save(password);
		// Read back for its certificate details; key and password are not set in the returned
		// entry.
		return getEntry(target, alias);
	}
}
