/*
 * Builds a read-only SWT tree that shows the fields of one captured message as name/value rows.
 * The constructor stores the message and then calls createControls, which adds a "General
 * Attributes" node from the message header. It then picks one type-specific helper by instanceof
 * checks, and that helper adds rows or sub-nodes under a "Specific Attributes" node. Every helper
 * fills one shared TreeMap and hands it to addMapItems, which turns each entry into a child item;
 * callers clear the map between groups so rows never carry over. At the end every node is expanded
 * and both columns are sized to their content.
 */
package flattened.messageview;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.minovel.jmeds.constants.MessageConstants;
import org.minovel.jmeds.message.FaultMessage;
import org.minovel.jmeds.message.InvokeMessage;
import org.minovel.jmeds.message.Message;
import org.minovel.jmeds.message.discovery.HelloMessage;
import org.minovel.jmeds.message.discovery.ProbeMatch;
import org.minovel.jmeds.message.discovery.ProbeMatchesMessage;
import org.minovel.jmeds.message.discovery.ProbeMessage;
import org.minovel.jmeds.message.eventing.GetStatusMessage;
import org.minovel.jmeds.message.eventing.GetStatusResponseMessage;
import org.minovel.jmeds.message.eventing.RenewMessage;
import org.minovel.jmeds.message.eventing.RenewResponseMessage;
import org.minovel.jmeds.message.eventing.SubscribeMessage;
import org.minovel.jmeds.message.eventing.SubscribeResponseMessage;
import org.minovel.jmeds.message.eventing.UnsubscribeMessage;
import org.minovel.jmeds.message.eventing.UnsubscribeResponseMessage;
import org.minovel.jmeds.message.metadata.GetMessage;
import org.minovel.jmeds.message.metadata.GetMetadataMessage;
import org.minovel.jmeds.message.metadata.GetMetadataResponseMessage;
import org.minovel.jmeds.message.metadata.GetResponseMessage;
import org.minovel.jmeds.types.Delivery;
import org.minovel.jmeds.types.DiscoveryData;
import org.minovel.jmeds.types.HostMData;
import org.minovel.jmeds.types.HostedMData;
import org.minovel.jmeds.types.RelationshipMData;
import org.minovel.jmeds.types.ThisDeviceMData;
import org.minovel.jmeds.types.ThisModelMData;
import org.minovel.jmeds.types.XAddressInfoSet;

/**
 * Shows the details of a selected message.
 */
public class MessageDetailView extends Composite {
	
	/**
	 * Set once in the constructor and read by createControls and every helper it calls to decide
	 * which rows to show.
	 */
	private final Message message;
	/**
	 * Text shown in the Value column whenever a collected value is null, so a missing field still
	 * gets a visible row.
	 */
	private static final String NOT_AVAILABLE = "N/A";
	
	/**
	 * Constructor of the Detail view.
	 * Initializes the detail view for a message.
	 * 
	 * @param parent the view of the parent.
	 * @param style the data input style of the detail view.
	 * @param message the selected message.
	 */
	public MessageDetailView(Composite parent, int style, Message message, String comManId) {
		// The message must be stored before createControls runs, because createControls reads this
		// field straight away.
		super(parent, style);
		this.message = message;
		createControls();
	}
	
	/**
	 * Creates the table with message attributes.
	 * In a Tree widget fixed keys, corresponding to the attribute's
	 * description, in the first column and the dynamic values in the second
	 * column is added.
	 * To separate common and specific attributes each type of values is
	 * added to a separate tree item.
	 */
	protected void createControls() {
		
		// A single-column grid whose only child is the tree, which fills it through
		// GridData.FILL_BOTH.
		GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = true;
		setLayout(layout);
		
		Tree tree = new Tree(this, SWT.BORDER);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		tree.setHeaderVisible(true);
		
		TreeColumn col1 = new TreeColumn(tree, SWT.LEFT);
        col1.setText("Name");
        TreeColumn col2 = new TreeColumn(tree, SWT.LEFT);
        col2.setText("Value");
        
        // One map is reused for every group of rows. Because it is a TreeMap, rows come out in
        // ascending key order, not in the order they were put. For example, the general group
        // shows Action, AppSequence, MessageId, ReferenceParameters, RelatesTo, ReplyTo, To.
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        
        // add general attributes
        TreeItem itemGeneralAtt = new TreeItem(tree, SWT.NONE);
        itemGeneralAtt.setText(0, "General Attributes");
        // Action is not read from the header; it is the display name that MessageConstants derives
        // from the message type.
        map.put("Action", MessageConstants.getMessageNameForType(message.getType()));
        map.put("AppSequence", message.getHeader().getAppSequence());
        map.put("MessageId", message.getHeader().getMessageId());
        map.put("RelatesTo", message.getHeader().getRelatesTo());
        map.put("To", message.getHeader().getTo());
        map.put("ReplyTo", message.getHeader().getReplyTo());
        map.put("ReferenceParameters", message.getHeader().getReferenceParameters());
        
        addMapItems(map, itemGeneralAtt);
        // Clearing here is needed because the specific helpers put their own keys into the same
        // map; without it, the header rows would reappear under "Specific Attributes".
        map.clear();
        
        // add specific attributes
       if (message instanceof ProbeMessage) {
       	TreeItem itemSpecificAtt = new TreeItem(tree, SWT.NONE);
       	itemSpecificAtt.setText(0, "Specific Attributes");
       	addProbeAttributes(itemSpecificAtt, map, (ProbeMessage)message);
       } else if (message instanceof ProbeMatchesMessage) {
       	TreeItem itemSpecificAtt = new TreeItem(tree, SWT.NONE);
       	itemSpecificAtt.setText(0, "Specific Attributes");
       	addProbeMatchesAttributes(itemSpecificAtt, map, (ProbeMatchesMessage)message);
       } else if (message instanceof HelloMessage) {
       	TreeItem itemSpecificAtt = new TreeItem(tree, SWT.NONE);
       	itemSpecificAtt.setText(0, "Specific Attributes");
       	addHelloAttributes(itemSpecificAtt, map, (HelloMessage) message);
       } else if (message instanceof GetMessage) {
       	// no specific attributes shown
       } else if (message instanceof GetResponseMessage) {
       	TreeItem itemSpecificAtt = new TreeItem(tree, SWT.NONE);
       	itemSpecificAtt.setText(0, "Specific Attributes");
       	addGetResponseAttributes(itemSpecificAtt, map, (GetResponseMessage)message);
       } else if (message instanceof GetMetadataMessage) {
       	TreeItem itemSpecificAtt = new TreeItem(tree, SWT.NONE);
       	itemSpecificAtt.setText(0, "Specific Attributes");
       	addGetMetadataAttributes(itemSpecificAtt, map, (GetMetadataMessage) message);
       } else if (message instanceof GetMetadataResponseMessage) {
       	TreeItem itemSpecificAtt = new TreeItem(tree, SWT.NONE);
       	itemSpecificAtt.setText(0, "Specific Attributes");
       	addGetMetadataResponseAttributes(itemSpecificAtt, map, (GetMetadataResponseMessage) message);
       } else if (message instanceof InvokeMessage) {
       	TreeItem itemSpecificAtt = new TreeItem(tree, SWT.NONE);
       	itemSpecificAtt.setText(0, "Specific Attributes");
       	addInvokeAttributes(itemSpecificAtt, map, (InvokeMessage) message);
       } else if (message instanceof SubscribeMessage) {
       	TreeItem itemSpecificAtt = new TreeItem(tree, SWT.NONE);
       	itemSpecificAtt.setText(0, "Specific Attributes");
       	addSubscribeAttributes(itemSpecificAtt, map, (SubscribeMessage) message);
       } else if (message instanceof SubscribeResponseMessage) {
       	TreeItem itemSpecificAtt = new TreeItem(tree, SWT.NONE);
       	itemSpecificAtt.setText(0, "Specific Attributes");
       	addSubscribeResponseAttributes(itemSpecificAtt, map, (SubscribeResponseMessage) message);
       } else if (message instanceof UnsubscribeMessage) {
       	// no specific attributes shown
       } else if (message instanceof UnsubscribeResponseMessage) {
       	// no specific attributes shown
       } else if (message instanceof RenewMessage) {
       	TreeItem itemSpecificAtt = new TreeItem(tree, SWT.NONE);
       	itemSpecificAtt.setText(0, "Specific Attributes");
       	addRenewAttributes(itemSpecificAtt, map, (RenewMessage)message);
       } else if (message instanceof RenewResponseMessage) {
       	TreeItem itemSpecificAtt = new TreeItem(tree, SWT.NONE);
       	itemSpecificAtt.setText(0, "Specific Attributes");
       	addRenewResponseAttributes(itemSpecificAtt, map, (RenewResponseMessage)message);
       } else if (message instanceof GetStatusMessage) {
       	// no specific attributes shown
       } else if (message instanceof GetStatusResponseMessage) {
       	TreeItem itemSpecificAtt = new TreeItem(tree, SWT.NONE);
       	itemSpecificAtt.setText(0, "Specific Attributes");
       	addGetStatusResponseAttributes(itemSpecificAtt, map, (GetStatusResponseMessage)message);
       } else if (message instanceof FaultMessage) {
       	TreeItem itemSpecificAtt = new TreeItem(tree, SWT.NONE);
       	itemSpecificAtt.setText(0, "Specific Attributes");
       	addFaultAttributes(itemSpecificAtt, map, (FaultMessage)message);
       }
       // Expansion runs only after every item has been created, so nested nodes added by the
       // helpers are expanded too. The columns are packed afterwards so their widths fit the texts
       // of all rows.
       expandTree(tree);
       col1.pack();
       col2.pack();
	}
	
	
	/**
	 * Adds <code>TreeItem</code> items to a tree node.
	 * Iterates all entries of the <code>TreeMap</code> and adds
	 * them to the tree node.  
	 * 
	 * @param map the <code>TreeMap</code> with key value pairs.
	 * @param parent the parent node.
	 */
	private void addMapItems(TreeMap<String, Object> map, TreeItem parent) {
		// A null or empty map adds no children, so a group header created by the caller stays
		// without entries.
		if (map == null || map.isEmpty()) {
			return;
		}
		// Walks the keys in the map's sorted order. The map is not cleared here; the caller
		// decides when to clear it.
		for (Iterator<String> it = map.keySet().iterator(); it.hasNext();) {
			String key = it.next();
			Object val = map.get(key);
			TreeItem entryItem = new TreeItem(parent, SWT.NONE);
        entryItem.setText(0, key);
        // A null value becomes NOT_AVAILABLE; any other value is shown through its toString.
        entryItem.setText(1, val != null ? val.toString() : NOT_AVAILABLE);
		}
	}
	
	
	
	/**
	 * Expand all nodes within a tree.
	 *  
	 * @param tree the tree.
	 */
	private void expandTree(Tree tree) {
		// Only top-level items are fetched here; expandItem recurses into each of them.
		TreeItem[] treeItems = tree.getItems();
		for (TreeItem treeItem : treeItems) {
			expandItem(treeItem);
		}
	}
	
	
	/**
	 * Expand all sub nodes for this node.
	 * @param treeItem the item.
	 */
	private void expandItem(TreeItem treeItem) {
		// Depth-first: each item is expanded, and then each of its children is handled the same
		// way, down to the leaves.
		treeItem.setExpanded(true);
		TreeItem[] treeItems = treeItem.getItems();
		for (TreeItem treeItem2 : treeItems) {
			expandItem(treeItem2);
		}
	}
	
	/**
	 * Adds a relationship subtree only when one is present. The "ThisDevice Metadata" and
	 * "ThisModel Metadata" headers are always added, and stay empty when the matching data is
	 * null.
	 */
	private void addGetResponseAttributes(TreeItem parentTreeItem, TreeMap<String, Object> map, GetResponseMessage getResponseMsg) {
		RelationshipMData relationshipMData = getResponseMsg.getRelationship();
		ThisDeviceMData thisDeviceMData = getResponseMsg.getThisDevice();
		ThisModelMData thisModelMData = getResponseMsg.getThisModel();
		
		if (relationshipMData != null) {
			addRelationshipAttributes(parentTreeItem, map, relationshipMData);
		}
		// The relationship helper leaves the map empty, so these device rows start from a clean
		// map.
		TreeItem itemThisDeviceMetadataAtt = new TreeItem(parentTreeItem, SWT.NONE);
      itemThisDeviceMetadataAtt.setText(0, "ThisDevice Metadata");
		if(thisDeviceMData != null) {
			map.put("Firmware Version", thisDeviceMData.getFirmwareVersion());
			map.put("Friendly Names", thisDeviceMData.getFriendlyNames());			
			map.put("Serial Number", thisDeviceMData.getSerialNumber());
		}
		addMapItems(map, itemThisDeviceMetadataAtt);
		// Cleared so the device keys do not show up again among the model rows below.
		map.clear();
		
		TreeItem itemThisModelMetadataAtt = new TreeItem(parentTreeItem, SWT.NONE);
		itemThisModelMetadataAtt.setText(0, "ThisModel Metadata");
		if (thisModelMData != null) {
			map.put("Manufacturer Names", thisModelMData.getManufacturerNames());
			map.put("Manufacturer URL", thisModelMData.getManufacturerUrl());
			map.put("Model Names", thisModelMData.getModelNames());
			map.put("Model Number", thisModelMData.getModelNumber());
			map.put("Model URL", thisModelMData.getModelUrl());
			map.put("Presentation URL", thisModelMData.getPresentationUrl());
		}
		addMapItems(map, itemThisModelMetadataAtt);
		map.clear();
	}
	
	/**
	 * Puts Mode and NotifyTo under a "Delivery" child node, then clears the map so the caller can
	 * add its own rows to the parent.
	 */
	private void addDeliveryAttributes(TreeItem parentTreeItem, TreeMap<String, Object> map, Delivery delivery) {
		TreeItem itemDeliveryAtt = new TreeItem(parentTreeItem, SWT.NONE);
      itemDeliveryAtt.setText(0, "Delivery");
      map.put("Mode", delivery.getMode());
      map.put("NotifyTo", delivery.getNotifyTo());
      addMapItems(map, itemDeliveryAtt);
      map.clear();
	}
	
	/**
	 * Builds a "Relationship Metadata" node with its Type row. Under it go an optional "Host
	 * Metadata" node and one "Hosted Metadata" node for each hosted entry. The map is left empty
	 * on return.
	 */
	private void addRelationshipAttributes(TreeItem parentTreeItem, TreeMap<String, Object> map, RelationshipMData relationshipMData) {
		TreeItem itemRelationshipMetadataAtt = new TreeItem(parentTreeItem, SWT.NONE);
      itemRelationshipMetadataAtt.setText(0, "Relationship Metadata");
      map.put("Type", relationshipMData.getType());
      addMapItems(map, itemRelationshipMetadataAtt);
      map.clear();
      
      HostMData hostMData = relationshipMData.getHost();
      if (hostMData != null) {
      	TreeItem itemHostMDataAtt = new TreeItem(itemRelationshipMetadataAtt, SWT.NONE);
         itemHostMDataAtt.setText(0, "Host Metadata");
         map.put("Endpoint Reference", hostMData.getEndpointReference());
         map.put("Types", hostMData.getTypes());
         addMapItems(map, itemHostMDataAtt);
      }
      // This clear sits outside the host check, so the map is empty before the hosted loop whether
      // or not a host was present.
      map.clear();
      Collection<HostedMData> colHostedMData = relationshipMData.getHosted();
      if (colHostedMData != null) {
      	for (Iterator<HostedMData> it = colHostedMData.iterator(); it.hasNext();) {
				HostedMData hostedMData = it.next();
				// Each hosted entry gets its own node with the same label, so several hosted
				// services appear as sibling nodes.
				TreeItem itemHostedMDataAtt = new TreeItem(itemRelationshipMetadataAtt, SWT.NONE);
            itemHostedMDataAtt.setText(0, "Hosted Metadata");
            map.put("Endpoint References", hostedMData.getEprInfoSet());
            map.put("ServiceId", hostedMData.getServiceId());
            map.put("Types", hostedMData.getTypes());
            addMapItems(map, itemHostedMDataAtt);
            // Cleared on every pass so one hosted entry's values never show under the next one.
            map.clear();
			}
      }
	}
	
	
	/**
	 * Puts all discovery fields under a "DiscoveryData" child of the specific node.
	 */
	private void addHelloAttributes(TreeItem parentTreeItem, TreeMap<String, Object> map, HelloMessage helloMsg) {
		DiscoveryData discoveryData = helloMsg.getDiscoveryData();
		TreeItem itemDiscoveryDataAtt = new TreeItem(parentTreeItem, SWT.NONE);
		itemDiscoveryDataAtt.setText(0, "DiscoveryData");
		map.put("Endpoint Reference", discoveryData.getEndpointReference());
		map.put("Metadata Version", discoveryData.getMetadataVersion());
      map.put("Scopes", discoveryData.getScopes());
      map.put("Types", discoveryData.getTypes());
      XAddressInfoSet discoveryXAddressInfos = discoveryData.getDiscoveryXAddressInfoSet();
      // When the discovery-specific address set has entries, it is merged with the regular
      // addresses into a new set. That way the regular set returned by getXAddressInfoSet is not
      // changed by addAll. Otherwise only the regular set is shown.
      if (discoveryXAddressInfos != null && discoveryXAddressInfos.size() > 0) {
			XAddressInfoSet mixed = new XAddressInfoSet(discoveryData.getXAddressInfoSet());
			mixed.addAll(discoveryXAddressInfos);
			map.put("XAddresses", mixed);
		} else {
			map.put("XAddresses", discoveryData.getXAddressInfoSet());
		}
      addMapItems(map, itemDiscoveryDataAtt);
	}
	
	
	/**
	 * With no matches, the "Specific Attributes" header that createControls already added stays
	 * empty.
	 */
	private void addProbeMatchesAttributes(TreeItem parentTreeItem, TreeMap<String, Object> map, ProbeMatchesMessage probeMatchesMsg) {
		Collection<ProbeMatch> probeMatches = probeMatchesMsg.getProbeMatches();
		if (probeMatches == null || probeMatches.isEmpty()) {
			return;
		}
		for (Iterator<ProbeMatch> it = probeMatches.iterator(); it.hasNext();) {
			ProbeMatch probeMatch = it.next();
			// One "ProbeMatch" node per match. The map is not cleared between passes, but all five
			// keys are put again each time, so every node shows exactly this match's values.
			TreeItem itemProbeMatchAtt = new TreeItem(parentTreeItem, SWT.NONE);
			itemProbeMatchAtt.setText(0, "ProbeMatch");
			map.put("Endpoint Reference", probeMatch.getEndpointReference());
			map.put("Metadata Version", probeMatch.getMetadataVersion());
			map.put("Scopes", probeMatch.getScopes());
			map.put("Types", probeMatch.getTypes());
			
			XAddressInfoSet discoveryXAddressInfos = probeMatch.getDiscoveryXAddressInfoSet();
			// Same merge as for Hello: the discovery addresses are added to a copy of the regular
			// set only when there is at least one.
			if (discoveryXAddressInfos != null && discoveryXAddressInfos.size() > 0) {
				XAddressInfoSet mixed = new XAddressInfoSet(probeMatch.getXAddressInfoSet());
				mixed.addAll(discoveryXAddressInfos);
				map.put("XAddresses", mixed);
			} else {
				map.put("XAddresses", probeMatch.getXAddressInfoSet());
			}
			addMapItems(map, itemProbeMatchAtt);
		}	
	}
	
	
	/**
	 * Probe rows go directly under the specific header, with no extra node.
	 */
	private void addProbeAttributes(TreeItem parentTreeItem, TreeMap<String, Object> map, ProbeMessage probeMsg) {
		map.put("Scopes", probeMsg.getScopes());
		map.put("Types", probeMsg.getDeviceTypes());
		addMapItems(map, parentTreeItem);
	}
	
	private void addGetMetadataAttributes(TreeItem parentTreeItem, TreeMap<String, Object> map, GetMetadataMessage getMDataRequestMsg) {
		map.put("Dialect", getMDataRequestMsg.getDialect());
		map.put("Identifier", getMDataRequestMsg.getIdentifier());
		addMapItems(map, parentTreeItem);
	}
	
	/**
	 * The relationship node is created before the reference and location rows, and tree items keep
	 * their creation order, so it appears above them. The relationship helper leaves the map
	 * empty, so only the two rows below are added here.
	 */
	private void addGetMetadataResponseAttributes(TreeItem parentTreeItem, TreeMap<String, Object> map, GetMetadataResponseMessage getMDataResponseMsg) {
		if (getMDataResponseMsg.getRelationship() != null) {
			addRelationshipAttributes(parentTreeItem, map, getMDataResponseMsg.getRelationship());
		}
		map.put("Metadata References", getMDataResponseMsg.getMetadataReferences());
		map.put("Metadata Locations", getMDataResponseMsg.getMetadataLocations());
		addMapItems(map, parentTreeItem);
	}
	
	private void addInvokeAttributes(TreeItem parentTreeItem, TreeMap<String, Object> map, InvokeMessage invokeMsg) {
		// The whole invocation content becomes one row, with its toString as the text.
		map.put("Parameters", invokeMsg.getContent());
		addMapItems(map, parentTreeItem);
	}
	
	private void addSubscribeAttributes(TreeItem parentTreeItem, TreeMap<String, Object> map, SubscribeMessage subscribeMsg) {
		// Delivery goes into its own child node first and clears the map afterwards, so EndTo,
		// Expires and Filter are the only rows added directly to the parent.
		addDeliveryAttributes(parentTreeItem, map, subscribeMsg.getDelivery());
      map.put("EndTo", subscribeMsg.getEndTo());
      map.put("Expires", subscribeMsg.getExpires());
      map.put("Filter", subscribeMsg.getFilter());
      addMapItems(map, parentTreeItem);
         
	}
	
	private void addSubscribeResponseAttributes(TreeItem parentTreeItem, TreeMap<String, Object> map, SubscribeResponseMessage subscribeResponseMsg) {
		// Rows in sorted order are Expires, then SubscriptionManager.
		map.put("SubscriptionManager", subscribeResponseMsg.getSubscriptionManagerEpr());
      map.put("Expires", subscribeResponseMsg.getExpires());
      addMapItems(map, parentTreeItem);
	}
	
	private void addRenewAttributes(TreeItem parentTreeItem, TreeMap<String, Object> map, RenewMessage renewMsg) {
		// A renew request shows only its requested expiry.
		map.put("Expires", renewMsg.getExpires());
		addMapItems(map, parentTreeItem);
	}
	
	private void addRenewResponseAttributes(TreeItem parentTreeItem, TreeMap<String, Object> map, RenewResponseMessage renewResponseMsg) {
		// A renew response shows only the granted expiry.
		map.put("Expires", renewResponseMsg.getExpires());
		addMapItems(map, parentTreeItem);
	}
	
	private void addGetStatusResponseAttributes(TreeItem parentTreeItem, TreeMap<String, Object> map, GetStatusResponseMessage getStatusResponseMsg) {
		// A status response shows only the current expiry.
		map.put("Expires", getStatusResponseMsg.getExpires());
		addMapItems(map, parentTreeItem);
	}
	
	private void addFaultAttributes(TreeItem parentTreeItem, TreeMap<String, Object> map, FaultMessage faultMsg) {
		// Because the keys are sorted, these rows show as Code, Detail, Reason, Subcode,
		// Subsubcode, not in the order they are put.
		map.put("Code", faultMsg.getCode());
		map.put("Subcode", faultMsg.getSubcode());
		map.put("Subsubcode", faultMsg.getSubsubcode());
		map.put("Reason", faultMsg.getReason());
		map.put("Detail", faultMsg.getDetail());
		addMapItems(map, parentTreeItem);
	}
	
}
