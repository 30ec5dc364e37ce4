package macromedia.jdbc.base;

/**
 * A daemon thread that enforces the query timeout of one statement on drivers that
 * can cancel a running statement but have no native timeout. The statement starts a
 * timeout period just before it executes and resets it just after. When a period
 * runs out first, the thread flags the statement (timeoutEnforcerCanceledExecution)
 * and cancels it, so the statement reports the cancellation as a query timeout.
 * The thread starts when it is created and ends on exit().
 */
class BaseQueryTimeoutEnforcer extends Thread
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/** The statement of the running timeout period, or null when no period runs. */
	private BaseStatement statement;

	/** When the running period ends, in System.nanoTime() units. */
	private long deadline;

	/** Set by exit(); the thread ends when it sees it. */
	private boolean exitRequested = false;

	/**
	 * Creates the enforcer and starts its thread.
	 */
	BaseQueryTimeoutEnforcer()
	{
		super("BaseQueryTimeoutEnforcer");
		// A daemon thread does not keep the JVM running.
		setDaemon(true);
		start();
	}

	/**
	 * Starts a timeout period for the statement; a period already running is
	 * replaced.
	 *
	 * @param stmt the statement to cancel when the period runs out
	 * @param seconds the length of the period
	 */
	synchronized void startTimeoutPeriod(
		BaseStatement stmt,
		int seconds
	)
	{
		statement = stmt;
		// The long literal makes the product long. For example, 30 seconds adds 30,000,000,000,
		// which would overflow an int.
		deadline = System.nanoTime() + seconds * 1000000000L;
		// Wakes the thread so it measures against the new deadline.
		notifyAll();
	}

	/**
	 * Ends the running timeout period without cancelling anything.
	 */
	synchronized void resetTimeoutPeriod()
	{
		statement = null;
		notifyAll();
	}

	/**
	 * Ends any running timeout period and stops the thread.
	 */
	synchronized void exit()
	{
		statement = null;
		exitRequested = true;
		notifyAll();
	}

	/**
	 * Waits for timeout periods and cancels the statement of each one that runs out.
	 */
	public void run()
	{
		while (true)
		{
			BaseStatement target;
			synchronized (this)
			{
				while (!exitRequested)
				{
					if (statement == null)
					{
						// wait(0) waits until a notify.
						waitQuietly(0);
						continue;
					}
					// Subtracting nanoTime values, rather than comparing them directly, stays
					// right across wraparound.
					long remaining = deadline - System.nanoTime();
					if (remaining <= 0)
						break;
					// Round up so a wait of under a millisecond does not become "forever".
					waitQuietly((remaining + 999999) / 1000000);
				}
				if (exitRequested)
					return;
				target = statement;
				// Cleared before the cancel, so one period cancels at most once.
				statement = null;
				// The flag is set under the lock before cancel, so the statement already sees it
				// when the cancellation reaches it.
				target.timeoutEnforcerCanceledExecution = true;
			}
			// The cancel runs without holding this object, so the executing thread can
			// still reset or start periods meanwhile.
			try
			{
				target.cancel();
			}
			catch (Exception e)
			{
				// The execution goes on; there is nobody to report the failure to, and the
				// thread stays alive for the next period.
			}
		}
	}

	/**
	 * Waits on this object; the caller holds its lock.
	 *
	 * @param millis the longest wait, 0 for no limit
	 */
	private void waitQuietly(
		long millis
	)
	{
		try
		{
			wait(millis);
		}
		catch (InterruptedException e)
		{
			// The loop of the caller checks its conditions again.
		}
	}
}
