/*
 * Reads the dateTime and uniqueNumber attributes of a message's XMLVend ID element and turns them
 * into a MessageID. The three entry points differ only in the element they query. Requests use
 * msgID and advice messages use adviceReqMsgID, both as direct children of the root. Responses use
 * reqMsgID found anywhere in the document. Each method wraps any lookup or parse failure in
 * MessageUnidentifiableException, so callers handle a single checked exception type.
 */
package za.co.selrorel.nrs.xmlvend.messages;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import nu.xom.Document;
import nu.xom.Node;
import nu.xom.XPathContext;

import za.co.selrorel.nrs.xmlvend.server.XMLVendConstants;

/**
 * Factory for instantiating MessageID objects from
 * messages
 */
public class MessageIDFactory
{

	public static MessageID getMessageIDFromRequestMessage(
		Document requestMessage) throws MessageUnidentifiableException
	{
		try
		{
			// get(0) throws when the query matches nothing, so a missing element or attribute ends
			// in the catch below. When several nodes match, the first in document order is used.
			final Node dateTimeNode = requestMessage.query(
				"/*/base:msgID/@dateTime", xpContext).get( 0 );
			final String dateTimeStr = dateTimeNode.getValue();
			// The timestamp is read as year through second with no separators (yyyyMMddHHmmss), in
			// the JVM's default time zone. A string that does not fit this pattern throws
			// ParseException.
			final Date dateTime = dateFormat.get().parse( dateTimeStr );
			final Node uniqueNode = requestMessage.query(
				"/*/base:msgID/@uniqueNumber", xpContext).get( 0 );
			final String uniqueNumberStr = uniqueNode.getValue();
			// Parsed in base 10, so "42" gives 42. A non-digit or a value beyond the long range
			// throws NumberFormatException, which is caught below.
			final long uniqueNumber = Long.parseLong( uniqueNumberStr, 10 );
			return new MessageID( dateTime, uniqueNumber );
		}
		catch(Exception e)
		{
			throw new MessageUnidentifiableException("Unable to get message ID", e );
		}
	}
	
	public static MessageID getMessageIDFromAdviceMessage(
		Document adviceMessage )
		throws MessageUnidentifiableException
	{
		try
		{
			final Node dateTimeNode = adviceMessage.query(
				"/*/base:adviceReqMsgID/@dateTime", xpContext).get( 0 );
			final String dateTimeStr = dateTimeNode.getValue();
			final Date dateTime = dateFormat.get().parse( dateTimeStr );
			final Node uniqueNode = adviceMessage.query(
				"/*/base:adviceReqMsgID/@uniqueNumber", xpContext).get( 0 );
			final String uniqueNumberStr = uniqueNode.getValue();
			final long uniqueNumber = Long.parseLong( uniqueNumberStr, 10 );
			return new MessageID( dateTime, uniqueNumber );
		}
		catch(Exception e)
		{
			throw new MessageUnidentifiableException("Unable to get message ID", e );
		}		
	}

	public static MessageID getMessageIDFromResponseMessage(
		Document responseMessage)
		throws MessageUnidentifiableException
	{
		try
		{
			final Node dateTimeNode = responseMessage.query(
				"//base:reqMsgID/@dateTime", xpContext).get( 0 );
			final String dateTimeStr = dateTimeNode.getValue();
			final Date dateTime = dateFormat.get().parse( dateTimeStr );
			final Node uniqueNode = responseMessage.query(
				"//base:reqMsgID/@uniqueNumber", xpContext).get( 0 );
			final String uniqueNumberStr = uniqueNode.getValue();
			final long uniqueNumber = Long.parseLong( uniqueNumberStr, 10 );
			return new MessageID( dateTime, uniqueNumber );
		}
		catch(Exception e)
		{
			throw new MessageUnidentifiableException("Unable to get message ID", e );
		}		
	}

	/**
	 * Binds the prefix base, used in all three XPath queries, to the XMLVend base namespace;
	 * without this binding the prefixed queries cannot be evaluated.
	 */
	private static XPathContext xpContext = new XPathContext( "base",
	XMLVendConstants.XMLVEND_BASE_NAMESPACE );
	/**
	 * SimpleDateFormat is not thread-safe, so each thread parses with its own instance.
	 */
	private static ThreadLocal<DateFormat> dateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyyMMddHHmmss"));
}
