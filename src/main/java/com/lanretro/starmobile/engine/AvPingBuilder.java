package com.lanretro.starmobile.engine;

import android.util.Log;

import com.lanretro.starmobile.definition.PackageProperty;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A builder that constructs a string blob that is included as AV ping metadata.
 * 
 */
public class AvPingBuilder {

    private static final String TAG = "MobileSecurityEngine";

    private Pattern pattern;

    private int limit;

    public AvPingBuilder() {
        // Do nothing
    }

    public AvPingBuilder(Pattern filterPattern, int filterLimit) {
        pattern = filterPattern;
        limit = filterLimit;
    }

    /**
     * Builds the ping blob of the given APK package from its matched malware blocks and matched types.
     * 
     * @param apk
     *            APK file and related file types detected on client side.
     * @param timestamp
     *            time stamp
     * @param malwareBlocks
     *            malware block field maps
     * @return base64 encoded string with encoded sfhash, time stamp, malware definition version, malware block vid and
     *         filetype list, or null on an IO error.
     */
    public static String buildPingBlob(ApkScanner apk, long timestamp, List malwareBlocks) {
        ByteArrayOutputStream varient1 = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(varient1);
        String avBlob = null;
        byte[] sha2 = null;
        try {
            sha2 = apk.getSfHash();
            // Only a 32-byte hash fits the fixed-width field; any other size is treated like a
            // missing hash.
            if (sha2 != null && sha2.length != 32) {
                Log.w(TAG, "Got singular sha2 of size " + sha2.length + " expected 32");
                sha2 = null;
            }
        } catch (MobileSecurityEngineException e) {
            Log.d(TAG, "Failed to get package sha2", e);
        }
        // A missing hash is written as 32 zero bytes so the later fields keep their offsets.
        if (sha2 == null) {
            sha2 = new byte[32];
            Arrays.fill(sha2, (byte) 0);
        }
        // Layout: version byte 2, 32-byte hash, 4-byte big-endian sequence, 8-byte big-endian
        // timestamp, ULEB128 VID count and VIDs, then ULEB128 type count and codes.
        try {
            // blob format version
            out.write(2);
            out.write(sha2);
            out.writeInt(Version.SEQUENCE);
            out.writeLong(timestamp);
            // VID count
            writeUleb128(malwareBlocks.size(), out);
            for (Iterator iter = malwareBlocks.iterator(); iter.hasNext();) {
                Map fields = (Map) iter.next();
                // Key 1 holds the VID and must be an Integer. Negative VIDs are written by
                // magnitude, since ULEB128 takes no negatives; Integer.MIN_VALUE stays negative
                // and makes writeUleb128 throw.
                Object idObj = fields.get(1);
                int id;
                if (idObj != null && Integer.class.isAssignableFrom(idObj.getClass())) {
                    id = ((Integer) idObj).intValue();
                    if (id < 0) {
                        id = -id;
                    }
                    writeUleb128(id, out);
                } else {
                    // This is not an IOException, so it reaches the caller instead of giving null.
                    throw new IllegalArgumentException(
                            "VID field missing or of the wrong type in malware field map");
                }
                
            }
            // Matched type codes
            Collection matchedTypes = apk.getMatchedTypes();
            writeUleb128(matchedTypes.size(), out);
            for (Iterator ite = matchedTypes.iterator(); ite.hasNext();) {
                writeUleb128(((PackageProperty)ite.next()).getCode(), out);
            }
            byte[] bytes = varient1.toByteArray();
            // The raw blob is cut to 191 bytes before encoding, so trailing VIDs or type codes can
            // be lost. 191 bytes encode to 256 characters.
            if (bytes.length <= 191) {
                avBlob = Base64.encode(bytes);
            } else {
                avBlob = Base64.encodeRange(bytes, 0, 191);
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException while writing AV ping blog", e);
        }
        return avBlob;
    }

    /**
     * Unsigned LEB128: 7 bits per byte, lowest group first, high bit set on every byte but the
     * last. Example: 300 gives 0xAC 0x02.
     */
    private static void writeUleb128(int value, OutputStream out) throws IOException {
        if (value < 0) {
            throw new IllegalArgumentException("Invalid negative Uleb128 value: " + value);
        }
        // The loop writes nothing for zero, so zero needs its own byte.
        if (value == 0) {
            out.write(0);
        } else {
            while (value > 0) {
                int next = value & 0x7F;
                value >>= 7;
                if (value > 0) {
                    next |= 0x80;
                }
                out.write(next);
            }
        }
    }

    /**
     * @return the pattern.
     */
    public Pattern getPattern() {
        return pattern;
    }

    /**
     * @return the limit.
     */
    public int getLimit() {
        return limit;
    }
}
