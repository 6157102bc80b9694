package com.mitebex.apex.model.resource;

/**
 * This enumeration identifies the types of resources that are managed by this program.
 * 
 * 
 */
public enum ResourceCategoryType {

    VOICE_RECORDINGS;

    /**
     * Locates the Enumeration from a String name
     * 
     * @param name name of the enumeration to locate
     * @return enumeration identified by the name
     */
    public static ResourceCategoryType getEnumByName(String name) {

        // Returns null when nothing matches, including when name is null, because equalsIgnoreCase
        // returns false for a null argument.
        ResourceCategoryType resCatType = null;
        ResourceCategoryType[] catEnum = ResourceCategoryType.values();
        for (int i = 0; i < catEnum.length; i++) {

            // The match ignores case, so "voice_recordings" also resolves to VOICE_RECORDINGS.
            if (catEnum[i].name().equalsIgnoreCase(name)) {

                resCatType = catEnum[i];
                break;
            }
        }
        return resCatType;
    }
}
