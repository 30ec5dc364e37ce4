package macromedia.jdbc.informix;

/**
 * Holder for Informix client/server constants.
 */
public final class InformixDefine {
    /**
     * Declared final, so it cannot be subclassed.
     */
    private static String footprint = "$Revision:   3.0.2.0  $";
}
