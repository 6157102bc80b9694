/*
 * Empty serializable base type extended by FormBlock, MenuChoice, SayAs, VoicePrompt and VoiceXML.
 */
package com.quabelor.reb.helper.xstream.voice;

import java.io.Serializable;

public class AbstractVoiceBase implements Serializable {
    private static final long serialVersionUID = 1L;
}
