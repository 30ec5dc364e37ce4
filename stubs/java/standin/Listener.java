/*
 * Shared part of the stand-in database hosts, for tests and tries only. Nothing here goes into
 * the driver.
 */
package standin;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The network side of a stand-in server, for tests and tries only: listens on 127.0.0.1 and
 * serves each client connection on a thread of its own through {@link #serve(Socket)}. Port 0
 * picks a free port; {@link #getPort()} tells which.
 */
public abstract class Listener implements AutoCloseable
{
    private final ServerSocket serverSocket;

    private final Set<Socket> clients = Collections.synchronizedSet(new HashSet<Socket>());

    private final Thread acceptThread;

    private volatile boolean closed;

    /**
     * Binds the port on 127.0.0.1. Call {@link #startAccepting()} once the subclass is ready.
     *
     * @param port  the port, or 0 for a free one
     * @param name  thread name prefix, e.g. "sqlserver"
     */
    protected Listener(int port, String name) throws IOException
    {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        acceptThread = new Thread(this::acceptLoop, name + "-accept-" + serverSocket.getLocalPort());
        acceptThread.setDaemon(true);
    }

    /**
     * Starts taking connections.
     */
    protected void startAccepting()
    {
        acceptThread.start();
    }

    /**
     * The port this server listens on.
     */
    public int getPort()
    {
        return serverSocket.getLocalPort();
    }

    /**
     * Serves one client connection until it ends. The socket is closed afterwards.
     */
    protected abstract void serve(Socket socket) throws Exception;

    /**
     * Stops listening and closes every client connection.
     */
    public void close()
    {
        closed = true;
        try {
            serverSocket.close();
        }
        catch (IOException e) {
            // already closed
        }
        Socket[] open;
        synchronized (clients) {
            open = clients.toArray(new Socket[0]);
        }
        for (Socket socket : open) {
            try {
                socket.close();
            }
            catch (IOException e) {
                // already closed
            }
        }
    }

    private void acceptLoop()
    {
        while (!closed) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            }
            catch (IOException e) {
                if (closed) {
                    return;
                }
                continue;
            }
            clients.add(socket);
            Thread thread = new Thread(() -> {
                try {
                    socket.setTcpNoDelay(true);
                    serve(socket);
                }
                catch (Exception e) {
                    if (!closed && !socket.isClosed()) {
                        System.err.println(acceptThread.getName() + ": " + e);
                    }
                }
                finally {
                    clients.remove(socket);
                    try {
                        socket.close();
                    }
                    catch (IOException e) {
                        // already closed
                    }
                }
            }, acceptThread.getName().replace("-accept-", "-client-"));
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Fills the buffer from the stream. False when the stream has ended before the first byte and
     * endAllowed; an end anywhere else is an EOFException.
     */
    public static boolean readFully(InputStream in, byte[] buffer, boolean endAllowed) throws IOException
    {
        int done = 0;
        while (done < buffer.length) {
            int n = in.read(buffer, done, buffer.length - done);
            if (n < 0) {
                if (endAllowed && done == 0) {
                    return false;
                }
                throw new EOFException();
            }
            done += n;
        }
        return true;
    }
}
