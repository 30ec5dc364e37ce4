package macromedia.jdbc.db2.drda;

/**
 * Placeholder for cancelling a DRDA query; it holds no behaviour.
 */
public class DRDACancelRequest {


	/**
	 * Only field; the class has no methods.
	 */
	private static String footprint = "$Revision:   3.0.1.0  $";
}
