/*
 * Checks that SharedListValidator splits text into one value per line, accepts both \n and \r\n
 * breaks and drops repeats. It also checks that an invalid input reports errors and leaves the
 * list's earlier values untouched.
 */
package com.quabelor.reb.client.sharedlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SharedListValidatorTest {

    @Test
    public void setsOneValuePerLineWithoutDuplicates() {
        SharedList sharedList = new SharedList();

        SharedListValidator validator = new SharedListValidator().validateAndSetValues(sharedList, "north\nsouth\r\nnorth");

        assertFalse(validator.hasErrors());
        List<String> values = new ArrayList<>();
        for (SharedListValue value : sharedList.getValues()) {
            values.add(value.toString());
        }
        // The repeated "north" is kept once, and values stay in the order they first appear.
        assertEquals(List.of("north", "south"), values);
    }

    @Test
    public void emptyLineIsAnErrorAndKeepsTheOldValues() {
        SharedList sharedList = new SharedList();
        new SharedListValidator().validateAndSetValues(sharedList, "east");

        // The empty line between "west" and "south" makes the whole input fail, so neither value
        // replaces "east".
        SharedListValidator validator = new SharedListValidator().validateAndSetValues(sharedList, "west\n\nsouth");

        assertTrue(validator.hasErrors());
        assertEquals(1, sharedList.getValues().size());
        assertEquals("east", sharedList.getValues().iterator().next().toString());
    }
}
