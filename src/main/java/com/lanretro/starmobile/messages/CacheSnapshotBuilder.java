/*
 * Accumulates the four lists of a CacheSnapshot from a protobuf stream, from another snapshot, or
 * through add methods, and then hands them to a new CacheSnapshot. bitField0 has one bit per list
 * that records whether the builder owns a private ArrayList it may modify. ensure*IsMutable copies
 * the list on the first write. buildPartial wraps the list in an unmodifiable view and clears the
 * bit, so a later write copies the list again instead of altering a message already built. build
 * adds the recursive isInitialized check, and clone goes through buildPartial and mergeFrom.
 */
package com.lanretro.starmobile.messages;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CacheSnapshotBuilder
        extends MessageBuilder {
    /**
     * Bit 0x1 is for children, 0x2 for siblings, 0x4 for neighbors and 0x8 for requests; a set bit
     * means the list is this builder's own ArrayList.
     */
    private int  bitField0;
    /**
     * Starts as the shared immutable empty list, so nothing may add to it directly;
     * ensureChildrenIsMutable replaces it first.
     */
    private List children  = Collections.emptyList();

    private List siblings  = Collections.emptyList();

    private List neighbors = Collections.emptyList();

    private List requests  = Collections.emptyList();

    /** Creates a new instance of this class. */
    CacheSnapshotBuilder() {
    }

    /** @return this */
    @Override
    public final CacheSnapshotBuilder mergeFrom(CodedInputStream cd, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        // Tags 10, 18, 26 and 34 are fields 1 to 4, all with wire type 2; for example 26 = 3 << 3
        // | 2. Each occurrence adds one element. Parsing stops at tag 0 or when cd.skipField(tag)
        // returns false.
        while (true) {
            int tag = cd.readTag();
            switch (tag) {
                case 0: { return this; } 
                case 10: {
                    // Each nested message is read into a fresh builder and taken with
                    // buildPartial, so nested messages with missing fields are accepted while
                    // parsing; the check happens only when the outer build runs.
                    CacheSnapshotBuilder subBuilder = CacheSnapshot
                            .newBuilder();
                    readMessage(cd, subBuilder, extensionRegistry);
                    CacheSnapshot vv = subBuilder.buildPartial();
                    if (vv == null) { throw new NullPointerException(); }
                    ensureChildrenIsMutable();
                    children.add(vv);
                    break;
                }
                case 18: {
                    CacheSnapshotBuilder subBuilder = CacheSnapshot
                            .newBuilder();
                    readMessage(cd, subBuilder, extensionRegistry);
                    CacheSnapshot vv = subBuilder.buildPartial();
                    if (vv == null) { throw new NullPointerException(); }
                    ensureSiblingsIsMutable();
                    siblings.add(vv);
                    break;
                }
                case 26: {
                    CacheSnapshotBuilder subBuilder = CacheSnapshot
                            .newBuilder();
                    readMessage(cd, subBuilder, extensionRegistry);
                    CacheSnapshot vv = subBuilder.buildPartial();
                    if (vv == null) { throw new NullPointerException(); }
                    ensureNeighborsIsMutable();
                    neighbors.add(vv);
                    break;
                }
                case 34: {
                    PageFetchRequestBuilder subBuilder = PageFetchRequest
                            .newBuilder();
                    readMessage(cd, subBuilder, extensionRegistry);
                    // Requests go through addRequests, which applies the same null check and
                    // copy-on-write as the other branches.
                    addRequests(subBuilder.buildPartial());
                    break;
                }
                default: {
                    if (!cd.skipField(tag)) { return this; }
                    break;
                }
            }
        }
    }

    static CacheSnapshotBuilder create() {
        return new CacheSnapshotBuilder();
    }

    /**
     * Builds the message instance, throwing if it is not initialized.
     */
    public final CacheSnapshot build() {
        // The exception is given an empty list, so it does not name which nested element was
        // incomplete.
        CacheSnapshot result = buildPartial();
        if (!result.isInitialized()) {
            throw new UninitializedMessageException(Collections.emptyList());
        }
        return result;
    }

    /**
     * Calls build on the given builder, so an uninitialized child throws here; that build also
     * freezes the other builder's lists.
     */
    public final CacheSnapshotBuilder addChildren(CacheSnapshotBuilder builderForValue) {
        ensureChildrenIsMutable();
        children.add(builderForValue.build());
        return this;
    }

    public final CacheSnapshotBuilder addRequests(PageFetchRequest value) {
        if (value == null) { throw new NullPointerException(); }
        ensureRequestsIsMutable();
        requests.add(value);
        return this;
    }

    /**
     * Builds the message instance without the initialization check.
     * 
     * @return the partially built message instance
     */
    public final CacheSnapshot buildPartial() {
        // For example, after two addRequests calls bit 0x8 is set and requests is an ArrayList.
        // Here it is wrapped, the bit is cleared and the message gets the view. A third
        // addRequests then copies both elements into a new ArrayList, and the built message still
        // sees two.
        CacheSnapshot result = new CacheSnapshot(this);
        // The bits are read once before the branches below clear them.
        int from_bitField0_ = bitField0;
        if ((from_bitField0_ & 0x00000001) == 0x00000001) {
            children = Collections.unmodifiableList(children);
            bitField0 &= ~0x00000001;
        }
        result.children = children;
        if ((from_bitField0_ & 0x00000002) == 0x00000002) {
            siblings = Collections.unmodifiableList(siblings);
            bitField0 &= ~0x00000002;
        }
        result.siblings = siblings;
        if ((from_bitField0_ & 0x00000004) == 0x00000004) {
            neighbors = Collections.unmodifiableList(neighbors);
            bitField0 &= ~0x00000004;
        }
        result.neighbors = neighbors;
        if ((from_bitField0_ & 0x00000008) == 0x00000008) {
            requests = Collections.unmodifiableList(requests);
            bitField0 &= ~0x00000008;
        }
        result.requests = requests;
        return result;
    }

    /** Mutates to ensure that children is mutable. */
    private void ensureChildrenIsMutable() {
        if ((bitField0 & 0x00000001) != 0x00000001) {
            // The copy is made from whatever list is current: the empty list, a view given to a
            // built message, or another message's list shared by mergeFrom.
            children = new ArrayList(children);
            bitField0 |= 0x00000001;
        }
    }

    /** Mutates to ensure that siblings is mutable. */
    private void ensureSiblingsIsMutable() {
        if ((bitField0 & 0x00000002) != 0x00000002) {
            siblings = new ArrayList(siblings);
            bitField0 |= 0x00000002;
        }
    }

    /** Mutates to ensure that neighbors is mutable. */
    private void ensureNeighborsIsMutable() {
        if ((bitField0 & 0x00000004) != 0x00000004) {
            neighbors = new ArrayList(neighbors);
            bitField0 |= 0x00000004;
        }
    }

    /** Mutates to ensure that requests is mutable. */
    private void ensureRequestsIsMutable() {
        if ((bitField0 & 0x00000008) != 0x00000008) {
            requests = new ArrayList(requests);
            bitField0 |= 0x00000008;
        }
    }

    /** Merges {@code other} into {@code this}. */
    public final CacheSnapshotBuilder mergeFrom(CacheSnapshot other) {
        // The default instance has only empty lists, so skipping it changes nothing; the check is
        // a shortcut.
        if (other == CacheSnapshot.getDefaultInstance()) { return this; }
        if (!other.children.isEmpty()) {
            // When this list is empty, the other message's list is shared without copying and the
            // bit is cleared. For example, merging a snapshot with 3 children into an empty
            // builder stores that list; adding a 4th child first copies the 3 into a new
            // ArrayList.
            if (children.isEmpty()) {
                children = other.children;
                bitField0 &= ~0x00000001;
            } else {
                // Otherwise the other message's elements are appended to this builder's own copy.
                ensureChildrenIsMutable();
                children.addAll(other.children);
            }

        }
        if (!other.siblings.isEmpty()) {
            if (siblings.isEmpty()) {
                siblings = other.siblings;
                bitField0 &= ~0x00000002;
            } else {
                ensureSiblingsIsMutable();
                siblings.addAll(other.siblings);
            }

        }
        if (!other.neighbors.isEmpty()) {
            if (neighbors.isEmpty()) {
                neighbors = other.neighbors;
                bitField0 &= ~0x00000004;
            } else {
                ensureNeighborsIsMutable();
                neighbors.addAll(other.neighbors);
            }

        }
        if (!other.requests.isEmpty()) {
            if (requests.isEmpty()) {
                requests = other.requests;
                bitField0 &= ~0x00000008;
            } else {
                ensureRequestsIsMutable();
                requests.addAll(other.requests);
            }

        }
        return this;
    }

    private CacheSnapshotBuilder copy() {
        // buildPartial freezes this builder's lists, and the new builder shares them with its bits
        // clear. Each builder copies on its next write, so neither sees the other's additions.
        return new CacheSnapshotBuilder().mergeFrom(buildPartial());
    }

    @Override
    public final CacheSnapshotBuilder clone() {
        return copy();
    }

}
