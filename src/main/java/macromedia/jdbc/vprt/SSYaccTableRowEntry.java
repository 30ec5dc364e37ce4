/*
 * Represents one parse-table entry as a token, a target value, a decoded action kind and a sync
 * flag, built either from four ints or from a packed action word and a token.
 */
package macromedia.jdbc.vprt;

public class SSYaccTableRowEntry {
    /*
     * Class Attributes
     */

    // class variables
    private static String footprint = "$Revision:   3.0.1.0  $";

    public final int SSYaccActionShift = 0;
    public final int SSYaccActionError = 1;
    public final int SSYaccActionReduce = 2;
    public final int SSYaccActionAccept = 3;
    public final int SSYaccActionConflict = 4;
    /**
     * The top five bits of a packed action word are flags, covered together by
     * SSYaccTableEntryFlagMask; the remaining bits carry the target.
     */
    public final int SSYaccTableEntryFlagSync = 0x80000000;
    public final int SSYaccTableEntryFlagShift = 0x40000000;
    public final int SSYaccTableEntryFlagReduce = 0x20000000;
    public final int SSYaccTableEntryFlagAccept = 0x10000000;
    public final int SSYaccTableEntryFlagConflict = 0x08000000;
    public final int SSYaccTableEntryFlagMask = 0xf8000000;
    public int m_token;
    public int m_entry;
    public int m_action;
    public boolean m_sync;

    /*
     * SSYaccTableRowEntry
     * This object representes a SSYaccTableRowEntry
     */
    public SSYaccTableRowEntry(int token, int entry, int action, int sync) {
        m_token = token;
        m_entry = entry;
        m_action = action;
        m_sync = (sync != 0);
    }

    public SSYaccTableRowEntry(int action, int token) {
        m_token = token;

        // 0x7ffffff keeps the low 27 bits, the complement of the flag mask; for example,
        // 0x20000005 yields 5 and, through the reduce bit, a reduce action.
        m_entry = action & 0x7ffffff;

        // Shift is tested first, so a word with more than one of these bits set takes the earliest
        // match.
        if ((action & SSYaccTableEntryFlagShift) != 0) // 0x40000000
            m_action = SSYaccActionShift;
        else if ((action & SSYaccTableEntryFlagReduce) != 0) // 0x20000000
            m_action = SSYaccActionReduce;
        else if ((action & SSYaccTableEntryFlagAccept) != 0) // 0x10000000
            m_action = SSYaccActionAccept;
        else if ((action & SSYaccTableEntryFlagConflict) != 0) // 0x08000000
            m_action = SSYaccActionConflict;
        m_sync = ((action & SSYaccTableEntryFlagSync) != 0);
    }

    public int action() {
        return m_action;
    }

    public int entry() {
        return m_entry;
    }

    public int token() {
        return m_token;
    }

    public boolean hasSync() {
        return m_sync;
    }
}
