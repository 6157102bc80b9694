/*
 * Walks a parsed script tree depth first and turns each statement into a configured statement
 * processor. Child callbacks finish before their parent's callback, so literal, variable and
 * operator callbacks evaluate an expression on an operand stack before the enclosing statement
 * callback reads its result. Finished subtree results are also kept in a map keyed by each node's
 * text, which later callbacks look up. Each statement callback records its lowercased keyword as
 * the current action and loads its inputs into the processor registered under that key, which
 * getProcessor then returns. initialize must run before the tree is applied, because it creates
 * the variable accessor and fills the processor table.
 */
package com.mitebex.foundation.interpreter.invoqscript.parser;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.LogDispatcher;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.InvalidScriptVariableException;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.ScriptInterpreterException;
import com.mitebex.foundation.interpreter.invoqscript.processor.InterpreterContext;
import com.mitebex.foundation.interpreter.invoqscript.processor.ObjectOrientedAction;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.AbstractStatementProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.AssignProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.BlankLineProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.CallProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.CommentProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.ExitProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.ForEndProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.ForProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.FormatProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.GoSubProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.IfElseIfProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.IfElseProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.IfEndProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.IfProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.ImportProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.LabelProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.NewProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.OOFunProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.OSFunProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.OSubProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.PrintProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.ReturnProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.SOFunProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.SSFunProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.SSubProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.SleepProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.UntilProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.WaitProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.WhileEndProcessor;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.WhileProcessor;
import com.mitebex.foundation.interpreter.invoqscript.script.InvoqScriptImpl;
import com.mitebex.foundation.interpreter.sablecc.analysis.DepthFirstAdapter;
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
import com.mitebex.foundation.interpreter.sablecc.node.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Keeps state across the callbacks of a walk. Processors are reused for every statement of the
 * same kind, so each setter call here replaces what an earlier statement left there, and any
 * processor value not set by a callback keeps its earlier content.
 */
public class ParserEvaluator extends DepthFirstAdapter {

    /**
     * Gates showDebug; it is false by default and changes only through setVerbose.
     */
    private boolean verbose = false;
    private InterpreterContext interpreterContext;
    /**
     * Variable and object lookup, shared with every processor built in initialize, so the
     * processors and this evaluator read the same script variables.
     */
    private NodeVariable nodeVar;
    /**
     * Static, so one comparer and one operator instance serve every evaluator in the process.
     */
    private static NodeCompare nodeComp = new NodeCompare();
    private static NodeOperate nodeOp = new NodeOperate();

    /**
     * Maps keyword text such as "if", "=" or "else-if", and the fixed method-call kinds, to their
     * processors; it is filled only in initialize.
     */
    private Map<String, AbstractStatementProcessor> processors = new HashMap<String, AbstractStatementProcessor>();
    /**
     * Keyword of the most recent statement or method call; it is null until the first statement
     * callback runs.
     */
    private String evalAction;
    /**
     * Results of finished subtrees, keyed by node.toString(), holding ScriptVariable copies or
     * ScriptObject instances. Two subtrees with the same text share one key, and the later write
     * replaces the earlier one.
     */
    private Map<String, Object> nodes = new HashMap<String, Object>();
    /**
     * Argument values in the order their argument callbacks finish. Object arguments are held as
     * the wrapped object, and all others as ScriptVariable.
     */
    private ArrayList<Object> arguments;
    /**
     * Receives the script in initialize and is shared with the processors for new and the
     * method-call statements.
     */
    private ObjectOrientedAction ooAction = new ObjectOrientedAction();
    /**
     * Operand stack for expression evaluation: value callbacks push, binary operator callbacks pop
     * two and push one, and the not callback pops one and pushes one.
     */
    private Stack<ScriptVariable> operands = new Stack<ScriptVariable>();


    /**
     * Rebuilds the variable accessor for the given context and fails with a
     * ScriptInterpreterException when the context has no script. It then clears the collected
     * arguments and node results and registers a fresh processor for each key, so calling it again
     * discards any state held by the old processors. The cast requires the context's script to be
     * an InvoqScriptImpl, and any other type raises ClassCastException.
     */
    public void initialize(InterpreterContext context) throws ScriptInterpreterException {
        setNodeVar(new NodeVariable());
        setInterpreterContext(context);
        getNodeVar().setInterpreterContext(context);
        InvoqScriptImpl script = (InvoqScriptImpl) getInterpreterContext().getInvoqScript();
        if(script == null) {
            throw new ScriptInterpreterException(logString(LogMessages.SCRIPT_EMPTY_ERROR));
        }
        // The script reaches the shared OO action before the processors that receive that action
        // are built below.
        getOoAction().setInvoqScript(script);

        resetEvalArguments();
        getNodes().clear();
        getProcessors().clear();
        // Keys must equal the lowercased token text that statement callbacks pass to
        // setEvalAction. If they differ, the lookup in the callback yields null and the following
        // setter call throws NullPointerException.
        getProcessors().put("if", new IfProcessor(getNodeVar()));
        getProcessors().put("else", new IfElseProcessor(getNodeVar()));
        getProcessors().put("else-if", new IfElseIfProcessor(getNodeVar()));
        getProcessors().put("endif", new IfEndProcessor(getNodeVar()));
        getProcessors().put("for", new ForProcessor(getNodeVar()));
        getProcessors().put("endfor", new ForEndProcessor(getNodeVar()));
        getProcessors().put("=", new AssignProcessor(getNodeVar()));
        getProcessors().put("gosub", new GoSubProcessor(getNodeVar()));
        getProcessors().put("sleep", new SleepProcessor(getNodeVar()));
        getProcessors().put("until", new UntilProcessor(getNodeVar()));
        getProcessors().put("wait", new WaitProcessor(getNodeVar()));
        getProcessors().put("exit", new ExitProcessor(getNodeVar()));
        getProcessors().put("return", new ReturnProcessor(getNodeVar()));
        getProcessors().put("label", new LabelProcessor(getNodeVar()));
        getProcessors().put("blankline", new BlankLineProcessor(getNodeVar()));
        getProcessors().put("comment", new CommentProcessor(getNodeVar()));
        getProcessors().put("print", new PrintProcessor(getNodeVar()));
        getProcessors().put("format", new FormatProcessor(getNodeVar()));
        getProcessors().put("while", new WhileProcessor(getNodeVar()));
        getProcessors().put("endwhile", new WhileEndProcessor(getNodeVar()));
        getProcessors().put("import", new ImportProcessor(getNodeVar()));
        getProcessors().put("new", new NewProcessor(getNodeVar(), getOoAction()));
        getProcessors().put("call", new CallProcessor(getNodeVar()));
        getProcessors().put("osubroutine", new OSubProcessor(getNodeVar(), getOoAction()));
        getProcessors().put("ovarofunction", new OOFunProcessor(getNodeVar(), getOoAction()));
        getProcessors().put("svarofunction", new SOFunProcessor(getNodeVar(), getOoAction()));
        getProcessors().put("ssubroutine", new SSubProcessor(getNodeVar(), getOoAction()));
        getProcessors().put("svarsfunction", new SSFunProcessor(getNodeVar(), getOoAction()));
        getProcessors().put("ovarsfunction", new OSFunProcessor(getNodeVar(), getOoAction()));
    }


    /**
     * Returns the collected list and starts a new empty one, so each statement receives only the
     * arguments gathered since the previous consume. The returned list is no longer referenced by
     * this evaluator.
     */
    public ArrayList<Object> consumeEvalArguments() {
        ArrayList<Object> larguments = arguments;
        resetEvalArguments();
        return larguments;
    }


    private void resetEvalArguments() {
        arguments = new ArrayList<Object>();
    }


    /**
     * Stores the token's makeCopy() result rather than the live token, which may also sit on the
     * operand stack and be renamed or reused later.
     */
    private void setNode(Node node, ScriptVariable scriptToken) {
        showDebug("setNode: Node = '" + node.toString() + "', ScriptToken = '" + scriptToken.toPrintString() + "'.");
        nodes.put(node.toString(), scriptToken.makeCopy());
    }


    /**
     * Object entries are stored as given, with no copy step.
     */
    private void setNode(Node node, ScriptObject scriptToken) {
        showDebug("setNode: Node = '" + node.toString() + "', ScriptToken = '" + scriptToken.toString() + "'.");
        nodes.put(node.toString(), scriptToken);
    }


    private ScriptVariable getNode(Node node) throws FailedToParseScriptException {
        return getNode(node.toString());
    }


    private ScriptObject getNodeAsScriptObject(Node node) throws FailedToParseScriptException {
        String nodeKey = node.toString();
        return getNodeAsScriptObject(nodeKey);
    }


    /**
     * A missing key means that no callback stored a result for that subtree text, and this throws
     * FailedToParseScriptException with a fixed message. The entry is cast to ScriptObject, so a
     * key that holds a ScriptVariable raises ClassCastException.
     */
    private ScriptObject getNodeAsScriptObject(String nodeKey) throws FailedToParseScriptException {
        Object obj = nodes.get(nodeKey);
        if (obj == null) {
            showDebug("getNode: NULL! Node = '" + nodeKey + "'.");
            throw new FailedToParseScriptException("Scripting error.");
        }

        showDebug("getNode: Node = '" + nodeKey + "', Token = '" + nodes.get(nodeKey).toString() + "'.");
        return (ScriptObject)nodes.get(nodeKey);
    }


    /**
     * Same lookup for value entries. It fails with the internal-error log message when the key is
     * absent and casts the entry to ScriptVariable.
     */
    private ScriptVariable getNode(String nodeKey) throws FailedToParseScriptException {
        Object obj = nodes.get(nodeKey);
        if (obj == null) {
            showDebug("getNode: NULL! Node = '" + nodeKey + "'.");
            throw new FailedToParseScriptException(logString(LogMessages.INTERPRETER_INTERNAL_ERROR));
        }

        showDebug("getNode: Node = '" + nodeKey + "', Token = '" + nodes.get(nodeKey).toString() + "'.");
        return (ScriptVariable)nodes.get(nodeKey);
    }

    /**
     *  AIfStatement
     */
    public void outAIfStatement(AIfStatement node) {
        // The condition was stored under the expression list's text when that child finished; here
        // it is read back and reduced to a boolean for the if processor.
        showDebug("AIfStatement: " + node.getExpressionList() + ".");
        setEvalAction(node.getIf().getText().toLowerCase());
        IfProcessor pro = (IfProcessor) getProcessors().get(getEvalAction());
        pro.setEvaluateResult(getNode(node.getExpressionList()).toBoolean());
    }

    /**
     *  AElseifStatement
     */
    public void outAElseifStatement(AElseifStatement node)
    {
        // Works like the if callback, but the lowercased token text must equal the registered key
        // "else-if" for the processor lookup to succeed.
        showDebug("outAElseifStatement: " + node.getExpressionList() + ".");
        setEvalAction(node.getElseif().getText().toLowerCase());
        IfElseIfProcessor pro = (IfElseIfProcessor) getProcessors().get(getEvalAction());
        pro.setEvaluateResult(getNode(node.getExpressionList()).toBoolean());
    }


    /**
     *  AElseStatement
     */
    public void outAElseStatement(AElseStatement node)
    {
        // Records the action only; the else processor receives no inputs from this callback.
        showDebug("outAElseStatement: " + node.getElse() + ".");
        setEvalAction(node.getElse().getText().toLowerCase());
    }


    /**
     *  AEndifStatement
     */
    public void outAEndifStatement(AEndifStatement node)
    {
        // Records the action only; endif carries no operand.
        showDebug("outAEndifStatement: " + node.getEndif() + ".");
        setEvalAction(node.getEndif().getText().toLowerCase());
    }


    /**
     *  AAssignStatement
     */
    public void outAAssignStatement(AAssignStatement node)
    {
        // The value is the stored entry of the expression child. The processor receives a further
        // makeCopy() result instead of the map's entry, and the assignee is the variable token's
        // text trimmed.
        showDebug("outAAssignStatement: " + node.getScriptVariable() + " := " + node.getExpressionList() + ".");
        setEvalAction(node.getAssign().getText().toLowerCase());
        Object value = getNode(node.getExpressionList());
        AssignProcessor processor = (AssignProcessor) getProcessors().get(getEvalAction());
        processor.setAssigneeName(node.getScriptVariable().getText().trim());
        processor.setEvalVariable(((ScriptVariable)value).makeCopy());
    }


    /**
     * AGosubStatement
     */
    public void outAGosubStatement(AGosubStatement node)
    {
        // The subroutine name is the identifier token as written; it is not evaluated.
        showDebug("outAGosubStatement: " + node.getGosub() + " " + node.getIdentifier() + ".");
        setEvalAction(node.getGosub().getText().toLowerCase());
        GoSubProcessor processor = (GoSubProcessor) getProcessors().get(getEvalAction());
        processor.setSubname(node.getIdentifier().getText().trim());
    }


    /**
     * ASleepStatement
     */
    public void outASleepStatement(ASleepStatement node)
    {
        // The processor receives the value's string form rather than a number; for example, an
        // expression that evaluates to Integer 500 arrives as "500".
        showDebug("outASleepStatement: " + node.getExpressionList() + ".");
        setEvalAction(node.getSleep().getText().toLowerCase());
        SleepProcessor processor = (SleepProcessor) getProcessors().get(getEvalAction());
        processor.setSleepTime(getNode(node.getExpressionList()).getValue().toString());
    }


    /**
     * AWaitStatement
     */
    public void outAWaitStatement(AWaitStatement node)
    {
        // Same handling as sleep: the evaluated expression reaches the wait processor as text.
        showDebug("outAWaitStatement: " + node.getExpressionList() + ".");
        setEvalAction(node.getWait().getText().toLowerCase());
        WaitProcessor processor = (WaitProcessor) getProcessors().get(getEvalAction());
        processor.setWaitTime(getNode(node.getExpressionList()).getValue().toString());
    }


    /**
     * AUntilStatement
     */
    public void outAUntilStatement(AUntilStatement node) {
        // The waited-for variable and the timeout are both raw token text, trimmed and not
        // evaluated here, so the processor gets names or literals exactly as written.
        showDebug("outAUntilStatement: wait: " + node.getWaitvar().getText() +
                  ", timeout: " + node.getTimeoutvar().getText() + ".");
        setEvalAction(node.getUntil().getText().toLowerCase());
        UntilProcessor processor = (UntilProcessor) getProcessors().get(getEvalAction());
        processor.setVariableName(node.getWaitvar().getText().trim());
        processor.setTimeout(node.getTimeoutvar().getText().trim());
    }


    /**
     *  AExitStatement
     */
    public void outAExitStatement(AExitStatement node)
    {
        // Records the action only; no operand is read.
        showDebug("outAExitStatement: " + node.getExit() + ".");
        setEvalAction(node.getExit().getText().toLowerCase());
    }


    /**
     *  AReturnStatement
     */
    public void outAReturnStatement(AReturnStatement node)
    {
        // Without a value the processor is left untouched, so its return variable stays as any
        // earlier return in this initialized session set it. With a value, that value is wrapped
        // in a new variable named "return".
        showDebug("outAReturnStatement: " + node.getValue() + ".");
        setEvalAction(node.getReturn().getText().toLowerCase());
        if(node.getValue() != null) {
            ReturnProcessor processor = (ReturnProcessor) getProcessors().get(getEvalAction());
            processor.setReturnVar(new ScriptVariable("return", getNode(node.getValue()).getValue()));
        }
    }


    /**
     * APrintStatement
     */
    public void outAPrintStatement(APrintStatement node)
    {
        // The print processor receives the makeCopy() result of the expression entry, not the
        // map's own object.
        showDebug("outAPrintStatement: " + node.getExpressionList() + ".");
        setEvalAction(node.getPrint().getText().toLowerCase());
        PrintProcessor processor = (PrintProcessor) getProcessors().get(getEvalAction());
        processor.setPrintValue(getNode(node.getExpressionList()).makeCopy());
    }


    /**
     * AFormatStatement
     */
    public void outAFormatStatement(AFormatStatement node)
    {
        // Takes over the arguments collected by the argument callbacks beneath this statement,
        // which also leaves an empty list for the next statement.
        showDebug("outAFormatStatement: :" + node.getArguments().toString() + ".");
        setEvalAction(node.getFormat().getText().toLowerCase());
        FormatProcessor processor = (FormatProcessor) getProcessors().get(getEvalAction());
        processor.setAssigneeName(node.getScriptVariable().getText().trim());
        processor.setArguments(consumeEvalArguments());
    }


    /**
     *  AForStatement
     */
    public void outAForStatement(AForStatement node) {
        // The list and element names were already set on the for processor by
        // outAIteratorIterator, which finishes before this parent callback, so only the action is
        // recorded here.
        showDebug("outAForStatement: " + node.getIterator().toString());
        setEvalAction(node.getFor().getText().toLowerCase());
    }


    /**
     *  AEndforStatement
     */
    public void outAEndforStatement(AEndforStatement node) {
        // Records the action only; the end-of-loop processor receives no inputs.
        showDebug("outAEndforStatement: " + node.toString());
        setEvalAction(node.getEndfor().getText().toLowerCase());
    }


    /**
     *  AWhileStatement
     */
    public void outAWhileStatement(AWhileStatement node)
    {
        // The condition is read as a boolean when this statement is walked, and the while
        // processor holds that single result.
        showDebug("outAWhileStatement: " + node.getWhile() + ".");
        setEvalAction(node.getWhile().getText().toLowerCase());
        WhileProcessor processor = (WhileProcessor) getProcessors().get(getEvalAction());
        processor.setEvaluateResult(getNode(node.getExpressionList()).toBoolean());
    }


    /**
     * AEndwhileStatement
     */
    public void outAEndwhileStatement(AEndwhileStatement node)
    {
        // Records the action only.
        showDebug("outAEndwhileStatement: " + node.getEndwhile() + ".");
        setEvalAction(node.getEndwhile().getText().toLowerCase());
    }


    /**
     * The call target was already set on the call processor by outAIdenCallparm or
     * outAVarCallparm, which run as children before this callback.
     */
    public void outACallStatement(ACallStatement node){
        showDebug("outACallStatement: " + node.getCall() + " " + node.getCallparm().toString());
        setEvalAction(node.getCall().getText().toLowerCase().trim());
    }


    /**
     * Records the action only; the import processor gets no inputs from this callback.
     */
    public void outAImportStatement(AImportStatement node) {
        showDebug("outAImportStatement: " + node.getImport() + ".");
        setEvalAction(node.getImport().getText().toLowerCase());
    }


    /**
     * Loads the class name, the constructor arguments collected under this statement and the
     * target variable name into the new processor.
     */
    public void outANewStatement(ANewStatement node) {
        showDebug("outANewStatement: Assigned to: " + node.getObjectVariable() + "new instance of class: " + node.getIdentifier().getText() + " Args: " + node.getArguments() + ".");
        setEvalAction(node.getNew().getText().toLowerCase());
        NewProcessor processor = (NewProcessor) getProcessors().get(getEvalAction());
        processor.setClassName(node.getIdentifier().getText().trim());
        processor.setArguments(consumeEvalArguments());
        processor.setAssigneeName(node.getObjectVariable().getText().trim());
    }


    /**
     * evalAction is left unchanged here, so it still holds the method-call kind set by the child
     * method-call callback, and getProcessor returns that kind's processor.
     */
    public void outAMethodStatement(AMethodStatement node) {
        showDebug("outAMethodStatement: Assigned to: " + node.getMethodcall().toString() + ".");
        // This action processor is just a marker. The real action will be executed by the method calls.
    }


    /**
     * The processor key is a fixed string because the node type, not a keyword token, selects the
     * processor. This form passes the target through setVariableName and has no assignee.
     */
    public void outASsubroutineMethodcall(ASsubroutineMethodcall node) {
        showDebug("outASsubroutineMethodcall: Object: " + node.getObject().getText() + " Method: " + node.getIdentifier().getText() + " Args: " + node.getArguments() + ".");
        setEvalAction("ssubroutine");
        SSubProcessor processor = (SSubProcessor) getProcessors().get(getEvalAction());
        processor.setMethodName(node.getIdentifier().getText().trim());
        processor.setArguments(consumeEvalArguments());
        processor.setVariableName(node.getObject().getText().trim());
    }


    /**
     * Like ssubroutine, the target goes through setVariableName, and the receiving variable name
     * is added as assignee.
     */
    public void outASvarsfunctionMethodcall(ASvarsfunctionMethodcall node) {
        showDebug("outASvarsfunctionMethodcall: Assignee: " + node.getAssignee().getText().trim() + " Object: " + node.getObject().getText() + " Method: " + node.getIdentifier().getText() + " Args: " + node.getArguments() + ".");
        setEvalAction("svarsfunction");
        SSFunProcessor processor = (SSFunProcessor) getProcessors().get(getEvalAction());
        processor.setMethodName(node.getIdentifier().getText().trim());
        processor.setArguments(consumeEvalArguments());
        processor.setVariableName(node.getObject().getText().trim());
        processor.setAssigneeName(node.getAssignee().getText().trim());
    }


    /**
     * Passes the target through setVariableName and adds an assignee; the collected arguments are
     * taken over before the names are set.
     */
    public void outAOvarsfunctionMethodcall(AOvarsfunctionMethodcall node) {
        showDebug("outAOvarsfunctionMethodcall: Assignee: " + node.getAssignee().getText().trim() + " Object: " + node.getObject().getText() + " Method: " + node.getIdentifier().getText() + " Args: " + node.getArguments() + ".");
        setEvalAction("ovarsfunction");
        OSFunProcessor processor = (OSFunProcessor) getProcessors().get(getEvalAction());
        processor.setMethodName(node.getIdentifier().getText().trim());
        processor.setArguments(consumeEvalArguments());
        processor.setVariableName(node.getObject().getText().trim());
        processor.setAssigneeName(node.getAssignee().getText().trim());
    }


    /**
     * Unlike ssubroutine, this form passes the target through setObjectName; it has no assignee.
     */
    public void outAOsubroutineMethodcall(AOsubroutineMethodcall node) {
        showDebug("outAOsubroutineMethodcall: Object: " + node.getObject().getText() + " Method: " + node.getIdentifier().getText() + " Args: " + node.getArguments() + ".");
        setEvalAction("osubroutine");
        OSubProcessor processor = (OSubProcessor) getProcessors().get(getEvalAction());
        processor.setMethodName(node.getIdentifier().getText().trim());
        processor.setArguments(consumeEvalArguments());
        processor.setObjectName(node.getObject().getText().trim());
    }


    /**
     * Passes the target through setObjectName and sets the assignee that receives the result.
     */
    public void outAOvarofunctionMethodcall(AOvarofunctionMethodcall node) {
        showDebug("outAOvarofunctionMethodcall: Assignee: " + node.getAssignee().getText().trim() + " Object: " + node.getObject().getText() + " Method: " + node.getIdentifier().getText() + " Args: " + node.getArguments() + ".");
        setEvalAction("ovarofunction");
        OOFunProcessor processor = (OOFunProcessor) getProcessors().get(getEvalAction());
        processor.setMethodName(node.getIdentifier().getText().trim());
        processor.setArguments(consumeEvalArguments());
        processor.setObjectName(node.getObject().getText().trim());
        processor.setAssigneeName(node.getAssignee().getText().trim());
    }


    /**
     * Routes to SOFunProcessor, passing the target through setObjectName and setting an assignee.
     */
    public void outASvarofunctionMethodcall(ASvarofunctionMethodcall node) {
        showDebug("outAOvarsfunctionMethodcall: Assignee: " + node.getAssignee().getText().trim() + " Object: " + node.getObject().getText() + " Method: " + node.getIdentifier().getText() + " Args: " + node.getArguments() + ".");
        setEvalAction("svarofunction");
        SOFunProcessor processor = (SOFunProcessor) getProcessors().get(getEvalAction());
        processor.setMethodName(node.getIdentifier().getText().trim());
        processor.setArguments(consumeEvalArguments());
        processor.setObjectName(node.getObject().getText().trim());
        processor.setAssigneeName(node.getAssignee().getText().trim());
    }


    /**
     * The label processor receives the trimmed label token text.
     */
    public void outALabelStatement(ALabelStatement node) {
        showDebug("outALabelStatement: " + node.getLabel() + ".");
        setEvalAction("label");
        LabelProcessor processor = (LabelProcessor) getProcessors().get(getEvalAction());
        processor.setLabel(node.getLabel().getText().trim());
    }


    /**
     * Records the action only.
     */
    public void outABlanklineStatement(ABlanklineStatement node) {
        showDebug("outABlanklineStatement: \"\".");
        setEvalAction("blankline");
    }


    /**
     * Records the action only; the comment text is not passed on.
     */
    public void outACommentStatement(ACommentStatement node) {
        showDebug("outACommentStatement: " + node.getComment() + ".");
        setEvalAction("comment");
    }


    /**
     * Runs before outAForStatement because the iterator is that statement's child. It fetches the
     * for processor by its fixed key because evalAction does not yet hold "for" at this point.
     */
    public void outAIteratorIterator(AIteratorIterator node) {
        showDebug("outAIteratorIterator: " + node.getElem().getText() + " : " + node.getList().getText());
        ForProcessor processor = (ForProcessor) getProcessors().get("for");
        processor.setListName(node.getList().getText().trim());
        processor.setVariableName(node.getElem().getText().trim());
    }


    /**
     * Setting an identifier target clears the variable-name target, so at most one of the two is
     * non-empty; outAVarCallparm does the reverse.
     */
    public void outAIdenCallparm(AIdenCallparm node)
    {
        showDebug("outAIdenCallparm: " + node.getIdentifier().getText());
        CallProcessor processor = (CallProcessor) getProcessors().get("call");
        processor.setScriptName(node.getIdentifier().getText());
        processor.setScriptVarName("");
    }


    /**
     * Sets the variable-name target and clears the script-name target.
     */
    public void outAVarCallparm(AVarCallparm node)
    {
        showDebug("outAVarCallparm: " + node.getScriptVariable().getText());
        CallProcessor processor = (CallProcessor) getProcessors().get("call");
        processor.setScriptVarName(node.getScriptVariable().getText());
        processor.setScriptName("");
    }


    /**
     * Only text equal to "true", ignoring case, gives true; for example, "TRUE" gives true and
     * "yes" gives false. The result is stored under the node's text but not pushed;
     * outAEvaluationValue pushes it.
     */
    public void outABooleanEvaluation(ABooleanEvaluation node)
    {
        showDebug("outABooleanEvaluation: " + node.getBoolean() + ".");
        boolean eval = node.getBoolean().toString().trim().equalsIgnoreCase("true") ? true : false;
        ScriptVariable result = new ScriptVariable(node.toString(), eval);
        setNode(node, result);
    }


    /**
     * True when the trimmed name is a known script variable in the context; the result is stored
     * and not pushed.
     */
    public void outASexistsEvaluation(ASexistsEvaluation node)
    {
        showDebug("outASexistsEvaluation: " + node.getScriptVariable() + ".");
        ScriptVariable result = new ScriptVariable(node.toString(),
                                                   isContextScriptVariable(node.getScriptVariable().getText().trim()));
        setNode(node, result);
    }


    /**
     * True when the trimmed name is a known object variable; the result is stored and not pushed.
     */
    public void outAOexistsEvaluation(AOexistsEvaluation node)
    {
        showDebug("outAOexistsEvaluation: " + node.getObjectVariable() + ".");
        ScriptVariable result = new ScriptVariable(node.toString(),
                                                   isContextScriptObject(node.getObjectVariable().getText().trim()));
        setNode(node, result);
    }


    /**
     * A variable that does not exist counts as empty, and an existing one reports its own isEmpty
     * result.
     */
    public void outAEmptyEvaluation(AEmptyEvaluation node)
    {
        showDebug("outAEmptyEvaluation: " + node.getScriptVariable() + ".");
        ScriptVariable result;
        if(!isContextScriptVariable(node.getScriptVariable().getText().trim())) {
            //variable doesn't exist: return true
            result = new ScriptVariable(node.toString(), true);
        } else{
            ScriptVariable scriptToken = getContextScriptVariable(node.getScriptVariable().getText().trim());
            //variable exists, so its isEmpty result is used
            result = new ScriptVariable(node.toString());
            result.setValue(scriptToken.isEmpty());
        }
        setNode(node, result);
    }

    /**
     * Pops the value left by the operation list, which is the result of the whole expression,
     * renames it to the expression's text and stores it so that statement callbacks can fetch it
     * by node. An empty stack makes Stack.pop throw EmptyStackException.
     */
    public void outAOperationExpressionExpressionList(AOperationExpressionExpressionList node)
    {
        showDebug("outAOperationExpressionExpressionList: " + node.getOperationList() + ".");
        ScriptVariable scriptToken = getOperands().pop();
        scriptToken.setName(node.toString().trim());
        setNode(node, scriptToken);
    }


    /**
     * No work is needed: the factor's value is already on the stack and passes through unchanged.
     */
    public void outAFactorOperationList(AFactorOperationList node)
    {
        showDebug("outAFactorOperationList: factor = " + node.getFactor().toString() + ".");
    }


    /**
     * The right operand is on top because it was pushed last. For a stack of [7, 2] the call is
     * operate(7, "+", 2), and one result replaces the two operands.
     */
    public void outAPlusOperationList(APlusOperationList node)
    {
        showDebug("outAPlusOperationList: factor = " + node.getFactor().toString() + " operationList = " + node.getOperationList().toString());
        ScriptVariable varRight = getOperands().pop();
        ScriptVariable varLeft = getOperands().pop();
        ScriptVariable result = getNodeOp().operate(varLeft, "+", varRight);
        getOperands().push(result);
    }


    /**
     * Operand order matters here: for a stack of [7, 2] the call is operate(7, "-", 2), not the
     * reverse.
     */
    public void outAMinusOperationList(AMinusOperationList node)
    {
        showDebug("outAMinusOperationList: factor = " + node.getFactor().toString() + " operationList = " + node.getOperationList().toString());
        ScriptVariable varRight = getOperands().pop();
        ScriptVariable varLeft = getOperands().pop();
        ScriptVariable result = getNodeOp().operate(varLeft, "-", varRight);
        getOperands().push(result);
    }


    /**
     * Replaces the top value with its boolean negation, named after this node's text.
     */
    public void outANotOperationList(ANotOperationList node)
    {
        showDebug("outANotOperationList: factor = " + node.getFactor().toString());
        ScriptVariable var = getOperands().pop();
        ScriptVariable result = new ScriptVariable(node.toString().trim(), !var.toBoolean());
        getOperands().push(result);
    }


    /**
     * Both operands are fully evaluated before this runs, because their subtrees finish first, so
     * there is no short-circuit.
     */
    public void outAAndOperationList(AAndOperationList node)
    {
        showDebug("outAAndOperationList: factor = " + node.getFactor().toString() + " operationList = " + node.getOperationList().toString());
        ScriptVariable varRight = getOperands().pop();
        ScriptVariable varLeft = getOperands().pop();
        ScriptVariable result = new ScriptVariable(node.toString().trim(), varLeft.toBoolean() && varRight.toBoolean());
        getOperands().push(result);
    }


    /**
     * As with and, both sides have already been evaluated; the stack pops right first, then left.
     */
    public void outAOrOperationList(AOrOperationList node)
    {
        showDebug("outAOrOperationList: factor = " + node.getFactor().toString() + " operationList = " + node.getOperationList().toString());
        ScriptVariable varRight = getOperands().pop();
        ScriptVariable varLeft = getOperands().pop();
        ScriptVariable result = new ScriptVariable(node.toString().trim(), varLeft.toBoolean() || varRight.toBoolean());
        getOperands().push(result);
    }


    /**
     * The value callback already pushed the operand, so nothing is left to do.
     */
    public void outAValueFactor(AValueFactor node)
    {
        showDebug("outAValueFactor: " + node.getValue().toString() + ".");
    }


    /**
     * The comparison result is pushed as the string "true" or "false" rather than a Boolean, and
     * it is also stored under the node's text.
     */
    public void outAEqualFactor(AEqualFactor node)
    {
        showDebug("outAEqualFactor: operator: " + node.getEqual().getText() + " value: " + node.getValue().toString() + ".");
        ScriptVariable varRight = getOperands().pop();
        ScriptVariable varLeft = getOperands().pop();
        boolean cmpResult = getNodeComp().compare(varLeft, "==", varRight);
        ScriptVariable result = new ScriptVariable(node.toString(), Boolean.toString(cmpResult));
        getOperands().push(result);
        setNode(node, result);
    }


    /**
     * Same pattern as the equality callback, with the operator string "!=".
     */
    public void outANotEqualFactor(ANotEqualFactor node)
    {
        showDebug("outANotEqualFactor: operator: " + node.getNotEqual().getText() + " value: " + node.getValue().toString() + ".");
        ScriptVariable varRight = getOperands().pop();
        ScriptVariable varLeft = getOperands().pop();
        boolean cmpResult = getNodeComp().compare(varLeft, "!=", varRight);
        ScriptVariable result = new ScriptVariable(node.toString(), Boolean.toString(cmpResult));
        getOperands().push(result);
        setNode(node, result);
    }


    /**
     * Compares left against right with ">", where left is the value pushed earlier.
     */
    public void outAGreaterThanFactor(AGreaterThanFactor node)
    {
        showDebug("outAGreaterThanFactor: operator: " + node.getGreaterThan().getText() + " value: " + node.getValue().toString() + ".");
        ScriptVariable varRight = getOperands().pop();
        ScriptVariable varLeft = getOperands().pop();
        boolean cmpResult = getNodeComp().compare(varLeft, ">", varRight);
        ScriptVariable result = new ScriptVariable(node.toString(), Boolean.toString(cmpResult));
        getOperands().push(result);
        setNode(node, result);
    }


    /**
     * Same pattern with ">=", and the result is again a string value.
     */
    public void outAGreaterThanOrEqualFactor(AGreaterThanOrEqualFactor node)
    {
        showDebug("outAGreaterThanOrEqualFactor: operator: " + node.getGreaterThanOrEqual().getText() + " value: " + node.getValue().toString() + ".");
        ScriptVariable varRight = getOperands().pop();
        ScriptVariable varLeft = getOperands().pop();
        boolean cmpResult = getNodeComp().compare(varLeft, ">=", varRight);
        ScriptVariable result = new ScriptVariable(node.toString(), Boolean.toString(cmpResult));
        getOperands().push(result);
        setNode(node, result);
    }


    /**
     * Same pattern with "<".
     */
    public void outALessThanFactor(ALessThanFactor node)
    {
        showDebug("outALessThanFactor: operator: " + node.getLessThan().getText() + " value: " + node.getValue().toString() + ".");
        ScriptVariable varRight = getOperands().pop();
        ScriptVariable varLeft = getOperands().pop();
        boolean cmpResult = getNodeComp().compare(varLeft, "<", varRight);
        ScriptVariable result = new ScriptVariable(node.toString(), Boolean.toString(cmpResult));
        getOperands().push(result);
        setNode(node, result);
    }


    /**
     * Same pattern with "<=".
     */
    public void outALessThanOrEqualFactor(ALessThanOrEqualFactor node)
    {
        showDebug("outALessThanFactor: operator: " + node.getLessThanOrEqual().getText() + " value: " + node.getValue().toString() + ".");
        ScriptVariable varRight = getOperands().pop();
        ScriptVariable varLeft = getOperands().pop();
        boolean cmpResult = getNodeComp().compare(varLeft, "<=", varRight);
        ScriptVariable result = new ScriptVariable(node.toString(), Boolean.toString(cmpResult));
        getOperands().push(result);
        setNode(node, result);
    }


    /**
     * The right operand is the divisor: a stack of [7, 2] gives operate(7, "/", 2).
     */
    public void outADivFactor(ADivFactor node)
    {
        showDebug("outADivFactor: operator: "  + node.getDiv().getText() + " value: " + node.getValue().toString() + ".");
        ScriptVariable varRight = getOperands().pop();
        ScriptVariable varLeft = getOperands().pop();
        ScriptVariable result = getNodeOp().operate(varLeft, "/", varRight);
        getOperands().push(result);
    }


    /**
     * Multiplies through NodeOperate; the result replaces both operands on the stack.
     */
    public void outAMultFactor(AMultFactor node)
    {
        showDebug("outAMultFactor: operator: "  + node.getMult().getText() + " value: " + node.getValue().toString() + ".");
        ScriptVariable varRight = getOperands().pop();
        ScriptVariable varLeft = getOperands().pop();
        ScriptVariable result = getNodeOp().operate(varLeft, "*", varRight);
        getOperands().push(result);
    }


    /**
     * A stack of [7, 2] gives operate(7, "%", 2), with the left value as the dividend.
     */
    public void outAModFactor(AModFactor node)
    {
        showDebug("outAModFactor: operator: "  + node.getMod().getText() + " value: " + node.getValue().toString() + ".");
        ScriptVariable varRight = getOperands().pop();
        ScriptVariable varLeft = getOperands().pop();
        ScriptVariable result = getNodeOp().operate(varLeft, "%", varRight);
        getOperands().push(result);
    }


    /**
     * The operator string "&" is passed whatever the token text is, and the result replaces both
     * operands.
     */
    public void outAConcaFactor(AConcaFactor node)
    {
        showDebug("outACancaFactor: operator: "  + node.getConca().getText() + " value: " + node.getValue().toString() + ".");
        ScriptVariable varRight = getOperands().pop();
        ScriptVariable varLeft = getOperands().pop();
        ScriptVariable result = getNodeOp().operate(varLeft, "&", varRight);
        getOperands().push(result);
    }


    /**
     * Argument text that starts with "@" marks an object reference whose ScriptObject entry was
     * stored by outAObjectArgvalue, and the wrapped object is appended. Other arguments append
     * their ScriptVariable entry itself.
     */
    public void outASimpleargArguments(ASimpleargArguments node)
    {
        showDebug("outASimpleargArguments: " + node.getArgvalue() + ".");
        if(node.getArgvalue() != null && node.getArgvalue().toString().startsWith("@")) {
            ScriptObject obj =  getNodeAsScriptObject(node.getArgvalue());
            if(obj != null){
                getArguments().add(obj.getObject());
            }
        } else {
            if(node.getArgvalue() != null) {
                ScriptVariable var = getNode(node.getArgvalue());
                if(var != null) {
                    getArguments().add(var);
                }
            }
        }
    }


    /**
     * The nested argument list finishes before this node, so its values are already in the list
     * before this node appends its own.
     */
    public void outAMultiargArguments(AMultiargArguments node)
    {
        showDebug("outAMultiargArguments: " + node.getArgvalue() + ", Args: " + node.getArguments() + ".");
        // Handle the Argument list.
        String name = node.getArguments().toString();
        // Re-stores the nested list's entry under this node's text, so an enclosing list can look
        // it up by its own child. Text that starts with "@" is an object entry and is stored
        // without renaming.
        if(name.startsWith("@")) {
            ScriptObject scriptObject = getNodeAsScriptObject(name);
            setNode(node, scriptObject);
        } else {
            ScriptVariable scriptToken = getNode(node.getArguments());
            scriptToken.setName(node.toString().trim());
            setNode(node, scriptToken);
        }

        // Append this node's own argument value.
        if(node.getArgvalue() != null && node.getArgvalue().toString().startsWith("@")) {
            ScriptObject obj =  getNodeAsScriptObject(node.getArgvalue());
            if(obj != null){
                getArguments().add(obj.getObject());
            }
        } else {
            if(node.getArgvalue() != null) {
                ScriptVariable var = getNode(node.getArgvalue());
                if(var != null) {
                    getArguments().add(var);
                }
            }
        }
    }



    /**
     * The literal is passed through toBoolean and rebuilt as a Boolean-valued variable, which is
     * both stored and pushed.
     */
    public void outABooleanValue(ABooleanValue node)
    {
        showDebug("outABooleanValue. " + node.getBooleanLiteral() + ".");
        ScriptVariable scriptToken = new ScriptVariable(node.toString().trim(), node.getBooleanLiteral());
        Boolean eval = scriptToken.toBoolean();
        scriptToken = new ScriptVariable(node.toString().trim(), eval);
        setNode(node, scriptToken);
        getOperands().push(scriptToken);
    }


    /**
     * A trailing L or l selects Long, so "42L" becomes Long 42; otherwise the text is an Integer.
     * Integer.parseInt throws NumberFormatException for text outside the int range, such as
     * "3000000000" written without the suffix.
     */
    public void outANumberValue(ANumberValue node)
    {
        showDebug("outANumberValue. " + node.getNumber() + ".");
        String number = node.getNumber().getText();
        if(number.endsWith("L") || number.endsWith("l")) {
            ScriptVariable scriptToken = new ScriptVariable(node.toString().trim(), new Long(Long.parseLong(number.substring(0, number.length()-1))));
            getOperands().push(scriptToken);
            setNode(node, scriptToken);
        } else {
            ScriptVariable scriptToken = new ScriptVariable(node.toString().trim(), new Integer(Integer.parseInt(node.getNumber().getText())));
            getOperands().push(scriptToken);
            setNode(node, scriptToken);
        }
    }


    /**
     * Parsed with Float.parseFloat, then stored and pushed like the other literals.
     */
    public void outAFloatValue(AFloatValue node)
    {
        showDebug("outAFloatValue. " + node.getFloat() + ".");
        ScriptVariable scriptToken = new ScriptVariable(node.toString().trim(), new Float(Float.parseFloat(node.getFloat().getText())));
        setNode(node, scriptToken);
        getOperands().push(scriptToken);
    }


    /**
     * An unknown variable is not an error here: a new ScriptVariable that carries only the name is
     * used instead. Either way the token is named after the trimmed variable text before it is
     * stored and pushed.
     */
    public void outAVariableValue(AVariableValue node)
    {
        showDebug("outAVariableValue: " + node.getScriptVariable() + ".");
        ScriptVariable scriptToken = null;
        String variableName = node.getScriptVariable().getText().trim();
        if(isContextScriptVariable(variableName)) {
            scriptToken = getContextScriptVariable(variableName);
        } else {
            scriptToken = new ScriptVariable(variableName);
        }
        scriptToken.setName(variableName);
        setNode(node, scriptToken);
        getOperands().push(scriptToken);
    }


    /**
     * The identifier's text becomes the string value of the token.
     */
    public void outAIdentifierValue(AIdentifierValue node)
    {
        showDebug("outAIdentifierValue: " + node.getIdentifier() + ".");
        ScriptVariable scriptToken = new ScriptVariable(node.toString().trim(), node.getIdentifier().getText().trim());
        setNode(node, scriptToken);
        getOperands().push(scriptToken);
    }


    /**
     * The inner expression's result was already popped by outAOperationExpressionExpressionList,
     * so this push puts back the one operand that the enclosing operator expects.
     */
    public void outAExpressionValue(AExpressionValue node)
    {
        showDebug("outAExpressionValue: " + node.getExpressionList() + ".");
        // Put the paren's value on the stack to 'simulate' a value. It must be at the top of the stack!!
        ScriptVariable scriptToken = new ScriptVariable(node.toString().trim());
        scriptToken.setValue(getNode(node.getExpressionList()).getValue());
        setNode(node, scriptToken);
        getOperands().push(scriptToken);
    }


    /**
     * Quotes are removed only when both ends carry one, then the escapes are replaced; for
     * example, the source text "ab\n" in quotes becomes ab followed by a newline.
     */
    public void outAStringValue(AStringValue node)
    {
        showDebug("outAStringValue: " + node.getString() + ".");
        String value = node.getString().getText().trim();
        // Peel off wrapping quotes if they are present.
        if(value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length()-1); // Peel off swirl quotes.
        }
        // Replace escape sequences with the actual characters.
        value = replaceEscapeCharacters(value);
        ScriptVariable scriptToken = new ScriptVariable(node.toString().trim(), value, true);
        setNode(node, scriptToken);
        getOperands().push(scriptToken);
    }


    /**
     * AEvaluationValue
     */
    public void outAEvaluationValue(AEvaluationValue node)
    {
        // Evaluation callbacks store their result without pushing it, and this pushes that value
        // so it can take part in an operation. It does not store an entry under its own key.
        showDebug("outAEvaluationValue: " + node.getEvaluation() + ".");
        ScriptVariable scriptToken = new ScriptVariable(node.toString().trim());
        scriptToken.setValue(getNode(node.getEvaluation()).getValue());
        getOperands().push(scriptToken);
    }


    /**
     * The child value callback has already stored and pushed the value.
     */
    public void outAValueArgvalue(AValueArgvalue node)
    {
        showDebug("outAValueArgvalue: Ignore.");
        // Do nothing, this just passes up to the parent with the node processed.
    }


    /**
     * An unknown object name fails with InvalidScriptVariableException. A known object is stored
     * under this node's text, which is where the "@" branches of the argument callbacks find it.
     */
    public void outAObjectArgvalue(AObjectArgvalue node)
    {
        showDebug("outAObjectArgvalue: " + node.getObjectVariable().getText().trim() + ".");
        String name = node.getObjectVariable().getText().trim();
        if(!getNodeVar().isObjectVariable(name)){
            throw new InvalidScriptVariableException(logString(LogMessages.SCRIPT_OBJECT_NOT_FOUND_ERROR, name));
        }
        ScriptObject obj = getNodeVar().getObjectVariable(name);
        setNode(node, obj);
    }


    /**
     * Uses the same conversion as outABooleanValue: the literal is passed through toBoolean, then
     * stored and pushed.
     */
    public void outATrueBooleanLiteral(ATrueBooleanLiteral node)
    {
        showDebug("outATrueBooleanLiteral. " + node.getTrue() + ". Not used.");
        ScriptVariable scriptToken = new ScriptVariable(node.toString().trim(), node.getTrue());
        Boolean eval = scriptToken.toBoolean();
        scriptToken = new ScriptVariable(node.toString().trim(), eval);
        setNode(node, scriptToken);
        getOperands().push(scriptToken);
    }


    /**
     * Same conversion as the true literal, applied to the false token.
     */
    public void outAFalseBooleanLiteral(AFalseBooleanLiteral node)
    {
        showDebug("outAFalseBooleanLiteral. " + node.getFalse() + ". Not used.");
        ScriptVariable scriptToken = new ScriptVariable(node.toString().trim(), node.getFalse());
        Boolean eval = scriptToken.toBoolean();
        scriptToken = new ScriptVariable(node.toString().trim(), eval);
        setNode(node, scriptToken);
        getOperands().push(scriptToken);
    }


    /**
     * Delegates to nodeVar, which exists only after initialize.
     */
    private ScriptVariable getContextScriptVariable(String variableName) {
        return getNodeVar().getScriptVariable(variableName);
    }


    /**
     * Name lookup in the context, through nodeVar.
     */
    private boolean isContextScriptVariable(String variableName) {
        return getNodeVar().isScriptVariable(variableName);
    }


    /**
     * Object-variable lookup through nodeVar; it is used by the object-exists evaluation.
     */
    private boolean isContextScriptObject(String variableName) {
        return getNodeVar().isObjectVariable(variableName);
    }


    /**
     * Writes only while verbose is set, adding a fixed class prefix to each message.
     */
    private void showDebug(String message)
    {
        if(isVerbose()) {
            logDebug(LogMessages.PARSING_DEBUG, "  ParserEvaluator: " + message);
        }
    }


    /**
     * Logs through the LogDispatcher singleton at debug level.
     */
    private void logDebug(LogMessages logRef, Object... params) {
        LogDispatcher.getInstance().logDebug(logRef, params);
    }


    /**
     * Formats a log message's text, which is used as the message of thrown exceptions.
     */
    private String logString(LogMessages logRef, Object... params) {
        return LogDispatcher.logString(logRef, params);
    }


    /**
     * Returns the processor for the last recorded action, or null when that action has no
     * registered key. Before any statement callback has run, evalAction is null and getEvalAction
     * throws NullPointerException.
     */
    public AbstractStatementProcessor getProcessor()
    {
        return getProcessors().get(getEvalAction());
    }


    /**
     * Trims the stored keyword, so surrounding spaces in token text do not affect the lookup.
     */
    private String getEvalAction()
    {
        return evalAction.trim();
    }


    private InterpreterContext getInterpreterContext()
    {
        return interpreterContext;
    }


    private void setInterpreterContext(InterpreterContext interpreterContext)
    {
        this.interpreterContext = interpreterContext;
    }


    private ObjectOrientedAction getOoAction()
    {
        return ooAction;
    }


    private NodeVariable getNodeVar()
    {
        return nodeVar;
    }

    private void setNodeVar(NodeVariable nodeVar)
    {
        this.nodeVar = nodeVar;
    }


    private static NodeCompare getNodeComp()
    {
        return nodeComp;
    }


    private static NodeOperate getNodeOp()
    {
        return nodeOp;
    }


    private Map<String, AbstractStatementProcessor> getProcessors()
    {
        return processors;
    }


    private void setEvalAction(String evalAction)
    {
        this.evalAction = evalAction;
    }


    private Map<String, Object> getNodes()
    {
        return nodes;
    }


    private ArrayList<Object> getArguments()
    {
        return arguments;
    }


    /**
     * Turns showDebug output on or off for later callbacks.
     */
    public void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
    }


    private boolean isVerbose()
    {
        return verbose;
    }


    private Stack<ScriptVariable> getOperands()
    {
        return operands;
    }


    /**
     * Scans the text left to right and turns backslash pairs into the characters they name,
     * advancing past each pair as a unit.
     */
    private String replaceEscapeCharacters(String input)
    {
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        while(i < input.length()) {
            // The length check sends a trailing lone backslash to the else branch, which keeps it
            // as a literal character.
            if(input.charAt(i) == '\\' && input.length() > i+1) { // Be sure we don't go past the end.
                switch (input.charAt(i + 1)) {
                    case '\"':
                        buffer.append("\"");
                        i = i + 2;
                        break;
                    case '\\':
                        buffer.append("\\");
                        i = i + 2;
                        break;
                    case 'b':
                        buffer.append("\b");
                        i = i + 2;
                        break;
                    case 'f':
                        buffer.append("\f");
                        i = i + 2;
                        break;
                    case 'n':
                        buffer.append("\n");
                        i = i + 2;
                        break;
                    case 'r':
                        buffer.append("\r");
                        i = i + 2;
                        break;
                    case 't':
                        buffer.append("\t");
                        i = i + 2;
                        break;
                    case 'u':
                        if(input.length() > i+5) {
                            String unicode = input.substring(i+2, i+6);
                            int u = Integer.valueOf(unicode, 16);
                            buffer.append(Character.toChars(u));
                            i = i + 6;
                        } else {
                            // Fewer than four characters after the u fail parsing instead of being
                            // copied through.
                            throw new FailedToParseScriptException("Invalid format of escape 'u'");
                        }
                        break;
                // An unknown escape such as \q appends only the backslash and advances by one; the
                // next pass appends the q, so the pair is kept exactly as written.
                default:
                        buffer.append(input.charAt(i++));
                        break;
                }
            } else {
                buffer.append(input.charAt(i++));
            }
        }
        return buffer.toString();
    }

}
