/*
 * Supplies a lexer for the JDBC escape clauses ({fn ...}, {oj ...}, {call ...}, {d ...}, {t ...},
 * {ts ...}), built on the SSLex engine. The constructor hands a transition table and a consumer to
 * the base class, which does the scanning. This class adds a catch-all error hook and a lookup
 * that turns a token number back into readable text. It also declares two groups of int constants,
 * one naming the expression contexts and one naming the token numbers. The token constants and the
 * tokenToString cases share one numbering, so a change to either side must be mirrored in the
 * other.
 */
package macromedia.jdbc.base;

import macromedia.jdbc.vprt.SSLex;
import macromedia.jdbc.vprt.SSLexConsumer;
import macromedia.jdbc.vprt.SSLexLexeme;
import macromedia.jdbc.vprt.SSLexTable;

/**
 * Adds only the two overrides below and the constant groups; scanning is inherited from SSLex and
 * is driven by the table given at construction.
 */
class BaseEscapeParsingLex extends SSLex
{
	//	version/release info
    static private final String footprint = "$Revision:   3.1.1.0  $";

	/**
	 * Passes the table and the consumer to SSLex unchanged and keeps no instance fields of its
	 * own, so all lexer state lives in the base class.
	 */
	BaseEscapeParsingLex( SSLexTable par0, SSLexConsumer par1 ) {
		super( par0, par1 );
	}

	/**
	 * Returns true for any lexeme without looking at it, so every error gets the same answer
	 * wherever it occurred; what a true result leads to is decided by SSLex.
	 */
	public boolean error(SSLexLexeme par0) { return true; }

	/**
	 * Maps a token number to printable text with a single switch; ret is assigned on every path,
	 * including the default, so the result is never null.
	 */
	public String tokenToString( int tok ) {
		String ret = null;
		switch( tok ) {
		// Any number without a case yields this placeholder rather than an exception; that covers
		// 0 to 52, 151, 152, 154, 155 and anything above 167.
		default:					ret = "Token Not Found";				break;
			// The two negative codes are not grammar tokens: -2 prints as %error and -1 as eof,
			// and neither has a named constant in this class.
			case -2:				ret = "%error";							break;
			case -1:				ret = "eof";							break;
			// For 53, 54, 55, 57 and 58 the text is the literal symbol rather than the constant's
			// name; for example tokenToString(53) gives "{" although its constant is BEGIN_ESCAPE,
			// and 58 gives "=" for EQUAL_OP.
			case 53:				ret = "{";								break;
			case 54:				ret = "}";								break;
			case 55:				ret = "'";								break;
			case 56:				ret = "EMPTY_PARAMETER_LIST";			break;
			case 57:				ret = "?";								break;
			case 58:				ret = "=";								break;
			case 59:				ret = "DATE_VALUE";						break;
			case 60:				ret = "TIME_VALUE";						break;
			case 61:				ret = "ESCAPE_LITERAL";					break;
			case 62:				ret = "ON";								break;
			case 63:				ret = "OJ";								break;
			case 64:				ret = "CALL";							break;
			case 65:				ret = "JOIN";							break;
			case 66:				ret = "ABS";							break;
			case 67:				ret = "ACOS";							break;
			case 68:				ret = "ASCII";							break;
			case 69:				ret = "ASIN";							break;
			case 70:				ret = "ATAN";							break;
			case 71:				ret = "ATAN2";							break;
			case 72:				ret = "BIT_LENGTH";						break;
			case 73:				ret = "CEILING";						break;
			case 74:				ret = "CHAR";							break;
			case 75:				ret = "CHAR_LENGTH";					break;
			case 76:				ret = "CHARACTER_LENGTH";				break;
			case 77:				ret = "CONCAT";							break;
			case 78:				ret = "CONVERT";						break;
			case 79:				ret = "COS";							break;
			case 80:				ret = "COT";							break;
			case 81:				ret = "CURDATE";						break;
			case 82:				ret = "CURRENT_DATE";					break;
			case 83:				ret = "CURRENT_TIME";					break;
			case 84:				ret = "CURRENT_TIMESTAMP";				break;
			case 85:				ret = "CURTIME";						break;
			// The one- and two-letter names D, T (133) and TS (134) print as themselves; they are
			// the short date, time and timestamp keywords of the escape syntax.
			case 86:				ret = "D";								break;
			case 87:				ret = "DATABASE";						break;
			case 88:				ret = "DAYNAME";						break;
			case 89:				ret = "DAYOFMONTH";						break;
			case 90:				ret = "DAYOFWEEK";						break;
			case 91:				ret = "DAYOFYEAR";						break;
			case 92:				ret = "DEGREES";						break;
			case 93:				ret = "DIFFERENCE";						break;
			case 94:				ret = "EXP";							break;
			case 95:				ret = "EXTRACT";						break;
			case 96:				ret = "FN";								break;
			case 97:				ret = "FLOOR";							break;
			case 98:				ret = "HOUR";							break;
			case 99:				ret = "IFNULL";							break;
			case 100:				ret = "INSERT";							break;
			case 101:				ret = "LCASE";							break;
			case 102:				ret = "LEFT";							break;
			case 103:				ret = "LENGTH";							break;
			case 104:				ret = "LOCATE";							break;
			case 105:				ret = "LOG";							break;
			case 106:				ret = "LOG10";							break;
			case 107:				ret = "LTRIM";							break;
			case 108:				ret = "MINUTE";							break;
			case 109:				ret = "MOD";							break;
			case 110:				ret = "MONTH";							break;
			case 111:				ret = "MONTHNAME";						break;
			case 112:				ret = "NOW";							break;
			case 113:				ret = "OCTET_LENGTH";					break;
			case 114:				ret = "OUTER";							break;
			case 115:				ret = "PI";								break;
			case 116:				ret = "POSITION";						break;
			case 117:				ret = "POWER";							break;
			case 118:				ret = "QUARTER";						break;
			case 119:				ret = "RADIANS";						break;
			case 120:				ret = "RAND";							break;
			case 121:				ret = "REPEAT";							break;
			case 122:				ret = "REPLACE";						break;
			case 123:				ret = "RIGHT";							break;
			case 124:				ret = "ROUND";							break;
			case 125:				ret = "RTRIM";							break;
			case 126:				ret = "SECOND";							break;
			case 127:				ret = "SIGN";							break;
			case 128:				ret = "SIN";							break;
			case 129:				ret = "SOUNDEX";						break;
			case 130:				ret = "SPACE";							break;
			case 131:				ret = "SQRT";							break;
			case 132:				ret = "SUBSTRING";						break;
			case 133:				ret = "T";								break;
			case 134:				ret = "TS";								break;
			case 135:				ret = "TAN";							break;
			case 136:				ret = "TIMESTAMPADD";					break;
			case 137:				ret = "TIMESTAMPDIFF";					break;
			case 138:				ret = "TRUNCATE";						break;
			case 139:				ret = "UCASE";							break;
			case 140:				ret = "USER";							break;
			case 141:				ret = "WEEK";							break;
			case 142:				ret = "YEAR";							break;
			// From 143 upward, each case prints exactly its constant's name.
			case 143:				ret = "SEARCH_CONDITION_PART";			break;
			case 144:				ret = "DOUBLE_QUOTE_STRING_BEGIN";		break;
			case 145:				ret = "SINGLE_QUOTE_STRING_BEGIN";		break;
			case 146:				ret = "PARAM_PART";						break;
			case 147:				ret = "INTERNAL_PAREN_EXPR_BEGIN";		break;
			case 148:				ret = "PARAMETER_END";					break;
			case 149:				ret = "PARAMETER_LIST_END";				break;
			case 150:				ret = "TABLE_NAME_PART";				break;
			case 153:				ret = "CORRELATION_NAME_PART";			break;
			case 156:				ret = "FULL";							break;
			case 157:				ret = "PROCEDURE_NAME_PART";			break;
			case 158:				ret = "PROCEDURE_NAME_END";				break;
			case 159:				ret = "ESCAPE_END";						break;
			case 160:				ret = "DOUBLE_QUOTE_STRING_PART";		break;
			case 161:				ret = "BACK_TO_BACK_DOUBLE_QUOTE";		break;
			case 162:				ret = "DOUBLE_QUOTE_STRING_END";		break;
			case 163:				ret = "SINGLE_QUOTE_STRING_PART";		break;
			case 164:				ret = "BACK_TO_BACK_SINGLE_QUOTE";		break;
			case 165:				ret = "SINGLE_QUOTE_STRING_END";		break;
			case 166:				ret = "INTERNAL_PAREN_EXPR_PART";		break;
			case 167:				ret = "INTERNAL_PAREN_EXPR_END";		break;
		}
		// Returning once after the switch keeps a single exit; each value is a string literal, so
		// equal codes always give the same String instance.
		return ret;
	}

    // Expressions
    static final int BaseEscapeParsingLexExpr_Main			= 0;
    /**
     * With Main at 0, the expression numbers run 0 to 12 with no gaps, one per lexing context:
     * search condition, parameter, table and correlation names (their start, plain and delimited
     * forms), procedure name, both quote styles and parenthesised expressions.
     */
    static final int BaseEscapeParsingLexExpr_SearchCondition						= 1;
    static final int BaseEscapeParsingLexExpr_Parameter						= 2;
    static final int BaseEscapeParsingLexExpr_BeginTableName						= 3;
    static final int BaseEscapeParsingLexExpr_TableName							= 4;
    static final int BaseEscapeParsingLexExpr_DelimitedTableName					= 5;
    static final int BaseEscapeParsingLexExpr_BeginCorrelationName					= 6;
    static final int BaseEscapeParsingLexExpr_CorrelationName						= 7;
    static final int BaseEscapeParsingLexExpr_DelimitedCorrelationName				= 8;
    static final int BaseEscapeParsingLexExpr_ProcedureName						= 9;
    static final int BaseEscapeParsingLexExpr_DoubleQuoteString					= 10;
    static final int BaseEscapeParsingLexExpr_SingleQuoteString						= 11;
    static final int BaseEscapeParsingLexExpr_InternalParenExpr					= 12;

    // Tokens
    static final int BaseEscapeParsingLexToken_BEGIN_ESCAPE							= 53;
    /**
     * Token numbers begin at 53 with BEGIN_ESCAPE above, and each constant equals the case
     * tokenToString uses for the same token; renumbering only one side would make printed names
     * disagree with the tokens.
     */
    static final int BaseEscapeParsingLexToken_END_ESCAPE							= 54;
    static final int BaseEscapeParsingLexToken_SINGLE_QUOTE							= 55;
    static final int BaseEscapeParsingLexToken_EMPTY_PARAMETER_LIST					= 56;
    static final int BaseEscapeParsingLexToken_PARAM_MARKER							= 57;
    static final int BaseEscapeParsingLexToken_EQUAL_OP							= 58;
    static final int BaseEscapeParsingLexToken_DATE_VALUE							= 59;
    static final int BaseEscapeParsingLexToken_TIME_VALUE							= 60;
    static final int BaseEscapeParsingLexToken_ESCAPE_LITERAL						= 61;
    static final int BaseEscapeParsingLexToken_ON									= 62;
    static final int BaseEscapeParsingLexToken_OJ									= 63;
    static final int BaseEscapeParsingLexToken_CALL									= 64;
    static final int BaseEscapeParsingLexToken_JOIN									= 65;
    /**
     * The numbers 66 through 142 are keywords, mostly scalar function names, running from ABS to
     * YEAR with no gaps.
     */
    static final int BaseEscapeParsingLexToken_ABS									= 66;
    static final int BaseEscapeParsingLexToken_ACOS									= 67;
    static final int BaseEscapeParsingLexToken_ASCII								= 68;
    static final int BaseEscapeParsingLexToken_ASIN									= 69;
    static final int BaseEscapeParsingLexToken_ATAN									= 70;
    static final int BaseEscapeParsingLexToken_ATAN2								= 71;
    static final int BaseEscapeParsingLexToken_BIT_LENGTH							= 72;
    static final int BaseEscapeParsingLexToken_CEILING								= 73;
    static final int BaseEscapeParsingLexToken_CHAR									= 74;
    static final int BaseEscapeParsingLexToken_CHAR_LENGTH							= 75;
    static final int BaseEscapeParsingLexToken_CHARACTER_LENGTH						= 76;
    static final int BaseEscapeParsingLexToken_CONCAT								= 77;
    static final int BaseEscapeParsingLexToken_CONVERT								= 78;
    static final int BaseEscapeParsingLexToken_COS									= 79;
    static final int BaseEscapeParsingLexToken_COT									= 80;
    static final int BaseEscapeParsingLexToken_CURDATE								= 81;
    static final int BaseEscapeParsingLexToken_CURRENT_DATE							= 82;
    static final int BaseEscapeParsingLexToken_CURRENT_TIME							= 83;
    static final int BaseEscapeParsingLexToken_CURRENT_TIMESTAMP					= 84;
    static final int BaseEscapeParsingLexToken_CURTIME								= 85;
    static final int BaseEscapeParsingLexToken_D									= 86;
    static final int BaseEscapeParsingLexToken_DATABASE								= 87;
    static final int BaseEscapeParsingLexToken_DAYNAME								= 88;
    static final int BaseEscapeParsingLexToken_DAYOFMONTH							= 89;
    static final int BaseEscapeParsingLexToken_DAYOFWEEK							= 90;
    static final int BaseEscapeParsingLexToken_DAYOFYEAR							= 91;
    static final int BaseEscapeParsingLexToken_DEGREES								= 92;
    static final int BaseEscapeParsingLexToken_DIFFERENCE							= 93;
    static final int BaseEscapeParsingLexToken_EXP									= 94;
    static final int BaseEscapeParsingLexToken_EXTRACT								= 95;
    static final int BaseEscapeParsingLexToken_FN									= 96;
    static final int BaseEscapeParsingLexToken_FLOOR								= 97;
    static final int BaseEscapeParsingLexToken_HOUR									= 98;
    static final int BaseEscapeParsingLexToken_IFNULL								= 99;
    static final int BaseEscapeParsingLexToken_INSERT								= 100;
    static final int BaseEscapeParsingLexToken_LCASE								= 101;
    static final int BaseEscapeParsingLexToken_LEFT									= 102;
    static final int BaseEscapeParsingLexToken_LENGTH								= 103;
    static final int BaseEscapeParsingLexToken_LOCATE								= 104;
    static final int BaseEscapeParsingLexToken_LOG									= 105;
    static final int BaseEscapeParsingLexToken_LOG10								= 106;
    static final int BaseEscapeParsingLexToken_LTRIM								= 107;
    static final int BaseEscapeParsingLexToken_MINUTE								= 108;
    static final int BaseEscapeParsingLexToken_MOD									= 109;
    static final int BaseEscapeParsingLexToken_MONTH								= 110;
    static final int BaseEscapeParsingLexToken_MONTHNAME							= 111;
    static final int BaseEscapeParsingLexToken_NOW									= 112;
    static final int BaseEscapeParsingLexToken_OCTET_LENGTH							= 113;
    static final int BaseEscapeParsingLexToken_OUTER								= 114;
    static final int BaseEscapeParsingLexToken_PI									= 115;
    static final int BaseEscapeParsingLexToken_POSITION								= 116;
    static final int BaseEscapeParsingLexToken_POWER								= 117;
    static final int BaseEscapeParsingLexToken_QUARTER								= 118;
    static final int BaseEscapeParsingLexToken_RADIANS								= 119;
    static final int BaseEscapeParsingLexToken_RAND									= 120;
    static final int BaseEscapeParsingLexToken_REPEAT								= 121;
    static final int BaseEscapeParsingLexToken_REPLACE								= 122;
    static final int BaseEscapeParsingLexToken_RIGHT								= 123;
    static final int BaseEscapeParsingLexToken_ROUND								= 124;
    static final int BaseEscapeParsingLexToken_RTRIM								= 125;
    static final int BaseEscapeParsingLexToken_SECOND								= 126;
    static final int BaseEscapeParsingLexToken_SIGN									= 127;
    static final int BaseEscapeParsingLexToken_SIN									= 128;
    static final int BaseEscapeParsingLexToken_SOUNDEX								= 129;
    static final int BaseEscapeParsingLexToken_SPACE								= 130;
    static final int BaseEscapeParsingLexToken_SQRT									= 131;
    static final int BaseEscapeParsingLexToken_SUBSTRING							= 132;
    static final int BaseEscapeParsingLexToken_T									= 133;
    static final int BaseEscapeParsingLexToken_TS									= 134;
    static final int BaseEscapeParsingLexToken_TAN									= 135;
    static final int BaseEscapeParsingLexToken_TIMESTAMPADD							= 136;
    static final int BaseEscapeParsingLexToken_TIMESTAMPDIFF						= 137;
    static final int BaseEscapeParsingLexToken_TRUNCATE								= 138;
    static final int BaseEscapeParsingLexToken_UCASE								= 139;
    static final int BaseEscapeParsingLexToken_USER									= 140;
    static final int BaseEscapeParsingLexToken_WEEK									= 141;
    static final int BaseEscapeParsingLexToken_YEAR									= 142;
    /**
     * From here on the tokens stand for pieces of text inside a context rather than fixed words:
     * begin, part and end markers for strings and parenthesised expressions, parameter ends, and
     * name parts.
     */
    static final int BaseEscapeParsingLexToken_SEARCH_CONDITION_PART				= 143;
    static final int BaseEscapeParsingLexToken_DOUBLE_QUOTE_STRING_BEGIN			= 144;
    static final int BaseEscapeParsingLexToken_SINGLE_QUOTE_STRING_BEGIN			= 145;
    static final int BaseEscapeParsingLexToken_PARAM_PART							= 146;
    static final int BaseEscapeParsingLexToken_INTERNAL_PAREN_EXPR_BEGIN			= 147;
    static final int BaseEscapeParsingLexToken_PARAMETER_END						= 148;
    static final int BaseEscapeParsingLexToken_PARAMETER_LIST_END					= 149;
    static final int BaseEscapeParsingLexToken_TABLE_NAME_PART						= 150;
    /**
     * TABLE_NAME_PART (150) and CORRELATION_NAME_PART (153) leave 151 and 152 between them, and
     * 154 and 155 come before FULL; no constant uses those numbers, and tokenToString has no text
     * for them.
     */
    static final int BaseEscapeParsingLexToken_CORRELATION_NAME_PART				= 153;
    static final int BaseEscapeParsingLexToken_FULL									= 156;
    static final int BaseEscapeParsingLexToken_PROCEDURE_NAME_PART					= 157;
    static final int BaseEscapeParsingLexToken_PROCEDURE_NAME_END					= 158;
    /**
     * ESCAPE_END (159) is a separate token from END_ESCAPE (54), which prints as "}".
     */
    static final int BaseEscapeParsingLexToken_ESCAPE_END							= 159;
    static final int BaseEscapeParsingLexToken_DOUBLE_QUOTE_STRING_PART				= 160;
    static final int BaseEscapeParsingLexToken_BACK_TO_BACK_DOUBLE_QUOTE			= 161;
    static final int BaseEscapeParsingLexToken_DOUBLE_QUOTE_STRING_END				= 162;
    static final int BaseEscapeParsingLexToken_SINGLE_QUOTE_STRING_PART				= 163;
    static final int BaseEscapeParsingLexToken_BACK_TO_BACK_SINGLE_QUOTE			= 164;
    static final int BaseEscapeParsingLexToken_SINGLE_QUOTE_STRING_END				= 165;
    static final int BaseEscapeParsingLexToken_INTERNAL_PAREN_EXPR_PART				= 166;
    /**
     * 167 is the highest token number and the last case in tokenToString; any new token needs both
     * a constant here and a matching case there.
     */
    static final int BaseEscapeParsingLexToken_INTERNAL_PAREN_EXPR_END				= 167;
}
