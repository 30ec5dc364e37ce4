/*
 * Reads and writes the value held in each InformixColumn's data field, by column index, and
 * records the base data type code alongside it: 4 for setInt and 10 for strings.
 */
package macromedia.jdbc.informix;

import macromedia.jdbc.base.BaseColumns;

/**
 * Collection of InformixColumn objects.
 */
public class InformixColumns extends BaseColumns {
    private static String footprint = "$Revision:   3.0.2.0  $";

    public void setInt(int column, int newValue) {
        InformixColumn col = (InformixColumn)get(column);
        col.data = new Integer(newValue);
        col.baseDataType = 4;
    }

    public void setString(int column, String newValue) {
        setObject(column, newValue, 10);
    }

    /**
     * Trim a String datum in place.
     */
    public void trimString(int column) {
        // getString casts data to String, so a non-String value throws here, and a null value
        // fails at trim.
        String xyz = getString(column);
        xyz = xyz.trim();
        setObject(column, xyz, 10);
    }

    public void setObject(int column, Object newValue, int baseType) {
        InformixColumn col = (InformixColumn)get(column);
        col.data = newValue;
        col.baseDataType = baseType;
    }

    public int getInt(int column) {
        Object obj = ((InformixColumn)get(column)).data;
        // Works for any value whose toString is an integer literal, such as an Integer or a
        // numeric String; any other value makes parseInt throw NumberFormatException.
        return Integer.parseInt(obj.toString());
    }

    public String getString(int column) {
        return (String)((InformixColumn)get(column)).data;
    }

    public Object getObject(int column) {
        return ((InformixColumn)get(column)).data;
    }
}
