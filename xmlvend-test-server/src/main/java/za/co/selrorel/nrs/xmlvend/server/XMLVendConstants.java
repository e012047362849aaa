/*
 * Namespace URIs used across the server: three XMLVend 2.1 schema namespaces and the standard XML
 * Schema instance namespace.
 */
package za.co.selrorel.nrs.xmlvend.server;

/**
 * Contains basic namespace URIs, etc.
 * 
 */
public class XMLVendConstants {

	/**
	 * ClientIDStringFactory binds its XPath prefix "base" to this namespace.
	 */
	public static final String XMLVEND_BASE_NAMESPACE       = "http://www.nrs.selrorel.co.za/xmlvend/base/2.1/schema";
	public static final String XMLVEND_REVENUE_NAMESPACE    = "http://www.nrs.selrorel.co.za/xmlvend/revenue/2.1/schema";
	public static final String XMLVEND_METER_NAMESPACE      = "http://www.nrs.selrorel.co.za/xmlvend/meter/2.1/schema";
	public static final String SCHEMA_INSTANCE_NAMESPACE    = "http://www.w3.org/2001/XMLSchema-instance";
	
	
}
