/*
 * Opens one socket to the server and builds two stacks over it. The outbound stack layers a
 * byte-ordered writer, then a packetizer, then a buffered consumer, then the socket consumer. Each
 * inbound reader is built on request and layers a buffered provider, a depacketizer and a buffer
 * sized by replyBufferSize over the shared socket provider. Before any bytes of a request are
 * written, setMessageType must set the packet type on the packetizer; request code does this while
 * holding cancelInfo. The class also holds connection-wide state that request classes read
 * directly, such as the exception factory, the transliterators, the wide-table flag and the cancel
 * counter.
 */
package macromedia.jdbc.sybase.tds;

import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.sybase.SybaseDepacketizingDataProvider;
import macromedia.jdbc.sybase.SybasePacketizingDataConsumer;
import macromedia.util.UtilBufferedDataConsumer;
import macromedia.util.UtilBufferedDataProvider;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilIntelligentBufferingDataProvider;
import macromedia.util.UtilSocketCreator;
import macromedia.util.UtilSocketDataConsumer;
import macromedia.util.UtilSocketDataProvider;
import macromedia.util.UtilTransliterator;
import macromedia.util.UtilTransliteratorForUCS2;

/**
 * SybaseTDSCommunication
 */
public class SybaseTDSCommunication
{
	/**
		 * The default version.
		 */
    private static String footprint = "$Revision:   3.4.1.0  $";

	/**
	 * This one socket serves both directions; close() closes it, which ends the writer and every
	 * reader built on it.
	 */
	private Socket socket;
	private UtilSocketDataConsumer socketConsumer;
	private UtilBufferedDataConsumer bufferedConsumer;
	SybasePacketizingDataConsumer packetizer;
	public   UtilByteOrderedDataWriter writer;
	private UtilSocketDataProvider socketProvider;

	public BaseExceptions exceptions;
	public boolean supportsWideTables;

        /** The byte transliterator that is to be used with TDS connection */
        public UtilTransliterator transliteratorForDefaultCharset;
        /**
         * Starts null, and nothing in this class assigns it.
         */
        public UtilTransliteratorForUCS2 ucs2Transliterator = null;

        /** Info regarding the cancel requests sent to the server*/
        public SybaseTDSCancelInfo cancelInfo = new SybaseTDSCancelInfo(); 

	/** The reader currently registered with this communication */
        public UtilByteOrderedDataReader currentlyRegisteredReader;

	/** Size of the reply buffer (in bytes) */
	int replyBufferSize;

	/**
		 * The constructor.
		 */
    public SybaseTDSCommunication(String host, String port, int replyBufferSize, BaseExceptions exceptions) throws SQLException
    {
            this.exceptions = exceptions;
            try {
                // A non-numeric port makes Integer.parseInt throw, and the catch-all below reports
                // that as the same connection failure as a socket error.
                socket = UtilSocketCreator.getSocket(host, Integer.parseInt(port));
            }
            catch (Exception e) {
                    // The message of the underlying exception is the only argument, reported with
                    // error 6001 and SQLState 08001.
                    String args[] = new String[1];
                    args[0] = e.getMessage();
                throw this.exceptions.getException(6001,
                                args,
                                "08001");

            }
            // Each layer wraps the one built before it, so bytes given to writer pass through the
            // packetizer and the buffer before they reach the socket.
            socketConsumer = new UtilSocketDataConsumer(socket);
            bufferedConsumer = new UtilBufferedDataConsumer(socketConsumer);
            packetizer = new SybasePacketizingDataConsumer(bufferedConsumer);
            writer = new UtilByteOrderedDataWriter (packetizer);

            // Only this provider is built here; the rest of the inbound stack is created in
            // createReader.
            socketProvider = new UtilSocketDataProvider(socket);
            currentlyRegisteredReader = null;
            this.replyBufferSize = replyBufferSize;
	}

	/**
		 * Create a new reader for sending replies from the server to the client connection
		 */
	public UtilByteOrderedDataReader createReader()
	{
		// Each call builds a fresh chain over the same socket provider, so readers share one input
		// stream.
		UtilBufferedDataProvider bufferedProvider =  new UtilBufferedDataProvider(socketProvider);
		SybaseDepacketizingDataProvider depacketizer = new SybaseDepacketizingDataProvider(bufferedProvider);
		UtilIntelligentBufferingDataProvider autoBuffer = new UtilIntelligentBufferingDataProvider(
									depacketizer,
		                                                        replyBufferSize);
		// The reader gets whichever default-charset transliterator is assigned at the time of the
		// call, so it has to be set beforehand.
		UtilByteOrderedDataReader reader = new UtilByteOrderedDataReader(autoBuffer, transliteratorForDefaultCharset);
		return reader;
	}

	/**
		 * The getSocketProvider() method.
		 */
	public UtilSocketDataProvider getSocketProvider()
	{
		return socketProvider;
	}

	/**
		 * The getWriter() method.
		 */
    	public UtilByteOrderedDataWriter getWriter()
	{
		return writer;
	}

	/**
		 * The close() method.
		 */
	public void close()
	{
		try {
			// A failure to close is ignored, so close() never throws.
			socket.close();
		}
		catch (IOException e) {
		}
        }

	/**
		 * The enableDebugInfo() method.
		 */
	public void enableDebugInfo() throws IOException
	{
		// Debug output is switched on the outbound buffered consumer only; replies are not
		// covered.
		bufferedConsumer.enableDebugInfo();
        }

	/**
		 * The disableDebugInfo() method.
		 */
	public void disableDebugInfo()
	{
		bufferedConsumer.disableDebugInfo();
        }

	/**
		 * The setMessageType() method.
		 */
	public void setMessageType(int messageType)
	{
            // The packetizer applies this type to the packets it sends next, which is why callers
            // set it inside the cancelInfo lock before writing.
            packetizer.setMessageType(messageType);
        }

}
