package com.lanretro.starmobile.engine;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Scans files and installed apps against the loaded malware definitions.
 * <p>
 * Failures are reported as {@link MobileSecurityEngineException}, whose error code is 1 for a
 * missing file, 2 for an I/O error, 4 for bad definitions and 5 for an internal error.
 */
public interface MobileSecurityScanner {

    /**
     * Loads the definitions file {@code malwaredefs.bin} of the directory, replacing the loaded
     * definitions. On failure the loaded definitions stay in force.
     */
    void loadDefinitions(File directory);

    /**
     * Loads the definitions file {@code malwaredefs.bin} of each directory (a List of File), all
     * or none, replacing the loaded definitions. The list order is the group order of
     * {@link #getDefinitionSequenceNumber(int)}.
     */
    void loadDefinitions(List directories);

    /**
     * Scans one file or installed app.
     *
     * @param fileInfo scan parameters: 1 the file path (String, required), 2 the PackageInfo of
     *            an installed app (its applicationInfo.dataDir set).
     * @return one Map per detection: 1 VID (Integer), 2 name, 3 label, 4 the Base64 ping blob (on
     *         the first detection only), 5 the greyware details of each behaviour id (when
     *         setting 1 is on and the entry has behaviours), 6 rank (when set).
     * @throws IllegalStateException when no definitions are loaded.
     */
    List malwareScanFile(Map fileInfo);

    /**
     * @param group index into the directories of the last load.
     * @return the file id of that group's definitions file.
     */
    long getDefinitionSequenceNumber(int group);

    /**
     * @return 2 the behaviour's text in the locale (falling back to its base language, then
     *         English), 1 its severity; or null when no definitions are loaded.
     */
    Map getGreywareDetails(String locale, String id);

    /**
     * @param property 1 engine version (String), 2 engine version sequence (Integer), 3 the
     *            definitions sequence (Long, null before a load), 4 the locales of the string
     *            tables (List, null before a load).
     * @return the value, or null for an unknown property.
     */
    Object getProperty(int property);

    /**
     * @param property 1 greyware details (Boolean), 2 language (String, lower-cased), 3 standard
     *            detection (Boolean).
     * @throws IllegalArgumentException for an unknown setting.
     */
    Object getSetting(int property);

    /**
     * Changes a setting; see {@link #getSetting(int)}.
     *
     * @throws IllegalArgumentException for an unknown setting or a value of the wrong type.
     */
    void setSetting(int property, Object value);
}
