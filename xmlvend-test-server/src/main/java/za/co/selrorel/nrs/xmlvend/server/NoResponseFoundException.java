package za.co.selrorel.nrs.xmlvend.server;

/**
 * Thrown when no response is found for a given message
 */
public class NoResponseFoundException extends Exception
{
	/**
	 * Raised when no response file is configured for a message type.
	 */
	public NoResponseFoundException( String msg )
	{
		super( msg );
	}

}
