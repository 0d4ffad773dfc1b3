/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.types;

/** A URI kept as its original text; equal when the texts are equal. */
public class URI {
	private final String text;
	private final java.net.URI parsed;

	public URI(String text) {
		this.text = text;
		java.net.URI p;
		try {
			p = new java.net.URI(text);
		} catch (Exception e) {
			p = null;
		}
		parsed = p;
	}

	public String getHost() {
		return parsed == null ? null : parsed.getHost();
	}

	/** The port, or -1 if the URI names none. */
	public int getPort() {
		return parsed == null ? -1 : parsed.getPort();
	}

	public String getPath() {
		return parsed == null || parsed.getRawPath() == null ? "" : parsed.getRawPath();
	}

	/** WS-Discovery rfc3986 rule: scheme and authority equal ignoring case, the filter's path segments a prefix of this one's. */
	public boolean equalsWsdRfc3986(URI filter) {
		if (parsed == null || filter.parsed == null) {
			return text.equals(filter.text);
		}
		if (!equalsIgnoreCase(parsed.getScheme(), filter.parsed.getScheme()) || !equalsIgnoreCase(parsed.getRawAuthority(), filter.parsed.getRawAuthority())) {
			return false;
		}
		String[] mine = getPath().split("/");
		String[] theirs = filter.getPath().split("/");
		if (theirs.length > mine.length) {
			return false;
		}
		for (int i = 0; i < theirs.length; i++) {
			if (!theirs[i].equals(mine[i])) {
				return false;
			}
		}
		return true;
	}

	private static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	@Override
	public String toString() {
		return text;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof URI && ((URI) o).text.equals(text);
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}
}
