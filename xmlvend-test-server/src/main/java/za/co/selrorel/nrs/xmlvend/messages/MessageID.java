/*
 * Value type that pairs a timestamp with a numeric unique number, used as one half of a
 * MessageIdentifier. Both fields can be changed through setters, so changing an instance that is
 * held as a hash key changes its hash code.
 */
package za.co.selrorel.nrs.xmlvend.messages;

import java.util.Date;

/**
 * Message ID class
 */
public class MessageID
{
	public MessageID(Date dateTime, long uniqueNumber)
	{
		this.dateTime = dateTime;
		this.uniqueNumber = uniqueNumber;
	}

	/**
	 * Get the date Time of this message ID
	 * @return dateTime
	 */
	public Date getDateTime()
	{
		return dateTime;
	}
	public void setDateTime(Date dateTime) { this.dateTime = dateTime; }

	/**
	 * Get the unique number
	 * @return uniqueNumber
	 */
	public long getUniqueNumber()
	{
		return uniqueNumber;
	}
	public void setUniqueNumber(long uniqueNumber)
	{
		this.uniqueNumber = uniqueNumber;
	}

	@Override
	public boolean equals( Object obj )
	{
		try
		{
			final MessageID other = (MessageID)obj;
			// Equal only when both Dates are equal and the numbers match. A null argument, an
			// argument that is not a MessageID, or a null dateTime on either side yields false,
			// either directly or through the catch.
			return other.getDateTime().equals( this.getDateTime() )
				&& other.getUniqueNumber() == this.getUniqueNumber();
		}
		catch(Exception e)
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		// Hashes the same two values that equals compares, so equal IDs give equal hash codes.
		String s = "" + getDateTime() + ":" + getUniqueNumber();
		return s.hashCode();
	}

	@Override
	public String toString()
	{
		return "Message ID: " + this.dateTime + " ("
			+ this.uniqueNumber + ")";
	}

	private Date dateTime;
	private long uniqueNumber;

}
