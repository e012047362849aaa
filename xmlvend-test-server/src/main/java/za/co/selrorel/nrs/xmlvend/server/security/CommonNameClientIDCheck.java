/*
 * Checks that the common name in a client's TLS certificate matches the client ID carried in an
 * XMLVend message. The message must be an HttpServletSOAPMessage, whose servlet request supplies
 * the certificate chain and TLS attributes. cnClientIDcheck first logs the cipher suite, key size
 * and certificate types. It then takes the CN from the first certificate's subject name and the id
 * or ean attribute of the first base:clientID element, and throws ClientIDSSLException when they
 * differ. A request without certificates skips the comparison and passes.
 */
package za.co.selrorel.nrs.xmlvend.server.security;

import java.security.cert.X509Certificate;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Node;
import nu.xom.Nodes;
import nu.xom.XPathContext;

import org.apache.log4j.Logger;

import xmlhttp.framework.messaging.HttpServletSOAPMessage;

import za.co.selrorel.nrs.xmlvend.messages.MessageUnidentifiableException;
import za.co.selrorel.nrs.xmlvend.server.XMLVendConstants;
import za.co.milatia.framework.ooxml.XMLMessage;

public class CommonNameClientIDCheck {

    public CommonNameClientIDCheck() {
        super();
    }

    public void cnClientIDcheck(XMLMessage input)
            throws ClientIDSSLException, MessageUnidentifiableException {
        logger.debug("Checking SSL Attributes");

        // Logging only; its failures are swallowed, so it never stops the check.
        checkSSLAttributes(input);

        logger.debug("Comparing CN and clientID");

        String cn = getClientCN(input);
        logger.info("Client CN, " + cn);

        String id = getClientID(input.getMessage());
        logger.info("ClientID, " + id);

        // With no certificate the CN is null and the check passes; the comparison is exact and
        // case-sensitive.
        if (cn != null) {
            if (cn.compareTo(id) != 0) {
                throw new ClientIDSSLException("Cert CN, " + cn
                        + ", does not match ClientID, " + id + ".");
            }
        }

    }

    // No checks are performed here
    private void checkSSLAttributes() {
    }

    /**
     * Returns the CN of the first client certificate on the request, or null
     * if the request carries no certificates.
     */
    private String getClientCN(XMLMessage input) throws ClientIDSSLException {
        String cn = null;
        X509Certificate[] certs = null;

        // input is an HttpServletSOAPMessage so this should work
        HttpServletSOAPMessage message = (HttpServletSOAPMessage) input;

        // A message that is not an HttpServletSOAPMessage fails the cast above with
        // ClassCastException; the servlet container exposes the client chain under this standard
        // attribute.
        Object o = message.getHttpRequest().getAttribute(
                "javax.servlet.request.X509Certificate");

        if (o != null) {
            logger.info("Request contains X509 certificate(s)");
            certs = (X509Certificate[]) o;
            String dn = null;
            int count = 0;
            for (X509Certificate cert : certs) {
                dn = cert.getSubjectX500Principal().getName();
                logger.debug("DN = " + dn);
                // Only the first certificate in the array supplies the CN; the others are only
                // logged.
                if (count == 0) {
                    cn = getCertCN(dn);
                    if (cn == null) {
                        throw new ClientIDSSLException(
                                "No CN found in client certificate");
                    } else {
                        logger.debug("Client CN = " + cn);
                    }
                }
                count++;
            }
        } else {
            logger.info("Request DOES NOT contain X509 certificate(s)");
        }

        return cn;
    }

    /**
     * Splits the distinguished name on commas, then each component on '=', and takes the part
     * after an exact "CN" token. Example: "CN=client01,O=Example,C=ZA" gives "client01". If
     * several CN components exist the last one wins, and with none the result is null.
     */
    private String getCertCN(String dn) {
        String cn = null;
        String[] tokens = dn.split(",");
        for (int i = 0; i < tokens.length; i++) {
            logger.debug("Cert component: " + tokens[i]);
            String[] tokens2 = tokens[i].split("=");
            for (int x = 0; x < tokens2.length; x++) {
                logger.debug("Component part:" + tokens2[x]);
                if (tokens2[x].contentEquals("CN")) {
                    logger.debug("Cert CN value:" + tokens2[x + 1] );
                    cn = tokens2[x + 1];
                }
            }
        }
        return cn;
    }

    /**
     * Reads only the first base:clientID element in document order. Its id and ean attributes both
     * set the result, so whichever is visited later wins; with neither attribute or no element,
     * the result is null.
     */
    private String getClientID(Document xmlvendMessage) {
        String id = null;
        Nodes clientID = xmlvendMessage.query(
                "//base:clientID",
                xpc);
        if (clientID.size() > 0) {
            Node c = clientID.get(0);
            Nodes n = c.query("@*", xpc);
            if (n.size() > 0) {
                for (int i = 0; i < n.size(); i++) {
                    Attribute attribute = (Attribute) n.get(i);
                    if (attribute.getLocalName().compareTo("ean") == 0) {
                        id = attribute.getValue();
                    }

                    if (attribute.getLocalName().compareTo("id") == 0) {
                        id = attribute.getValue();
                        logger.debug("clientID = " + id);
                    }
                }
            }
        }
        return id;
    }

    /**
     * Reads the cipher suite, key size and certificate chain only to log them; any exception,
     * including a failed cast, is printed and swallowed.
     */
    private void checkSSLAttributes(XMLMessage input) {
        HttpServletSOAPMessage message;
        try {
            message = (HttpServletSOAPMessage) input;

            String cyphersuite = (String) message.getHttpRequest()
                    .getAttribute("javax.servlet.request.cipher_suite");
            if (cyphersuite != null) {
                logger.debug("ciphersuite: " + cyphersuite);
            }
            Object o = message.getHttpRequest().getAttribute(
                    "javax.servlet.request.key_size");

            Integer size;
            if (o != null) {
                size = (Integer) o;
                logger.debug("Key size: " + size);
            } else {
                logger.debug("No Key size!!");
            }

            X509Certificate[] certs = (X509Certificate[]) message
                    .getHttpRequest().getAttribute(
                            "javax.servlet.request.X509Certificate");

            X509Certificate cert = null;

            if (certs != null && certs.length > 0) {
                for (int i = 0; i < certs.length; i++) {
                    cert = certs[i];
                    logger.debug(cert.getType());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds the prefix base used in the clientID query to the XMLVend base namespace.
     */
    private static XPathContext xpc = new XPathContext("base",
            XMLVendConstants.XMLVEND_BASE_NAMESPACE);
    private static Logger logger = Logger
            .getLogger(CommonNameClientIDCheck.class);
}
