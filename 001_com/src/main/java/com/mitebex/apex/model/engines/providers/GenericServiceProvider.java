package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.foundation.utility.StringUtility;

import java.util.List;

/**
 * This is the service provider for the device which are configured to run a
 * custom executable.
 */
public class GenericServiceProvider extends PagerServiceProvider
{
    private static final long serialVersionUID = -2291034595257055970L;
    private String exePath;
    private List<String> arguments;
    private int waitTime;
    /**
     * The size that each message will be split into; -1 when not set.
     */
    private int splitSize;
    private static final String SPLIT_SIZE_PROPERTY = decode("");

    public GenericServiceProvider()
    {
        super();
        splitSize = -1;
        setProtocolCategory(MessageProtocol.GEN);
    }

    /**
     * Returns splitSize.
     * @return the splitSize
     */
    @Override
    public int getSplitSize()
    {
        return splitSize;
    }

    /**
     * Returns the splitSize for the web edit page.
     * @return The splitSize for the web edit page.
     */
    @Override
    public Integer getWebSplitSize()
    {
        if (this.splitSize == -1)
        {
            return null;
        }

        return this.splitSize;
    }

    /**
     * Sets the splitSize for the web edit page.
     * @param webSplitSize
     *            The splitSize for the web edit page.
     */
    @Override
    public void setWebSplitSize(Integer webSplitSize)
    {
        if (webSplitSize == null)
        {
            this.splitSize = -1;
            return;
        }

        if (webSplitSize != -1)
        {
            checkRange(SPLIT_SIZE_PROPERTY, webSplitSize, 10, null);
        }

        this.splitSize = webSplitSize;
    }

    /**
     * Sets splitSize.
     * @param splitSize
     *            the splitSize to set
     */
    @Override
    public void setSplitSize(int splitSize)
    {
        if (splitSize == 0 || splitSize == -1)
        {
            this.splitSize = -1;
            return;
        }

        if (splitSize != -1)
        {
            checkRange(SPLIT_SIZE_PROPERTY, splitSize, 10, null);
        }

        this.splitSize = splitSize;
    }

    /**
     * Returns exePath.
     * @return the exePath
     */
    public String getExePath()
    {
        return exePath;
    }

    /**
     * Sets exePath.
     * @param exePath
     *            the exePath to set
     */
    public void setExePath(String exePath)
    {
        this.exePath = exePath;
    }

    @Override
    public void checkProtocolData()
    {
        if (StringUtility.isEmptyString(this.getExePath()))
        {
            throw new AlarmPointInvalidDataException(logString(LogMessages.GEN_EMPTY_EXE_PATH));
        }
    }

    public int getWaitTime()
    {
        return waitTime;
    }

    public void setWaitTime(int waitTime)
    {
        this.waitTime = waitTime;
    }

    public List<String> getArguments()
    {
        return arguments;
    }

    public void setArguments(List<String> arguments)
    {
        this.arguments = arguments;
    }

    /**
     * Decodes a string stored in XOR-encoded form.
     */
    private static String decode(String encoded)
    {
        int[] key = {113, 11, 72, 39, 47};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        return new String(chars).intern();
    }

}
