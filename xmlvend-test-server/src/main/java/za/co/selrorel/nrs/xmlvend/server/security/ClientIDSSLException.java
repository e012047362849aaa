/*
 * Checked exception thrown when a client certificate's CN is missing or differs from the message's
 * client ID.
 */
package za.co.selrorel.nrs.xmlvend.server.security;

public class ClientIDSSLException extends Exception {

    public ClientIDSSLException(String msg) {
        super(msg);
    }
}
