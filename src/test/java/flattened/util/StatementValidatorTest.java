/*
 * Checks StatementValidator's four predicates with passing and failing samples: a URI with a space
 * or an empty one fails, any non-empty string passes, hosts take IPv4, hyphenated names and
 * bracketed IPv6 but not an octet above 255 or characters such as _ and !, and ports take 65535
 * but not 65536 or non-digits.
 */
package flattened.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The checks that colour filter and search items valid or invalid.
 */
public class StatementValidatorTest {

	@Test
	public void checks() {
		assertTrue(StatementValidator.isValidUri("http://example.org/ns/Type"));
		assertFalse(StatementValidator.isValidUri("http://exa mple.org"));
		assertFalse(StatementValidator.isValidUri(""));
		assertTrue(StatementValidator.isValidString("a b"));
		assertFalse(StatementValidator.isValidString(""));
		assertTrue(StatementValidator.isValidHost("127.0.0.1"));
		assertTrue(StatementValidator.isValidHost("host-1.example.org"));
		assertTrue(StatementValidator.isValidHost("[fe80::1]"));
		assertFalse(StatementValidator.isValidHost("256.1.1.1"));
		assertFalse(StatementValidator.isValidHost("bad_host!"));
		assertTrue(StatementValidator.isValidPort("65535"));
		assertFalse(StatementValidator.isValidPort("65536"));
		assertFalse(StatementValidator.isValidPort("8a"));
	}
}
