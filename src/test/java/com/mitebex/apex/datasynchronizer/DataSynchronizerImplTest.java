package com.mitebex.apex.datasynchronizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;

import java.util.Map;

import org.junit.Test;

public class DataSynchronizerImplTest {

    @Test
    public void commandLineNeedsTheConfigFileAndKnownFlags() throws Exception {
        DataSynchronizerImpl synchronizer = new DataSynchronizerImpl();

        Map<DataSynchronizerFlag, String> parameters = synchronizer.parseParameters(new String[] { "-f", "sync.xml", "-c", "Acme" });
        assertEquals("sync.xml", parameters.get(DataSynchronizerFlag.CONFIG_FILE_FLAG));
        assertEquals("Acme", parameters.get(DataSynchronizerFlag.COMPANY_NAME_FLAG));
        synchronizer.checkValidParams(parameters);

        try {
            synchronizer.checkValidParams(synchronizer.parseParameters(new String[] { "-c", "Acme" }));
            fail("a run without -f was accepted");
        } catch (AlarmPointInvalidArgumentException expected) {
        }
        try {
            synchronizer.checkValidParams(synchronizer.parseParameters(new String[] { "-f", "sync.xml", "-x", "y" }));
            fail("an unknown flag was accepted");
        } catch (AlarmPointInvalidArgumentException expected) {
        }
    }
}
