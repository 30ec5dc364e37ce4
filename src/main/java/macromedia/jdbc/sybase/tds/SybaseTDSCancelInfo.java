package macromedia.jdbc.sybase.tds;

/**
 * This class is used to keep track of the number of cancels that have been sent.
 * When a request is being prepared, the cancelCount is locked to be sure it can - 
 * be atomically written.  It is used to manage the other threads interacting 
 * with the TDS protocol to ensure no message interleaving happens.
 */
public class SybaseTDSCancelInfo
{
    /**
	 * The default version.
	 */
	private static String footprint = "$Revision:   3.0.2.0  $";

    /**
     * The counter is only read or changed under this object's lock, and requests also lock on this
     * object while they send.
     */
    private int cancelCount;


	/**
	 * The constructor method.
	 */
   	SybaseTDSCancelInfo()
	{
		cancelCount = 0;
        }

	/**
	 * The incrementCancelCount() method.
	 */
    	synchronized void incrementCancelCount()
	{
		cancelCount++;
        }
    
	/**
	 * The decrementCancelCount() method.
	 */
    	synchronized void decrementCancelCount()
	{
		// Never goes below zero; an extra decrement is ignored.
		if (cancelCount > 0) {
		    cancelCount--;
		}
        }

	/**
	 * The setCancelCount() method.
	 */
    	synchronized void setCancelCount(int n)
	{
		cancelCount = n;
        }

	/**
	 * The getCancelCount() method.
	 */
    	synchronized int getCancelCount()
	{
		return cancelCount;
        }

}
