/*
 * Runs the engine by hand: it builds a scanner, loads the definition directories named by the
 * definitions property, prints the definitions sequence, then scans each path in the files
 * property and prints each detection map or error code. Loading has to come first, because the
 * scanner refuses to scan while no definitions are loaded.
 */
package com.lanretro.starmobile.example;

import com.lanretro.starmobile.engine.MobileSecurityEngineEntryPoint;
import com.lanretro.starmobile.engine.MobileSecurityEngineException;
import com.lanretro.starmobile.engine.MobileSecurityScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Loads definitions and scans files, printing what the engine answers. It is an example, not a
 * test: Robolectric's runner only gives the engine its Android Context. Run it as the README says:
 * {@code mvn -q test -Dtest=ScanExample -Ddefinitions=dir[,dir...] -Dfiles=path[,path...]}
 */
@RunWith(RobolectricTestRunner.class)
public class ScanExample {

    @Test
    public void scan() {
        MobileSecurityScanner scanner = MobileSecurityEngineEntryPoint
                .getEngineFactory(RuntimeEnvironment.getApplication()).createScanner();
        List<File> directories = new ArrayList<>();
        // Splits the comma-separated list in the given order, and that order becomes the group
        // order of getDefinitionSequenceNumber.
        for (String directory : System.getProperty("definitions", "src/example/definitions").split(",")) {
            directories.add(new File(directory));
        }
        try {
            scanner.loadDefinitions(directories);
        } catch (MobileSecurityEngineException e) {
            System.out.println("definitions: error " + e.getErrorCode() + ": " + e.getMessage());
            // Stops here because malwareScanFile throws IllegalStateException when no definitions
            // are loaded.
            return;
        }
        System.out.println("definitions sequence " + scanner.getProperty(3));
        // With no files property, the default empty string splits into one empty name, which the
        // check below skips; it also skips empty items between commas.
        for (String file : System.getProperty("files", "").split(",")) {
            if (file.isEmpty()) {
                continue;
            }
            System.out.println(file + ":");
            try {
                // Key 1 is the required file path; no PackageInfo is passed, so each path is
                // scanned as a file and not as an installed app.
                List detections = scanner.malwareScanFile(Collections.singletonMap(1, file));
                if (detections.isEmpty()) {
                    System.out.println("  no detection");
                }
                for (Object detection : detections) {
                    System.out.println("  " + detection);
                }
            } catch (MobileSecurityEngineException e) {
                System.out.println("  error " + e.getErrorCode() + ": " + e.getMessage());
            }
        }
    }
}
