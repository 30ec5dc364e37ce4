package macromedia.jdbc.informix.sqli;

/**
 * Holder for Informix client/server constants.
 */
public final class InformixSQLIDefine {
    /**
     * Declared final, so it cannot be subclassed.
     */
    private static String footprint = "$Revision:   3.0.2.0  $";

    // *********************************************************************
    // CLIENT TOKENS. Each is an Int16 at the start of its part of a message.

    public static final int LOGIN = 1;              // str16 user, password, informixServer, database
    /**
     * The count is the one set by setInputParameterCount, 0 when none is set.
     */
    public static final int PREPARE = 2;            // str16 sql, Int16 number of parameters
    public static final int EXECUTE_IMMEDIATE = 3;  // str16 sql
    public static final int BIND = 5;               // the parameter block of InformixParameter
    public static final int OPEN = 6;               // Int32 statement id
    public static final int EXECUTE = 7;            // Int32 statement id
    /**
     * The rows wanted are the fetch size, or 100 when it is 0 or less.
     */
    public static final int FETCH = 9;              // Int32 statement id, Int32 rows wanted
    public static final int CLOSE = 10;             // Int32 statement id: the cursor only
    public static final int RELEASE = 11;           // Int32 statement id: cursor and statement
    public static final int COMMIT = 19;
    public static final int ROLLBACK = 20;
    public static final int BEGIN = 35;
    /**
     * closeConnection closes the socket after this reply, or after the exchange fails.
     */
    public static final int EXIT = 56;
    public static final int LONG_FETCH = 60;        // 56-byte TEXT/BYTE descriptor
    public static final int LOB_WRITE = 96;         // Int32 fd, Int32 length, data chunks, Int16 0
    public static final int LOB = 97;               // Int16 operation, its payload

    // *********************************************************************
    // TOKENS BOTH WAYS.

    public static final int EOT = 12;               // ends every message and every reply
    public static final int LONGDATA = 39;          // Int16 n, n bytes, pad; n = 0 ends a value

    // *********************************************************************
    // REPLY TOKENS.

    public static final int DESCRIBE = 8;
    /**
     * The ISAM code is dropped. The error is raised only once the reply has reached its end token.
     */
    public static final int ERROR = 13;             // Int32 sqlcode, Int32 isamcode, str16 state, str16 text
    public static final int TUPLE = 14;             // Int32 n, n bytes of one row, pad
    public static final int DONE = 15;              // Int32 rows affected
    public static final int NOMOREROWS = 16;
    public static final int LOBREPLY = 98;
    /**
     * When this answers DATABASE, it sets the connection's ANSI flag.
     */
    public static final int LOGINACK = 100;         // the login's reply, also sent after DATABASE

    // *********************************************************************
    // SMART LARGE OBJECT OPERATIONS (after token LOB).

    public static final int LOB_CREATE = 1;
    public static final int LOB_OPEN = 2;
    public static final int LOB_SEEK = 3;
    public static final int LOB_READ = 4;
    public static final int LOB_WRITEDATA = 5;
    public static final int LOB_CLOSE = 6;
    public static final int LOB_INFO = 7;
    public static final int LOB_TRUNCATE = 8;

    // Sizes of a smart large object locator and of a TEXT/BYTE descriptor.
    public static final int LOCATOR_SIZE = 72;
    /**
     * Exactly this many bytes of a descriptor are sent with LONG_FETCH.
     */
    public static final int DESCRIPTOR_SIZE = 56;

    // Largest chunk of data in one LOB_WRITE or long data part.
    public static final int CHUNK_SIZE = 32000;

    /**
     * Packs a precision and a scale, or the length and range of a datetime qualifier, into one
     * value: 10 and 2 give 2562.
     */
    public static int PREC_MAKE(int p, int s) {
        // The precision goes in the high byte and the scale in the low byte, so s has to stay
        // below 256. PREC_MAKE(10, 2) is 10 * 256 + 2 = 2562.
        return (p << 8) + s;
    }
}
