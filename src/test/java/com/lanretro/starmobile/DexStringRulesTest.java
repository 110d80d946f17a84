/*
 * Checks that strings in an APK's classes.dex trigger full-string and prefix rules. Each test
 * builds a minimal dex with dex(), adds it to a copy of the fixture APK, scans the copy by path
 * and compares the set of reported VIDs. The definitions loaded before each test hold one prefix
 * rule and two full-string rules.
 */
package com.lanretro.starmobile;

import static com.lanretro.starmobile.DefinitionsWriter.*;
import static com.lanretro.starmobile.LoadDefinitionsTest.fixture;
import static com.lanretro.starmobile.LoadDefinitionsTest.newScanner;
import static com.lanretro.starmobile.LoadDefinitionsTest.scanParams;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanretro.starmobile.engine.MobileSecurityScanner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DexStringRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MobileSecurityScanner scanner;

    @Before
    public void loadStringRules() throws Exception {
        scanner = newScanner();
        // VID 1 matches any string beginning with Lcom/evil/, VID 2 only the whole string
        // sendTextMessage, and VID 3 only the whole string sendText, which checks that full rules
        // never act as prefixes.
        scanner.loadDefinitions(write(tmp.newFolder(), 2, 1, manifest(1)
                .msg(1, record("Prefix", "Trojan", 1, pairs(pair(PREFIX_STRING, ascii("Lcom/evil/")))))
                .msg(1, record("Full", "Trojan", 2, pairs(pair(FULL_STRING, ascii("sendTextMessage")))))
                .msg(1, record("Part", "Trojan", 3, pairs(pair(FULL_STRING, ascii("sendText")))))
                .toBytes()));
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /** A dex file of header and string table: string ids at 0x70, then the string data. */
    static byte[] dex(String... strings) {
        // Allows 300 bytes of data per string and copies out only the used part at the end; each
        // string must be ASCII and shorter than 128 characters, so its length fits the single
        // ULEB128 byte written below.
        ByteBuffer dex = ByteBuffer.allocate(0x70 + 4 * strings.length + 300 * strings.length)
                .order(ByteOrder.LITTLE_ENDIAN);
        dex.put(ascii("dex\n035\0"));
        // Fills in the header's string id count and table offset; the rest of the header stays
        // zero, and readDex reads nothing else from it.
        dex.putInt(0x38, strings.length).putInt(0x3C, 0x70);
        int data = 0x70 + 4 * strings.length;
        for (int i = 0; i < strings.length; i++) {
            // With four strings, the ids occupy 0x70 to 0x7F and the first string's data starts at
            // 0x80.
            dex.putInt(0x70 + 4 * i, data);
            dex.position(data);
            dex.put((byte) strings[i].length()).put(ascii(strings[i])).put((byte) 0);
            data = dex.position();
        }
        byte[] bytes = new byte[data];
        dex.position(0);
        dex.get(bytes);
        return bytes;
    }

    /** The fixture APK with the given classes.dex added. */
    private String apkWithDex(byte[] classesDex) throws Exception {
        File apk = tmp.newFile();
        try (ZipFile in = new ZipFile(fixture());
                ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(in.getInputStream(entry).readAllBytes());
            }
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(classesDex);
        }
        return apk.getPath();
    }

    private Set<Object> scanVids(byte[] classesDex) throws Exception {
        Set<Object> vids = new HashSet<>();
        for (Object detection : scanner.malwareScanFile(scanParams(apkWithDex(classesDex)))) {
            vids.add(((Map) detection).get(1));
        }
        return vids;
    }

    @Test
    public void dexStringsMatchFullAndPrefixRules() throws Exception {
        Set<Object> vids = scanVids(dex("<init>", "Lcom/evil/Payload;", "sendTextMessage", "V"));
        // <init> and V match nothing, and sendTextMessage does not trigger the sendText rule, so
        // VID 3 stays out.
        assertEquals(new HashSet<Object>(List.of(1, 2)), vids);
    }

    @Test
    public void unreadableDexGivesNoDetection() throws Exception {
        // Text without the dex magic fails readDex, and the scan still completes with no detection
        // rather than throwing.
        assertTrue(scanVids(ascii("not a dex file at all")).isEmpty());
        byte[] outside = dex("sendTextMessage");
        // The wrapped buffer writes through to the array, pointing the first string id at 1 << 20,
        // which is 1048576 and far past the data.
        ByteBuffer.wrap(outside).order(ByteOrder.LITTLE_ENDIAN).putInt(0x70, 1 << 20);
        assertTrue(scanVids(outside).isEmpty());
    }
}
