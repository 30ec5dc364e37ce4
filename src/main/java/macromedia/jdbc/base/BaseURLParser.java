package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 * Provides the interface for parsing a JDBC connection URL.
 */
public interface BaseURLParser
{
	public static final String footprint = "$Revision:   3.2.2.0  $";

	/**
	 * Parses a JDBC connection URL.
	 *
	 * @param driverName The name of the JDBC driver to use.
	 * @param url The JDBC connection URL.
 	 * @param connectProps The collection of connection properties.
	 *
	 * @return <b>true</b> if the URL parses successfully or <b>false</b> otherwise.
	 */
	public boolean parse(String driverName, String url, BaseConnectionProperties connectProps) throws SQLException;
}
