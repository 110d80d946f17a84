/*
 * Reads a definition file in a fixed order: a six-byte tag, a big-endian int format version, a
 * long file ID, a 16-byte AES key and then an encrypted payload, which a version-specific Parser
 * turns into a Manifest. load opens the file and hands it to readStream, which checks each header
 * part before it reads the next. Short or invalid data fails with DefinitionException. The decoded
 * Manifest is unpacked into a DefinitionData, which the returned loader holds together with the
 * file ID. Parsers come from a static map that is filled once when the class loads.
 */
package com.lanretro.starmobile.definition;

import com.lanretro.starmobile.messages.Manifest;
import com.lanretro.starmobile.messages.PageIndex;
import com.lanretro.starmobile.parser.DetailedResponseParser;
import com.lanretro.starmobile.parser.DirectResponseParser;
import com.lanretro.starmobile.parser.Parser;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * Loads definitions from an encrypted file.
 */
public final class DefinitionLoader {
	
	/**
	 * Definition file header tag.
	 */
	private static byte[] fileTag = new byte[] {0x4D, 0x53, 0x45, 0x44, 0x45, 0x46}; 
	
	/**
	 * Mapping between format version number and definition file parsers.
	 */
	private static final Map readers = new HashMap();
	
	/**
	 * Numerical ID read from the file header.
	 */
	private long fileId;
	
	/**
	 * Contained data.
	 */
	private DefinitionData content = new DefinitionData();
	
	/**
	 * Constructor.
	 * 
	 * @param fileId the file ID to be used.
	 */
	private DefinitionLoader(long fileId) {
		super();
		this.fileId = fileId;
		// A new loader starts with empty content, and readStream replaces it only after it parses
		// a payload.
		this.content = new DefinitionData();
	}
	
	/**
	 * Loads definitions from an encrypted file.
	 * 
	 * @param file File representing the encrypted file.
	 * @param enforceVersionIntegrity not used.
	 * @return a DefinitionLoader object loaded from the specified file.
	 * @throws DefinitionException if definition data is invalid.
	 * @throws IOException if I/O error occurs.
	 */	
	public static DefinitionLoader load(File file, boolean enforceVersionIntegrity)
					throws DefinitionException, IOException {
		InputStream stm = null;
		DefinitionLoader definitionLoader = null;
		try {
			stm = new FileInputStream(file);
			// Always reads the encrypted payload, so a loader returned from here carries parsed
			// content.
			definitionLoader = readStream(stm, true);
		} finally {
			if(stm != null) {
				stm.close();
			}
		}
		return definitionLoader;
	}
	
	/**
	 * Reads definition data from the specified stream.
	 * 
	 * @param stm InputStream to read data from.
	 * @param encrypted Whether the encrypted payload following the header is read.
	 * @return a DefinitionLoader object loaded from the specified stream.
	 * @throws DefinitionException if definition data is invalid.
	 * @throws IOException if I/O error occurs.
	 */
	private static DefinitionLoader readStream(InputStream stm, boolean encrypted)
					throws DefinitionException, IOException {
		// Read tag.
		byte[] fileTagBuf = new byte[fileTag.length];
		// A single read call must deliver all six bytes; fewer bytes, or -1 at end of stream, are
		// treated as a truncated file.
		int bytesRead = stm.read(fileTagBuf);
		if(bytesRead != fileTagBuf.length) {
			throw new DefinitionException("Invalid definition file: unexpected end of file while reading file tag");
		}
		if(Arrays.equals(fileTagBuf, fileTag) == false) {
			throw new DefinitionException("Invalid definition file: tag does not match");
		}
		
		// Get the parser.
		int version;
		long fileId;
		try {
			// DataInputStream reads only the bytes it needs from stm, so after the header stm is
			// positioned exactly at the key.
			DataInputStream dataStm = new DataInputStream(stm);
			// The version is four big-endian bytes; for example, bytes 00 00 00 02 give 2, which
			// selects DirectResponseParser.
			version = dataStm.readInt();
			// The int is boxed to match the Integer keys put in the static block, and an unknown
			// version throws before the file ID is read.
			if(readers.containsKey(version) == false) {
				// This is a DefinitionException, not an EOFException, so it passes through the
				// catch below unchanged.
				throw new UnsupportedVersionException(version);
			}
			fileId = dataStm.readLong();
		} catch(EOFException e) {
			throw new DefinitionException("Invalid definition file: unexpected end of file " +
					                      "while reading header", e); 
		}
		DefinitionLoader definitionLoader = new DefinitionLoader(fileId);
		
		// With encrypted false, only the header is consumed and the loader keeps its empty
		// content.
		if(encrypted) {
			// Read key.
			byte[] aesKey = new byte[16];
			// The key follows 6 tag bytes, 4 version bytes and 8 ID bytes, so it spans byte
			// offsets 18 to 33 and the payload starts at 34.
			bytesRead = stm.read(aesKey);
			if(bytesRead != aesKey.length) {
				throw new DefinitionException("Invalid definition file: unexpected end of file while reading AES key");
			}
	
			// Parse the file.
			Manifest def;
			try {
				SecretKeySpec secret = new SecretKeySpec(aesKey, "AES");
				Cipher cipher = Cipher.getInstance("AES");
				cipher.init(Cipher.DECRYPT_MODE, secret);
				// CipherInputStream decrypts as the parser pulls bytes, and the parser instance is
				// shared by every load of that version.
				InputStream decryptedStm = new CipherInputStream(stm, cipher);
				Parser reader = (Parser) readers.get(version);
				def = reader.parse(decryptedStm);
			} catch(GeneralSecurityException e) {
				throw new DefinitionException("Unexpected error while decrypting payload: " + e.getMessage(), e);
			}
	
			// Extract data.
			DefinitionFileType type;
			try {
				// The Manifest type code must be 1 to 3; any other code becomes a
				// DefinitionException.
				type = DefinitionFileType.fromValue(def.getType());
			} catch(IllegalArgumentException e) {
				throw new DefinitionException(e);
			}
			// Both lists are copied into new ArrayLists, so the DefinitionData lists do not share
			// storage with the parsed Manifest.
			List ruleSets = new ArrayList(def.getRecordsList());
			List conditionSets = new ArrayList(def.getNamedKeyValuesList());
			PageIndex configBlock = def.getConfigBlock();
			definitionLoader.content = new DefinitionData(type, ruleSets, conditionSets, configBlock);
		}
		
		return definitionLoader;
	}
	
	/**
	 * @return the file ID.
	 */
	public final long getFileId() {
		return fileId;
	}
	
	/**
	 * @return the contained data.
	 */
	public final DefinitionData getContent() {
		return content;
	}
	
	/**
	 * Checks whether the specified base name denotes an exclusion.
	 * 
	 * @param baseName Base name of the rule.
	 * @return true if the base name equals "exclusion", ignoring case, or false otherwise.
	 */
	public static boolean isExclusion(String baseName) {
		return baseName.equalsIgnoreCase("exclusion");
	}
	
	/**
	 * Initialize parsers.
	 */
	static {
		// Versions 2 and 3 share one DirectResponseParser instance, while version 1 uses
		// DetailedResponseParser.
		readers.put(1, new DetailedResponseParser());
		readers.put(2, new DirectResponseParser());
		readers.put(3, new DirectResponseParser());
	}
}
