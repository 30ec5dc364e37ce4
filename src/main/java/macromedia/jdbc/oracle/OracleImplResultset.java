package macromedia.jdbc.oracle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;

import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseImplBlob;
import macromedia.jdbc.base.BaseImplClob;
import macromedia.jdbc.base.BaseImplResultSet;
import macromedia.jdbc.base.BaseImplStatement;
import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;

public class OracleImplResultset extends BaseImplResultSet {
	private static String footprint="$Revision:   3.7.1.0  $";
    //The Oracle specific statement ID for this resultset (used to fetch)
    private short ResultSetsOraCid = (short)0;
    private int RSIndex;                                  //The unique resultset index for this resultset

    private BaseData reusablebasedata;		//reuse this BaseData object rather than create a new one every time
    // Decodes character column data from the server encoding; set on first fetch
    private UtilTransliterator ut;
    ////////////////////////////////////constructor and overridden methods/////////////////////////////////

	public int getColumnAccess(){
        return 2;
    }

	public OracleImplResultset(short ID, int RSIndex) {
       this.RSIndex = RSIndex;
	   reusablebasedata = new BaseData(null);

       //Oracle specific - store ID for this statement
       ResultSetsOraCid = ID;
    }

    protected boolean setupForNextResultSetInMultipleResult() 
		throws SQLException {
       return true;
    }

    public void writeBlob(RandomAccessFile raf, BaseImplBlob tempbaseimplblob) throws SQLException,IOException{
		//writes the locator of the blob to a java temporary file
        raf.write(((OracleImplBlob)tempbaseimplblob).bloblocator);
        raf.writeBoolean(((OracleImplBlob)tempbaseimplblob).CheckIsBFILE());
    }

    public BaseImplBlob readBlob(RandomAccessFile raf) throws SQLException,IOException{
        byte[] blobstring = new byte [86]; //Oracle locator => 86 bytes

        raf.read(blobstring);
		return (new OracleImplBlob(blobstring, (OracleImplStatement)implStatement, raf.readBoolean()));
    }

    public void writeClob(RandomAccessFile raf, BaseImplClob tempbaseimplclob) throws SQLException,IOException{
        //writes the locator of the clob to a java temporary file
        raf.write(((OracleImplClob)tempbaseimplclob).cloblocator);
    }

    public BaseImplClob readClob(RandomAccessFile raf) throws SQLException,IOException{
        byte[] clobstring = new byte [86]; //Oracle locator => 86 bytes

        raf.read(clobstring);
        return (new OracleImplClob(clobstring, (OracleImplStatement)implStatement));
    }

    public BaseData getData( int intColIndex, int targetJDBCType ) 
		throws SQLException
    { 
		OracleImplStatement oracleimplstatement = (OracleImplStatement) implStatement;
		OracleColumn myColumn = (OracleColumn)oracleimplstatement.CurrentRSDescriptions[RSIndex].get(intColIndex); //get the OracleColumn for this column

		if (myColumn.indicator != 0) {  //check whether the value is null by indicator
            if (oracleimplstatement.databaseMetaDataResultSet != 0) {
                // A null value in column 1 of these metadata result kinds reads as an empty string
                // rather than SQL NULL; every other column falls through to a null of the
                // requested type.
                if((intColIndex == 1) && ((oracleimplstatement.databaseMetaDataResultSet == 1) || (oracleimplstatement.databaseMetaDataResultSet == 2) || (oracleimplstatement.databaseMetaDataResultSet == 5) || (oracleimplstatement.databaseMetaDataResultSet == 6) || (oracleimplstatement.databaseMetaDataResultSet == 16) || (oracleimplstatement.databaseMetaDataResultSet == 9) || (oracleimplstatement.databaseMetaDataResultSet == 14) || (oracleimplstatement.databaseMetaDataResultSet == 12) || (oracleimplstatement.databaseMetaDataResultSet == 11) || (oracleimplstatement.databaseMetaDataResultSet == 10) || (oracleimplstatement.databaseMetaDataResultSet == 8) || (oracleimplstatement.databaseMetaDataResultSet == 13))) {  //return "" for a null first column of metadata results
                    reusablebasedata.setData(10, "");
					return reusablebasedata;
                } else if((intColIndex == 5) && ((oracleimplstatement.databaseMetaDataResultSet == 12) || (oracleimplstatement.databaseMetaDataResultSet == 11) || (oracleimplstatement.databaseMetaDataResultSet == 10))) {  //return "" for a null fifth column of these metadata results
                    reusablebasedata.setData(10, "");
					return reusablebasedata;
                }
            }

            // The shared BaseData is overwritten on every call, so a caller must take the value
            // out before asking for the next column.
            reusablebasedata.setData(targetJDBCType, null);
			return reusablebasedata; //Return null if value is null
        }

        StringReader streamreader;
        ByteArrayInputStream bin;

        switch(myColumn.OCINativeType) {  //What type is this ORACLE column of data?
            case 6:                      // number
            case 1:                      // varchar2
            case 2:
            case 96:                     // NTAB_VARCHAR
            case 104:                    // rowid
            case 11:                     // varchar
            try {
				try {
					switch (targetJDBCType) {
						case 4:
							// Numeric targets parse the column's text form; a value that is not a
							// valid number for the target type is handed on as text, which the
							// caller converts as for the other numeric targets or reports.
							reusablebasedata.setData(4, new Integer(new String(myColumn.data, "Cp1252")));
							break ;
						case 6:
							reusablebasedata.setData(6, new Float(new String(myColumn.data, "Cp1252")));
							break ;
						case 7:
							reusablebasedata.setData(7, new Double(new String(myColumn.data, "Cp1252")));
							break ;
						case 8:
							reusablebasedata.setData(8, new BigDecimal(new String(myColumn.data, "Cp1252")));
							break ;
						default:
							// ut is assigned in fetchAtPosition, so getData relies on at least one
							// fetch having run on this result set first.
							reusablebasedata.setData(10, ut.decode(myColumn.data, 0, myColumn.data.length));
							break ;
					}
				} catch (UnsupportedEncodingException _ex) {
					//default to old behavior if there is a coding issue
					switch (targetJDBCType) {
						case 4:
							// Fallback decoding uses the platform default charset, which may
							// differ from Cp1252 for bytes outside ASCII.
							reusablebasedata.setData(4, new Integer(new String(myColumn.data)));
							break ;
						case 6:
							reusablebasedata.setData(6, new Float(new String(myColumn.data)));
							break ;
						case 7:
							reusablebasedata.setData(7, new Double(new String(myColumn.data)));
							break ;
						case 8:
							reusablebasedata.setData(8, new BigDecimal(new String(myColumn.data)));
							break ;
						default:
							reusablebasedata.setData(10, ut.decode(myColumn.data, 0, myColumn.data.length));
							break ;								
					}
				} catch (NumberFormatException _ex) {
					reusablebasedata.setData(10, ut.decode(myColumn.data, 0, myColumn.data.length));
				} 
			} catch(UtilException e){
				throw (((OracleImplStatement)implStatement).comm).exceptions.getException(e);
			}
            break;

            case 8:                      // long
            try {
				streamreader = new StringReader(ut.decode(myColumn.data, 0, myColumn.data.length));
                reusablebasedata.setData(18, streamreader);
			} catch(UtilException e){
				throw (((OracleImplStatement)implStatement).comm).exceptions.getException(e);
			}
            break;

            case 23:                     // raw datatype  (aka varbinary)
				//Return a new array containing the data
				byte[] bytes = new byte [myColumn.data.length];
				// The copy keeps the returned array independent of myColumn.data, which later
				// fetches may overwrite.
				System.arraycopy(myColumn.data, 0, bytes, 0, myColumn.data.length);
                reusablebasedata.setData(2, bytes);
				break;
            
            case 24:                     // long varraw datatype (aka longvarbinary)
				//Place the data into an input stream object
				bin = new ByteArrayInputStream(myColumn.data);
                reusablebasedata.setData(14, bin);
				break;

            case 113:                    // blob locator
		    reusablebasedata.setData(19, new OracleImplBlob(myColumn.data, oracleimplstatement));  
			break;
            case 114:                    // binary file lob locator
                reusablebasedata.setData(19, new OracleImplBlob(myColumn.data, oracleimplstatement, true));
				break;

            case 112:                    // clob locator
                reusablebasedata.setData(20, new OracleImplClob(myColumn.data, oracleimplstatement));  
				break;    
            case 12:                     // oracle date
                switch (targetJDBCType) {
                    // A target type of 11 gets a date-only value; every other target gets a full
                    // Timestamp including the time of day.
                    case 11:
                        reusablebasedata.setData(11, ORADate2RealJDBCDate(myColumn.data));  
                        break;
                    default:
                        reusablebasedata.setData(13, ORADate2JDBCDate(myColumn.data));  
                        break;
                }
				break;

			case 180:                   // timestamp
			case 231:                   // timestamp with time zone
                reusablebasedata.setData(13, ORATimestamp2JDBCDate(myColumn.data));   
				break;

			case 181:                   // timestamp with local time zone
            // This first call's result is discarded; the value is decoded again on the next line.
            ORATimestamp2JDBCDate(myColumn.data);
            long timezoneoffset = ((OracleImplConnection)((BaseImplStatement)implStatement).implConnection).SessionTimeZoneOffsetMillis;
            // The session offset is added to the decoded instant; for example an offset of 3600000
            // moves 10:00 to 11:00.
            Timestamp ts = new Timestamp(ORATimestamp2JDBCDate(myColumn.data).getTime() + timezoneoffset);
            reusablebasedata.setData(13, ts);
            break;

        }  //end of switch statement for getData

        return reusablebasedata;
    }


    public static Timestamp ORADate2JDBCDate(byte[] data)
    {
        // to normalize 2 complement
        int year1 = (int) ((data[0]>=0)?data[0]:(256+data[0]));
        int year2 = (int) ((data[1]>=0)?data[1]:(256+data[1]));

		// Oracle's date maps into a JDBC Timestamp: bytes 1 and 2 = CC+100, YY+100
                                // byte 3     - month, Oracle starts Jan=1, Java starts Jan=0
                                // byte 4     - day
                                // byte 5     - hour+1
                                // byte 6     - minute+1
                                // byte 7     - second+1
        return new java.sql.Timestamp((year1-100)*100+(year2-100)-1900, (data[2]-1), data[3], (data[4]-1), (data[5]-1), (data[6]-1), 0);
    }

    /**
     * Same byte layout as ORADate2JDBCDate, but the hour, minute and second bytes are ignored.
     */
    public static java.sql.Date ORADate2RealJDBCDate(byte[] data)
    {
        // to normalize 2 complement
        int year1 = (int) ((data[0]>=0)?data[0]:(256+data[0]));
        int year2 = (int) ((data[1]>=0)?data[1]:(256+data[1]));

        return new java.sql.Date((year1-100)*100+(year2-100)-1900, (data[2]-1), data[3]);
    }

    public static Timestamp ORATimestamp2JDBCDate(byte[] data)
    {
        Timestamp ts;  //temporary timestamp variable
        int year1; int year2; int nanoseconds;
        // to normalize 2 complement
        year1 = (int) ((data[0]>=0)?data[0]:(256+data[0]));
        year2 = (int) ((data[1]>=0)?data[1]:(256+data[1]));

        // Seven-byte values carry no fraction; longer ones must hold at least 11 bytes or the
        // index reads past the end.
        if ( data.length > 7 ) {
            // Bytes 7 to 10 form a big-endian unsigned count of nanoseconds.
            nanoseconds = (((int) ((data[7]>=0)?data[7]:(256+data[7])))    << 24)
               + (((int) ((data[8]>=0)?data[8]:(256+data[8]))) << 16)
               + (((int) ((data[9]>=0)?data[9]:(256+data[9]))) << 8)
               + (((int) ((data[10]>=0)?data[10]:(256+data[10]))) << 0);

            ts = new java.sql.Timestamp( (year1-100)*100 + (year2-100)-1900,//year
                data[2]-1,        //month
                data[3],        //day
                data[4]-1,        //hour
                data[5]-1,        //min
                data[6]-1,        //sec
                nanoseconds   //nano sec
                );
        } else
            ts = new java.sql.Timestamp( (year1-100)*100 + (year2-100)-1900,//year
                data[2]-1,        //month
                data[3],        //day
                data[4]-1,        //hour
                data[5]-1,        //min
                data[6]-1,        //sec
                0                //nano sec
                );
        return ts;
    }

    ///////////////////////Oracle specific implResultSet method/////////////////////

    public boolean fetchAtPosition(int action_code) throws SQLException {
        // Note: the action is implicit.... action can be next only...at this time.
        OracleImplStatement oracleimplstatement = (OracleImplStatement) implStatement;
        // The transliterator is looked up once and reused for every later row.
        if( ut == null ){
           ut = (oracleimplstatement.comm.getReader()).getTransliterator();
        }
        // Fetching is always forward; action_code is not consulted.
        return oracleimplstatement.fetchNext(RSIndex);
    }

    public void close()
        throws SQLException
    {
        OracleImplStatement oraclestatement = (OracleImplStatement) implStatement;
        
        //Make sure we only close open resultsets that are not already closed
        if(ResultSetsOraCid != (short)0)
        {
            oraclestatement.closeResultset(ResultSetsOraCid, RSIndex);

            ResultSetsOraCid = (short)0;  //Note this as closed
        }
    }

}
