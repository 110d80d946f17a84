/*
 * Answers scan requests about one APK by lazily loading and caching what each package property
 * needs: the PackageInfo, the opened ZipFile, certificate public-key digests, manifest digests and
 * signature-file digests. evaluate maps a request's property to one PackageMatcher call, runs it
 * at most once per property code, and reads the request's outcome from the shared
 * ScanStateTracker. Scan parameter 1 carries the APK path and parameter 2 may carry an already
 * parsed PackageInfo. reset installs new parameters, clears every cache and closes the zip so one
 * instance can scan file after file, and closeApk releases the zip.
 */
package com.lanretro.starmobile.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.google.protobuf.ByteString;
import com.lanretro.starmobile.definition.PackageProperty;
import com.lanretro.starmobile.engine.scan.ScanListener;
import com.lanretro.starmobile.engine.expression.ScanRequest;
import com.lanretro.starmobile.engine.expression.ScanStateTracker;
import com.lanretro.starmobile.engine.archive.ZipEntryUtils;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Scanner class to evaluate jobs as part of an overall scan
 */
public class ApkScanner
        implements ScanListener {
    /**
     * Keyed by integer parameter id; read through getScanParam, which checks the value's type.
     */
    private Map scanParams;
    private PackageMatcher scanSettings;
    private Context context;

    /**
     * Set once loading finishes, so a null packageInfo is cached too and not reloaded until reset.
     */
    private boolean infoLoaded = false;
    private PackageInfo packageInfo;
    /**
     * Separate from zipFile so a path that is not a zip is probed only once and later calls return
     * null at once.
     */
    private boolean zipOpened = false;
    private ZipFile zipFile;
    private List sfEntries = null;
    private List certDigests = null;
    private List manifestDigests = null;
    private byte[] sfHash = null;
    private ScanStateTracker scanCache;
    /**
     * Property codes already evaluated; stops evaluate from calling the same matcher twice in one
     * scan.
     */
    private HashSet checkedTypes;
    /**
     * Filled by evaluate; the FULL_STRING branch may add FULL_STRING and PREFIX_STRING from the
     * dex flags.
     */
    private List matchedTypes;
    private HashSet matchedScanIds;

    /**
     * Constructor which leaves the scan parameters, settings, context and internal collections unset.
     */
    public ApkScanner() {
    }

    /**
     * Creates a scanner for the given scan parameters, scan settings and context.
     */
    public ApkScanner(Map scanParams, PackageMatcher scanSettings, Context context) {
        // Sized so that, at load factor 0.75, every property code fits without a rehash; e.g. with
        // 9 properties, (36 / 3) + 1 = 13 buckets and the resize threshold is 9.
        checkedTypes = new HashSet(((PackageProperty.all().length << 2) / 3) + 1,
                0.75f);
        matchedTypes = new ArrayList(PackageProperty.all().length);
        matchedScanIds = new HashSet();
        this.scanParams = scanParams;
        this.scanSettings = scanSettings;
        this.context = context;
        // The tracker is built once here and only cleared by reset, so the default constructor
        // leaves it, and the three collections, unset and reset cannot be used on such an
        // instance.
        scanCache = new ScanStateTracker(scanSettings.nextId);
    }

    /**
     * Walks the bytes, checking each lead byte and its continuation bytes (0x80–0xbf) and
     * returning false at the first bad or cut-off sequence. E.g. E2 82 AC: 0xe2 is above 0xdf so a
     * third byte is read, 0xe2 is at most 0xef and is neither 0xe0 nor 0xed, so the three-byte
     * sequence is accepted. An empty string returns true.
     */
    @SuppressWarnings({"PMD.MissingBreakInSwitch", "PMD.AvoidDeeplyNestedIfStmts"})
    public static boolean isValidUtf8(ByteString bytes) {
        int length = bytes.size();
        int index = 0;

        while (index < length) {
            int firstByte = bytes.byteAt(index++) & 0xff;

            if (firstByte < 0x80) {
                // single byte character
                continue;
            }

            // continuation bytes, overlong two byte leads (0xc0, 0xc1) and unused leads (> 0xf4) are invalid
            if (firstByte < 0xc2 || firstByte > 0xf4) {
                return false;
            }

            // A lead byte at the end of the input is a truncated sequence.
            if (index >= length) {
                return false;
            }
            int secondByte = bytes.byteAt(index++) & 0xff;
            if (secondByte < 0x80 || secondByte > 0xbf) {
                return false;
            }

            // Leads 0xe0–0xf4 need a third byte; leads 0xc2–0xdf end here as two-byte sequences.
            if (firstByte > 0xdf) {
                if (index >= length) {
                    return false;
                }
                int thirdByte = bytes.byteAt(index++) & 0xff;
                if (thirdByte < 0x80 || thirdByte > 0xbf) {
                    return false;
                }

                if (firstByte <= 0xef) {
                    // three byte sequence: reject overlong encodings and UTF-16 surrogates
                    if (firstByte == 0xe0 && secondByte < 0xa0 || firstByte == 0xed && secondByte > 0x9f) {
                        return false;
                    }
                    continue;
                }

                if (index >= length) {
                    return false;
                }
                int fourthByte = bytes.byteAt(index++) & 0xff;
                if (fourthByte < 0x80 || fourthByte > 0xbf) {
                    return false;
                }

                // four byte sequence: reject overlong encodings and code points above U+10FFFF
                if (firstByte == 0xf0 && secondByte < 0x90 || firstByte == 0xf4 && secondByte > 0x8f) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns null when the parameter is absent and throws IllegalArgumentException when it holds
     * another type, so callers can tell "missing" from "malformed".
     */
    private Object getScanParam(int paramId, Class cls) {
        Object value = scanParams.get(paramId);
        if (value == null) {
            return null;
        } else if (!cls.isInstance(value)) {
            throw new IllegalArgumentException("Scan parameter " + paramId
                    + " of invalid type, expected " + cls.getName());
        } else {
            return cls.cast(value);
        }
    }

    /**
     * Computed at most once per scan; when the path cannot be opened as a zip the cached result is
     * an empty list rather than null.
     */
    private List loadSfEntries() {
        if (sfEntries == null) {
            ZipFile file = openApk();
            if (file != null) {
                sfEntries = SignatureDigests.digestSignatureFiles(file);
            } else {
                sfEntries = Collections.emptyList();
            }
        }
        return sfEntries;
    }

    private List loadCertDigests() {
        if (certDigests != null) {
            return certDigests;
        }

        PackageInfo pkgInfo = loadPackageInfo();
        // Only an installed package can be requeried by name; an archive parsed with flags 0 has
        // no signatures and falls through to reading them from the zip.
        if (pkgInfo != null && pkgInfo.signatures == null && isInstalledApk()) {
            // pkgInfo may be lite, requery it
            PackageManager pm = context.getPackageManager();
            try {
                pkgInfo = pm.getPackageInfo(pkgInfo.packageName, PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException ignored) {

            }
        }


        // The requery may have failed with NameNotFoundException, leaving signatures null, which
        // also takes this path.
        if (pkgInfo == null || pkgInfo.signatures == null) {
            // info was not available or signatures were not requested with info, fallback to manual extraction
            ZipFile file = openApk();
            if (file != null) {
                certDigests = SignatureDigests.collectCertificateDigests(file);
            } else {
                certDigests = Collections.emptyList();
            }
        } else {
            // have PackageInfo and signatures, extract digest from RSA data
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException ioe) {
                throw new MobileSecurityEngineException(
                        "Failed to create SHA-256 message digest", ioe, 5);
            }

            if (certDigests == null) {
                certDigests = new ArrayList();
            }

            // digest() resets the MessageDigest after each call, so each certificate gets its own
            // SHA-256 of its encoded public key rather than a running hash.
            for (Signature signature : pkgInfo.signatures) {
                try {
                    ByteArrayInputStream in = new ByteArrayInputStream(signature.toByteArray());
                    try {
                        // One signature blob may hold a chain, so every certificate in it adds a
                        // digest.
                        for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                            digest.update(((X509Certificate) cert).getPublicKey().getEncoded());
                            certDigests.add(digest.digest());
                        }
                    } catch (CertificateException e) {
                        throw new MobileSecurityEngineException("Parse RSA exception: ", e, 2);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    throw new MobileSecurityEngineException("IO error reading zip entry: " + pkgInfo.packageName, e,
                            2);
                }
            }
        }
        return certDigests;
    }

    /**
     * Should load packageInfo once here at a given time
     */
    private PackageInfo loadPackageInfo() {
        // Parameter errors and the IOException below are thrown before infoLoaded is set, so a
        // later call tries again.
        if (!infoLoaded) {
            // scan parameter 2 holds an already parsed PackageInfo
            PackageInfo lazyPackageInfo = (PackageInfo) getScanParam(
                    2, PackageInfo.class);
            if (lazyPackageInfo != null) {
                packageInfo = lazyPackageInfo;
            } else {
                // scan parameter 1 holds the APK path
                String path = (String) getRequiredParam(
                        1, String.class);
                boolean manifestReadable = false;
                ZipFile file = openApk();
                if (file != null) {
                    Boolean value;
                    try {
                        value = ZipEntryUtils.canReadEntry(
                                file, "AndroidManifest.xml");
                    } catch (IOException e) {
                        throw new MobileSecurityEngineException(
                                "IOException determining if zip entry is readable",
                                e, 2);
                    }
                    // A null answer from canReadEntry is treated as unreadable.
                    manifestReadable = (value != null && value.booleanValue());
                }
                packageInfo = null;
                if (manifestReadable) {
                    PackageManager pm = context.getPackageManager();
                    // Flags 0 means no signatures are requested, which is why loadCertDigests
                    // handles a missing signatures array.
                    packageInfo = pm.getPackageArchiveInfo(path, 0);
                }
            }
            infoLoaded = true;
        }
        return packageInfo;
    }

    private ZipFile openApk() {
        // FileNotFoundException and other IOExceptions are thrown before zipOpened is set, so the
        // open is retried next time; a ZipException or a failed signature check still marks it
        // opened with zipFile left null.
        if (!zipOpened) {
            String path = (String) getRequiredParam(1, String.class);
            try {
                if (ZipEntryUtils.startsWithZipSignature(path)) {
                    zipFile = new ZipFile(path);
                }
            } catch (FileNotFoundException e) {
                throw new MobileSecurityEngineException("APK not found: " + path, e, 1);
            } catch (ZipException ze) {
                // Not a valid zip file, treat as if zipFile was null
            } catch (IOException e) {
                throw new MobileSecurityEngineException("IO Error opening APK: " + path, e, 2);
            }

            zipOpened = true;
        }
        return zipFile;
    }

    /**
     * Throws IllegalArgumentException when the value is absent, and through getScanParam when it
     * has the wrong type.
     */
    public final Object getRequiredParam(int paramId, Class cls) {
        // always reads scan parameter 1, whatever paramId is
        Object value = getScanParam(1, cls);
        if (value == null) {
            throw new IllegalArgumentException("Scan parameters missing required entry: " + 1);
        }
        return value;
    }

    public final void markScanId(int id) {
        matchedScanIds.add(id);
    }

    /*
     * Clear cached scan parameters to allow for object reuse
     */
    public final void reset(Map params) {
        scanParams = params;

        infoLoaded = false;
        packageInfo = null;

        closeApk();

        sfEntries = null;
        certDigests = null;
        manifestDigests = null;
        sfHash = null;

        scanCache.clear();

        checkedTypes.clear();
        matchedTypes.clear();
        matchedScanIds.clear();
    }

    @Override
    public final boolean evaluate(ScanRequest scanRequest) {
        // The outcome is taken from scanCache, which every matcher call below receives, so a
        // request can report a match set while evaluating another request of the same property.
        PackageProperty type = scanRequest.getProperty();
        // prefix strings only happen as part of a full scan, so we can treat them as full
        if (type.equals(PackageProperty.PREFIX_STRING)) {
            type = PackageProperty.FULL_STRING;
        }

        // Once a property code is recorded, later requests for it skip straight to the cache
        // lookup.
        if (!checkedTypes.contains(type.getCode())) {
            boolean match = false;

            switch (type) {
                case PACKAGE_NAME:
                    match = scanSettings.matchPackageName(loadPackageInfo(), scanCache);
                    break;
                case VERSION_CODE:
                    match = scanSettings.matchVersionCode(loadPackageInfo(), scanCache);
                    break;
                case VERSION_NAME:
                    match = scanSettings.matchVersionName(loadPackageInfo(), scanCache);
                    break;
                case CERT_PUB_KEY_SHA2:
                    match = scanSettings.matchCertKeyHashes(loadCertDigests(), scanCache);
                    break;
                case MANIFEST_SHA1:
                    // Manifest digests are cached like the other lazily loaded data and cleared
                    // only by reset.
                    if (manifestDigests == null) {
                        ZipFile file = openApk();
                        if (file != null) {
                            manifestDigests = SignatureDigests.collectManifestDigests(file);
                        } else {
                            manifestDigests = Collections.emptyList();
                        }
                    }
                    match = scanSettings.matchManifestHashes(manifestDigests, scanCache);
                    break;
                case SF_SHA2:
                    match = scanSettings.matchSha2Hashes(loadSfEntries(), scanCache);
                    break;
                case APPLICATION_NAME:
                    // Archives that are not installed never match a label and keep match false.
                    if (isInstalledApk()) {
                        match = scanSettings.matchPackageLabel(loadPackageInfo(), context, scanCache);
                    }
                    break;
                case FULL_STRING:
                    // special case for method scan needs to record the specific flags
                    DexScanResult dexMatcher = scanSettings.readDexFlags(openApk(), scanCache);
                    if (dexMatcher.isMethodsMatched()) {
                        matchedTypes.add(PackageProperty.FULL_STRING);
                    }
                    if (dexMatcher.isClassesMatched()) {
                        matchedTypes.add(PackageProperty.PREFIX_STRING);
                    }
                    break;
                default:
                    break;
            }

            checkedTypes.add(type.getCode());
            if (match) {
                matchedTypes.add(type);
            }
        }

        return scanCache.isMatched(scanRequest.getId());
    }

    /**
     * Combined once from the signature-file digests and cached until reset.
     */
    public final byte[] getSfHash() {
        if (sfHash == null) {
            sfHash = SignatureDigests.combineDigests(loadSfEntries());
        }
        return sfHash;
    }


    /**
     * A MobileSecurityEngineException while loading is logged and reported as not an APK.
     */
    public final boolean isApk() {
        boolean isApk = false;
        try {
            isApk = loadPackageInfo() != null;
        } catch (MobileSecurityEngineException e) {
            Log.d("MobileSecurityEngine",
                    "Exception determining if file is an APK, assuming false");
        }
        return isApk;
    }

    public final boolean hasMatchedScanId(int id) {
        return matchedScanIds.contains(id);
    }

    /**
     * Installed is judged by the PackageInfo having an applicationInfo with a data directory; load
     * failures are logged and give false.
     */
    public final boolean isInstalledApk() {
        boolean isInstalledApk = false;
        try {
            PackageInfo packageInfo = loadPackageInfo();
            if (packageInfo != null && packageInfo.applicationInfo != null && packageInfo.applicationInfo.dataDir != null) {
                isInstalledApk = true;
            }
        } catch (MobileSecurityEngineException e) {
            Log.d("MobileSecurityEngine", "Exception determining if file is an installed APK, assuming false");
        }
        return isInstalledApk;
    }

    /**
     * A failed close is only logged; zipFile is still dropped and zipOpened cleared so the next
     * openApk reopens the path.
     */
    public final void closeApk() {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
                Log.e("MobileSecurityEngine","IOException closing ZIP file", e);
            }
            zipFile = null;
        }
        zipOpened = false;
    }

    /**
     * Returns the internal list itself, so it changes with later evaluate calls and is emptied by
     * reset.
     */
    public final Collection getMatchedTypes() {
        return matchedTypes;
    }
}
