/*
 * Evaluates a conjunction of expressions and, separately, extracts the string table of a dex file.
 * matches asks each operand in order and stops at the first that fails. readDex buffers the whole
 * stream, checks the magic, walks the string ids named in the header and passes each string's
 * bytes to a DexMatcher; any out-of-range offset becomes an InvalidDexException.
 */
package com.lanretro.starmobile.engine.dex;

import com.lanretro.starmobile.engine.expression.Expression;
import com.lanretro.starmobile.engine.scan.ScanListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Matches when every operand matches. It also reads the strings of a dex file.
 */
public final class AllExpression implements Expression {

    private static final byte[] DEX_MAGIC = {'d', 'e', 'x', '\n'};

    private final List operands;

    public AllExpression(List operands) {
        this.operands = operands;
    }

    @Override
    public boolean matches(ScanListener listener) {
        // An empty operand list matches, since no operand can fail.
        for (Iterator i = operands.iterator(); i.hasNext();) {
            if (!((Expression) i.next()).matches(listener)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hands the MUTF-8 bytes of each string of the dex file to the matcher.
     *
     * @throws InvalidDexException when the magic is wrong or an offset lies outside the data.
     */
    public static void readDex(InputStream in, DexMatcher matcher)
            throws IOException, InvalidDexException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        byte[] data = out.toByteArray();
        if (data.length < DEX_MAGIC.length
                || !Arrays.equals(Arrays.copyOf(data, DEX_MAGIC.length), DEX_MAGIC)) {
            throw new InvalidDexException("Not a dex file");
        }
        ByteBuffer dex = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        try {
            // Reads the header's string id count and table offset, little-endian as the dex format
            // stores them; a negative count simply yields no strings.
            int stringIdsSize = dex.getInt(0x38);
            int stringIdsOffset = dex.getInt(0x3C);
            for (int i = 0; i < stringIdsSize; i++) {
                // Each id is the absolute offset of its string data; an offset outside the buffer
                // throws IndexOutOfBoundsException, which is caught below.
                int start = dex.getInt(stringIdsOffset + 4 * i);
                // skip the ULEB128 length in UTF-16 units
                while ((dex.get(start++) & 0x80) != 0) {
                }
                // The skip loop stops after the first length byte whose top bit is clear and
                // leaves start on the text; for a one-character string, stored as length byte 1,
                // the character and a zero, start moves past the length and end stops at the zero.
                int end = start;
                // MUTF-8 never puts a zero byte inside a string, so the first zero ends it.
                while (dex.get(end) != 0) {
                    end++;
                }
                matcher.match(Arrays.copyOfRange(data, start, end));
            }
        } catch (IndexOutOfBoundsException e) {
            throw new InvalidDexException("Dex offset outside the data", e);
        }
    }
}
