/*
 * A singleton that supplies a device identifier. A MAC string stored in preferences takes
 * precedence. Without one, the identifier is formatted from the first network interface that has a
 * six-byte hardware address, and a fixed placeholder is the last fallback.
 */
package com.mm.c.cloud.lib.device;

import android.text.TextUtils;

import com.mm.c.cloud.lib.common.preferences.UserPreferences;
import com.mm.c.cloud.lib.misc.constant.PreferenceConstant;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Facts about this device.
 */
public class HardwareInfo {
    private static final HardwareInfo INSTANCE = new HardwareInfo();

    public static HardwareInfo getInstance() {
        return INSTANCE;
    }

    private HardwareInfo() {
    }

    /**
     * The MAC address that identifies this device: the preference {@link PreferenceConstant#DEVICE_MAC}
     * when set, else the first hardware address of a network interface.
     */
    public String getUserMac() {
        String mac = UserPreferences.getInstance().getString(PreferenceConstant.DEVICE_MAC, null);
        // isEmpty covers both null and an empty stored value, so either case falls through to the
        // interface scan.
        if (!TextUtils.isEmpty(mac)) {
            return mac;
        }
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = nif.getHardwareAddress();
                // Interfaces that have no hardware address, or one that is not six bytes long, are
                // skipped.
                if (address == null || address.length != 6) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : address) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte becomes two lowercase hex digits, with negative bytes read as
                    // unsigned; for example, 0x0a and (byte) -1 give "0a:ff".
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        // Reached when no interface qualifies or when listing the interfaces throws.
        return "00:00:00:00:00:00";
    }
}
