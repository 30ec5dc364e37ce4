/*
 * Encodes XA operations over the SQLI protocol. executeXA stores the token, Xid and flags in
 * fields, writes that token's packet and then a packet for token 12, submits the request and reads
 * the reply. Tokens that carry an Xid are written as the token, the Xid, rmId and the flags.
 * Recover (71) is written without an Xid, and unlisted tokens go to the superclass. Reply token 73
 * stores the status, and for a recover also decodes that many Xids.
 */
package macromedia.jdbcx.informix;

import java.sql.SQLException;

import javax.transaction.xa.Xid;

import macromedia.jdbc.informix.sqli.InformixSQLICommunication;
import macromedia.jdbc.informix.sqli.InformixSQLIRequest;
import macromedia.jdbcx.base.BaseXid;
import macromedia.util.UtilException;

public  class InformixSQLIXARequest extends InformixSQLIRequest
{
	private static String footprint = "$Revision:   3.0.2.0  $";

	InformixSQLICommunication comm;
	/**
	 * Starts at 0 and is not changed in this class; it is sent in every XA packet.
	 */
	int rmId = 0;

	int xaToken;
	Xid xid;
	int xaFlags;
 	int xaStatus;
	BaseXid recoverXids[];

	public InformixSQLIXARequest(InformixSQLICommunication comm)
	{
		super(comm, null);
		this.comm = comm;
	}

	void executeXA(int token, Xid xid, int flags)
		throws SQLException, UtilException
	{
		// These must be set before writePacket, which reads xid and xaFlags from the fields rather
		// than from parameters.
		this.xaToken = token;
		this.xid = xid;
		this.xaFlags = flags;

		writePacket(token);
		writePacket(12);
		submitRequest();
		processReply();
	}

	public void writePacket(int token) throws SQLException, UtilException
	{
		switch (token)
		{
		case 65:
		case 67:
		case 68:
		case 69:
		case 70:
		case 72:
			writer.writeInt16(token);
			writeXid();
			writer.writeInt32(rmId);
			writer.writeInt32(xaFlags);
			break;
		// Tokens 66 and 82 add nothing to the packet.
		case 66:
		case 82:
			break;
		case 71:
			writer.writeInt16(token);
			writer.writeInt32(10);
			writer.writeInt32(rmId);
			writer.writeInt32(xaFlags);
			break;
		default:
			super.writePacket(token);
		}
	}

	protected boolean processReplyToken(int token)
		throws SQLException
	{
		try
		{
			switch (token)
			{
			case 73:
				xaStatus = reader.readInt16();
				// For any request but recover, or on an error, the reply ends after the status.
				if (xaToken != 71 || xaStatus < 0)
					return true;

				// For a recover request the status holds the number of xids
				int noXids = xaStatus;
				recoverXids = new BaseXid[noXids];
				for (int i = 0; i < noXids; i ++)
				{
					int formatID = reader.readInt32();
					int gtrid_len = reader.readInt32();
					int bqual_len = reader.readInt32();
					byte gtrid[] = new byte[gtrid_len];
					byte bqual[] = new byte[bqual_len];

					reader.readBytes(gtrid, 0, gtrid_len);
					reader.readBytes(bqual, 0, bqual_len);
					// Each record takes 128 bytes for its Xid data; with a 20-byte gtrid and a
					// 10-byte bqual, 98 bytes are skipped.
					reader.readAndDiscardBytes(128
						- gtrid_len - bqual_len);

					recoverXids[i] = new BaseXid(formatID, gtrid, bqual);
				}

				
				return true;

			default:
				return super.processReplyToken(token);
			}
		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e);
		}
	}

	void writeXid() throws UtilException
	{
		byte gtrid[] = xid.getGlobalTransactionId();
		byte bqual[] = xid.getBranchQualifier();

		writer.writeInt32(xid.getFormatId());
		writer.writeInt32(gtrid.length);
		writer.writeInt32(bqual.length);
		writer.writeBytes(gtrid);
		writer.writeBytes(bqual);
		// Pads to 128 bytes, the same layout the recover reply is read with.
		writer.writeFillerBytes((byte) 0, 128 -
				gtrid.length - bqual.length);
	}
}
