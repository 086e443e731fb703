/*
 * Checks that BaseChinaWrapper logs "Not implemented" under its tag for login, logout and
 * buyProduct, and that its name is fixed while isImplemented follows the constructor flag.
 */
package com.lorbeza.framework.china;

import static org.junit.Assert.*;

import com.lorbeza.nativeengine.GameTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

@RunWith(GameTestRunner.class)
public class BaseChinaWrapperTest {
    @Test
    public void baseWrapperTracesNotImplementedAndKeepsItsFlag() {
        BaseChinaWrapper wrapper = new BaseChinaWrapper(false);
        wrapper.login();
        wrapper.logout();
        wrapper.buyProduct("gems_100", "Gems", 1, 99);
        long traced = ShadowLog.getLogsForTag("LorbezaSDK").stream()
                .filter(item -> item.msg.equals("Not implemented")).count();
        // Three calls give three lines in total.
        assertEquals(3, traced);
        assertEquals("ChinaWrapper not implemented", wrapper.getName());
        assertFalse(wrapper.isImplemented());
        assertTrue(new BaseChinaWrapper(true).isImplemented());
    }
}
