/*
 * Maps each token class to a fixed integer by visiting the token: a caller applies an instance to
 * a token, the token's apply calls the matching case method, and that method stores the token's
 * number in index. The 57 overrides assign 0 through 56 with no gaps or repeats, so every token
 * handled here gets a distinct value. This class never resets index, so it keeps the value from
 * the most recent visit until another of these cases overwrites it.
 */
package com.mitebex.foundation.interpreter.sablecc.parser;

import com.mitebex.foundation.interpreter.sablecc.analysis.AnalysisAdapter;
import com.mitebex.foundation.interpreter.sablecc.node.EOF;
import com.mitebex.foundation.interpreter.sablecc.node.TAnd;
import com.mitebex.foundation.interpreter.sablecc.node.TAssign;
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
 * Package-private, so only classes in the parser package can create one and read index.
 */
class TokenIndex extends AnalysisAdapter
{
    /**
     * Starts at 0, the same value TBoolean gets, so reading it before any visit cannot be told
     * apart from a TBoolean visit.
     */
    int index;

    // Boolean Literal
    @Override
    public void caseTBoolean(TBoolean node)
    {
        // TBoolean gets 0, a slot separate from TTrue (38) and TFalse (39) further down.
        index = 0;
    }

    // Conditional
    @Override
    public void caseTIf(TIf node)
    {
        // The conditional keywords take 1 through 4 in the order if, elseif, else, endif.
        index = 1;
    }

    @Override
    public void caseTElseif(TElseif node)
    {
        index = 2;
    }

    @Override
    public void caseTElse(TElse node)
    {
        index = 3;
    }

    @Override
    public void caseTEndif(TEndif node)
    {
        index = 4;
    }

    // Statements
    @Override
    public void caseTAssign(TAssign node)
    {
        // Statement keywords continue the sequence at 5 and run through 16 for TCall.
        index = 5;
    }

    @Override
    public void caseTGosub(TGosub node)
    {
        index = 6;
    }

    @Override
    public void caseTSleep(TSleep node)
    {
        index = 7;
    }

    @Override
    public void caseTWait(TWait node)
    {
        index = 8;
    }

    @Override
    public void caseTUntil(TUntil node)
    {
        index = 9;
    }

    @Override
    public void caseTExists(TExists node)
    {
        index = 10;
    }

    @Override
    public void caseTEmpty(TEmpty node)
    {
        // TExists (10) and TEmpty (11) sit among the statement keywords, not among the comparisons
        // at 32 to 37.
        index = 11;
    }

    @Override
    public void caseTExit(TExit node)
    {
        index = 12;
    }

    @Override
    public void caseTReturn(TReturn node)
    {
        index = 13;
    }

    @Override
    public void caseTPrint(TPrint node)
    {
        index = 14;
    }

    @Override
    public void caseTNew(TNew node)
    {
        index = 15;
    }

    @Override
    public void caseTCall(TCall node)
    {
        index = 16;
    }

    // Loop Statements
    @Override
    public void caseTFor(TFor node)
    {
        // Loop keywords take 17 to 20, each opening keyword directly followed by its closing one.
        index = 17;
    }

    @Override
    public void caseTEndfor(TEndfor node)
    {
        index = 18;
    }

    @Override
    public void caseTWhile(TWhile node)
    {
        index = 19;
    }

    @Override
    public void caseTEndwhile(TEndwhile node)
    {
        index = 20;
    }

    // Imports
    @Override
    public void caseTImport(TImport node)
    {
        // The import group holds 21 and 22.
        index = 21;
    }

    @Override
    public void caseTFormat(TFormat node)
    {
        index = 22;
    }

    // Arithmetic
    @Override
    public void caseTPlus(TPlus node)
    {
        // Arithmetic operators run 23 to 28, ending with TConca for the ampersand.
        index = 23;
    }

    @Override
    public void caseTMinus(TMinus node)
    {
        index = 24;
    }

    @Override
    public void caseTMult(TMult node)
    {
        index = 25;
    }

    @Override
    public void caseTDiv(TDiv node)
    {
        index = 26;
    }

    @Override
    public void caseTMod(TMod node)
    {
        index = 27;
    }

    @Override
    public void caseTConca(TConca node)
    {
        // Example: new TConca().apply(tokenIndex) runs ((Analysis) sw).caseTConca(this), which
        // lands here and leaves index at 28.
        index = 28;
    }

    // Logic
    @Override
    public void caseTAnd(TAnd node)
    {
        // Logic operators take 29 to 31; TAnd, TOr and TNot are separate from the comparisons that
        // follow.
        index = 29;
    }

    @Override
    public void caseTOr(TOr node)
    {
        index = 30;
    }

    @Override
    public void caseTNot(TNot node)
    {
        index = 31;
    }

    // Comparisons
    @Override
    public void caseTEqual(TEqual node)
    {
        // Comparisons fill 32 to 37.
        index = 32;
    }

    @Override
    public void caseTNotEqual(TNotEqual node)
    {
        index = 33;
    }

    @Override
    public void caseTGreaterThan(TGreaterThan node)
    {
        index = 34;
    }

    @Override
    public void caseTGreaterThanOrEqual(TGreaterThanOrEqual node)
    {
        // The two-character TGreaterThanOrEqual (text >=) gets 35, apart from TGreaterThan at 34,
        // so the two tokens never share a number.
        index = 35;
    }

    @Override
    public void caseTLessThan(TLessThan node)
    {
        index = 36;
    }

    @Override
    public void caseTLessThanOrEqual(TLessThanOrEqual node)
    {
        // Likewise TLessThanOrEqual (text <=) is 37 while TLessThan is 36.
        index = 37;
    }

    // Primitives
    @Override
    public void caseTTrue(TTrue node)
    {
        // Literal tokens occupy 38 to 42.
        index = 38;
    }

    @Override
    public void caseTFalse(TFalse node)
    {
        index = 39;
    }

    @Override
    public void caseTNumber(TNumber node)
    {
        // TNumber (40) and TFloat (41) are told apart by value here.
        index = 40;
    }

    @Override
    public void caseTFloat(TFloat node)
    {
        index = 41;
    }

    @Override
    public void caseTString(TString node)
    {
        index = 42;
    }

    // Miscellaneous
    @Override
    public void caseTIdentifier(TIdentifier node)
    {
        // The miscellaneous group starts at 43 and covers identifiers, variables, labels, layout
        // tokens and punctuation.
        index = 43;
    }

    @Override
    public void caseTBlankline(TBlankline node)
    {
        index = 44;
    }

    @Override
    public void caseTScriptVariable(TScriptVariable node)
    {
        // TScriptVariable (45), the token held by AVarCallparm and AVariableValue, is distinct
        // from TObjectVariable (46).
        index = 45;
    }

    @Override
    public void caseTObjectVariable(TObjectVariable node)
    {
        index = 46;
    }

    @Override
    public void caseTLabel(TLabel node)
    {
        index = 47;
    }

    @Override
    public void caseTComment(TComment node)
    {
        index = 48;
    }

    @Override
    public void caseTNewLine(TNewLine node)
    {
        // Layout tokens TBlankline (44), TComment (48) and TNewLine (49) each get their own number
        // rather than one shared value.
        index = 49;
    }

    @Override
    public void caseTLPar(TLPar node)
    {
        // Parentheses take 50 and 51, with TComma and TColon right after.
        index = 50;
    }

    @Override
    public void caseTRPar(TRPar node)
    {
        index = 51;
    }

    @Override
    public void caseTComma(TComma node)
    {
        index = 52;
    }

    @Override
    public void caseTColon(TColon node)
    {
        index = 53;
    }

    @Override
    public void caseTDoublecolon(TDoublecolon node)
    {
        // TDoublecolon (text ::) gets 54, a value apart from TColon at 53.
        index = 54;
    }

    @Override
    public void caseTDot(TDot node)
    {
        index = 55;
    }

    @Override
    public void caseEOF(EOF node)
    {
        // EOF closes the range at 56; each number is written as a literal, so a new case must take
        // an unused value such as 57 to keep every token's number distinct.
        index = 56;
    }
}
