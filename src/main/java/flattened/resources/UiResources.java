package flattened.resources;

import org.eclipse.swt.graphics.Color;
import org.minovel.jmeds.explorer3.DPWSExplorer3;

/**
 * Colours and fixed lists shared by the views. The colours need DPWSExplorer3.display, so this
 * class must not load before the display exists.
 */
public class UiResources {

	/** Background of a valid input field. */
	public static final Color validColor = new Color(DPWSExplorer3.display, 200, 255, 200);
	/** Background of an invalid input field. */
	public static final Color invalidColor = new Color(DPWSExplorer3.display, 255, 200, 200);
	/** Indicator of an empty message filter field. */
	public static final Color colorEmpty = invalidColor;
	/** Indicator of a filled message filter field. */
	public static final Color colorFilled = validColor;
	/** Text of an error message. */
	public static final Color errorColor = new Color(DPWSExplorer3.display, 200, 0, 0);

	/** The eight foreground colours of the message table (colour indices 0..7). */
	public static final Color color0 = new Color(DPWSExplorer3.display, 0, 0, 0);
	/**
	 * Each component is 0..255; color1..color7 follow the index order, so reordering fields
	 * changes each index's colour.
	 */
	public static final Color color1 = new Color(DPWSExplorer3.display, 0, 128, 0);
	public static final Color color2 = new Color(DPWSExplorer3.display, 200, 120, 0);
	/**
	 * Same RGB as errorColor but a separate Color object.
	 */
	public static final Color color3 = new Color(DPWSExplorer3.display, 200, 0, 0);
	public static final Color color4 = new Color(DPWSExplorer3.display, 0, 0, 200);
	public static final Color color5 = new Color(DPWSExplorer3.display, 128, 0, 128);
	public static final Color color6 = new Color(DPWSExplorer3.display, 0, 128, 128);
	public static final Color color7 = new Color(DPWSExplorer3.display, 128, 128, 128);
	/**
	 * The same Color object as color0, not a copy; disposing one disposes the other.
	 */
	public static final Color colorDefault = color0;

	/** Match modes of the text filters; compared by index: startsWith, endsWith, equals, contains. */
	public static final String[] matchModes = { "startsWith", "endsWith", "equals", "contains" };

	/** Scope matching algorithms, sorted (searched with binarySearch). */
	public static final String[] matchAlgorithms = { "rfc3986", "strcmp0" };

	/** Simple class names of the stack's message classes (the type filter compares with them). */
	public static String[] messageTypes = { "ByeMessage", "FaultMessage", "GetMessage", "GetMetadataMessage",
			"GetMetadataResponseMessage", "GetResponseMessage", "GetStatusMessage", "GetStatusResponseMessage",
			"HelloMessage", "InvokeMessage", "ProbeMatchesMessage", "ProbeMessage", "RenewMessage",
			"RenewResponseMessage", "SubscribeMessage", "SubscribeResponseMessage", "UnsubscribeMessage",
			"UnsubscribeResponseMessage" };
}
