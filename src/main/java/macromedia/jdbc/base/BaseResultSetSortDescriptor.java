package macromedia.jdbc.base;

/**
 * This class stores the sort columns for a result set and whether
 * the requested ordering is already satisfied.
 */
public final class BaseResultSetSortDescriptor {
    private static String footprint = "$Revision:   3.0.2.0  $";

    /**
     * The ordinals of the sort columns for the result set.
     */
    private int[] sortColumns;

    /**
     * This flag is for the case where the sort order has already been satisfied.
     */
    private boolean sortingSatisfied;

    /**
     * Constructor
     */
    public BaseResultSetSortDescriptor (int[] columns) {
        // The array is kept as passed, not copied; null is allowed and counts as zero sort
        // columns.
        this.sortColumns = columns;
        this.sortingSatisfied = false;
    }

    /**
     * setSatisfied
     */
    public void setSatisfied () {
        this.sortingSatisfied = true;
    }

    /**
     * getSatisfied
     */
    public boolean getSatisfied () {
        return this.sortingSatisfied;
    }

    /**
     * Get the number of sort columns in this sort descriptor.
     */
    public int getSortCount () {
        int count = 0;
        if (sortColumns != null) {
            count = sortColumns.length;
        }
        return count;
    }

    /**
     * Get the ordinal for the sort column at the specified index.
     */
    public int getSortColumnOrdinal (int index) {
        // Indexes are zero-based; any index outside 0..count-1 yields 0 instead of throwing.
        if ((index > -1) && (index < getSortCount())) {
            return sortColumns[index];
        }
        return 0;
    }

}
