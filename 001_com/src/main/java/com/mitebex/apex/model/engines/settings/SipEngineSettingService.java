/*
 * Supplies the choice lists for SIP engine settings (codecs, text-to-speech engines and
 * text-to-speech versions) from fixed string constants. It also maps a version name back to its
 * enum value.
 */
package com.mitebex.apex.model.engines.settings;

import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;

public class SipEngineSettingService {
    // Encoding Type
    public static final String GSM_ENCODING = "GSM";
    public static final String MULAW_ENCODING = "Ulaw";
    public static final String ALAW_ENCODING = "Alaw";
    // Text To Speech
    public static final String SAPI_TTS = "SAPI 5";
    public static final String ATT_TTS = "Natural Voice";

    /**
     * Each constant carries the display name that getTTSVersionList returns and fromName reads
     * back.
     */
    public enum AttTTSVersion{
        V10("1.x"),
        V50("5.x");
        private String name;

        private AttTTSVersion(String name){
            this.name = name;
        }

        public String getName(){
            return this.name;
        }

        /**
         * Empty input and any unknown name fall back to V10. Only "5.x", in any case, gives V50,
         * so "5.X" maps to V50 and "2.x" maps to V10.
         */
        public static AttTTSVersion fromName(String name){
            if (StringUtility.isEmptyString(name)){
                return V10;
            }
            if (name.equalsIgnoreCase(V50.name)){
                return V50;
            }
            return V10;
        }
    }

    public SipEngineSettingService() {
    }

    /**
     * Returns a new list on each call, holding only Ulaw and Alaw. GSM_ENCODING is not offered.
     */
    public List<String> getCodecList() {
        List<String> nameList = new ArrayList<String>();
        nameList.add(MULAW_ENCODING);
        nameList.add(ALAW_ENCODING);
        return nameList;
    }

    public List<String> getTTSVersionList() {
        List<String> nameList = new ArrayList<String>();
        nameList.add(AttTTSVersion.V10.getName());
        nameList.add(AttTTSVersion.V50.getName());
        return nameList;
    }

    public List<String> getTTSEngineList() {
        List<String> nameList = new ArrayList<String>();
        nameList.add(SAPI_TTS);
        nameList.add(ATT_TTS);
        return nameList;
    }
}
