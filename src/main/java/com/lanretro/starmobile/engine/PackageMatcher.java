/*
 * Turns threat-definition property pairs into integer match ids, then tests an installed package's
 * attributes against them and reports each hit to a ScanStateTracker. While building,
 * addPackagePropertyPair validates each pair, dedups it into a per-property map or pattern list,
 * and returns a ScanRequest carrying the id; all ids here are drawn from one shared counter.
 * finalizePropertyPairs must then run once. It freezes the collected dex strings into the table
 * that readDexFlags hands to DexMatcher, and after it no further pairs may be added. Each match
 * method checks one attribute (name, label, version, hashes, dex strings), adds every id it hits
 * and returns whether any was added.
 */
package com.lanretro.starmobile.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.lanretro.starmobile.definition.PackageProperty;
import com.lanretro.starmobile.definition.PropertyOperator;
import com.lanretro.starmobile.messages.PageFetchRequest;
import com.lanretro.starmobile.engine.archive.ByteArrayWrapper;
import com.lanretro.starmobile.engine.archive.ZipEntryUtils;
import com.lanretro.starmobile.engine.dex.AllExpression;
import com.lanretro.starmobile.engine.dex.DexMatcher;
import com.lanretro.starmobile.engine.dex.InvalidDexException;
import com.lanretro.starmobile.engine.dex.StringIndex;
import com.lanretro.starmobile.engine.dex.StringIndexBuilder;
import com.lanretro.starmobile.engine.dex.StringIndexEntry;
import com.lanretro.starmobile.engine.expression.ScanRequest;
import com.lanretro.starmobile.engine.expression.ScanStateTracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class PackageMatcher {

    /**
     * Exact package names to id, keyed by the raw definition text, so a repeated name reuses its
     * id.
     */
    private Map packageNameIds = new HashMap();

    private Map appNameIds = new HashMap();

    /**
     * SHA-256 payloads wrapped in ByteArrayWrapper, mapped to their ids.
     */
    private Map sha2Hashes = new HashMap();

    private Map certKeyHashes = new HashMap();

    /**
     * Manifest hashes kept as the definition's string keys and compared as exact text.
     */
    private Map manifestHashes = new HashMap();


    /**
     * Each wildcard family keeps a regex-to-id map for dedup and a list of compiled AvPingBuilder
     * entries that the match methods walk; addNamePattern fills both together.
     */
    private Map packageNamePatterns = new HashMap();

    private List packageNameMatchers = new ArrayList();

    private Map appNamePatterns = new HashMap();

    private List appNameMatchers = new ArrayList();

    private Map versionNamePatterns = new HashMap();

    private List versionNameMatchers = new ArrayList();

    /**
     * Keyed by matcher objects, so reusing an id depends on the matchers' equals and hashCode. The
     * match methods test every entry rather than looking a value up.
     */
    private Map versionCodeIds = new HashMap();

    private Map versionRangeIds = new HashMap();

    /**
     * Collects FULL_STRING and PREFIX_STRING payloads until finalizePropertyPairs builds
     * definitionTable from it.
     */
    private StringIndexBuilder stringIndex = new StringIndexBuilder();


    /**
     * Single counter for every id handed out, whatever the property, so ids from different maps,
     * lists and string entries do not repeat; the first id is 0.
     */
    int nextId = 0;

    /**
     * Null while pairs are still being added; once set, the matcher is finalized, and both
     * addPackagePropertyPair and finalizePropertyPairs test for that.
     */
    private StringIndex definitionTable = null;

    /**
     * Shared by package and application names. A value with no unescaped '*' goes into the exact
     * map under its raw text; otherwise its regex is registered as a pattern. Example:
     * "com.example.*" becomes a pattern, while "com.example.app" is an exact key.
     */
    private int resolveNamePair(PageFetchRequest request, Map exactMap,
            Map patternMap, List patternList, String type) {
        String value = request.getKey();
        String asRegex = wildcardToRegex(value);
        if (asRegex == null) {
            return getOrAssignId(exactMap, value);
        }
        return addNamePattern(patternMap, patternList, asRegex, type, value);
    }

    /**
     * Returns the stored id for an equal key, or takes the next counter value and records it; the
     * counter only advances for a new key.
     */
    private int getOrAssignId(Map map, Object key) {
        Integer id = (Integer) map.get(key);
        if (id != null) {
            return id;
        }
        int newId = nextId++;
        map.put(key, newId);
        return newId;
    }

    /**
     * Dedup is by the generated regex text, so two wildcard values that produce the same regex
     * share one id. A compile failure is rethrown naming both the regex and the source value.
     */
    private int addNamePattern(Map patternMap, List patternList, String regex,
            String type, String value) {
        Integer id = (Integer)patternMap.get(regex);
        if (id != null) {
            return id;
        }

        int newId = nextId++;
        patternMap.put(regex, newId);

        Pattern pattern;
        try {
            pattern = Pattern.compile(regex);
        } catch (PatternSyntaxException e) {
            throw new MobileSecurityEngineException("Created invalid regex \"" + regex
                    + "\" from " + type + " name pattern \"" + value + "\"",
                    e, 5);
        }

        patternList.add(new AvPingBuilder(pattern, newId));
        return newId;
    }

    /**
     * Wraps the enum lookup so an unknown operator code surfaces as a definition error instead of
     * an IllegalArgumentException.
     */
    private static PropertyOperator toOperator(int code) {
        try {
            return PropertyOperator.fromCode(code);
        } catch (IllegalArgumentException e) {
            throw new MobileSecurityEngineException("Invalid property operator value in definitions", e, 4);
        }
    }

    /**
     * Strips Character.isSpaceChar characters from both ends; tabs and newlines are not space
     * chars and are kept. Returns null only for null input; a blank or empty sequence yields "".
     * Example: "  App " gives start 2; end stops at index 4 and becomes 5, so the result is "App".
     */
    private static String trimToNull(CharSequence s) {
        final String out;
        if (s == null) {
            out = null;
        } else {
            int start;
            for (start = 0; start < s.length()
                    && Character.isSpaceChar(s.charAt(start)); ++start)
                ;
            int end;
            for (end = s.length() - 1; end > start
                    && Character.isSpaceChar(s.charAt(end)); --end)
                ;
            ++end;
            out = s.subSequence(start, end).toString();
        }
        return out;
    }

    /**
     * Builds a regex in which literal text sits inside \Q...\E quotes, and each unescaped '*'
     * closes the quote, emits .* and reopens it. Returns null when no unescaped '*' was seen,
     * which tells callers to treat the value as an exact string. Example: "com.foo*" yields
     * \Qcom.foo\E.*\Q\E.
     */
    private static String wildcardToRegex(String wildcardString) {
        StringBuilder sb = new StringBuilder();
        int len = wildcardString.length();
        // Regex characters may be in here. Quote them all.
        sb.append("\\Q");
        boolean isRegex = false;
        // A backslash is not emitted at once. It is held here until the next character shows
        // whether it escapes '*', escapes another backslash, or is a literal.
        boolean lastWasEscape = false;
        for (int i = 0; i < len; ++i) {
            char c = wildcardString.charAt(i);
            if (c == '*') {
                // An escaped star is added inside the quote as a literal '*' and does not make the
                // value a pattern.
                if (lastWasEscape) {
                    sb.append(c);
                } else {
                    sb.append("\\E").append(".*").append("\\Q");
                    isRegex = true;
                }
                lastWasEscape = false;
            } else if (c == '\\') {
                // Two backslashes in a row stand for one literal backslash. It is written outside
                // the quote as an escaped backslash, because a raw backslash followed by E inside
                // \Q...\E would end the quoting early.
                if (lastWasEscape) {
                    sb.append("\\E").append("\\\\").append("\\Q");
                    lastWasEscape = false;
                } else {
                    lastWasEscape = true;
                }
            } else {
                // A backslash before any other character is kept as a literal backslash, followed
                // by that character.
                if (lastWasEscape) {
                    // We must escape the backslash
                    sb.append("\\E").append("\\\\").append("\\Q");
                }
                sb.append(c);
                lastWasEscape = false;
            }
        }

        // A trailing lone backslash is likewise kept as a literal.
        if (lastWasEscape) {
            sb.append("\\E").append("\\\\").append("\\Q");
        }
        sb.append("\\E");
        return isRegex ? sb.toString() : null;
    }

    /**
     * Rejects any operator other than EQUAL or NOT_EQUAL; called by the string and bytes checks
     * when their caller asks for it.
     */
    private static void checkEqualityOperator(PackageProperty packageProperty,
            PageFetchRequest request) {
        int mode = request.getMode();
        if (mode != PropertyOperator.EQUAL.getCode()
                && mode != PropertyOperator.NOT_EQUAL.getCode()) {
            throw new MobileSecurityEngineException("Invalid operator in " + packageProperty
                    + " property pair: " + mode + ". Only equality and inequality are supported.",
                    4);
        }
    }

    /**
     * Requires a string key. The operator check is optional because VERSION_NAME allows ordering
     * operators on its string.
     */
    private static void checkStringValue(PackageProperty packageProperty,
            PageFetchRequest request, boolean checkOperator) {
        if (!request.hasKey()) {
            throw new MobileSecurityEngineException("Package property pair " + packageProperty
                    + " missing string value", 4);
        }
        if (checkOperator) {
            checkEqualityOperator(packageProperty, request);
        }
    }

    /**
     * Runs every pattern against the whole string (matches, not find) and records each hit, so one
     * value can add several ids. Returns true if at least one pattern matched.
     */
    private static boolean matchPatterns(String s, List matchers,
            ScanStateTracker resultBuilder) {
        boolean match = false;
        for (Iterator patternItr = matchers.iterator(); patternItr.hasNext();) {
            AvPingBuilder matcher = (AvPingBuilder) patternItr.next();
            Pattern p = matcher.getPattern();
            if (p.matcher(s).matches()) {
                match = true;
                resultBuilder.addMatch(matcher.getLimit());
            }
        }
        return match;
    }

    /**
     * Adds the id stored for an equal key; null from the map means the value was never registered.
     */
    private static boolean matchId(Map map, Object key,
            ScanStateTracker resultBuilder) {
        Integer id = (Integer) map.get(key);
        if (id != null) {
            resultBuilder.addMatch(id.intValue());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requires a byte payload, with the same optional operator check as the string variant.
     */
    private static void checkBytesValue(PackageProperty packageProperty,
            PageFetchRequest request, boolean checkOperator) {
        if (!request.hasPayload()) {
            throw new MobileSecurityEngineException("Package property pair" + packageProperty
                    + " missing bytes values", 4);
        }
        if (checkOperator) {
            checkEqualityOperator(packageProperty, request);
        }
    }

    /**
     * Looks up the app's label resource and tests the label against exact names and name patterns.
     * The package's own resources are used when a source path is set and they load; otherwise the
     * caller's context resources are used. Because a label can differ per language, the current
     * locale is tried first and then every available locale, stopping at the first locale whose
     * label produced any match.
     */
    private boolean matchAppLabel(PackageInfo pi, Context context,
            ScanStateTracker resultBuilder) {
        boolean idMatched = false;
        boolean patternMatched = false;

        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo appInfo = pi.applicationInfo;

        Resources appResources = null;
        // Only attempted when a source path is set; a NameNotFoundException falls through to the
        // context's resources below.
        if (appInfo.sourceDir != null || appInfo.publicSourceDir != null) {
            // first try and get the correct language
            try {
                appResources = packageManager.getResourcesForApplication(appInfo);
            } catch (PackageManager.NameNotFoundException e) {
                // ah, stick with our resources
            }
        }
        if (appResources == null) {
            appResources = context.getResources();
        }
        DisplayMetrics dm = appResources.getDisplayMetrics();
        // A copy, so switching locales edits this object rather than the configuration returned by
        // getConfiguration.
        Configuration config =
            new Configuration(appResources.getConfiguration());

        int labelId = appInfo.labelRes;

        // Try the current locale first, then every available one.
        Locale oldLocale = appResources.getConfiguration().locale;

        List locales = new ArrayList();
        // The current locale goes first; it may appear again in the available list and is then
        // tried a second time.
        locales.add(oldLocale);
        locales.addAll(Arrays.asList(Locale.getAvailableLocales()));

        for (Iterator localeItr = locales.iterator(); localeItr.hasNext();) {
            Locale locale = (Locale) localeItr.next();
            config.locale = locale;
            String label;
            // The finally block restores the original locale after every attempt, including the
            // continue on a missing resource, so the resources are back on their starting locale
            // when the loop ends.
            try {
                appResources.updateConfiguration(config, dm);
                CharSequence charLabel = appResources.getText(labelId);
                label = trimToNull(charLabel);
            } catch (Resources.NotFoundException e) {
                // not valid
                continue;
            } finally {
                // restore the original locale
                config.locale = oldLocale;
                appResources.updateConfiguration(config, dm);
            }
            // Only a null label is skipped here; trimToNull turns a blank label into "", which is
            // still looked up.
            if (label == null) {
                continue;
            }
            // Both lookups run before the check, so every exact and pattern id for this label is
            // recorded.
            idMatched =
                matchId(appNameIds, label, resultBuilder);
            patternMatched =
                matchPatterns(label, appNameMatchers, resultBuilder);
            if (idMatched || patternMatched) {
                break;
            }
        }

        // After a break the flags come from the matching locale; without one, every locale that
        // produced a label left them false.
        return idMatched || patternMatched;
    }

    /**
     * Requires a payload, an equality operator and exactly 32 bytes, the length of a SHA-256
     * digest; the operator check runs through checkBytesValue with true.
     */
    private static void checkSha2Value(PackageProperty packageProperty,
            PageFetchRequest request, boolean checkOperator) {
        checkBytesValue(packageProperty, request, true);

        int size = request.getPayload().size();
        if (size != 32) {
            throw new MobileSecurityEngineException("Invalid bytes size in " + packageProperty
                    + " property pair.  Expected 32, got " + size, 4);
        }
    }

    /**
     * Validates one definition pair, stores it for its property and returns a ScanRequest pairing
     * the property with its id. Equal values get the same id, so a pair repeated across
     * definitions is matched only once. Throws IllegalStateException once finalizePropertyPairs
     * has run.
     */
    public final ScanRequest addPackagePropertyPair(
            PageFetchRequest request) {
        if (definitionTable != null) {
            throw new IllegalStateException(
                    "addPackagePropertyPair called after finalizePropertyPairs");
        }
        final ScanRequest result;
        final PackageProperty packageProperty;
        try {
            // getPageIndex carries the property code; an unknown code becomes a definition error.
            packageProperty = PackageProperty.fromCode(request.getPageIndex());
        } catch (IllegalArgumentException e) {
            throw new MobileSecurityEngineException("Invalid property pair value in definitions", e, 4);
        }
        final int id;
        switch (packageProperty) {
        case PACKAGE_NAME:
            checkStringValue(packageProperty, request, true);
            id = resolveNamePair(request, packageNameIds, packageNamePatterns,
                    packageNameMatchers, "package");
            break;
        // Any operator is accepted here. The matcher object holds the operator and the int value,
        // and equal matchers share an id.
        case VERSION_CODE: {
            if (!request.hasSize()) {
                throw new MobileSecurityEngineException("Package property pair " + packageProperty
                        + " missing int32 value", 4);
            }
            PropertyOperator operator = toOperator(request.getMode());
            VersionCodeMatcher exemplar = new VersionCodeMatcher(operator, request.getSize());
            id = getOrAssignId(versionCodeIds, exemplar);
            break;
        }
        case VERSION_NAME: {
            checkStringValue(packageProperty, request, false);
            String value = request.getKey();
            // A wildcard version is registered as a glob pattern and its operator is ignored;
            // otherwise the operator and the value go into a VersionNameMatcher.
            String asRegex = wildcardToRegex(value);
            if (asRegex != null) {
                id = addNamePattern(versionNamePatterns, versionNameMatchers,
                        asRegex, "version", value);
                break;
            }
            PropertyOperator operator = toOperator(request.getMode());
            VersionNameMatcher exemplar = VersionNameMatcher.create(operator,
                    value);
            // create returns null for the combination the message names: an inequality operator
            // with a version that is not numeric.
            if (exemplar == null) {
                throw new MobileSecurityEngineException(
                        "Invalid inequality operator used with non-numerical "
                                + "package version: " + operator + " "
                                + request.getKey(), 4);
            }
            id = getOrAssignId(versionRangeIds, exemplar);
            break;
        }
        case SF_SHA2: {
            checkSha2Value(packageProperty, request, true);
            // Wrapped so that stored keys have the same ByteArrayWrapper type that matchSha2Hashes
            // and matchCertKeyHashes build for lookups.
            ByteArrayWrapper value = new ByteArrayWrapper(request.getPayload().toByteArray());
            id = getOrAssignId(sha2Hashes, value);
            break;
        }
        case CERT_PUB_KEY_SHA2: {
            checkSha2Value(packageProperty, request, true);
            ByteArrayWrapper value = new ByteArrayWrapper(request.getPayload().toByteArray());
            id = getOrAssignId(certKeyHashes, value);
            break;
        }
        case MANIFEST_SHA1: {
            checkStringValue(packageProperty, request, true);
            String value = request.getKey();
            id = getOrAssignId(manifestHashes, value);
            break;
        }
        // FULL_STRING and PREFIX_STRING share one entry per byte string in stringIndex, and each
        // slot gets its own id on first use. Example: adding bytes X as FULL_STRING and then as
        // PREFIX_STRING keeps one entry with two different ids, while adding X as FULL_STRING
        // twice returns the first id both times.
        case FULL_STRING: {
            checkBytesValue(packageProperty, request, true);
            byte[] keyBytes =
                    request.getPayload().toByteArray();
            StringIndexEntry existing = (StringIndexEntry) stringIndex.get(keyBytes);
            if (existing != null) {
                Integer fullId = existing.getFullId();
                if (fullId == null) {
                    id = nextId++;
                    existing.setFullId(id);
                } else {
                    id = fullId.intValue();
                }
            } else {
                id = nextId++;
                existing = new StringIndexEntry();
                existing.setFullId(id);
                stringIndex.put(keyBytes, existing);
            }
            break;
        }
        case PREFIX_STRING: {
            checkBytesValue(packageProperty, request, true);
            byte[] keyBytes =
                    request.getPayload().toByteArray();
            StringIndexEntry existing = (StringIndexEntry) stringIndex.get(keyBytes);
            if (existing != null) {
                Integer prefixId = existing.getPrefixId();
                if (prefixId == null) {
                    id = nextId++;
                    existing.setPrefixId(id);
                } else {
                    id = prefixId.intValue();
                }
            } else {
                id = nextId++;
                existing = new StringIndexEntry();
                existing.setPrefixId(id);
                stringIndex.put(keyBytes, existing);
            }
            break;
        }
        case APPLICATION_NAME:
            checkStringValue(packageProperty, request, true);
            id = resolveNamePair(request, appNameIds, appNamePatterns,
                    appNameMatchers, "application");
            break;
        // Reached for a PackageProperty constant that has no branch above.
        default:
            throw new MobileSecurityEngineException("Unexpected PackageProperty value: "
                    + packageProperty, 5);
        }
        result = new ScanRequest(packageProperty, id);
        return result;
    }

    /**
     * Reads only the classes.dex entry of the archive and feeds it through AllExpression.readDex
     * to a DexMatcher built on the finalized string table and the caller's tracker. A null
     * archive, a missing classes.dex entry or an IOException while parsing yield a result with
     * both flags false. An IOException while opening the entry is rethrown as a
     * MobileSecurityEngineException instead.
     */
    public final DexScanResult readDexFlags(ZipFile zin, ScanStateTracker resultBuilder) {
        DexScanResult r = new DexScanResult();

        if (zin != null) {
            DexMatcher checkSwapWriter = new DexMatcher(
                    definitionTable, resultBuilder);
            try {
                ZipEntry zipEntry = zin.getEntry("classes.dex");
                if (zipEntry == null) {
                    throw new InvalidDexException("ZipFile missing classes.dex entry");
                }

                InputStream in;
                try {
                    in = ZipEntryUtils.openValidEntry(zin, zipEntry);
                    if (in == null) {
                        throw new InvalidDexException("Classes.dex zip entry is invalid or corrupt");
                    }
                } catch (IOException e) {
                    throw new MobileSecurityEngineException("IO Exception opening zip input stream", e, 2);
                }

                try {
                    AllExpression.readDex(in, checkSwapWriter);
                } catch (IOException e) {
                    throw new InvalidDexException("IOException while reading dex file, assuming zip is corrupt/encrypted", e);
                } finally {
                    // The stream is closed whether parsing succeeds or fails.
                    ZipEntryUtils.closeQuietly(in);
                }

                // Reached only after a complete read; the matcher's two flags become the result.
                r = new DexScanResult(checkSwapWriter.classesMatched(),
                        checkSwapWriter.methodsMatched());
            } catch (InvalidDexException e) {
                // corrupt or unreadable dex: report no match
            } // any other exception is unexpected and will propagate
        }
        return r;
    }

    /**
     * Must run once, after all pairs are added; readDexFlags passes the table built here to
     * DexMatcher. A second call throws.
     */
    public final void finalizePropertyPairs() {
        if (definitionTable != null) {
            throw new IllegalStateException(
                    "finalizePropertyPairs called more than once");
        }
        definitionTable = stringIndex.build();
    }

    /**
     * Null package info or null application info yields false without touching the context.
     */
    public final boolean matchPackageLabel(PackageInfo pi, Context context,
            ScanStateTracker resultBuilder) {
        boolean matched = false;
        if (pi == null || pi.applicationInfo == null) {
            return false;
        }
        matched |= matchAppLabel(pi, context, resultBuilder);
        return matched;
    }

    /**
     * The exact and pattern checks are evaluated into separate variables so both always run and
     * every matching id is recorded.
     */
    public final boolean matchPackageName(PackageInfo pi,
            ScanStateTracker resultBuilder) {
        boolean matched = false;

        ApplicationInfo appInfo = pi != null ? pi.applicationInfo : null;
        if (appInfo != null && appInfo.packageName != null) {
            boolean idMatched = matchId(packageNameIds, appInfo.packageName,
                    resultBuilder);
            boolean patternMatched = matchPatterns(appInfo.packageName,
                    packageNameMatchers, resultBuilder);
            matched |= idMatched || patternMatched;
        }

        return matched;
    }

    /**
     * Tests every supplied hash instead of stopping at the first hit; |= keeps matched true once
     * any lookup succeeds. An empty list gives false.
     */
    public final boolean matchSha2Hashes(List allSha2Hashes,
            ScanStateTracker resultBuilder) {
        boolean matched = false;
        for (Iterator itr = allSha2Hashes.iterator(); itr.hasNext();) {
            byte[] rawSha2 = (byte[]) itr.next();
            matched |= matchId(sha2Hashes,
                    new ByteArrayWrapper(rawSha2), resultBuilder);
        }
        return matched;
    }

    /**
     * The version is parsed once, and every numeric range matcher is tested against it. Glob
     * patterns are then tried on the raw text, and both sets always run, so every matching id is
     * added.
     */
    public final boolean matchVersionName(PackageInfo pi,
            ScanStateTracker resultBuilder) {
        boolean matched = false;
        if (pi != null && pi.versionName != null) {
            ParsedVersion parsedVersion = new ParsedVersion(pi.versionName);
            boolean patternMatched = false;
            for (Iterator itr = versionRangeIds.entrySet().iterator(); itr
                    .hasNext();) {
                Map.Entry pair = (Map.Entry) itr.next();
                VersionNameMatcher match = (VersionNameMatcher) pair.getKey();
                if (match.matches(parsedVersion)) {
                    patternMatched = true;
                    resultBuilder.addMatch(((Integer) pair.getValue()).intValue());
                }
            }

            boolean glomPatternMatched = matchPatterns(pi.versionName,
                    versionNameMatchers, resultBuilder);

            matched |= patternMatched || glomPatternMatched;
        }
        return matched;
    }

    /**
     * Same flow as matchSha2Hashes, checked against certificate public-key hashes.
     */
    public final boolean matchCertKeyHashes(
            List pkSha2Hashes, ScanStateTracker resultBuilder) {
        boolean matched = false;
        for (Iterator itr = pkSha2Hashes.iterator(); itr.hasNext();) {
            byte[] rawSha2 = (byte[]) itr.next();
            matched |= matchId(certKeyHashes,
                    new ByteArrayWrapper(rawSha2), resultBuilder);
        }
        return matched;
    }

    /**
     * Every registered version-code matcher is tested against pi.versionCode. The keys are
     * conditions rather than values, so no direct lookup is possible.
     */
    public final boolean matchVersionCode(PackageInfo pi,
            ScanStateTracker resultBuilder) {
        boolean matched = false;
        if (pi != null) {
            for (Iterator itr = versionCodeIds.entrySet().iterator(); itr
                    .hasNext();) {
                Map.Entry pair = (Map.Entry) itr.next();

                VersionCodeMatcher match = (VersionCodeMatcher) pair.getKey();
                if (match.matches(pi.versionCode)) {
                    matched = true;
                    resultBuilder.addMatch(((Integer) pair.getValue()).intValue());
                }
            }
        }
        return matched;
    }

    /**
     * Each available hash string is looked up as exact text; several hits add several ids.
     */
    public final boolean matchManifestHashes(List available,
            ScanStateTracker resultBuilder) {
        boolean matched = false;
        for (Iterator itr = available.iterator(); itr.hasNext();) {
            String hash = (String) itr.next();
            matched |= matchId(manifestHashes, hash, resultBuilder);
        }
        return matched;
    }
}
