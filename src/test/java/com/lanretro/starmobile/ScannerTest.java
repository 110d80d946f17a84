/*
 * Exercises detection end to end: each test writes definitions with DefinitionsWriter, loads them
 * into a fresh scanner and scans the fixture APK, either by path or as an installed app described
 * by a PackageInfo, then compares the set of reported VIDs. VIDs from 901 up belong to rules that
 * must not match. Manifest types 1, 2 and 3 serve as the response block list, the custom block
 * list and the custom allow list.
 */
package com.lanretro.starmobile;

import static com.lanretro.starmobile.DefinitionsWriter.*;
import static com.lanretro.starmobile.LoadDefinitionsTest.fixture;
import static com.lanretro.starmobile.LoadDefinitionsTest.newScanner;
import static com.lanretro.starmobile.LoadDefinitionsTest.scanParams;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.lanretro.starmobile.engine.MobileSecurityEngineException;
import com.lanretro.starmobile.engine.MobileSecurityScanner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    /**
     * PropertyOperator codes, written into field 10 of a property pair to compare a version code
     * or version name.
     */
    private static final int EQUAL = 1, NOT_EQUAL = 2, GREATER_THAN = 3, GREATER_OR_EQUAL = 4,
            LESS_THAN = 5, LESS_OR_EQUAL = 6;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MobileSecurityScanner scanner;

    @Before
    public void createScanner() {
        scanner = newScanner();
    }

    /**
     * Collects key 1 of each detection; duplicate VIDs collapse, so assertions on this set never
     * count how often a VID is reported.
     */
    private static Set<Integer> vids(List detections) {
        Set<Integer> vids = new HashSet<>();
        for (Object detection : detections) {
            vids.add((Integer) ((Map) detection).get(1));
        }
        return vids;
    }

    @SafeVarargs
    private static <T> Set<T> set(T... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    /**
     * Writes a format 2 file whose Manifest has the given type and file id, with each extra Msg
     * added as a record in field 1.
     */
    private File defs(int type, long id, Msg... extraFields) throws Exception {
        Msg manifest = manifest(type);
        for (Msg field : extraFields) {
            manifest.msg(1, field);
        }
        return write(tmp.newFolder(), 2, id, manifest.toBytes());
    }

    private static Msg rule(int vid, Msg... requests) {
        // The condition is a snapshot of the given pairs, and the record is named after its VID,
        // so VID 1 is named Rule1.
        return record("Rule" + vid, "Trojan", vid, pairs(requests));
    }

    private static Msg packageName(String name) {
        return pair(PACKAGE_NAME, name);
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private PackageInfo installedApp() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Parsing with flags 0 leaves signatures unset; dataDir gets a fresh temporary folder
        // because the scanner needs it for installed apps.
        PackageInfo info = pm.getPackageArchiveInfo(fixture(), 0);
        info.applicationInfo.dataDir = tmp.newFolder().getPath();
        info.applicationInfo.sourceDir = fixture();
        info.applicationInfo.publicSourceDir = fixture();
        return info;
    }

    private List scanInstalled(PackageInfo info) throws Exception {
        Map params = new HashMap();
        // Key 1 still names the APK file, while key 2 makes this a scan of an installed app.
        params.put(1, fixture());
        params.put(2, info);
        return scanner.malwareScanFile(params);
    }

    @Test
    public void propertiesDescribeEngineAndDefinitions() throws Exception {
        assertEquals("1.3.1.9", scanner.getProperty(1));
        assertEquals(2012111301, scanner.getProperty(2));
        assertNull(scanner.getProperty(3));
        assertNull(scanner.getProperty(4));
        // An unknown property number returns null instead of throwing, unlike getSetting.
        assertNull(scanner.getProperty(99));
        scanner.loadDefinitions(write(tmp.newFolder(), 2, 5, manifest(1)
                .msg(1, rule(1, packageName("a")))
                .msg(3, strings("en", "adware", "Shows ads"))
                .msg(3, strings("de", "adware", "Zeigt Werbung")).toBytes()));
        assertEquals(5L, scanner.getProperty(3));
        // Property 4 lists the locale of each string table; comparing sets ignores their order.
        assertEquals(set("en", "de"), new HashSet<>((List) scanner.getProperty(4)));
    }

    @Test
    public void scanApkFileMatchesEachPropertyKind() throws Exception {
        String sfDigestLine;
        byte[] sfHash;
        byte[] keyHash;
        try (ZipFile zip = new ZipFile(fixture())) {
            byte[] sf;
            try (InputStream in = zip.getInputStream(zip.getEntry("META-INF/FIXTURE.SF"))) {
                sf = in.readAllBytes();
            }
            sfHash = sha256(sf);
            String text = new String(sf, StandardCharsets.UTF_8);
            // Takes the manifest digest from the SF text, from after the attribute name up to the
            // next carriage return, which assumes CRLF line ends in the fixture.
            int start = text.indexOf("SHA1-Digest-Manifest: ") + "SHA1-Digest-Manifest: ".length();
            sfDigestLine = text.substring(start, text.indexOf('\r', start)).trim();
            try (InputStream in = zip.getInputStream(zip.getEntry("META-INF/FIXTURE.RSA"))) {
                Certificate cert = CertificateFactory.getInstance("X.509").generateCertificates(in)
                        .iterator().next();
                // The hash covers the encoded public key of the first certificate, not the whole
                // certificate.
                keyHash = sha256(cert.getPublicKey().getEncoded());
            }
        }
        // Built by hand because record() cannot set info field 5, the rank, here 3.
        Msg ranked = msg().msg(1, msg().str(1, "Ranked").str(2, "Adware").num(3, 19).num(5, 3))
                .msg(2, pairs(packageName("com.example.bad")));
        scanner.loadDefinitions(defs(1, 1,
                rule(1, packageName("com.example.bad")),
                rule(2, packageName("com.example.*")),
                rule(901, packageName("com.example.good")),
                rule(3, pair(VERSION_CODE, 7, EQUAL)),
                rule(4, pair(VERSION_CODE, 6, NOT_EQUAL)),
                rule(5, pair(VERSION_CODE, 6, GREATER_THAN)),
                rule(6, pair(VERSION_CODE, 7, GREATER_OR_EQUAL)),
                rule(7, pair(VERSION_CODE, 8, LESS_THAN)),
                rule(8, pair(VERSION_CODE, 7, LESS_OR_EQUAL)),
                rule(902, pair(VERSION_CODE, 7, GREATER_THAN)),
                rule(903, pair(VERSION_CODE, 7, LESS_THAN)),
                rule(9, pair(VERSION_NAME, "2.5").num(10, GREATER_THAN)),
                rule(10, pair(VERSION_NAME, "2.10").num(10, LESS_THAN)),
                rule(11, pair(VERSION_NAME, "2.*")),
                rule(12, pair(VERSION_NAME, "2.5.1.0")),
                rule(904, pair(VERSION_NAME, "2.5.1").num(10, GREATER_THAN)),
                rule(905, pair(VERSION_NAME, "3.*")),
                rule(13, pair(SF_SHA2, sfHash)),
                rule(906, pair(SF_SHA2, new byte[32])),
                rule(14, pair(MANIFEST_SHA1, sfDigestLine)),
                rule(907, pair(MANIFEST_SHA1, "AAAAAAAAAAAAAAAAAAAAAAAAAAA=")),
                rule(15, pair(CERT_PUB_KEY_SHA2, keyHash)),
                rule(908, pair(CERT_PUB_KEY_SHA2, new byte[32])),
                // ALL, ANY and NOT nodes
                record("All", "Trojan", 16, msg().msg(1, pairs(packageName("com.example.bad"),
                        pair(VERSION_CODE, 7, EQUAL)))),
                record("All", "Trojan", 909, msg().msg(1, pairs(packageName("com.example.bad"),
                        packageName("com.example.good")))),
                record("Any", "Trojan", 17, msg().msg(2, pairs(packageName("com.example.good"),
                        packageName("com.example.bad")))),
                record("Not", "Trojan", 18, msg().msg(3, pairs(packageName("com.example.good")))),
                record("Not", "Trojan", 910, msg().msg(3, pairs(packageName("com.example.bad")))),
                ranked));

        // Only the rules built to match may appear, including ALL over two true pairs (16), ANY
        // with one true pair (17), NOT over an absent name (18) and the ranked record (19).
        List detections = scanner.malwareScanFile(scanParams(fixture()));
        assertEquals(set(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19),
                vids(detections));
        // The test expects detections in record order, so the first is Rule1, and only it carries
        // the Base64 ping blob under key 4.
        Map first = (Map) detections.get(0);
        assertEquals("Rule1", first.get(2));
        assertEquals("Trojan", first.get(3));
        assertTrue(((String) first.get(4)).matches("[A-Za-z0-9+/]+=*"));
        for (Object detection : detections.subList(1, detections.size())) {
            assertFalse(((Map) detection).containsKey(4));
            // A rank under key 6 appears only on VID 19, with value 3; every other detection lacks
            // it.
            assertEquals(((Map) detection).get(1).equals(19) ? (Object) 3 : null,
                    ((Map) detection).get(6));
        }
    }

    @Test
    public void exclusionStopsLaterDetectionsOfItsFile() throws Exception {
        // The exclusion record, with label exclusion and VID 0, matches the fixture's package
        // through the wildcard and comes before rule 1 in the same file.
        File excluding = defs(1, 1,
                record("Excluded", "exclusion", 0, pairs(packageName("com.example.*"))),
                rule(1, packageName("com.example.bad")));
        File other = defs(1, 2, rule(2, packageName("com.example.bad")));
        scanner.loadDefinitions(Arrays.asList(excluding, other));
        // VID 1 is suppressed because it follows the exclusion in its file, VID 2 from the second
        // directory is still reported, and the exclusion itself is never reported.
        assertEquals(set(2), vids(scanner.malwareScanFile(scanParams(fixture()))));
    }

    @Test
    public void installedAppMatchesCustomBlockListAndLabel() throws Exception {
        File response = defs(1, 1, rule(1, packageName("com.example.bad")));
        // APPLICATION_NAME rules test the installed app's label: the exact name, a Bad* wildcard,
        // and a different name that must not match.
        File custom = defs(2, 2,
                rule(2, pair(APPLICATION_NAME, "Bad App")),
                rule(3, pair(APPLICATION_NAME, "Bad*")),
                rule(901, pair(APPLICATION_NAME, "Good App")));
        scanner.loadDefinitions(Arrays.asList(response, custom));

        PackageInfo app = installedApp();
        assertEquals(set(1, 2, 3), vids(scanInstalled(app)));
        // custom block lists apply only to installed apps
        assertEquals(set(1), vids(scanner.malwareScanFile(scanParams(fixture()))));
    }

    @Test
    public void installedAppUsesItsRegisteredSignatures() throws Exception {
        Certificate cert;
        try (ZipFile zip = new ZipFile(fixture());
                InputStream in = zip.getInputStream(zip.getEntry("META-INF/FIXTURE.RSA"))) {
            cert = CertificateFactory.getInstance("X.509").generateCertificates(in).iterator().next();
        }
        scanner.loadDefinitions(defs(1, 1,
                rule(1, pair(CERT_PUB_KEY_SHA2, sha256(cert.getPublicKey().getEncoded())))));
        PackageInfo registered = installedApp();
        // Gives the registered copy the fixture's certificate; installing it through Robolectric's
        // shadow makes the PackageManager hold those signatures for the package.
        registered.signatures = new Signature[] {new Signature(cert.getEncoded())};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(registered);

        // param 1 names a file without certificates, so only the registered signatures match
        Map params = new HashMap();
        params.put(1, tmp.newFile().getPath());
        // This second PackageInfo has no signatures, so the match of VID 1 has to come from the
        // installed package's record.
        params.put(2, installedApp());
        assertEquals(set(1), vids(scanner.malwareScanFile(params)));
    }

    @Test
    public void customAllowListFlagsAppsItDoesNotAllow() throws Exception {
        File response = defs(1, 1, rule(1, packageName("com.example.bad")));
        // The allow list of type 3 allows only com.example.good, which differs from the fixture's
        // package.
        scanner.loadDefinitions(Arrays.asList(response,
                defs(3, 2, rule(2, packageName("com.example.good")))));
        List detections = scanInstalled(installedApp());
        // Besides VID 1, the scan adds one synthetic detection for the disallowed app, second in
        // order, with the VID, name and label asserted here.
        assertEquals(set(1, 0x8000FFFD), vids(detections));
        Map disallowed = (Map) detections.get(1);
        assertEquals("custom.disallowed", disallowed.get(2));
        assertEquals("custom disallowed", disallowed.get(3));

        // Reloading replaces the earlier definitions; once the fixture's package is allowed, only
        // the block list rule remains.
        scanner.loadDefinitions(Arrays.asList(response,
                defs(3, 2, rule(2, packageName("com.example.bad")))));
        assertEquals(set(1), vids(scanInstalled(installedApp())));
    }

    @Test
    public void eicarTestFileIsDetected() throws Exception {
        File eicar = tmp.newFile("eicar.com");
        Files.write(eicar.toPath(), ("X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*")
                .getBytes(StandardCharsets.US_ASCII));
        try {
            // Scanning before any load throws IllegalStateException, even for this file.
            scanner.malwareScanFile(scanParams(eicar.getPath()));
            fail("scanned without definitions");
        } catch (IllegalStateException expected) {
        }
        // The loaded rule does not target this file, so the detection below comes from the scanner
        // itself, with the fixed VID, name and label the test asserts.
        scanner.loadDefinitions(defs(1, 1, rule(1, packageName("com.example.bad"))));
        List detections = scanner.malwareScanFile(scanParams(eicar.getPath()));
        assertEquals(1, detections.size());
        Map detection = (Map) detections.get(0);
        assertEquals("Eicar Test String", detection.get(2));
        assertEquals("Virus", detection.get(3));
        assertEquals(23569, detection.get(1));

        // Zero bytes in place of the test string remove the detection, so it depends on content
        // and not on the file name.
        Files.write(eicar.toPath(), new byte[68]);
        assertTrue(scanner.malwareScanFile(scanParams(eicar.getPath())).isEmpty());
    }

    @Test
    public void severalDirectoriesLoadTogetherOrNotAtAll() throws Exception {
        File custom = defs(2, 200, rule(2, packageName("b")));
        File response = defs(1, 100, rule(1, packageName("a")));
        File allow = defs(3, 300, rule(3, packageName("c")));
        // Sequence numbers follow list position, not type: index 0 is the custom list with id 200,
        // even though a response list comes later.
        scanner.loadDefinitions(Arrays.asList(custom, response, allow));
        assertEquals(200L, scanner.getDefinitionSequenceNumber(0));
        assertEquals(100L, scanner.getDefinitionSequenceNumber(1));
        assertEquals(300L, scanner.getDefinitionSequenceNumber(2));
        // the first response block list gives the definitions sequence
        assertEquals(100L, scanner.getProperty(3));

        // This response file puts an exclusion after a detection rule, and the whole load is
        // expected to fail with code 4.
        File lateExclusion = defs(1, 400, rule(4, packageName("d")),
                record("Excluded", "exclusion", 0, pairs(packageName("e"))));
        // en1 and en2 both define id x in the en table; two files that share the en locale load
        // fine in the greyware test, so the clash is the repeated id.
        File en1 = write(tmp.newFolder(), 2, 500, manifest(1).msg(3, strings("en", "x", "1")).toBytes());
        File en2 = write(tmp.newFolder(), 2, 600, manifest(1).msg(3, strings("en", "x", "2")).toBytes());
        for (List dirs : Arrays.asList(Arrays.asList(lateExclusion), Arrays.asList(en1, en2))) {
            try {
                scanner.loadDefinitions(dirs);
                fail("loaded " + dirs);
            } catch (MobileSecurityEngineException e) {
                assertEquals(4, e.getErrorCode());
            }
            // Group 2 still reports 300 after each failure, so a failed multi-directory load keeps
            // the previous definitions in force.
            assertEquals(300L, scanner.getDefinitionSequenceNumber(2));
        }
    }

    @Test
    public void greywareDetailsFollowSettings() throws Exception {
        // Manifest field 4 holds severities, and each entry pairs a behaviour id with its
        // severity, here adware with 3.
        Msg severities = msg().msg(1, msg().str(1, "adware").num(2, 3));
        File first = write(tmp.newFolder(), 2, 1, manifest(1)
                .msg(1, record("Ads", "Adware", 1, pairs(packageName("com.example.bad")), "adware"))
                .msg(1, rule(2, packageName("com.example.bad")))
                .msg(3, strings("en", "adware", "Shows ads"))
                .msg(3, strings("de", "adware", "Zeigt Werbung"))
                .msg(4, severities).toBytes());
        File second = write(tmp.newFolder(), 2, 2, manifest(1)
                .msg(3, strings("en", "spyware", "Reads messages")).toBytes());
        scanner.loadDefinitions(Arrays.asList(first, second));

        // en-gb has no table of its own, so the text comes from the base language en; the severity
        // comes back under key 1.
        Map details = scanner.getGreywareDetails("en-gb", "adware");
        assertEquals("Shows ads", details.get(2));
        assertEquals(3, details.get(1));
        assertEquals("Zeigt Werbung", scanner.getGreywareDetails("de", "adware").get(2));
        // Ids from the second directory's table are found too, so the string tables of all groups
        // are searched.
        assertEquals("Reads messages", scanner.getGreywareDetails("en", "spyware").get(2));

        // Greyware details are off by default, and the record with behaviours is not reported
        // then; only VID 2 is.
        assertEquals(set(2), vids(scanner.malwareScanFile(scanParams(fixture()))));
        scanner.setSetting(1, true);
        // The language is stored lower-cased, so the texts under key 5 come from the de table.
        scanner.setSetting(2, "DE");
        List detections = scanner.malwareScanFile(scanParams(fixture()));
        assertEquals(set(1, 2), vids(detections));
        for (Object detection : detections) {
            Map behaviours = (Map) ((Map) detection).get(5);
            if (((Map) detection).get(1).equals(1)) {
                assertEquals("Zeigt Werbung", ((Map) behaviours.get("adware")).get(2));
            } else {
                // VID 2 has no behaviours, so its detection has no key 5 at all.
                assertNull(behaviours);
            }
        }
        scanner.setSetting(3, false);
        // With standard detection off, only the greyware record remains.
        assertEquals(set(1), vids(scanner.malwareScanFile(scanParams(fixture()))));
    }

    @Test
    public void settingsKeepTheirTypes() {
        assertEquals(false, scanner.getSetting(1));
        assertEquals("en", scanner.getSetting(2));
        assertEquals(true, scanner.getSetting(3));
        scanner.setSetting(2, "EN-GB");
        assertEquals("en-gb", scanner.getSetting(2));
        // Each pair is either a value of the wrong type for its setting or an unknown setting
        // number, and every one must throw IllegalArgumentException.
        for (Object[] bad : new Object[][] {{1, "yes"}, {2, 5}, {3, 1}, {9, true}}) {
            try {
                scanner.setSetting((Integer) bad[0], bad[1]);
                fail("set " + Arrays.toString(bad));
            } catch (IllegalArgumentException expected) {
            }
        }
        // Rejected values must leave the earlier settings unchanged.
        assertEquals(false, scanner.getSetting(1));
        assertEquals("en-gb", scanner.getSetting(2));
        assertEquals(true, scanner.getSetting(3));
        try {
            scanner.getSetting(9);
            fail("read setting 9");
        } catch (IllegalArgumentException expected) {
        }
    }
}
