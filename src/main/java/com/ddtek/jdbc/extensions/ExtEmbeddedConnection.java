package com.ddtek.jdbc.extensions;

import java.sql.SQLException;

/**
 * A connection of an embedded driver, which opens locked and is unlocked
 * with the key that was issued for the embedding application.
 */
public interface ExtEmbeddedConnection
{
	/**
	 * Unlocks the connection with a key.
	 *
	 * @param lockKey the key issued for the embedding application
	 * @return true when the connection is usable: it was not locked, or the
	 * key was accepted
	 */
	public boolean unlock(String lockKey) throws SQLException;
}
