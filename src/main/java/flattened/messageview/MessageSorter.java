package flattened.messageview;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.minovel.jmeds.message.Message;
import org.minovel.jmeds.util.Log;

import flattened.model.MessageItemModel;

/**
 * Sorts the rows of the message table.
 */
public class MessageSorter extends ViewerSorter {
	
	// index of the column to sort by
	private int propertyIndex;
	
	private MessageItemModel item1;
	private MessageItemModel item2;
	// the sorting direction
	private static final int ASCENDING = 1;
	private int direction = ASCENDING;

	/**
	 * Constructor.
	 */
	public MessageSorter() {
		this.propertyIndex = 0;
		direction = ASCENDING;
	}

	/**
	 * Sets the column index used for sorting.
	 * 
	 * @param column the index of the column.
	 */
	public void setColumn(int column) {
		if (column == propertyIndex) {
			// Same column as last sort; toggle the direction
			direction = 1 - direction;
		} else {
			// New column; do an ascending sort
			propertyIndex = column;
			direction = ASCENDING;
		}
	}
	
	/**
	 * Compares two table rows for sorting.
	 * 
	 * @param e1 a message.
	 * @param e2 another message.
	 * @return a number to decide if first message is 
	 * 			placed before the second one.
	 */
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		try {
		int rc = 0;
		item1 = (MessageItemModel) e1;
		item2	= (MessageItemModel) e2;
		Message message1 = null;
		Message message2 = null;
		message1 = item1.getMessage();
		message2 = item2.getMessage();
		  // Determine which column and do the appropriate sort
		  switch (propertyIndex) {
		   case 0:   // numeric item id column
		   {
			   	// Ids are compared as numbers so "10" sorts after "9".
			   	rc = Long.compare(item1.getMessageNumber(), item2.getMessageNumber());
			   break;
		   }
		   case 1:   // Validation Status column
		   {
		     rc = item1.getValidityText().compareTo(item2.getValidityText());
		     break;
		   }
		   case 2:  // Start Time column
		   {
			   rc = Long.compare(item1.getStartTime(), item2.getStartTime());
			   break;
		   }
		   case 3:  // End Time column
		   {
			   rc = Long.compare(item1.getEndTime(), item2.getEndTime());
		     break;
		   }
			 case 4:  // Message incoming or outgoing
		   {
		     
		     // In ascending order, incoming messages come before outgoing ones.
		     if(item1.isIncoming() == item2.isIncoming()) {
		    	 rc = 0;
		     } else if(item1.isIncoming() && !item2.isIncoming()) {
		    		 rc = -1;
		     } else if (!item1.isIncoming() && item2.isIncoming()) {
		    	 rc = 1;
		     }
		     break;
		     
		   }
		   case 5:  // Type column
		   {
			   rc = compareText(item1.getType(), item2.getType());
		     break;
		   }
		   case 6:  // Protocol/Action column
		   {
			   rc = compareText(item1.getAction(), item2.getAction());
		     break;
		   }
		   case 7:  // From column
		   {
			   rc = compareText(item1.getFromText(), item2.getFromText());
		     break;
		   }
		   case 8: // To column
		   {
			   if (item1.getTo() == null && item2.getTo() == null) {
		    		rc = 0;
		    	} else if (item1.getTo() == null && item2.getTo() != null) {
		    		rc = -1;
		    	} else if (item1.getTo() != null && item2.getTo() == null) {
		    		rc = 1;
		    	} else {
			    rc = item1.getTo().compareTo(item2.getTo());
		    	}
			   break;
		   }
		   case 9: // Message ID column
		   {
			   if ( (message1 != null) && (message2 != null) ) {
			    	if (message1.getMessageId() == null && message2.getMessageId() == null) {
			    		rc = 0;
			    	} else if (message1.getMessageId() == null && message2.getMessageId() != null) {
			    		rc = -1;
			    	} else if (message1.getMessageId() != null && message2.getMessageId() == null) {
			    		rc = 1;
			    	} else {
			    		// Message ids are compared by their string form, not numerically.
			    		rc = message1.getMessageId().toString().compareTo(message2.getMessageId().toString());	
			    	}
			    } else if ((message1 == null) && (message2 != null)) {
			    	rc = 1;
			    } else if (message1 != null) {
				   rc = -1;
			    } else {
			    	rc = 0;
			    }
		     break;
		   }
		   case 10: // Discard Reason column
		   {
			   rc = compareText(item1.getDiscardReasonText(), item2.getDiscardReasonText());
			   break;
		   }
		   default:
		     rc = 0;
		  }
		
		// If descending order, flip the direction
		if (direction != ASCENDING) {
			// Negating the result reverses the order for every column, including where nulls are
			// placed.
			rc = -rc;
		}
		return rc;
		} catch (Exception e) {
			// Any exception is logged and the pair is reported as equal, skipping the direction
			// flip.
			Log.printStackTrace(e);
		}
		return 0;
	}

	/**
	 * Compares two texts of a column; a missing text sorts first in ascending order.
	 */
	private static int compareText(String text1, String text2) {
		if (text1 == null || text2 == null) {
			return (text1 == null ? 0 : 1) - (text2 == null ? 0 : 1);
		}
		return text1.compareTo(text2);
	}

}
