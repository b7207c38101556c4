/*
 * Round-trips an AppKey through AppKeyUtilAndroid.encrypt and decrypt with a string key. It also
 * checks that decrypt answers null, not an exception, for a wrong key or for text that is not an
 * encoded AppKey.
 */
package com.mm.c.cloud.lib.misc.crypto;

import com.valor.mfc.vms.api.common.encrypt.AppKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AppKeyTest {

    /**
     * Fixed timestamp and MAC address let the read-back fields be compared exactly; userId may be
     * null.
     */
    private static AppKey appKey(Long userId) {
        AppKey key = new AppKey();
        key.setTimestamp(1700000000123L);
        key.setUserid(userId);
        key.setMacaddr("00:11:22:33:44:55");
        return key;
    }

    @Test
    public void decryptWithTheSameKeyGivesBackTheAppKey() {
        AppKey back = AppKeyUtilAndroid.decrypt(AppKeyUtilAndroid.encrypt(appKey(42L), "k1"), "k1");
        assertEquals(Long.valueOf(1700000000123L), back.getTimestamp());
        assertEquals(Long.valueOf(42L), back.getUserid());
        assertEquals("00:11:22:33:44:55", back.getMacaddr());

        // A null user id must survive the round trip as null, not as a number, while the other
        // fields still come back.
        AppKey noUser = AppKeyUtilAndroid.decrypt(AppKeyUtilAndroid.encrypt(appKey(null), "k1"), "k1");
        assertNull(noUser.getUserid());
        assertEquals("00:11:22:33:44:55", noUser.getMacaddr());
    }

    @Test
    public void decryptGivesNullForAnotherKeyOrForeignText() throws Exception {
        assertNull(AppKeyUtilAndroid.decrypt(AppKeyUtilAndroid.encrypt(appKey(42L), "k1"), "k2"));
        // Text encrypted with the right key but not in AppKey form must also yield null.
        assertNull(AppKeyUtilAndroid.decrypt(AESCodecAndroid.encrypt("not an app key", "k1"), "k1"));
    }
}
