package macromedia.jdbc.base;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This class is used to pool prepared statements for reuse
 * it provides methods to cache statements and retrieve
 * them in a LIFO manner.
 */
public final class BaseStatementPool
{
    /**
     * Idle statements are kept in a doubly linked list. head is the most recently returned
     * statement and tail the oldest, and previous points toward tail.
     */
    private static String footprint = "$Revision:   1.3.1.0  $";

    // keeps track of the prepared statement
    private final int TYPE_PREPARED_STATEMENT = 1;
  
     // keeps track of the callable statement
   private final int TYPE_CALLABLE_STATEMENT = 2;
   
    class BasePoolListNode
    {
		BasePreparedStatement statement;
		int statementType;
		int resultSetType;
		int resultSetConcurrency;
		BasePoolListNode previous;
		BasePoolListNode next;
    }

    BasePoolListNode head;

    BasePoolListNode tail;

    int maxPoolSize;

    int poolSize = 0;

    /**
     * A package level constructor that takes the max pool size.
     */
    BaseStatementPool(int maxPoolSize)
    {
		this.maxPoolSize = maxPoolSize;
    }

	/**
	 * Create a poolable prepared statement wrapper.
	 */
	PreparedStatement makePreparedStatementPoolable(BasePreparedStatement ps)
	{
		// The wrapper and the statement refer to each other until the statement is put back in the
		// pool; putStatement clears poolWrapper at that point.
		BasePreparedStatementPoolable psp = new BasePreparedStatementPoolable(ps, this);
		ps.poolWrapper = psp;
		return(psp);
	}

	/**
	 * Create a poolable callable statement wrapper.
	 */
	CallableStatement makeCallableStatementPoolable(BaseCallableStatement cs)
	{
		BaseCallableStatementPoolable csp = new BaseCallableStatementPoolable(cs, this);
		cs.poolWrapper = csp;
		return(csp);
	}		

	/**
	 * If clearing the parameters fails, the statement is closed instead of pooled, so the pool
	 * only ever holds statements that were reset.
	 */
	void putPreparedStatement(BasePreparedStatement ps)
	{
		try
		{
			ps.clearParameters();
		} 
		// if we find that we can not clear the parameters, close the statement
		catch(SQLException ignore)
		{
		   	try
			{
				ps.close();
			}
			catch(SQLException ignore2){}

		   	return;
	    }
	    putStatement(TYPE_PREPARED_STATEMENT, ps);
	}
	
	/**
	 * Puts a callable statement into the pool.
	 */
	void putCallableStatement(BaseCallableStatement ps)
	{
	   	try
	   	{
	   		ps.clearParameters();
	   	} 
	   	// if we find that we can not clear the parameters, close the statement
	   	catch(SQLException ignore)
	   	{
	   	    try
	   	    {
	   			ps.close();
	   	    }
	   	    catch(SQLException ignore2){}

	   	   	return;
	    }
	    putStatement(TYPE_CALLABLE_STATEMENT, ps);
	}

    /**
     * Puts a statement into the pool, the statement must be put in at the beginning of the list. When a new statment is placed 
     *  at the beginning of the list, the tail's statement must to be closed and the tail needs to point to the earliest used statement.
     *This method needs to handles both prepared and callable statements
     *
     * @param ps The statement handle to be pooled.  The ps must be not be NULL.  Passing a NULL value is undefined.
     * @param statementType The statement type to be pooled, this is either TYPE_PREPARED_STATEMENT, TYPE_CALLABLE_STATEMENT
     */
    private void putStatement(int statementType, BasePreparedStatement ps)
    {
        // Close any open result sets, etc.
        // If there is an error, close its statement
        try
	    {
	    	// clear any batched commands
	    	ps.clearBatch();
	    
            // reset the statement so it can be reused
            ps.closeCurrentResults(Statement.CLOSE_ALL_RESULTS, false);
            ps.implStatement.reset();
	    } 
	    // if an error occurs close the statement
	    catch(SQLException ignore)
	    {
			try
			{
			    ps.close();
			}
			catch(SQLException ignore2){}
			
		    return;
	    }

		// newNode here is the old head, which becomes the predecessor of the new head.
		BasePoolListNode newNode = head;
	
		head = new BasePoolListNode();
		head.statement = ps;
		
		/* now we know that this is a prepared or callable statment and we have already tested it
		 * meaning that its a valid statement.
		 */ 
		if(statementType == TYPE_CALLABLE_STATEMENT)
			head.statementType = TYPE_CALLABLE_STATEMENT;
		else
			head.statementType = TYPE_PREPARED_STATEMENT;  
		head.previous = newNode;
		head.next = null;
		
		// clear the poolWrapper as we are now holding onto this statement
		// don't want implWrapper to reference the poolWrapper.
		ps.poolWrapper = null;
	
		// if there were any nodes already inserted, point to the next node
		if(newNode != null)
	    		newNode.next = head;
	
		// if the tail is null, update it
		if(tail == null)
	   		 tail = head;
	
		// When the pool grows past maxPoolSize, the least recently returned statement is closed
		// and dropped. If maxPoolSize is 0, the statement just added is dropped straight away and
		// tail and head both become null.
		poolSize++;
	
		// check to see if we have too many statements
		// in the pool, if so, remove the last used node
		if(poolSize > maxPoolSize)
		{
	   	 	try
			{
	    			tail.statement.close();
			}
			catch(SQLException ignore)
			{
			}
			
			// now move tail to the next statement
			tail = tail.next;
	
	    		// set the tail's previous node to null
	    		if(tail == null)
	    			head = null;
	    		else
	    			tail.previous = null;
	
	    		// adjust the poolSize to reflect our change
	    		poolSize--;
		}
    }

	/**
	 * Gets a statement out of the pool. Execute the statement search , traversing the list to look for a match 
	 * check conditions for
	 * if the sql.getOriginal() matches the (String sql) param
	 * if requestedResultSetType (int type) && requestedResultSetConcurrency (int concurrency) match that of the statement that is being searched
	 * and the statementType match
	 * 
	 * @param sql the SQL statement string that is used to match with the statment
	 * @param resultSetType the request result set types that is used to match with the statement
	 * @param resultSetConcurrency the request result set concurrency that is used to match with the statement
	 * 
	 * @return the statement that undergo the maches or null if none found
	 */

	PreparedStatement getPreparedStatement(String sql, int resultSetType, int resultSetConcurrency)
	{
		  return((PreparedStatement) getStatement(TYPE_PREPARED_STATEMENT, sql, resultSetType, resultSetConcurrency));
	}
	 
	CallableStatement getCallableStatement(String sql, int resultSetType, int resultSetConcurrency)
	{
		 return((CallableStatement) getStatement(TYPE_CALLABLE_STATEMENT, sql, resultSetType, resultSetConcurrency));
	 }
	
    /**
	 * Gets a statement out of the pool. Execute the statement search , traversing the list to look for a match 
	 * check conditions for
	 * if the sql.getOriginal() matches the (String sql) param
	 * if requestedResultSetType (int type) && requestedResultSetConcurrency (int concurrency) match that of the statement that is being searched
	 * and the statementType match
	 * 
	 * @param sql the SQL statement string that is used to match with the statment
	 * @param resultSetType the request result set types that is used to match with the statement
	 * @param resultSetConcurrency the request result set concurrency that is used to match with the statement
	 * 
	 * @return the statement that undergo the maches or null if none found
	 */

	private Statement getStatement(int statementType, String sql, int resultSetType, int resultSetConcurrency)
	{
	    Statement returnStatement = null;
		
	    BasePoolListNode currentNode = head;

		// traverse list
		while(currentNode != null)
		{
			
			if( ( currentNode.statementType ==  statementType )
				&&( currentNode.statement.implStatement.sql.getOriginal().equals(sql) )
				&&( currentNode.statement.requestedResultSetType == resultSetType )
				&&( currentNode.statement.requestedResultSetConcurrency == resultSetConcurrency) )
			{
				// if there is a node previous remove this node from its linked list
				if(currentNode.previous != null)
		    		currentNode.previous.next = currentNode.next;
				
				// if there is a node next reset it's previous pointer
				if(currentNode.next != null)
		    		currentNode.next.previous = currentNode.previous;
		
				// if the head that this pulling off then move the head back
				if(currentNode == head)
					head = head.previous;
		
				// if the tail is this node then move the tail foward
				if(currentNode == tail)
				{
			    		// When the match is the only node, head has already become null here, so
			    		// tail becomes null as well.
			    		tail = tail.next;
				    // resume the tail pointer if we are at the end of the list
				    if(tail == null)
				    	tail = head;
				}
		
				
				// reduce the size of the poolSize to reflect our removal of this node
		    	poolSize--;
		    
				
				if (statementType == TYPE_CALLABLE_STATEMENT)
					returnStatement = makeCallableStatementPoolable((BaseCallableStatement) currentNode.statement);
				else
					returnStatement = makePreparedStatementPoolable(currentNode.statement);

				break; // done
			}
			
			currentNode = currentNode.previous;
		}
		return(returnStatement);
		
	}

    /**
	 * This method is used to clear all of the statements from the pool.
	 */
	void empty()
	{
	    	while(head != null)
	    	{
	   	 	try
	       	 	{
			    // close the statement that this node holds
				head.statement.close();
	        }
			// we really do not care if the close fails
	        catch(SQLException ignore)
			{
			}

	        // point to the previous (older) statement in the list
	        head = head.previous;
	    	}
	}

}
