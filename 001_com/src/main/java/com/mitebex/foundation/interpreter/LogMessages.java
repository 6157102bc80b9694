/*
 * Defines the fixed catalogue of interpreter log messages, each constant carrying one message
 * pattern that it exposes through the shared logging interface's getLogMessage. Patterns use
 * positional placeholders {0}, {1} and {2}, so wherever a constant is formatted the arguments must
 * be passed in that index order and number. The messages cover parsing and block matching, script
 * and variable repositories, interpreter state changes, and cache and pool sizes.
 */
package com.mitebex.foundation.interpreter;

/**
 * Log messages:
 * Messages for interpreter logging except the script logging.
 */
public enum LogMessages
implements com.mitebex.foundation.log.LogMessages {

	/**
	 * Carries no placeholder, so the pattern is logged exactly as written.
	 */
	INTERPRETER_INTERNAL_ERROR("Interpreter internal error"),
	PREPROCESSOR_ERROR("Pre-parsing error {0}"),
	PARSING_ERROR("Parsing error {0}"),
	/**
	 * Paired with EXCEPTION below: both show one value at {0}, and only the constant distinguishes
	 * an exception the script expected from one it did not.
	 */
	EXCEPTION_THEN_RETRY("Expected exception raised {0}"),
	EXCEPTION("Exception raised {0}"),
	OPERATION_ERROR("Operation {0} is invalid"),
	EMPTY_ASSIGNEE_NAME_ERROR("Empty assignee name in the assignment statement"),
	CONTEXT_NOT_SET_ERROR("Script context is not set"),
	CONTEXT_NOT_IN_DATASTORE_ERROR("Cannot get script context from data store for non-persistent interpreter"),
	CONTEXT_SAVE_ERROR("Failed to save the script context. Exception {0}"),
	CONTEXT_RESTORE_ERROR("Failed to restore the script context. Exception {0}"),
	SCRIPT_RUN("Script runs [{0}]"),
	SCRIPT_NOT_SET_ERROR("Script is not set"),
	SCRIPT_EMPTY_ERROR("Empty script"),	
	/**
	 * APXML stays as written in the text; {0} carries the detail appended after the colon.
	 */
	SCRIPT_XML_ERROR("Invalid APXML script: {0}"),
	SCRIPT_NOT_FOUND_ERROR("Unknown script {0}"),
	SCRIPT_EMPTY_NAME_ERROR("Empty script name"),
	SCRIPT_SET_TWICE_ERROR("Script already defined. Can only be set once"),
	SCRIPT_FAIL_TO_READ_ERROR("Failed to read script document from file. Exception {0}"),
	SCRIPT_MISSING_ID_ERROR("Script document is missing identification id."),
	SCRIPT_MISSING_VERSION_ERROR("Script document is missing identification version"),
	SCRIPT_MISSING_CATEGORY_ERROR("Script document is missing identification category"),
	SCRIPT_MISSING_NAME_ERROR("Script document is missing identification name"),
	SCRIPT_MISSING_SCRIPT_ERROR("Script document is missing script"),
	SCRIPT_INVALID_RUNLEVEL_ERROR("Script document has invalid run level number"),
	/**
	 * {0} is the expected root element name, so the message states what the root should be rather
	 * than what was found.
	 */
	SCRIPT_INVALID_ROOT_ERROR("Invalid script document, message root should be {0}"),
	SCRIPT_INVALID_DOCUEMNT_ERROR("Invalid script document."),
	SCRIPT_MISSING_IDENTIFICATION_ERROR("Script document is missing identification"),
	SCRIPT_OBJECT_EMPTY_ID_ERROR("Empty script object process ID"),
	SCRIPT_OBJECT_EMPTY_NAME_ERROR("Empty script object name"),
	SCRIPT_OBJECT_NOT_FOUND_ERROR("Can not find script object {0}"),
	SCRIPT_OBJECT_PROCESS_ID_NOT_SET_ERROR("Script object process ID is not set"),
	SCRIPT_OBJECT_SAVE_ERROR("Failed to save the script object. Exception {0}"),
	SCRIPT_OBJECT_RESTORE_ERROR("Failed to restore the script object. Exception {0}"),
	SCRIPT_OBJECT_INVALID_ERROR("Invalid script object"),
	SCRIPT_OBJECT_SHARABLE_ERROR("Sharable script object can not be reassigned or re-added"),
	SCRIPT_OBJECT_CAN_NOT_USE_ERROR("Script object is null. Can not be added to interpreter"),
	SCRIPT_OBJECT_CAN_NOT_SET_ERROR("Script object is null. Can not be added to script context"),
	/**
	 * The repository add and remove messages come in pairs; the object forms take one bracketed
	 * name at {0}, the variable forms two bracketed values at {0} and {1}.
	 */
	SCRIPT_OBJECT_ADD_2_REPOSITORY("Add script object [{0}] to repository"),
	SCRIPT_OBJECT_REMOVE_FROM_REPOSITORY("Remove script object [{0}] from repository"),
	SCRIPT_VAR_ADD_2_REPOSITORY("Add script variable [{0}][{1}] to repository"),
	SCRIPT_VAR_REMOVE_FROM_REPOSITORY("remove script variable [{0}][{1}] from repository"),
	SCRIPT_VAR_ERROR("Exception raised in the script variable operation. Exception{0}"),
	SCRIPT_VARIABLE_NOT_FOUND_ERROR("Can not find script variable {0}"),
	SCRIPT_VARIALBE_INVALID_ERROR("Invalid script variable."),
	SCRIPT_VARIABLE_NAME_EMPTY_ERROR("Empty script variable name"),
	SCRIPT_VARIABLE_UNWRITABLE_ERROR("Script variable {0} is write-protect"),
	SCRIPT_VARIABLE_SWITCH_ERROR("Script variable {0} is write-protect. Can't switch to writable"),
	/**
	 * The accepted kinds are spelled out in the text itself; {0} is meant for what was actually
	 * supplied, shown in parentheses after that list.
	 */
	SCRIPT_VARIABLE_INVALID_TYPE_ERROR("The value of script variable must be long, integer, string or boolean (was {0})"),
	SCRIPT_VARIABLE_INVALID_NAME_ERROR("Invalid the name of script variable"),
	INTER_ID_EMPTY_ERROR("Empty script interpreter ID"),
	INTER_SCRIPT_REDEFINE_ERROR("The script is not allowed to be redefined"),
	INTER_NO_SCRIPT_ERROR("No script is being interpreted"),
	INTER_RESET_ERROR("Interpreter is running. Can not reset the interpreter"),
	INTER_PAUSE_ERROR("Interpreter is terminated. Can not pause the interpreter"),
	INTER_USAGE_ERROR("Interpreter is closed. Can not be reused"),
	INTER_PROCESSING_ERROR("Interpreter is interpreting the script. Can not accepts the command"),
	INTER_SYNC_PAUSE_ERROR("Cannot call pause on a synchronous interpreter"),
	INTER_SYNC_RESET_ERROR("Cannot call rest on a synchronous interpreter"),
	/**
	 * Three arguments in order: the line, the exception, then the script stack, which begins on a
	 * new line because of the embedded newline.
	 */
	INTER_EXECUTE_ERROR("Error executing line [{0}]. Exception: {1}. Script stack:\n{2}"),
	INTER_EXECUTE_EXPECTED_ERROR("Expected Error: Script line {0}. Content [{1}] Exception: {2}"),
	/**
	 * Multi-line layout: a heading, then {0} as the line number and {1} as the bracketed content
	 * on indented rows, then {2} and {3} joined by a colon on the last row.
	 */
	INTER_EXECUTE_FORMAT_ERROR("Error detected:\n    Line {0}\n    Content: [{1}]\n    {2}: {3}"),
	INTER_UNKNOWN_STATEMENT_ERROR("Unknown statement in line [{0}]"),
	INTER_TRY_ADD_DUPLICATE_SCRIPT_ERROR("Script {0} already in the interpreter. It can not be added"),
	INTER_CAN_NOT_ADD_REMOVE("Script {0} is being processed. Can not add or remove the subscript with the same name"),
	INTER_RUN_LINE("Interpreter Runs: {0}"),	
	OBJECT_REP_NOT_SET_ERROR("Object repository is not set"),
	OO_CLASS_NAME_EMPTY_ERROR("Empty class name"),
	OO_INVALID_CONSTRUCTOR_ERROR("Constructor for {0} is not found"),
	OO_METHOD_NAME_EMPTY_ERROR("Empty method name"),
	/**
	 * {0} sits before the double colon, {1} before the parentheses and {2} inside them, so three
	 * arguments are needed.
	 */
	OO_METHOD_CANNOT_FOUND_ERROR("Method {0}::{1}({2}) is not found"),
	OO_METHOD_NAME_NOT_SET_ERROR("method name is not set"),
	OO_OBJECT_NAME_NOT_SET_ERROR("Object name is not set"),
	OO_VARIABLE_NAME_NOT_SET_ERROR("Script variable name is not set"),
	OO_RETUEN_NULL_ERROR("Can not return 'null' from the method call"),
	/**
	 * Takes two arguments, constructor name and argument list, whereas OO_METHOD_ARG_CONTAIN_NULL
	 * below needs a third for the owner before the double colon.
	 */
	OO_CONSTRUCTOR_ARG_CONTAIN_NULL("Constructor {0}({1}) arguments contain null value"),
	OO_METHOD_ARG_CONTAIN_NULL("Method {0}::{1}({2}) arguments contain null value"),
	STMENT_ASSIGNEE_NOT_SET_ERROR("Assignee is not set"),
	STMENT_EMPTY_LABEL("Empty name of the label"),
	STMENT_PRINT_PARAM_NOT_SET_ERROR("Print parameter is not set"),
	STMENT_DURATION_ERROR("Invalid duration {0} specified"),
	STMENT_SLEEP_PARAM_NOT_SET_ERROR("The parameter for 'sleep' statement is not set"),
	STMENT_UNTIL_VAR_ERROR("'until' statement error. Script variable {0} dose not exist"),
	STMENT_UNTIL_PARAM_NOT_SET_ERROR("The parameter for 'until' statement is not set"),
	STMENT_WAIT_PARAM_NOT_SET_ERROR("The parameter for 'wait' statement is not set"),
	STMENT_IF_MISMATCH_ERROR("Mismatched if/else-if/else/endif"),
	STMENT_BLOCK_NOT_SET_ERROR("The layout of the block script line is not set"),
	STMENT_JUMP_NOT_SET_ERROR("The layout of the jump script line handler is not set"),
	STMENT_EMPTY_ERROR("Empty statement"),
	/**
	 * The messages from here to STMENT_ENDWHILE_NO_MATCH_ERROR separate a closing keyword with no
	 * opener at all from one whose opener is of another kind, so each mismatch case has its own
	 * text.
	 */
	STMENT_WITHOUT_IF_ERROR("'else' with no previous 'if' block"),
	STMENT_IF_ELSE_MISMATCH_ERROR("'else' does not match 'if' in previous block"),
	STMENT_ENDIF_WITHOUT_IF_ERROR("'endif' with no previous 'if' block"),
	STMENT_ENDIF_CLOSE_FOR_ERROR("'endif' cannot close a 'for' block"),
	STMENT_ENDFOR_NO_FOR_ERROR("'endfor' with no previous 'for' block"),
	STMENT_ENDFOR_NO_MATCH_ERROR("'endfor' does not match 'for' in previous block"),
	STMENT_WHILE_MISMATCH_ERROR("Mismatched while/endwhile"),
	STMENT_IFFOR_NO_CLOSE_ERROR("if or for block is not closed"),
	STMENT_ENDWHILE_NO_WHILE_ERROR("'endwhile' with no previous 'while' block"),
	STMENT_ENDWHILE_NO_MATCH_ERROR("'endwhile' does not match 'while' in previous block"),
	STMENT_DUPLICATE_LABEL_ERROR("Duplicate label: {0}"),
	/**
	 * {0} names the label; the text states that labels are refused inside a for or if block.
	 */
	STMENT_LABEL_IN_BLOCK_ERROR("label: {0} in the middle of for-if block is not allowed"),
	STMENT_GOSUB2MAIN_ERROR("Can not call main subroutine"),
	STMENT_GOSUB_LABEL_NOT_FOUND_ERROR("Can not find label: {0}"),
	STMENT_GOSUB_LABEL_NOT_MATCH_ERROR("return/label does not match "),
	STMENT_NO_MAIN_ERROR("Can not find label 'main'"),
	STMENT_EMPTY_CLASS_NAME("Empty import class name"),
	STAMENT_CALL_NONAME_ERROR("Empty identifier in call statement"),
	STAMENT_CALL_NOVAR_ERROR("The variable {0} does not exist in call statement"),
	STMENT_FORMAT_NO_FORMAT_STRING("Format string can not be empty"),
	NODE_VARIABLE_NOT_SET_ERROR("Node variable is not set"),	
	ERROR_EXECUTE_FAILED("Call to execute method failed for id {0} with exception : {1}"),
	ERROR_CONFIGURING_LOGGER("Configuring script logger failed : {0}"),	
	INTER_UPDATE_WARNING("Update {0} ignored. Script Interpreter not in blocked state."),
	EXECUTE_TIMEOUT("Call to execute method timed out for id {0}"),
	/**
	 * Three placeholders: the state, the interpreter id in brackets, then the scripts.
	 */
	STATE_TRACE("Interpreter State: {0} id: [{1}] scripts: {2}"),
	PARSING_DEBUG("{0}"),
	/**
	 * {0} is the current object count and {1} the maximum; TOO_MANY_OBJECTS_IN_CACHE repeats this
	 * wording after its own leading sentence.
	 */
	NUMBER_OBJECTS_IN_CACHE("The number objects in cache is {0}, Max should be {1}"),
	NUMBER_TASKS_IN_FACILITATOR("The number tasks in facilitator is {0}"),
	NUMBER_INTER_IN_FACILITATOR("The number interpreters in facilitator is {0}"),
	FLUSH_OBJECTS("Flush objects: {0}"),
	FLUSH_OBJECTS_DONE("Flush objects: {0} done"),
	TOO_MANY_OBJECTS_IN_CACHE("Too many objects in the script object cache. The number objects in cache is {0}, Max should be {1}. "),
	TOO_MANY_SCRIPT_TASKS("Too many script tasks. The number of script tasks is {0}"),
	TOO_MANY_ACTIVE_INTER("Too many interpreters. The number of interpreters is {0} "),
	TASKS_IN_TASK_POOL("Current tasks in the task pool: {0}"),
	INTER_IN_INTER_POOL("Current interpreters in the interpreter pool: {0}"),
	 
	/**
	 * {0} is the script object and {1} the variable, in that order, unlike
	 * SCRIPT_VARIABLE_UNWRITABLE_ERROR, which names only the variable.
	 */
	INMUTALBE_SCRIPT_OBJECT("Script object {0} is immutable. Can not modify script variable {1}"), 
	CANNOT_CREATE_LOG("Can not create log {0}."),
	/**
	 * {0} is the log that could not be created and {1} the existing one used in its place.
	 */
	CANNOT_CREATE_LOG_USING_OLD("Can not create log {0}. Use old one {1}"), 
	LOG_FAILED("Can not write to script log. Exception {0}"),
	
	/**
	 * DUPLI_VAR and EMPTY_VAR both take the variable name at {0}, one for a name already present
	 * and one for a name that does not exist.
	 */
	DUPLI_VAR("Variable {0} existed already"),
	EMPTY_VAR("Variable {0} does not exist"),
	
	INVALID_CALL_STACK("Empty call stack"),
	SCRIPT_PRINT_STATEMENT("Printed by script: {0}"),
	GLOBAL_CONSTANT_UNDEFINED("Global Constant {0} is undefined"),
	/**
	 * {0} is the deprecated method and {1} its replacement; the surrounding sentences are logged
	 * verbatim around them.
	 */
	DEPRECATED_METHOD("The {0} method has been deprecated, and will not be supported in future releases. Instead, use the {1} method to retrieve the value of a constant."),
	
	/**
	 * The lone semicolon ends the constant list, letting every constant above keep a trailing
	 * comma so new messages can be appended without editing the previous line.
	 */
	;
	
	// the log message
	private String logMessage;
	
	/**
	 * Runs once per constant when the enum class loads; since setLogMessage is private and called
	 * only here, the pattern cannot change afterwards.
	 */
	private LogMessages(String logMessage) {
		setLogMessage(logMessage);
	}
	
	/**
	 * Return message to be logged
	 * @return the log message
	 */
	@Override
	public String getLogMessage() {
		// Returns the raw pattern with placeholders unfilled, so callers see {0} literally unless
		// they format it themselves.
		return this.logMessage;
	}
	
	/**
	 * Set the log message
	 * 
	 * @param logMessage the log message
	 */
	private void setLogMessage(String logMessage) {
		// Private, so no code outside this enum can relabel a constant at runtime.
		this.logMessage = logMessage;
	}
}
