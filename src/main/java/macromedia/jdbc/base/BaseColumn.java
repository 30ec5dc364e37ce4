package macromedia.jdbc.base;

import java.sql.ResultSetMetaData;
import java.sql.Types;

import macromedia.util.UtilTransliterator;

/**
 * The description of one result column, as the drivers fill it in and as
 * BaseResultSetMetaData reports it. All fields are public; initializeFields gives
 * them their defaults and setType fills in what follows from the JDBC type.
 */
public class BaseColumn
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/** The java.sql.Types code of the column. */
	public int type;

	/** The native type name. */
	public String typeName;

	/** The precision: digits for numbers, characters or bytes for the others. */
	public int precision;

	/** The number of digits after the decimal point. */
	public int scale;

	/** The normal maximum width in characters. */
	public int displaySize;

	/** Whether values of the column are signed numbers. */
	public boolean isSigned;

	/**
	 * ResultSetMetaData.columnNoNulls, columnNullable or columnNullableUnknown.
	 */
	public int isNullable;

	/** The column name. */
	public String name;

	/** The suggested title of the column. */
	public String label;

	/** The table the column comes from, "" when not known. */
	public String tableName;

	/** The schema of the table, "" when not known. */
	public String schemaName;

	/** The catalog of the table, "" when not known. */
	public String catalogName;

	/** Whether the case of the values matters. */
	public boolean isCaseSensitive;

	/**
	 * 1 when the column cannot be used in a WHERE clause (long and LOB data), 4 when it can.
	 */
	public int isSearchable;

	/** Whether the column holds a cash value. */
	public boolean isCurrency;

	/** Whether the column is numbered automatically. */
	public boolean isAutoIncrement;

	/**
	 * True when the driver could not tell at describe time whether the column is numbered
	 * automatically; the connection is then asked on the first isAutoIncrement call.
	 */
	public boolean isAutoIncrementDeterminedPostDescribe;

	/** Whether the column can certainly not be written. */
	public boolean isReadOnly;

	/** Whether a write on the column may succeed. */
	public boolean isWritable;

	/** Whether a write on the column will certainly succeed. */
	public boolean isDefinitelyWritable;

	/**
	 * True for a column added by the server or by the driver itself, which the application
	 * does not see.
	 */
	public boolean isHidden;

	/** Whether the column is part of the key that identifies a row. */
	public boolean isKey;

	/** The BaseData type code in which the column's values are read. */
	public int baseDataType;

	/** The transliterator for the character data of the column, null for the default one. */
	public UtilTransliterator transliterator;

	/** The name of the code page of the column's character data. */
	public String transliteratorCharSet;

	/**
	 * Creates a column with the default description.
	 */
	public BaseColumn()
	{
		initializeFields();
	}

	/**
	 * Creates a column of the given JDBC type with the default description.
	 *
	 * @param jdbcType the java.sql.Types code of the column
	 */
	public BaseColumn(int jdbcType)
	{
		initializeFields();
		// setType runs after initializeFields, so a type of fixed size replaces the zero sizes.
		setType(jdbcType);
	}

	/**
	 * Resets every field to its default: a searchable, signed, writable column of type
	 * OTHER whose nullability is unknown, with no sizes and empty names.
	 */
	public void initializeFields()
	{
		type = Types.OTHER;
		typeName = "";
		precision = 0;
		scale = 0;
		displaySize = 0;
		isSigned = true;
		// A column is nullable-unknown until a driver sets it.
		isNullable = ResultSetMetaData.columnNullableUnknown;
		name = "";
		label = "";
		tableName = "";
		schemaName = "";
		catalogName = "";
		isCaseSensitive = false;
		isSearchable = 4;
		isCurrency = false;
		isAutoIncrement = false;
		isAutoIncrementDeterminedPostDescribe = false;
		isReadOnly = false;
		// By default a write may succeed but is not certain to.
		isWritable = true;
		isDefinitelyWritable = false;
		isHidden = false;
		isKey = false;
		// Derived from OTHER, which has no BaseData form, so the code is 0 until setType is
		// called.
		baseDataType = BaseData.mapJDBCTypeToJavaObjectType(type);
		transliterator = null;
		transliteratorCharSet = null;
	}

	/**
	 * Sets the JDBC type of the column and the BaseData type its values are read in. For a
	 * type of fixed size, the precision, scale and display size are set too; for the others
	 * the sizes set before the call are kept.
	 *
	 * @param jdbcType the java.sql.Types code of the column
	 */
	public void setType(int jdbcType)
	{
		this.type = jdbcType;
		int[] info = BaseData.getInfoForSQLType(jdbcType);
		// -1 means the type does not fix the value. INTEGER, for example, sets display size 11,
		// precision 10 and scale 0. VARCHAR keeps whatever sizes were set before, but for fixed
		// types sizes set before this call are overwritten.
		if (info[0] != -1)
			this.displaySize = info[0];
		if (info[1] != -1)
			this.precision = info[1];
		if (info[2] != -1)
			this.scale = info[2];
		// The code is always taken from the JDBC type, even when baseDataType was set earlier.
		this.baseDataType = BaseData.mapJDBCTypeToJavaObjectType(jdbcType);
	}
}
