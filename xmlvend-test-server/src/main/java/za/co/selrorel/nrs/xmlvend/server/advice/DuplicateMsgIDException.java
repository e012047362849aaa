/*
 * Checked exception: a request repeats the MsgID of its client's stored response.
 */
package za.co.selrorel.nrs.xmlvend.server.advice;

@SuppressWarnings("serial")
public class DuplicateMsgIDException extends Exception {

	public DuplicateMsgIDException(String msg) {
		super(msg);
	}
}
