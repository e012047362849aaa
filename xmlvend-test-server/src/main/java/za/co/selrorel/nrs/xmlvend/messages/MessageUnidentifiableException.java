/*
 * Checked exception raised when a client ID or message ID cannot be extracted from a message,
 * optionally carrying the underlying cause.
 */
package za.co.selrorel.nrs.xmlvend.messages;

public class MessageUnidentifiableException extends Exception
{

	public MessageUnidentifiableException(String msg)
	{
		super( msg );
	}
	
	public MessageUnidentifiableException( String msg, Throwable rootCause )
	{
		super( msg, rootCause );
	}

}
