/*
 * Pairs a ResponseChoice with a separately supplied text string, both fixed after construction;
 * getAction and getId read straight through to the wrapped choice.
 */
package com.quabelor.reb.client.panel;

/**
 * Decorator class for ResponseChoice that adds a localized text property.
 */
public class ResponseChoiceWithMatchedLocalizedText
{
    private final ResponseChoice choice;
    private final String localizedText;

    public ResponseChoiceWithMatchedLocalizedText(ResponseChoice choice, String localizedText)
    {
        this.choice = choice;
        this.localizedText = localizedText;
    }

    public ResponseChoice getChoice()
    {
        return choice;
    }

    public String getLocalizedText()
    {
        return localizedText;
    }

    /**
     * Delegates on every call, so a null choice given to the constructor makes this throw
     * NullPointerException.
     */
    public ResponseChoiceAction getAction()
    {
        return choice.getAction();
    }

    public String getId()
    {
        return choice.getId();
    }
}
