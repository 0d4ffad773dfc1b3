package flattened.messageview;

import java.util.BitSet;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.minovel.jmeds.constants.MessageConstants;
import org.minovel.jmeds.explorer3.DPWSExplorer3;
import org.minovel.jmeds.message.Message;
import org.minovel.jmeds.message.discovery.MessageWithDiscoveryData;
import org.minovel.jmeds.message.discovery.SignableMessage;

import flattened.images.ImageFactory;
import flattened.config.ExplorerConfig;
import flattened.model.MessageItemModel;
import flattened.resources.UiResources;

/**
 * Label and color provider for the message table. The text of each column is taken from the
 * message item model according to the column index.
 * 
 * @see ITableLabelProvider
 */
public class MessageLabelProvider implements ITableColorProvider, ITableLabelProvider {

	/* possible background palettes and default background */
	private static Color[][] backgroundPalette;
	/**
	 * The palette and default background are static, so each new provider replaces the colors that
	 * every instance shares.
	 */
	private static Color defaultBackground;

	public MessageLabelProvider() {
		Display display = DPWSExplorer3.display;
		// There are two palettes of five colors each. Row r serves paletteIndex r+1, and the
		// column is the index passed to backgroundForIndex, which ranges from 0 to 4.
		backgroundPalette = new Color[][] {
				{ new Color(display, 97, 158, 168), new Color(display, 161, 173, 178),
					  new Color(display, 189, 236, 255), new Color(display, 145, 110, 70), new Color(display, 227, 216, 204) },
				{ new Color(display, 152, 121, 77), new Color(display, 203, 125, 42),
					  new Color(display, 255, 251, 160), new Color(display, 254, 202, 72), new Color(display, 203, 184, 79) }

		};
		defaultBackground = new Color(display, 255, 255, 255); /* white */
	}

	/**
	 * This method computes the image for each column of each message item.
	 * 
	 * @param element The message item model.
	 * @param columnIndex Index of the corresponding column of this entry.
	 * @return The validation image for column 1, null for all other columns.
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// Elements must be MessageItemModel instances; anything else throws a ClassCastException.
		MessageItemModel messageItem = (MessageItemModel) element;
		Message msg = messageItem.getMessage();
		BitSet imageKey = new BitSet();
		// Exactly one bit is set per call. Status 0 and unsigned messages select bit 1, status 1
		// selects bit 2, status 2 selects bit 3, and status 3 or any other value selects bit 0.
		if (columnIndex == 1) {
			/* The validation state selects the image by a bit in the image key. */
			if (msg instanceof SignableMessage) {
				int status = ((SignableMessage) msg).validateMessage(messageItem.getConnectionInfo(), null);
				switch (status) {
				case SignableMessage.VALIDATION_OK:
					imageKey.set(1);
					return ImageFactory.getImage(imageKey);
				case SignableMessage.VALIDATION_WARNING:
					imageKey.set(2);
					return ImageFactory.getImage(imageKey);
				case SignableMessage.VALIDATION_ERROR:
					imageKey.set(3);
					return ImageFactory.getImage(imageKey);
				case 3:
					imageKey.set(0);
					return ImageFactory.getImage(imageKey);
				default:
					imageKey.set(0);
					return ImageFactory.getImage(imageKey);
				}
			} else if (msg instanceof Message) { /* not signable */
				imageKey.set(1);
				return ImageFactory.getImage(imageKey);
			} else { /* some non-message stuff (exceptions, etc.) */
				// A null message also ends up here, because instanceof is false for null, so it
				// gets bit 0.
				imageKey.set(0);
				return ImageFactory.getImage(imageKey);
			}
		} else
			return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		/* If we have a message model as element, we simply call the functions of the model and
		 * use the corresponding column. */
		MessageItemModel messageItem = (MessageItemModel) element;
		// The column order must match the table columns and the CSV header written by exportToCsv.
		// Any index above 10 yields null.
		switch (columnIndex) {
		case 0: return messageItem.getNumberText();
		case 1: return messageItem.getValidityText();
		case 2: return messageItem.getStartTimeText();
		case 3: return messageItem.getEndTimeText();
		case 4: return messageItem.getDirection();
		case 5: return messageItem.getType();
		case 6: return messageItem.getAction();
		case 7: return messageItem.getFromText();
		case 8: return messageItem.getTo();
		case 9: return messageItem.getMessageId();
		case 10: return messageItem.getDiscardReasonText();
		default: return null;
		}
	}

	@Override
	public void addListener(ILabelProviderListener listener) {}
	@Override
	public void dispose() {}
	@Override
	public boolean isLabelProperty(Object element, String property) { return false; }
	@Override
	public void removeListener(ILabelProviderListener listener) {}

	/**
	 * This method returns the background color to be used for each item.
	 * 
	 * @param element Message item model.
	 * @param columnIndex Index of the column (not used).
	 * @return The color to be used for the background.
	 */
	@Override
	public Color getBackground(Object element, int columnIndex) {
		MessageItemModel messageItem = (MessageItemModel) element;
		Message msg = messageItem.getMessage();
		// Items without a message, and types not listed below, return null, which leaves the
		// table's default background.
		if (msg != null) {
			// Palette columns per type: discovery messages use column 2; Get and GetMetadata use
			// column 0; eventing uses column 4; invoke uses column 1; and faults use column 3.
			if (msg.getType() == MessageConstants.PROBE_MESSAGE) {
				return backgroundForIndex(2);
			} else if (msg.getType() == MessageConstants.PROBE_MATCHES_MESSAGE) {
				return backgroundForIndex(2);
			} else if (msg.getType() == MessageConstants.BYE_MESSAGE) {
				return backgroundForIndex(2);
			} else if (msg.getType() == MessageConstants.HELLO_MESSAGE) {
				return backgroundForIndex(2);
			} else if (msg.getType() == MessageConstants.RESOLVE_MATCHES_MESSAGE) {
				return backgroundForIndex(2);
			} else if (msg.getType() == MessageConstants.RESOLVE_MESSAGE) {
				return backgroundForIndex(2);
			} else if (msg.getType() == MessageConstants.GET_MESSAGE) {
				return backgroundForIndex(0);
			} else if (msg.getType() == MessageConstants.GET_RESPONSE_MESSAGE) {
				return backgroundForIndex(0);
			} else if (msg.getType() == MessageConstants.GET_METADATA_MESSAGE) {
				return backgroundForIndex(0);
			} else if (msg.getType() == MessageConstants.GET_METADATA_RESPONSE_MESSAGE) {
				return backgroundForIndex(0);
			} else if (msg.getType() == MessageConstants.SUBSCRIBE_MESSAGE) {
				return backgroundForIndex(4);
			} else if (msg.getType() == MessageConstants.SUBSCRIBE_RESPONSE_MESSAGE) {
				return backgroundForIndex(4);
			} else if (msg.getType() == MessageConstants.SUBSCRIPTION_END_MESSAGE) {
				return backgroundForIndex(4);
			} else if (msg.getType() == MessageConstants.GET_STATUS_MESSAGE) {
				return backgroundForIndex(4);
			} else if (msg.getType() == MessageConstants.GET_STATUS_RESPONSE_MESSAGE) {
				return backgroundForIndex(4);
			} else if (msg.getType() == MessageConstants.UNSUBSCRIBE_MESSAGE) {
				return backgroundForIndex(4);
			} else if (msg.getType() == MessageConstants.UNSUBSCRIBE_RESPONSE_MESSAGE) {
				return backgroundForIndex(4);
			} else if (msg.getType() == MessageConstants.RENEW_MESSAGE) {
				return backgroundForIndex(4);
			} else if (msg.getType() == MessageConstants.RENEW_RESPONSE_MESSAGE) {
				return backgroundForIndex(4);
			} else if (msg.getType() == MessageConstants.INVOKE_MESSAGE) {
				return backgroundForIndex(1);
			} else if (msg.getType() == MessageConstants.FAULT_MESSAGE) {
				return backgroundForIndex(3);
			}
			return null;
		}
		return null;
	}

	/**
	 * Determine the foreground color for each item.
	 * 
	 * @param element Message item.
	 * @param columnIndex Dummy index. See {@link #getBackground(Object, int)}.
	 * @return The color that is to be used for this item.
	 */
	@Override
	public Color getForeground(Object element, int columnIndex) {
		MessageItemModel messageItem = (MessageItemModel) element;
		Message msg = messageItem.getMessage();
		if (msg != null) {
			// Only messages with discovery data are validated for the text color, and every other
			// message gets the valid color. The image column, by contrast, validates any
			// SignableMessage.
			if (msg instanceof MessageWithDiscoveryData) {
				/* In this case set color according to the validation result: */
				int status = ((MessageWithDiscoveryData)msg).validateMessage(messageItem.getConnectionInfo(), null);
				switch (status) {
				case SignableMessage.VALIDATION_OK: return foregroundForIndex(ExplorerConfig.indexValid);
				case SignableMessage.VALIDATION_WARNING: return foregroundForIndex(ExplorerConfig.indexWarning);
				case SignableMessage.VALIDATION_ERROR: return foregroundForIndex(ExplorerConfig.indexError);
				case 3: return foregroundForIndex(ExplorerConfig.indexUnknown);
				default:
					return foregroundForIndex(ExplorerConfig.indexValid); 
				}
			}
			return foregroundForIndex(ExplorerConfig.indexValid); // default foreground color
		}
		// Index -1 falls through to colorDefault in foregroundForIndex.
		return foregroundForIndex(-1); // default foreground color
	}

	private Color foregroundForIndex(int i) {
		// Indices 0 to 7 map to the numbered resource colors. Any other value, including -1, gives
		// colorDefault.
		switch (i) {
		case 0: return UiResources.color0;
		case 1: return UiResources.color1;
		case 2: return UiResources.color2;
		case 3: return UiResources.color3;
		case 4: return UiResources.color4;
		case 5: return UiResources.color5;
		case 6: return UiResources.color6;
		case 7: return UiResources.color7;
		default: return UiResources.colorDefault;
		}
	}

	/**
	 * @param i Index of the needed background within the selected palette. If no palette is
	 * selected (palette index 0), white is returned.
	 * @return Color for the corresponding index.
	 */
	private Color backgroundForIndex(int i) {
		// For example, paletteIndex 2 with i 4 returns backgroundPalette[1][4]. paletteIndex must
		// stay within 0 to 2 and i within 0 to 4.
		if (ExplorerConfig.paletteIndex == 0)
			return defaultBackground;
		else
			return backgroundPalette[ExplorerConfig.paletteIndex-1][i];
	}

}
