/*
 * Reads an APK's signing entries and reduces them to digests, and also serves as the byte window
 * behind Base64 encoding. The static helpers find non-directory entries under META-INF by suffix,
 * open each through ZipEntryUtils.openValidEntry, and either SHA-256 the whole entry, SHA-256 each
 * certificate's public key, or pull out the SHA1-Digest-Manifest header. combineDigests then folds
 * a list of per-entry digests into one package digest. The instance part holds a data slice and
 * its unpadded Base64 length, so Base64.encodeRange can read bytes past the end as zero and emit
 * '=' past that length.
 */
package com.lanretro.starmobile.engine;

import com.lanretro.starmobile.engine.archive.ByteArrayComparator;
import com.lanretro.starmobile.engine.archive.ZipEntryUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SignatureDigests {

    /**
     * Returns the trimmed text after the first "SHA1-Digest-Manifest: " found in any line, or null
     * when no line has it; the stream is decoded with the platform default charset.
     */
    private static String readManifestDigest(InputStream in) throws IOException {

        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String line = br.readLine();
        while (line != null) {
            final int digestPos = line.indexOf("SHA1-Digest-Manifest: ");
            if (digestPos >= 0) {
                return line.substring(digestPos + "SHA1-Digest-Manifest: ".length()).trim();
            }
            line = br.readLine();
        }

        return null;
    }

    private static byte[] digestStream(InputStream in, MessageDigest md) throws IOException {
        byte[] buf = new byte[1024];
        // Stops on the first read that returns zero or less, not only on -1.
        for (int bytesRead = in.read(buf); bytesRead > 0; bytesRead = in.read(buf)) {
            md.update(buf, 0, bytesRead);
        }
        // digest() also resets md, which lets the caller reuse one instance for every entry.
        return md.digest();
    }

    /**
     * Returns one SHA-256 digest per .SF entry, in zip enumeration order; entries for which
     * openValidEntry returns null are skipped rather than reported.
     */
    public static List digestSignatureFiles(ZipFile zip) {
        List sfFiles = SignatureDigests.findEntries(zip, "META-INF/", ".SF");
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // Code 5 marks a missing algorithm, while the IO failures below use code 2.
            throw new MobileSecurityEngineException("Failed to create SHA-256 message digest", e, 5);
        }
        List digests = new ArrayList(sfFiles.size());
        for (Iterator it = sfFiles.iterator(); it.hasNext();) {
            ZipEntry entry = (ZipEntry) it.next();
            InputStream in = null;
            try {
                in = ZipEntryUtils.openValidEntry(zip, entry);
                if (in != null) {
                    digests.add(digestStream(in, md));
                }
            } catch (IOException e) {
                throw new MobileSecurityEngineException("IO error reading zip entry: " + entry.getName(), e, 2);
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    // A failure to close is raised the same way as a read failure.
                    throw new MobileSecurityEngineException("IO error reading zip entry: " + entry.getName(), e, 2);
                }
            }
        }
        return digests;
    }

    public static byte[] combineDigests(List digests) {

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new MobileSecurityEngineException("Failed to create SHA-256 message digest", e, 5);
        }

        // The digest is created before this check, so a missing SHA-256 still throws even for an
        // empty list.
        if (digests.isEmpty()) {
            return null;
        }

        if (digests.size() == 1) {
            // A single digest is returned as is, not hashed again, so a package with one .SF file
            // gets that file's own digest.
            return (byte[]) digests.get(0);
        }

        /*
         * Sort and dedup the zip entry digests since if there are k instances
         * of the same entry with identical content we don't want the package
         * hash to depend on k.
         */
        TreeSet sortedDigests = new TreeSet(new ByteArrayComparator());
        // TreeSet ordering makes the result independent of input order; for example [A, B, A]
        // becomes {A, B}, giving the same hash as [B, A].
        sortedDigests.addAll(digests);

        /* Just one unique digest since they were all the same, i.e. apply the logic above k ==> 1. */
        if (sortedDigests.size() == 1) {
            return (byte[]) sortedDigests.first();
        }

        md.reset();
        for (Iterator iter = sortedDigests.iterator(); iter.hasNext();) {
            // Feeds the unique digests in comparator order, so the result is SHA-256 over their
            // concatenation.
            md.update((byte[]) iter.next());
        }

        return md.digest();
    }

    private static List findEntries(ZipFile zip, String location, String extension) {
        Enumeration entries = zip.entries();
        List foundEntries = new ArrayList();
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            if (entry.isDirectory()) {
                continue;
            }
            // Upper-casing with a fixed English locale makes the match case-insensitive, so
            // "meta-inf/cert.sf" matches; callers must pass location and extension in upper case.
            String lcName = entry.getName().toUpperCase(Locale.ENGLISH);
            if (lcName.startsWith(location) && lcName.endsWith(extension)) {
                foundEntries.add(entry);
            }
        }
        return foundEntries;
    }

    /**
     * Collects the SHA-256 digests of the public keys of all certificates in a zip file.
     * 
     * @param zip
     *            the zip file to read.
     * @return the list of public key digests.
     */
    public static List collectCertificateDigests(ZipFile zip) {
        // RSA entries come first, then DSA, so the digests follow that order.
        List certificates = SignatureDigests.findEntries(zip, "META-INF/", ".RSA");
        certificates.addAll(SignatureDigests.findEntries(zip, "META-INF/", ".DSA"));
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new MobileSecurityEngineException("Failed to create SHA-256 message digest", e, 5);
        }
        List digests = new ArrayList(certificates.size());
        boolean ioException = false;
        boolean certificateException = false;
        Exception recentException = null;
        ZipEntry recentEntry = null;
        for (Iterator it = certificates.iterator(); it.hasNext();) {
            ZipEntry entry = (ZipEntry) it.next();
            InputStream in = null;
            try {
                in = ZipEntryUtils.openValidEntry(zip, entry);
                if (in != null) {
                    Collection certs = CertificateFactory.getInstance("X.509").generateCertificates(in);
                    for (Iterator itc = certs.iterator(); itc.hasNext();) {
                        X509Certificate cert = (X509Certificate) itc.next();
                        byte[] certDigest;
                        // Hashes only the encoded public key, so re-issued certificates with the
                        // same key give the same digest.
                        md.update(cert.getPublicKey().getEncoded());
                        certDigest = md.digest();
                        digests.add(certDigest);
                    }
                }
            } catch (IOException e) {
                // Failures are remembered instead of thrown, so one bad entry does not hide
                // certificates read from others; only the last failing entry and exception are
                // kept.
                ioException = true;
                recentException = e;
                recentEntry = entry;
            } catch (CertificateException e) {
                certificateException = true;
                recentException = e;
                recentEntry = entry;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    // close failures are ignored
                }
            }
        }
        // Any collected digest wins over recorded failures.
        if (!digests.isEmpty()) {
            // If one of the certs could be extracted, don't throw the exception
            return digests;
        }
        // If both kinds of failure occurred, the IO branch is taken, but the message still names
        // whichever entry failed last.
        if (ioException) {
            throw new MobileSecurityEngineException("IO error reading zip entry: " + recentEntry.getName(),
                    recentException, 2);
        }
        if (certificateException) {
            throw new MobileSecurityEngineException("Certificate exception reading zip entry: " + recentEntry.getName()
                    + ", got:" + recentException.toString(), recentException, 2);
        }
        // Reached with an empty list when there were no certificate entries or none could be
        // opened.
        return digests;
    }

    /**
     * Returns the manifest digest strings as written in each .SF file; files without that header
     * add nothing.
     */
    public static List collectManifestDigests(ZipFile zip) {
        List sfFiles = SignatureDigests.findEntries(zip, "META-INF/", ".SF");
        List digests = new ArrayList(sfFiles.size());
        for (Iterator it = sfFiles.iterator(); it.hasNext();) {
            ZipEntry entry = (ZipEntry) it.next();
            InputStream in = null;
            try {
                in = ZipEntryUtils.openValidEntry(zip, entry);
                if (in != null) {
                    String manifestDigest = readManifestDigest(in);
                    if (manifestDigest != null) {
                        digests.add(manifestDigest);
                    }
                }
            } catch (IOException e) {
                throw new MobileSecurityEngineException("IO error reading zip entry: " + entry.getName(), e, 2);
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    throw new MobileSecurityEngineException("IO error reading zip entry: " + entry.getName(), e, 2);
                }
            }
        }
        return digests;
    }

    /**
     * The buffer being encoded; offset and length below select the slice that byteAt reads.
     */
    private byte[] data;

    private int offset;

    private int length;

    /** Length of the encoded data (without padding). */
    private int encodedLength;

    public SignatureDigests(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
        // Rounds up to whole 6-bit characters: 1 byte gives 2, 2 bytes give 3, 3 bytes give 4;
        // positions from here to the next multiple of four become '='.
        encodedLength = (length * 4 + 2) / 3;
    }

    public SignatureDigests() {
    }

    /** Encodes the given 6-bit value, or returns padding past the encoded length. */
    public char encodeChar(int character, int ix) {
        // ix is the output position; with a 1-byte input, positions 0 and 1 get alphabet
        // characters and positions 2 and 3 get '='.
        return ix < encodedLength ? Base64.ALPHABET[character] : '=';
    }

    /**
     * Gets the byte at a relative position.
     * 
     * @param position
     *            the relative position.
     * @return the byte at the given relative <code>position</code>. Returns zero if <code>position</code> is greater than or
     *         equals to the content length.
     */
    public int byteAt(int position) {
        // Zero past the end lets the encoder read a full 3-byte group even when the last group is
        // short.
        return (position < length) ? (data[offset + position] & 0xFF) : 0;
    }

}
