/*
 * Describes one SMSC parameter of an SMPP provider as a short tag, a text value and a TagType
 * naming the value's format. setTag and setValue pass their input to the base class checks
 * checkRange and checkLength before storing it. setTagAsInteger and setTypeString convert from int
 * and String forms.
 */
package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.model.AlarmPointModelObject;

public class SmppSMSCParameter extends AlarmPointModelObject {

	private static final long serialVersionUID = 7343127388109357759L;

    /**
     * Built once by decode when the class loads. Entry 0 is the first argument to checkRange in
     * setTag, and entry 1 is the first argument to checkLength in setValue.
     */
    private static final String[] STRINGS = {decode(""), decode("~svg,")};
    
    public enum TagType {
        CSTRING("C-String"), OCTETS("Octets"), INTEGER("Integer"), SHORT("Short"), BYTE("Byte");

        private final String name;

        private TagType(String value) {
            this.name = value;
        }

        public String getName() {
            return name;
        }
    }

	private short tag;

	private String value;

    private TagType type;

    /**
     * Decodes an XOR-obfuscated string constant.
     */
    private static String decode(String encoded) {
        // Each character is XORed with the key for its position, and the result is interned.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ keyAt(index));
        }
        return new String(chars).intern();
    }

    private static int keyAt(int index) {
        // The key repeats every five positions; for example, index 7 gives 7 % 5 = 2, so the key
        // is 26.
        switch (index % 5) {
            case 0:
                return 40;
            case 1:
                return 18;
            case 2:
                return 26;
            case 3:
                return 18;
            default:
                return 73;
        }
    }

    public short getTag() {
        return tag;
    }

    public int getTagAsInteger() {
        // The short is sign-extended, so a negative tag stays negative as an int.
        return Integer.valueOf(tag);
    }

    public void setTag(short tag) {
        // Widens the tag to int and checks it against the full short bounds. If the check throws,
        // the field is left unchanged.
        checkRange(STRINGS[0], Integer.valueOf(tag), Integer.valueOf(Short.MIN_VALUE), Integer.valueOf(Short.MAX_VALUE));
        this.tag = tag;
    }

    public void setTagAsInteger(int tag) {
        // Stores the tag without checking it. The cast keeps the low 16 bits, so 65535 is stored
        // as -1 and 32768 as -32768.
        this.tag = (short)tag;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        // Checks the value's length against 50, with null as the third argument, before storing
        // it.
        checkLength(STRINGS[1], value, null, 50);
        this.value = value;
    }

    public TagType getType() {
        return type;
    }

    public void setType(TagType type) {
        this.type = type;
    }

    public String getTypeString() {
        // Returns the constant name, such as "CSTRING", not the display name, so the result can be
        // passed back to setTypeString.
        return type.toString();
    }

    public void setTypeString(String type) {
        // valueOf needs the exact constant name. A display name such as "C-String" makes it throw
        // IllegalArgumentException.
        this.type = TagType.valueOf(type);
    }
}
