package za.co.selrorel.nrs.xmlvend.server.advice;

import za.co.selrorel.nrs.xmlvend.messages.MessageUnidentifiableException;
import za.co.milatia.framework.ooxml.XMLMessage;

/**
 * Keeps the last response issued to each client, so that a
 * "GetLastResponse" advice request can be answered with it.
 * A response to a GetLastResponse request ends a transaction:
 * there is no need for the response to be acknowledged.
 * <p>
 * If the last response expected from a vending interface is unknown, the client
 * should send the vending interface a "GetLastResponse" request.
 * </p>
 * Upon receipt of a "GetLastResponse" request, the vending interface should respond
 * with the last response issued to that client.
 * 
 *
 */
public interface LastResponseStore {
	
    
    /**
     * Checks for the existence of the Request MsgID in the store.
     * <p>
     * If the MsgID of the request matches the MsgID of the response
     * stored for the client, a DuplicateMsgIDException is thrown.
     * <ul>
     * <li>Parse the requestMessage received, look for MsgID</li>
     * <li>Do a match for the MsgID in the store.</li>
     * <li>If there is a match with the Request and a stored Response,
     * the caller is told through the exception so that it can send a Fault back.</li> 
     * </ul>
     * </p>
     * 
     * @return false if the request MsgID does not match a stored response
     * @throws MessageUnidentifiableException if the request message was unintelligible
     * @throws DuplicateMsgIDException if the request MsgID matches a stored response
     */
	public boolean RequestMsgIDPresent(XMLMessage requestMessage) 
	throws MessageUnidentifiableException, DuplicateMsgIDException;
	
    /**
     * Returns the last response message that was given to the client.
     * <p>
     * The client and message identity will be extracted from the advice request
     * sent, and the last response stored for that client will be returned
     * if it corresponds with the request.
     * </p>
     * 
     * @param adviceRequestMessage The GetLastResponse request
     * @return the last response message stored for the client
     * @throws MessageUnidentifiableException if the advice request message was unintelligible
     * @throws NoResponseException when no message is stored for the client or the last
     * message stored for a client did not correspond with the one being requested.  
     */
    public XMLMessage getLastResponseMessage(XMLMessage adviceRequestMessage)
    throws MessageUnidentifiableException, NoResponseException;

	
	/**
	 * Stores the last response message that was given to the client.
	 * <p>
     * The responseMessage is generally a response message that is about to be sent,
     * whereby the MsgID and Message will be extracted and recorded in the store.
     * </p>
	 * 
	 * @param responseMessage The response that was, is or will be sent to a client.
	 * @throws MessageUnidentifiableException if the message was unintelligible
	 */
	public void storeMessage(XMLMessage responseMessage) throws MessageUnidentifiableException;
	
}
