package macromedia.jdbcx.base;

import java.util.Arrays;

import javax.transaction.xa.Xid;

/**
 * A transaction branch identifier, as returned by recover.
 */
public class BaseXid implements Xid
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	private int formatId;
	private byte[] globalTransactionId;
	private byte[] branchQualifier;

	public BaseXid(int formatId, byte[] globalTransactionId, byte[] branchQualifier)
	{
		this.formatId = formatId;
		// The arrays are kept and returned as given, so later changes to them change equals and
		// hashCode.
		this.globalTransactionId = globalTransactionId;
		this.branchQualifier = branchQualifier;
	}

	public int getFormatId()
	{
		return formatId;
	}

	public byte[] getGlobalTransactionId()
	{
		return globalTransactionId;
	}

	public byte[] getBranchQualifier()
	{
		return branchQualifier;
	}

	/**
	 * Two Xids are equal when their format ids and both byte arrays are.
	 */
	public boolean equals(Object o)
	{
		// Works against any Xid implementation through its getters.
		if (!(o instanceof Xid)) {
			return false;
		}
		Xid other = (Xid) o;
		return formatId == other.getFormatId()
			&& Arrays.equals(globalTransactionId, other.getGlobalTransactionId())
			&& Arrays.equals(branchQualifier, other.getBranchQualifier());
	}

	public int hashCode()
	{
		// Agrees with equals: equal contents give equal Arrays.hashCode values, and a null array
		// hashes to 0.
		return formatId ^ Arrays.hashCode(globalTransactionId) ^ Arrays.hashCode(branchQualifier);
	}
}
