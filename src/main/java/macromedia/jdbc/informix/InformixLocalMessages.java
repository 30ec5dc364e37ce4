package macromedia.jdbc.informix;

import macromedia.jdbc.base.BaseLocalMessages;

/**
 * Message codes for this driver, from 7001 to 7003.
 */
public class InformixLocalMessages extends BaseLocalMessages
{
    private static String footprint = "$Revision:   3.0.2.0  $";

    public static final int MUST_PROVIDE_SERVER = 7001;
    public static final int MUST_PROVIDE_USER = 7002;
    /**
     * This is raised with the token's number when a reply holds a token no request handles.
     */
    public static final int UNEXPECTED_REPLY_TOKEN = 7003;
}
