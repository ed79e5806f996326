// Stand-in for the Google VR SDK's SphericalMetadataMP4 (the SDK is not served here): reads the
// spherical metadata of an MP4 file. The stand-in checks that the stream is an MP4 file with a
// movie box ('moov') and throws IOException when it is not; it reads no spherical fields, since
// the widget stand-in draws no sphere, and returns null (no metadata).
package com.google.vr.jump.preview.model;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class SphericalMetadataMP4 {

  private SphericalMetadataMP4() {
  }

  public static String extract(InputStream inputStream) throws IOException {
    DataInputStream in = new DataInputStream(new BufferedInputStream(inputStream));
    while (true) {
      long size;
      byte[] type = new byte[4];
      try {
        size = in.readInt() & 0xffffffffL;
        in.readFully(type);
      } catch (EOFException e) {
        throw new IOException("Not an MP4 file: no 'moov' box");
      }
      long header = 8;
      if (size == 1) {
        size = in.readLong();
        header = 16;
      }
      if (new String(type, "ISO-8859-1").equals("moov")) {
        return null;
      }
      if (size < header) {
        throw new IOException("Not an MP4 file: bad box size");
      }
      skip(in, size - header);
    }
  }

  private static void skip(InputStream in, long count) throws IOException {
    while (count > 0) {
      long skipped = in.skip(count);
      if (skipped <= 0) {
        if (in.read() < 0) {
          throw new IOException("Not an MP4 file: it ends inside a box");
        }
        skipped = 1;
      }
      count -= skipped;
    }
  }
}
