package app.pool;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;


/**
 * Provides factory methods to create pools that wrap delegate pools, creating new objects when the
 * delegate has none to hand out and resetting objects before they are given back to the delegate.
 */
public final class Pools {
    public static final int DEFAULT_POOL_SIZE = 20;

    /**
     * An interface to create new instances of a class to be held in pools.
     *
     * @param <T> The type of data to be held in a pool.
     */
    public interface Factory<T> {
        /** Return a new instance of the object. */
        T create();
    }

    /**
     * An interface to reset objects before they are pooled.
     *
     * @param <T> The type of data to be held in a pool.
     */
    public interface Resetter<T> {
        /** Reset any temporary state held in the object. */
        void reset(@NonNull T object);
    }

    /**
     * An interface for pooled objects that provide a {@link StateVerifier}, which is marked as
     * released when the object goes back to the pool and as not released when it is acquired.
     */
    public interface Poolable {
        @NonNull
        StateVerifier getStateVerifier();
    }

    /**
     * Wraps a delegate pool. Acquiring falls back to the factory, so acquire() returns null only if the
     * factory does. Poolable objects have their verifier flipped on every hand-out and return.
     */
    public static final class FactoryPool<T> implements androidx.core.util.Pools.Pool<T> {
        public final Factory<T> factory;
        public final Resetter<T> resetter;
        public final androidx.core.util.Pools.Pool<T> pool;

        public FactoryPool(@NonNull androidx.core.util.Pools.Pool<T> pool, @NonNull Factory<T> factory,
                           @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        // Acquires an object from the delegate, creating a new one when the delegate is empty.
        @Override
        public T acquire() {
            T result = pool.acquire();
            // A null from the delegate means it has nothing to hand out. Each such call creates a
            // fresh object, so callers always get one, however many are already out.
            if (result == null) {
                result = factory.create();
            }
            // Reused and newly created objects alike are marked not released, so throwIfReleased
            // passes while the caller holds them.
            if (result instanceof Poolable) {
                ((Poolable) result).getStateVerifier().setReleased(false);
            }
            return result;
        }

        // Resets the object and releases it to the delegate.
        @Override
        public boolean release(@NonNull T instance) {
            // The flag is set before the reset and before the delegate is asked to keep the
            // object. It stays set even when pool.release returns false.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateVerifier().setReleased(true);
            }
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

    /**
     * Use this for Poolable types that need no reset step. It passes the shared no-op resetter.
     */
    @NonNull
    public static <T extends Poolable> androidx.core.util.Pools.Pool<T> wrapPool(@NonNull androidx.core.util.Pools.Pool<T> delegatePool,
                                                         @NonNull Factory<T> factory) {
        return wrapPoolWithResetter(delegatePool, factory, Pools.<T>noOpResetter());
    }

    /**
     * Returns a new pool that wraps the delegate pool: acquiring creates a new object with the
     * factory when the delegate has none, and releasing resets the object before handing it to the
     * delegate.
     */
    @NonNull
    public static <T> androidx.core.util.Pools.Pool<T> wrapPoolWithResetter(@NonNull androidx.core.util.Pools.Pool<T> delegatePool,
                                                    @NonNull Factory<T> factory,
                                                    @NonNull Resetter<T> resetter) {
        return new FactoryPool<>(delegatePool, factory, resetter);
    }

    @NonNull
    public static <T> Resetter<T> noOpResetter() {
        // One shared instance serves every T. The cast holds because reset never reads its
        // argument.
        return (Resetter<T>) NO_OP_RESETTER;
    }

    public static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(@NonNull Object object) {
            // do nothing
        }
    };

    @NonNull
    public static <T extends Poolable> androidx.core.util.Pools.Pool<T> simple(int maxPoolSize, @NonNull Factory<T> factory) {
        return wrapPool(new androidx.core.util.Pools.SimplePool<>(maxPoolSize), factory);
    }

    @NonNull
    public static <T extends Poolable> androidx.core.util.Pools.Pool<T> concurrent(int maxPoolSize, @NonNull Factory<T> factory) {
        return wrapPool(new androidx.core.util.Pools.SynchronizedPool<>(maxPoolSize), factory);
    }

    @NonNull
    public static <T extends Poolable> androidx.core.util.Pools.Pool<T> concurrent(int maxPoolSize, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
        return wrapPoolWithResetter(new androidx.core.util.Pools.SynchronizedPool<>(maxPoolSize), factory, resetter);
    }

    /**
     * Returns a new pool of {@link List} objects holding at most {@link #DEFAULT_POOL_SIZE} lists.
     *
     * @param <T> The type of object in the list.
     */
    @NonNull
    public static <T> androidx.core.util.Pools.Pool<List<T>> threadSafeList() {
        // Bounded by DEFAULT_POOL_SIZE, which is 20.
        return threadSafeList(DEFAULT_POOL_SIZE);
    }

    /**
     * Returns a new bounded pool for {@link List objects}; lists are cleared when released.
     *
     * @param <T> The type of object in the list.
     */
    @NonNull
    public static <T> androidx.core.util.Pools.Pool<List<T>> threadSafeList(int maxPoolSize) {
        return wrapPoolWithResetter(new androidx.core.util.Pools.SynchronizedPool<List<T>>(maxPoolSize),
                new Factory<List<T>>() {
                    @NonNull
                    @Override
                    public List<T> create() {
                        return new ArrayList<>();
                    }
                },
                new Resetter<List<T>>() {
                    @Override
                    public void reset(@NonNull List<T> object) {
                        // ArrayList.clear empties the list but keeps its backing array. The next
                        // borrower gets an empty list without a new allocation.
                        object.clear();
                    }
                });
    }
}
