package com.mitebex.apex.toolkit.scriptide.gui.desktop;

/**
 * A place on the desktop where an internal frame opens.
 */
public class Position
{
    private final int xPos;
    private final int yPos;

    public Position(int xPos, int yPos)
    {
        this.xPos = xPos;
        this.yPos = yPos;
    }

    public int getXPos()
    {
        return xPos;
    }

    public int getYPos()
    {
        return yPos;
    }
}
