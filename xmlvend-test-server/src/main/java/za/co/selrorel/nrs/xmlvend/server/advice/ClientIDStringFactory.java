package za.co.selrorel.nrs.xmlvend.server.advice;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Node;
import nu.xom.Nodes;
import nu.xom.XPathContext;

import za.co.selrorel.nrs.xmlvend.server.XMLVendConstants;

/**
 * This factory can return a ClientID XML Structure as a Single String.
 * 
 *
 */
public class ClientIDStringFactory {

	/**
	 * This method extracts the ClientID from the XML message received
	 * and sorts its attribute values by attribute name.
	 * After the sorting, all attribute values are concatenated into one long string.
	 * This long ClientID string can now be used in matching or storage.
	 * <p>
	 * <ul>
	 * <li>This XML ClientID example
     * <base:clientID
     * base:AttributeOne="2504328931007093679429694806924188131697526720360747452534"
     * base:AttributeTwo="112220030514-15592-50"
     * base:AttributeThree="CASHVEND200-3904067-50"/>
	 * </li>
     * <li>will be converted to
     * 2504328931007093679429694806924188131697526720360747452534CASHVEND200-3904067-50112220030514-15592-50
     * </li>
     * </ul>
	 * </p>
	 * 
	 * @param xmlvendMessage using XOM
	 * @return long string containing ALL attribute values in the ClientID,
	 *         or null if there is no ClientID or it has no attributes
	 */
	public static String getClientIDString(Document xmlvendMessage) {
		String id             = null;
		
		// The query searches the whole document and uses only the first clientID found.
		Nodes clientID = xmlvendMessage.query("//base:clientID", xpc);
		if(clientID.size()>0) {
			Node c         = clientID.get(0);
        
			// "@*" selects every attribute of the element, including any namespace-qualified ones.
			Nodes n = c.query("@*", xpc);
			if(n.size()>0) {
				// attributes not sorted, let's sort them by name
				SortedMap<String,String> map = new TreeMap<String,String>();
				for(int i = 0; i < n.size(); i++) {
					Attribute attribute = (Attribute)n.get(i);
					map.put(attribute.getLocalName(), attribute.getValue());
				}
				 
				// generate ID based on order attribute values:
				// 420AB45F45601234
				id = "";
				for(Map.Entry<String,String> entry: map.entrySet() ) {
					id += entry.getValue();
				}
			}
		}
		return id;
	}
	
	private static XPathContext xpc = 
		new XPathContext("base", XMLVendConstants.XMLVEND_BASE_NAMESPACE);
}
