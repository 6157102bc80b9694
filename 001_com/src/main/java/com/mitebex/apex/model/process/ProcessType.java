/*
 * Kinds of process, held through setType and getType on a process.
 */
package com.mitebex.apex.model.process;

public enum ProcessType
{
    MAIN, HANDLER;
}
