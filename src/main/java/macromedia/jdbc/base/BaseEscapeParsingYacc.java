/*
 * Runs the semantic actions for a table-driven parser of JDBC-style escape clauses. The base class
 * calls reduce with a production id, and reduce reads lexeme text or tree nodes from that
 * production's stack elements to fill one shared escape object. The first escape getter called
 * creates that object and raises its kind flag; later calls reuse it, and an assertion checks that
 * no other kind's flag is raised. Call and function escapes collect parameter text in
 * parameterString, timestamp and escape escapes store lexeme text directly, and join escapes build
 * a parse-info tree whose nodes travel upward in the stack elements that reduce returns. The error
 * method records a message key and its arguments for getErrorReasonKey and getErrorReasonArgs, and
 * getEscape or getEscapeParameterList hand out the finished escape.
 */
package macromedia.jdbc.base;

import macromedia.jdbc.vprt.SSLex;
import macromedia.jdbc.vprt.SSLexLexeme;
import macromedia.jdbc.vprt.SSYacc;
import macromedia.jdbc.vprt.SSYaccStackElement;
import macromedia.jdbc.vprt.SSYaccTable;
import macromedia.util.UtilDebug;

/**
 * Holds per-parse state, so one instance fits one escape clause. No method here clears escape, the
 * five kind flags or the error fields once they are set.
 */
class BaseEscapeParsingYacc extends SSYacc
{
  // Version info
  private static String footprint = "$Revision:   3.1.1.0  $";

  
  /**
   * Saves the number associated with the reason an error occurred.
   *
   */
  private int errorReasonKey;

  /**
   * Saves the arguments associated with the reason an error occurred.
   *
   */
  private String[] errorReasonArgs;

  /**
   * Saves the parameter currently being built for an escape clause.
   *
   */
  private StringBuffer parameterString;

  /**
   * Saves the associated escape semantic object.
   *
   */
  private BaseEscape escape;

  /**
   * Saves the call escape type.
   *
   */
  private boolean callEscape = false;

  /**
   * Saves the timestamp escape type.
   *
   */
  private boolean timestampEscape;

  /**
   * Saves the function escape type.
   *
   */
  private boolean functionEscape;

  /**
   * Saves the escape escape type.
   *
   */
  private boolean escapeEscape;

  /**
   * Saves the join escape type.
   *
   */
  private boolean joinEscape = false;

  /**
   * Production ids that reduce dispatches on. They run consecutively from 1 to 155, and each is
   * used by exactly one case label in reduce. An id with no matching case falls to the default
   * branch.
   */
  static final int BaseEscapeParsingYaccProd_CallBegin1 = 1;
  static final int BaseEscapeParsingYaccProd_CallBegin2 = 2;
  static final int BaseEscapeParsingYaccProd_ConversionFunction = 3;
  static final int BaseEscapeParsingYaccProd_CorrelationName = 4;
  static final int BaseEscapeParsingYaccProd_CorrelationNameComponent = 5;
  static final int BaseEscapeParsingYaccProd_Escape1 = 6;
  static final int BaseEscapeParsingYaccProd_Escape2 = 7;
  static final int BaseEscapeParsingYaccProd_Escape3 = 8;
  static final int BaseEscapeParsingYaccProd_Escape4 = 9;
  static final int BaseEscapeParsingYaccProd_Escape5 = 10;
  static final int BaseEscapeParsingYaccProd_Escape6 = 11;
  static final int BaseEscapeParsingYaccProd_Escape7 = 12;
  static final int BaseEscapeParsingYaccProd_Escape8 = 13;
  static final int BaseEscapeParsingYaccProd_EscapeBegin = 14;
  static final int BaseEscapeParsingYaccProd_FunctionBegin = 15;
  static final int BaseEscapeParsingYaccProd_JoinBegin = 16;
  static final int BaseEscapeParsingYaccProd_JoinType1 = 17;
  static final int BaseEscapeParsingYaccProd_JoinType2 = 18;
  static final int BaseEscapeParsingYaccProd_JoinType3 = 19;
  /**
   * The l_ productions, ids 20 to 31, share a single empty case in reduce. Their reductions return
   * a stack element whose node is null.
   */
  static final int BaseEscapeParsingYaccProd_l_Parameter1 = 20;
  static final int BaseEscapeParsingYaccProd_l_Parameter2 = 21;
  static final int BaseEscapeParsingYaccProd_l_ParameterComponent1 = 22;
  static final int BaseEscapeParsingYaccProd_l_ParameterComponent2 = 23;
  static final int BaseEscapeParsingYaccProd_l_ProcedureNameComponent1 = 24;
  static final int BaseEscapeParsingYaccProd_l_ProcedureNameComponent2 = 25;
  static final int BaseEscapeParsingYaccProd_l_TableNameComponent1 = 26;
  static final int BaseEscapeParsingYaccProd_l_TableNameComponent2 = 27;
  static final int BaseEscapeParsingYaccProd_l_CorrelationNameComponent1 = 28;
  static final int BaseEscapeParsingYaccProd_l_CorrelationNameComponent2 = 29;
  static final int BaseEscapeParsingYaccProd_l_SearchConditionComponent1 = 30;
  static final int BaseEscapeParsingYaccProd_l_SearchConditionComponent2 = 31;
  /**
   * The 25 NumericFunction productions pass function type codes from 24 up to 47 to
   * setFunctionEscapeTypeInfo, together with the text of their first element.
   */
  static final int BaseEscapeParsingYaccProd_NumericFunction1 = 32;
  static final int BaseEscapeParsingYaccProd_NumericFunction2 = 33;
  static final int BaseEscapeParsingYaccProd_NumericFunction3 = 34;
  static final int BaseEscapeParsingYaccProd_NumericFunction4 = 35;
  static final int BaseEscapeParsingYaccProd_NumericFunction5 = 36;
  static final int BaseEscapeParsingYaccProd_NumericFunction6 = 37;
  static final int BaseEscapeParsingYaccProd_NumericFunction7 = 38;
  static final int BaseEscapeParsingYaccProd_NumericFunction8 = 39;
  static final int BaseEscapeParsingYaccProd_NumericFunction9 = 40;
  static final int BaseEscapeParsingYaccProd_NumericFunction10 = 41;
  static final int BaseEscapeParsingYaccProd_NumericFunction11 = 42;
  static final int BaseEscapeParsingYaccProd_NumericFunction12 = 43;
  static final int BaseEscapeParsingYaccProd_NumericFunction13 = 44;
  static final int BaseEscapeParsingYaccProd_NumericFunction14 = 45;
  static final int BaseEscapeParsingYaccProd_NumericFunction15 = 46;
  static final int BaseEscapeParsingYaccProd_NumericFunction16 = 47;
  static final int BaseEscapeParsingYaccProd_NumericFunction17 = 48;
  static final int BaseEscapeParsingYaccProd_NumericFunction18 = 49;
  static final int BaseEscapeParsingYaccProd_NumericFunction19 = 50;
  static final int BaseEscapeParsingYaccProd_NumericFunction20 = 51;
  static final int BaseEscapeParsingYaccProd_NumericFunction21 = 52;
  static final int BaseEscapeParsingYaccProd_NumericFunction22 = 53;
  static final int BaseEscapeParsingYaccProd_NumericFunction23 = 54;
  static final int BaseEscapeParsingYaccProd_NumericFunction24 = 55;
  static final int BaseEscapeParsingYaccProd_NumericFunction25 = 56;
  /**
   * Of the two o_CorrelationName productions, one wraps a named correlation leaf and the other
   * wraps an EMPTY_OP leaf. Either way TableReference always receives an O_CORRELATION_NAME_OP
   * node as its second element.
   */
  static final int BaseEscapeParsingYaccProd_o_CorrelationName1 = 57;
  static final int BaseEscapeParsingYaccProd_o_CorrelationName2 = 58;
  static final int BaseEscapeParsingYaccProd_OuterJoin1 = 59;
  static final int BaseEscapeParsingYaccProd_OuterJoin2 = 60;
  static final int BaseEscapeParsingYaccProd_Parameter1 = 61;
  static final int BaseEscapeParsingYaccProd_Parameter2 = 62;
  static final int BaseEscapeParsingYaccProd_ParameterComponent1 = 63;
  static final int BaseEscapeParsingYaccProd_ParameterComponent2 = 64;
  static final int BaseEscapeParsingYaccProd_ParameterComponent3 = 65;
  static final int BaseEscapeParsingYaccProd_ParameterComponent4 = 66;
  static final int BaseEscapeParsingYaccProd_ParameterComponent5 = 67;
  static final int BaseEscapeParsingYaccProd_ParameterComponent6 = 68;
  static final int BaseEscapeParsingYaccProd_ParameterComponent7 = 69;
  static final int BaseEscapeParsingYaccProd_ParameterComponent8 = 70;
  static final int BaseEscapeParsingYaccProd_ParameterComponent9 = 71;
  static final int BaseEscapeParsingYaccProd_ParameterComponent10 = 72;
  static final int BaseEscapeParsingYaccProd_ParameterComponent11 = 73;
  static final int BaseEscapeParsingYaccProd_ParameterComponent12 = 74;
  static final int BaseEscapeParsingYaccProd_ProcedureName1 = 75;
  static final int BaseEscapeParsingYaccProd_ProcedureName2 = 76;
  static final int BaseEscapeParsingYaccProd_ProcedureNameComponent1 = 77;
  static final int BaseEscapeParsingYaccProd_ProcedureNameComponent2 = 78;
  static final int BaseEscapeParsingYaccProd_ProcedureNameComponent3 = 79;
  static final int BaseEscapeParsingYaccProd_ProcedureNameComponent4 = 80;
  static final int BaseEscapeParsingYaccProd_ProcedureNameComponent5 = 81;
  static final int BaseEscapeParsingYaccProd_ProcedureNameComponent6 = 82;
  /**
   * The ScalarFunction productions have no action of their own; the function type was already
   * recorded when the specific function production was reduced.
   */
  static final int BaseEscapeParsingYaccProd_ScalarFunction1 = 83;
  static final int BaseEscapeParsingYaccProd_ScalarFunction2 = 84;
  static final int BaseEscapeParsingYaccProd_ScalarFunction3 = 85;
  static final int BaseEscapeParsingYaccProd_ScalarFunction4 = 86;
  static final int BaseEscapeParsingYaccProd_ScalarFunction5 = 87;
  /**
   * SearchCondition turns the text accumulated by the nine SearchConditionComponent productions
   * into one literal tree node.
   */
  static final int BaseEscapeParsingYaccProd_SearchCondition = 88;
  static final int BaseEscapeParsingYaccProd_SearchConditionComponent1 = 89;
  static final int BaseEscapeParsingYaccProd_SearchConditionComponent2 = 90;
  static final int BaseEscapeParsingYaccProd_SearchConditionComponent3 = 91;
  static final int BaseEscapeParsingYaccProd_SearchConditionComponent4 = 92;
  static final int BaseEscapeParsingYaccProd_SearchConditionComponent5 = 93;
  static final int BaseEscapeParsingYaccProd_SearchConditionComponent6 = 94;
  static final int BaseEscapeParsingYaccProd_SearchConditionComponent7 = 95;
  static final int BaseEscapeParsingYaccProd_SearchConditionComponent8 = 96;
  static final int BaseEscapeParsingYaccProd_SearchConditionComponent9 = 97;
  /**
   * The 24 StringFunction productions pass function type codes from 1 up to 23.
   */
  static final int BaseEscapeParsingYaccProd_StringFunction1 = 98;
  static final int BaseEscapeParsingYaccProd_StringFunction2 = 99;
  static final int BaseEscapeParsingYaccProd_StringFunction3 = 100;
  static final int BaseEscapeParsingYaccProd_StringFunction4 = 101;
  static final int BaseEscapeParsingYaccProd_StringFunction5 = 102;
  static final int BaseEscapeParsingYaccProd_StringFunction6 = 103;
  static final int BaseEscapeParsingYaccProd_StringFunction7 = 104;
  static final int BaseEscapeParsingYaccProd_StringFunction8 = 105;
  static final int BaseEscapeParsingYaccProd_StringFunction9 = 106;
  static final int BaseEscapeParsingYaccProd_StringFunction10 = 107;
  static final int BaseEscapeParsingYaccProd_StringFunction11 = 108;
  static final int BaseEscapeParsingYaccProd_StringFunction12 = 109;
  static final int BaseEscapeParsingYaccProd_StringFunction13 = 110;
  static final int BaseEscapeParsingYaccProd_StringFunction14 = 111;
  static final int BaseEscapeParsingYaccProd_StringFunction15 = 112;
  static final int BaseEscapeParsingYaccProd_StringFunction16 = 113;
  static final int BaseEscapeParsingYaccProd_StringFunction17 = 114;
  static final int BaseEscapeParsingYaccProd_StringFunction18 = 115;
  static final int BaseEscapeParsingYaccProd_StringFunction19 = 116;
  static final int BaseEscapeParsingYaccProd_StringFunction20 = 117;
  static final int BaseEscapeParsingYaccProd_StringFunction21 = 118;
  static final int BaseEscapeParsingYaccProd_StringFunction22 = 119;
  static final int BaseEscapeParsingYaccProd_StringFunction23 = 120;
  static final int BaseEscapeParsingYaccProd_StringFunction24 = 121;
  /**
   * The SystemFunction productions pass codes 69, 70 and 71. ConversionFunction uses 72, the
   * highest function code set anywhere in reduce.
   */
  static final int BaseEscapeParsingYaccProd_SystemFunction1 = 122;
  static final int BaseEscapeParsingYaccProd_SystemFunction2 = 123;
  static final int BaseEscapeParsingYaccProd_SystemFunction3 = 124;
  static final int BaseEscapeParsingYaccProd_TableReference = 125;
  static final int BaseEscapeParsingYaccProd_TableName = 126;
  static final int BaseEscapeParsingYaccProd_TableNameComponent = 127;
  /**
   * The three TimestampBegin productions give the timestamp escape the escape types 2, 1 and 3, in
   * that order of id.
   */
  static final int BaseEscapeParsingYaccProd_TimestampBegin1 = 128;
  static final int BaseEscapeParsingYaccProd_TimestampBegin2 = 129;
  static final int BaseEscapeParsingYaccProd_TimestampBegin3 = 130;
  /**
   * The 25 TimestampFunction productions pass function type codes from 48 up to 68. Several
   * neighbouring ids share a code.
   */
  static final int BaseEscapeParsingYaccProd_TimestampFunction1 = 131;
  static final int BaseEscapeParsingYaccProd_TimestampFunction2 = 132;
  static final int BaseEscapeParsingYaccProd_TimestampFunction3 = 133;
  static final int BaseEscapeParsingYaccProd_TimestampFunction4 = 134;
  static final int BaseEscapeParsingYaccProd_TimestampFunction5 = 135;
  static final int BaseEscapeParsingYaccProd_TimestampFunction6 = 136;
  static final int BaseEscapeParsingYaccProd_TimestampFunction7 = 137;
  static final int BaseEscapeParsingYaccProd_TimestampFunction8 = 138;
  static final int BaseEscapeParsingYaccProd_TimestampFunction9 = 139;
  static final int BaseEscapeParsingYaccProd_TimestampFunction10 = 140;
  static final int BaseEscapeParsingYaccProd_TimestampFunction11 = 141;
  static final int BaseEscapeParsingYaccProd_TimestampFunction12 = 142;
  static final int BaseEscapeParsingYaccProd_TimestampFunction13 = 143;
  static final int BaseEscapeParsingYaccProd_TimestampFunction14 = 144;
  static final int BaseEscapeParsingYaccProd_TimestampFunction15 = 145;
  static final int BaseEscapeParsingYaccProd_TimestampFunction16 = 146;
  static final int BaseEscapeParsingYaccProd_TimestampFunction17 = 147;
  static final int BaseEscapeParsingYaccProd_TimestampFunction18 = 148;
  static final int BaseEscapeParsingYaccProd_TimestampFunction19 = 149;
  static final int BaseEscapeParsingYaccProd_TimestampFunction20 = 150;
  static final int BaseEscapeParsingYaccProd_TimestampFunction21 = 151;
  static final int BaseEscapeParsingYaccProd_TimestampFunction22 = 152;
  static final int BaseEscapeParsingYaccProd_TimestampFunction23 = 153;
  static final int BaseEscapeParsingYaccProd_TimestampFunction24 = 154;
  static final int BaseEscapeParsingYaccProd_TimestampFunction25 = 155;

  /**
   * Allows external construction of yacc parser instances. Constructor of
   * the parent class.
   *
   */

  public BaseEscapeParsingYacc(SSYaccTable table, SSLex lex)
  {
    // Hands the parse table and lexer to SSYacc. The escape object and the parameter buffer start
    // null and are created lazily by their getters.
    super(table, lex);
    // Only three flags are set here. callEscape and joinEscape get false from their field
    // initializers, so all five flags are cleared before any escape getter runs.
    this.timestampEscape = false;
    this.functionEscape = false;
    this.escapeEscape = false;
  }

  /**
   * Error handling routine to allow the parser to build error messages.
   * Look at the last token read to get line and offset.
   *
   */
  public boolean error(int stateNumber, SSLexLexeme lexeme)
  {
    // A token of -1 means the input ended before the escape was complete
    if(lexeme.token() == -1) {
      this.errorReasonKey = 6037;
      this.errorReasonArgs = new String[2];
      this.errorReasonArgs[0] = String.valueOf(lexeme.line());
      this.errorReasonArgs[1] = String.valueOf(lexeme.offset());
    }
    else {
      this.errorReasonKey = 6036;
      this.errorReasonArgs = new String[3];
      this.errorReasonArgs[0] = "'" + new String(lexeme.lexeme()) + "'";
      this.errorReasonArgs[1] = String.valueOf(lexeme.line());
      this.errorReasonArgs[2] = String.valueOf(lexeme.offset());
    }
    
    // Returns true whichever branch ran. Each call replaces both key and arguments, so only the
    // most recent error is left for the getters.
    return true;
  }

  /**
   * Called by the executioner to get the error key.
   *
   * @return The error key of the error message.
   */
  public final int getErrorReasonKey()
  {
    // Holds 0, the int default, until error has run at least once.
    return this.errorReasonKey;
  }

  /**
   * Called by the executioner to get the error arguments.
   *
   * @return The variable arguments for the error message.
   */
  public final String[] getErrorReasonArgs()
  {
    // Null until error has run. This returns the field's own array, so a caller that changes its
    // elements changes what later calls return.
    return this.errorReasonArgs;
  }

  /**
   * Factory method to allow the parser to allocate parser stack elements.
   *
   */
  public SSYaccStackElement stackElement()
  {
    // reduce allocates its result through this method. The casts in getLexemeTextFromElement,
    // getParseInfoTreeNodeFromElement and reduce all require elements of this exact type.
    return new BaseEscapeParsingYaccStackElement();
  }

  /**
   * Returns the string of the lexeme associated with the stack element
   * at the specified index within the current production.
   *
   */
  public final String getLexemeTextFromElement(int index)
  {
    // Reads the stack element at position index of the production being reduced and builds a new
    // String from its lexeme. Component productions pass 0 for their single token. Productions
    // such as CallBegin1, Escape1 or Escape3 pass 2, 3 or 4 because the token they need sits
    // further along.
    return new String (
      ((BaseEscapeParsingYaccStackElement)elementFromProduction(index)).
        lexeme().lexeme()
              );
  }

  /**
   * Returns the parse info tree node associated with the stack element
   * at the specified index within the current production.
   *
   */
  public final BaseParseInfoTreeNode getParseInfoTreeNodeFromElement(
    int index)
  {
    // For an element that reduce returned, this is the node that reduce attached, which is null
    // for every production that builds no tree node. The join productions call this by index to
    // collect the subtrees of their children.
    return ((BaseEscapeParsingYaccStackElement)
            elementFromProduction(index)).getParseInfoTreeNode();
  }

  /**
   * Returns the associated escape object created.
   *
   */
  final BaseEscape getEscape()
  {
    // Returns null until some production has called one of the five escape getters.
    return this.escape;
  }

  /**
   * Returns the associated escape object created as an escape parameter list
   * type if the current semantic object is one of those.
   *
   */
  final BaseEscapeParameterList getEscapeParameterList()
  {
    // Stays null when no escape exists or when its type is anything other than 4, 7 or 6.
    BaseEscapeParameterList list = null;

    // Only function and procedure call escapes carry a parameter list
    if (    (this.escape != null)
         && (   (4 == this.escape.getEscapeType())
             || (7 == this.escape.getEscapeType())
             || (6 == this.escape.getEscapeType())))
    {
      // Types 4, 7 and 6 are the codes that FunctionBegin, CallBegin1 and CallBegin2 assign. The
      // cast therefore requires the function and call escape classes to be BaseEscapeParameterList
      // types.
      list = (BaseEscapeParameterList)this.escape;
    }

    // Null for join, timestamp and escape escapes. This makes Parameter1 and Parameter2 skip
    // adding and only discard the buffered text.
    return list;
  }
  
  /**
   * Returns the semantic object associated with the function escape which gets
   * created if one does not already exist.
   *
   */
  final BaseFunctionEscape getFunctionEscape()
  {
    // Create new object if necessary
    if (this.escape == null)
    {
      // Whichever getter runs first decides the escape kind for the whole parse: it creates the
      // object and raises only its own flag.
      this.escape = new BaseFunctionEscape();
      this.functionEscape = true;
    }

    // The condition holds only when functionEscape is the single raised flag. If another getter
    // created escape first, functionEscape is still false here, so the condition is false.
    UtilDebug.assert_(
      "Building multiple escape semantic objects.",
      !this.callEscape && !this.timestampEscape && this.functionEscape &&
      !this.joinEscape && !this.escapeEscape);

    // Returns the shared object; every later call returns this same instance rather than a new
    // one.
    return (BaseFunctionEscape)this.escape;
  }

  /**
   * Returns the semantic object associated with the call escape which gets
   * created if one does not already exist.
   *
   */
  final BaseCallEscape getCallEscape()
  {
    // Create new object if necessary
    if (this.escape == null)
    {
      // Reached through CallBegin1, CallBegin2 or a ProcedureNameComponent production. The first
      // of these to run creates the call escape.
      this.escape = new BaseCallEscape();
      this.callEscape = true;
    }

    // The condition is false when escape was first created as another kind, because callEscape is
    // then still false.
    UtilDebug.assert_(
      "Building multiple escape semantic objects.",
      this.callEscape && !this.timestampEscape && !this.functionEscape &&
      !this.joinEscape && !this.escapeEscape);

    return (BaseCallEscape)this.escape;
  }

  /**
   * Returns the semantic object associated with the join escape which gets
   * created if one does not already exist.
   *
   */
  final BaseJoinEscape getJoinEscape()
  {
    // Create new object if necessary
    if (this.escape == null)
    {
      // The join escape's parseInfoTree and its two string accumulators are reached only through
      // this getter. Every join-related case in reduce therefore passes the same kind check.
      this.escape = new BaseJoinEscape();
      this.joinEscape = true;
    }

    // The condition requires joinEscape to be the only raised flag, matching the single escape
    // object that the join tree is built into.
    UtilDebug.assert_(
      "Building multiple escape semantic objects.",
      !this.callEscape && !this.timestampEscape && !this.functionEscape &&
      this.joinEscape && !this.escapeEscape);

    return (BaseJoinEscape)this.escape;
  }

  /**
   * Returns the semantic object associated with the timestamp escape which gets
   * created if one does not already exist.
   *
   */
  final BaseTimestampEscape getTimestampEscape()
  {
    // Create new object if necessary
    if (this.escape == null)
    {
      // Created by the first TimestampBegin or Escape1 to Escape3 reduction. Escape1 to Escape3
      // then fill in the date, time or timestamp on the same object.
      this.escape = new BaseTimestampEscape();
      this.timestampEscape = true;
    }

    // The condition fails if a call, function, join or escape escape was created first, since
    // timestampEscape would then be false.
    UtilDebug.assert_(
      "Building multiple escape semantic objects.",
      !this.callEscape && this.timestampEscape && !this.functionEscape &&
      !this.joinEscape && !this.escapeEscape);

    return (BaseTimestampEscape)this.escape;
  }

  /**
   * Returns the semantic object associated with the escape escape which gets
   * created if one does not already exist.
   *
   */
  final BaseEscapeEscape getEscapeEscape()
  {
    // Create new object if necessary
    if (this.escape == null)
    {
      // Created by EscapeBegin or Escape8 on first use. EscapeBegin resets its data, and Escape8
      // later sets its type and character.
      this.escape = new BaseEscapeEscape();
      this.escapeEscape = true;
    }

    // The condition requires escapeEscape to be the only raised flag.
    UtilDebug.assert_(
      "Building multiple escape semantic objects.",
      !this.callEscape && !this.timestampEscape && !this.functionEscape &&
      !this.joinEscape && this.escapeEscape);

    return (BaseEscapeEscape)this.escape;
  }

  /**
   * Returns the parameter string buffer to build the escape parameter in,
   * creating it if it does not already exist.
   *
   */
  private final StringBuffer getParameterString()
  {
    // The field is nulled after each Parameter reduction, so each parameter gets a fresh buffer
    // here. The buffer already handed to the list is never appended to again.
    if (this.parameterString == null)
    {
      this.parameterString = new StringBuffer();
    }

    return this.parameterString;
  }

  /**
   * Sets the escape type information in an escape class.
   *
   */
  private final void setEscapeTypeInfo(
    BaseEscape escape,
    int escapeType,
    String escapeTypeText)
  {
    // Stores both the numeric type code and the text of the token that opened the escape. Callers
    // pass codes such as 4 from FunctionBegin, 5 from JoinBegin and 7 or 6 from the two call
    // forms.
    escape.setEscapeType(escapeType);
    escape.setEscapeTypeText(escapeTypeText);
  }

  /**
   * Sets the function type information in a function escape class.
   *
   */
  private final void setFunctionEscapeTypeInfo(
    int functionType,
    String functionTypeText)
  {
    // Calls getFunctionEscape twice, and both calls return the same object. Each call also runs
    // the kind check, so a function-type production reached while another escape kind is being
    // built makes that check's condition false.
    getFunctionEscape().setFunctionType(functionType);
    getFunctionEscape().setFunctionTypeText(functionTypeText);
  }

  /**
   * The production action function which executes the production
   * semantic action associated with the production id and number
   * of stack elements which make up the production.
   *
   */
  public SSYaccStackElement reduce(int id, int productionElementCount)
  {
    // Only the join-related cases assign node. Whatever it holds when the switch ends is attached
    // to the returned stack element, so a later production can read it.
    BaseParseInfoTreeNode node = null;

    // Action determined by a token so it knows its type if it is not
    // already known by the action
    switch(id)
    {
    // Records type 7 with the text of element 2, whereas CallBegin2 records type 6 with element 0.
    // Both codes are accepted by getEscapeParameterList, so both forms collect parameters.
    case BaseEscapeParsingYaccProd_CallBegin1:
      {
        // Resetting before setting the type clears any earlier data on the call escape. The type
        // and text written next are therefore the last values set, not values that the reset later
        // overwrote.
        getCallEscape().resetEscapeData();
        setEscapeTypeInfo(
          getCallEscape(),
          7,
          this.getLexemeTextFromElement(2));
      }
      break;

    case BaseEscapeParsingYaccProd_CallBegin2:
      {
        getCallEscape().resetEscapeData();
        setEscapeTypeInfo(
          getCallEscape(),
          6,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_ConversionFunction:
      {
        // Records conversion code 72, with the function keyword taken from element 0 as the
        // function type text.
        setFunctionEscapeTypeInfo(
          72,
          this.getLexemeTextFromElement(0));
      }
      break;

    // Has no action of its own. The correlation name text is turned into a tree node by
    // o_CorrelationName1.
    case BaseEscapeParsingYaccProd_CorrelationName:
      {
        // Do nothing
      }
      break;

    // Appends to the same parserBuiltTableReferenceName that table name components use. TableName
    // must already have reset that string, or the correlation name would start with the table
    // name's text.
    case BaseEscapeParsingYaccProd_CorrelationNameComponent:
      {
        // Add to the parser built table correlation name for processing
        // at the end of the grammar rule.
        StringBuffer buffer = new StringBuffer();
        // Concatenates with no separator: after a reset to the empty string, lexemes "c" then "1"
        // leave the string as "c1".
        buffer.append(getJoinEscape().parserBuiltTableReferenceName);
        buffer.append(this.getLexemeTextFromElement(0));
        getJoinEscape().parserBuiltTableReferenceName = buffer.toString();
      }
      break;

    case BaseEscapeParsingYaccProd_Escape1:
      {
        // Escape1 passes the single text at element 3 as the date. Escape2 below does the same for
        // the time, and Escape3 passes elements 3 and 4 as the timestamp.
        getTimestampEscape().setDate(
          this.getLexemeTextFromElement(3));
      }
      break;

    case BaseEscapeParsingYaccProd_Escape2:
      {
        getTimestampEscape().setTime(
          this.getLexemeTextFromElement(3));
      }
      break;

    case BaseEscapeParsingYaccProd_Escape3:
      {
        // Takes two lexemes instead of one; elements 3 and 4 are passed in that order to
        // setTimestamp.
        getTimestampEscape().setTimestamp(
          this.getLexemeTextFromElement(3),
          this.getLexemeTextFromElement(4));
      }
      break;

    // Escape4 to Escape6 have no action. Their escape was already filled in by earlier reductions
    // inside the clause.
    case BaseEscapeParsingYaccProd_Escape4:
      {
        // Do nothing
      }
      break;

    case BaseEscapeParsingYaccProd_Escape5:
      {
        // Do nothing
      }
      break;

    case BaseEscapeParsingYaccProd_Escape6:
      {
        // Do nothing
      }
      break;

    case BaseEscapeParsingYaccProd_Escape7:
      {
       // Element 2 carries the node built by an earlier join reduction. Setting it as root is the
       // only place where the finished tree is handed to the join escape.
       node = this.getParseInfoTreeNodeFromElement(2);
       getJoinEscape().parseInfoTree.setRootNode(node);
      }
      break;
      
    case BaseEscapeParsingYaccProd_Escape8:
      {
        // Records type 8 with only the first six characters of element 2 as the type text. The
        // lexeme there must be at least six characters long, or substring throws
        // StringIndexOutOfBoundsException.
        setEscapeTypeInfo(
          getEscapeEscape(),
          8,
          this.getLexemeTextFromElement(2).substring(0, 6));
        // Unlike the type text, the escape character receives the whole lexeme of element 2, not
        // just its first six characters.
        getEscapeEscape().setEscapeCharacter(
          this.getLexemeTextFromElement(2));
      }
      break;

    case BaseEscapeParsingYaccProd_EscapeBegin:
      {
        // Only resets the data. The escape type and character are set later, when Escape8 is
        // reduced.
        getEscapeEscape().resetEscapeData();
      }
      break;

    case BaseEscapeParsingYaccProd_FunctionBegin:
      {
        // Create new object and save all function type
        // information in the new object.
        getFunctionEscape().resetEscapeData();
        // Records type 4 for the escape itself. A later function-name production adds a separate
        // function type code through setFunctionEscapeTypeInfo.
        setEscapeTypeInfo(
          getFunctionEscape(),
          4,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_JoinBegin:
      {
        getJoinEscape().resetEscapeData();
        // Type 5 is not one that getEscapeParameterList accepts, so Parameter reductions inside a
        // join never add parameters to the list.
        setEscapeTypeInfo(
          getJoinEscape(),
          5,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_JoinType1:
      {
        // Creates the operator node with no children. OuterJoin later attaches the first table
        // reference to it as a child.
        node = getJoinEscape().parseInfoTree.createNode(
           BaseEscapeParseInfoTreeNode.LEFT_OUTER_JOIN_OP);
      }
      break;

    case BaseEscapeParsingYaccProd_JoinType2:
      {
        node = getJoinEscape().parseInfoTree.createNode(
           BaseEscapeParseInfoTreeNode.RIGHT_OUTER_JOIN_OP);
      }
      break;

    case BaseEscapeParsingYaccProd_JoinType3:
      {
        node = getJoinEscape().parseInfoTree.createNode(
           BaseEscapeParseInfoTreeNode.FULL_OUTER_JOIN_OP);
      }
      break;

    // These twelve list productions have one shared empty case. The actual text is collected by
    // the matching non-list component productions.
    case BaseEscapeParsingYaccProd_l_Parameter1:
    case BaseEscapeParsingYaccProd_l_Parameter2:
    case BaseEscapeParsingYaccProd_l_ParameterComponent1:
    case BaseEscapeParsingYaccProd_l_ParameterComponent2:
    case BaseEscapeParsingYaccProd_l_ProcedureNameComponent1:
    case BaseEscapeParsingYaccProd_l_ProcedureNameComponent2:
    case BaseEscapeParsingYaccProd_l_TableNameComponent1:
    case BaseEscapeParsingYaccProd_l_TableNameComponent2:
    case BaseEscapeParsingYaccProd_l_CorrelationNameComponent1:
    case BaseEscapeParsingYaccProd_l_CorrelationNameComponent2:
    case BaseEscapeParsingYaccProd_l_SearchConditionComponent1:
    case BaseEscapeParsingYaccProd_l_SearchConditionComponent2:
      {
        // Do nothing
      }
      break;

    case BaseEscapeParsingYaccProd_NumericFunction1:
      {
        // Like every function-type production, this sets both the numeric function code and the
        // keyword text taken from element 0.
        setFunctionEscapeTypeInfo(
          24,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_NumericFunction2:
      {
        setFunctionEscapeTypeInfo(
          25,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_NumericFunction3:
      {
        setFunctionEscapeTypeInfo(
          26,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_NumericFunction4:
      {
        setFunctionEscapeTypeInfo(
          27,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_NumericFunction5:
      {
        setFunctionEscapeTypeInfo(
          28,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_NumericFunction6:
      {
        setFunctionEscapeTypeInfo(
          29,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_NumericFunction7:
      {
        setFunctionEscapeTypeInfo(
          30,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_NumericFunction8:
      {
        setFunctionEscapeTypeInfo(
          31,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_NumericFunction9:
      {
        setFunctionEscapeTypeInfo(
          32,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_NumericFunction10:
      {
        setFunctionEscapeTypeInfo(
          33,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_NumericFunction11:
      {
        setFunctionEscapeTypeInfo(
          34,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_NumericFunction12:
      {
        setFunctionEscapeTypeInfo(
          35,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_NumericFunction13:
      {
        setFunctionEscapeTypeInfo(
          36,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_NumericFunction14:
      {
        setFunctionEscapeTypeInfo(
          37,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_NumericFunction15:
      {
        setFunctionEscapeTypeInfo(
          38,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_NumericFunction16:
      {
        setFunctionEscapeTypeInfo(
          39,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_NumericFunction17:
      {
        setFunctionEscapeTypeInfo(
          40,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_NumericFunction18:
      {
        setFunctionEscapeTypeInfo(
          41,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_NumericFunction19:
      {
        setFunctionEscapeTypeInfo(
          41,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_NumericFunction20:
      {
        setFunctionEscapeTypeInfo(
          42,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_NumericFunction21:
      {
        setFunctionEscapeTypeInfo(
          43,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_NumericFunction22:
      {
        setFunctionEscapeTypeInfo(
          44,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_NumericFunction23:
      {
        setFunctionEscapeTypeInfo(
          45,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_NumericFunction24:
      {
        setFunctionEscapeTypeInfo(
          46,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_NumericFunction25:
      {
        setFunctionEscapeTypeInfo(
          47,
          this.getLexemeTextFromElement(0));
      }
      break;

    // Builds the correlation subtree from parserBuiltTableReferenceName, which
    // CorrelationNameComponent filled. It then resets that string so the next table name in the
    // join starts empty.
    case BaseEscapeParsingYaccProd_o_CorrelationName1:
      {
        // Create a leaf node for the correlation name.
        // Associate with this the name read from
        // the parser built local string variable.
        node = getJoinEscape().parseInfoTree.createLiteralNode(
                 BaseEscapeParseInfoTreeNode.CORRELATION_NAME_OP,
                 getJoinEscape().parserBuiltTableReferenceName);

        // Add this node to a optional correlation name parent
        // under which this table reference has become a child.
        node = getJoinEscape().parseInfoTree.createParentNode(
                 BaseEscapeParseInfoTreeNode.O_CORRELATION_NAME_OP,
                 node);

        // Since, we have created the correlation name in the
        // parse info tree, reset the parser built table reference
        // correlation name until the next table correlation name
        // in this outer join is set
        getJoinEscape().parserBuiltTableReferenceName = "";
      }
      break;

    // Takes no text. The EMPTY_OP leaf keeps a reference without a correlation name in the same
    // parent-and-child shape as one with a name.
    case BaseEscapeParsingYaccProd_o_CorrelationName2:
      {
        // Create a leaf node for the nonexistant correlation name.
        node = getJoinEscape().parseInfoTree.createNode(
                 BaseEscapeParseInfoTreeNode.EMPTY_OP);

        // Add this empty node to a optional correlation name parent
        // under which this table reference has become a child.
        node = getJoinEscape().parseInfoTree.createParentNode(
                 BaseEscapeParseInfoTreeNode.O_CORRELATION_NAME_OP,
                 node);
      }
      break;

    // Links the table references at elements 0 and 4 and the search condition at element 6 as
    // siblings. It then hangs that chain under the join-type node at element 1, which becomes this
    // production's node.
    case BaseEscapeParsingYaccProd_OuterJoin1:
      {
        BaseParseInfoTreeNode tableReferenceNode = 
          getParseInfoTreeNodeFromElement(0);

        // Sibling links must come first: connectChild attaches only tableReferenceNode, and the
        // other two subtrees reach the join node through its sibling chain.
        getJoinEscape().parseInfoTree.connectSiblings(
          tableReferenceNode,
          getParseInfoTreeNodeFromElement(4),
          getParseInfoTreeNodeFromElement(6));

        // The join-type node from JoinType1 to JoinType3 becomes the result passed upward. Escape7
        // later takes it from element 2 as the tree root.
        node = getParseInfoTreeNodeFromElement(1);

        getJoinEscape().parseInfoTree.connectChild(
          node,
          tableReferenceNode);
      }
      break;

    // Performs exactly the same linking as OuterJoin1, using elements 0, 1, 4 and 6.
    case BaseEscapeParsingYaccProd_OuterJoin2:
      {
        BaseParseInfoTreeNode tableReferenceNode = 
          getParseInfoTreeNodeFromElement(0);

        getJoinEscape().parseInfoTree.connectSiblings(
          tableReferenceNode,
          getParseInfoTreeNodeFromElement(4),
          getParseInfoTreeNodeFromElement(6));

        node = getParseInfoTreeNodeFromElement(1);

        getJoinEscape().parseInfoTree.connectChild(
          node,
          tableReferenceNode);
      }
      break;

    // Hands the finished buffer to the list when the escape has type 4, 7 or 6, then nulls the
    // field either way. If no component was reduced, the buffer is still null and null is what
    // gets passed.
    case BaseEscapeParsingYaccProd_Parameter1:
      {
        // Try to get the escape parameter list
        if (getEscapeParameterList() != null)
        {
          // Add the finished parameter to the list
          getEscapeParameterList().addParameter(this.parameterString);
        }

        // Reset the local parameter string to null for the 
        // next parameter.
        this.parameterString = null;
      }
      break;

    // Same action as Parameter1: add the buffer if a parameter list exists, then null the field
    // for the next parameter.
    case BaseEscapeParsingYaccProd_Parameter2:
      {
        // Try to get the escape parameter list
        if (getEscapeParameterList() != null)
        {
          // Add the finished parameter to the list
          getEscapeParameterList().addParameter(this.parameterString);
        }

        // Reset the local parameter string to null for the 
        // next parameter.
        this.parameterString = null;
      }
      break;

    // All twelve ParameterComponent productions append element 0 to the current buffer, creating
    // it on first use. Lexemes are joined with no separator, so "1", "+" and "2" build "1+2".
    case BaseEscapeParsingYaccProd_ParameterComponent1:
      {
        getParameterString().append(this.getLexemeTextFromElement(0));
      }
      break;

    // The order of case labels does not matter for dispatch; this group merely appears out of
    // numeric order.
    case BaseEscapeParsingYaccProd_ParameterComponent10:
      {
        getParameterString().append(this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_ParameterComponent11:
      {
        getParameterString().append(this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_ParameterComponent12:
      {
        getParameterString().append(this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_ParameterComponent2:
      {
        getParameterString().append(this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_ParameterComponent3:
      {
        getParameterString().append(this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_ParameterComponent4:
      {
        getParameterString().append(this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_ParameterComponent5:
      {
        getParameterString().append(this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_ParameterComponent6:
      {
        getParameterString().append(this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_ParameterComponent7:
      {
        getParameterString().append(this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_ParameterComponent8:
      {
        getParameterString().append(this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_ParameterComponent9:
      {
        getParameterString().append(this.getLexemeTextFromElement(0));
      }
      break;

    // The procedure name was already built piece by piece by the ProcedureNameComponent
    // productions, so nothing is left to do here.
    case BaseEscapeParsingYaccProd_ProcedureName1:
      {
        // Do nothing
      }
      break;

    case BaseEscapeParsingYaccProd_ProcedureName2:
      {
        // Do nothing
      }
      break;

    case BaseEscapeParsingYaccProd_ProcedureNameComponent1:
      {
        // Appends element 0 to the call escape's procedureName with no separator. The name starts
        // from whatever state the CallBegin reset left it in.
        getCallEscape().procedureName.append(this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_ProcedureNameComponent2:
      {
        getCallEscape().procedureName.append(this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_ProcedureNameComponent3:
      {
        getCallEscape().procedureName.append(this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_ProcedureNameComponent4:
      {
        getCallEscape().procedureName.append(this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_ProcedureNameComponent5:
      {
        getCallEscape().procedureName.append(this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_ProcedureNameComponent6:
      {
        getCallEscape().procedureName.append(this.getLexemeTextFromElement(0));
      }
      break;

    // The function type was already recorded by the NumericFunction, StringFunction,
    // TimestampFunction, SystemFunction or ConversionFunction reduction that came before.
    case BaseEscapeParsingYaccProd_ScalarFunction1:
      {
        // Do nothing extra
      }
      break;

    case BaseEscapeParsingYaccProd_ScalarFunction2:
      {
        // Do nothing extra
      }
      break;

    case BaseEscapeParsingYaccProd_ScalarFunction3:
      {
        // Do nothing extra
      }
      break;

    case BaseEscapeParsingYaccProd_ScalarFunction4:
      {
        // Do nothing extra
      }
      break;

    case BaseEscapeParsingYaccProd_ScalarFunction5:
      {
        // Do nothing extra
      }
      break;

    // Turns the accumulated condition text into a SEARCH_CONDITION_OP literal node, which
    // OuterJoin later reads from element 6. The reset then keeps a second condition in the same
    // join from starting with this one's text.
    case BaseEscapeParsingYaccProd_SearchCondition:
      {
        // Use the parser built search condition as the search condition.
        node = getJoinEscape().parseInfoTree.createLiteralNode(
                 BaseEscapeParseInfoTreeNode.SEARCH_CONDITION_OP,
                 getJoinEscape().parserBuiltSearchCondition);

        // Since, we have created the search condition in the
        // parse info tree, reset the parser built search condition
        // until the next search condition in this outer join is built
        getJoinEscape().parserBuiltSearchCondition = "";
      }
      break;

    // Rebuilds the condition string by concatenation on every component. After a reset, lexemes
    // "a", "=" and "b" give "a", then "a=", then "a=b", and no spaces are inserted here.
    case BaseEscapeParsingYaccProd_SearchConditionComponent1:
      {
        // Add to the parser built search condition for processing
        // at the end of the grammar rule.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getJoinEscape().parserBuiltSearchCondition);
        buffer.append(this.getLexemeTextFromElement(0));
        getJoinEscape().parserBuiltSearchCondition = buffer.toString();
      }
      break;

    case BaseEscapeParsingYaccProd_SearchConditionComponent2:
      {
        // Add to the parser built search condition for processing
        // at the end of the grammar rule.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getJoinEscape().parserBuiltSearchCondition);
        buffer.append(this.getLexemeTextFromElement(0));
        getJoinEscape().parserBuiltSearchCondition = buffer.toString();
      }
      break;

    case BaseEscapeParsingYaccProd_SearchConditionComponent3:
      {
        // Add to the parser built search condition for processing
        // at the end of the grammar rule.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getJoinEscape().parserBuiltSearchCondition);
        buffer.append(this.getLexemeTextFromElement(0));
        getJoinEscape().parserBuiltSearchCondition = buffer.toString();
      }
      break;

    case BaseEscapeParsingYaccProd_SearchConditionComponent4:
      {
        // Add to the parser built search condition for processing
        // at the end of the grammar rule.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getJoinEscape().parserBuiltSearchCondition);
        buffer.append(this.getLexemeTextFromElement(0));
        getJoinEscape().parserBuiltSearchCondition = buffer.toString();
      }
      break;

    case BaseEscapeParsingYaccProd_SearchConditionComponent5:
      {
        // Add to the parser built search condition for processing
        // at the end of the grammar rule.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getJoinEscape().parserBuiltSearchCondition);
        buffer.append(this.getLexemeTextFromElement(0));
        getJoinEscape().parserBuiltSearchCondition = buffer.toString();
      }
      break;

    case BaseEscapeParsingYaccProd_SearchConditionComponent6:
      {
        // Add to the parser built search condition for processing
        // at the end of the grammar rule.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getJoinEscape().parserBuiltSearchCondition);
        buffer.append(this.getLexemeTextFromElement(0));
        getJoinEscape().parserBuiltSearchCondition = buffer.toString();
      }
      break;

    case BaseEscapeParsingYaccProd_SearchConditionComponent7:
      {
        // Add to the parser built search condition for processing
        // at the end of the grammar rule.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getJoinEscape().parserBuiltSearchCondition);
        buffer.append(this.getLexemeTextFromElement(0));
        getJoinEscape().parserBuiltSearchCondition = buffer.toString();
      }
      break;

    case BaseEscapeParsingYaccProd_SearchConditionComponent8:
      {
        // Add to the parser built search condition for processing
        // at the end of the grammar rule.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getJoinEscape().parserBuiltSearchCondition);
        buffer.append(this.getLexemeTextFromElement(0));
        getJoinEscape().parserBuiltSearchCondition = buffer.toString();
      }
      break;

    case BaseEscapeParsingYaccProd_SearchConditionComponent9:
      {
        // Add to the parser built search condition for processing
        // at the end of the grammar rule.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getJoinEscape().parserBuiltSearchCondition);
        buffer.append(this.getLexemeTextFromElement(0));
        getJoinEscape().parserBuiltSearchCondition = buffer.toString();
      }
      break;

    case BaseEscapeParsingYaccProd_StringFunction1:
      {
        // StringFunction1 passes code 1; the string functions as a group use the lowest function
        // codes set in reduce.
        setFunctionEscapeTypeInfo(
          1,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_StringFunction2:
      {
        setFunctionEscapeTypeInfo(
          2,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_StringFunction3:
      {
        setFunctionEscapeTypeInfo(
          3,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_StringFunction4:
      {
        setFunctionEscapeTypeInfo(
          4,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_StringFunction5:
      {
        setFunctionEscapeTypeInfo(
          5,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_StringFunction6:
      {
        setFunctionEscapeTypeInfo(
          6,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_StringFunction7:
      {
        setFunctionEscapeTypeInfo(
          7,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_StringFunction8:
      {
        setFunctionEscapeTypeInfo(
          8,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_StringFunction9:
      {
        setFunctionEscapeTypeInfo(
          9,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_StringFunction10:
      {
        setFunctionEscapeTypeInfo(
          10,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_StringFunction11:
      {
        setFunctionEscapeTypeInfo(
          11,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_StringFunction12:
      {
        setFunctionEscapeTypeInfo(
          12,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_StringFunction13:
      {
        setFunctionEscapeTypeInfo(
          12,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_StringFunction14:
      {
        setFunctionEscapeTypeInfo(
          13,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_StringFunction15:
      {
        setFunctionEscapeTypeInfo(
          14,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_StringFunction16:
      {
        setFunctionEscapeTypeInfo(
          15,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_StringFunction17:
      {
        setFunctionEscapeTypeInfo(
          16,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_StringFunction18:
      {
        setFunctionEscapeTypeInfo(
          17,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_StringFunction19:
      {
        setFunctionEscapeTypeInfo(
          18,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_StringFunction20:
      {
        setFunctionEscapeTypeInfo(
          19,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_StringFunction21:
      {
        setFunctionEscapeTypeInfo(
          20,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_StringFunction22:
      {
        setFunctionEscapeTypeInfo(
          21,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_StringFunction23:
      {
        setFunctionEscapeTypeInfo(
          22,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_StringFunction24:
      {
        setFunctionEscapeTypeInfo(
          23,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_SystemFunction1:
      {
        // Records code 69, with the keyword taken from element 0.
        setFunctionEscapeTypeInfo(
          69,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_SystemFunction2:
      {
        setFunctionEscapeTypeInfo(
          70,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_SystemFunction3:
      {
        setFunctionEscapeTypeInfo(
          71,
          this.getLexemeTextFromElement(0));
      }
      break;

    // Links the table name node at element 0 with the correlation node at element 1 as siblings.
    // It then wraps them under a TABLE_REFERENCE_OP parent, which OuterJoin reads from element 0
    // or 4.
    case BaseEscapeParsingYaccProd_TableReference:
      {
        BaseParseInfoTreeNode tableNameNode = 
          getParseInfoTreeNodeFromElement(0);

        getJoinEscape().parseInfoTree.connectSiblings(
          tableNameNode,
          getParseInfoTreeNodeFromElement(1));

        node = getJoinEscape().parseInfoTree.createParentNode(
                 BaseEscapeParseInfoTreeNode.TABLE_REFERENCE_OP,
                 tableNameNode);
      }
      break;

    // Turns the text that TableNameComponent built into a TABLE_NAME_OP literal node. The reset
    // lets the correlation name, or the next table, accumulate from an empty string.
    case BaseEscapeParsingYaccProd_TableName:
      {
        // Create a leaf node for the table name.
        // Associate with this the table name read from
        // the parser built local string variable.
        node = getJoinEscape().parseInfoTree.createLiteralNode(
                 BaseEscapeParseInfoTreeNode.TABLE_NAME_OP,
                 getJoinEscape().parserBuiltTableReferenceName);

        // Since, we have created the table name in the
        // parse info tree, reset the parser built table reference
        // until the next table name in this outer join is built
        getJoinEscape().parserBuiltTableReferenceName = "";
      }
      break;

    // Concatenates lexemes with no separator, so after a reset the components "s", "." and "t"
    // produce "s.t".
    case BaseEscapeParsingYaccProd_TableNameComponent:
      {
        // Add to the parser built table reference name for processing
        // at the end of the grammar rule.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getJoinEscape().parserBuiltTableReferenceName);
        buffer.append(this.getLexemeTextFromElement(0));
        getJoinEscape().parserBuiltTableReferenceName = buffer.toString();
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampBegin1:
      {
        // Records escape type 2, with the keyword from element 0 as its text. Escape1 to Escape3
        // later fill in the value on the same object.
        getTimestampEscape().resetEscapeData();
        setEscapeTypeInfo(
          getTimestampEscape(),
          2,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampBegin2:
      {
        // Same reset as TimestampBegin1, but records escape type 1.
        getTimestampEscape().resetEscapeData();
        setEscapeTypeInfo(
          getTimestampEscape(),
          1,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampBegin3:
      {
        // Same reset again, recording escape type 3.
        getTimestampEscape().resetEscapeData();
        setEscapeTypeInfo(
          getTimestampEscape(),
          3,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampFunction1:
      {
        // TimestampFunction1 passes code 48. Later ids in this group pass codes up to 68, some of
        // them shared.
        setFunctionEscapeTypeInfo(
          48,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampFunction2:
      {
        setFunctionEscapeTypeInfo(
          49,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampFunction3:
      {
        setFunctionEscapeTypeInfo(
          49,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampFunction4:
      {
        setFunctionEscapeTypeInfo(
          49,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampFunction5:
      {
        setFunctionEscapeTypeInfo(
          50,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampFunction6:
      {
        setFunctionEscapeTypeInfo(
          50,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampFunction7:
      {
        setFunctionEscapeTypeInfo(
          50,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampFunction8:
      {
        setFunctionEscapeTypeInfo(
          51,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampFunction9:
      {
        setFunctionEscapeTypeInfo(
          52,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampFunction10:
      {
        setFunctionEscapeTypeInfo(
          53,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampFunction11:
      {
        setFunctionEscapeTypeInfo(
          54,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampFunction12:
      {
        setFunctionEscapeTypeInfo(
          55,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampFunction13:
      {
        setFunctionEscapeTypeInfo(
          56,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampFunction14:
      {
        setFunctionEscapeTypeInfo(
          57,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampFunction15:
      {
        setFunctionEscapeTypeInfo(
          58,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampFunction16:
      {
        setFunctionEscapeTypeInfo(
          59,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampFunction17:
      {
        setFunctionEscapeTypeInfo(
          60,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampFunction18:
      {
        setFunctionEscapeTypeInfo(
          61,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampFunction19:
      {
        setFunctionEscapeTypeInfo(
          62,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampFunction20:
      {
        setFunctionEscapeTypeInfo(
          63,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampFunction21:
      {
        setFunctionEscapeTypeInfo(
          64,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampFunction22:
      {
        setFunctionEscapeTypeInfo(
          65,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampFunction23:
      {
        setFunctionEscapeTypeInfo(
          66,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampFunction24:
      {
        setFunctionEscapeTypeInfo(
          67,
          this.getLexemeTextFromElement(0));
      }
      break;

    case BaseEscapeParsingYaccProd_TimestampFunction25:
      {
        setFunctionEscapeTypeInfo(
          68,
          this.getLexemeTextFromElement(0));
      }
      break;

    default:
      // Any id without a case reaches here with a false condition, and node stays null for the
      // element returned below.
      UtilDebug.assert_("Unexpected production ID specified by parser", false);
      break;
    }

    // A new element is allocated on every reduction, including the ones with no action, so an
    // older element's node is never overwritten.
    BaseEscapeParsingYaccStackElement baseEscapeParsingYaccStackElement =
      (BaseEscapeParsingYaccStackElement)stackElement();

    // This is how tree nodes move upward. TableReference, OuterJoin and Escape7 read these nodes
    // back by index from the elements of their own production.
    baseEscapeParsingYaccStackElement.setParseInfoTreeNode(node);

    // The returned element holds only the node; lexeme text is not copied into it here.
    return baseEscapeParsingYaccStackElement;
  }
}
