/*
 * Declares the visitor contract that the script interpreter's tree walkers implement, with one
 * case method for each concrete syntax-tree node class and each token class, plus four accessors
 * that attach an input and an output object to any node. Because it extends Switch, a node handed
 * to an analysis is dispatched to the case matching its own class, so each node kind gets its own
 * handling without type tests. The in and out accessors let one case leave a value on a node for
 * another case to pick up, such as an operand's result being read back while its enclosing
 * operator node is handled. Nothing here holds state; any storage behind those accessors belongs
 * to the implementing class.
 */
package com.mitebex.foundation.interpreter.sablecc.analysis;

import com.mitebex.foundation.interpreter.sablecc.node.AAndOperationList;
import com.mitebex.foundation.interpreter.sablecc.node.AAssignStatement;
import com.mitebex.foundation.interpreter.sablecc.node.ABlanklineStatement;
import com.mitebex.foundation.interpreter.sablecc.node.ABooleanEvaluation;
import com.mitebex.foundation.interpreter.sablecc.node.ABooleanValue;
import com.mitebex.foundation.interpreter.sablecc.node.ACallStatement;
import com.mitebex.foundation.interpreter.sablecc.node.ACommentStatement;
import com.mitebex.foundation.interpreter.sablecc.node.AConcaFactor;
import com.mitebex.foundation.interpreter.sablecc.node.ADivFactor;
import com.mitebex.foundation.interpreter.sablecc.node.AElseStatement;
import com.mitebex.foundation.interpreter.sablecc.node.AElseifStatement;
import com.mitebex.foundation.interpreter.sablecc.node.AEmptyEvaluation;
import com.mitebex.foundation.interpreter.sablecc.node.AEndforStatement;
import com.mitebex.foundation.interpreter.sablecc.node.AEndifStatement;
import com.mitebex.foundation.interpreter.sablecc.node.AEndwhileStatement;
import com.mitebex.foundation.interpreter.sablecc.node.AEqualFactor;
import com.mitebex.foundation.interpreter.sablecc.node.AEvaluationValue;
import com.mitebex.foundation.interpreter.sablecc.node.AExitStatement;
import com.mitebex.foundation.interpreter.sablecc.node.AExpressionValue;
import com.mitebex.foundation.interpreter.sablecc.node.AFactorOperationList;
import com.mitebex.foundation.interpreter.sablecc.node.AFalseBooleanLiteral;
import com.mitebex.foundation.interpreter.sablecc.node.AFloatValue;
import com.mitebex.foundation.interpreter.sablecc.node.AForStatement;
import com.mitebex.foundation.interpreter.sablecc.node.AFormatStatement;
import com.mitebex.foundation.interpreter.sablecc.node.AGosubStatement;
import com.mitebex.foundation.interpreter.sablecc.node.AGreaterThanFactor;
import com.mitebex.foundation.interpreter.sablecc.node.AGreaterThanOrEqualFactor;
import com.mitebex.foundation.interpreter.sablecc.node.AIdenCallparm;
import com.mitebex.foundation.interpreter.sablecc.node.AIdentifierValue;
import com.mitebex.foundation.interpreter.sablecc.node.AIfStatement;
import com.mitebex.foundation.interpreter.sablecc.node.AImportStatement;
import com.mitebex.foundation.interpreter.sablecc.node.AIteratorIterator;
import com.mitebex.foundation.interpreter.sablecc.node.ALabelStatement;
import com.mitebex.foundation.interpreter.sablecc.node.ALessThanFactor;
import com.mitebex.foundation.interpreter.sablecc.node.ALessThanOrEqualFactor;
import com.mitebex.foundation.interpreter.sablecc.node.AMethodStatement;
import com.mitebex.foundation.interpreter.sablecc.node.AMinusOperationList;
import com.mitebex.foundation.interpreter.sablecc.node.AModFactor;
import com.mitebex.foundation.interpreter.sablecc.node.AMultFactor;
import com.mitebex.foundation.interpreter.sablecc.node.AMultiargArguments;
import com.mitebex.foundation.interpreter.sablecc.node.ANewStatement;
import com.mitebex.foundation.interpreter.sablecc.node.ANotEqualFactor;
import com.mitebex.foundation.interpreter.sablecc.node.ANotOperationList;
import com.mitebex.foundation.interpreter.sablecc.node.ANumberValue;
import com.mitebex.foundation.interpreter.sablecc.node.AObjectArgvalue;
import com.mitebex.foundation.interpreter.sablecc.node.AOexistsEvaluation;
import com.mitebex.foundation.interpreter.sablecc.node.AOperationExpressionExpressionList;
import com.mitebex.foundation.interpreter.sablecc.node.AOprintStatement;
import com.mitebex.foundation.interpreter.sablecc.node.AOrOperationList;
import com.mitebex.foundation.interpreter.sablecc.node.AOsubroutineMethodcall;
import com.mitebex.foundation.interpreter.sablecc.node.AOvarofunctionMethodcall;
import com.mitebex.foundation.interpreter.sablecc.node.AOvarsfunctionMethodcall;
import com.mitebex.foundation.interpreter.sablecc.node.APlusOperationList;
import com.mitebex.foundation.interpreter.sablecc.node.APrintStatement;
import com.mitebex.foundation.interpreter.sablecc.node.AReturnStatement;
import com.mitebex.foundation.interpreter.sablecc.node.ASexistsEvaluation;
import com.mitebex.foundation.interpreter.sablecc.node.ASimpleargArguments;
import com.mitebex.foundation.interpreter.sablecc.node.ASleepStatement;
import com.mitebex.foundation.interpreter.sablecc.node.ASsubroutineMethodcall;
import com.mitebex.foundation.interpreter.sablecc.node.AStringValue;
import com.mitebex.foundation.interpreter.sablecc.node.ASvarofunctionMethodcall;
import com.mitebex.foundation.interpreter.sablecc.node.ASvarsfunctionMethodcall;
import com.mitebex.foundation.interpreter.sablecc.node.ATrueBooleanLiteral;
import com.mitebex.foundation.interpreter.sablecc.node.AUntilStatement;
import com.mitebex.foundation.interpreter.sablecc.node.AValueArgvalue;
import com.mitebex.foundation.interpreter.sablecc.node.AValueFactor;
import com.mitebex.foundation.interpreter.sablecc.node.AVarCallparm;
import com.mitebex.foundation.interpreter.sablecc.node.AVariableValue;
import com.mitebex.foundation.interpreter.sablecc.node.AWaitStatement;
import com.mitebex.foundation.interpreter.sablecc.node.AWhileStatement;
import com.mitebex.foundation.interpreter.sablecc.node.EOF;
import com.mitebex.foundation.interpreter.sablecc.node.Node;
import com.mitebex.foundation.interpreter.sablecc.node.Start;
import com.mitebex.foundation.interpreter.sablecc.node.Switch;
import com.mitebex.foundation.interpreter.sablecc.node.TAnd;
import com.mitebex.foundation.interpreter.sablecc.node.TAssign;
import com.mitebex.foundation.interpreter.sablecc.node.TBlank;
import com.mitebex.foundation.interpreter.sablecc.node.TBlankline;
import com.mitebex.foundation.interpreter.sablecc.node.TBoolean;
import com.mitebex.foundation.interpreter.sablecc.node.TCall;
import com.mitebex.foundation.interpreter.sablecc.node.TColon;
import com.mitebex.foundation.interpreter.sablecc.node.TComma;
import com.mitebex.foundation.interpreter.sablecc.node.TComment;
import com.mitebex.foundation.interpreter.sablecc.node.TConca;
import com.mitebex.foundation.interpreter.sablecc.node.TDiv;
import com.mitebex.foundation.interpreter.sablecc.node.TDot;
import com.mitebex.foundation.interpreter.sablecc.node.TDoublecolon;
import com.mitebex.foundation.interpreter.sablecc.node.TElse;
import com.mitebex.foundation.interpreter.sablecc.node.TElseif;
import com.mitebex.foundation.interpreter.sablecc.node.TEmpty;
import com.mitebex.foundation.interpreter.sablecc.node.TEndfor;
import com.mitebex.foundation.interpreter.sablecc.node.TEndif;
import com.mitebex.foundation.interpreter.sablecc.node.TEndwhile;
import com.mitebex.foundation.interpreter.sablecc.node.TEqual;
import com.mitebex.foundation.interpreter.sablecc.node.TExists;
import com.mitebex.foundation.interpreter.sablecc.node.TExit;
import com.mitebex.foundation.interpreter.sablecc.node.TFalse;
import com.mitebex.foundation.interpreter.sablecc.node.TFloat;
import com.mitebex.foundation.interpreter.sablecc.node.TFor;
import com.mitebex.foundation.interpreter.sablecc.node.TFormat;
import com.mitebex.foundation.interpreter.sablecc.node.TGosub;
import com.mitebex.foundation.interpreter.sablecc.node.TGreaterThan;
import com.mitebex.foundation.interpreter.sablecc.node.TGreaterThanOrEqual;
import com.mitebex.foundation.interpreter.sablecc.node.TIdentifier;
import com.mitebex.foundation.interpreter.sablecc.node.TIf;
import com.mitebex.foundation.interpreter.sablecc.node.TImport;
import com.mitebex.foundation.interpreter.sablecc.node.TLPar;
import com.mitebex.foundation.interpreter.sablecc.node.TLabel;
import com.mitebex.foundation.interpreter.sablecc.node.TLessThan;
import com.mitebex.foundation.interpreter.sablecc.node.TLessThanOrEqual;
import com.mitebex.foundation.interpreter.sablecc.node.TMinus;
import com.mitebex.foundation.interpreter.sablecc.node.TMod;
import com.mitebex.foundation.interpreter.sablecc.node.TMult;
import com.mitebex.foundation.interpreter.sablecc.node.TNew;
import com.mitebex.foundation.interpreter.sablecc.node.TNewLine;
import com.mitebex.foundation.interpreter.sablecc.node.TNot;
import com.mitebex.foundation.interpreter.sablecc.node.TNotEqual;
import com.mitebex.foundation.interpreter.sablecc.node.TNumber;
import com.mitebex.foundation.interpreter.sablecc.node.TObjectVariable;
import com.mitebex.foundation.interpreter.sablecc.node.TOr;
import com.mitebex.foundation.interpreter.sablecc.node.TPlus;
import com.mitebex.foundation.interpreter.sablecc.node.TPrint;
import com.mitebex.foundation.interpreter.sablecc.node.TRPar;
import com.mitebex.foundation.interpreter.sablecc.node.TReturn;
import com.mitebex.foundation.interpreter.sablecc.node.TScriptVariable;
import com.mitebex.foundation.interpreter.sablecc.node.TSleep;
import com.mitebex.foundation.interpreter.sablecc.node.TString;
import com.mitebex.foundation.interpreter.sablecc.node.TTrue;
import com.mitebex.foundation.interpreter.sablecc.node.TUntil;
import com.mitebex.foundation.interpreter.sablecc.node.TWait;
import com.mitebex.foundation.interpreter.sablecc.node.TWhile;

/**
 * Analysis for the script interpreter.
 */
public interface Analysis extends Switch {

    /**
     * Get the input object.
     * @param node the node to get the input from.
     * @return the input object.
     */
    Object getIn(Node node);
    
    /**
     * Set the input object.
     * @param node the node to set the input for.
     * @param in the input.
     */
    void setIn(Node node, Object in);
    
    /**
     * Get the output object.
     * @param node the node to get the output from.
     * @return the output object.
     */
    Object getOut(Node node);
    
    /**
     * Set the output object.
     * @param node the node to set the output for.
     * @param out the output.
     */
    void setOut(Node node, Object out);

    /**
     * Root case for a parsed tree, where a walk over a whole script starts. Since this is an
     * interface, every analysis must implement every case below, so adding a node or token class
     * to the grammar means adding its case here and in each implementing class.
     */
    void caseStart(Start node);

    /**
     * The if, elseif, else and endif parts are each their own statement node and reach the
     * analysis as separate case calls, so matching an if with its branches and its endif is left
     * to the implementing class, which may track nesting depth for it.
     */
    void caseAIfStatement(AIfStatement node);

	void caseAElseifStatement(AElseifStatement node);

	void caseAElseStatement(AElseStatement node);

	/**
	 * Endif gets a case of its own even when it carries no condition, so an analysis that tracks
	 * open conditionals can close one here.
	 */
	void caseAEndifStatement(AEndifStatement node);

    void caseAMethodStatement(AMethodStatement node);

	void caseAAssignStatement(AAssignStatement node);

	/**
	 * Gosub, label and return are distinct statement kinds, and this interface keeps no table
	 * linking them, so any mapping from a label name to a jump target lives in the implementing
	 * analysis.
	 */
	void caseAGosubStatement(AGosubStatement node);
	
	void caseASleepStatement(ASleepStatement node);
	
	/**
	 * Wait and until are separate statement node classes, so each needs its own handling even when
	 * an implementation treats them alike.
	 */
	void caseAWaitStatement(AWaitStatement node);
	
	void caseAUntilStatement(AUntilStatement node);

	void caseAExitStatement(AExitStatement node);

	void caseAReturnStatement(AReturnStatement node);

	/**
	 * Print and Oprint are separate node classes and are dispatched to separate cases, even if an
	 * implementation sends both to one shared helper.
	 */
	void caseAPrintStatement(APrintStatement node);

    void caseAOprintStatement(AOprintStatement node);

	void caseALabelStatement(ALabelStatement node);

	void caseANewStatement(ANewStatement node);

	/**
	 * Like if and endif, a for loop and its endfor arrive as two separate statement nodes; the
	 * loop's iterator has its own node kind, handled by caseAIteratorIterator.
	 */
	void caseAForStatement(AForStatement node);

	void caseAEndforStatement(AEndforStatement node);

	void caseAImportStatement(AImportStatement node);

	/**
	 * While and endwhile follow the same split as for and endfor, so any loop bookkeeping between
	 * the two calls has to be kept by the implementing class.
	 */
	void caseAWhileStatement(AWhileStatement node);

	void caseAEndwhileStatement(AEndwhileStatement node);

	void caseACallStatement(ACallStatement node);

	void caseAFormatStatement(AFormatStatement node);

	/**
	 * Blank lines and comments are still statement nodes that a walk reaches, so an interpreter
	 * can treat them as no-ops but must still implement both cases.
	 */
	void caseABlanklineStatement(ABlanklineStatement node);

	void caseACommentStatement(ACommentStatement node);

	/**
	 * Call parameters come in two node forms, Iden and Var, and each needs its own case.
	 */
	void caseAIdenCallparm(AIdenCallparm node);

	void caseAVarCallparm(AVarCallparm node);

	/**
	 * Four evaluation node kinds follow: boolean, Sexists, Oexists and empty. The exists and empty
	 * keywords themselves arrive separately as the TExists and TEmpty token cases.
	 */
	void caseABooleanEvaluation(ABooleanEvaluation node);

	void caseASexistsEvaluation(ASexistsEvaluation node);

	void caseAOexistsEvaluation(AOexistsEvaluation node);

	void caseAEmptyEvaluation(AEmptyEvaluation node);

	void caseAIteratorIterator(AIteratorIterator node);

	/**
	 * Six method-call node kinds are declared here. An evaluator that produces a value from any of
	 * them needs to attach it to the node, for example with setOut, so the enclosing expression
	 * can read it with getOut.
	 */
	void caseASsubroutineMethodcall(ASsubroutineMethodcall node);

	void caseASvarsfunctionMethodcall(ASvarsfunctionMethodcall node);

	void caseAOvarsfunctionMethodcall(AOvarsfunctionMethodcall node);

	void caseAOsubroutineMethodcall(AOsubroutineMethodcall node);

	void caseAOvarofunctionMethodcall(AOvarofunctionMethodcall node);

	void caseASvarofunctionMethodcall(ASvarofunctionMethodcall node);

	/**
	 * An expression list whose entry is an operation expression; the operation lists handled below
	 * sit inside it.
	 */
	void caseAOperationExpressionExpressionList(AOperationExpressionExpressionList node);

	/**
	 * Operation-list variants: one wraps a single factor, the others carry plus, minus, and, or
	 * and not. Each operator is its own class, so an evaluator never inspects an operator token to
	 * decide what to compute.
	 */
	void caseAFactorOperationList(AFactorOperationList node);

	void caseAPlusOperationList(APlusOperationList node);

	void caseAMinusOperationList(AMinusOperationList node);

	void caseAAndOperationList(AAndOperationList node);

	void caseAOrOperationList(AOrOperationList node);

	void caseANotOperationList(ANotOperationList node);

	/**
	 * Factor variants: one wraps a single value, the others carry div, mult, mod, conca, equality
	 * and four orderings. As a worked example of using the out slots, for 6 mod 4 an evaluator
	 * could store 6 and 4 on the operand nodes with setOut, read both back with getOut in
	 * caseAModFactor, and store 2 on the factor node.
	 */
	void caseAValueFactor(AValueFactor node);

	void caseADivFactor(ADivFactor node);

	void caseAMultFactor(AMultFactor node);

	void caseAModFactor(AModFactor node);

	void caseAConcaFactor(AConcaFactor node);

	/**
	 * Equal, not-equal and the four ordering comparisons are six separate factor classes, so each
	 * comparison gets its own case rather than one case switching on an operator token.
	 */
	void caseAEqualFactor(AEqualFactor node);

	void caseANotEqualFactor(ANotEqualFactor node);

	void caseAGreaterThanFactor(AGreaterThanFactor node);

	void caseAGreaterThanOrEqualFactor(AGreaterThanOrEqualFactor node);

	void caseALessThanFactor(ALessThanFactor node);

	void caseALessThanOrEqualFactor(ALessThanOrEqualFactor node);

	/**
	 * Arguments come either as a single argument or as several; both shapes must be handled for
	 * every call form that takes arguments.
	 */
	void caseASimpleargArguments(ASimpleargArguments node);

	void caseAMultiargArguments(AMultiargArguments node);

	/**
	 * Value variants: boolean, number, float, variable, identifier, expression, string and
	 * evaluation. The expression variant nests a whole expression inside a value, so a walk can
	 * re-enter the expression cases from here at any depth.
	 */
	void caseABooleanValue(ABooleanValue node);

	void caseANumberValue(ANumberValue node);

	void caseAFloatValue(AFloatValue node);

	void caseAVariableValue(AVariableValue node);

	void caseAIdentifierValue(AIdentifierValue node);

	void caseAExpressionValue(AExpressionValue node);

	void caseAStringValue(AStringValue node);

	void caseAEvaluationValue(AEvaluationValue node);

	/**
	 * An argument value is either a plain value or an object, and each form has its own case.
	 */
	void caseAValueArgvalue(AValueArgvalue node);

	void caseAObjectArgvalue(AObjectArgvalue node);

	/**
	 * True and false literal nodes; the true and false keyword tokens themselves have separate
	 * cases, caseTTrue and caseTFalse.
	 */
	void caseATrueBooleanLiteral(ATrueBooleanLiteral node);

	void caseAFalseBooleanLiteral(AFalseBooleanLiteral node);

	/**
	 * From here on the cases receive leaf tokens rather than grammar nodes. An analysis that only
	 * needs statement structure can leave them empty, but each must still be declared by every
	 * implementation.
	 */
	void caseTBoolean(TBoolean node);

	void caseTIf(TIf node);

	void caseTElseif(TElseif node);

	void caseTElse(TElse node);

	void caseTEndif(TEndif node);

	void caseTAssign(TAssign node);

	void caseTGosub(TGosub node);

	void caseTSleep(TSleep node);

	void caseTWait(TWait node);

	void caseTUntil(TUntil node);

	void caseTExists(TExists node);

	void caseTEmpty(TEmpty node);

	void caseTExit(TExit node);

	void caseTReturn(TReturn node);

	void caseTPrint(TPrint node);

	void caseTNew(TNew node);

	void caseTCall(TCall node);

	void caseTFor(TFor node);

	void caseTEndfor(TEndfor node);

	void caseTWhile(TWhile node);

	void caseTEndwhile(TEndwhile node);

	void caseTImport(TImport node);

	void caseTFormat(TFormat node);

	/**
	 * Operator tokens are declared even though each operator already has its own node class above,
	 * so an analysis can react to either level.
	 */
	void caseTPlus(TPlus node);

	void caseTMinus(TMinus node);

	void caseTMult(TMult node);

	void caseTDiv(TDiv node);

	void caseTMod(TMod node);

	void caseTConca(TConca node);

	void caseTAnd(TAnd node);

	void caseTOr(TOr node);

	void caseTNot(TNot node);

	void caseTEqual(TEqual node);

	void caseTNotEqual(TNotEqual node);

	void caseTGreaterThan(TGreaterThan node);

	void caseTGreaterThanOrEqual(TGreaterThanOrEqual node);

	void caseTLessThan(TLessThan node);

	void caseTLessThanOrEqual(TLessThanOrEqual node);

	void caseTTrue(TTrue node);

	void caseTFalse(TFalse node);

	/**
	 * Number, float and string tokens carry their source text, which SableCC tokens expose through
	 * getText. Turning, for example, the text 42 into a numeric value is left to whichever case
	 * reads the token.
	 */
	void caseTNumber(TNumber node);

	void caseTFloat(TFloat node);

	void caseTString(TString node);

	void caseTIdentifier(TIdentifier node);

	/**
	 * Blank and blankline are distinct token classes with separate cases; the blankline token also
	 * underlies the blank-line statement above.
	 */
	void caseTBlank(TBlank node);

	void caseTBlankline(TBlankline node);

	/**
	 * Script-variable and object-variable tokens are separate classes, so the two kinds of
	 * variable reference reach separate cases.
	 */
	void caseTScriptVariable(TScriptVariable node);

	void caseTObjectVariable(TObjectVariable node);

	void caseTLabel(TLabel node);

	void caseTComment(TComment node);

	/**
	 * Newline is a token in its own right, which suggests statements are split into lines; it gets
	 * a case like any other token.
	 */
	void caseTNewLine(TNewLine node);

	/**
	 * Punctuation tokens (parentheses, comma, colon, double colon and dot) have cases too,
	 * although evaluation mostly works from the node classes that contain them.
	 */
	void caseTLPar(TLPar node);

	void caseTRPar(TRPar node);

	void caseTComma(TComma node);

	void caseTColon(TColon node);

	void caseTDoublecolon(TDoublecolon node);

	void caseTDot(TDot node);

	/**
	 * End-of-input token; it has its own case like any other token, so an analysis can use it as
	 * the point where a full walk finishes.
	 */
	void caseEOF(EOF node);

}
