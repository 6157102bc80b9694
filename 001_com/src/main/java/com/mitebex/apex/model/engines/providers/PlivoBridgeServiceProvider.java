/*
 * Sets up an HTTP bridge voice provider. The constructor fixes its protocol category and, for a
 * new object, seeds the request body with a JSON template. That template carries $(...)
 * placeholders for the phone, web server URI, bridge number, notification and node ids, and
 * conference. The provider reports conference support as applicable.
 */
package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;

public class PlivoBridgeServiceProvider extends HttpClientDefaultServiceProvider {

    private static final long serialVersionUID = -4933991360441284025L;
    private static final String DEFAULT_CONTENT = "{\n"
            + "\"from\": \"\",\n"
            + "\"to\": \"$(phone)\",\n"
            + "\"answer_url\": \"https://username:password@$(webserver_uri)/voicexml/"
            + "rest-integration/plivobridge/$(bridgeNumber)/welcome?user=username&pass=password&requireAuthentication=$(requireAuthentication)"
            + "&ntfnId=$(ntfn_id)&nodeId=$(node_id)&conference=$(conference)\",\n"
            + "\"hangup_url\":\"https://username:password@$(webserver_uri)/voicexml/"
            + "rest-integration/plivobridge/hangup?ntfn_id=$(ntfn_id)&node_id=$(node_id)&bridgeNumber=$(bridgeNumber)"
            + "&conference=$(conference)\"\n" +
            "}";


    private String content;

    public PlivoBridgeServiceProvider() {
        super();
        setProtocolCategory(MessageProtocol.PLIVO_BRIDGE);

        // Only an object whose id is not yet positive gets the default template. Otherwise content
        // stays null until setContent is called.
        if (getId() <= 0) {
            this.content = DEFAULT_CONTENT;
        }
    }

    @Override
    public boolean isConferenceApplicable() {
        return true;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
