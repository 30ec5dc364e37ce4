package macromedia.jdbc.sqlserver;

import macromedia.util.UtilTransliterator;

/**
 * Class that defines information for a column that has been
 * or will be sent or received via the TDS protocol.
 */
public class SQLServerColumn {
    
    private static String footprint="$Revision:   3.0.2.0  $";

    /**
     * TDS type of the column.
     */
    public byte TDSType = 0;
    
    /**
     * Base type of the column, converted from TDS types and
     * using the data types listed in BaseData.
     */
    public int baseDataType;
    
    /**
     * Data provided by or for this column.
     */
     Object data = null;
     
     /**
      * Char-to-byte transliterator used for non-Unicoded characters.
      */
     public UtilTransliterator nonUnicodeCharTransliterator = null;
     
     /**
      *  Construct a column instance.
      */
     public SQLServerColumn() {
     }
    
    /**
     * Returns a boolean indicating if this column represents
     * character or binary which can be of unlimited length.
     */
    public boolean isLongColumn() {
        // text, ntext or image
        if (TDSType == 35 ||
            TDSType == 99 ||
            TDSType == 34)
            return true;
        else
            return false;
    }
    
    /**
     * Gets the TDS type of the current column.
     *
     * @return  TDS one byte type value
     */
    public byte getTDSType() {
        // The same value is also reachable through the public TDSType field, so a direct field
        // write skips this setter.
        return TDSType;
    }
    
    /**
     * Sets the TDS type of the current column.
     *
     * @param  tdsType  One byte TDS type value
     */
    public void setTDSType(byte tdsType) {
        TDSType = tdsType;
    }
    
    /**
     * Gets the data object used for this column.
     *
     * @return  TDS data object
     */
    public Object getData() {
        return data;
    }
    
    /**
     * Sets the data object used for this column.
     *
     * @param  data  TDS data object
     */
    public void setData(Object data) {
        // The type of data depends on the column: long columns hold a UtilPagedTempBuffer, while
        // the max-precision query reads an Integer.
        this.data = data;
    }
}
