/*
 * Adapts XStream XML to Qless: serialize converts to XML and then compresses, and deserialize
 * decompresses first and then parses. Input must therefore be compressed text produced by
 * serialize.
 */
package com.mitebex.apex.component.b2c;

import com.quabelor.qless.serializer.Compressor;
import com.quabelor.qless.serializer.QlessSerializer;

public class XmlQlessSerializer extends XStreamSerializer implements
        QlessSerializer<Object> {

    @Override
    public String serialize(Object object) {
        return Compressor.compress(getXStream().toXML(object));
    }

    @Override
    public Object deserialize(String string) {
        return getXStream().fromXML(Compressor.decompress(string));
    }

}
