/*
 * Loads two scripts from XML documents, runs the main one, which calls the other, through a
 * transient interpreter, and captures what print writes to System.out. The default script object
 * has to be added before interpreting, since it holds the $ variables. A second test expects
 * loading to fail on a line that does not parse.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreter;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.script.InvoqScript;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Runs a script through the lexer, parser, evaluator and statement processors as the interpreter
 * factory builds them.
 */
public class TransientScriptInterpreterTest {

    /**
     * The script sits inside XML, so the scripts below write < and & as &lt; and &amp;.
     */
    private static String document(String name, String script) {
        return "<invoqscript><identification id=\"" + name + "\" version=\"1\" category=\"test\" name=\""
            + name + "\"/><script>" + script + "</script></invoqscript>";
    }

    @Test
    public void runsAssignmentLoopConditionCallAndPrint() throws Exception {
        ScriptFactoryImpl factory = new ScriptFactoryImpl();
        ScriptInterpreter interpreter = factory.createTransientInterpreter();
        // Script variables ($name) live in the default script object (@script).
        interpreter.addScriptObject(new DefaultScriptObject());

        InvoqScript main = factory.createScript();
        // The loop adds $i * 2 for $i from 0 to 3, so $sum = 0 + 2 + 4 + 6 = 12 and the IF branch
        // prints "sum 12".
        main.initialize(document("main",
            "main:\n"
            + "$i = 0\n"
            + "$sum = 0\n"
            + "WHILE ( $i &lt; 4 )  # add 0..3\n"
            + "  $sum = $sum + $i * 2\n"
            + "  $i = $i + 1\n"
            + "ENDWHILE\n"
            + "IF ( $sum == 12 )\n"
            + "  print \"sum \" &amp; $sum\n"
            + "ELSE\n"
            + "  print \"wrong \" &amp; $sum\n"
            + "ENDIF\n"
            + "call sub\n"
            + "print \"back\"\n"));
        InvoqScript sub = factory.createScript();
        sub.initialize(document("sub", "main:\nprint \"in sub\"\n"));

        // print writes to System.out, so output is redirected here and restored in finally even if
        // interpreting throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        StateEvent event;
        try {
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            interpreter.setScript(main);
            // The subscript is registered so that "call sub" in the main script can find it.
            interpreter.addSubscript(sub);
            event = interpreter.interpret();
        } finally {
            System.setOut(out);
        }

        assertNull(event.getErrorException());
        assertEquals(ScriptInterpreterState.TERMINATED, event.getState());
        // Removing \r makes the comparison hold whatever line separator the platform uses.
        assertEquals("sum 12\nin sub\nback\n", printed.toString("UTF-8").replace("\r", ""));
    }

    @Test(expected = FailedToParseScriptException.class)
    public void scriptWithALineThatDoesNotParseIsRefusedOnLoad() throws Exception {
        InvoqScript main = new ScriptFactoryImpl().createScript();
        // "$i = $i +" lacks its right operand, so initialize throws before the script can run.
        main.initialize(document("main", "main:\n$i = 1\n$i = $i +\nprint $i\n"));
    }
}
