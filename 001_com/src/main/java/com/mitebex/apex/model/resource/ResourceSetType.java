package com.mitebex.apex.model.resource;

import java.util.Arrays;
import java.util.List;

/**
 * resource set types. Resource sets are simply grouping of resource items
 * which are in essence localized grouping for one set of components of the 
 * AlarmPoint system. For example, messages, phrases, promptsets, etc.
 */
public enum ResourceSetType {
    /**
     * person names resource set type
     */
    NAMES {
        public String getVoiceLanguage() {
            // Names have no voice language, so they are left out of VOICE_LANGUAGES and skipped
            // when recorded languages are collected.
            return null;
        }
    },
    /**
     * English language
     */
    ENGLISH() {
        // These strings must match those in getVoiceLanguageSetType, which maps them back to
        // constants.
        public String getVoiceLanguage() {
            return "English";
        }
    },
    /**
     * English UK language
     */
    ENGLISH_GB {
        public String getVoiceLanguage() {
            return "English UK";
        }
    },
    /**
     * French language
     */
    FRENCH() {
        public String getVoiceLanguage() {
            return "French";
        }
    },
    /**
     * German language
     */
    GERMAN() {
        public String getVoiceLanguage() {
            return "German";
        }
    },
    /**
     * Italian language
     */
    ITALIAN() {
        public String getVoiceLanguage() {
            return "Italian";
        }
    },
    /**
     * Spanish language
     */
    SPANISH() {
        public String getVoiceLanguage() {
            return "Spanish";
        }
    },
    /**
     * Cantonese language
     */
    CANTONESE() {
        public String getVoiceLanguage() {
            return "Cantonese";
        }
    },
    /**
     * Japanese language
     */
    JAPANESE() {
        public String getVoiceLanguage() {
            return "Japanese";
        }
    },
    /**
     * Korean language
     */
    KOREAN {
        public String getVoiceLanguage() {
            return "Korean";
        }
    },
    /**
     * Mandarin language
     */
    MANDARIN {
        public String getVoiceLanguage() {
            return "Mandarin";
        }
    },
    /**
     * Russian language
     */
    RUSSIAN() {
        public String getVoiceLanguage() {
            return "Russian";
        }
    },
    /**
     * Brazilian Portuguese language
     */
    BRAZILIAN_PORTUGUESE {
        public String getVoiceLanguage() {
            return "Brazilian Portuguese";
        }
    };
    
    /**
     * These are the spoken languages that are currently supported.
     **/
    private static final String[] VOICE_LANGUAGES = {
                                                        ENGLISH.getVoiceLanguage(),
                                                        ENGLISH_GB.getVoiceLanguage(),
                                                        FRENCH.getVoiceLanguage(),
                                                        GERMAN.getVoiceLanguage(),
                                                        ITALIAN.getVoiceLanguage(),
                                                        SPANISH.getVoiceLanguage(),
                                                        CANTONESE.getVoiceLanguage(),
                                                        JAPANESE.getVoiceLanguage(),
                                                        KOREAN.getVoiceLanguage(),
                                                        MANDARIN.getVoiceLanguage(),
                                                        RUSSIAN.getVoiceLanguage(),
                                                        BRAZILIAN_PORTUGUESE.getVoiceLanguage()
                                                    };

    /**
     * @return spoken languages that are currently supported
     */
    public static List<String> getVoiceLanguages() {
        // A fixed-size view over the shared array; set calls on the list would change the array
        // itself.
        return Arrays.asList(VOICE_LANGUAGES);
    }

    /**
     * @return the voice language for the type
     */
    public abstract String getVoiceLanguage();

    /**
     * Static enumeration to return a ResourceSetType Enum based on the name of the enum set
     * Example ResourceSetType.getEnumByName("ENGLISH")
     * <p>
     * @param name the name of the enum
     * @return the enumeration object, or null if none matches
     */
    public static ResourceSetType getEnumByName(String name) {
        // Matching ignores case, so "english" finds ENGLISH; null or unknown names return null.
        ResourceSetType resSetType = null;
        ResourceSetType[] setEnum = ResourceSetType.values();
        for (int i = 0; i < setEnum.length; i++) {
            if (setEnum[i].name().equalsIgnoreCase(name)) {
                resSetType = setEnum[i];
                break;
            }
        }
        return resSetType;        
    }

    /**
     * @param language the language from resource set.
     * @return a ResourceSetType that matches the voiceLanguage String
     */
    public static ResourceSetType getVoiceLanguageSetType(String language) {
        ResourceSetType resSetType;
        // Null, like any unrecognized language, defaults to ENGLISH instead of failing.
        if (language == null) {
            resSetType = ENGLISH;
        } else if (language.equalsIgnoreCase("English")) {
            resSetType = ENGLISH;
        } else if (language.equalsIgnoreCase("English UK")) {
            resSetType = ENGLISH_GB;
        } else if (language.equalsIgnoreCase("French")) {
            resSetType = FRENCH;
        } else if (language.equalsIgnoreCase("German")) {
            resSetType = GERMAN;
        } else if (language.equalsIgnoreCase("Italian")) {
            resSetType = ITALIAN;
        } else if (language.equalsIgnoreCase("Spanish")) {
            resSetType = SPANISH;
        } else if (language.equalsIgnoreCase("Cantonese")) {
            resSetType = CANTONESE;
        } else if (language.equalsIgnoreCase("Japanese")) {
            resSetType = JAPANESE;
        } else if (language.equalsIgnoreCase("Korean")) {
            resSetType = KOREAN;
        } else if (language.equalsIgnoreCase("Mandarin")) {
            resSetType = MANDARIN;
        } else if (language.equalsIgnoreCase("Russian")) {
            resSetType = RUSSIAN;
        } else if (language.equalsIgnoreCase("Brazilian Portuguese")) {
            // There is no branch for NAMES, so no language string can ever map to it.
            resSetType = BRAZILIAN_PORTUGUESE;
        } else {
            // fall back to English
            resSetType = ENGLISH;
        }
        return resSetType;
    }
}
