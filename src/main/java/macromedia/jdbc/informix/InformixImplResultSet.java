/*
 * Presents the rows of a statement's Informix request as a forward-only JDBC result set. Fetching
 * delegates to the request, or to the database-metadata fetch when the statement serves a metadata
 * query. getData first builds the whole current row, then places one column's value into that
 * column's reusable BaseData. TEXT and BYTE values are wrapped as streams, and smart large objects
 * as blob or clob objects built from their locator bytes. Blob and clob locators can also be
 * written to and read back from a RandomAccessFile as 72 raw bytes.
 */
package macromedia.jdbc.informix;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.List;

import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseImplBlob;
import macromedia.jdbc.base.BaseImplClob;
import macromedia.jdbc.base.BaseImplResultSet;
import macromedia.jdbc.base.BaseImplStatement;
import macromedia.jdbc.informix.sqli.InformixSQLIRequest;
import macromedia.util.UtilException;

public class InformixImplResultSet extends BaseImplResultSet 
{
	
    // *********************************************************************
    // CONSTANTS.
	
    // class footprint
    private static String footprint = "$Revision:   3.2.1.0  $";
	
    // *********************************************************************
    // INSTANCE MEMBERS.
	
    BaseExceptions exceptions;
    
    List multiRowData;
    /**
     * The statement's request, shared here; fetch, buildRow, setFetchSize and closeCursor all go
     * through it.
     */
    InformixSQLIRequest request;

    private int resultSetType;
    private int resultSetConcurrency;
    
    // *********************************************************************
    // MAIN METHODS
	
    public InformixImplResultSet(
                        InformixSQLIRequest request, 
						int resultSetType, 
						int resultSetConcurrency) 
    {

	this.request = request;
        this.resultSetType = resultSetType;
        this.resultSetConcurrency = resultSetConcurrency;
	this.multiRowData = null;

    }
	
    /**
     * Closes only the request's cursor; the statement itself closes the request.
     */
    public void close() throws SQLException 
    {
	this.request.closeCursor();
    }
	
    //---------------------------------------------------------------------
    InformixImplStatement getStatement() 
    {
        return (InformixImplStatement)this.implStatement;
    }
	
    //---------------------------------------------------------------------
    public boolean fetchAtPosition( int position) throws SQLException 
    {
        BaseImplStatement implStatement = (InformixImplStatement)this.implStatement;

        try
        {
            // special case for dbmd
            if (implStatement.databaseMetaDataResultSet != 0)
                return InformixImplDatabaseMetaData.fetch(this);
			
            // Delegates to the request, whose boolean tells whether a row is now current.
            return this.request.fetch();
         } catch (UtilException e) {
            // Informix-layer UtilExceptions become SQLExceptions through the base exception
            // factory.
            throw super.exceptions.getException(e); 
        } 
    }
    
    /**
     * buildRow runs outside the try, so only the column conversion below has its UtilExceptions
     * wrapped.
     */
    public BaseData getData(int columnIndex, int jdbcTypeNeeded) 
        throws SQLException 
    {
    
        // Build the row, the entire row.
        this.request.buildRow();


        try
        {
            InformixImplStatement implStatement = (InformixImplStatement)this.implStatement;

            // Column metadata and values come from the statement's request, the same object passed
            // to this result set's constructor.
            InformixColumn column = (InformixColumn)implStatement.request.columns.get(columnIndex);

            // A null value is stored as null of the column's own base type, whatever type the
            // caller asked for.
            if (column.data == null)
            {
                column.baseData.setData(column.baseDataType, null);
            }
            else if (column.nativeType == 12)
            {
                // TEXT column: ascii stream or reader
                if (jdbcTypeNeeded == 15)
                    column.baseData.setData(15, implStatement.comm.backendTransliterator.decodeAsAsciiStream(new InformixLongInputStream(implStatement, (byte[])column.data)));
                else
                    column.baseData.setData(18, implStatement.comm.backendTransliterator.decodeAsReader(new InformixLongInputStream(implStatement, (byte[])column.data)));
            }
            else if (column.nativeType == 11)
            {
                // BYTE column: binary stream
                column.baseData.setData(14, new InformixLongInputStream(implStatement, (byte[])column.data));
            }
            else if (column.nativeType == 44)
            {
                // smart large object: clob or blob depending on the extended type
                if (column.extId == 11) 
                    column.baseData.setData(20,  new InformixImplClob(implStatement.comm, (byte[])column.data));
                else
                    column.baseData.setData(19,  new InformixImplBlob(implStatement.comm, (byte[])column.data));
            }            
            else 
            {
                // In this method jdbcTypeNeeded only affects TEXT columns; every other native type
                // stores its decoded value unchanged.
                column.baseData.setData(column.baseDataType, column.data);
            }
            
            // The same BaseData object is reused per column, so a later getData on that column
            // overwrites the value returned here.
            return column.baseData;
        } catch (UtilException e) {
            throw super.exceptions.getException(e); 
        } 
	
    }
	
    // ---------------------------------------------------------------------
    // Set the scroll type to forward only.
    public int getScrollType() 
    {
		// Always forward-only, whatever resultSetType the statement was created with.
		return java.sql.ResultSet.TYPE_FORWARD_ONLY;
    }
	
    //---------------------------------------------------------------------
	// Column access mode of this result set.
    public int getColumnAccess() 
    {
		// Fixed column access mode 2 for every result set of this driver.
		return 2;
    }

    public void setFetchSize(int rows) 
    {
		// Ignored when there is no request.
		if(request != null)
	    	request.setFetchSize(rows);
		// TBD Set to some reasonable min?
    }
	
    public void writeBlob(RandomAccessFile dataStream, BaseImplBlob blob) 
        throws SQLException, IOException 
    {
        // Only the locator is stored, not the lob content. The cast throws ClassCastException for
        // a blob of any other implementation.
        byte[] locator = ((InformixImplBlob)blob).getLocator();
        dataStream.write(locator);
    }
	
    public BaseImplBlob readBlob(RandomAccessFile dataStream) 
        throws SQLException, IOException 
    {
        // locators are 72 bytes long
        byte[] locator = new byte[72];
        // A short read leaves the rest of the 72-byte locator as zeros, because the count returned
        // by read is ignored.
        dataStream.read(locator);
        // The rebuilt blob is tied to this result set's communication object, so later reads go
        // over this connection.
        return new InformixImplBlob(this.request.getSQLICommunication(),locator);
    }

    public void writeClob(RandomAccessFile dataStream, BaseImplClob clob) 
        throws SQLException, IOException 
    {
            // Like writeBlob, this writes only the locator bytes; the cast requires an
            // InformixImplClob.
            byte[] locator = ((InformixImplClob)clob).getLocator();
            dataStream.write(locator);
    }
    
    public BaseImplClob readClob(RandomAccessFile dataStream) 
        throws SQLException, IOException 
    {
        // Must match the 72-byte size used by readBlob; blob and clob locators have the same
        // layout.
        byte[] locator = new byte[72];
        dataStream.read(locator);
        // The locator is attached to this result set's communication object, just as readBlob does
        // for blobs.
        return new InformixImplClob(this.request.getSQLICommunication(),locator);
    }

} // End InformixImplResultSet class
