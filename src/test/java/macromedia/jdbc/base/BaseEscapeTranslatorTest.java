package macromedia.jdbc.base;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * JDBC escapes through the escape parser and BaseEscapeTranslator, as a
 * statement hands them over.
 */
class BaseEscapeTranslatorTest
{
	private BaseExceptions exceptions;
	private BaseEscapeTranslator translator;

	@BeforeEach
	void setUp() throws SQLException
	{
		exceptions = new BaseExceptions("Base");
		translator = new BaseEscapeTranslator();
		translator.setExceptions(exceptions);
	}

	private String formatted(String sql) throws SQLException
	{
		// Runs the whole statement through BaseSQL, as a statement would.
		return new BaseSQL(sql, BaseSQL.PROCESS_FULL, '"', translator, exceptions).getFormatted();
	}

	@Test
	void functionEscapeIsParsedIntoNameAndParameters() throws SQLException
	{
		BaseFunctionEscape fn = (BaseFunctionEscape) translator.parseEscape("{fn concat(a, {fn ucase('x, y')})}", exceptions);
		assertEquals(BaseEscape.FN_ESCAPE, fn.getEscapeType());
		assertEquals(BaseFunctionEscape.CONCAT, fn.getFunctionType());
		assertEquals(2, fn.getParameterCount());
		// Parameters count from 1; the comma inside the quoted literal and the nested escape both
		// stay inside parameter 2.
		assertEquals("{fn ucase('x, y')}", fn.getParameter(2).toString());
	}

	@Test
	void dateTimeAndTimestampEscapesAreSplitIntoFields() throws SQLException
	{
		BaseTimestampEscape d = (BaseTimestampEscape) translator.parseEscape("{d '2001-02-03'}", exceptions);
		assertEquals(BaseEscape.DATE_ESCAPE, d.getEscapeType());
		assertEquals("2001", d.getYear());
		// Fields stay strings as written, so the leading zero of "03" is kept.
		assertEquals("03", d.getDay());

		BaseTimestampEscape t = (BaseTimestampEscape) translator.parseEscape("{t '10:20:30.25'}", exceptions);
		assertEquals(BaseEscape.TIME_ESCAPE, t.getEscapeType());
		assertEquals("30", t.getSeconds());
		// The fraction keeps its digits as written and is not scaled.
		assertEquals("25", t.getSecondsFraction());

		// The keyword matches regardless of case.
		BaseTimestampEscape ts = (BaseTimestampEscape) translator.parseEscape("{TS '2001-02-03 10:20:30.123456'}", exceptions);
		assertEquals(BaseEscape.TIMESTAMP_ESCAPE, ts.getEscapeType());
		assertEquals("10", ts.getHour());
		assertEquals("123456", ts.getSecondsFraction());
	}

	@Test
	void procedureCallsKeepTheirNameAndParameters() throws SQLException
	{
		BaseCallEscape call = (BaseCallEscape) translator.parseEscape("{call sch.p(?, 'a')}", exceptions);
		assertEquals(BaseEscape.CALL_ESCAPE, call.getEscapeType());
		assertEquals("sch.p", call.getProcedureName().toString());
		// The ? placeholder counts as parameter 1.
		assertEquals("'a'", call.getParameter(2).toString());

		BaseCallEscape function = (BaseCallEscape) translator.parseEscape("{? = call f(?)}", exceptions);
		// The "? =" form gives an exec escape, not a call escape.
		assertEquals(BaseEscape.EXEC_ESCAPE, function.getEscapeType());
		assertEquals("f", function.getProcedureName().toString());

		BaseEscapeEscape like = (BaseEscapeEscape) translator.parseEscape("{escape '!'}", exceptions);
		assertEquals(BaseEscape.ESCAPE_ESCAPE, like.getEscapeType());
		assertEquals('!', like.getEscapeCharacter());
	}

	@Test
	void outerJoinBecomesFromListAndWhereCondition() throws SQLException
	{
		// The expected text is exact, blanks included: the original where condition is
		// parenthesized and the join condition is ANDed after it.
		assertEquals("select * from t1, t2  where  (t1.b = 1 ) AND t1.a = t2.a ",
			formatted("select * from {oj t1 left outer join t2 on t1.a = t2.a} where t1.b = 1"));
	}

	@Test
	void malformedEscapeIsASyntaxError()
	{
		// A wrong argument count and an unknown escape keyword both give SQLState 42000.
		SQLException e = assertThrows(SQLException.class, () -> formatted("select {fn ucase(a, b)} from t"));
		assertEquals("42000", e.getSQLState());
		e = assertThrows(SQLException.class, () -> formatted("select {xyz} from t"));
		assertEquals("42000", e.getSQLState());
	}
}
