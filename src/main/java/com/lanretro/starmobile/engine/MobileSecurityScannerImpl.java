/*
 * Scans files and installed apps against definitions loaded from one or more directories. Each
 * load compiles every rule into DefinitionEntry objects and builds string and severity tables. It
 * then swaps all of this in at once under the write lock. Scans hold the read lock, evaluate each
 * applicable entry against an ApkScanner, and collect detection maps, adding an EICAR check and a
 * custom-disallowed result. A single ApkScanner is kept in an AtomicReference and reused between
 * scans. Loading definitions clears it, and a scan before any load throws IllegalStateException.
 */
package com.lanretro.starmobile.engine;

import android.content.Context;
import android.util.Log;

import com.lanretro.starmobile.definition.DefinitionData;
import com.lanretro.starmobile.definition.DefinitionException;
import com.lanretro.starmobile.definition.DefinitionFileType;
import com.lanretro.starmobile.definition.DefinitionLoader;
import com.lanretro.starmobile.definition.LocalizedStrings;
import com.lanretro.starmobile.definition.PropertyIndex;
import com.lanretro.starmobile.messages.ItemInfo;
import com.lanretro.starmobile.messages.ItemRecord;
import com.lanretro.starmobile.engine.expression.Expression;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Implementation of {@link MobileSecurityScanner}.
 */
public final class MobileSecurityScannerImpl implements MobileSecurityScanner {

    /**
     * Detection details reported for an installed app that matches none of the loaded non-blocklist definitions.
     */
    private final static Map customDetails = new HashMap();
    static {
    	customDetails.put(1, 0x8000FFFD);
    	customDetails.put(3, "custom disallowed");
    	customDetails.put(2, "custom.disallowed");
    }

    public MobileSecurityScannerImpl(Context context) {
        this.context = context;
    }

    /**
     * Maps each behavior id to its localized name and severity index, keeping the order of the
     * threat's behavior list. getGreywareDetails takes the read lock again while the caller
     * already holds it, which ReentrantReadWriteLock allows for readers.
     */
    private void addGreywareDetails(ItemInfo threat, Map detectionDetails) {
        List behaviors = threat.getMetadata().getBehaviors();
        if (behaviors.isEmpty()) {
            // no further details to add
            return;
        }
        LinkedHashMap behaviorDetails = new LinkedHashMap();
        Iterator i = behaviors.iterator();
        while (i.hasNext()) {
            String id = (String) i.next();
            behaviorDetails.put(id, getGreywareDetails(languageCode, id));
        }
        detectionDetails.put(5, behaviorDetails);
    }

    /**
     * Builds all new state in local variables first and publishes it only at the end. Any thrown
     * MobileSecurityEngineException therefore leaves the previously loaded definitions in effect.
     */
    private void applyDefinitions(List loaders) {
        int numGroups = loaders.size();
        int numEntries = 0;
        for (Iterator i = loaders.iterator(); i.hasNext();) {
            DefinitionLoader definitionLoader = (DefinitionLoader) i.next();
            List signatureDefs = definitionLoader.getContent().getRuleSets();
            numEntries += signatureDefs.size();
        }
        // One flat array across all files. With loaders holding 3 and 5 rule sets, entries 0 to 2
        // get group 0 and entries 3 to 7 get group 1.
        DefinitionEntry[] newEntries = new DefinitionEntry[numEntries];
        LocalizedStrings stringTable = new LocalizedStrings();
        PropertyIndex severityTable = new PropertyIndex();
        PackageMatcher scanContext = new PackageMatcher();
        boolean hasNonBlockDefinitions = false; // set when a non-blocklist definition file is loaded
        long[] newSequences = new long[numGroups];
        long newDefinitionSequence = 0;
        boolean isResponseBlockListLoaded = false;
        int index = 0;
        int groupIndex = 0;
        // groupIndex advances once per loader, so it matches the loader's index in the list and in
        // newSequences.
        for (Iterator i = loaders.iterator(); i.hasNext(); groupIndex++) {
            DefinitionLoader definitionLoader = (DefinitionLoader) i.next();
            DefinitionData definitionData = definitionLoader.getContent();
            List signatureDefs = definitionData.getRuleSets();
            DefinitionFileType type = definitionData.getType();
            boolean isBlockList = type.equals(DefinitionFileType.RESPONSE_BLOCK_LIST)
                    || type.equals(DefinitionFileType.CUSTOM_BLOCK_LIST);
            if (!isBlockList) {
                hasNonBlockDefinitions = true;
            }
            boolean isResponseBlockList = type.equals(DefinitionFileType.RESPONSE_BLOCK_LIST);
            Iterator j = signatureDefs.iterator();
            boolean foundExclusionDefinition = false;
            while (j.hasNext()) {
                ItemRecord record = (ItemRecord) j.next();
                ItemInfo threat = record.getInfo();
                String id = threat.getLabel();
                if (DefinitionLoader.isExclusion(id)) {
                    // Each group must list all exclusions before its first non-exclusion record.
                    // This lets malwareScanFile skip the rest of a group as soon as an exclusion
                    // matches.
                    if (foundExclusionDefinition) {
                        // exclusions should be at the front of the list. this is a new exclusion
                        // definition, but a non exclusion definition has already been seen
                        throw new MobileSecurityEngineException("Threat definitions are out of order: exclusion definition was not at the front of the list",
                                4);
                    }
                }
                else {
                    foundExclusionDefinition = true;
                }
                // All matchers compile against the same scanContext, which is finalized after
                // every file has been processed.
                Expression matcher = DexScanResult.compileDefinition(record.getDigest(), scanContext);
                newEntries[index] = new DefinitionEntry(threat, matcher, isBlockList, isResponseBlockList, groupIndex);
                index++;
            }
            long sequenceNumber = definitionLoader.getFileId();
            newSequences[groupIndex] = sequenceNumber;
            if (!isResponseBlockListLoaded && definitionData.getType().equals(DefinitionFileType.RESPONSE_BLOCK_LIST)) {
                // if multiple response blocklists are loaded, use the sequence number of the first one
                newDefinitionSequence = sequenceNumber;
                isResponseBlockListLoaded = true;
            }
            // Every file's string and severity tables are merged into one table. A conflict
            // between files rejects the whole load.
            if (!stringTable.addTranslations(definitionData.getConditionSets(), true)) {
                throw new MobileSecurityEngineException("Definition files contains conflicting string tables",
                        4);
            }
            if (!severityTable.addDefinitions(definitionData.getDefinition())) {
                throw new MobileSecurityEngineException("Definition files contains conflicting greyware behavior severity",
                        4);
            }
        }
        // An empty loader list leaves the sequence at 0, and entries becomes an empty array rather
        // than null, so scans still run.
        if (!isResponseBlockListLoaded && !loaders.isEmpty()) {
            // response blocklist not loaded. use sequence number of the first definition file
            DefinitionLoader firstLoader = (DefinitionLoader) loaders.get(0);
            newDefinitionSequence = firstLoader.getFileId();
        }
        // Must run after every definition has been compiled into scanContext and before that
        // context is published to scans.
        scanContext.finalizePropertyPairs();
        // All fields are swapped while the write lock is held, so a scan under the read lock sees
        // either the whole old set or the whole new set.
        try {
            writeLock.lock();
            this.stringTable = stringTable;
            definitionSequence = newDefinitionSequence;
            sequenceNumbers = newSequences;
            this.severityTable = severityTable;
            entries = newEntries;
            this.scanContext = scanContext;
            this.hasNonBlockDefinitions = hasNonBlockDefinitions;
            // Drops the cached scanner because it was built with the old scanContext. The next
            // scan then creates a fresh one.
            cachedScanner.set(null);
        }
        finally {
            writeLock.unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    public final long getDefinitionSequenceNumber(int group) {
    	// group is the index of a directory in the order it was passed to loadDefinitions. An
    	// index outside that range fails on the array access.
    	long sequenceNumber;
    	Lock lock = readLock;
    	lock.lock();
    	try {
    		long[] numbers = sequenceNumbers;
    		if (numbers == null) {
    			throw new IllegalStateException(
    					"Definitions not loaded");
    		}
    		sequenceNumber = numbers[group];
    	} finally {
    		lock.unlock();
    	}
    	return sequenceNumber;
    }

    /**
     * {@inheritDoc}
     */
    public final Map getGreywareDetails(String locale, String id) {
        // Returns null before any definitions are loaded. severityTable is published together with
        // stringTable, so it is non-null whenever stringTable is.
        Map details;
        try {
            readLock.lock();
            if (stringTable == null) {
                details = null;
            } else {
                details = new HashMap();
                details.put(2, stringTable.translate(locale, id));
                details.put(1, severityTable.getIndex(id));
            }
        } finally {
            readLock.unlock();
        }
        return details;
    }

    /**
     * {@inheritDoc}
     */
    public final Object getProperty(int property) {
        Object result = null;
        switch (property) {
        case 1:
            result = "1.3.1.9";
            break;
        case 2:
            result = Version.SEQUENCE;
            break;
        case 3:
            try {
                readLock.lock();
                // The break still runs the finally block, so the read lock is released and the
                // method returns null before a load.
                if (entries == null) {
                    break;
                }
                result = definitionSequence;
            } finally {
                readLock.unlock();
            }
            break;
        case 4:
            try {
                readLock.lock();
                if (stringTable == null) {
                    break;
                }
                result = stringTable.getLocales();
            } finally {
                readLock.unlock();
            }
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public final Object getSetting(int property) {
        Object value;
        try {
            readLock.lock();
            switch (property) {
            case 1:
                value = greywareDetailsEnabled;
                break;
            case 2:
                value = languageCode;
                break;
            case 3:
                value = standardDetectionEnabled;
                break;
            default:
                throw new IllegalArgumentException("property is not supported");
            }
        } finally {
            readLock.unlock();
        }
        return value;
    }

    /**
     * {@inheritDoc}
     */
    public final void loadDefinitions(File directory) {
        // Each directory is expected to hold a file named malwaredefs.bin. Format errors map to
        // code 4 and I/O errors to code 2.
        File definitionFile = new File(directory, "malwaredefs.bin");
        DefinitionLoader definitionLoader;
        try {
            definitionLoader = DefinitionLoader.load(definitionFile, true);
        }
        catch (DefinitionException e) {
            throw new MobileSecurityEngineException(e, 4);
        }
        catch (IOException e) {
            throw new MobileSecurityEngineException(e, 2);
        }
        // A single directory is applied as a one-group list, so its sequence number is at group 0.
        applyDefinitions(Collections.singletonList(definitionLoader));
    }

    /**
     * {@inheritDoc}
     */
    public final void loadDefinitions(List directories) {
        // All files are read before anything is applied. The first failing directory aborts the
        // call and leaves the current definitions unchanged.
        ArrayList loaders = new ArrayList(directories.size());
        Iterator i = directories.iterator();
        while (i.hasNext()) {
            File directory = (File) i.next();
            File file = new File(directory, "malwaredefs.bin");
            DefinitionLoader loader;
            try {
                loader = DefinitionLoader.load(file, true);
            }
            catch (DefinitionException e) {
                throw new MobileSecurityEngineException(e, 4);
            }
            catch (IOException e) {
                throw new MobileSecurityEngineException(e, 2);
            }
            loaders.add(loader);
        }
        applyDefinitions(loaders);
    }

    /**
     * {@inheritDoc}
     */
    public final List malwareScanFile(Map fileInfo) {
        ApkScanner scanner;
        List result;
        scanner = null;
        try {
            readLock.lock();
            if (entries == null) {
                throw new IllegalStateException("Definitions not loaded");
            }
            result = new ArrayList();
            // scanner is reused here if previous scans left it. otherwise, a new scanner is created
            scanner = (ApkScanner) cachedScanner.getAndSet(null);
            if (scanner == null) {
                scanner = new ApkScanner(fileInfo, scanContext, context);
            } else {
                scanner.reset(fileInfo);
            }
            MobileSecurityEngineException exception = null;
            boolean nonBlockListed = false;
            boolean installedApk = scanner.isInstalledApk();
            // Each DefinitionEntry is one compiled rule, and its group index is the position of
            // the file it came from.
            DefinitionEntry[] entriesCopy = entries;
            for (DefinitionEntry entry: entriesCopy) {
                int groupIndex = entry.getGroupIndex();
                boolean hasMetadata = !entry.getThreat().getMetadata().getBehaviors().isEmpty();
                boolean needsScanning = installedApk || entry.isResponseBlock();
                boolean alreadyMatched = scanner.hasMatchedScanId(groupIndex);
                // Entries are scanned only for installed APKs unless they come from a response
                // blocklist. Groups already closed by an exclusion are skipped. Entries with
                // behaviors need greyware details enabled, and entries without need standard
                // detection. With the defaults (standard on, greyware off), every entry that has
                // behaviors is skipped.
                if (!needsScanning || alreadyMatched ||
                        !(standardDetectionEnabled && !hasMetadata ||
                        greywareDetailsEnabled && hasMetadata)) {
                    continue;
                }
                try {
                    if (!entry.getMatcher().matches(scanner)) {
                        continue;
                    }
                    // Only blocklist matches produce detections. A match on a non-blocklist
                    // definition just records that the app is covered.
                    if (entry.isBlockList()) {
                        ItemInfo threat = entry.getThreat();
                        if (DefinitionLoader.isExclusion(threat.getLabel())) {
                            // detection excluded: the remaining definitions of this group are skipped
                            scanner.markScanId(groupIndex);
                        } else {
                            // detection not excluded
                            Map detectionDetails = new HashMap();
                            detectionDetails.put(1, threat.getVid());
                            detectionDetails.put(2, threat.getName());
                            detectionDetails.put(3, threat.getLabel());
                            if (threat.hasRank()) {
                                detectionDetails.put(6, threat.getRank());
                            }
                            if (greywareDetailsEnabled) {
                                addGreywareDetails(threat, detectionDetails);
                            }
                            result.add(detectionDetails);
                        }
                    } else {
                        // A match here prevents the custom-disallowed result added below for
                        // installed apps.
                        nonBlockListed = true;
                    }
                }
                catch (MobileSecurityEngineException ex) {
                    // Only the last failing matcher's exception is kept, and scanning continues
                    // with the remaining entries.
                    exception = ex;
                }
            }
            // perform eicar detection on non-apk files
            if (!scanner.isApk()) {
            	String filePath = (String) scanner.getRequiredParam(1, String.class);
            	if (eicarDetector.isEicar(filePath)) {
            		Map eicarDetectionInfo = EicarDetector.getDetectionInfo();
            		result.add(eicarDetectionInfo);
            	}
            }
            if (hasNonBlockDefinitions && !nonBlockListed && installedApk) {
                // the installed app matched none of the non-blocklist definitions
                result.add(new HashMap(customDetails));
            }
            // The ping blob goes only into the first detection, and only when the builder returns
            // one.
            if (!result.isEmpty()) {
                String avPing = AvPingBuilder.buildPingBlob(scanner, definitionSequence, result);
                if (avPing != null) {
                    Map firstMatch = (Map) result.get(0);
                    firstMatch.put(4, avPing);
                }
            }
            // An exception fails the scan only when nothing was detected. Otherwise the detections
            // win and the error is only logged.
            if (exception != null) {
                if (result.isEmpty()) {
                    // no detections were found and had an exception
                    throw exception;
                }
                else {
                    Log.w("MobileSecurityEngine", "Caught exception while scanning, swallowing because a definition" +
                            " matched: " + exception.getMessage(), exception);
                }
            }
        }
        finally {
            // The scanner is closed and cached even after an exception, so the next scan can reuse
            // it through reset. The read lock is released last.
            try {
                if (scanner != null) {
                    scanner.closeApk();
                    cachedScanner.set(scanner);
                }
            } finally {
                readLock.unlock();
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public final void setSetting(int property, Object value) {
        try {
            writeLock.lock();
            switch (property) {
            case 1:
                greywareDetailsEnabled = ((Boolean)value).booleanValue();
                break;
            case 2:
                // Lowercasing with a fixed locale gives the same code whatever the device's
                // default locale is.
                languageCode = ((String) value).toLowerCase(Locale.ENGLISH);
                break;
            case 3:
                standardDetectionEnabled = ((Boolean)value).booleanValue();
                break;
            default:
                throw new IllegalArgumentException("property is not supported");
            }
        }
        catch (ClassCastException ex) {
            // A value of the wrong type for the setting surfaces as IllegalArgumentException
            // rather than ClassCastException.
            throw new IllegalArgumentException("invalid value, " + ex.toString());
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Stays null until the first successful load, and every scan and getProperty(3) checks it for
     * that.
     */
    private DefinitionEntry[] entries = null;
    private LocalizedStrings stringTable = null;
    private PropertyIndex severityTable = null;
    private PackageMatcher scanContext = null;
    // whether a non-blocklist definition file is loaded; installed apps matching none of its definitions get the custom-disallowed detection
    private boolean hasNonBlockDefinitions = false;
    /**
     * Greyware details are off and standard detection is on until setSetting changes them.
     */
    private boolean greywareDetailsEnabled = false;
    private boolean standardDetectionEnabled = true;
    private String languageCode = "en";
    // sequence number of first response blocklist file loaded
    private long definitionSequence = 0L;
    // sequence number of all definition files
    private long[] sequenceNumbers = null;
    /**
     * Holds at most one idle ApkScanner. It is emptied while a scan uses it and on every
     * definitions load.
     */
    private AtomicReference cachedScanner = new AtomicReference();
    private EicarDetector eicarDetector = new EicarDetector();
    private Context context;

    /**
     * The read lock is shared by scans and getters, and the write lock is taken by definition
     * loads and setSetting.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock();
    private Lock readLock = lock.readLock();
    private Lock writeLock = lock.writeLock();
}
