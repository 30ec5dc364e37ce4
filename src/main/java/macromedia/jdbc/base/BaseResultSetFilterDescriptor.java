package macromedia.jdbc.base;

import java.util.Vector;

/**
 * This class stores the restrictions of a DatabaseMetaData call, each keyed by
 * the 1-based result column it filters. The server side removes the
 * restrictions it applies itself; the ones left are applied on the client.
 */
public final class BaseResultSetFilterDescriptor {
    private static String footprint = "$Revision:   3.0.0.0  $";

    /**
     * The result columns of the restrictions, as Integer objects.
     */
    private Vector restrictionColumns = new Vector();

    /**
     * The restriction values: a String, a String[], an Integer or a Boolean.
     */
    private Vector restrictions = new Vector();

    /**
     * For each restriction, Boolean.TRUE if its String value is a search pattern.
     */
    private Vector patterns = new Vector();

    /**
     * Constructor for a descriptor without restrictions.
     */
    public BaseResultSetFilterDescriptor () {
    }

    /**
     * Adds a restriction on the given 1-based result column, replacing any
     * restriction that column had. A null restriction places no limit and is
     * not kept.
     */
    public void addRestriction (int column, Object restriction, boolean isPattern) {
        // Clearing first keeps at most one entry per column, so indexOf finds the only one. A null
        // restriction therefore also drops an earlier one.
        removeRestriction(column);
        if (restriction != null) {
            // The three vectors are parallel: every add and remove touches all of them at the same
            // index, which the ByIndex getters rely on.
            restrictionColumns.addElement(new Integer(column));
            restrictions.addElement(restriction);
            patterns.addElement(Boolean.valueOf(isPattern));
        }
    }

    /**
     * Returns the restriction on the given 1-based result column, or null if
     * that column has none.
     */
    public Object getRestriction (int column) {
        // Integer compares by value, so a new Integer finds the stored column, and -1 means the
        // column has no restriction.
        int index = restrictionColumns.indexOf(new Integer(column));
        return (index == -1) ? null : restrictions.elementAt(index);
    }

    /**
     * Removes the restriction on the given 1-based result column, once the
     * server has applied it.
     */
    public void removeRestriction (int column) {
        int index = restrictionColumns.indexOf(new Integer(column));
        if (index != -1) {
            restrictionColumns.removeElementAt(index);
            restrictions.removeElementAt(index);
            patterns.removeElementAt(index);
        }
    }

    /**
     * Removes every restriction, once the server has applied them all.
     */
    public void removeAllRestrictions () {
        restrictionColumns.removeAllElements();
        restrictions.removeAllElements();
        patterns.removeAllElements();
    }

    /**
     * Returns true when no restriction is left for the client to apply.
     */
    public boolean allRestrictionsSatified () {
        // The three vectors always have the same size, so checking one is enough.
        return restrictions.isEmpty();
    }

    /**
     * Returns the number of restrictions left.
     */
    public int getRestrictionCount () {
        return restrictions.size();
    }

    /**
     * Returns the restriction at the given 0-based index.
     */
    public Object getRestrictionByIndex (int index) {
        return restrictions.elementAt(index);
    }

    /**
     * Returns the 1-based result column of the restriction at the given
     * 0-based index.
     */
    public int getRestrictionColumnByIndex (int index) {
        return ((Integer) restrictionColumns.elementAt(index)).intValue();
    }

    /**
     * Returns true if the restriction at the given 0-based index is a search
     * pattern.
     */
    public boolean isPatternByIndex (int index) {
        // This holds the Boolean that addRestriction stored, which is never null.
        return ((Boolean) patterns.elementAt(index)).booleanValue();
    }
}
