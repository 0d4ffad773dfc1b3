/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.minovel.jmeds.xmlpull.v1.XmlPullParserException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/** Reads a memento written by MementoSerializer. */
public class MementoParser<T extends Memento> {
	private final InputStream in;

	public MementoParser(InputStream in) {
		this.in = in;
	}

	@SuppressWarnings("unchecked")
	public T parse() throws XmlPullParserException, IOException, ClassNotFoundException {
		Element root;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(null);
			root = builder.parse(in).getDocumentElement();
		} catch (SAXException e) {
			throw new XmlPullParserException(e.getMessage());
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		}
		if (!"memento".equals(root.getTagName())) {
			throw new XmlPullParserException("Not a memento: " + root.getTagName());
		}
		return (T) readMemento(root);
	}

	private static Memento readMemento(Element parent) throws XmlPullParserException, ClassNotFoundException {
		Memento memento = new Memento();
		for (Element e : children(parent)) {
			memento.put(e.getAttribute("k"), read(e));
		}
		return memento;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object read(Element e) throws XmlPullParserException, ClassNotFoundException {
		String t = e.getAttribute("t");
		String text = e.getTextContent();
		try {
			switch (t) {
			case "int":
				return Integer.valueOf(text);
			case "long":
				return Long.valueOf(text);
			case "bool":
				return Boolean.valueOf(text);
			case "str":
				return text;
			case "enum":
				return Enum.valueOf((Class<Enum>) Class.forName(e.getAttribute("c")), text);
			case "memento":
				return readMemento(e);
			case "obj":
				MementoSupport object;
				try {
					object = (MementoSupport) Class.forName(e.getAttribute("c")).getConstructor().newInstance();
				} catch (NoSuchMethodException ex) {
					return null;
				}
				object.readFromMemento(readMemento(e));
				return object;
			case "list":
				Collection list = (Collection) Class.forName(e.getAttribute("c")).getConstructor().newInstance();
				for (Element child : children(e)) {
					Object value = read(child);
					if (value != null) {
						list.add(value);
					}
				}
				return list;
			case "map":
				Map map = (Map) Class.forName(e.getAttribute("c")).getConstructor().newInstance();
				List<Element> pairs = children(e);
				for (int i = 0; i + 1 < pairs.size(); i += 2) {
					Object key = read(pairs.get(i));
					Object value = read(pairs.get(i + 1));
					if (key != null && value != null) {
						map.put(key, value);
					}
				}
				return map;
			default:
				throw new XmlPullParserException("Unknown entry type: " + t);
			}
		} catch (ClassNotFoundException | XmlPullParserException ex) {
			throw ex;
		} catch (ReflectiveOperationException | RuntimeException ex) {
			throw new XmlPullParserException("Bad entry " + e.getAttribute("k") + ": " + ex);
		}
	}

	private static List<Element> children(Element parent) {
		List<Element> result = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				result.add((Element) n);
			}
		}
		return result;
	}
}
