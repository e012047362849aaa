package za.co.selrorel.nrs.xmlvend.messages;

/**
 * Client ID class, compared by its string
 */
public class ClientID
{
	/**
	 * @throws MessageUnidentifiableException when the message carried no client ID
	 */
	public ClientID(String clientID) throws MessageUnidentifiableException
	{
		if ( clientID == null )
		{
			throw new MessageUnidentifiableException( "Message has no client ID" );
		}
		this.clientID = clientID;
	}

	/**
	 * Equality and hashing use only the wrapped string, so two instances holding the same ID match
	 * as map keys.
	 */
	@Override
	public boolean equals( Object obj )
	{
		return obj instanceof ClientID
			&& ((ClientID)obj).clientID.equals( this.clientID );
	}

	@Override
	public int hashCode()
	{
		return clientID.hashCode();
	}

	@Override
	public String toString()
	{
		return "Client ID: " + clientID;
	}

	private String clientID;

}
