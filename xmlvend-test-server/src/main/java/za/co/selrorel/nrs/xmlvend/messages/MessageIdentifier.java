/*
 * Key that combines a ClientID and a MessageID. Equality and hashing cover both parts, so two
 * messages with the same client and the same message ID compare equal.
 */
package za.co.selrorel.nrs.xmlvend.messages;

/**
 * Class used for uniquely identifying incoming messages.
 * This class combines MessageID and ClientID
 */
public class MessageIdentifier
{
	public MessageIdentifier(ClientID clientID, MessageID messageID)
	{
		setClientID( clientID );
		setMessageID( messageID );
	}

	/**
	 * Get clientID
	 * @return clientID
	 */
	public ClientID getClientID()
	{
		return clientID;
	}
	public void setClientID(ClientID clientID)
	{
		this.clientID = clientID;
	}

	/**
	 * Get messageID
	 * @return messageID
	 */
	public MessageID getMessageID()
	{
		return messageID;
	}
	public void setMessageID(MessageID messageID)
	{
		this.messageID = messageID;
	}

	@Override
	public boolean equals( Object obj )
	{
		try
		{
			final MessageIdentifier other = (MessageIdentifier)obj;
			// A null argument, an argument that is not a MessageIdentifier, or a null field yields
			// false, either through the catch or through equals itself.
			return other.getClientID().equals( this.getClientID() )
				&& other.getMessageID().equals( this.getMessageID() );
		}
		catch(Exception e)
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		try
		{
			// Joins both hash codes with a colon and hashes that string; for example, 7 and 12
			// give "7:12". If either field is null, the method falls back to the identity hash.
			String s = "" + this.getClientID().hashCode()
				+ ":" + this.getMessageID().hashCode();
			return s.hashCode();
		}
		catch(Exception e)
		{
			return super.hashCode();
		}
	}

	@Override
	public String toString()
	{
		return "Message identifier: " + this.getClientID()
			+ "/" + this.getMessageID();
	}

	private ClientID clientID;
	private MessageID messageID;

}
