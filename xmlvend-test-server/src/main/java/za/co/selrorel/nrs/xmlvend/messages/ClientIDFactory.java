/*
 * Builds a ClientID by extracting the client ID string from the message with
 * ClientIDStringFactory. Any MessageUnidentifiableException from that call passes straight
 * through.
 */
package za.co.selrorel.nrs.xmlvend.messages;

import nu.xom.Document;

import za.co.selrorel.nrs.xmlvend.server.advice.ClientIDStringFactory;

/**
 * Factory for instantiating ClientID objects
 */
public class ClientIDFactory
{

	public static ClientID getClientIDFromMessage(Document message)
		throws MessageUnidentifiableException
	{
		String clientID = ClientIDStringFactory.getClientIDString(message);
		return new ClientID(clientID);
	}

}
