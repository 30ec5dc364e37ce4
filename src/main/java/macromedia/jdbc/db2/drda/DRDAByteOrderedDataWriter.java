/*
 * Extends the byte-ordered writer so callers can read and move the consumer's write position and
 * clear a buffered consumer.
 */
package macromedia.jdbc.db2.drda;

import macromedia.util.UtilBufferedDataConsumer;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilDataConsumer;
import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;

public class DRDAByteOrderedDataWriter extends UtilByteOrderedDataWriter
{

	private static String footprint = "$Revision:   3.2.1.0  $";

	/**
	 * Just call the super constructor
	 */
	public DRDAByteOrderedDataWriter(UtilDataConsumer dataConsumerObject) 
	{
		super(dataConsumerObject);
	}

	/**
	 * Just call the super constructor
	 */
	public DRDAByteOrderedDataWriter(UtilDataConsumer dataConsumerObject, UtilTransliterator dataTransliterator) 
	{
		super (dataConsumerObject, dataTransliterator);
	}

	/**
	 * Returns the consumer's current write offset, which a caller can keep and later pass to
	 * setPosition.
	 */
	public int getPosition() throws UtilException
	{
		return(dataConsumerObject.getPosition());
	}

	/**
	 * Passes the offset straight to the consumer without checking it; any UtilException comes from
	 * the consumer.
	 */
	public void setPosition(int position) throws UtilException
	{
		dataConsumerObject.setPosition(position);
	}

	/**
	 * Empty the data consumer.
	 */
	public void empty() throws UtilException
	{
		((UtilBufferedDataConsumer)dataConsumerObject).clearBuffer();
	}
}
