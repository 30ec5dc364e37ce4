/*
 * Implements a JDBC PreparedStatement on top of BaseStatement. Each setter checks the closed
 * state, the parameter index and the target SQL type, then stores a BaseParameter in
 * currentParameters, which prepareSQL creates and sizes from the SQL's parameter count. Execution
 * queues one or more parameter sets in parameterSets, checks that each has its minimal bindings,
 * and hands implStatement its own list of them. Batches run natively when implStatement supports
 * batch parameters, and otherwise run one set at a time. Public entry points mostly lock on
 * synchronizer, and the doingBatch and internalAddBatchForNonBatchExecution flags control how
 * addBatch and preImplExecute fill parameterSets.
 */
package macromedia.jdbc.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Vector;

public class BasePreparedStatement extends BaseStatement implements PreparedStatement
{
    private static String footprint = "$Revision:   3.24.1.0  $";
    
        // --------------------------- constructors ------------------------------ 

	public BasePreparedStatement (BaseConnection connection, String sql, int forwardOnly, int resultsOut) throws SQLException {
		// The requested type and concurrency go to the base statement; the effective values are
		// then set below from the strategy fields.
		super (connection, forwardOnly, resultsOut);

		// Keeps the values exactly as the caller passed them, separate from resultSetScrollType
		// and resultSetConcurrency.
		requestedResultSetType = forwardOnly;
		requestedResultSetConcurrency = resultsOut;

		// The connection's prepare mode is copied into implStatement before the SQL is validated
		// and preprocessed.
		implStatement.prepareExecuteMode = connection.prepareExecuteMode;

 		commonValidateSQL (sql);
		preProcessSQL(sql);
        parameterSets = new Vector();

        // A concurrencyStrategy of 1 gives read-only result sets; any other value gives updatable
        // ones.
        if (concurrencyStrategy == 1)
        {
            resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
        }
        else
        {
            resultSetConcurrency = ResultSet.CONCUR_UPDATABLE;
        }    
        
        // A scrollingStrategy of 1 maps to forward-only, 2 or 3 to scroll-insensitive, and any
        // other value (for example 0) to scroll-sensitive.
        if (scrollingStrategy == 1)
        {
            resultSetScrollType = ResultSet.TYPE_FORWARD_ONLY;
        }
        else if ((scrollingStrategy == 3) || (scrollingStrategy == 2))
        {
            resultSetScrollType = ResultSet.TYPE_SCROLL_INSENSITIVE;
        }
        else
        {
            resultSetScrollType = ResultSet.TYPE_SCROLL_SENSITIVE;
        }
    }


    /**
     * Moves to state 1, installs the SQL, builds a fresh BaseParameters sized by the SQL's
     * parameter count, and moves to state 2 after prepare succeeds. The parameters must exist
     * first because prepare receives them, and any earlier bindings are dropped with the old
     * object.
     */
    void prepareSQL (BaseSQL sql, boolean useSubSelect) throws SQLException
    {
		commonTransitionToState (1);

		implStatement.setSQL (sql);

		currentParameters = new BaseParameters (implStatement.sql.getParameterCount (), exceptions);
	
		implStatement.prepare (currentParameters);

		commonTransitionToState (2);
    }

	PreparedStatement getExternalReference ()
	{
		// When the statement is pooled, callers get the wrapper instead of this raw object.
		return (poolWrapper == null? (PreparedStatement) this : (PreparedStatement) poolWrapper);
	}

    public void close() throws SQLException {
		synchronized (synchronizer) {
            // Parameters are cleared unless the state is 4; super.close runs in both cases.
            if (state != 4) {
				clearParameters ();
            }

            super.close();
        }
    }

    // --------------------------- public methods -------------------------------

    public ResultSet executeQuery () throws SQLException {
		// Every execute variant checks the closed state and moves to state 2 before the base class
		// runs the SQL.
		synchronized (synchronizer) {
			validateClosedState();
			commonTransitionToState (2);
			
			return super.executeQueryInternal();
		}
    }


    /**
     * A single execute reaches here with doingBatch false, so currentParameters becomes the only
     * queued set. The flag makes addBatch queue that object itself instead of building a new one.
     */
    void preImplExecute () throws SQLException {
        // zero arg execute and executeUpdate methods will reach this point
        // with a single set of parameters present; register it as the only
        // parameter set.

        if (!doingBatch) {
            internalAddBatchForNonBatchExecution = true;
			addBatch();
			internalAddBatchForNonBatchExecution = false;
		}

        // Every queued set must have its minimal bindings before anything is sent; the first
        // incomplete set throws.
        validateParameters();

		// A separate Vector goes to implStatement, so the clearBatch in postImplExecute empties
		// parameterSets without emptying the list implStatement holds.
		int size = parameterSets.size();
		Vector params = new Vector (size);
		for (int i = 0; i < size; i++) {
			params.addElement (parameterSets.elementAt (i));
		}


        // let the implStatement have a copy of all the current parameter sets
        implStatement.setParameters (params);

		super.preImplExecute ();
	}

    void postImplExecute (boolean hasResults) throws SQLException {
		// Only the queued sets are dropped after execution; the bindings in currentParameters
		// stay, so the statement can run again without rebinding.
		super.postImplExecute (hasResults);

        clearBatch();
	}

    /* error if this method is called on prepared statement */
    public ResultSet executeQuery (String sql)
        throws SQLException
    {
        String params [] = new String [1];
        params [0] = "executeQuery(String sql)";
        // On a prepared statement, the SQL-taking execute forms always throw error 6011 with the
        // method name as detail.
        throw exceptions.getException (6011, params);

    }

    private void validateParameters () throws SQLException {

        // Checks the sets in queue order, so the error reflects the first set that fails.
        int size = parameterSets.size();
        for (int i = 0; i < size; i++) {
            BaseParameters params = (BaseParameters) parameterSets.elementAt (i);
            validateParameters (params);
        }
    }


    private void validateParameters (BaseParameters params) throws SQLException {

        // if no param provided, throw exception

        if (params == null || !params.haveMinimalBindings()) {
            throw exceptions.getException (6010, "07009");
        }
    }

    public int executeUpdate () throws SQLException {
		synchronized (synchronizer) {
			validateClosedState();
			commonTransitionToState (2);
			return super.executeUpdateInternal();
		}
    }


    // error if use prepared statement with executeUpdate(String sql)
    public int executeUpdate (String sql)
        throws SQLException
    {
		synchronized (synchronizer) {
			String params [] = new String [1];
			params [0] = "executeUpdate(String sql)";
			throw exceptions.getException (6011, params);
		}

    }

    void validateParameterIndex (int parameterIndex)
        throws SQLException
    {
        // BaseParameters decides whether the ordinal is in range; an invalid one throws the same
        // 07009 error as missing bindings.
        if (!currentParameters.isValidOrdinal (parameterIndex)) {
            throw exceptions.getException (6010, "07009");
        }
    }


    void validateSqlType (int sqlType)
        throws SQLException
    {
        // Rejects these seven type codes with HY004 and accepts any other code, so setNull with
        // Types.NULL also fails here.
        switch (sqlType) {
            case Types.NULL          :
            case Types.OTHER         :
            case Types.JAVA_OBJECT   :
            case Types.DISTINCT      :
            case Types.STRUCT        :
			case Types.ARRAY		 :
            case Types.REF           :
                throw exceptions.getException (6022, "HY004");
            default :
                return;
        }
    }


    public int [] executeBatch ()
        throws SQLException
    {
		int [] rowsAffectedCount = null;

		synchronized (synchronizer) {
			validateClosedState();

			// An empty batch returns a zero-length array at once, without a state change or any
			// execution.
			if (parameterSets.size () == 0) {
				return new int [0];
			}

			try {

				// While doingBatch is true, preImplExecute skips its single-set registration, so
				// the queued sets stay as added.
				doingBatch = true;

				/*
				 * without native batch support, emulate it by repeating the execution
				 */
				if (implStatement.supportsBatchParameters () && !overrideNativeBatchSupport ()) {
					// On the native path, one execution sends every queued set, and implStatement
					// supplies the per-set counts afterwards.
					commonTransitionToState (1);
					nativeBatchExecute = true;
					commonExecute ();
					rowsAffectedCount = implStatement.getBatchRowsAffectedCount ();
				} else {
					rowsAffectedCount = executeBatchEmulation ();
				}
			} catch (SQLException sqlex) {

				// If we already have a BatchUpdateException, propagate it up.
				// It may have come from executeBatchEmulation().
				if (sqlex instanceof BatchUpdateException) {
					// A BatchUpdateException already holds its partial counts, so it is rethrown
					// as is; any other SQLException is wrapped with an empty counts array.
					throw sqlex;
				}

				throw new BaseBatchUpdateException (sqlex, new int [0]);

			} finally {

				// clean up the batch whether or not the execution succeeded
				clearBatch ();
				// The flags are reset in finally so that a failure cannot leave later single
				// executions behaving as batch runs.
				doingBatch = false;
				nativeBatchExecute = false;
			}
		}

		// Checked after the lock is released; a run that produced no counts is reported as a batch
		// failure with error 6090.
		if (rowsAffectedCount == null) {
			throw new BaseBatchUpdateException (
				exceptions.getException (6090), new int [0]);
		}

		return rowsAffectedCount;
	}


    /**
     * Runs each queued set as its own execution and collects one count per set in queue order.
     */
    protected int [] executeBatchEmulation ()
        throws SQLException
    {
        int       size = parameterSets.size();
        int        	  rowsAffected [] = new int [size];

		// for the sake of this non-batchable method, we must massage the paramSets vector in which
		// we manage elements.  we will loop over the existing sets of parameters and send each
		// element of the vector to the implstatement as the first and only object in that vector.
		Vector holdParameterSets = parameterSets;
		// The queued list is set aside and parameterSets is replaced, so each pass can leave
		// exactly one set in parameterSets without losing the rest.
		parameterSets = new Vector ();

        // we also must switch the internal BaseParameters object that basestatement cracks
        BaseParameters holdBaseParameters = currentParameters;

        // The index is declared outside the loop so the catch knows how many sets finished before
        // the failure.
        int i = 0;
        try {

            for (i = 0; i < size; i++) {

				// Each saved set becomes currentParameters in turn, and the flagged addBatch makes
				// it the sole entry of parameterSets.
				currentParameters = (BaseParameters) holdParameterSets.elementAt (i);
				internalAddBatchForNonBatchExecution = true;
				addBatch ();
				internalAddBatchForNonBatchExecution = false;
				commonTransitionToState  (1);
				commonExecute ();

 				// Result type 0 records SUCCESS_NO_INFO, 3 takes the next row count from
 				// implStatement, and 1 or 2 fail with 6053; any other value leaves the count at 0.
 				switch (currentResultType) {
					case 0:
						rowsAffected [i] = Statement.SUCCESS_NO_INFO;
						break;
					case 1:
					case 2:
						throw exceptions.getException (6053);
					case 3:
						rowsAffected [i] = implStatement.getNextRowsAffectedCount ();
						break;
				}
 			}
        }
        catch (SQLException sqlex) {

            // Only counts of completed sets are kept; for example, with three sets and a failure
            // at i = 1, the array has length 1 and holds rowsAffected[0].
            int [] partialUpdateCounts = new int [i];

            for (int a = 0; a < i; a++) {
                partialUpdateCounts [a] = rowsAffected [a];
            }

			// The queued list is restored before the exception leaves, and the finally block
			// restores currentParameters, so the caller's state is back as it was.
			parameterSets = holdParameterSets;

			// include the update counts of the statements executed so far
            throw new BaseBatchUpdateException (sqlex, partialUpdateCounts);

        } finally {
            currentParameters = holdBaseParameters;
        }

		parameterSets = holdParameterSets;
        return rowsAffected;
    }


    public void setNull (int parameterIndex, int sqlType)
        throws SQLException
    {
		synchronized (synchronizer) {
			// BaseData chooses the Java object type that matches the SQL type, and a null value is
			// bound with it.
			int javaDataType = BaseData.mapJDBCTypeToJavaObjectType (sqlType);
			setObjectInternal (parameterIndex, null, javaDataType, sqlType, -1);
		}
    }


    public void setBoolean (int parameterIndex, boolean x)
        throws SQLException
    {
		synchronized (synchronizer) {
			// The typed setters box the value and bind it with a fixed Java type code and JDBC
			// type; a scale of -1 means no rescaling happens in setObjectInternal.
			setObjectInternal (parameterIndex, new Boolean (x), 9, Types.BIT, -1);
		}
    }


    public void setByte (int parameterIndex, byte x)
        throws SQLException
    {
		synchronized (synchronizer) {
			setObjectInternal (parameterIndex, new Byte (x), 1, Types.TINYINT, -1);
		}
	}

    public void setShort (int parameterIndex, short x)
        throws SQLException
    {
		synchronized (synchronizer) {
			setObjectInternal (parameterIndex, new Short (x), 3, Types.SMALLINT, -1);
		}
    }


    public void setInt (int parameterIndex, int x)
        throws SQLException
    {
		synchronized (synchronizer) {
			setObjectInternal(parameterIndex, new Integer (x), 4, Types.INTEGER, -1);
		}
    }


    public void setLong (int parameterIndex, long x)
        throws SQLException
    {
		synchronized (synchronizer) {
			setObjectInternal (parameterIndex, new Long (x), 5, Types.BIGINT, -1);
		}
    }


    public void setFloat (int parameterIndex, float x)
        throws SQLException
    {
		synchronized (synchronizer) {
			setObjectInternal(parameterIndex, new Float (x), 6, Types.REAL, -1);
		}
    }


    public void setDouble (int parameterIndex, double x)
        throws SQLException
    {
		synchronized (synchronizer) {
			setObjectInternal (parameterIndex, new Double (x), 7, Types.DOUBLE, -1);
		}
    }


    public void setBigDecimal (int parameterIndex, BigDecimal x)
        throws SQLException
    {
		synchronized (synchronizer) {
			// The scale is -1, so a BigDecimal is bound as given even though the target is
			// NUMERIC.
			setObjectInternal(parameterIndex, x, 8, Types.NUMERIC, -1);
		}
    }


    public void setString (int parameterIndex, String x)
        throws SQLException
    {
		synchronized (synchronizer) {
			setObjectInternal(parameterIndex, x, 10, Types.VARCHAR, -1);
		}
    }


    public void setBytes (int parameterIndex, byte x[])
        throws SQLException
    {
		synchronized (synchronizer) {
			setObjectInternal(parameterIndex, x, 2,Types.VARBINARY, -1);
		}
    }


    public void setDate (int parameterIndex, Date x)
        throws SQLException
    {
		synchronized (synchronizer) {
			setObjectInternal(parameterIndex, x, 11, Types.DATE, -1);
		}
    }


    public void setTime (int parameterIndex, Time x)
        throws SQLException
    {
		synchronized (synchronizer) {
			setObjectInternal (parameterIndex, x, 12, Types.TIME, -1);
		}
    }


    public void setTimestamp (int parameterIndex, Timestamp x)
        throws SQLException
    {
		synchronized (synchronizer) {
			setObjectInternal(parameterIndex, x, 13,Types.TIMESTAMP, -1);
		}
    }


    public void setAsciiStream (int parameterIndex, InputStream x, int length)
        throws SQLException
    {
		synchronized (synchronizer) {
			// A non-null stream is wrapped together with its declared length, and a null stream
			// binds null with the same type codes.
			if (x != null) {
				BaseInputStreamWrapper ascii = new BaseInputStreamWrapper (x, length, connection, exceptions);
				ascii.setIsInputStream ();
				setObjectInternal (parameterIndex, ascii, 15, Types.LONGVARCHAR, -1);
			} else {
				setObjectInternal (parameterIndex,  null, 15, Types.LONGVARCHAR, -1);
			}
		}
	}


    public void setUnicodeStream (int parameterIndex, InputStream x, int length)
        throws SQLException
    {
		synchronized (synchronizer) {
			// The connection decides whether this method is available; if not, it throws error
			// 6003 before the stream is looked at, even for a null stream.
			if (!((BaseConnection) connection).implConnection.shouldExposeGetSetUnicodeStream ()) {
				// at the connection level, drivers can ask if they should expose this.
				String detail [] = new String [1];
				detail [0] = "PreparedStatement.setUnicodeStream";
				throw connection.exceptions.getException (6003, detail);
			}

			if (x != null) {
				BaseInputStreamWrapper unicode = new BaseInputStreamWrapper (x, length, connection, exceptions);
				unicode.setIsInputStream ();
				setObjectInternal (parameterIndex, unicode, 17, Types.LONGVARCHAR, -1);
			} else {
				setObjectInternal (parameterIndex, null, 17, Types.LONGVARCHAR, -1);
			}
		}

    }


    public void setBinaryStream (int parameterIndex, InputStream x,int length)
        throws SQLException
    {
		synchronized (synchronizer) {
			if (x != null) {
				BaseInputStreamWrapper binary = new BaseInputStreamWrapper (x, length, connection, exceptions);
				binary.setIsInputStream ();
				setObjectInternal (parameterIndex, binary, 14, Types.LONGVARBINARY, -1);
			} else {
				setObjectInternal (parameterIndex, null, 14, Types.LONGVARBINARY, -1);
			}
		}
	}

    public void clearParameters ()
        throws SQLException
    {
		synchronized (synchronizer) {
			// Only the bindings of currentParameters are cleared; sets already queued by addBatch
			// stay queued.
			validateClosedState();
			// just get rid of the data, so the user can re-populate and execute.
			parameterSets.size();
			currentParameters.clearInput ();
		}
    }


    public void setObjectInternal (int parameterIndex, Object x, int javaObjectType, int targetJdbcType, int scale)
        throws SQLException
    {
		synchronized (synchronizer) {
			// The closed state, the index and then the SQL type are checked, in that order, before
			// anything is stored.
			validateClosedState();
			validateParameterIndex(parameterIndex);
			validateSqlType (targetJdbcType);
			// With a scale and a DECIMAL or NUMERIC target, the value is converted to a BigDecimal
			// at that scale and rebound under Java type code 8, the same code setBigDecimal uses.
			if (scale != -1 && (targetJdbcType == Types.DECIMAL || targetJdbcType == Types.NUMERIC)) {
				x = new BaseData (javaObjectType, x).getBigDecimal (scale, exceptions);
				javaObjectType = 8;
			}

			BaseParameter param = new BaseParameter (targetJdbcType, javaObjectType, x);
			// The new BaseParameter replaces whatever was bound at this index in
			// currentParameters.
			currentParameters.set (parameterIndex, 1, param);
		}

    }


    public void setObject (int parameterIndex, Object x, int targetJdbcType, int scale)
        throws SQLException
    {
		synchronized (synchronizer) {
			// A Java type code of 0 means BaseData cannot map the object; this overload reports it
			// as 6069, and the other two setObject forms report it as 6033.
			int javaObjectType = BaseData.getJavaObjectType (x, targetJdbcType);
			if (javaObjectType == 0) {
				throw exceptions.getException (6069);
			}
			// Raw streams and readers are wrapped with unknown length before binding.
			x = wrapStreamFromSetObject (x);
			setObjectInternal (parameterIndex, x, javaObjectType, targetJdbcType, scale);
		}
    }


    public void setObject (int parameterIndex, Object x, int targetJdbcType)
        throws SQLException
    {
		synchronized (synchronizer) {
			int javaObjectType = BaseData.getJavaObjectType (x, targetJdbcType);
			if (javaObjectType == 0) {
				throw exceptions.getException(6033);
			}

			x = wrapStreamFromSetObject (x);
			setObjectInternal(parameterIndex, x, javaObjectType, targetJdbcType, -1);
		}
    }


    public void setObject (int parameterIndex, Object x)
        throws SQLException
    {
		synchronized (synchronizer) {
			// With no target type given, 0 is passed, so the Java type comes from the object
			// alone, and the SQL type is then taken from the connection's mapping for that Java
			// type.
			int javaObjectType = BaseData.getJavaObjectType (x, 0);
			if (javaObjectType == 0) {
				throw exceptions.getException (6033);
			}
			x = wrapStreamFromSetObject (x);
			int sqlType = ((BaseImplStatement) implStatement).implConnection.mapJavaTypeToSQLType (javaObjectType);
			setObjectInternal (parameterIndex, x, javaObjectType, sqlType, -1);
		}
    }


    public boolean execute ()
        throws SQLException
    {
		synchronized (synchronizer) {
			validateClosedState();
			commonTransitionToState (2);
			return super.executeInternal();
		}

    }


    public boolean execute (String sql)
        throws SQLException
    {
		synchronized (synchronizer) {
			String params [] = new String [1];
			params [0] = "execute(String sql)";
			throw exceptions.getException (6011, params);
		}

    }

    public void addBatch ()
        throws SQLException
    {

		synchronized (synchronizer) {
			validateClosedState();
			// For single or emulated execution, the queue is reduced to the current parameters
			// object itself. Otherwise a new BaseParameters built from currentParameters is
			// appended, not the object itself.
			if (internalAddBatchForNonBatchExecution) {
				parameterSets.removeAllElements();
                parameterSets.addElement(currentParameters);
			} else {
				BaseParameters params = new BaseParameters (currentParameters, exceptions);
				parameterSets.addElement (params);
			}
		}
    }


    public final void addBatch (String sql)
        throws SQLException
    {
        String[] param = new String[1];
        param[0] = "addBatch(String sql)";
        // SQL text batches do not apply to a prepared statement and always throw 6011.
        throw exceptions.getException (6011, param);
    }

    public void clearBatch ()
        throws SQLException
    {
			// Only the queued sets are removed; currentParameters is left alone.
			parameterSets.removeAllElements ();
    }
    
    public void setCharacterStream (int parameterIndex, Reader reader, int length) throws SQLException
    {
		synchronized (synchronizer) {
			if (reader != null) {
				// The reader is wrapped with its length and bound as LONGVARCHAR under Java type
				// code 18; a null reader binds null with the same codes.
				BaseCharacterStreamWrapper character = new BaseCharacterStreamWrapper (reader, length, connection, exceptions);
				character.setIsInputStream ();
				setObjectInternal (parameterIndex, character, 18, Types.LONGVARCHAR, -1);
			} else {
				setObjectInternal (parameterIndex, null, 18, Types.LONGVARCHAR, -1);
			}
		}
    }


    public void setRef (int parameterIndex, Ref x) throws SQLException
    {
		synchronized (synchronizer) {
			String detail [] = new String [1];
			detail [0] = "PreparedStatement.setRef";
			// REF is not supported for binding; this always throws 6003, and validateSqlType
			// rejects REF for the other setters too.
			throw exceptions.getException (6003, detail);
		}
    }

    public void setBlob (int parameterIndex, Blob x) throws SQLException
    {
		synchronized (synchronizer) {
			// A null value, or a BaseBlob from this same connection, is bound directly as BLOB.
			// Any other Blob is read through its binary stream, with its length passed as an int.
			if (x == null || (x instanceof BaseBlob && ((BaseBlob) x).connection == connection)) {
				setObjectInternal (parameterIndex, x, 19, Types.BLOB, -1);
			} else {
				setBinaryStream (parameterIndex, x.getBinaryStream (), (int) x.length ());
			}
		}
    }


    public void setClob (int parameterIndex, Clob x) throws SQLException
    {
		synchronized (synchronizer) {
			// A null value, or a BaseClob from this same connection, is bound directly as CLOB.
			// Any other Clob goes through setCharacterStream using its reader and length.
			if (x == null || (x instanceof BaseClob && ((BaseClob) x).connection == connection) ) {
				setObjectInternal (parameterIndex, x, 20, Types.CLOB, -1);
			} else {
				setCharacterStream (parameterIndex, x.getCharacterStream (), (int) x.length ());
			}
		}
    }


    public void setArray (int parameterIndex , Array x) throws SQLException
    {
		synchronized (synchronizer) {
			String detail [] = new String [1];
			detail [0] = "PreparedStatement.setArray";
			throw exceptions.getException (6003, detail);
		}
    }


    public ResultSetMetaData getMetaData () throws SQLException
    {
		synchronized (synchronizer) {
			validateClosedState();
			// The columns are described first; if that leaves currentColumns null, the statement
			// has no result columns and null is returned.
			describeColumns();
			if (currentColumns == null) {
				return null;
			}
			return new BaseResultSetMetaData (this, exceptions);
		}
    }


    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException
    {
		synchronized (synchronizer) {
			// make a new date adjusted by the calendar before binding it
			setObjectInternal(parameterIndex, BaseData.applyCalender (x, cal, true), 11, Types.DATE, -1);
		}
    }


    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
    {
		synchronized (synchronizer) {
			setObjectInternal(parameterIndex, BaseData.applyCalender (x, cal, true), 12, Types.TIME, -1);
		}
    }


    public void setTimestamp(int parameterIndex, Timestamp x ,Calendar cal) throws SQLException
    {
		synchronized (synchronizer) {
			setObjectInternal(parameterIndex, BaseData.applyCalender (x, cal, true), 13, Types.TIMESTAMP, -1);
		}
    }

    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException
    {
		synchronized (synchronizer) {
			// The type name plays no part; only the SQL type decides the binding.
			setNull (parameterIndex, sqlType);
		}
    }


	/**
	  * Wraps streams into BaseInputStreamWrapper or BaseCharacterStreamWrapper.
	  */
	Object wrapStreamFromSetObject (Object obj) {
		if (obj instanceof InputStream) {
			// An InputStream becomes a BaseInputStreamWrapper and a Reader becomes a
			// BaseCharacterStreamWrapper, both with length -1L; any other object is returned
			// unchanged.
			BaseInputStreamWrapper bis = new BaseInputStreamWrapper ((InputStream) obj, -1L, connection, exceptions);
			bis.setIsInputStream ();
			obj = bis;
		} else if (obj instanceof Reader) {
			BaseCharacterStreamWrapper bcs = new BaseCharacterStreamWrapper ((Reader) obj, -1L, connection, exceptions);
			bcs.setIsInputStream ();
			obj = bcs;
		}
		return obj;
	}
	
		public void setURL(int parameterIndex, URL x) throws SQLException {
		    /*
		     * We do not support binding URLs, so throw
		     * not supported exception.
		     */
		    String detail [] = new String [1];
		    detail [0] = "PreparedStatement.setURL";
			// URL binding always throws 6003, and this happens without taking the lock.
			throw exceptions.getException(6003, detail);
		}

		public ParameterMetaData getParameterMetaData() throws SQLException {
		    synchronized(synchronizer) {
		        validateClosedState();
		        // Parameters are described by implStatement only once; later calls reuse the
		        // descriptions stored in currentParameters.
		        if (!parametersDescribed) {
		            implStatement.describeParameters (currentParameters);
		            parametersDescribed = true;
		        }
		        return BaseParameterMetaDataFactory.getMetaData (currentParameters);
            }
        }

	// --------------------------- JDBC 4.x ------------------------------

	/**
	 * Binds an ASCII stream of unknown length.
	 */
	public void setAsciiStream (int parameterIndex, InputStream x) throws SQLException
	{
		// A length of -1 is the marker for a stream of unknown length, which the wrapper receives
		// as is.
		setAsciiStream (parameterIndex, x, -1);
	}

	/**
	 * Binds an ASCII stream; lengths beyond the int range are not supported.
	 */
	public void setAsciiStream (int parameterIndex, InputStream x, long length) throws SQLException
	{
		// The long length must fit in an int, or the not supported error is thrown for this
		// method.
		setAsciiStream (parameterIndex, x, toIntLength (length, "PreparedStatement.setAsciiStream"));
	}

	/**
	 * Binds a binary stream of unknown length.
	 */
	public void setBinaryStream (int parameterIndex, InputStream x) throws SQLException
	{
		setBinaryStream (parameterIndex, x, -1);
	}

	/**
	 * Binds a binary stream; lengths beyond the int range are not supported.
	 */
	public void setBinaryStream (int parameterIndex, InputStream x, long length) throws SQLException
	{
		setBinaryStream (parameterIndex, x, toIntLength (length, "PreparedStatement.setBinaryStream"));
	}

	/**
	 * Binds a character stream of unknown length.
	 */
	public void setCharacterStream (int parameterIndex, Reader reader) throws SQLException
	{
		setCharacterStream (parameterIndex, reader, -1);
	}

	/**
	 * Binds a character stream; lengths beyond the int range are not supported.
	 */
	public void setCharacterStream (int parameterIndex, Reader reader, long length) throws SQLException
	{
		setCharacterStream (parameterIndex, reader, toIntLength (length, "PreparedStatement.setCharacterStream"));
	}

	/**
	 * The BLOB value is sent as a binary stream of unknown length.
	 */
	public void setBlob (int parameterIndex, InputStream inputStream) throws SQLException
	{
		// A BLOB from a stream is bound as a LONGVARBINARY binary stream rather than with the BLOB
		// type.
		setBinaryStream (parameterIndex, inputStream);
	}

	/**
	 * The BLOB value is sent as a binary stream.
	 */
	public void setBlob (int parameterIndex, InputStream inputStream, long length) throws SQLException
	{
		setBinaryStream (parameterIndex, inputStream, length);
	}

	/**
	 * The CLOB value is sent as a character stream of unknown length.
	 */
	public void setClob (int parameterIndex, Reader reader) throws SQLException
	{
		// A CLOB from a reader is bound as a LONGVARCHAR character stream rather than with the
		// CLOB type.
		setCharacterStream (parameterIndex, reader);
	}

	/**
	 * The CLOB value is sent as a character stream.
	 */
	public void setClob (int parameterIndex, Reader reader, long length) throws SQLException
	{
		setCharacterStream (parameterIndex, reader, length);
	}

	/**
	 * Not supported.
	 */
	public void setNClob (int parameterIndex, NClob value) throws SQLException
	{
		// notSupported only builds the exception, so each of these methods throws it itself.
		throw notSupported ("PreparedStatement.setNClob");
	}

	/**
	 * Not supported.
	 */
	public void setNClob (int parameterIndex, Reader reader) throws SQLException
	{
		throw notSupported ("PreparedStatement.setNClob");
	}

	/**
	 * Not supported.
	 */
	public void setNClob (int parameterIndex, Reader reader, long length) throws SQLException
	{
		throw notSupported ("PreparedStatement.setNClob");
	}

	/**
	 * Not supported.
	 */
	public void setNString (int parameterIndex, String value) throws SQLException
	{
		throw notSupported ("PreparedStatement.setNString");
	}

	/**
	 * Not supported.
	 */
	public void setNCharacterStream (int parameterIndex, Reader value) throws SQLException
	{
		throw notSupported ("PreparedStatement.setNCharacterStream");
	}

	/**
	 * Not supported.
	 */
	public void setNCharacterStream (int parameterIndex, Reader value, long length) throws SQLException
	{
		throw notSupported ("PreparedStatement.setNCharacterStream");
	}

	/**
	 * Not supported.
	 */
	public void setRowId (int parameterIndex, RowId x) throws SQLException
	{
		throw notSupported ("PreparedStatement.setRowId");
	}

	/**
	 * Not supported.
	 */
	public void setSQLXML (int parameterIndex, SQLXML xmlObject) throws SQLException
	{
		throw notSupported ("PreparedStatement.setSQLXML");
	}

	/**
	 * Returns the stream length as an int, or throws the not supported error for a length
	 * outside the int range.
	 */
	int toIntLength (long length, String method) throws SQLException
	{
		// Narrowing then comparing catches out-of-range values; for example, 5000000000L narrows
		// to 705032704, which differs, so it throws, while -1L stays -1 and passes.
		if (length != (int) length) {
			throw notSupported (method);
		}
		return (int) length;
	}

	/**
	 * Builds the not supported error (6003) naming the method.
	 */
	SQLException notSupported (String method)
	{
		// The detail array carries the method name into error 6003.
		String detail [] = new String [1];
		detail [0] = method;
		return exceptions.getException (6003, detail);
	}

	// --------------------------- members ------------------------------
	private Vector                 parameterSets;
    /**
     * Holds the bindings that every setter writes into; it is null until prepareSQL creates it.
     */
    BaseParameters             currentParameters;

    /**
     * Set once getParameterMetaData has asked implStatement to describe the parameters.
     */
    boolean parametersDescribed = false;
   
    /**
     * True only while executeBatch runs, so that preImplExecute leaves the queued sets alone.
     */
    private boolean doingBatch                          = false;
    /**
     * While true, addBatch reduces parameterSets to the current parameters object itself instead
     * of appending a new set.
     */
    private boolean internalAddBatchForNonBatchExecution   = false;

    /**
     * When set, getExternalReference hands out this wrapper in place of the statement.
     */
    BasePreparedStatementPoolable poolWrapper;

    /**
     * Both start at -1 and are overwritten by the constructor with the caller's requested type and
     * concurrency.
     */
    int requestedResultSetType = -1;
    int requestedResultSetConcurrency = -1;



}

// end of file
