package macromedia.jdbc.sybase.tds;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseWarnings;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;

/**
 * Implements a TDS 5.0 Login request.
 * The login procedure is:
 * <ol>
 *   <li>The client opens a socket to the server
 *   <li>The client sends the login record and a TDS_CAPABILITY token
 *   <li>The server sends a TDS_LOGINACK with its version, its own TDS_CAPABILITY token and the
 *       database the session is in
 * </ol>
 */
public class SybaseTDSLoginRequest extends SybaseTDSRequest
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	private String user;
	private String password;
	private String server;

	/**
	 * The server version from the TDS_LOGINACK, e.g. 12 and 5 for 12.5.
	 */
	public int majorServerVersion;
	public int minorServerVersion;

	/**
	 * The request capabilities asked for: language, RPC, several statements, cursors, dynamic SQL
	 * and parameters, the data types from TDS_DATA_INT1 to TDS_DATA_MONEYN, in-band cancel,
	 * dynamic SQL as procedures, TDS_DATA_FLTN and wide tables (59).
	 */
	private static final int[] REQUEST_CAPABILITIES =
		{1, 2, 4, 6, 7, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27,
		28, 29, 30, 31, 32, 40, 47, 48, 49, 59};

	/**
	 * The capability masks of the server's TDS_CAPABILITY token: request, then response.
	 */
	private byte[][] serverCapabilities = new byte[2][];

	public SybaseTDSLoginRequest(SybaseTDSCommunication comm,
								 UtilByteOrderedDataReader reader,
								 UtilByteOrderedDataWriter writer,
								 String user,
								 String password,
								 String server)
	{
		// message type 2: login
		super(comm, reader, writer, 2);
		this.user = user;
		this.password = password;
		this.server = server;
		processMode = PROCESS_UNTIL_END;
	}

	/**
	 * The submitRequest() method.
	 * @exception java.sql.SQLException error
	 */
	public void submitRequest() throws SQLException
	{
		try {
			// The login is written and read in iso_1; the server's default character set is
			// set up once the login has completed.
			UtilTransliterator transliterator = UtilTransliterator.GetNewTransliterator("iso_1");
			// Set before anything is written: writeLoginField and the remote password encode with
			// the writer's transliterator.
			reader.setTransliterator(transliterator);
			writer.setTransliterator(transliterator);

			clearReplyChannel();

			// The whole login record and the capability token are written and sent while holding
			// comm.cancelInfo; the receive happens after the lock is released.
			synchronized (comm.cancelInfo) {
				super.submitRequest();
				comm.setMessageType(messageType);

				writeLoginField("", 30);		// host name
				writeLoginField(user, 30);
				writeLoginField(password, 30);
				writeLoginField("", 30);		// host process
				writer.writeInt8(2);			// 2-byte integers: most significant byte first
				writer.writeInt8(0);			// 4-byte integers: most significant byte first
				writer.writeInt8(6);			// ASCII characters
				writer.writeInt8(4);			// IEEE floats: most significant byte first
				writer.writeInt8(8);			// dates: two 4-byte integers, most significant byte first
				writer.writeInt8(1);			// notify of a database change
				writer.writeInt8(0);			// no dump/load
				writer.writeInt8(0);			// spare
				writer.writeInt8(0);			// client login
				writer.writeInt32(0);			// buffer size
				writer.writeFillerBytes((byte) 0, 3);
				writeLoginField("", 30);		// application name
				writeLoginField(server, 30);

				// The remote password: no server name, then the password.
				byte[] pw = writer.getTransliterator().encode(password);
				// The remote password field is a zero server-name length, a length byte and 253
				// bytes, then a total length that counts both length bytes. For example, an 8-byte
				// password gives 0, 8, the 8 bytes, 245 zero bytes, then 10. Longer passwords are
				// cut to 253 bytes.
				int pwLength = Math.min(pw.length, 253);
				writer.writeInt8(0);
				writer.writeInt8(pwLength);
				writer.writeBytes(pw, 0, pwLength);
				writer.writeFillerBytes((byte) 0, 253 - pwLength);
				writer.writeInt8(pwLength + 2);

				// TDS version 5.0
				writer.writeInt8(5);
				writer.writeFillerBytes((byte) 0, 3);
				writeLoginField("", 10);		// program name
				writer.writeFillerBytes((byte) 0, 4);	// program version
				writer.writeInt8(0);			// short data types are converted
				writer.writeInt8(12);			// 4-byte floats: IEEE, most significant byte first
				writer.writeInt8(16);			// 4-byte dates: two 2-byte integers, most significant byte first
				writeLoginField("", 30);		// language
				writer.writeInt8(0);			// no notice of a language change
				writer.writeInt16(0);			// old security
				writer.writeInt8(0);			// no secure login
				writer.writeInt8(0);			// no secure bulk copy
				writer.writeInt8(0);			// no high availability login
				writer.writeFillerBytes((byte) 0, 6);	// high availability session id
				writer.writeFillerBytes((byte) 0, 2);
				writeLoginField("", 30);		// character set: the server's default
				writer.writeInt8(0);			// no notice of a character set change
				writeLoginField("512", 6);		// packet size
				writer.writeFillerBytes((byte) 0, 4);

				// TDS_CAPABILITY: the request mask, then an empty response mask.
				byte[] requestMask = new byte[8];
				// Capability n sets bit n % 8 of byte 7 - n / 8. For example, 59 sets bit 3 of
				// byte 0 and 1 sets bit 1 of byte 7. Eight bytes hold capabilities 0 to 63 only.
				for (int i = 0; i < REQUEST_CAPABILITIES.length; i++)
					requestMask[requestMask.length - 1 - REQUEST_CAPABILITIES[i] / 8] |= 1 << (REQUEST_CAPABILITIES[i] % 8);
				byte[] responseMask = new byte[8];
				writer.writeInt8(-30);
				// The token length counts a type byte and a length byte per mask: 2 + 8 + 2 + 8 =
				// 20.
				writer.writeInt16(2 + requestMask.length + 2 + responseMask.length);
				writer.writeInt8(1);
				writer.writeInt8(requestMask.length);
				writer.writeBytes(requestMask);
				writer.writeInt8(2);
				writer.writeInt8(responseMask.length);
				writer.writeBytes(responseMask);

				writer.send();
			}
			reader.receive();
		}
		catch (UtilException ue) {
			throw comm.exceptions.getException(ue);
		}
	}

	/**
	 * Writes a fixed-size field of the login record: the value, cut or padded with zero bytes to
	 * size, then the length of the value.
	 */
	private void writeLoginField(String value, int size) throws UtilException
	{
		UtilTransliterator transliterator = writer.getTransliterator();
		// The length byte is the encoded length capped at size. For example, a 40-byte value in a
		// 30-byte field is written as 30 bytes, followed by 30.
		int length = Math.min(transliterator.encode(value).length, size);
		writer.writeFixedLengthEncodedString(value, transliterator, size, (byte) 0);
		writer.writeInt8(length);
	}

	/**
	 * Whether the server's TDS_CAPABILITY token has a bit set: bit n of a mask is bit n % 8 of
	 * the n / 8th byte counted from the end.
	 *
	 * @param bit the capability number
	 * @param requestSet true for the request capabilities, false for the response capabilities
	 */
	public boolean getCapabilitiesBit(int bit, boolean requestSet)
	{
		byte[] mask = serverCapabilities[requestSet ? 0 : 1];
		// Gives false when the server sent no mask of that kind, or when the bit lies past the end
		// of the mask it sent.
		if (mask == null || bit / 8 >= mask.length)
			return false;
		return (mask[mask.length - 1 - bit / 8] & (1 << (bit % 8))) != 0;
	}

	/**
	 * Handles the tokens of the login reply: TDS_LOGINACK and TDS_CAPABILITY here, all others in
	 * the base class.
	 */
	public boolean processReplyToken(byte b, BaseWarnings warnings) throws SQLException
	{
		try {
			switch (b) {
				case -83 : // TDS_LOGINACK
				{
					// The token length is read and dropped, because each field is read on its own.
					reader.readUnsignedInt16();
					// 5: succeeded, 6: failed, 7: a negotiated login is asked for
					int status = reader.readUnsignedInt8();
					// TDS version and program name
					reader.readAndDiscardBytes(4);
					reader.readString(reader.readUnsignedInt8());
					majorServerVersion = reader.readUnsignedInt8();
					minorServerVersion = reader.readUnsignedInt8();
					// Status 5 leaves exception as it is.
					reader.readAndDiscardBytes(2);
					if (status == 6)
						exception = comm.exceptions.getException(exception, 1, 7003, "08001");
					else if (status == 7)
						exception = comm.exceptions.getException(exception, 1, 7008, "08001");
					return true;
				}

				case -30 : // TDS_CAPABILITY
				{
					int length = reader.readUnsignedInt16();
					// Each entry takes 2 + mask length bytes of the token. Types other than 1 and
					// 2 are read and dropped. A later mask of the same type replaces an earlier
					// one.
					while (length > 0) {
						int type = reader.readUnsignedInt8();
						byte[] mask = new byte[reader.readUnsignedInt8()];
						reader.readBytes(mask, 0, mask.length);
						if (type == 1 || type == 2)
							serverCapabilities[type - 1] = mask;
						length -= 2 + mask.length;
					}
					return true;
				}

				default :
					return super.processReplyToken(b, warnings);
			}
		}
		catch (UtilException ue) {
			throw comm.exceptions.getException(ue);
		}
	}
}
