/*
 * Accumulates a header and a list of rule sets read from protocol buffer wire data and turns them
 * into a Batch. mergeFrom delegates to parseFields, which fills the fields and sets bits in
 * bitField0, and buildPartial hands the same header and list to a new Batch. Bit 1 marks a set
 * header, and bit 2 marks that items is an ArrayList this builder may change. ensureItemsIsMutable
 * and buildPartial keep bit 2 in step with the list, so adding after a build copies the list
 * instead of changing the one the Batch holds.
 */
package com.lanretro.starmobile.messages;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BatchBuilder extends MessageBuilder {
    private int bitField0;
    private PropertyValue header;
    private List items;

    /**
     * Starts from the default header and the shared empty list with no bits set, so the first
     * added item copies the list into an ArrayList.
     */
    BatchBuilder() {
        header = PropertyValue.getDefaultInstance();
        items = Collections.emptyList();
    }


    // Reads tagged fields until the end of input or a tag that cannot be skipped.
    private BatchBuilder parseFields(CodedInputStream codedinputstream,
            ExtensionRegistryLite extensionregistrylite) throws IOException {
        while (true) {
            // Tags combine field number and wire type: 10 is field 1 and 18 is field 2, both
            // length-delimited. readTag returns 0 at end of input, which ends the loop.
            int tag = codedinputstream.readTag();
            switch (tag) {
                case 0:
                    break;
                case 10: {
                    PropertyValueBuilder propertyvaluebuilder = PropertyValue.newBuilder();
                    // A header field that appears again is merged into the one already read rather
                    // than replacing it.
                    if ((bitField0 & 1) == 1)
                        propertyvaluebuilder.mergeFromMessage(header);
                    readMessage(codedinputstream, propertyvaluebuilder, extensionregistrylite);
                    PropertyValue propertyvalue = propertyvaluebuilder.build();
                    if (propertyvalue == null)
                        throw new NullPointerException();
                    header = propertyvalue;
                    bitField0 |= 1;
                    continue;
                }
                case 18: {
                    RuleSetBuilder rulesetbuilder = RuleSet.newBuilder();
                    readMessage(codedinputstream, rulesetbuilder, extensionregistrylite);
                    RuleSet ruleset = rulesetbuilder.build();
                    if (ruleset == null)
                        throw new NullPointerException();
                    // Copies the list into an ArrayList first if it is still the shared empty list
                    // or a list already handed to a built Batch.
                    ensureItemsIsMutable();
                    items.add(ruleset);
                    continue;
                }
                default:
                    if (!codedinputstream.skipField(tag)) {
                        break;
                    }
                    continue;
            }
            return this;
        }
    }

    public final Batch buildPartial() {
        Batch batch = new Batch(this);
        // Only the header bit is carried to the Batch; bit 2 describes this builder's own list.
        int i = bitField0;
        int j = 0;
        if ((i & 1) == 1)
            j = 1;
        batch.header = header;
        if ((i & 2) == 2) {
            // After wrapping and clearing bit 2, the Batch gets a read-only view, and the next add
            // on this builder makes a fresh copy.
            items = Collections.unmodifiableList(items);
            bitField0 &= -3;
        }
        batch.items = items;
        batch.bitField0 = j;
        return batch;
    }

    private BatchBuilder mergeFromBatch() {
        // Copies this builder by building a partial Batch and merging its set fields into a fresh
        // builder: a set header replaces the fresh default header, and a non-empty item list is
        // shared with bit 2 cleared, so either builder's next add makes its own copy.
        BatchBuilder BatchBuilder = new BatchBuilder();
        Batch batch = buildPartial();
        if (batch == Batch.getDefaultInstance())
            return BatchBuilder;
        if (batch.hasHeader()) {
            PropertyValue propertyvalue = batch.getHeader();
            if ((BatchBuilder.bitField0 & 1) == 1 && BatchBuilder.header != PropertyValue.getDefaultInstance()) {
                BatchBuilder.header = PropertyValue.toBuilder(BatchBuilder.header).mergeFromMessage(propertyvalue).build();
            } else {
                BatchBuilder.header = propertyvalue;
            }
            BatchBuilder.bitField0 |= 1;
        }
        if (!batch.items.isEmpty())
            if (BatchBuilder.items.isEmpty()) {
                BatchBuilder.items = batch.items;
                BatchBuilder.bitField0 &= -3;
            } else {
                BatchBuilder.ensureItemsIsMutable();
                BatchBuilder.items.addAll(batch.items);
            }
        return BatchBuilder;
    }

    private void ensureItemsIsMutable() {
        if ((bitField0 & 2) != 2) {
            items = new ArrayList(items);
            bitField0 |= 2;
        }
    }

    @Override
    public final BatchBuilder clone() {
        return mergeFromBatch();
    }

    @Override
    public final BatchBuilder mergeFrom(CodedInputStream codedinputstream,
            ExtensionRegistryLite extensionregistrylite) throws IOException {
        return parseFields(codedinputstream, extensionregistrylite);
    }
}
