package flattened.util;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Checks the statements typed into the filter and search items. Each check returns true when
 * the text may be used as it stands.
 */
public class StatementValidator {

	/**
	 * @param text The typed text.
	 * @return true if the text is not empty and parses as a URI (RFC 3986).
	 */
	public static boolean isValidUri(String text) {
		if (!isValidString(text)) {
			return false;
		}
		try {
			// The URI constructor throws only on syntax errors. A plain word such as "abc" parses
			// as a relative URI and passes.
			new URI(text);
			return true;
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/**
	 * @param text The typed text.
	 * @return true if the text is not empty (compared as a plain string).
	 */
	public static boolean isValidString(String text) {
		return text != null && text.length() > 0;
	}

	/**
	 * @param text The typed text.
	 * @return true if the text is a host name or an IPv4 or IPv6 address.
	 */
	public static boolean isValidHost(String text) {
		if (!isValidString(text)) {
			return false;
		}
		// Any colon makes the text count as IPv6. So "host:80" is checked against the IPv6 pattern
		// and fails. Dots are allowed for an embedded IPv4 address, and "%zone" for a zone.
		if (text.indexOf(':') >= 0) {
			// an IPv6 address, with or without brackets
			return text.replaceAll("[\\[\\]]", "").matches("[0-9a-fA-F:.]+(%\\w+)?");
		}
		if (text.matches("[0-9.]+")) {
			// The limit of -1 keeps trailing empty parts. So "1.2.3." gives four parts, the last
			// empty, and is rejected.
			String[] parts = text.split("\\.", -1);
			if (parts.length != 4) {
				return false;
			}
			for (String part : parts) {
				// A part has at most three digits, so parseInt cannot overflow. Leading zeros such
				// as "010" are accepted.
				if (part.length() == 0 || part.length() > 3 || Integer.parseInt(part) > 255) {
					return false;
				}
			}
			return true;
		}
		// At most 253 characters in total. Each label is 1 to 63 characters with no hyphen at
		// either end. One trailing dot is allowed.
		return text.length() <= 253
				&& text.matches("([a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)(\\.[a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*\\.?");
	}

	/**
	 * @param text The typed text.
	 * @return true if the text is an integer from 0 to 65535.
	 */
	public static boolean isValidPort(String text) {
		// Five digits at most keeps parseInt in int range. "99999" passes the pattern and is
		// rejected by the range check.
		if (!isValidString(text) || !text.matches("\\d{1,5}")) {
			return false;
		}
		return Integer.parseInt(text) <= 65535;
	}
}
