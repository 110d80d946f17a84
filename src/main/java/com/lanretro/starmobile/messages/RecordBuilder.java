/*
 * Collects the five record fields from wire data and produces a Record. mergeFrom runs
 * parseFields, which stores each value and sets its bit in bitField0. buildPartial copies all
 * values and the bits into a new Record. clone copies the builder through a partial Record and
 * turns text into a String along the way.
 */
package com.lanretro.starmobile.messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;

import java.io.IOException;

public final class RecordBuilder extends MessageBuilder {
    private int bitField0;
    private int sequence;
    private Object text;
    private int status;
    private long timestamp;
    private ByteString payload;

    RecordBuilder() {
        text = "";
        payload = ByteString.EMPTY;
    }


    // Reads tagged fields until the end of input or a tag that cannot be skipped.
    private RecordBuilder parseFields(CodedInputStream codedinputstream,
            ExtensionRegistryLite extensionregistrylite) throws IOException {
        while (true) {
            // A tag is the field number times eight plus the wire type: 8, 24 and 32 are varint
            // fields 1, 3 and 4, while 18 and 42 are length-delimited fields 2 and 5. A tag of 0
            // means end of input.
            int tag = codedinputstream.readTag();
            switch (tag) {
                case 0:
                    break;
                case 8:
                    // If a scalar field appears twice, the last value read is kept.
                    bitField0 |= 1;
                    sequence = codedinputstream.readInt32();
                    continue;
                case 18:
                    bitField0 |= 2;
                    // Text is kept as raw bytes; Record.getText decodes it later.
                    text = codedinputstream.readBytes();
                    continue;
                case 24:
                    bitField0 |= 4;
                    status = codedinputstream.readInt32();
                    continue;
                case 32:
                    bitField0 |= 8;
                    timestamp = codedinputstream.readInt64();
                    continue;
                case 42:
                    bitField0 |= 0x10;
                    payload = codedinputstream.readBytes();
                    continue;
                default:
                    // Tags not listed above go to skipField. When it returns false parsing stops;
                    // otherwise the next tag is read.
                    if (!codedinputstream.skipField(tag)) {
                        break;
                    }
                    continue;
            }
            return this;
        }
    }


    public final Record buildPartial() {
        Record record = new Record(this);
        // Each set builder bit is copied one at a time; for example, bits 1, 4 and 0x10 give j = 1
        // | 4 | 16 = 21. Values are copied even when their bit is clear, so the Record holds the
        // builder's defaults for those fields.
        int i = bitField0;
        int j = 0;
        if ((i & 1) == 1)
            j = 1;
        record.sequence = sequence;
        if ((i & 2) == 2)
            j |= 2;
        record.text = text;
        if ((i & 4) == 4)
            j |= 4;
        record.status = status;
        if ((i & 8) == 8)
            j |= 8;
        record.timestamp = timestamp;
        if ((i & 0x10) == 16)
            j |= 0x10;
        record.payload = payload;
        record.bitField0 = j;
        return record;
    }

    /**
     * Builds a Record from this builder and copies each present field into a fresh builder; absent
     * fields keep the fresh builder's defaults and their bits stay clear.
     */
    private RecordBuilder mergeFromRecord() {
        RecordBuilder b1 = new RecordBuilder();
        Record record = buildPartial();
        if (record == Record.getDefaultInstance())
            return b1;
        if (record.hasSequence()) {
            b1.bitField0 |= 1;
            b1.sequence = record.getSequence();
        }
        if (record.hasText()) {
            // getText decodes a ByteString here, so the copy holds a String even when this builder
            // holds bytes.
            String s = record.getText();
            if (s == null)
                throw new NullPointerException();
            b1.bitField0 |= 2;
            b1.text = s;
        }
        if (record.hasStatus()) {
            b1.bitField0 |= 4;
            b1.status = record.getStatus();
        }
        if (record.hasTimestamp()) {
            b1.bitField0 |= 8;
            b1.timestamp = record.getTimestamp();
        }
        if (record.hasPayload()) {
            ByteString value = record.getPayload();
            if (value == null)
                throw new NullPointerException();
            b1.bitField0 |= 0x10;
            b1.payload = value;
        }
        return b1;
    }

    @Override
    public final RecordBuilder clone() {
        return mergeFromRecord();
    }

    @Override
    public final RecordBuilder mergeFrom(CodedInputStream codedinputstream,
            ExtensionRegistryLite extensionregistrylite) throws IOException {
        return parseFields(codedinputstream, extensionregistrylite);
    }
}
