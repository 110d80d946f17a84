/*
 * Builds protobuf payloads for definitions files and writes them to disk. Msg accumulates the
 * fields of one message, and the static helpers nest Msgs into manifests, records, condition
 * snapshots, property pairs and string tables. write adds the header and encrypts the finished
 * payload. The helpers return Msgs, so tests can chain field calls and embed one message inside
 * another as a bytes field.
 */
package com.lanretro.starmobile;

import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Writes definitions files for the tests: protobuf messages with the field numbers the message
 * builders read, encrypted with AES behind the MSEDEF header.
 */
public final class DefinitionsWriter {

    /** Property codes of a property pair. */
    public static final int PACKAGE_NAME = 1, VERSION_CODE = 2, VERSION_NAME = 3, SF_SHA2 = 4,
            MANIFEST_SHA1 = 5, FULL_STRING = 6, PREFIX_STRING = 7, APPLICATION_NAME = 8,
            CERT_PUB_KEY_SHA2 = 9;

    /** One protobuf message, written field by field. */
    public static final class Msg {
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        /**
         * CodedOutputStream buffers its own writes, so toBytes must flush before it reads the
         * underlying buffer.
         */
        private final CodedOutputStream out = CodedOutputStream.newInstance(buffer);

        public Msg num(int field, long value) {
            try {
                // Writes a varint field; a negative value takes ten bytes.
                out.writeInt64(field, value);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return this;
        }

        public Msg bytes(int field, byte[] value) {
            try {
                out.writeByteArray(field, value);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return this;
        }

        public Msg str(int field, String value) {
            return bytes(field, value.getBytes(StandardCharsets.UTF_8));
        }

        public Msg msg(int field, Msg value) {
            // An embedded message has the same wire form as a bytes field that holds its
            // serialization.
            return bytes(field, value.toBytes());
        }

        /**
         * May be called more than once; fields written afterwards are appended to the same buffer.
         */
        public byte[] toBytes() {
            try {
                out.flush();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return buffer.toByteArray();
        }
    }

    public static Msg msg() {
        return new Msg();
    }

    /** A Manifest of the given DefinitionFileType value; add records with {@link #record}. */
    public static Msg manifest(int type) {
        return msg().num(2, type);
    }

    /** An ItemRecord (Manifest field 1) of name, label (the type), VID and condition tree. */
    public static Msg record(String name, String label, int vid, Msg digest, String... behaviors) {
        // Each behaviour id becomes a repeated field 1 of the metadata message, which goes into
        // field 4 of the info.
        Msg metadata = msg();
        for (String behavior : behaviors) {
            metadata.str(1, behavior);
        }
        Msg info = msg().str(1, name).str(2, label).num(3, vid).msg(4, metadata);
        // The condition goes into field 2 as given: tests pass either a pairs snapshot or a
        // message whose field 1, 2 or 3 holds one, for an ALL, ANY or NOT node.
        return msg().msg(1, info).msg(2, digest);
    }

    /** A CacheSnapshot holding the given property pairs. */
    public static Msg pairs(Msg... requests) {
        Msg snapshot = msg();
        for (Msg request : requests) {
            snapshot.msg(4, request);
        }
        return snapshot;
    }

    /** A PageFetchRequest with a string value. */
    public static Msg pair(int property, String key) {
        return msg().num(1, property).str(2, key);
    }

    /** A PageFetchRequest with a bytes value. */
    public static Msg pair(int property, byte[] payload) {
        return msg().num(1, property).bytes(5, payload);
    }

    /** A PageFetchRequest with an int value and a PropertyOperator code. */
    public static Msg pair(int property, int size, int operator) {
        return msg().num(1, property).num(3, size).num(10, operator);
    }

    /** A NamedKeyValues string table (Manifest field 3). */
    public static Msg strings(String locale, String... idsAndTexts) {
        Msg table = msg().str(1, locale);
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            // Ids and texts alternate, so an odd count throws ArrayIndexOutOfBoundsException on
            // the missing text.
            table.msg(2, msg().str(1, idsAndTexts[i]).str(2, idsAndTexts[i + 1]));
        }
        return table;
    }

    /** Writes dir/malwaredefs.bin with the given format version, file id and payload. */
    public static File write(File dir, int format, long fileId, byte[] payload) throws Exception {
        dir.mkdirs();
        byte[] key = new byte[16];
        // Seeding Random with the file id makes the key the same for the same file id.
        new java.util.Random(fileId).nextBytes(key);
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        File file = new File(dir, "malwaredefs.bin");
        // Header layout, big-endian as DataOutputStream writes it: bytes 0 to 5 the ASCII magic, 6
        // to 9 the format, 10 to 17 the file id, 18 to 33 the key, then the ciphertext from byte
        // 34.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.write("MSEDEF".getBytes(StandardCharsets.US_ASCII));
            out.writeInt(format);
            out.writeLong(fileId);
            out.write(key);
            out.write(cipher.doFinal(payload));
        }
        // Returns the directory rather than the file, so the result can go straight to
        // loadDefinitions.
        return dir;
    }
}
