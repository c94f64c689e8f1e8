/*
 * Guards pooled objects against use after release. The pool sets the flag to false when it hands
 * an object out and to true when it takes it back. Code that holds the object calls
 * throwIfReleased, which fails with IllegalStateException once the object has been returned.
 * create picks the variant from the compile-time flag TRACK_RELEASE.
 */
package app.pool;

import androidx.annotation.NonNull;

public abstract class StateVerifier {
    // When true, the verifier keeps the point of release as the cause of the error.
    public static final boolean TRACK_RELEASE = false;

    /**
     * Returns a {@link StateVerifier} that should be used by {@link Pools.Poolable} objects.
     */
    @NonNull
    public static StateVerifier create() {
        if (TRACK_RELEASE) {
            return new StickyThrowingVerifier();
        } else {
            return new BooleanVerifier();
        }
    }

    public abstract void setReleased(boolean released);

    public abstract void throwIfReleased();

    public static class BooleanVerifier extends StateVerifier {
        /**
         * Volatile makes a release written on one thread visible to throwIfReleased on another.
         */
        public volatile boolean isReleased;

        @Override
        public void setReleased(boolean released) {
            isReleased = released;
        }

        @Override
        public void throwIfReleased() {
            if (isReleased) {
                throw new IllegalStateException("Already released");
            }
        }
    }

    public StateVerifier() { }

    public static class StickyThrowingVerifier extends StateVerifier {
        public volatile RuntimeException releaseCause;

        @Override
        public void setReleased(boolean released) {
            if (released) {
                // Created at release time so that its stack trace records where the release
                // happened; throwIfReleased attaches it as the cause.
                releaseCause = new RuntimeException("Released");
            } else {
                releaseCause = null;
            }
        }

        @Override
        public void throwIfReleased() {
            if (releaseCause != null) {
                throw new IllegalStateException("Already released", releaseCause);
            }
        }
    }
}
