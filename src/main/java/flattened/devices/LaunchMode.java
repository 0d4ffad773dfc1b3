package flattened.devices;

/**
 * How the device starter starts a device class: by its public no-argument constructor followed by
 * start(), by its public static main(String[]), or, while the user has not chosen yet for a class
 * that offers both, BOTH.
 */
public enum LaunchMode {
	BOTH("Both"), CONSTRUCTOR("Constructor"), MAINMETHOD("Main Method");

	private final String label;

	private LaunchMode(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		// The label is what the Call column and the device message show, e.g. "Main Method" for
		// MAINMETHOD.
		return label;
	}
}
