package macromedia.jdbc.db2.drda;

import java.sql.Types;

import macromedia.jdbc.base.BaseColumn;
import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.db2.DB2ImplClob;

/**
 * This class represents the columns of a DRDA Package resultset.
 */
public class DRDAColumn extends  BaseColumn{


	private static String footprint = "$Revision:   3.2.1.0  $";

	// 	fields specific to DRDA
	public int fdocaLen;
	public int fdocaScale;
	public int fdocaType;		// FDOCA type, not a JDBC type 
	public BaseData baseDataObj;
	/**
	 * Null unless setLongDataBuffer allocated it for one of its listed types.
	 */
	public byte[] longDataBuffer;
	public DB2ImplClob implClobObj;

	// Constructors.
	public DRDAColumn() {
		super();
	}

 	public DRDAColumn (int column) {
		super(column);
	}

	/**
	 * Allocates a longDataBuffer for variable length and LONG types.
	 */
	public void setLongDataBuffer() {	

		switch (type) {
		case Types.LONGVARCHAR:
		case Types.LONGVARBINARY:
		case Types.VARCHAR:
		case Types.VARBINARY:
		case Types.CLOB:
			// Every such column gets 32767 bytes, the largest signed 16-bit length, whatever its
			// declared length.
			longDataBuffer = new byte[32767];
			break;
		default:
			break;
		}
	}

}
