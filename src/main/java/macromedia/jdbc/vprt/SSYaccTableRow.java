/*
 * Holds one parse-table row: counts of action and goto entries, three flags, and the entries
 * themselves, built either from an int array or from the binary table bytes. Entries sit in one
 * array in a fixed order: actions first, then gotos, then one error entry when the error flag is
 * set. Each lookup method searches only its own slice. For example, 3 actions, 2 gotos and the
 * error flag give 6 entries, with actions at 0 to 2, gotos at 3 and 4, and the error entry at 5.
 */
package macromedia.jdbc.vprt;

public class SSYaccTableRow {

    /*
     * Class Attributes
     */

    // class variables
    private static String footprint = "$Revision:   3.0.1.0  $";

    public int SSYaccTableEntrySize = 8;
    /**
     * Bit masks tested against the row flags word in the binary constructor.
     */
    public int SSYaccTableRowFlagSync = 0x00000001;
    public int SSYaccTableRowFlagError = 0x00000002;
    public int SSYaccTableRowFlagSyncAll = 0x00000004;
    public int m_goto;
    public int m_flags;
    public int m_action;
    public boolean m_sync;
    public boolean m_error;
    public boolean m_syncAll;
    public SSYaccTableRowEntry[] m_entries;

    /*
     * SSYaccTableRow
     * This object representes a SSYaccTableRow
     */
    public SSYaccTableRow(int[] row, int Index) {
        int curIndex;

        curIndex = Index;
        // The int layout is action count, goto count, then error, sync-all and sync as
        // nonzero-is-true words, then four words per entry in the order the entry constructor
        // takes them.
        m_action = row[curIndex++];
        m_goto = row[curIndex++];
        m_error = (row[curIndex++] != 0);
        m_syncAll = (row[curIndex++] != 0);
        m_sync = (row[curIndex++] != 0);

        // numEntries depends on m_action, m_goto and m_error, so those must be set before this
        // line.
        m_entries = new SSYaccTableRowEntry[numEntries()];

        for (int index = 0; index < numEntries(); index++) {
            m_entries[index] = new SSYaccTableRowEntry(row[curIndex], row[curIndex + 1], row[curIndex + 2],
                    row[curIndex + 3]);
            curIndex += 4;
        }
    }

    // Builds the row from its binary table form
    public SSYaccTableRow(int flags, int gotoSize, int actSize, byte[] in, int pos) {
        int curIndex;

        m_action = actSize;
        m_goto = gotoSize;

        curIndex = pos;
        m_error = ((flags & SSYaccTableRowFlagError) != 0);
        m_syncAll = ((flags & SSYaccTableRowFlagSyncAll) != 0);
        m_sync = ((flags & SSYaccTableRowFlagSync) != 0);

        // Each entry here is an action word followed by its token word.
        int numEntries = numEntries();
        m_entries = new SSYaccTableRowEntry[numEntries];
        for (int index = 0; index < numEntries; index++) {
            int action = convertInt(in, curIndex);
            int token = convertInt(in, curIndex + 4);
            m_entries[index] = new SSYaccTableRowEntry(action, token);
            curIndex += SSYaccTableEntrySize;
        }
    }

    // Helper routine for performing 4 byte conversion
    public int convertInt(byte[] buffer, int startIndex) {
        int retInt = (buffer[startIndex + 3] << 24) & 0xff000000;
        retInt += (buffer[startIndex + 2] << 16) & 0x00ff0000;
        retInt += (buffer[startIndex + 1] << 8) & 0x0000ff00;
        retInt += (buffer[startIndex] << 0) & 0x000000ff;

        return retInt;
    }

    public SSYaccTableRowEntry lookupEntry(int index) {
        SSYaccTableRowEntry entry;
        entry = m_entries[index];

        return entry;
    }

    public SSYaccTableRowEntry lookupAction(int token) {
        // Linear search over the action slice only; returns null when no entry matches the token.
        for (int index = 0; index < m_action; index++) {
            if (m_entries[index].token() == token) {
                return m_entries[index];
            }
        }

        return null;
    }

    public SSYaccTableRowEntry lookupGoto(int token) {
        for (int index = m_action; index < (m_action + m_goto); index++) {
            if (m_entries[index].token() == token) {
                return m_entries[index];
            }
        }

        return null;
    }

    public SSYaccTableRowEntry lookupError() {
        if (!hasError()) {
            return null;
        }

        // The error entry is the one right after all action and goto entries.
        int index = m_goto + m_action;
        SSYaccTableRowEntry entry = m_entries[index];

        return entry;
    }

    public boolean hasError() {
        return m_error;
    }

    public boolean hasSync() {
        return m_sync;
    }

    public boolean hasSyncAll() {
        return m_syncAll;
    }

    public int action() {
        return m_action;
    }

    /*
     * numEntries: Return number of table entries.
     */
    public int numEntries() {
        int retval = (hasError() ? 1 : 0) + m_goto + m_action;
        return retval;
    }
}
