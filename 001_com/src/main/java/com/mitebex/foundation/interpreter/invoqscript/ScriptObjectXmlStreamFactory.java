/*
 * Holds one XStream instance, built once with PureJavaReflectionProvider, that all
 * ScriptObjectImpl serialization shares through the static getXStream.
 */
package com.mitebex.foundation.interpreter.invoqscript;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;

public class ScriptObjectXmlStreamFactory {
    private static transient XStream xStream = new XStream(new PureJavaReflectionProvider());

    public static XStream getXStream() {
        return xStream;
    }
}
