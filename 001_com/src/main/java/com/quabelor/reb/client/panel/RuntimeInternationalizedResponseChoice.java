package com.quabelor.reb.client.panel;

/**
 * A copy of InternationalizedResponseChoice to be used in RuntimeResponseChoice.
 */
public class RuntimeInternationalizedResponseChoice extends InternationalizedResponseChoice
{

    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor.
     */
    public RuntimeInternationalizedResponseChoice()
    {
        // Do nothing.
    }
    
    /**
     * Constructor using an instance of an InternationalizedResponseChoice.
     * 
     * @param irc The instance to clone.
     */
    public RuntimeInternationalizedResponseChoice(InternationalizedResponseChoice irc)
    {
        // Copies only these five values, so the copy shares the original's strings but is a
        // separate row object.
        this.setDescription(irc.getDescription());
        this.setLanguageCode(irc.getLanguageCode());
        this.setOrgLanguageId(irc.getOrgLanguageId());
        this.setTextResponse(irc.getTextResponse());
        this.setVoicePrompt(irc.getVoicePrompt());
    }

}
