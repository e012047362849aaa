package xmlhttp.framework.messaging;

import javax.servlet.http.HttpServletRequest;

import nu.xom.Document;

import za.co.milatia.framework.ooxml.soap.SOAPMessage;

/**
 * SOAP message that keeps the HTTP servlet request it arrived with
 */
public class HttpServletSOAPMessage extends SOAPMessage
{

	public HttpServletSOAPMessage(HttpServletRequest originalRequest,
			Document fullMessage) throws Exception
	{
		super( fullMessage );
		request = originalRequest;
	}

	public HttpServletRequest getHttpRequest()
	{
		return request;
	}

	/**
	 * Transient, so the request is not carried along if this message is ever serialized; after
	 * deserialization getHttpRequest returns null.
	 */
	private transient HttpServletRequest request;

}
