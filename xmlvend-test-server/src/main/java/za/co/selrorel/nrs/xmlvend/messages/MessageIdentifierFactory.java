package za.co.selrorel.nrs.xmlvend.messages;

import nu.xom.Document;

/**
 * Static class identify(Request/Advice/Response)Message
 * extracts the ClientID and MessageID from a <b>fully identifiable</b>
 * incoming message.
 */
public class MessageIdentifierFactory
{

	/**
	 * Get an identifier for an incoming <b>request</b> message
	 * @param requestMessage
	 * @return messageIdentifier
	 */
	public static MessageIdentifier identifyRequestMessage(
		Document requestMessage) throws MessageUnidentifiableException
	{
		// The client ID is extracted first, so a message lacking both IDs reports the client ID
		// failure.
		final ClientID clientID = ClientIDFactory.getClientIDFromMessage(
			requestMessage );
		final MessageID msgID = MessageIDFactory.getMessageIDFromRequestMessage(
			requestMessage );
		return new MessageIdentifier( clientID, msgID );
	}

	/**
	 * Get an identifier for an incoming <b>advice</b> message
	 * (e.g. LastRespAdviceReq or ReversalAdviceReq)
	 * @param adviceMessage
	 * @return identifier
	 */
	public static MessageIdentifier identifyAdviceMessage(
		Document adviceMessage) throws MessageUnidentifiableException
	{
		// Use this for advice messages such as LastRespAdviceReq or ReversalAdviceReq. The request
		// variant would read msgID instead of adviceReqMsgID.
		final ClientID clientID = ClientIDFactory.getClientIDFromMessage(
			adviceMessage );
		final MessageID msgID = MessageIDFactory.getMessageIDFromAdviceMessage(
			adviceMessage );
		return new MessageIdentifier( clientID, msgID );
	}

	/**
	 * Get the identifier for an outgoing <b>response</b> message
	 * @param responseMessage
	 * @return identifier
	 */
	public static MessageIdentifier identifyResponseMessage(
		Document responseMessage)
		throws MessageUnidentifiableException
	{
		final ClientID clientID = ClientIDFactory.getClientIDFromMessage(
			responseMessage );
		final MessageID msgID = MessageIDFactory.getMessageIDFromResponseMessage(
			responseMessage );
		return new MessageIdentifier( clientID, msgID );
	}

}
