/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.types;

/** A qualified name: namespace and local part. */
public class QName {
	private final String localPart;
	private final String namespace;

	public QName(String localPart, String namespace) {
		this.localPart = localPart;
		this.namespace = namespace == null ? "" : namespace;
	}

	/** Parses "{ns}local", or "ns/local" split at the last slash, or a bare local name. */
	public static QName construct(String text) {
		if (text.startsWith("{") && text.indexOf('}') > 0) {
			int end = text.indexOf('}');
			return new QName(text.substring(end + 1), text.substring(1, end));
		}
		int slash = text.lastIndexOf('/');
		if (slash < 0) {
			return new QName(text, "");
		}
		return new QName(text.substring(slash + 1), text.substring(0, slash));
	}

	public String getLocalPart() {
		return localPart;
	}

	public String getNamespace() {
		return namespace;
	}

	public String toStringPlain() {
		return namespace.isEmpty() ? localPart : namespace + "/" + localPart;
	}

	@Override
	public String toString() {
		return "{" + namespace + "}" + localPart;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof QName && ((QName) o).localPart.equals(localPart) && ((QName) o).namespace.equals(namespace);
	}

	@Override
	public int hashCode() {
		return localPart.hashCode() * 31 + namespace.hashCode();
	}
}
