/*
 * Fills a LastRespAdviceReq response template with a stored earlier response. It finds the
 * base:lastResponse element directly under the template root, copies the stored message's root,
 * and puts it in place of the placeholder, renamed to b0:lastResponse in the XMLVend base
 * namespace and given an xsi:type naming its type. A stored SOAP fault is handled separately: its
 * XMLVend fault is taken from the detail element and typed as b0:XMLVendFaultResp. The template
 * passed in is changed in place and returned.
 */
package za.co.selrorel.nrs.xmlvend.server;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import nu.xom.Attribute;
import nu.xom.Element;
import nu.xom.Nodes;
import nu.xom.XPathContext;

import org.apache.log4j.Logger;

import za.co.milatia.framework.impl.ooxml.basic.types.MessageTypeExtractor;
import za.co.milatia.framework.impl.ooxml.basic.util.NamespaceMap;
import za.co.milatia.framework.ooxml.XMLMessage;
import za.co.milatia.framework.ooxml.types.SchemaType;

/**
 * Builds a lastResponse root element from a template and
 * a stored response
 */
public class LastResponseAssembler
{
    public XMLMessage buildLastResponse(
        XMLMessage responseWrapper, XMLMessage lastResponse) 
        throws NoPlaceHolderException, Exception
    {
        Nodes results = responseWrapper.getMessage().query( "/*/base:lastResponse", xpContext );
        // Only the first match is used. A template without a placeholder fails here, before
        // anything is modified.
        if ( results.size() < 1 )
        {
            throw new NoPlaceHolderException();
        }

        Element placeholder = (Element)results.get( 0 );
        // Copied so that renaming it and adding attributes leave the stored message unchanged for
        // later advice requests.
        Element lastResponseRoot = (Element)lastResponse.getMessage().getRootElement().copy();

        String rootName = lastResponseRoot.getQualifiedName();

        Element xmlvendFault = null;

        // A stored SOAP fault: insert the XMLVend fault from its detail element
        if(rootName.contains("soap:Fault"))
        {
            String name = "";
            // Counts child elements only; with no child elements, the get(-1) below throws
            // IndexOutOfBoundsException. This branch is taken only when the qualified name
            // literally contains soap:Fault, so a fault written with another prefix goes to the
            // else branch.
            int elementCount = lastResponseRoot.getChildElements().size();

            logger.debug("Element: " + rootName);
            logger.debug("No. child elements: " + elementCount);

            // This assumes the last child element of the fault is the detail element and the
            // detail's last child element is the XMLVend fault. Text such as indentation is skipped.
            Element detail = lastResponseRoot.getChildElements().get(elementCount-1);

            name = detail.getQualifiedName();

            elementCount = detail.getChildElements().size();
            logger.debug("Element: " + name);
            logger.debug("No. child elements: " + elementCount);

            // Copied again because XOM will not insert a node that still has a parent; the copy
            // can be attached to the template.
            xmlvendFault = (Element) detail.getChildElements().get(elementCount-1).copy();

            name = xmlvendFault.getQualifiedName();
            // Unlike the counts above, getChildCount includes text and other non-element children,
            // so this logged number can be larger.
            elementCount = xmlvendFault.getChildCount();
            logger.debug("Element: " + name);
            logger.debug("No. child elements: " + elementCount);

            // Whatever the fault element was called, it becomes b0:lastResponse; only its name
            // changes, while its content and attributes stay.
            xmlvendFault.setLocalName("lastResponse");
            xmlvendFault.setNamespaceURI(XMLVendConstants.XMLVEND_BASE_NAMESPACE);
            xmlvendFault.setNamespacePrefix("b0");
            
            logger.debug("lastResponse (XMLVendFault)namespace prefix: " + xmlvendFault.getNamespacePrefix());

            responseWrapper.getMessage().getRootElement().replaceChild(placeholder, xmlvendFault);

            //Need to add xmlns (i.e. namespace) after replaceChild

            NamespaceMap nsMap = new NamespaceMap(lastResponse.getMessage().getRootElement());

            // The declarations come from the stored message's root, the soap:Fault element, and
            // are redeclared on the detached fault so that prefixes used inside it still resolve.
            Map<String, String> namespaceMap = nsMap.getAllNamespaces();

            Iterator<String> it = namespaceMap.values().iterator();

            while (it.hasNext())
            {
                String mySpace = it.next();

                Set<String> myPrefix = nsMap.getPrefixesForNamespace(mySpace);

                //Prefix cannot be null so default to another
                String prefix = "xx";

                // A namespace with no known prefix keeps the xx default.
                if(myPrefix.size() < 1)
                {
                    logger.debug("No prefix can be found for :" + mySpace);
                }
                else
                {
                    // When one namespace has several prefixes, the last one in the set's iteration
                    // order wins.
                    for (String p : myPrefix)
                    {
                        prefix = p;
                    }
                }

                logger.debug("Fault prefix:namespaces: " + prefix+":"+mySpace);

                xmlvendFault.addNamespaceDeclaration(prefix, mySpace);
            }

            // b0 matches the prefix just given to the fault element, so the type name resolves in
            // the base namespace.
            String qualifiedTypeName = "b0:XMLVendFaultResp";

            Attribute typeAttribute = new Attribute( "type", qualifiedTypeName );

            // Placing the attribute in the schema-instance namespace makes it xsi:type.
            typeAttribute.setNamespace("xsi", XMLVendConstants.SCHEMA_INSTANCE_NAMESPACE);

            xmlvendFault.addAttribute(typeAttribute);
                        
        }
        else
        {
            // Non-fault case: the whole copied root is renamed and inserted.
            lastResponseRoot.setLocalName("lastResponse");
            lastResponseRoot.setNamespaceURI(XMLVendConstants.XMLVEND_BASE_NAMESPACE);
            lastResponseRoot.setNamespacePrefix("b0");
            logger.debug("lastResponseRoot namespace prefix: " + lastResponseRoot.getNamespacePrefix());

            responseWrapper.getMessage().getRootElement().replaceChild(placeholder, lastResponseRoot);

            SchemaType responseType = lastResponse.getType();
            logger.debug("Last response type: " + responseType);
            // This check runs after the placeholder has already been replaced, so when it throws,
            // the template has already been changed.
            if ( responseType == null )
            {
                throw new Exception("Last response message has no schema type, unable to correctly insert");
            }
            //Set the namespace correctly in the response (instead of just blindly accepting
            // what was there).
            NamespaceMap nsMap = new NamespaceMap( responseWrapper.getMessage().getRootElement() );
            // Looks up the prefixes declared from the template root, which now contains the
            // inserted element, for the stored type's namespace.
            Set<String> prefixes = nsMap.getPrefixesForNamespace(responseType.getName().getNameSpace());
            String prefix = "xx";
            if ( prefixes.size() < 1 )
            {
                // With no prefix in scope, xx is declared on the inserted element itself for that
                // namespace.
                lastResponseRoot.addNamespaceDeclaration( prefix, responseType.getName().getNameSpace() );
                logger.debug("Unknown, namespace, adding new namespace and prefix: " + prefix+":"+responseType.getName().getNameSpace());
            }
            else
            {
                for ( String p : prefixes )
                {
                    prefix = p;
                }
            }

            logger.debug("Prefix used: " + prefix);
            
            // For example, with no existing prefix and a type named CreditVendResp, the attribute
            // becomes xsi:type="xx:CreditVendResp".
            String qualifiedTypeName = prefix + ":" + responseType.getName().getName();

            Attribute typeAttribute = new Attribute( "type", qualifiedTypeName );

            typeAttribute.setNamespace("xsi", XMLVendConstants.SCHEMA_INSTANCE_NAMESPACE);

            lastResponseRoot.addAttribute(typeAttribute);
        }

        return responseWrapper;
    }

    /**
     * Binds the prefix base so the placeholder query can be evaluated.
     */
    private XPathContext xpContext = new XPathContext( "base",
            XMLVendConstants.XMLVEND_BASE_NAMESPACE );
    private Logger logger = Logger.getLogger(LastResponseAssembler.class);
    private MessageTypeExtractor typeExtractor;

    /**
     * Simple exception class for when there is no placeholder
     */
    public static class NoPlaceHolderException extends Exception
    {
        public NoPlaceHolderException(){
            // The message names the element the template must contain.
            super ("Response template contains no placeholder (base:lastResponse) to insert last response into" );
        }
    } 
}
