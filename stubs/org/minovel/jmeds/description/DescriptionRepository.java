/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.description;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.minovel.jmeds.types.QName;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The WSDL text of each known port type: those of started devices and of imported WSDL files. */
public class DescriptionRepository {
	private static final String WSDL_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/";
	private static final DescriptionRepository INSTANCE = new DescriptionRepository();

	private final Map<QName, String> wsdls = new LinkedHashMap<QName, String>();

	/** The repository; there is one for the one communication manager. */
	public static DescriptionRepository getInstance(String comManId) {
		return INSTANCE;
	}

	public synchronized Iterator<QName> getPortTypes() {
		return new ArrayList<QName>(wsdls.keySet()).iterator();
	}

	public synchronized void delete(QName portType) {
		wsdls.remove(portType);
	}

	/** The WSDL text of the port type, or null if unknown. */
	public synchronized InputStream getWsdlInputStream(QName portType) {
		String wsdl = wsdls.get(portType);
		return wsdl == null ? null : new ByteArrayInputStream(wsdl.getBytes(StandardCharsets.UTF_8));
	}

	public synchronized void addWsdl(QName portType, String wsdl) {
		wsdls.put(portType, wsdl);
	}

	/** Imports a WSDL file (path) or URL; returns the port types it defines. Unreadable or malformed WSDL throws IOException. */
	public Collection<QName> importWsdl(String location) throws IOException {
		byte[] bytes;
		URL url;
		try {
			url = new URL(location);
		} catch (MalformedURLException e) {
			url = new File(location).toURI().toURL();
		}
		try (InputStream in = url.openStream()) {
			bytes = in.readAllBytes();
		}
		Element definitions;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(null);
			definitions = builder.parse(new ByteArrayInputStream(bytes)).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("Not a WSDL document: " + location + " (" + e.getMessage() + ")", e);
		}
		String namespace = definitions.getAttribute("targetNamespace");
		NodeList portTypes = definitions.getElementsByTagNameNS(WSDL_NAMESPACE, "portType");
		Collection<QName> result = new ArrayList<QName>();
		for (int i = 0; i < portTypes.getLength(); i++) {
			QName portType = new QName(((Element) portTypes.item(i)).getAttribute("name"), namespace);
			addWsdl(portType, new String(bytes, StandardCharsets.UTF_8));
			result.add(portType);
		}
		if (result.isEmpty()) {
			throw new IOException("No port type in " + location);
		}
		return result;
	}
}
