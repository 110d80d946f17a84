/*
 * Holds the contents of one CacheSnapshot message: three lists of nested CacheSnapshot objects
 * (children, siblings, neighbors) and one list of PageFetchRequest objects. The constructors copy
 * nothing from the builder, so CacheSnapshotBuilder.buildPartial assigns the four list fields
 * directly after construction. isInitialized walks every nested element, recursing through nested
 * snapshots, and caches the answer in a byte. A shared default instance with four empty lists
 * serves as the empty value, and the builder's mergeFrom skips it by identity.
 */
package com.lanretro.starmobile.messages;


import java.util.Collections;
import java.util.List;

public final class CacheSnapshot {

    /**
     * Filled by the static block with four empty lists. CacheSnapshotBuilder.mergeFrom compares
     * against it with == and treats it as a no-op.
     */
    private static final CacheSnapshot defaultInstance;

    /**
     * Raw package-private lists that CacheSnapshotBuilder.buildPartial assigns directly; their
     * elements are cast to their concrete types in isInitialized.
     */
    List                               children;

    List                               siblings;

    List                               neighbors;

    List                               requests;

    /**
     * -1 means not computed yet, 0 means false and 1 means true; after the first call the stored
     * answer is returned without walking the lists again.
     */
    private byte                       memoizedIsInitialized = -1;

    CacheSnapshot(CacheSnapshotBuilder builder) {
        this(builder, (byte) 0);
    }

    /**
     * The builder argument is ignored here; the builder sets the fields itself once this returns.
     */
    private CacheSnapshot(CacheSnapshotBuilder builder, byte unused) {
    }

    /** @return true if this instance is initialized, false otherwise. */
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) {
            return isInitialized == 1;
        }

        // The lists are checked in the order children, siblings, neighbors, requests, and the
        // first failing element stops the walk. Because nested snapshots run this same method, one
        // request deep in the tree that lacks a page index makes every snapshot above it report
        // false. An instance whose four lists are empty reports true.
        for (int i = 0; i < children.size(); i++) {
            if (!((CacheSnapshot) children.get(i)).isInitialized()) {
                memoizedIsInitialized = 0;
                return false;
            }
        }
        for (int i = 0; i < siblings.size(); i++) {
            if (!((CacheSnapshot) siblings.get(i)).isInitialized()) {
                memoizedIsInitialized = 0;
                return false;
            }
        }
        for (int i = 0; i < neighbors.size(); i++) {
            if (!((CacheSnapshot) neighbors.get(i)).isInitialized()) {
                memoizedIsInitialized = 0;
                return false;
            }
        }
        for (int i = 0; i < requests.size(); i++) {
            // PageFetchRequest.isInitialized only requires its page index to be set.
            if (!((PageFetchRequest) requests.get(i)).isInitialized()) {
                memoizedIsInitialized = 0;
                return false;
            }
        }
        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Returns the stored list itself; after a build it is an unmodifiable view, an empty list, or
     * a list shared with another message through a merge.
     */
    public final List<CacheSnapshot> getChildren() {
        return children;
    }

    public final List<CacheSnapshot> getSiblings() {
        return siblings;
    }

    public final List<CacheSnapshot> getNeighbors() {
        return neighbors;
    }

    public final List<PageFetchRequest> getRequests() {
        return requests;
    }

    private CacheSnapshot() {
    }

    static {
        defaultInstance = new CacheSnapshot();
        defaultInstance.children = Collections.emptyList();
        defaultInstance.siblings = Collections.emptyList();
        defaultInstance.neighbors = Collections.emptyList();
        defaultInstance.requests = Collections.emptyList();
    }

    public static CacheSnapshot getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * Returns a new builder that starts with the prototype's lists shared rather than copied;
     * passing the default instance gives an empty builder.
     */
    public static CacheSnapshotBuilder toBuilder(CacheSnapshot prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    public static CacheSnapshotBuilder newBuilder() {
        return CacheSnapshotBuilder.create();
    }

}
