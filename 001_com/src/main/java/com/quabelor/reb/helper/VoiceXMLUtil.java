/*
 * Converts a VoiceXML object tree to and from XML text through one shared XStream instance, which
 * the static block configures once before any method runs. The remaining methods walk that tree: a
 * VoiceXML holds forms and menus, forms hold blocks, blocks hold prompts and prompts hold SayAs
 * phrases, while each menu holds one prompt and a list of choices. addVoicePhrases builds a new
 * form branch, and the getters flatten phrases or choices back out, skipping null or empty
 * entries.
 */
package com.quabelor.reb.helper;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.QNameMap;
import com.thoughtworks.xstream.io.xml.StaxDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.quabelor.reb.helper.xstream.voice.FormBlock;
import com.quabelor.reb.helper.xstream.voice.MenuChoice;
import com.quabelor.reb.helper.xstream.voice.SayAs;
import com.quabelor.reb.helper.xstream.voice.VoiceForm;
import com.quabelor.reb.helper.xstream.voice.VoiceMenu;
import com.quabelor.reb.helper.xstream.voice.VoicePrompt;
import com.quabelor.reb.helper.xstream.voice.VoiceXML;
import com.quabelor.reb.helper.xstream.voice.converters.SayAsConverter;
import com.quabelor.reb.helper.xstream.voice.converters.VoicePromptConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoiceXMLUtil {

    /**
     * Shared by every conversion method. All aliases, permissions and converters are set in the
     * static block, so changes to the mapping belong there.
     */
    private final static XStream xstream;

    static
    {
        // Elements are written and read in the VoiceXML namespace by default, so the vxml root and
        // its children carry it without per-element setup.
        QNameMap qmap = new QNameMap();
        qmap.setDefaultNamespace("http://www.w3.org/2001/vxml");
        StaxDriver staxDriver = new StaxDriver(qmap);
        xstream = new XStream(staxDriver);
        // Deserialization starts from no allowed types and then admits only null, primitives, the
        // listed classes and any Collection subtype. Input naming any other type is rejected by
        // fromXML.
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.allowTypes(new Class[] {
                String.class,
                FormBlock.class,
                MenuChoice.class,
                SayAs.class,
                VoiceForm.class,
                VoiceMenu.class,
                VoicePrompt.class,
                VoiceXML.class
        });
        xstream.allowTypeHierarchy(Collection.class);
        // These two converters replace XStream's default field-by-field mapping for SayAs and
        // VoicePrompt.
        xstream.registerConverter(new SayAsConverter());
        xstream.registerConverter(new VoicePromptConverter());

        // Element names used for each class in both directions.
        xstream.alias("block", FormBlock.class);
        xstream.alias("choice", MenuChoice.class);
        xstream.alias("say-as", SayAs.class);
        xstream.alias("form", VoiceForm.class);
        xstream.alias("menu", VoiceMenu.class);
        xstream.alias("prompt", VoicePrompt.class);
        xstream.alias("vxml", VoiceXML.class);

        // String fields with these names become attributes rather than child elements, and
        // nextAction's attribute is renamed next.
        xstream.useAttributeFor("id", String.class);
        xstream.useAttributeFor("dtmf", String.class);
        xstream.useAttributeFor("nextAction", String.class);
        xstream.useAttributeFor("value", String.class);
        xstream.aliasAttribute("next", "nextAction");

        // Each list's items appear directly as child elements with no wrapping element, so a vxml
        // element holds form and menu elements side by side.
        xstream.addImplicitCollection(FormBlock.class, "prompts", VoicePrompt.class);
        xstream.addImplicitCollection(VoiceForm.class, "blocks", FormBlock.class);
        xstream.addImplicitCollection(VoiceMenu.class, "choices", MenuChoice.class);
        xstream.addImplicitCollection(VoicePrompt.class, "phrases", SayAs.class);
        xstream.addImplicitCollection(VoiceXML.class, "forms", VoiceForm.class);
        xstream.addImplicitCollection(VoiceXML.class, "menus", VoiceMenu.class);
    }

    private VoiceXMLUtil(){
    }

    public static String convertToVoiceXMLString(VoiceXML voiceXML) {
        // A null tree gives an empty string.
        return voiceXML != null ? xstream.toXML(voiceXML) : "";
    }

    public static VoiceXML convertToVoiceXMLObject(String voiceXML) {
        // Null text gives a new empty VoiceXML. A root element that is not a VoiceXML fails at the
        // cast with ClassCastException.
        return voiceXML != null ? (VoiceXML)xstream.fromXML(voiceXML) : new VoiceXML();
    }

    /**
     * Appends one new form containing one block with one prompt, even when every phrase is null or
     * empty and the prompt stays empty. It returns the same instance it was given.
     */
    public static VoiceXML addVoicePhrases(VoiceXML voiceXML, List<SayAs> phrases) {
        if (voiceXML != null && phrases != null) {
            VoiceForm voiceForm = new VoiceForm();
            FormBlock formBlock = new FormBlock();
            voiceForm.addFormBlock(formBlock);
            voiceXML.addVoiceForm(voiceForm);

            VoicePrompt prompt = new VoicePrompt();
            formBlock.addVoicePrompt(prompt);

            for (SayAs phrase : phrases) {
                if (phrase != null && !phrase.isEmpty()) {
                    prompt.addPhrase(phrase);
                }
            }
        }
        return voiceXML;
    }

    /**
     * Collects phrases in document order: forms, then blocks, then prompts, then phrases. Only the
     * forms list is checked for null; nested lists are iterated as returned.
     */
    public static List<SayAs> getVoicePhrases(VoiceXML voiceXML) {
        List<SayAs> phrases = new ArrayList<SayAs>();
        if (voiceXML != null && voiceXML.getForms() != null) {
            for (VoiceForm form : voiceXML.getForms()) {
                for (FormBlock block : form.getBlocks()) {
                    for (VoicePrompt prompt : block.getPrompts()) {
                        for (SayAs phrase : prompt.getPhrases()) {
                            if (phrase != null && !phrase.isEmpty()) {
                                phrases.add(phrase);
                            }
                        }
                    }
                }
            }
        }

        return phrases;
    }

    /**
     * Reads only each menu's single prompt, skipping menus that have none.
     */
    public static List<SayAs> getAllMenusVoicePhrases(VoiceXML voiceXML) {
        List<SayAs> phrases = new ArrayList<SayAs>();
        if (voiceXML != null && voiceXML.getMenus() != null) {
            for (VoiceMenu menu : voiceXML.getMenus()) {
                VoicePrompt prompt = menu.getPrompt();
                if (prompt != null) {
                    for (SayAs phrase : prompt.getPhrases()) {
                        if (phrase != null && !phrase.isEmpty()) {
                            phrases.add(phrase);
                        }
                    }
                }
            }
        }

        return phrases;
    }

    /**
     * Keyed by the DTMF value, so when two choices share a DTMF the one met later replaces the
     * earlier.
     */
    public static Map<String, MenuChoice> getMenuChoices(VoiceXML voiceXML) {
        Map<String, MenuChoice> choices = new HashMap<>();
        if (voiceXML != null && voiceXML.getMenus() != null) {
            for (VoiceMenu menu : voiceXML.getMenus()) {
                for (MenuChoice choice : menu.getChoices()) {
                    if (choice != null && !choice.isEmpty()) {
                        choices.put(choice.getDtmf(), choice);
                    }
                }
            }
        }

        return choices;
    }
}
