/*
 * Checks that a QLDeviceStatus built from another one holds that one's value.
 */
package com.galvodor.quicklink;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QLEnumerationTest {

    @Test
    public void aCopyHoldsTheValueOfItsSource() {
        QLDeviceStatus copy = new QLDeviceStatus(new QLDeviceStatus(QLDeviceStatus.STARTED));
        assertEquals(QLDeviceStatus.STARTED, copy.get());
    }
}
