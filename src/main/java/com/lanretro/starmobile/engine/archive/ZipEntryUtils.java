package com.lanretro.starmobile.engine.archive;

import android.os.Build;
import android.util.Log;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Utility class to safely open a ZIP entry. It checks the signature of the local header and that the
 * entry's data does not extend beyond the end of the file before opening it.
 */
public final class ZipEntryUtils {

    private static final String TAG = "MobileSecurityEngine";
    private static final byte[] localHeaderSignature = {0x50, 0x4b, 0x03, 0x04};  // PK03_04
    private static Field localHeaderOffsetField = null;

    static {
        try {
            // If the lookup fails the field stays null, isEntryValid returns null, and entries are
            // then opened unchecked.
            localHeaderOffsetField = ZipEntry.class.getDeclaredField("mLocalHeaderRelOffset");
            localHeaderOffsetField.setAccessible(true);
        } catch (SecurityException e) {
            Log.d(TAG, "Security exception getting zip entry offset field", e);
        } catch (NoSuchFieldException e) {
            Log.d(TAG, "Failed to get zip entry offset field", e);
        }
    }

    /**
     * Get InputStream for the file identified by the provided ZipEntry if the ZIP file is safe, otherwise return null.
     * The entry is treated as safe when its validity cannot be determined.
     *
     * @param zipFile        ZipFile object to read
     * @param zipEntry       ZipEntry to read from ZipFile object
     *
     * @return InputStream   stream for file identified by ZipEntry, or null if file is not safe to open
     *
     * @exception FileNotFoundException
     */
    public static InputStream openValidEntry(ZipFile zipFile, ZipEntry zipEntry) throws IOException {
        Boolean valid;
        try {
            valid = isEntryValid(zipFile.getName(), zipEntry);
        } catch (FileNotFoundException e) {
            // The ZipFile is already open, so the file is expected to exist; log and rethrow.
            Log.w(TAG, "Got FileNotFound exception calling isEntryValid on already existing ZipFile", e);
            throw e;
        }
        // Null means validity could not be determined, which is treated as valid.
        if (valid == null) {
            valid = true;
        }

        // Callers must handle a null stream for an invalid entry; no exception is thrown for it.
        return valid ? zipFile.getInputStream(zipEntry) : null;
    }

    /**
      * Return true if targetFile has a ZIP header signature at the entry's local header offset, and the entry's
      * header and data lie inside the target file. This does NOT verify if the file data can actually be decompressed.
      * The local header offset is read from ZipEntry via reflection.
      *
      * @param targetFile   Filename to inspect
      * @param zipEntry     ZipEntry to get links to targetFile data
      *
      * @return Return true if ZipEntry is valid, false if not, and null if the validity couldn't be determined.
      *
      * @exception FileNotFoundException
      */
    private static Boolean isEntryValid(String targetFile, ZipEntry zipEntry) throws IOException {
        // Platforms above API level 10 are always treated as valid
        Boolean valid = null;
        // The header is only inspected on API level 10 and below.
        if (Build.VERSION.SDK_INT > 10) {
            valid = true;
        } else if (localHeaderOffsetField == null) {
            Log.d(TAG, "Failed to get ZipEntry header offset field during initialization, exiting isEntryValid");
        } else {
            long localHeaderOffset;
            RandomAccessFile randomAccess = null;
            try {
                // A reflection failure here returns null, i.e. undetermined rather than invalid.
                localHeaderOffset = localHeaderOffsetField.getLong(zipEntry);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "Illegal argument exception reading zip entry offset value", e);
                return valid;
            } catch (IllegalAccessException e) {
                Log.d(TAG, "Illegal access exception reading zip entry offset value", e);
                return valid;
            }

            try {
                randomAccess = new RandomAccessFile(targetFile, "r");
                long fileSize = randomAccess.length();

                // The Local File Header is 30 bytes, followed by the file name and the extra field.
                long headerSize = 30;  // 30 bytes + name + extra
                // The whole fixed header must fit, e.g. offset 970 passes in a 1000-byte file (970
                // + 30 = 1000) and offset 971 fails.
                if (localHeaderOffset + headerSize > fileSize) {
                    // If the entire Local File Header will extend beyond the boundary of the file, we do not want
                    // to read it, and the ZIP is invalid.
                    return false;
                }

                // Check ZIP Signature
                randomAccess.seek(localHeaderOffset);
                byte[] signature = new byte[localHeaderSignature.length];
                randomAccess.readFully(signature);
                if (!Arrays.equals(signature, localHeaderSignature)) {
                    // If signature does not match, ZIP is invalid.
                    // Note that this doesn't prevent an invalid pointer to a valid signature (i.e. malicious case to
                    // hide an embedded zip inside the stream)
                    return false;
                }

                // Read the Extra Length field (little-endian).
                int readFieldBytes = 2;  // 16-bit fields
                byte[] extraLength = new byte[readFieldBytes];
                // The extra field length is the two bytes at header offset 28.
                randomAccess.seek(localHeaderOffset + 28);
                randomAccess.readFully(extraLength);
                int totalExtra = 0;
                // Little-endian assembly, e.g. bytes {0x10, 0x01} give 0x0110 = 272; masking with
                // 0xff keeps 0x80 from sign-extending to -128.
                for (int i = 0; i < readFieldBytes; i++) {
                    // Use unsigned values, merge them into a single value, and add to totalExtra
                    int byteLong = extraLength[i] & 0xff;
                    int shiftLength = 8 * i;
                    byteLong = byteLong << shiftLength;
                    totalExtra = totalExtra | byteLong;
                }

                int filenameLength = zipEntry.getName().getBytes(StandardCharsets.UTF_8).length;
                // Entry data starts after the fixed header, the name and the extra field.
                long zipEntryOffset = localHeaderOffset + headerSize + totalExtra + filenameLength;
                // E.g. offset 100 + 30 + extra 4 + name 8 = 142, plus 500 compressed bytes ends at
                // 642, which must not exceed the file size.
                long zipEndOffset = zipEntryOffset + zipEntry.getCompressedSize();

                return zipEndOffset <= fileSize;
           } finally {
                // Runs on every return path, including the early false returns.
                closeQuietly(randomAccess);
           }
        }
        return valid;
    }

    /**
     * Return true if the named entry can have some data read from it
     *
     * @param zipFile  ZipFile object to read
     * @param entryName Name of entry within zip file
     *
     * @return Return true if ZipEntry is valid and can be read, false if it cannot, and null if the entry
     *         does not exist.
     *
     * @exception IOException
     */
    public static Boolean canReadEntry(ZipFile zipFile, final String entryName) throws IOException{
        final ZipEntry entry = zipFile.getEntry(entryName);
        if (entry == null) {
            return null;
        }

        // Null here means the header check judged the entry invalid.
        final InputStream zipInputStream = openValidEntry(zipFile, entry);
        if (zipInputStream == null) {
            return false;
        }

        try {
            final int callsuccess = 4;
            // Reading a few bytes forces the entry's data to be accessed; an IOException means it
            // cannot be read.
            zipInputStream.skip(callsuccess);
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(zipInputStream);
        }

        return true;
    }

    /**
     * Close a Closeable or subclass, e.g. Stream or RandomAccessFile if it is not null.
     *
     * @param closeable to close. This may be null.
     */
    public static void closeQuietly(Closeable closeable) {
        // A close failure is only logged and never propagated, so it cannot mask the caller's
        // result or exception.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.d(TAG, "Failed to close " + closeable.toString(), e);
            }
        }
    }

    /**
     * Checks if a file is a zip file.  Only checks for the header signature, and does not perform any other
     * validation that the ZIP is fully intact.
     *
     * @param targetFile   Filename to inspect
     *
     * @return Return true if targetFile starts with a ZIP signature, false if the file is too short or
     *         does not start with a ZIP signature.
     *
     * @exception IOException
     */
    public static boolean startsWithZipSignature(String targetFile) throws IOException {
        boolean isZipFile = false;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(targetFile);
            byte[] magicSignature = new byte[localHeaderSignature.length];
            // read may return fewer bytes than requested, so keep reading until all four arrive or
            // the stream ends.
            for (int offset = 0; offset < magicSignature.length;) {
                int numBytesRead = fileInputStream.read(magicSignature, offset, magicSignature.length - offset);
                if (numBytesRead < 0) {
                    // End of stream reached, file too short
                    return false; // Cannot possibly be a ZIP file
                }
                offset += numBytesRead;
            }
            // Only the first four bytes are compared; the rest of the file is not checked.
            isZipFile = Arrays.equals(magicSignature, localHeaderSignature);
        } finally {
            closeQuietly(fileInputStream);
        }

        return isZipFile;
    }
}
