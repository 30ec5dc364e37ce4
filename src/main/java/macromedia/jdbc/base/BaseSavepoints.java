package macromedia.jdbc.base;

import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * Keeps track of the savepoints created on a connection.
 */
final class BaseSavepoints
{
	private static String footprint = "$Revision:   3.2.2.0  $";

	private BaseExceptions exceptions;

	private BaseConnection connection;

	/**
	 * Oldest and newest ends of the list; the id comes from idGenerator at creation time.
	 */
	private BaseSavepoint firstSavepoint;

	private BaseSavepoint lastSavepoint;

	int idGenerator = 0;

	BaseSavepoints(BaseExceptions exceptions, BaseConnection connection)
	{
		this.exceptions = exceptions;
		this.connection = connection;
	}

	/**
	 * Creating a savepoint under an existing name, compared without regard to case, first releases
	 * the old one alone, so the savepoints created after it are kept.
	 */
	Savepoint createSavepoint(String name)
	{
		// remove any savepoints that have the same name
		remove(name);

		// create a new savepoint
		BaseSavepoint savepoint = new BaseSavepoint();

		// fill in the data for the savepoint
		savepoint.exceptions = exceptions;
		savepoint.keyObject = connection;
		// Ids count up from 0, and remove() can rewind the counter, so an id may be handed out
		// again after a rollback.
		savepoint.id = idGenerator++;
		savepoint.name = name;

		// if this is the first save point remember it
		if(firstSavepoint == null)
			firstSavepoint = savepoint;

		// if there is an existing save point, create
		// pointers between the save point
		if(lastSavepoint != null)
		{
			lastSavepoint.next = savepoint;
			savepoint.previous = lastSavepoint;
		}

		// remember the last savepoint created
		lastSavepoint = savepoint;

		return(savepoint);
	}

	// this method removes a savepoint; when removeFollowing is true the
	// savepoints created after it are removed as well
	void remove(Savepoint savepoint, boolean removeFollowing)
	{
		BaseSavepoint target = (BaseSavepoint) savepoint;

		if(target == null)
			return;

		// if this is the first save point then it needs to be reset
		if(firstSavepoint == target)
			firstSavepoint = target.next;

		// if the target is the last savepoint, or is not newer than it and the following
		// savepoints go too, then the id generator and last savepoint need to be reset also
		if((lastSavepoint != null) && (lastSavepoint.id >= target.id)
			&& (removeFollowing || (lastSavepoint == target)))
		{
			idGenerator = target.id;
			lastSavepoint = target.previous;
		}

		// Marks the savepoint as released, so isValid with chkReleased rejects it from now on.
		target.released = true;

		// unlink pointers in the previous savepoint
		if(target.previous != null)
			target.previous.next = target.next;

		// unlink pointers in the next savepoint
		if(target.next != null)
			target.next.previous = target.previous;

		// remember the next item in the list before we clear the pointers
		BaseSavepoint next = target.next;

		// null pointers if the savepoint being removed
		target.next = null;
		target.previous = null;

		// remove any following savepoints
		if(removeFollowing)
			remove(next, true);
	}

	void remove()
	{
		if(firstSavepoint != null)
			remove(firstSavepoint, true);
	}

	// the method handles removing savepoints with the same name
	// from our list of savepoints
	private void remove(String name)
	{
		// The search runs from newest to oldest and removes only the first match it finds.
		BaseSavepoint p = lastSavepoint;

		while(p != null)
		{
			if((p.name != null) && (p.name.equalsIgnoreCase(name)))
			{
				remove(p, false);
				break;
			}

			p = p.previous;
		} // while
	}

	/**
	 * Unnamed savepoints get a generated name made of "SPMN" and the id, so id 7 becomes "SPMN7".
	 */
	String getName(Savepoint savepoint) throws SQLException
	{
		BaseSavepoint baseSavepoint = (BaseSavepoint)savepoint;

		if(baseSavepoint.name == null)
			return("SPMN" + Integer.toString(baseSavepoint.id));
		else
			return(baseSavepoint.name);
	}

	/**
	 * A savepoint of any other class is reported as valid; only our own are checked for owner and
	 * release.
	 */
	boolean isValid(Savepoint savepoint, boolean chkReleased)
	{
		// if the savepoint is one of our object verify that 
		// it is one that we still control and has not been 
		// released
		if(savepoint instanceof BaseSavepoint)
		{
			BaseSavepoint p =(BaseSavepoint) savepoint;

	        if(p.keyObject != connection)
				return(false);
			if((chkReleased)&&(p.released))
				return(false);
		}
		return(true);
	}
}
