package macromedia.jdbc.base;

import java.sql.BatchUpdateException;
import java.sql.SQLException;

/**
 * The exception a batch throws when one of its statements fails. It carries the
 * reason, SQL state and vendor code of the failure, the update counts of the
 * statements that ran before it, and the failure itself as its cause; any further
 * exceptions chained to the failure stay chained to this one.
 */
public class BaseBatchUpdateException extends BatchUpdateException
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/**
	 * Constructor.
	 *
	 * @param cause the exception that ended the batch
	 * @param updateCounts the update counts of the statements that completed
	 */
	public BaseBatchUpdateException(
		SQLException cause,
		int[] updateCounts
	)
	{
		// The failure's reason, state and code are copied onto this exception, so callers need not
		// unwrap the cause to read them.
		super(cause.getMessage(), cause.getSQLState(), cause.getErrorCode(), updateCounts, cause);
		// This links what follows the cause, not the cause itself, so getNextException skips the
		// cause; the cause stays reachable through getCause.
		if (cause.getNextException() != null)
			setNextException(cause.getNextException());
	}
}
