package macromedia.util;

import java.io.IOException;
import java.net.Socket;

/**
 * Opens the TCP connections to the database servers.
 */
public class UtilSocketCreator
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/**
	 * Opens a socket to a host and port, with Nagle's algorithm off since
	 * the drivers send whole requests.
	 */
	public static Socket getSocket(String host, int port) throws IOException
	{
		// The constructor resolves the host and connects before returning; a failure to reach the
		// server comes out as IOException.
		Socket socket = new Socket(host, port);
		socket.setTcpNoDelay(true);
		return socket;
	}
}
