package org.fenlador.carguide.utils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CarUtilsTest {

    /**
     * This input's MD5 starts with "00". A hex conversion that drops leading zeros would give 30
     * digits instead of 32.
     */
    @Test
    public void theMD5KeepsItsLeadingZeros() {
        // compared with the server's 32-digit MD5 of the 360 video and of the configuration
        assertEquals("0043891e3fe3ad029470f336bae63f60",
                CarUtils.calculateMD5(new ByteArrayInputStream("video 310".getBytes(StandardCharsets.US_ASCII))));
    }
}
