/*
 * Checks the loading of definitions files in both formats and the error codes for broken ones. Its
 * static helpers newScanner, scanParams and fixture are shared with the other tests by static
 * import; fixture resolves the bundled bad.apk from the test classpath. Every case starts from a
 * fresh scanner, so a null property 3 shows that nothing is loaded.
 */
package com.lanretro.starmobile;

import static com.lanretro.starmobile.DefinitionsWriter.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.lanretro.starmobile.engine.MobileSecurityEngineEntryPoint;
import com.lanretro.starmobile.engine.MobileSecurityEngineException;
import com.lanretro.starmobile.engine.MobileSecurityScanner;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadDefinitionsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MobileSecurityScanner scanner;

    @Before
    public void createScanner() {
        scanner = newScanner();
    }

    static MobileSecurityScanner newScanner() {
        return MobileSecurityEngineEntryPoint.getEngineFactory(RuntimeEnvironment.getApplication())
                .createScanner();
    }

    static Map scanParams(String path) {
        // Key 1 is the file path; without key 2, the path is scanned as a file and not as an
        // installed app.
        return Collections.singletonMap(1, path);
    }

    static String fixture() throws Exception {
        return new File(LoadDefinitionsTest.class.getResource("/fixtures/bad.apk").toURI()).getPath();
    }

    @Test
    public void formatTwoManifestLoads() throws Exception {
        assertNull(scanner.getProperty(3));
        scanner.loadDefinitions(write(tmp.newFolder(), 2, 42, manifest(1)
                .msg(1, record("Bad", "Trojan", 5, pairs(pair(PACKAGE_NAME, "com.example.bad"))))
                .toBytes()));
        // Property 3 reports the file id written into the header, here 42.
        assertEquals(42L, scanner.getProperty(3));
    }

    @Test
    public void formatOneConditionSetLoadsAndDetects() throws Exception {
        // a Batch: header (name, value = label, priority = VID) and one RuleSet of one Record
        Msg header = msg().str(1, "Old.Bad").str(2, "Spyware").num(3, 77);
        Msg rule = msg().num(1, PACKAGE_NAME).str(2, "com.example.bad");
        Msg batch = msg().msg(1, header).msg(2, msg().msg(1, rule));
        // The Batch sits in field 1 of the format 1 payload, and the file id 9 becomes property 3.
        scanner.loadDefinitions(write(tmp.newFolder(), 1, 9, msg().msg(1, batch).toBytes()));
        assertEquals(9L, scanner.getProperty(3));

        List detections = scanner.malwareScanFile(scanParams(fixture()));
        assertEquals(1, detections.size());
        Map detection = (Map) detections.get(0);
        // The detection carries the header's priority as the VID under key 1, and its name and
        // label under keys 2 and 3.
        assertEquals(77, detection.get(1));
        assertEquals("Old.Bad", detection.get(2));
        assertEquals("Spyware", detection.get(3));
    }

    @Test
    public void missingFileFailsWithCode2() {
        // The temporary root holds no malwaredefs.bin, and that case is expected to fail with code
        // 2.
        assertFails(2, tmp.getRoot());
    }

    @Test
    public void badFilesFailWithCode4() throws Exception {
        File wrongTag = write(tmp.newFolder(), 2, 1, manifest(1).toBytes());
        byte[] bytes = java.nio.file.Files.readAllBytes(new File(wrongTag, "malwaredefs.bin").toPath());
        // Overwrites the first header byte, which breaks the magic before any decryption.
        bytes[0] = 'X';
        java.nio.file.Files.write(new File(wrongTag, "malwaredefs.bin").toPath(), bytes);
        assertFails(4, wrongTag);

        // A valid payload under format number 9 must still be rejected with code 4.
        assertFails(4, write(tmp.newFolder(), 9, 1, manifest(1).toBytes()));

        // field 1 with wire type 7, which no protobuf has
        assertFails(4, write(tmp.newFolder(), 2, 1, new byte[] {0x0f, 0x00, 0x00}));
        // The same bytes must also fail the format 1 reader; the tag byte 0x0f is field 1 shifted
        // left by three, with wire type 7 in the low bits.
        assertFails(4, write(tmp.newFolder(), 1, 1, new byte[] {0x0f, 0x00, 0x00}));

        // a record whose info lacks the required VID
        Msg partial = msg().msg(1, msg().str(1, "Bad").str(2, "Trojan")).msg(2, pairs());
        assertFails(4, write(tmp.newFolder(), 2, 1, manifest(1).msg(1, partial).toBytes()));
    }

    private void assertFails(int code, File dir) {
        try {
            scanner.loadDefinitions(dir);
            fail("loaded " + dir);
        } catch (MobileSecurityEngineException e) {
            assertEquals(e.toString(), code, e.getErrorCode());
        }
        // A failed load leaves the scanner without definitions, so property 3 stays null after
        // every failure.
        assertNull(scanner.getProperty(3));
    }
}
