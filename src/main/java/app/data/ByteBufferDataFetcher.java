/*
 * A Glide DataRewinder for ByteBuffer data. The Factory declares the ByteBuffer class and wraps
 * each buffer it is given. rewindAndGet resets the position so each reader starts at byte 0.
 */
package app.data;

import com.bumptech.glide.load.data.DataRewinder;

import androidx.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/** A {@link DataRewinder} for {@link ByteBuffer ByteBuffers}. */
public class ByteBufferDataFetcher implements DataRewinder<ByteBuffer> {
    public final ByteBuffer buffer;

    public ByteBufferDataFetcher(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Only the position changes; the limit and contents stay, and the same buffer object is handed
     * out each time.
     */
    @NonNull
    @Override
    public ByteBuffer rewindAndGet() {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    @Override
    public void cleanup() {
        // Do nothing.
    }

    /** Factory for {@link ByteBufferDataFetcher} instances. */
    public static class Factory implements DataRewinder.Factory<ByteBuffer> {

        @NonNull
        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @NonNull
        @Override
        public DataRewinder<ByteBuffer> build(ByteBuffer data) {
            return new ByteBufferDataFetcher(data);
        }
    }
}
