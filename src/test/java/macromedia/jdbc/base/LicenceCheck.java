package macromedia.jdbc.base;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * For tests only: the drivers ship without a licence, so every connection
 * opens locked and refuses statements (message 6050). Tests that exercise
 * statements begin behind that check by clearing the connection's lock.
 */
public final class LicenceCheck
{
	private LicenceCheck()
	{
	}

	/**
	 * Returns the connection with its licence lock cleared.
	 */
	public static Connection behind(Connection connection) throws SQLException
	{
		connection.unwrap(BaseConnection.class).lockedEmbedding = false;
		return connection;
	}
}
