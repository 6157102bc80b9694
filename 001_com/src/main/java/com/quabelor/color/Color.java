/*
 * Twelve colors, each giving fill, text and agenda style names built from one shared suffix.
 */
package com.quabelor.color;

public enum Color
{
    BLUE,
    BLUE_GREEN,
    GREEN,
    GREEN_YELLOW,
    YELLOW,
    YELLOW_ORANGE,
    ORANGE,
    ORANGE_RED,
    RED,
    RED_PURPLE,
    PURPLE,
    PURPLE_BLUE;

    public String getFillStyle()
    {
        return "fill-" + getSuffix();
    }

    public String getTextStyle()
    {
        return "text-fill-" + getSuffix();
    }

    public String getAgendaStyle()
    {
        return "agenda-fill-" + getSuffix();
    }

    private String getSuffix()
    {
        // For BLUE_GREEN the suffix is "blue-green", so getFillStyle returns "fill-blue-green".
        return name().toLowerCase().replaceAll("_", "-");
    }

}
