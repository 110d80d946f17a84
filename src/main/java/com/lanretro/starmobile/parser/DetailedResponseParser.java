/*
 * Converts a ConditionSet stream into a Manifest of the response-block-list type. parse walks the
 * batches in order, maps each header to an ItemInfo and each batch's rule sets to a CacheSnapshot
 * of requests built by toValue, then adds one ItemRecord per batch. Malformed protocol buffer data
 * is reported as DefinitionException, and other IOExceptions pass through.
 */
package com.lanretro.starmobile.parser;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lanretro.starmobile.definition.DefinitionException;
import com.lanretro.starmobile.definition.DefinitionFileType;
import com.lanretro.starmobile.messages.Batch;
import com.lanretro.starmobile.messages.CacheSnapshot;
import com.lanretro.starmobile.messages.CacheSnapshotBuilder;
import com.lanretro.starmobile.messages.ConditionSet;
import com.lanretro.starmobile.messages.ItemInfo;
import com.lanretro.starmobile.messages.ItemRecord;
import com.lanretro.starmobile.messages.Manifest;
import com.lanretro.starmobile.messages.ManifestBuilder;
import com.lanretro.starmobile.messages.PageFetchRequest;
import com.lanretro.starmobile.messages.PageFetchRequestBuilder;
import com.lanretro.starmobile.messages.Record;
import com.lanretro.starmobile.messages.RuleSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Parses ConditionSet protocol buffer from the input stream.
 * Transforms each Batch item to
 * a ItemRecord. Head of the batch is used for ItemInfo and items are
 * turned into PageFetchRequest instances of a CacheSnapshot.
 * A rule set with a single record is added directly, larger rule sets
 * are added as a nested CacheSnapshot.
 */
public final class DetailedResponseParser implements Parser {

    /**
     * Maps sequence to page index, status to size, timestamp to timestamp, text to key and payload
     * to payload. The page index is set unconditionally, so a record without a sequence gets 0;
     * the other fields are set only when present.
     */
    private static PageFetchRequest toValue(Record record) {
        PageFetchRequestBuilder requestBuilder = PageFetchRequest.newBuilder();
        requestBuilder.setPageIndex(record.getSequence());
        if (record.hasStatus()) {
            requestBuilder.setSize(record.getStatus());
        }
        if (record.hasTimestamp()) {
            requestBuilder.setTimestamp(record.getTimestamp());
        }
        if (record.hasText()) {
            requestBuilder.setKey(record.getText());
        }
        if (record.hasPayload()) {
            requestBuilder.setPayload(record.getPayload());
        }
        return requestBuilder.build();
    }

    @Override
    public final Manifest parse(InputStream inputStream)
            throws DefinitionException, IOException {
        ManifestBuilder manifestBuilder = Manifest.newBuilder();
        try {
            // The type is set before parsing, so every manifest this method returns carries it.
            manifestBuilder.setType(DefinitionFileType.RESPONSE_BLOCK_LIST.getValue());
            ConditionSet conditionSet = ConditionSet.parseFrom(inputStream);

            for (Batch batch : (List<Batch>) conditionSet.getConditions()) {
                // Header name, value and priority become the info's name, label and vid; a batch
                // without a header takes the default header's values.
                ItemInfo itemInfo = ItemInfo.newBuilder()
                    .setName(batch.getHeader().getName())
                    .setLabel(batch.getHeader().getValue())
                    .setVid(batch.getHeader().getPriority())
                    .build();
                CacheSnapshotBuilder cacheBlock = CacheSnapshot.newBuilder();
                for (RuleSet ruleSet : (List<RuleSet>) batch.getItemsList()) {
                    List<Record> rules = ruleSet.getRules();
                    // Exactly one record goes straight into the snapshot; any other count,
                    // including zero, adds a nested child snapshot, so an empty rule set yields an
                    // empty child.
                    if (rules.size() == 1) {
                        cacheBlock.addRequests(toValue(rules.get(0)));
                    } else {
                        CacheSnapshotBuilder block = CacheSnapshot.newBuilder();
                        for (Record rule : rules) {
                            block.addRequests(toValue(rule));
                        }
                        cacheBlock.addChildren(block);
                    }
                }

                manifestBuilder.addRecord(ItemRecord.newBuilder()
                        .setInfo(itemInfo)
                        .setDigest(cacheBlock)
                        .build());
            }
            return manifestBuilder.build();
        } catch (InvalidProtocolBufferException e) {
            // InvalidProtocolBufferException is itself an IOException, so catching it here turns
            // only parse errors into DefinitionException while read failures still propagate.
            throw new DefinitionException("Invalid protocol buffer payload: " + e.getMessage(), e);
        }
    }
}
