package macromedia.jdbc.base;

/**
 * Base class for driver licenses.  If the driver-specific subclass can be
 * loaded and instantiated, the driver is considered licensed.
 */
public class BaseLicense
{
	/**
	 * This class has no members; only whether a subclass loads and instantiates matters.
	 */
	private static String footprint = "$Revision:   3.0.2.0  $";
}
