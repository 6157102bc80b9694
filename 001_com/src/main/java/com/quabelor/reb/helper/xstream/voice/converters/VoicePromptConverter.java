/*
 * XStream converter between a VoicePrompt and an element whose text is the prompt value and whose
 * say-as children are its phrases. Marshalling writes the text, then hands the whole phrase list
 * to the context. Unmarshalling reads the text first, then walks the child elements and converts
 * each say-as child as a SayAs.
 */
package com.quabelor.reb.helper.xstream.voice.converters;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.quabelor.reb.helper.xstream.voice.SayAs;
import com.quabelor.reb.helper.xstream.voice.VoicePrompt;

import java.util.ArrayList;
import java.util.List;

public class VoicePromptConverter implements Converter {
    private static final String FIELD_ATTRIBUTE_ALIAS_SAY_AS = "say-as";

    @Override
    public boolean canConvert(Class clazz) {
        return clazz.equals(VoicePrompt.class);
    }

    @Override
    public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
        if (value != null) {
            VoicePrompt prompt = (VoicePrompt) value;

            if (prompt.getValue() != null) {
                writer.setValue(prompt.getValue());
            }
            // The list itself is passed on, so the element layout of the phrases is set by
            // whatever converter the context picks for that list type.
            if (prompt.getPhrases() != null) {
                context.convertAnother(prompt.getPhrases());
            }
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        VoicePrompt prompt = new VoicePrompt();
        prompt.setValue(reader.getValue());

        List<SayAs> phrases = new ArrayList<SayAs>();
        // Each moveDown is paired with a moveUp before the next hasMoreChildren check, and
        // children with other names are skipped. With no say-as children the prompt gets an empty
        // list, not null.
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            String nodeName = reader.getNodeName();

            if (FIELD_ATTRIBUTE_ALIAS_SAY_AS.equals(nodeName)) {
                SayAs sayAs = (SayAs) context.convertAnother(prompt, SayAs.class);
                phrases.add(sayAs);
            }

            reader.moveUp();
        }
        prompt.setPhrases(phrases);

        return prompt;
    }
}
