package app.data;

import e.o0_2;

import o7.m_2;

import u6.u_2;

/**
 * A resource that holds raw data (bytes).
 */
public class ByteArrayResource implements u_2<byte[]> {

  public final byte[] bytes;

  /** Create a new resource that holds raw bytes taken from the input. */
  public ByteArrayResource(byte[] input) {
    this.bytes = m_2.e(input);
  }

  @o0_2
  @Override
  public Class<byte[]> c() {
    return byte[].class;
  }

  @o0_2
  @Override
  public byte[] get() {
    // Returns the held array itself, so changes made by the caller show up here.
    return bytes;
  }

  @Override
  public int b() {
    // Reports the array length in bytes.
    return bytes.length;
  }

  @Override
  public void a() {
    // No-op.
  }
}
