/*
 * Describes one Informix result column and turns its native type code into JDBC type metadata. A
 * column is filled in one of two ways: readColumnInfo reads the fields from the protocol stream
 * and analyzeTypeInfo is then called on them, or buildTypeInfo parses a text type such as
 * "decimal(10,2)", sets nativeType, qualifier and extId, and calls analyzeTypeInfo itself.
 * extractColumnName later takes the name from a status string, using the offset that
 * readColumnInfo stored. The data and baseDataType fields hold one row value and are set through
 * InformixColumns.
 */
package macromedia.jdbc.informix;

import java.sql.Types;

import macromedia.jdbc.base.BaseColumn;
import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.informix.sqli.InformixSQLICommunication;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilDebug;
import macromedia.util.UtilException;

public class InformixColumn extends BaseColumn {
    private static String footprint = "$Revision:   3.1.1.0  $";

    /** The column data. */
    public Object data;
    /** Used to access data. */
    public BaseData baseData;
    /**
     * Native type code; only its low byte survives readColumnInfo, and analyzeTypeInfo may rewrite
     * it to 43, 44 or 45 for extended types.
     */
    public int nativeType;
    /**
     * Extra type detail whose meaning depends on nativeType: a length for character types,
     * precision in the high byte and scale in the low byte for decimal and money, and packed start
     * and end fields for codes 10 and 14.
     */
    public int qualifier;
    /**
     * Extended type id, read only when nativeType is 40 or 41 to choose between lvarchar, boolean,
     * blob and clob.
     */
    public int extId;
    public String typeOwner;
    public int byValue;
    public int alignment;
    public int sourceType;
    /**
     * Offset of this column's NUL-terminated name inside the status string later passed to
     * extractColumnName.
     */
    public int columnNameOffset;
    public int dataOffset;
    public boolean allowRandomAccess = true;

    /**
     * Read in one Column Information structure.
     */
    public void readColumnInfo(InformixSQLICommunication comm)
        throws UtilException {
        // The fields are read in this exact sequence because each reader call consumes bytes, so
        // reordering or skipping one would shift every field after it.
        UtilByteOrderedDataReader reader = comm.getReader();

        columnNameOffset = reader.readInt16();
        dataOffset = reader.readInt32();
        // Only the low byte is the type, so nativeType is always 0 to 255 after this read; bit
        // 0x100 flags a column that does not take nulls (isNullable 0, columnNoNulls; else 1,
        // columnNullable).
        nativeType = reader.readInt16();
        isNullable = ((nativeType & 0x100) != 0) ? 0 : 1;
        nativeType &= 0xff;
        extId = reader.readInt32();
        typeOwner = comm.readString();
        typeName = comm.readString(); // name of type
        byValue = reader.readInt16();
        alignment = reader.readInt16();
        sourceType = reader.readInt32();
        qualifier = reader.readInt32(); // additional type info
        // Each column that is read gets its own new BaseData accessor.
        baseData = new BaseData(null);
    }

    /**
     * After the call to readColumnInfo(), use this to convert the various type
     * elements into a Java format.
     */
    public void analyzeTypeInfo() {
        // Derives the JDBC type, name, precision, scale and display size from nativeType,
        // qualifier and extId; a field that a case does not touch keeps whatever BaseColumn or an
        // earlier call left in it.
        switch (nativeType) {
        case 0:
            typeName = "char";
            setType(Types.CHAR);
            displaySize = qualifier;
            precision = qualifier;
            isSigned = false;
            isCaseSensitive = true;
            break;

        case 15:
            typeName = "nchar";
            setType(Types.CHAR);
            displaySize = qualifier;
            precision = qualifier;
            isCaseSensitive = true;
            isSigned = false;
            break;

        case 13:
            typeName = "varchar";
            setType(Types.VARCHAR);
            displaySize = qualifier;
            precision = qualifier;
            isSigned = false;
            isCaseSensitive = true;
            break;

        case 16:
            typeName = "nvarchar";
            setType(Types.VARCHAR);
            displaySize = qualifier;
            precision = qualifier;
            isCaseSensitive = true;
            isSigned = false;
            break;

        case 5:
            typeName = "decimal";
            setType(Types.DECIMAL);
            // Precision is the high byte and scale the low byte: qualifier 2562 (0x0A02) gives
            // precision 10, scale 2 and displaySize 13.
            precision = (qualifier >> 8) & 0xFF;
            scale = qualifier & 0xFF;
            displaySize = precision + 3;
            break;

        case 8:
            typeName = "money";
            setType(Types.DECIMAL);
            precision = (qualifier >> 8) & 0xFF;
            scale = qualifier & 0xFF;
            isCurrency = true;
            displaySize = precision + 3;
            break;

        case 1:
            typeName = "smallint";
            setType(Types.SMALLINT);
            break;

        case 2:
            typeName = "integer";
            setType(Types.INTEGER);
            break;

        case 4:
            typeName = "smallfloat";
            setType(Types.REAL);
            break;

        case 3:
            typeName = "float";
            setType(Types.FLOAT);
            break;

        case 7:
            typeName = "date";
            setType(Types.DATE);
            isSigned = false;
            break;

        case 10:
        case 14:
            {
                // Combined with the next line, endId starts as qualifier >> 8 and startId as the
                // low byte minus that value; the start case then adds its own offset to endId. For
                // qualifier 1642 (high byte 6, low byte 106), startId is 100, giving TIME and
                // "datetime hour"; endId becomes 6 + 8 = 14 and appends " to second"; precision
                // becomes 14 - 6 = 8 with scale 0.
                int startId = (qualifier & 0xFF) - (qualifier >> 8);
                int endId = (qualifier & 0xFF) - startId;

                switch (startId) {
                case -4:
                    setType(Types.TIMESTAMP);
                    typeName = "datetime year";
                    endId += 0;
                    precision = 25;
                    break;

                case 32:
                    setType(Types.TIMESTAMP);
                    typeName = "datetime month";
                    endId += 4;
                    precision = 20;
                    break;

                case 66:
                    setType(Types.TIMESTAMP);
                    typeName = "datetime day";
                    endId += 6;
                    precision = 17;
                    break;

                case 100:
                    setType(Types.TIME);
                    typeName = "datetime hour";
                    endId += 8;
                    precision = 14;
                    break;

                case 134:
                    setType(Types.TIME);
                    typeName = "datetime minute";
                    endId += 10;
                    precision = 11;
                    break;

                case 168:
                    setType(Types.TIME);
                    typeName = "datetime second";
                    endId += 12;
                    precision = 8;
                    break;

                case 202:
                    setType(Types.TIME);
                    typeName = "datetime fraction";
                    endId += 14;
                    precision = 5;
                    break;

                default:
                    // unsupported
                    break;
                }
                
                // Each end case lowers the precision set by the start case and sets scale to the
                // number of fraction digits, so "datetime year to second" gets 25 - 6 = 19. An
                // unmatched startId or endId leaves the type, name or precision only partly set.
                switch (endId) {
                case 4:
                    typeName += " to year";
                    precision -= 21;
                    scale = 0;
                    break;

                case 6:
                    typeName += " to month";
                    precision -= 18;
                    scale = 0;
                    break;

                case 8:
                    typeName += " to day";
                    precision -= 15;
                    scale = 0;
                    break;

                case 10:
                    typeName += " to hour";
                    precision -= 12;
                    scale = 0;
                    break;

                case 12:
                    typeName += " to minute";
                    precision -= 9;
                    scale = 0;
                    break;

                case 14:
                    typeName += " to second";
                    precision -= 6;
                    scale = 0;
                    break;

                case 15:
                    typeName += " to fraction(1)";
                    precision -= 4;
                    scale = 1;
                    break;

                case 16:
                    typeName += " to fraction(2)";
                    precision -= 3;
                    scale = 2;
                    break;

                case 17:
                    typeName += " to fraction(3)";
                    precision -= 2;
                    scale = 3;
                    break;

                case 18:
                    typeName += " to fraction(4)";
                    precision -= 1;
                    scale = 4;
                    break;

                case 19:
                    typeName += " to fraction(5)";
                    precision -= 0;
                    scale = 5;
                    break;

                default:
                    // unsupported
                    break;
                }
                isSigned = false;
            }
            break;

        case 6:
            typeName = "serial";
            setType(Types.INTEGER);
            // Serial columns are marked auto-increment and read-only, and serial8 below is marked
            // the same way.
            isAutoIncrement = true;
            isWritable = false;
            isReadOnly = true;
            break;

        case 11:
            typeName = "byte";
            setType(Types.LONGVARBINARY);
            // Byte and text columns report searchable level 1, and Integer.MAX_VALUE for both
            // precision and display size.
            isSearchable = 1;
            precision = Integer.MAX_VALUE;
            displaySize = Integer.MAX_VALUE;
            isSigned = false;
            break;

        case 12:
            typeName = "text";
            setType(Types.LONGVARCHAR);
            isSearchable = 1;
            precision = Integer.MAX_VALUE;
            displaySize = Integer.MAX_VALUE;
            isSigned = false;
            break;

        case 17:
            setType(Types.BIGINT);
            typeName = "INT8";
            break;

        case 18:
            typeName = "serial8";
            setType(Types.BIGINT);
            isAutoIncrement = true;
            isWritable = false;
            isReadOnly = true;
            break;

        case 45:
            typeName = "boolean";
            setType(Types.BIT);
            precision = 1;
            scale = 0;
            isSigned = false;
            break;

        case 40:  // hope this is an LVARCHAR!
            // Code 40 is treated as lvarchar only when extId is 1. In that case it becomes
            // nativeType 43 with a display size of 2048 and base data type 10, the same code
            // InformixColumns.setString assigns. Any other extId leaves the column as read.
            if (extId == 1) {
                typeName = "lvarchar";
                nativeType = 43;
                setType(Types.LONGVARCHAR);
                displaySize = 2048;
                baseDataType = 10;
                isSigned = false;
            }
            break;

        case 41:
            // Code 41 is split by extId: 5 becomes a boolean set up like case 45, while 10 becomes
            // a blob and 11 a clob, both with nativeType 44; any other value changes nothing.
            if (extId == 5) {
                typeName = "boolean";
                nativeType = 45;
                setType(Types.BIT);
                precision = 1;
                scale = 0;
                isSigned = false;
            } else if (extId == 10) {
                typeName = "blob";
                nativeType = 44;
                setType(Types.BLOB);
                precision = Integer.MAX_VALUE;
                displaySize = Integer.MAX_VALUE;
                isSigned = false;
            } else if (extId == 11) {
                typeName = "clob";
                nativeType = 44;
                setType(Types.CLOB);
                precision = Integer.MAX_VALUE;
                displaySize = Integer.MAX_VALUE;
                isSigned = false;
            }
            break;

        default:
            // Unknown codes reach only this debug assertion, and the column keeps whatever type
            // name it already had.
            UtilDebug.assert_("Informix type " + nativeType + " not supported.",
                              false);
            break;
        }
    }

    /**
     * Extract the column name and label from a String containing Informix status
     * information. The name appears as a NULL-terminated string in the status
     * information. The offset of the name within this String is in the
     * columnNameOffset member.
     */
    public void extractColumnName(String status) {
        // Name begins at offset and goes to the terminating NULL.
    	int end = status.indexOf((char)0, columnNameOffset);
        // Requires a NUL after columnNameOffset; if there is none, indexOf returns -1 and
        // substring throws StringIndexOutOfBoundsException.
        name = status.substring(columnNameOffset, end);

        // A name beginning with '(' is reported as an empty name.
        if (name.charAt(0) == '(') {
            name = "";
        }
        // The label always mirrors the name, including the empty name.
        label = name;
    }

    /**
     * Build the missing type information elements from a type name string.
     */
    public void buildTypeInfo(String usageString) {
        int upPos;
        // Matching is case-insensitive because the text is lowercased first, so "DECIMAL(10,2)"
        // and "decimal(10,2)" parse the same way.
        String usage = usageString.toLowerCase();

        if (usage.startsWith("char")) {
            upPos = usage.indexOf('(');
            // Char and varchar expect a length in parentheses: "char(20)" sets qualifier 20, which
            // analyzeTypeInfo copies into precision and displaySize. A missing parenthesis makes
            // substring or parseInt throw.
            qualifier = Integer.parseInt(usage.substring(upPos + 1,
                                                         usage.indexOf(')')));
            typeName = "char";
        } else if (usage.startsWith("varchar")) {
            upPos = usage.indexOf('(');
            qualifier = Integer.parseInt(usage.substring(upPos + 1,
                                                         usage.indexOf(')')));
            typeName = "varchar";
        } else if (usage.startsWith("decimal")) {
            int cur, next, last;
            cur = usage.indexOf('(');
            next = usage.indexOf(',');
            last = usage.indexOf(')');
            precision = 0;
            scale = 0;
            // Without a comma only the precision is given and scale stays 0, so "decimal(8)" gives
            // precision 8 and scale 0.
            if (next == -1) {
                precision = Integer.parseInt(usage.substring(cur + 1, last));
            } else {
                precision = Integer.parseInt(usage.substring(cur + 1, next));
                scale = Integer.parseInt(usage.substring(next + 1, last));
            }
            // Packs precision and scale back into the layout that analyzeTypeInfo unpacks:
            // "decimal(10,2)" gives (10 << 8) + 2 = 2562.
            qualifier = (precision << 8) + scale;
            typeName = "decimal";
        } else if (usage.startsWith("references")) {
            // Drops the ten-character "references" keyword and keeps the next four characters, so
            // "references byte" yields "byte" and "references text" yields "text".
            typeName = usage.substring(10).trim().substring(0, 4);
        } else {
            // Any other type keeps only its first word, so "integer not null" becomes "integer".
            int cur = usage.indexOf(' ');
            if (cur == -1) {
                typeName = usage;
            } else {
                typeName = usage.substring(0, cur);
            }
        }

        // A name not listed here leaves nativeType and extId as they were before the call, and
        // analyzeTypeInfo then works from those old values.
        if (typeName.equals("char")) {
            nativeType = 0;
        } else if (typeName.equals("varchar"))  {
            nativeType = 13;
        } else if (typeName.equals("nchar"))  {
            nativeType = 15;
        } else if (typeName.equals("nvarchar"))  {
            nativeType = 16;
        } else if (typeName.equals("smallint")) {
            nativeType = 1;
        } else if (typeName.equals("integer") || typeName.equals("int")) {
            nativeType = 2;
        } else if (typeName.equals("serial")) {
            nativeType = 6;
        } else if (typeName.equals("int8")) {
            nativeType = 17;
        } else if (typeName.equals("serial8")) {
            nativeType = 18;
        } else if (typeName.equals("smallfloat")) {
            nativeType = 4;
        } else if (typeName.equals("float")) {
            nativeType = 3;
        } else if (typeName.equals("decimal")) {
            nativeType = 5;
        } else if (typeName.equals("money")) {
            nativeType = 8;
        } else if (typeName.equals("text")) {
            nativeType = 12;
        } else if (typeName.equals("byte")) {
            nativeType = 11;
        } else if (typeName.equals("boolean")) {
            nativeType = 45;
        } else if (typeName.equals("clob")) {
            nativeType = 41;
            extId = 11;
        } else if (typeName.equals("blob")) {
            nativeType = 41;
            extId = 10;
        }

        // Runs last so the codes just set are expanded into JDBC metadata; this also replaces
        // typeName, so "int" becomes "integer".
        analyzeTypeInfo();
    }
}
