/*
 * XStream converter that turns a SayAs into an element and back. interpretAs and language become
 * the interpret-as and language attributes, and value becomes the element text. propertyBaseType
 * takes no part in either direction.
 */
package com.quabelor.reb.helper.xstream.voice.converters;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.quabelor.reb.helper.xstream.voice.SayAs;

public class SayAsConverter implements Converter {
    private static String FIELD_ATTRIBUTE_ALIAS_INTERPRET_AS = "interpret-as";
    private static String FIELD_ATTRIBUTE_ALIAS_LANGUAGE = "language";

    @Override
    public boolean canConvert(Class clazz) {
        return clazz.equals(SayAs.class);
    }

    @Override
    public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {

        if (value != null) {
            SayAs sayAs = (SayAs) value;

            // Attributes are added before the text because the writer needs an element's
            // attributes before its content; null fields are simply left out of the element.
            if (sayAs.getInterpretAs() != null) {
                writer.addAttribute(FIELD_ATTRIBUTE_ALIAS_INTERPRET_AS, sayAs.getInterpretAs());
            }
            if (sayAs.getLanguage() != null) {
                writer.addAttribute(FIELD_ATTRIBUTE_ALIAS_LANGUAGE, sayAs.getLanguage());
            }
            if (sayAs.getValue() != null) {
                writer.setValue(sayAs.getValue());
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        SayAs sayAs = new SayAs();

        // A missing attribute comes back as null. The text goes through setValue, so \p{C}
        // characters read from XML are kept rather than replaced.
        sayAs.setInterpretAs(reader.getAttribute(FIELD_ATTRIBUTE_ALIAS_INTERPRET_AS));
        sayAs.setLanguage(reader.getAttribute(FIELD_ATTRIBUTE_ALIAS_LANGUAGE));
        sayAs.setValue(reader.getValue());

        return sayAs;
    }
}
