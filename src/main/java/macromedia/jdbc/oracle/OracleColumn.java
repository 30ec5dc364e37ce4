/*
 * Builds the driver's column description from a server native type code, precision p, numeric
 * precision np, scale s, nullability flag n and optional character set id and form. The
 * constructor's switch picks the JDBC type, type name, precision, display size, scale and the
 * case, sign, search and write flags. Codes the switch does not list only get the type name
 * "unknown" and keep whatever the base initialization left.
 */
package macromedia.jdbc.oracle;

import java.sql.Types;

import macromedia.jdbc.base.BaseColumn;

public class OracleColumn extends BaseColumn {

	private static String footprint = "$Revision:   3.5.1.0  $";
	public int charSetId;
	public int charSetForm;
	public int OCINativeType;
	public byte[] data;
	public int indicator;

	/**
	 * Passes 0 for both character set values, so the halving in the CHAR and VARCHAR cases never
	 * applies to columns built this way.
	 */
	public OracleColumn(int nt, String name, int p, int np, int s, int n) {
		this(nt,name,p,np,s,n,0 /*charSetId*/, 0 /*charSetForm*/);
	}
	
	public OracleColumn(int nt, String name, int p, int np, int s, int n, int csid, int csform) {
		
		// Runs before any field is assigned here, so the values set below are the ones that
		// remain.
		super.initializeFields();
		
		OCINativeType = nt;
		// Any positive n marks the column nullable (1); zero or a negative value gives 0.
		isNullable = (n>0) ?  1 : 0;
		this.name = name;
		this.label = name;
		this.charSetId = csid;
		this.charSetForm = csform;
		
		switch (OCINativeType) {
		case 12:
			setType(Types.TIMESTAMP);
			typeName = "date";
			precision = 19;
			scale = 0;
			displaySize = 19;
			isSigned = false;
			break;
		case 96:
			setType(Types.CHAR);
			typeName = "char";
			// UCS2 data takes two bytes per character
			if(charSetId == 2000 && charSetForm == 2 )
				p /= 2;
			// Precision is at least 1: with charset 2000 and form 2, p = 40 gives 20, while p = 1
			// halves to 0 and is raised to 1.
			precision = (p < 1) ? 1 : p;
			displaySize = precision;
			scale = 0;
			isCaseSensitive = true;
			isSigned = false;
			break;
		case 1:
			setType(Types.VARCHAR);
			typeName = "varchar2";
			// UCS2 data takes two bytes per character
			if(charSetId == 2000 && charSetForm == 2 )
				p /= 2;
			precision = (p < 1) ? 1 : p;
			displaySize = precision;
			scale = 0;
			isCaseSensitive = true;
			isSigned = false;
			break;
		case 8:
			setType(Types.LONGVARCHAR);
			typeName = "long";
			precision = Integer.MAX_VALUE;
			displaySize = Integer.MAX_VALUE;
			scale = 0;
			isCaseSensitive = true;
			isSigned = false;
			isSearchable = 1;
			break;
		case 23:
			setType(Types.VARBINARY);
			typeName = "raw";
			precision = p;
			// Display size is twice the precision, so p = 16 gives 32.
			displaySize = (precision*2);
			scale = 0;
			isSigned = false;
			break;
		case 24:
			setType(Types.LONGVARBINARY);
			typeName = "long raw";
			precision = Integer.MAX_VALUE;
			displaySize = Integer.MAX_VALUE;
			scale = 0;
			isSigned = false;
			isSearchable = 1;
			break;
		case 2:
			// A scale of -127 selects FLOAT with display size 25 and leaves precision and scale as
			// they were; any other scale gives DECIMAL.
			if(s == -127) {
				setType(Types.FLOAT);
				typeName = "number";
				displaySize = 25;
			}	
			else {
				setType(Types.DECIMAL);
				typeName = "number";
				precision = np;
				// Display size starts at np + 1 (22 when np is 0), then gains 1 for a positive
				// scale or the magnitude of a negative one: np = 10, s = 2 gives 12; np = 5, s =
				// -3 gives 9.
				displaySize = (np == 0) ? 22 : (np + 1 );
				scale = s;
				if( scale > 0)
					++displaySize;
				if(scale < 0)
					displaySize -= scale;
			}
			break;
		case 11:
		case 104:
			// ROWID columns are reported as VARCHAR
			setType(Types.VARCHAR);
			typeName = "rowid";
			// A ROWID cannot be NULL
			isNullable = 0;
			precision = 18;
			displaySize = 18;
			scale = 0;
			isSigned = false;
			// ROWID datatype is read only
			isWritable = false;
			isCaseSensitive = true;
			break;
		case 112:
			setType(Types.CLOB);
			typeName = "clob";
			precision = Integer.MAX_VALUE;
			displaySize = Integer.MAX_VALUE;
			scale = 0;
			isCaseSensitive = true;
			isSigned = false;
			isSearchable = 1;
			break;
		case 113:
			setType(Types.BLOB);
			typeName = "blob";
			precision = Integer.MAX_VALUE;
			displaySize = Integer.MAX_VALUE;
			scale = 0;
			isSigned = false;
			isSearchable = 1;
			break;
		case 114:
			setType(Types.BLOB);
			typeName = "bfile";
			precision = Integer.MAX_VALUE;
			displaySize = Integer.MAX_VALUE;
			scale = 0;
			isSigned = false;
			isSearchable = 1;
			isWritable = false;
			break;
		case 180:
			setType(Types.TIMESTAMP);
			typeName = "timestamp";
			// date+dot+fraction
			precision = 19 + ((s > 0) ? 1 : 0) + s;
			scale = s;
			displaySize = precision;
			isSigned = false;
			break;	
		case 181:
			setType(Types.TIMESTAMP);
			typeName = "timestamp with time zone";
			// date+dot+fraction
			precision = 19 + ((s > 0) ? 1 : 0) + s;
			scale = s;
			displaySize = precision;
			isSigned = false;
			break;
		case 231:
			setType(Types.TIMESTAMP);
			typeName = "timestamp with local time zone";
			// date+dot+fraction
			precision = 19 + ((s > 0) ? 1 : 0) + s;
			scale = s;
			displaySize = precision;
			isSigned = false;
			break;	
		// No setType call here, so the JDBC type stays as the base initialization set it.
		default:
			typeName = "unknown";
			break;
		}
	}
}
