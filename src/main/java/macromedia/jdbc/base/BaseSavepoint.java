package macromedia.jdbc.base;

import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * JDBC Savepoint implementation.
 */

public final class BaseSavepoint implements Savepoint
{
	/**
	 * A Savepoint belongs to one connection, through keyObject, and sits in a doubly linked list
	 * with the savepoints created before and after it.
	 */
	private static String footprint = "$Revision:   3.0.2.0  $";
	
	/**
	 * Used to create the exceptions thrown by this savepoint.
	 */
	BaseExceptions exceptions;

	/**
	 * The object to which this savepoint belongs
	 */
	Object keyObject;

	/**
	 * An integer representation of the savepoint
	 */
	int id;

	/**
	 * A String representing the name of the save point
	 */
	String  name;

	/**
	 * Whether this savepoint has been released
	 */
	boolean released = false;

	/**
	 * The savepoint created before this one
	 */
	BaseSavepoint previous;

	/**
	 * The savepoint created after this one
	 */
	BaseSavepoint next;

	/**
	 * Returns the ID of this savepoint
	 */
	public int getSavepointId() throws SQLException
	{
		// error 6080 is returned if you try to get the id
		// of a named savepoint
    	if(name != null)
			throw exceptions.getException(6080);
        // A savepoint that has a name has no usable id, and one without a name has no usable name;
        // each getter throws for the case it does not support.
        return(id);
    }

	/**
	 * Returns the name of this savepoint
	 */
	public String getSavepointName() throws SQLException
	{
		// error 6081 is returned if you try to get the name
		// of a un-named savepoint
	    if(name == null)
			throw exceptions.getException(6081);

        return(name);
    }
}
