package macromedia.jdbc.base;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * This class handles warnings and exceptions.
 * Objects of this class hold the list of warnings associated with a connection,
 * a statement, or a ResultSet.  Client classes are responsible for the addition
 * of exceptions to the list.
 * 
*/
public final class BaseWarnings 
{
  private static String footprint = "$Revision:   3.0.2.0  $";
  
  private BaseMessages baseMessages;
  private BaseWarning firstWarning;
  private BaseWarning lastWarning;

  /**
   * One node of a singly linked list. The reason key and arguments are stored rather than text,
   * because the message is only built when get() turns the list into SQLWarnings.
   */
  private class BaseWarning {
    int reasonKey;
    String[] reasonArgs;
    String SQLstate;
    Integer vendorCode;
    BaseWarning nextWarning = null;
    
    public BaseWarning(int reasonKey, String[] reasonArgs, String SQLstate, Integer vendorCode) {
      this.reasonKey = reasonKey;
      this.reasonArgs = reasonArgs;
      this.SQLstate = SQLstate;
      this.vendorCode = vendorCode;
    }
    public void setNextWarning(BaseWarning wn) {
      nextWarning = wn;
    }
  }

  /**
 * Constructor for BaseWarnings class.
 * 
 * @param langId
 * @throws SQLException 
*/
  public BaseWarnings(String langId) throws SQLException 
  {
    baseMessages = new BaseMessages(langId);
    firstWarning = null;
    lastWarning = null;
  }

  /**
 * Add a warning with specified SQLState and vendor code.
 * 
 * @param reasonKey
 * @param reasonArgs
 * @param SQLstate
 * @param vendorCode 
*/
  public void add(int reasonKey, String[] reasonArgs, String SQLstate, int vendorCode) {
    addToList(new BaseWarning(reasonKey, reasonArgs, SQLstate, new Integer(vendorCode)));
  }

  /**
 * Add a warning with no arguments, SQLState, or vendor code.
 * 
 * @param reasonKey 
*/
  public void add(int reasonKey) {
    addToList(new BaseWarning(reasonKey, null, null, null));
  }

  /**
 * Add a warning with arguments but no SQLState or vendor code.
 * 
 * @param reasonKey
 * @param reasonArgs 
*/
  public void add(int reasonKey, String[] reasonArgs) {
    addToList(new BaseWarning(reasonKey, reasonArgs, null, null));
  }

  /**
 * Add a warning with only arguments and SQLState.
 * 
 * @param reasonKey
 * @param reasonArgs
 * @param SQLstate 
*/
  public void add(int reasonKey, String[] reasonArgs, String SQLstate) {
    addToList(new BaseWarning(reasonKey, reasonArgs, SQLstate, null));
  }

  /**
 * Add a warning with only SQLState.
 * 
 * @param reasonKey
 * @param SQLstate 
*/
  public void add(int reasonKey, String SQLstate) {
    addToList(new BaseWarning(reasonKey, null, SQLstate, null));
  }

  /**
 * Add a warning with only SQLState and vendor code
 * 
 * @param reasonKey
 * @param SQLstate
 * @param vendorCode 
*/
  public void add(int reasonKey, String SQLstate, int vendorCode) {
    addToList(new BaseWarning(reasonKey, null, SQLstate, new Integer(vendorCode)));
  }
  
  /**
   * Appends at the tail so get() reports warnings in the order they were added. firstWarning is
   * set only when the list is empty, including after clear().
   */
  private void addToList(BaseWarning wn) {
    if (null == firstWarning)
      firstWarning = wn;
    if (null != lastWarning)
      lastWarning.setNextWarning(wn);
    lastWarning = wn;
  }

/**
 * Create a warning from the specified warning info. If the warning info is null, a 
 * null warning is returned.
 * 
 * @param wn
 * @return the newly created warning
 *
 * @hidden 
*/
  public SQLWarning createSQLWarning(BaseWarning wn) {
    // Recurses once per node to build the SQLWarning chain, so call depth equals the number of
    // pending warnings.
    if (wn == null)
      return null;
    SQLWarning sw = null;
    // When no SQLState was given, the warning carries an empty string.
    String SQLstate = "";
    if (wn.SQLstate != null)
      SQLstate = wn.SQLstate;
    // A vendor code selects the three-argument constructor and passes true to getMessage. Without
    // one, the two-argument constructor leaves the vendor code at 0.
    if (wn.vendorCode != null)
      sw = new SQLWarning(baseMessages.getMessage(wn.reasonKey, wn.reasonArgs, true), SQLstate, 
                          wn.vendorCode.intValue());
    else
      sw = new SQLWarning(baseMessages.getMessage(wn.reasonKey, wn.reasonArgs, false), SQLstate);
    sw.setNextWarning(createSQLWarning(wn.nextWarning));
    return sw;
  }


/**
 * Create a SQLWarning from all the warnings associated with this object.  Warnings are 
 * chained together.
 * 
 * @return SQLWarning
*/
  public SQLWarning get() {
    // Builds new SQLWarning objects on every call and returns null when nothing was added. The
    // stored list is left as it is.
    return(createSQLWarning(firstWarning));
  }

/**
 * Clear all warnings.
*/
  public void clear() {
    // Dropping both ends discards the whole chain. The next add starts a new list.
    firstWarning = null;
    lastWarning = null;
  }

}
