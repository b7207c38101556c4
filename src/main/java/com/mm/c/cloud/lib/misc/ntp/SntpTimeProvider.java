/*
 * Sets this clock from a single SNTP exchange. It sends a client packet stamped with its send
 * time, reads the server's three timestamps from the answer, and combines them with the local
 * receive time to find the offset between server and local time. The helpers below convert between
 * NTP's form (seconds since 1900 plus a 32-bit fraction) and Java milliseconds. The result goes to
 * the inherited set, and the clock runs on from there.
 */
package com.mm.c.cloud.lib.misc.ntp;

import com.mm.c.cloud.lib.common.preferences.UserPreferences;
import com.mm.c.cloud.lib.logger.TimberUtils;
import com.mm.c.cloud.lib.misc.constant.PreferenceConstant;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The time of the SNTP server named in preference {@link PreferenceConstant#SNTP_SERVER}.
 */
public class SntpTimeProvider extends SystemTimeProvider {
    private static final int NTP_PORT = 123;
    private static final int TIMEOUT_MS = 5000;
    /** Seconds from 1900, the NTP era, to 1970. */
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    /**
     * Asks the server once; true when it answered and this clock now runs on its time.
     */
    public boolean requestNtpTime() {
        String host = UserPreferences.getInstance().getString(PreferenceConstant.SNTP_SERVER, PreferenceConstant.SNTP_SERVER_DEFAULT);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MS);
            byte[] buffer = new byte[48];
            // leap indicator 0, version 3, mode 3 (client)
            buffer[0] = 0x1b;
            long requestTime = System.currentTimeMillis();
            // The response time is measured with the monotonic clock, so a wall-clock jump during
            // the exchange does not distort it.
            long requestNanos = System.nanoTime();
            // The time goes into the transmit field; the server echoes it back as the originate
            // timestamp, which is read at offset 24.
            writeTimestamp(buffer, 40, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host), NTP_PORT));
            DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
            socket.receive(answer);
            long responseTime = requestTime + (System.nanoTime() - requestNanos) / 1000000L;

            // The answer overwrites the same buffer. The low three bits of the first byte are the
            // mode, which must be 4 (server), and the stratum must be between 1 and 15.
            int mode = buffer[0] & 0x7;
            int stratum = buffer[1] & 0xff;
            if (mode != 4 || stratum == 0 || stratum > 15) {
                TimberUtils.e("sntp answer refused: mode %d stratum %d", mode, stratum);
                return false;
            }
            long originateTime = readTimestamp(buffer, 24);
            long receiveTime = readTimestamp(buffer, 32);
            long transmitTime = readTimestamp(buffer, 40);
            // Averages the two one-way differences. For example, origin 1000, receive 1600,
            // transmit 1610 and response 1210 give (600 + 400) / 2 = 500, so the server is 500 ms
            // ahead.
            long offset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            set(responseTime + offset);
            return true;
        } catch (Exception e) {
            TimberUtils.e(e, "sntp request to %s failed", host);
            return false;
        }
    }

    private static long readTimestamp(byte[] buffer, int offset) {
        long seconds = readUnsigned32(buffer, offset);
        long fraction = readUnsigned32(buffer, offset + 4);
        // The fraction counts units of 2^-32 seconds; for example, 0x80000000 becomes 500 ms.
        return (seconds - OFFSET_1900_TO_1970) * 1000L + fraction * 1000L / 0x100000000L;
    }

    private static long readUnsigned32(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xffL) << 24) | ((buffer[offset + 1] & 0xffL) << 16)
                | ((buffer[offset + 2] & 0xffL) << 8) | (buffer[offset + 3] & 0xffL);
    }

    private static void writeTimestamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L + OFFSET_1900_TO_1970;
        // For example, a time 500 ms past the second gives 500 * 2^32 / 1000 = 0x80000000.
        long fraction = (time % 1000L) * 0x100000000L / 1000L;
        // Fills each four-byte field from its last byte backwards, so both fields end up
        // big-endian.
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) seconds;
            buffer[offset + 4 + i] = (byte) fraction;
            seconds >>= 8;
            fraction >>= 8;
        }
    }
}
