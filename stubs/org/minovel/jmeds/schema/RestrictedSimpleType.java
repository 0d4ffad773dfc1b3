/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A simple type restricting a base type with facets; named like its base. */
public class RestrictedSimpleType extends Type {
	private final List<Facet> facets = new ArrayList<Facet>();

	public RestrictedSimpleType(Type base) {
		super(base.getName());
	}

	public Iterator<Facet> facets() {
		return facets.iterator();
	}
}
