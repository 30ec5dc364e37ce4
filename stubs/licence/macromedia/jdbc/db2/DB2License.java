/*
 * Compile-only stand-in of the DB2 licence class, which a licensed install adds. DB2ImplConnection
 * names this class, so the main compile reads this file through javac's source path with
 * -implicit:none: no class file of it is made, and at run time the class is absent, so every
 * connection opens locked. It refuses nothing and is never on a class path.
 */
package macromedia.jdbc.db2;

import macromedia.jdbc.base.BaseLicense;

public class DB2License extends BaseLicense
{
	/** A licence for DB2 UDB servers only. */
	public static final int CONNECT_TO_UDB = 1;

	/** A licence for OS/390 and AS/400 servers only. */
	public static final int CONNECT_TO_MVS = 2;

	/** The server families this licence allows. */
	public int getConnectionType()
	{
		return 0;
	}
}
