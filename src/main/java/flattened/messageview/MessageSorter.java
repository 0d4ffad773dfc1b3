package flattened.messageview;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.minovel.jmeds.constants.MessageConstants;
import org.minovel.jmeds.message.Message;
import org.minovel.jmeds.util.Log;

import flattened.model.MessageItem;

/**
 * Sorts the rows of the message table.
 */
public class MessageSorter extends ViewerSorter {
	
	// index of the column to sort by
	private int propertyIndex;
	
	private MessageItem item1;
	private MessageItem item2;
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
		item1 = (MessageItem) e1;
		item2	= (MessageItem) e2;
		Message message1 = null;
		Message message2 = null;
		message1 = item1.getMessage();
		message2 = item2.getMessage();
		  // Determine which column and do the appropriate sort
		  switch (propertyIndex) {
		   case 0:   // numeric item id column
		   {
			   	// Ids are parsed as integers so "10" sorts after "9". A non-numeric id throws, and
			   	// the catch below treats the pair as equal.
			   	Integer id1 = Integer.parseInt(item1.getId());
			   	Integer id2 = Integer.parseInt(item2.getId());
			   	rc = id1.compareTo(id2);
			   break;
		   }
		   case 1:   // Validation Status column
		   {
		     String validationStatus1 = item1.getValidationStatus();
		     String validationStatus2 = item2.getValidationStatus();
		     // A null status or address in these columns throws, and the pair is then treated as
		     // equal.
		     rc = validationStatus1.compareTo(validationStatus2);
		     break;
		   }
		   case 2:  // Sender Address column
		   {
			   rc = item1.getSenderAddress().compareTo(item2.getSenderAddress());
			   break;
		   }
		   case 3:  // Receiver Address column
		   {
			   rc = item1.getReceiverAddress().compareTo(item2.getReceiverAddress());		   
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
		   case 5:  // Message Class Name column
		   {
		        if ( (message1 != null) && (message2 != null) ) {
		        	String simpleName1 = null;
		        	String simpleName2 = null;
		        	simpleName1 = message1.getClass().getSimpleName();
		        	simpleName2 = message2.getClass().getSimpleName();
		        	rc = simpleName1.compareTo(simpleName2);
		        } else if ((message1 == null) && (message2 != null)) {
		         	// A row without a parsed message sorts after one that has a message.
		         	rc = 1;
		        } else if (message2 == null) {
		           rc = -1;
		        } else rc = 0;
		     break;
		   }
		   case 6:  // Message Type column
		   {
		     if ( (message1 != null) && (message2 != null) ) {
		        rc = MessageConstants.getMessageNameForType(message1.getType()).compareTo(MessageConstants.getMessageNameForType(message2.getType()));
		     } else if ((message1 == null) && (message2 != null)) {
		     	rc = 1;
		     } else if (message2 == null) {
		        rc = -1;
		     } else rc = 0;
		     break;
		   }
		   case 7:  // Issuer Address column
		   {
		    	if (item1.getIssuerAddress() == null && item2.getIssuerAddress() == null) {
		    		rc = 0;
		    	} else if (item1.getIssuerAddress() == null && item2.getIssuerAddress() != null) {
		    		// Unlike the message columns, a null issuer sorts first in ascending order.
		    		// The To column does the same.
		    		rc = -1;
		    	} else if (item1.getIssuerAddress() != null && item2.getIssuerAddress() == null) {
		    		rc = 1;
		    	} else {
		    		rc = item1.getIssuerAddress().compareTo(item2.getIssuerAddress());	
		    	}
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
			    } else if (message2 == null) {
				   rc = -1;
			    } else {
			    	rc = 0;
			    }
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

}
