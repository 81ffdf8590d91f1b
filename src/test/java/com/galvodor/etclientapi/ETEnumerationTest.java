/*
 * Checks that an ETEyeType built from another one holds that one's value.
 */
package com.galvodor.etclientapi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ETEnumerationTest {

    @Test
    public void aCopyHoldsTheValueOfItsSource() {
        ETEyeType copy = new ETEyeType(new ETEyeType(ETEyeType.RIGHT));
        assertEquals(ETEyeType.RIGHT, copy.get());
    }
}
