package com.lanretro.starmobile.b.a.a.a;

import java.io.IOException;

/**
 * A message builder that merges fields read from a coded input.
 */
public interface k {
    k b(c input, d registry) throws IOException;
}
