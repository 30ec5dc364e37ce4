/*
 * Opens a TCP socket to the DB2 server and wires it into a write chain (socket consumer, buffered
 * consumer) and a read chain (socket provider, 50000-byte buffered provider, DRDA depacketizer),
 * which request objects reach through the getters. It also holds connection-wide state: manager
 * levels, server identity strings, and the single-, double- and multi-byte code pages with their
 * transliterators, all drawn from one pool. setClientSideTransliteration fills sbcs, dbcs and
 * mbcs, and setServerSideTransliteration then reads them, so the client call must come first.
 * setServerInfo needs ServerClassName and ServerTypDefname to be set before it is called.
 */
package macromedia.jdbc.db2.drda;

import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.db2.DB2ImplConnection;
import macromedia.util.UtilBufferedDataConsumer;
import macromedia.util.UtilBufferedDataProvider;
import macromedia.util.UtilException;
import macromedia.util.UtilSocketCreator;
import macromedia.util.UtilSocketDataConsumer;
import macromedia.util.UtilSocketDataProvider;
import macromedia.util.UtilTransliterator;
import macromedia.util.UtilTransliteratorPool;

public class DRDACommunication {

    private static String footprint = "$Revision:   3.3.1.0  $";

    private Socket socket;
    private UtilSocketDataConsumer socketConsumer;
    private UtilBufferedDataConsumer bufferedConsumer;
    private UtilSocketDataProvider socketProvider;
    private UtilBufferedDataProvider bufferedProvider;
    private DRDADepacketizingDataProvider depacketizer;

    /**
     * Raises the SQLExceptions for this class and for the request classes, which reach it as
     * comm.exceptions; it is assigned first in the constructor so the socket failure path can
     * already use it.
     */
    public BaseExceptions exceptions;

    public UtilTransliteratorPool transliteratorPool;

    public UtilTransliterator defaultCCSIDTransliterator;

    /**
     * Code pages in use for single-, double- and multi-byte data; they stay zero until
     * setClientSideTransliteration copies the client values in, and setServerSideTransliteration
     * builds its transliterators from whatever they hold at that point.
     */
    public int sbcs;

    public int dbcs;

    public int mbcs;

    public UtilTransliterator SingleByteServerTransliterator;
    public UtilTransliterator DoubleByteServerTransliterator;
    public UtilTransliterator MultiByteServerTransliterator;

    // Client side CCSIDs
    public int clientSBCS = 1252;

    public int clientDBCS = 1200;

    public int clientMBCS = 1208;

    public UtilTransliterator SingleByteClientTransliterator;
    public UtilTransliterator DoubleByteClientTransliterator;
    public UtilTransliterator MultiByteClientTransliterator;

    public int DDMAgentLevel = 0;
    public int SQLAMLevel = 0;
    public int SYNCPTMGRLevel = 0;
    public int RSYNCMGRLevel = 0;
    public int CCSIDMGRLevel = 0;
    public int SECMGRLevel = 0;
    public int CMNTCPIPLevel = 0;
    public int RDBLevel = 0;

    public String ServerExternalName = null;
    public String ServerClassName = null;
    public String ServerName = null;
    public String ServerReleaseLevel = null;
    public String ServerProductID = null;
    public String ServerTypDefname = null;

    /**
     * Set only by setServerInfo from ServerTypDefname; it is false until then and for any name not
     * listed there.
     */
    public boolean isServerBigEndianOS;

    public DB2ImplConnection implConn;

    /**
     * Zero until setServerInfo maps ServerClassName to a DRDAConstants server type.
     */
    public int serverType = 0;

    public DRDACommunication(DB2ImplConnection implConn_p,
            String domainName,
            String port,
            BaseExceptions exceptions)
    throws SQLException
    {
        this.exceptions = exceptions;

        // Open the connection here itself
        try
        {
            // Integer.parseInt throws NumberFormatException for a non-numeric port; the broad
            // catch turns that, like any socket failure, into error 6001 with SQLState 08001
            // carrying the original message.
            socket = UtilSocketCreator.getSocket(domainName, Integer.parseInt(port));
        }
        catch (Exception e)
        {
            String[] args = new String[1];
            args[0] = e.getMessage();
            throw exceptions.getException(6001, args, "08001");
        }

        // Both chains wrap the same socket: requests are written through the buffered consumer,
        // and replies are read back through the depacketizer, which strips DSS headers from the
        // buffered provider's stream.
        socketConsumer = new UtilSocketDataConsumer(socket);
        bufferedConsumer =
                new UtilBufferedDataConsumer(socketConsumer);
        socketProvider = new UtilSocketDataProvider(socket);
        bufferedProvider =
                new UtilBufferedDataProvider(socketProvider, 50000);
        depacketizer = new DRDADepacketizingDataProvider(bufferedProvider);

        // Connection is now created
        implConn = implConn_p;

        // Pool for the client and server side transliterators
        transliteratorPool = new UtilTransliteratorPool(10);
    }

    public void setClientSideTransliteration()
            throws SQLException
    {
        try
        {
            // set up an EBCDIC 500 transliterator for simple char
            // information.
            defaultCCSIDTransliterator =
                    transliteratorPool.getTransliteratorForCodePage(Integer.toString(500));

            // For UDB-compatible connections the single-byte client code page becomes 1208, the
            // value clientMBCS starts with, and it stays that way for the rest of this object's
            // life.
            if (isUDBCompatible()) {
                clientSBCS = 1208;
            }

            SingleByteClientTransliterator =
                transliteratorPool.getTransliteratorForCodePage(Integer.toString(clientSBCS));

            DoubleByteClientTransliterator =
                transliteratorPool.getTransliteratorForCodePage(Integer.toString(clientDBCS));

            MultiByteClientTransliterator =
                transliteratorPool.getTransliteratorForCodePage(Integer.toString(clientMBCS));

            // Copying the client values here is what gives setServerSideTransliteration its code
            // pages, unless something changes sbcs, dbcs or mbcs in between.
            sbcs = clientSBCS;
            dbcs = clientDBCS;
            mbcs = clientMBCS;
        }
        catch (UtilException utilexc)
        {
            // A failure to look up any code page is reported with SQLState 08001, as a connection
            // failure.
            throw exceptions.getException(utilexc,
                "08001");
        }
    }

    public void setServerSideTransliteration()
            throws SQLException
    {
        try
        {
            SingleByteServerTransliterator =
                    transliteratorPool.getTransliteratorForCodePage(Integer.toString(this.sbcs));

            DoubleByteServerTransliterator =
                transliteratorPool.getTransliteratorForCodePage(Integer.toString(this.dbcs));

            MultiByteServerTransliterator =
                transliteratorPool.getTransliteratorForCodePage(Integer.toString(this.mbcs));
        }
        catch (UtilException utilexc)
        {
            throw exceptions.getException(utilexc,
                "08001");
        }
    }

    public boolean isUDBCompatible() {
        return implConn.isUDBCompatible();
    }

    public void setServerInfo()
    {
        // Calling equalsIgnoreCase on the field makes a non-null ServerClassName a precondition;
        // any name not listed falls back to SRVTYPE_NT, the same result as QDB2/NT.
        if (ServerClassName.equalsIgnoreCase("QDB2/NT")) {
            serverType = DRDAConstants.SRVTYPE_NT;
        } else if (ServerClassName.equalsIgnoreCase("QDB2/LINUX")) {
            serverType = DRDAConstants.SRVTYPE_LINUX;
        } else if (ServerClassName.equalsIgnoreCase("QDB2/LINUX390")) {
            serverType = DRDAConstants.SRVTYPE_LINUX390;
        } else if (ServerClassName.equalsIgnoreCase("QDB2/6000")) {
            serverType = DRDAConstants.SRVTYPE_AIX;
        } else if (ServerClassName.equalsIgnoreCase("QDB2/SUN")) {
            serverType = DRDAConstants.SRVTYPE_SUN;
        } else if (ServerClassName.equalsIgnoreCase("QDB2/HPUX")) {
            serverType = DRDAConstants.SRVTYPE_HPUX;
        } else if (ServerClassName.equalsIgnoreCase("QDB2")) {
            serverType = DRDAConstants.SRVTYPE_MVS;
        } else if (ServerClassName.equalsIgnoreCase("QAS")) {
            serverType = DRDAConstants.SRVTYPE_AS400;
        } else {
            serverType = DRDAConstants.SRVTYPE_NT;
        }

        // Only QTDSQLX86 and unknown names leave the server treated as little-endian; the four
        // other listed names set big-endian.
        if (ServerTypDefname.equalsIgnoreCase("QTDSQL370")) {
            isServerBigEndianOS = true;
        } else if (ServerTypDefname.equalsIgnoreCase("QTDSQL400")) {
            isServerBigEndianOS = true;
        } else if (ServerTypDefname.equalsIgnoreCase("QTDSQLX86")) {
            isServerBigEndianOS = false;
        } else if (ServerTypDefname.equalsIgnoreCase("QTDSQLASC")) {
            isServerBigEndianOS = true;
        } else if (ServerTypDefname.equalsIgnoreCase("QTDSQLVAX")) {
            isServerBigEndianOS = true;
        } else {
            isServerBigEndianOS = false;
        }
    }

    public Socket getSocket() {
        return socket;
    }

    public UtilSocketDataProvider getSocketProvider() {
        return socketProvider;
    }

    public UtilBufferedDataConsumer getBufferedConsumer() {
        return bufferedConsumer;
    }

    public DRDADepacketizingDataProvider getDepacketizer() {
        return depacketizer;
    }

    /**
     * The IOException from closing is swallowed, so close never throws; the streams built on the
     * socket are left untouched.
     */
    public void close()
    {
        try
        {
            socket.close();
        }
        catch (IOException ex)
        {
        }
    }

    /**
     * Discards any unsent request bytes and any unread reply data, so the next exchange starts
     * from an empty stream in both directions.
     */
    public void reset()
            throws SQLException
    {
        try
        {
            bufferedConsumer.clearBuffer();
            depacketizer.empty();
        }
        catch (UtilException utilexc)
        {
            throw exceptions.getException(utilexc);
        }
    }

    public final void setTimeOutValue(int timeoutValue)
    {
        socketProvider.setTimeoutValue(timeoutValue);
    }

    public final void enableDebugInfo()
            throws IOException
    {
        bufferedConsumer.enableDebugInfo();
    }

    public final void disableDebugInfo()
    {
        bufferedConsumer.disableDebugInfo();
    }
}
