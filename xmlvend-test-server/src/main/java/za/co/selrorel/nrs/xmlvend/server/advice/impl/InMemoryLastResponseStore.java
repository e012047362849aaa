/*
 * Holds the last response sent to each client, keyed by the ClientID taken from that message's
 * identifier. storeMessage identifies a response and overwrites any earlier entry for the same
 * client, so only one response per client is kept. RequestMsgIDPresent and getLastResponseMessage
 * each identify the incoming message, look up the stored response by the same client ID, and
 * compare the two identifiers with equals. A match means a duplicate in the first case and the
 * answer to return in the second. Entries live only as long as this object.
 */
package za.co.selrorel.nrs.xmlvend.server.advice.impl;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import za.co.selrorel.nrs.xmlvend.messages.ClientID;
import za.co.selrorel.nrs.xmlvend.messages.MessageIdentifier;
import za.co.selrorel.nrs.xmlvend.messages.MessageIdentifierFactory;
import za.co.selrorel.nrs.xmlvend.messages.MessageUnidentifiableException;
import za.co.selrorel.nrs.xmlvend.server.advice.DuplicateMsgIDException;
import za.co.selrorel.nrs.xmlvend.server.advice.LastResponseStore;
import za.co.selrorel.nrs.xmlvend.server.advice.NoResponseException;
import za.co.milatia.framework.ooxml.XMLMessage;

/**
 * Simple in-memory implementation of the LastResponseStore.
 * Uses a map of client IDs to the last response message
 * sent to the client with that ID.
 */
public class InMemoryLastResponseStore implements LastResponseStore {

    public InMemoryLastResponseStore() {
        logger.debug("Created simple in-memory store for last responses");
    }

    public boolean RequestMsgIDPresent(XMLMessage requestMessage)
                                throws MessageUnidentifiableException,
                                       DuplicateMsgIDException {

        logger.debug("Matching Request MsgID and stored Response MsgID");
        // The request is identified with the request-side factory method and the stored entry with
        // the response-side one, and repeats are detected by comparing the two.
        MessageIdentifier id = 
            MessageIdentifierFactory.identifyRequestMessage(requestMessage.getMessage());

        logger.debug("Request message identity: " + id);
        XMLMessage stored = messageStore.get(id.getClientID());
        // A client with no stored entry cannot repeat a MsgID, so false is returned rather than an
        // exception.
        if (stored != null) {
            MessageIdentifier storedID = MessageIdentifierFactory.identifyResponseMessage(stored.getMessage());
            logger.debug("ID of last stored message for client: " + storedID);
            // A match always throws, so this method never returns true; callers learn of a
            // duplicate only through DuplicateMsgIDException.
            if (storedID.equals(id)) {
                throw new DuplicateMsgIDException("Duplicate message ID detected.");
            }
            else {
                logger.debug("Request MsgID and stored response MsgID do not match for client: " + id.getClientID());
                return false;
            }
        }
        else {
            logger.debug("No previous message stored for client.");
            return false;
        }

    }

    public XMLMessage getLastResponseMessage(XMLMessage adviceRequestMessage)
            throws NoResponseException, MessageUnidentifiableException {
        logger.debug("Last response requested, deriving an identifier");
        MessageIdentifier id = 
            MessageIdentifierFactory.identifyAdviceMessage(adviceRequestMessage.getMessage());
        
        logger.debug("Advice message identity: " + id);
        XMLMessage stored = messageStore.get(id.getClientID());
        if (stored != null) {
            MessageIdentifier storedID = MessageIdentifierFactory.identifyResponseMessage(stored.getMessage());
            logger.debug("ID of last stored message for client: " + storedID);
            // Only a stored response whose identifier equals the advice identity is returned. A
            // newer response for the same client replaces the entry, so an older one can no longer
            // be fetched.
            if (storedID.equals(id)) {
                return stored;
            }
            else {
                throw new NoResponseException("Stored response does not match requested message.");
            }
        }
        else {
            throw new NoResponseException("No response stored for client: " + id.getClientID());
        }
    }

    public void storeMessage(XMLMessage responseMessage) throws MessageUnidentifiableException {
        logger.debug("Request to store message, deriving an identifier (for response message)");
        MessageIdentifier id = 
            MessageIdentifierFactory.identifyResponseMessage(responseMessage.getMessage());

        logger.debug("Message identifier: " + id);
        // put returns the previous value for this client, which is used only to choose the log
        // message; storing replaces the entry and never accumulates.
        XMLMessage old = messageStore.put(id.getClientID(), responseMessage);
        if (old == null) {
            logger.debug("Store last response for client: " + id.getClientID());
        }
        else {
            logger.debug("Replaced previously stored last response for client: " + id.getClientID());
        }

    }

    /**
     * Lookups rely on ClientID's equals and hashCode; there is at most one entry per client.
     */
    private Map<ClientID, XMLMessage> messageStore = new HashMap<ClientID, XMLMessage>();
    private static Logger logger = Logger.getLogger(InMemoryLastResponseStore.class);

}
