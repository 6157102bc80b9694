/*
 * Defines a fixed catalogue of license components, grouped by name prefix into NUMBER_OF_ limits,
 * VERSION_ editions and HAS_ flags, with some marked @Deprecated. The static block registers each
 * constant under an integer id in a private map. That map drives both lookups: valueOf(int) looks
 * an id up, and getId scans the map for the constant. Since ids come only from the map,
 * declaration order plays no part in them; ordinals only set the order valueCollection returns.
 * getFormattedName derives display labels from constant names, and licenseSet50 is a fixed list
 * built once at class load.
 */
package com.mitebex.apex.licensing;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * This enum represents every licensable component currently defined.
 * Each component is mapped to a numeric id in the static initializer below.
 */
public enum LicensedComponent {
    /**
     * Constants prefixed NUMBER_OF_ start here. Their position only sets the ordinal, which drives
     * valueCollection ordering. The numeric id comes from the put calls in the static block, so
     * reordering or inserting constants leaves ids unchanged.
     */
    NUMBER_OF_USERS,

    NUMBER_OF_DEVICES_PER_USER,

    NUMBER_OF_ORGS,

    NUMBER_OF_SUBSCRIPTION_PANELS,

    NUMBER_OF_EVENT_DOMAINS,

    NUMBER_OF_GROUPS,

    NUMBER_OF_AS_NODES,

    NUMBER_OF_ACTIVE_AS_NODES,

    NUMBER_OF_NS_NODES,

    NUMBER_OF_ACTIVE_NS_NODES,

    NUMBER_OF_VOICE_ENGINES,

    NUMBER_OF_THREADS_PER_VOICE_ENGINE,

    NUMBER_OF_TOTAL_VOICE_ENGINE_THREADS,

    NUMBER_OF_SIP_ENGINES,

    NUMBER_OF_APPEARANCES_PER_SIP_ENGINE,

    NUMBER_OF_TOTAL_SIP_APPEARANCES,

    NUMBER_OF_TEXT_ENGINES,

    NUMBER_OF_THREADS_PER_TEXT_ENGINE,

    NUMBER_OF_TOTAL_TEXT_ENGINE_THREADS,

    NUMBER_OF_BES_ENGINES,

    NUMBER_OF_THREADS_PER_BES_ENGINE,

    NUMBER_OF_TOTAL_BES_ENGINE_THREADS,

    NUMBER_OF_LANGUAGES,

    NUMBER_OF_SECONDS_PER_EVENT,

    //-----------------------------
    //---------VERSIONS-----------
    //-----------------------------

    VERSION_PAAS,

    VERSION_SAAS,

    VERSION_EXPRESS,

    VERSION_STANDARD,

    VERSION_PROFESSIONAL,

    VERSION_CONTINUITY,

    VERSION_ENTERPRISE,

    VERSION_EMBEDDED,

    VERSION_SERVICE_PROVIDER,

    VERSION_WORK_GROUP,
    /**
     * Any new edition must keep the VERSION prefix, since isVersionComponent and getFormattedName
     * detect editions purely by that prefix of the name.
     */
    VERSION_OEM,

    //END VERSIONS
    //-----------------------------

    HAS_MULTIUSER_LOGIN,

    /**
     * HAS_ constants follow; like the limits, they get their ids only from the static block, not
     * from where they are declared.
     */
    HAS_DYNAMIC_TEAMS,

    HAS_ALERTS,

    HAS_WEB_SERVICES_STANDARD,

    HAS_WEB_SERVICES_EXTENDED,

    HAS_REPORTS_AUDIT,

    HAS_REPORTS_ACTIVITY,

    HAS_REPORTS_ADMINISTRATION,

    /**
     * Language flags are declared alphabetically, but their ids are not one sequence: English UK,
     * Estonian and Finnish use ids outside the 3700 to 7300 steps of 100 used for the other
     * languages.
     */
    HAS_LANGUAGE_ALBANIAN,

    HAS_LANGUAGE_ARABIC,

    HAS_LANGUAGE_BELARUSIAN,

    HAS_LANGUAGE_BULGARIAN,

    HAS_LANGUAGE_CATALAN,

    HAS_LANGUAGE_CHINESE,

    HAS_LANGUAGE_CROATIAN,

    HAS_LANGUAGE_CZECH,

    HAS_LANGUAGE_DANISH,

    HAS_LANGUAGE_DUTCH,

    HAS_LANGUAGE_ENGLISH,

    HAS_LANGUAGE_ENGLISH_UK,

    HAS_LANGUAGE_ESTONIAN,

    HAS_LANGUAGE_FINNISH,

    HAS_LANGUAGE_FRENCH,

    HAS_LANGUAGE_GERMAN,

    HAS_LANGUAGE_GREEK,

    HAS_LANGUAGE_HEBREW,

    HAS_LANGUAGE_HINDI,

    HAS_LANGUAGE_HUNGARIAN,

    HAS_LANGUAGE_ICELANDIC,

    HAS_LANGUAGE_ITALIAN,

    HAS_LANGUAGE_JAPANESE,

    HAS_LANGUAGE_KOREAN,

    HAS_LANGUAGE_LATVIAN,

    HAS_LANGUAGE_LITHUANIAN,

    HAS_LANGUAGE_MACEDONIAN,

    HAS_LANGUAGE_NORWEGIAN,

    HAS_LANGUAGE_POLISH,

    HAS_LANGUAGE_PORTUGUESE,

    HAS_LANGUAGE_ROMANIAN,

    HAS_LANGUAGE_RUSSIAN,

    HAS_LANGUAGE_SLOVAK,

    HAS_LANGUAGE_SLOVENIAN,

    HAS_LANGUAGE_SPANISH,

    HAS_LANGUAGE_SWEDISH,

    HAS_LANGUAGE_THAI,

    HAS_LANGUAGE_TURKISH,

    HAS_LANGUAGE_UKRAINIAN,

    HAS_LANGUAGE_VIETNAMESE,

    HAS_NATURAL_VOICE_TTS,

    HAS_GEN_MESSAGING,

    HAS_ADVANCED_MESSAGING,

    HAS_CUSTOM_MESSAGING,

    HAS_DATA_SYNC,

    HAS_ROLE_SYSTEM_ADMIN,

    HAS_ROLE_COMPANY_ADMIN,

    HAS_ROLE_GROUP_SUPERVISOR,

    HAS_ROLE_PERSON_SUPERVISOR,

    HAS_ROLE_STANDARD_USER,

    HAS_ROLE_FULL_ACCESS,

    HAS_ROLE_SUBSCRIPTION_SUPERVISOR,

    HAS_ROLE_DEVELOPER,

    HAS_ROLE_READ_ONLY,

    HAS_ROLE_NO_ACCESS,

    HAS_ROLE_SCENARIO_SUPERVISOR,

    HAS_ROLE_SCENARIO_TESTER,

    HAS_ROLE_SCENARIO_INITIATOR,

    HAS_ROLE_WEB_SERVICE_SUPERVISOR,

    HAS_ROLE_WEB_SERVICE_USER,

    HAS_ROLE_SUPPORT_USER,

    HAS_CUSTOM_ATTRIBUTES,

    HAS_MY_ROLES,

    HAS_FUNCTION_SUPERVISE_MESSAGE_DOMAINS,

    HAS_FUNCTION_SUPERVISE_SCENARIOS,

    HAS_FUNCTION_TEST_SCENARIOS,

    HAS_FUNCTION_LAUNCH_SCENARIOS,

    HAS_CUSTOM_ROLES,

    HAS_CUSTOM_PAGES,

    HAS_LOOKUP_ASSIGNMENTS,

    HAS_CLUSTERS,

    HAS_SUBSCRIPTIONS,

    HAS_MOBILE_GATEWAY,

    /**
     * Two NUMBER_OF_ limits sit among the HAS_ flags here; nothing in this enum groups by
     * position, so this placement only affects ordinals and valueCollection order.
     */
    NUMBER_OF_MOBILE_GATEWAY_USERS,
    NUMBER_OF_INTEGRATION_SERVICES,

    NUMBER_OF_APPLE_PUSH_ENGINES,
    NUMBER_OF_THREADS_PER_APPLE_PUSH_ENGINE,
    NUMBER_OF_TOTAL_APPLE_PUSH_ENGINE_THREADS,
    NUMBER_OF_HTTP_CLIENT_ENGINES,
    NUMBER_OF_THREADS_PER_HTTP_CLIENT_ENGINE,
    NUMBER_OF_TOTAL_HTTP_CLIENT_ENGINE_THREADS,

    HAS_REB,
    HAS_EPIC,

    HAS_NOTIFICATION_BILLING,

    HAS_APPLE_PUSH,

    /**
     * The deprecated constants still have ids in the map, so valueOf(int) still resolves their ids
     * and getId still returns one for each. Dropping one of their puts would make valueOf return
     * null for that id and getId throw for that constant.
     */
    @Deprecated
    HAS_FAILOVER,

    @Deprecated
    HAS_DIALOGIC_CARD,

    @Deprecated
    HAS_DONGLE,

    @Deprecated
    HAS_PROCESS_BUILDER,

    @Deprecated
    NUMBER_OF_JAVA_CLIENT_CONNECTIONS,

    @Deprecated
    HAS_APJC_STANDARD,

    @Deprecated
    HAS_APJC_ADVANCED;

    /**
     * Numeric component id to component enum mapping.
     */
    private static Map<Integer, LicensedComponent> ENUM_ID_MAP = new HashMap<>();

    public static boolean z;

    /**
     * Fixed-size list from Arrays.asList, holding the components in the order written in the
     * static block; add or remove on it throws UnsupportedOperationException. It holds no VERSION_
     * constants, and it leaves out three of the deprecated ones while keeping the other four.
     */
    public final static Collection<LicensedComponent> licenseSet50;

    static {
        // LIMITS:
        ENUM_ID_MAP.put(1000, NUMBER_OF_USERS);
        // This block runs after every enum constant and the map itself exist, because enum
        // constants are initialized first and static initializers then run in source order. Each
        // id must stay unique: a second put with the same key silently replaces the earlier
        // constant, which would then be unreachable through valueOf(int) and make its getId throw.
        ENUM_ID_MAP.put(1100, NUMBER_OF_DEVICES_PER_USER);
        ENUM_ID_MAP.put(1200, NUMBER_OF_ORGS);
        ENUM_ID_MAP.put(1400, NUMBER_OF_SUBSCRIPTION_PANELS);
        ENUM_ID_MAP.put(1500, NUMBER_OF_EVENT_DOMAINS);
        ENUM_ID_MAP.put(1600, NUMBER_OF_GROUPS);
        ENUM_ID_MAP.put(1700, NUMBER_OF_AS_NODES);
        ENUM_ID_MAP.put(1800, NUMBER_OF_NS_NODES);
        ENUM_ID_MAP.put(1900, NUMBER_OF_VOICE_ENGINES);
        ENUM_ID_MAP.put(2000, NUMBER_OF_THREADS_PER_VOICE_ENGINE);
        ENUM_ID_MAP.put(2100, NUMBER_OF_TOTAL_VOICE_ENGINE_THREADS);
        ENUM_ID_MAP.put(2200, NUMBER_OF_TEXT_ENGINES);
        ENUM_ID_MAP.put(2300, NUMBER_OF_THREADS_PER_TEXT_ENGINE);
        ENUM_ID_MAP.put(2400, NUMBER_OF_TOTAL_TEXT_ENGINE_THREADS);
        // VERSIONS:
        ENUM_ID_MAP.put(2500, VERSION_STANDARD);
        ENUM_ID_MAP.put(2600, VERSION_PROFESSIONAL);
        ENUM_ID_MAP.put(2700, VERSION_CONTINUITY);
        ENUM_ID_MAP.put(2800, VERSION_ENTERPRISE);
        ENUM_ID_MAP.put(2900, VERSION_EMBEDDED);
        ENUM_ID_MAP.put(3000, VERSION_SERVICE_PROVIDER);
        // Features
        ENUM_ID_MAP.put(3100, HAS_DYNAMIC_TEAMS);
        ENUM_ID_MAP.put(3300, HAS_ALERTS);
        ENUM_ID_MAP.put(3400, HAS_REPORTS_AUDIT);
        ENUM_ID_MAP.put(3500, HAS_REPORTS_ACTIVITY);
        ENUM_ID_MAP.put(3600, HAS_REPORTS_ADMINISTRATION);
        // Languages
        ENUM_ID_MAP.put(3700, HAS_LANGUAGE_ALBANIAN);
        ENUM_ID_MAP.put(3800, HAS_LANGUAGE_ARABIC);
        ENUM_ID_MAP.put(3900, HAS_LANGUAGE_BELARUSIAN);
        ENUM_ID_MAP.put(4000, HAS_LANGUAGE_BULGARIAN);
        ENUM_ID_MAP.put(4100, HAS_LANGUAGE_CATALAN);
        ENUM_ID_MAP.put(4200, HAS_LANGUAGE_CHINESE);
        ENUM_ID_MAP.put(4300, HAS_LANGUAGE_CROATIAN);
        ENUM_ID_MAP.put(4400, HAS_LANGUAGE_CZECH);
        ENUM_ID_MAP.put(4500, HAS_LANGUAGE_DANISH);
        ENUM_ID_MAP.put(4600, HAS_LANGUAGE_DUTCH);
        ENUM_ID_MAP.put(4700, HAS_LANGUAGE_ENGLISH);
        ENUM_ID_MAP.put(4800, HAS_LANGUAGE_FRENCH);
        ENUM_ID_MAP.put(4900, HAS_LANGUAGE_GERMAN);
        ENUM_ID_MAP.put(5000, HAS_LANGUAGE_GREEK);
        ENUM_ID_MAP.put(5100, HAS_LANGUAGE_HEBREW);
        ENUM_ID_MAP.put(5200, HAS_LANGUAGE_HINDI);
        ENUM_ID_MAP.put(5300, HAS_LANGUAGE_HUNGARIAN);
        ENUM_ID_MAP.put(5400, HAS_LANGUAGE_ICELANDIC);
        ENUM_ID_MAP.put(5500, HAS_LANGUAGE_ITALIAN);
        ENUM_ID_MAP.put(5600, HAS_LANGUAGE_JAPANESE);
        ENUM_ID_MAP.put(5700, HAS_LANGUAGE_KOREAN);
        ENUM_ID_MAP.put(5800, HAS_LANGUAGE_LATVIAN);
        ENUM_ID_MAP.put(5900, HAS_LANGUAGE_LITHUANIAN);
        ENUM_ID_MAP.put(6000, HAS_LANGUAGE_MACEDONIAN);
        ENUM_ID_MAP.put(6100, HAS_LANGUAGE_NORWEGIAN);
        ENUM_ID_MAP.put(6200, HAS_LANGUAGE_POLISH);
        ENUM_ID_MAP.put(6300, HAS_LANGUAGE_PORTUGUESE);
        ENUM_ID_MAP.put(6400, HAS_LANGUAGE_ROMANIAN);
        ENUM_ID_MAP.put(6500, HAS_LANGUAGE_RUSSIAN);
        ENUM_ID_MAP.put(6600, HAS_LANGUAGE_SLOVAK);
        ENUM_ID_MAP.put(6700, HAS_LANGUAGE_SLOVENIAN);
        ENUM_ID_MAP.put(6800, HAS_LANGUAGE_SPANISH);
        ENUM_ID_MAP.put(6900, HAS_LANGUAGE_SWEDISH);
        ENUM_ID_MAP.put(7000, HAS_LANGUAGE_THAI);
        ENUM_ID_MAP.put(7100, HAS_LANGUAGE_TURKISH);
        ENUM_ID_MAP.put(7200, HAS_LANGUAGE_UKRAINIAN);
        ENUM_ID_MAP.put(7300, HAS_LANGUAGE_VIETNAMESE);
        // Messaging
        ENUM_ID_MAP.put(7400, HAS_GEN_MESSAGING);
        ENUM_ID_MAP.put(7500, HAS_ADVANCED_MESSAGING);
        ENUM_ID_MAP.put(7600, HAS_CUSTOM_MESSAGING);
        // Roles
        ENUM_ID_MAP.put(8000, HAS_ROLE_SYSTEM_ADMIN);
        ENUM_ID_MAP.put(8100, HAS_ROLE_COMPANY_ADMIN);
        ENUM_ID_MAP.put(8200, HAS_ROLE_GROUP_SUPERVISOR);
        ENUM_ID_MAP.put(8300, HAS_ROLE_PERSON_SUPERVISOR);
        ENUM_ID_MAP.put(8400, HAS_ROLE_STANDARD_USER);
        ENUM_ID_MAP.put(8500, HAS_ROLE_READ_ONLY);
        ENUM_ID_MAP.put(8600, HAS_ROLE_DEVELOPER);
        // Features
        ENUM_ID_MAP.put(8700, HAS_CUSTOM_ROLES);
        ENUM_ID_MAP.put(8800, HAS_CUSTOM_PAGES);
        ENUM_ID_MAP.put(8900, HAS_LOOKUP_ASSIGNMENTS);
        ENUM_ID_MAP.put(9200, HAS_MULTIUSER_LOGIN);
        ENUM_ID_MAP.put(9300, HAS_SUBSCRIPTIONS);
        ENUM_ID_MAP.put(9400, NUMBER_OF_LANGUAGES);
        ENUM_ID_MAP.put(9500, HAS_ROLE_NO_ACCESS);
        ENUM_ID_MAP.put(9600, HAS_ROLE_SUBSCRIPTION_SUPERVISOR);
        ENUM_ID_MAP.put(9700, HAS_ROLE_FULL_ACCESS);
        ENUM_ID_MAP.put(9800, NUMBER_OF_SECONDS_PER_EVENT);
        ENUM_ID_MAP.put(9900, HAS_ROLE_SCENARIO_SUPERVISOR);
        ENUM_ID_MAP.put(10000, HAS_ROLE_SCENARIO_TESTER);
        ENUM_ID_MAP.put(10100, HAS_ROLE_SCENARIO_INITIATOR);
        ENUM_ID_MAP.put(10200, HAS_FUNCTION_SUPERVISE_MESSAGE_DOMAINS);
        ENUM_ID_MAP.put(10300, HAS_FUNCTION_SUPERVISE_SCENARIOS);
        ENUM_ID_MAP.put(10400, HAS_FUNCTION_TEST_SCENARIOS);
        ENUM_ID_MAP.put(10500, HAS_FUNCTION_LAUNCH_SCENARIOS);
        // Ids here fall between earlier ones, e.g. 2710 for VERSION_EXPRESS sits between 2700 and
        // 2750. Id order therefore follows neither declaration order nor the grouping comments
        // above.
        ENUM_ID_MAP.put(2710, VERSION_EXPRESS);
        ENUM_ID_MAP.put(4710, HAS_LANGUAGE_ENGLISH_UK);
        ENUM_ID_MAP.put(10600, HAS_WEB_SERVICES_STANDARD);
        ENUM_ID_MAP.put(10700, HAS_WEB_SERVICES_EXTENDED);
        ENUM_ID_MAP.put(10800, HAS_ROLE_WEB_SERVICE_SUPERVISOR);
        ENUM_ID_MAP.put(10900, HAS_ROLE_WEB_SERVICE_USER);
        ENUM_ID_MAP.put(11000, HAS_DATA_SYNC);
        ENUM_ID_MAP.put(11050, HAS_CLUSTERS);
        ENUM_ID_MAP.put(11100, NUMBER_OF_SIP_ENGINES);
        ENUM_ID_MAP.put(11200, NUMBER_OF_APPEARANCES_PER_SIP_ENGINE);
        ENUM_ID_MAP.put(11300, NUMBER_OF_TOTAL_SIP_APPEARANCES);
        ENUM_ID_MAP.put(11400, NUMBER_OF_BES_ENGINES);
        ENUM_ID_MAP.put(11500, NUMBER_OF_THREADS_PER_BES_ENGINE);
        ENUM_ID_MAP.put(11600, NUMBER_OF_TOTAL_BES_ENGINE_THREADS);
        // The active-node limits use 1750 and 1850, next to the 1700 and 1800 of the matching node
        // counts.
        ENUM_ID_MAP.put(1750, NUMBER_OF_ACTIVE_AS_NODES);
        ENUM_ID_MAP.put(1850, NUMBER_OF_ACTIVE_NS_NODES);
        ENUM_ID_MAP.put(11700, HAS_MOBILE_GATEWAY);
        ENUM_ID_MAP.put(11800, NUMBER_OF_MOBILE_GATEWAY_USERS);
        ENUM_ID_MAP.put(11900, NUMBER_OF_INTEGRATION_SERVICES);
        ENUM_ID_MAP.put(12000, HAS_ROLE_SUPPORT_USER);
        ENUM_ID_MAP.put(12100, HAS_CUSTOM_ATTRIBUTES);
        ENUM_ID_MAP.put(12200, HAS_MY_ROLES);
        ENUM_ID_MAP.put(13000, HAS_NATURAL_VOICE_TTS);
        ENUM_ID_MAP.put(3010, VERSION_WORK_GROUP);
        ENUM_ID_MAP.put(3020, VERSION_OEM);
        ENUM_ID_MAP.put(2750, VERSION_PAAS);
        ENUM_ID_MAP.put(2760, VERSION_SAAS);
        ENUM_ID_MAP.put(470002, HAS_LANGUAGE_ESTONIAN);
        ENUM_ID_MAP.put(470003, HAS_LANGUAGE_FINNISH);
        ENUM_ID_MAP.put(13100, NUMBER_OF_APPLE_PUSH_ENGINES);
        ENUM_ID_MAP.put(13200, NUMBER_OF_THREADS_PER_APPLE_PUSH_ENGINE);
        ENUM_ID_MAP.put(13300, NUMBER_OF_TOTAL_APPLE_PUSH_ENGINE_THREADS);
        ENUM_ID_MAP.put(13400, NUMBER_OF_HTTP_CLIENT_ENGINES);
        ENUM_ID_MAP.put(13500, NUMBER_OF_THREADS_PER_HTTP_CLIENT_ENGINE);
        ENUM_ID_MAP.put(13600, NUMBER_OF_TOTAL_HTTP_CLIENT_ENGINE_THREADS);
        ENUM_ID_MAP.put(13700, HAS_REB);
        ENUM_ID_MAP.put(13800, HAS_EPIC);
        ENUM_ID_MAP.put(13900, HAS_NOTIFICATION_BILLING);
        ENUM_ID_MAP.put(14000, HAS_APPLE_PUSH);
        // Deprecated components:
        ENUM_ID_MAP.put(3200, HAS_FAILOVER);
        ENUM_ID_MAP.put(1300, NUMBER_OF_JAVA_CLIENT_CONNECTIONS);
        ENUM_ID_MAP.put(7800, HAS_APJC_STANDARD);
        ENUM_ID_MAP.put(7900, HAS_APJC_ADVANCED);
        ENUM_ID_MAP.put(9000, HAS_DIALOGIC_CARD);
        ENUM_ID_MAP.put(9100, HAS_DONGLE);
        ENUM_ID_MAP.put(7700, HAS_PROCESS_BUILDER);
        // The list order is independent of declaration order and ordinals;
        // NUMBER_OF_MOBILE_GATEWAY_USERS, for instance, comes second here although it is declared
        // much later.
        licenseSet50 = Arrays.asList(NUMBER_OF_USERS,
                NUMBER_OF_MOBILE_GATEWAY_USERS,
                NUMBER_OF_DEVICES_PER_USER,
                NUMBER_OF_ORGS,
                NUMBER_OF_SUBSCRIPTION_PANELS,
                NUMBER_OF_EVENT_DOMAINS,
                NUMBER_OF_GROUPS,
                NUMBER_OF_AS_NODES,
                NUMBER_OF_ACTIVE_AS_NODES,
                NUMBER_OF_NS_NODES,
                NUMBER_OF_ACTIVE_NS_NODES,
                NUMBER_OF_VOICE_ENGINES,
                NUMBER_OF_THREADS_PER_VOICE_ENGINE,
                NUMBER_OF_TOTAL_VOICE_ENGINE_THREADS,
                NUMBER_OF_SIP_ENGINES,
                NUMBER_OF_APPEARANCES_PER_SIP_ENGINE,
                NUMBER_OF_TOTAL_SIP_APPEARANCES,
                NUMBER_OF_TEXT_ENGINES,
                NUMBER_OF_THREADS_PER_TEXT_ENGINE,
                NUMBER_OF_TOTAL_TEXT_ENGINE_THREADS,
                NUMBER_OF_BES_ENGINES,
                NUMBER_OF_THREADS_PER_BES_ENGINE,
                NUMBER_OF_TOTAL_BES_ENGINE_THREADS,
                NUMBER_OF_SECONDS_PER_EVENT,
                NUMBER_OF_INTEGRATION_SERVICES,
                NUMBER_OF_LANGUAGES,
                HAS_MULTIUSER_LOGIN,
                HAS_DYNAMIC_TEAMS,
                HAS_ALERTS,
                HAS_WEB_SERVICES_STANDARD,
                HAS_WEB_SERVICES_EXTENDED,
                HAS_REPORTS_AUDIT,
                HAS_REPORTS_ACTIVITY,
                HAS_REPORTS_ADMINISTRATION,
                HAS_LANGUAGE_ALBANIAN,
                HAS_LANGUAGE_ARABIC,
                HAS_LANGUAGE_BELARUSIAN,
                HAS_LANGUAGE_BULGARIAN,
                HAS_LANGUAGE_CATALAN,
                HAS_LANGUAGE_CHINESE,
                HAS_LANGUAGE_CROATIAN,
                HAS_LANGUAGE_CZECH,
                HAS_LANGUAGE_DANISH,
                HAS_LANGUAGE_DUTCH,
                HAS_LANGUAGE_ENGLISH,
                HAS_LANGUAGE_ENGLISH_UK,
                HAS_LANGUAGE_ESTONIAN,
                HAS_LANGUAGE_FINNISH,
                HAS_LANGUAGE_FRENCH,
                HAS_LANGUAGE_GERMAN,
                HAS_LANGUAGE_GREEK,
                HAS_LANGUAGE_HEBREW,
                HAS_LANGUAGE_HINDI,
                HAS_LANGUAGE_HUNGARIAN,
                HAS_LANGUAGE_ICELANDIC,
                HAS_LANGUAGE_ITALIAN,
                HAS_LANGUAGE_JAPANESE,
                HAS_LANGUAGE_KOREAN,
                HAS_LANGUAGE_LATVIAN,
                HAS_LANGUAGE_LITHUANIAN,
                HAS_LANGUAGE_MACEDONIAN,
                HAS_LANGUAGE_NORWEGIAN,
                HAS_LANGUAGE_POLISH,
                HAS_LANGUAGE_PORTUGUESE,
                HAS_LANGUAGE_ROMANIAN,
                HAS_LANGUAGE_RUSSIAN,
                HAS_LANGUAGE_SLOVAK,
                HAS_LANGUAGE_SLOVENIAN,
                HAS_LANGUAGE_SPANISH,
                HAS_LANGUAGE_SWEDISH,
                HAS_LANGUAGE_THAI,
                HAS_LANGUAGE_TURKISH,
                HAS_LANGUAGE_UKRAINIAN,
                HAS_LANGUAGE_VIETNAMESE,
                HAS_NATURAL_VOICE_TTS,
                HAS_GEN_MESSAGING,
                HAS_ADVANCED_MESSAGING,
                HAS_CUSTOM_MESSAGING,
                HAS_DATA_SYNC,
                HAS_ROLE_SYSTEM_ADMIN,
                HAS_ROLE_COMPANY_ADMIN,
                HAS_ROLE_GROUP_SUPERVISOR,
                HAS_ROLE_PERSON_SUPERVISOR,
                HAS_ROLE_STANDARD_USER,
                HAS_ROLE_FULL_ACCESS,
                HAS_ROLE_SUBSCRIPTION_SUPERVISOR,
                HAS_ROLE_DEVELOPER,
                HAS_ROLE_READ_ONLY,
                HAS_ROLE_NO_ACCESS,
                HAS_ROLE_SCENARIO_SUPERVISOR,
                HAS_ROLE_SCENARIO_TESTER,
                HAS_ROLE_SCENARIO_INITIATOR,
                HAS_ROLE_WEB_SERVICE_SUPERVISOR,
                HAS_ROLE_WEB_SERVICE_USER,
                HAS_ROLE_SUPPORT_USER,
                HAS_CUSTOM_ATTRIBUTES,
                HAS_MY_ROLES,
                HAS_FUNCTION_SUPERVISE_MESSAGE_DOMAINS,
                HAS_FUNCTION_SUPERVISE_SCENARIOS,
                HAS_FUNCTION_TEST_SCENARIOS,
                HAS_FUNCTION_LAUNCH_SCENARIOS,
                HAS_CUSTOM_ROLES,
                HAS_CUSTOM_PAGES,
                HAS_LOOKUP_ASSIGNMENTS,
                HAS_CLUSTERS,
                HAS_SUBSCRIPTIONS,
                HAS_MOBILE_GATEWAY,
                NUMBER_OF_APPLE_PUSH_ENGINES,
                NUMBER_OF_THREADS_PER_APPLE_PUSH_ENGINE,
                NUMBER_OF_TOTAL_APPLE_PUSH_ENGINE_THREADS,
                NUMBER_OF_HTTP_CLIENT_ENGINES,
                NUMBER_OF_THREADS_PER_HTTP_CLIENT_ENGINE,
                NUMBER_OF_TOTAL_HTTP_CLIENT_ENGINE_THREADS,
                HAS_REB,
                HAS_EPIC,
                HAS_NOTIFICATION_BILLING,
                HAS_APPLE_PUSH,
                NUMBER_OF_JAVA_CLIENT_CONNECTIONS,
                HAS_APJC_STANDARD,
                HAS_APJC_ADVANCED,
                HAS_PROCESS_BUILDER
        );
    }

    /**
     * Resolves an id through the map; for example 1000 gives NUMBER_OF_USERS, while an unknown id
     * such as 1050 gives null rather than an exception, so callers must check the result. The
     * compiler-generated valueOf(String) still exists alongside this overload; it looks up by
     * constant name and throws IllegalArgumentException for an unknown name.
     */
    public static LicensedComponent valueOf(int licensedComponentId) {
        return ENUM_ID_MAP.get(licensedComponentId);
    }

    /**
     * Reverse lookup by a linear scan over the map entries on every call; for NUMBER_OF_USERS it
     * finds the entry keyed 1000 and returns that key. If a constant were registered under two
     * ids, which one came back would depend on HashMap iteration order.
     */
    public int getId() {
        for (Map.Entry<Integer, LicensedComponent> licComponentIdEntry : ENUM_ID_MAP.entrySet()) {
            if (licComponentIdEntry.getValue().equals(this)) {
                return licComponentIdEntry.getKey();
            }
        }

        // Reached only for a constant with no put in the static block, so adding a constant
        // without registering an id makes every getId call on it fail here.
        throw new IllegalStateException("No Such Component! >> " + getName());
    }

    /**
     * True exactly for names starting with VERSION, which in the current list are the eleven
     * VERSION_ editions. getFormattedName relies on this to move the word Version to the end.
     */
    public boolean isVersionComponent() {
        return getName().startsWith("VERSION");
    }

    /**
     * Identity comparison is enough for enum constants, each of which exists once. There are no
     * such helpers for VERSION_EMBEDDED or VERSION_SERVICE_PROVIDER, which need a direct
     * comparison.
     */
    public boolean isVersionStandard() {
        return this == VERSION_STANDARD;
    }

    public boolean isVersionProfessional() {
        return this == VERSION_PROFESSIONAL;
    }

    public boolean isVersionEnterprise() {
        return this == VERSION_ENTERPRISE;
    }

    public boolean isVersionPaas() {
        return this == VERSION_PAAS;
    }

    public boolean isVersionSaas() {
        return this == VERSION_SAAS;
    }

    public boolean isVersionContinuity() {
        return this == VERSION_CONTINUITY;
    }

    public boolean isVersionExpress() {
        return this == VERSION_EXPRESS;
    }

    public boolean isVersionWorkGroup() {
        return this == VERSION_WORK_GROUP;
    }

    public boolean isVersionOEM() {
        return this == VERSION_OEM;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Returns the raw constant name, the same text as name(), so string conversion never
        // yields the formatted label.
        return getName();
    }

    /**
     * isVersionComponent, getFormattedName, toString and the exception message in getId all obtain
     * the name through this method.
     */
    public String getName() {
        return name();
    }

    /**
     * Three fixed labels come first because the generic conversion would produce Number Of As
     * Nodes, Number Of Ns Nodes and Has Natural Voice Tts.
     */
    public String getFormattedName() {
        if (equals(NUMBER_OF_AS_NODES)) {
            return "Number Of Application Server Nodes";
        }
        if (equals(NUMBER_OF_NS_NODES)) {
            return "Number Of Notification Server Nodes";
        }
        if (equals(HAS_NATURAL_VOICE_TTS)) {
            return "Has Natural Voice TTS";
        }
        // Turn the constant name into title case words; the first character stays as is
        StringBuffer result = new StringBuffer(getName());
        // Set by each underscore so that only the single character after it is upper-cased.
        boolean useUpperCase = false;
        // Starting at index 1 keeps the first letter as declared, already upper case for every
        // constant here. NUMBER_OF_USERS becomes Number Of Users: N stays, UMBER is lowered, each
        // underscore becomes a space, and the O and U after them stay upper.
        for (int i = 1; i < result.length(); i++) {
            char c = result.charAt(i);
            if (c == '_') {
                result.setCharAt(i, ' ');
                useUpperCase = true;
            } else {
                if (useUpperCase) {
                    result.setCharAt(i, Character.toUpperCase(c));
                    useUpperCase = false;
                } else {
                    result.setCharAt(i, Character.toLowerCase(c));
                }
            }
        }

        // Move the "Version" prefix to the end, e.g. "Standard Version"
        if (isVersionComponent()) {
            // Relies on the text beginning with Version and a space, which the loop produces for
            // every VERSION_ name. VERSION_SERVICE_PROVIDER becomes Version Service Provider,
            // loses its first eight characters and gains the suffix, giving Service Provider
            // Version.
            result.replace(0, "Version ".length(), "");
            result.append(" Version");
        }
        return result.toString();
    }

    public static Collection<LicensedComponent> valueCollection() {
        // A new TreeSet per call, ordered by the natural enum order, which is declaration order.
        // Callers may change the returned set without affecting other callers, and moving a
        // constant changes iteration order here.
        Collection<LicensedComponent> licensedComponents = new TreeSet<>();
        Collections.addAll(licensedComponents, values());
        return licensedComponents;
    }

}
