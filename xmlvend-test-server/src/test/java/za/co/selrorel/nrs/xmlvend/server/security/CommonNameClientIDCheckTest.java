/*
 * Tests the check that a TLS client certificate's common name matches the clientID ean in a SOAP
 * creditVendReq. A helper pairs a PEM certificate from the classpath with a dynamic-proxy servlet
 * request and parsed XML. One test expects a refusal when the two values differ, and the other
 * expects a normal return when they match.
 */
package za.co.selrorel.nrs.xmlvend.server.security;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.servlet.http.HttpServletRequest;

import nu.xom.Builder;

import org.junit.Test;

import xmlhttp.framework.messaging.HttpServletSOAPMessage;

public class CommonNameClientIDCheckTest
{
    /**
     * A request over TLS whose client certificate has CN=6004708001981
     */
    private HttpServletSOAPMessage message( String clientID ) throws Exception
    {
        final X509Certificate cert = (X509Certificate)CertificateFactory.getInstance( "X.509" )
            .generateCertificate( getClass().getResourceAsStream( "/client-cert.pem" ) );
        // The proxy answers with the certificate array only when the first argument names the
        // servlet X509 attribute; otherwise it returns null.
        HttpServletRequest request = (HttpServletRequest)Proxy.newProxyInstance( getClass().getClassLoader(),
            new Class[] { HttpServletRequest.class },
            ( proxy, method, args ) -> "javax.servlet.request.X509Certificate".equals( args[0] )
                ? new X509Certificate[] { cert } : null );
        // The clientID fills the ean attribute of the base-namespace element inside a
        // revenue-namespace creditVendReq.
        String xml = "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body>"
            + "<rev:creditVendReq xmlns:rev='http://www.nrs.selrorel.co.za/xmlvend/revenue/2.1/schema'"
            + " xmlns:base='http://www.nrs.selrorel.co.za/xmlvend/base/2.1/schema'>"
            + "<base:clientID ean='" + clientID + "'/></rev:creditVendReq></soap:Body></soap:Envelope>";
        return new HttpServletSOAPMessage( request, new Builder().build( new StringReader( xml ) ) );
    }

    @Test( expected = ClientIDSSLException.class )
    public void certificateCNDifferentFromClientIDIsRefused() throws Exception
    {
        // Only the last digits differ from the certificate CN, so the check must throw.
        new CommonNameClientIDCheck().cnClientIDcheck( message( "6004708001999" ) );
    }

    @Test
    public void certificateCNEqualToClientIDPasses() throws Exception
    {
        // The test passes if no exception is thrown.
        new CommonNameClientIDCheck().cnClientIDcheck( message( "6004708001981" ) );
    }
}
