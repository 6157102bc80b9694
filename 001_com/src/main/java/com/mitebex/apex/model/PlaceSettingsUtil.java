package com.mitebex.apex.model;

import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.quabelor.gwt.settings.HasPlaceSettings;
import com.quabelor.gwt.settings.PersistSetting;

import java.util.Iterator;

/**
 * Identifies the available settings for a place and filters out the ones that should not be persisted.
 *
 */
public class PlaceSettingsUtil {

	/**
	 * Gets the enum class that represents the settings for the specified place. The class is looked up
	 * by the <param>place</param> name within the package of {@link HasPlaceSettings}.
	 *
	 * @param place The name of the place to retrieve the settings for.
	 * @return The settings enum class. If no class named <param>place</param> could be loaded, null will be returned.
	 */
	@SuppressWarnings("unchecked")
	public static Class<HasPlaceSettings> getPlaceEnumClass(final String place) {
		// The place name is appended to the package of HasPlaceSettings without checks, so a null
		// or empty place produces a class name that cannot load and yields null.
		try {
			return (Class<HasPlaceSettings>) Class.forName(HasPlaceSettings.class.getPackage().getName() + "." + place);
		} catch (ClassNotFoundException | ClassCastException e) {
			// The cast to Class is unchecked, so a loadable class that does not implement
			// HasPlaceSettings is still returned here rather than rejected.
			return null;
		}
	}

	/**
	 * Gets the specific enum constant value named by <param>setting</param> the places class <param>placeEnumClazz</param>
	 *
	 * @param placeEnumClazz The place settings class that contains the specified <param>setting</param>.
	 * @param setting The name of the setting to retrieve.
	 * @return The enum constant for the <param>setting</param>. If the setting could not be found in the
	 * specified <param>placeEnumClazz</param>'s enum constants, or if <param>placeEnumClazz</param> was null,
	 * null will be returned.
	 */
	public static HasPlaceSettings getPlaceSettingEnumConstant(final Class<? extends HasPlaceSettings> placeEnumClazz, final String setting) {
		if (placeEnumClazz != null) {
			// getEnumConstants returns null for a class that is not an enum, which would make this
			// loop throw a NullPointerException.
			for (Object o : placeEnumClazz.getEnumConstants()) {
				 // Matching uses toString of each constant, not name, so an enum that overrides
				 // toString is matched by its overridden text.
				 if (o.toString().equals(setting)) {
					 return (HasPlaceSettings) o;
				 }
			 }
		}
		return null;
	}


	/**
	 * Gets the enum constant of the enum for <param>place</param> that is named
	 * by <param>setting</param>.
	 *
	 * @param place The name of the place to retrieve the settings for.
	 * @param setting The name of the setting to retrieve.
	 * @return The enum constant for the <param>setting</param>. If the setting could not be found in the
	 * specified <param>place</param>'s settings enum, or if no settings enum exists for <param>place</param>,
	 * null will be returned.
	 *
	 * @see PlaceSettingsUtil#getPlaceEnumClass(String) for the enum class for place.
	 */
	public static HasPlaceSettings getPlaceSettingEnumConstant(final String place, final String setting) {
		// A null class from an unknown place falls through to the overload below, which returns
		// null.
		final Class<HasPlaceSettings> enumClass = getPlaceEnumClass(place);
		return getPlaceSettingEnumConstant(enumClass, setting);
	}

	/**
	 * Removes any setting that does not have the PersistSetting annotation.
	 *
	 * @param personPlaceSettings The PersonPlaceSettings object that contains
	 * a place and map of Strings that represent the name of each setting, mapped
	 * to their value.
	 * @return The original <param>personPlaceSettings</param> object with any settings
	 * that did not have the PersistSetting annotation, or that did not correspond to an enum member
	 * of that place's settings enum, removed.
	 *
	 * @throws AlarmPointInvalidDataException When the place itself cannot be found, or a setting's
	 * enum constant has no matching field.
	 *
	 * @see PlaceSettingsUtil#getPlaceEnumClass(String) for the enum class for place.
	 * @see PersistSetting
	 */
	public static PersonPlaceSettings sanitizePersonPlaceSetting(final PersonPlaceSettings personPlaceSettings) throws AlarmPointInvalidDataException {
		// The settings map is edited in place and the same object is returned, so callers holding
		// the map see the removals.
		final Class<HasPlaceSettings> placeEnum = PlaceSettingsUtil.getPlaceEnumClass(personPlaceSettings.getPlace());
		if (placeEnum == null){
			throw new AlarmPointInvalidDataException("The place value in PersonPlaceSettings is invalid");
		}

		// Removal goes through the key set iterator so that deleting entries while walking the map
		// does not throw ConcurrentModificationException.
		for (Iterator<String> it = personPlaceSettings.getSettings().keySet().iterator(); it.hasNext();){
			HasPlaceSettings settingEnum = PlaceSettingsUtil.getPlaceSettingEnumConstant(placeEnum, it.next());
			try {
				// The annotation sits on the enum field named by name(), so an unknown setting or
				// an unannotated constant is dropped. getClass() on a constant with its own body
				// returns an anonymous subclass that does not declare the field, so getField fails
				// there and the method throws.
				if ((settingEnum == null) || settingEnum.getClass().getField(((Enum<?>)settingEnum).name()).getAnnotation(PersistSetting.class) == null) {
					it.remove();
				}
			} catch (NoSuchFieldException e) {
				// Should never be seen, but if it is, fail loudly
				throw new AlarmPointInvalidDataException("Setting must be an Enum", e);
			}
		}

		return personPlaceSettings;
	}
}
