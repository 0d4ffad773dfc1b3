/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.types;

import java.util.ArrayList;

/** The scopes of a probe, and the rule they are matched by. */
public class ProbeScopeSet extends ArrayList<URI> {
	private static final long serialVersionUID = 1L;

	public static final int SCOPE_MATCHING_RULE_RFC3986 = 0;
	public static final int SCOPE_MATCHING_RULE_STRCMP0 = 1;

	private int matchBy = SCOPE_MATCHING_RULE_RFC3986;

	public void setMatchByType(int matchBy) {
		this.matchBy = matchBy;
	}

	/** True if every scope of this set matches one of the given device scopes. */
	public boolean matches(Iterable<URI> deviceScopes) {
		for (URI wanted : this) {
			boolean found = false;
			for (URI scope : deviceScopes) {
				if (matchBy == SCOPE_MATCHING_RULE_STRCMP0 ? scope.equals(wanted) : scope.equalsWsdRfc3986(wanted)) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}
}
