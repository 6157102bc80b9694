/*
 * Stands in for org.apache.LoggingOutputStream, a log4j 1 contribution that no served artifact
 * holds: an OutputStream that writes each line it receives to a log4j logger at one level.
 * Written from its caller (AbstractStartUpLogger, which puts System.out and System.err on it).
 */
package org.apache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;

public class LoggingOutputStream extends OutputStream {

    private final Category category;

    private final Priority priority;

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    private boolean closed;

    /**
     * @param category the logger that receives the lines
     * @param priority the level at which they are logged
     */
    public LoggingOutputStream(Category category, Priority priority) {
        if (category == null || priority == null) {
            throw new IllegalArgumentException("category and priority must not be null");
        }
        this.category = category;
        this.priority = priority;
    }

    @Override
    public synchronized void write(int b) throws IOException {
        if (closed) {
            throw new IOException("The stream has been closed.");
        }
        if (b == '\n') {
            flush();
        } else {
            buffer.write(b);
        }
    }

    /**
     * Logs what was written since the last line as one message; an empty line is not logged.
     */
    @Override
    public synchronized void flush() {
        String line = new String(buffer.toByteArray(), Charset.defaultCharset());
        buffer.reset();
        if (line.endsWith("\r")) {
            line = line.substring(0, line.length() - 1);
        }
        if (line.length() > 0) {
            category.log(priority, line);
        }
    }

    @Override
    public synchronized void close() {
        flush();
        closed = true;
    }
}
