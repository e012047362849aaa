/*
 * Checked exception thrown when no matching last response is stored for a client.
 */
package za.co.selrorel.nrs.xmlvend.server.advice;

@SuppressWarnings("serial")
public class NoResponseException extends Exception {
	public NoResponseException(String msg) {
		super(msg);
	}

}
