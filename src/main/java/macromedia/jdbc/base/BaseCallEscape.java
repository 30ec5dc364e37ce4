package macromedia.jdbc.base;

/**
 * Holds the data of a procedure call escape, {call p(...)} (type 6) or {? = call p(...)}
 * (type 7): the procedure name as written, and the parameters.
 */
public class BaseCallEscape extends BaseEscapeParameterList
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/** Procedure name, built by the parser from the pieces of the name as written. */
	StringBuffer procedureName = new StringBuffer();

	/**
	 * Constructs a call escape with an empty procedure name and no parameters.
	 */
	public BaseCallEscape()
	{
		super();
	}

	/**
	 * Returns the procedure name. The buffer itself is returned, not a copy.
	 */
	public StringBuffer getProcedureName()
	{
		// Changes made through the returned buffer change this escape's name.
		return procedureName;
	}

	/**
	 * Clears the procedure name, the parameters and the type.
	 */
	public void resetEscapeData()
	{
		// The name is cleared in place, so a buffer returned earlier still belongs to this escape
		// when it is reused.
		procedureName.setLength(0);
		super.resetEscapeData();
	}
}
