package app.data;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

/**
 * A resource that holds raw data (bytes).
 */
public class ByteArrayResource implements Resource<byte[]> {

  public final byte[] bytes;

  /** Create a new resource that holds raw bytes taken from the input. */
  public ByteArrayResource(byte[] input) {
    this.bytes = Preconditions.checkNotNull(input);
  }

  @NonNull
  @Override
  public Class<byte[]> getResourceClass() {
    return byte[].class;
  }

  @NonNull
  @Override
  public byte[] get() {
    // Returns the held array itself, so changes made by the caller show up here.
    return bytes;
  }

  @Override
  public int getSize() {
    // Reports the array length in bytes.
    return bytes.length;
  }

  @Override
  public void recycle() {
    // No-op.
  }
}
