/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.types;

import java.util.Collection;

/** Metadata of a device model. */
public class ThisModelMData {
	private final Collection<LocalizedString> manufacturerNames;
	private final Collection<LocalizedString> modelNames;
	private final String modelNumber;

	public ThisModelMData(Collection<LocalizedString> manufacturerNames, Collection<LocalizedString> modelNames, String modelNumber) {
		this.manufacturerNames = manufacturerNames;
		this.modelNames = modelNames;
		this.modelNumber = modelNumber;
	}

	public Collection<LocalizedString> getManufacturerNames() {
		return manufacturerNames;
	}

	public Collection<LocalizedString> getModelNames() {
		return modelNames;
	}

	public String getModelNumber() {
		return modelNumber;
	}

	public URI getManufacturerUrl() {
		// Always null in this stub, though DPWS ThisModel metadata may carry a manufacturer URL;
		// the model and presentation URLs below are likewise.
		return null;
	}

	public URI getModelUrl() {
		return null;
	}

	public URI getPresentationUrl() {
		return null;
	}
}
