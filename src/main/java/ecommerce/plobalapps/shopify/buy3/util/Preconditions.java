package ecommerce.plobalapps.shopify.buy3.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Collection of utility methods for getting precondition checks.
 */
public final class Preconditions {

    /**
     * Ensures that a given collection has elements
     *
     * @param collection     to check for elements
     * @param errorMessage   message in case of an exception
     * @param <I>            collection item
     * @return the checked collection
     * @throws NullPointerException if the collection is {@code null}, {@code NullPointerException} will
     * be thrown with the {@code errorMessage} as the message
     * @throws IllegalArgumentException if the collection is empty, {@code IllegalArgumentException} will
     * be thrown with the {@code errorMessage} as the message
     */
    public static <I,T extends Collection<I>> T requireNotEmpty(T collection, Object errorMessage) {
        // Null throws NullPointerException and empty throws IllegalArgumentException. Both carry
        // the message via String.valueOf, so a null message becomes "null".
        if (collection == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        } else if (collection.isEmpty()) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }

        return collection;
    }

    /**
     * Same contract for strings. Only length 0 is rejected, so a whitespace-only string passes.
     */
    public static String requireNotEmpty(String string, Object errorMessage) {
        if (string == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        } else if (string.isEmpty()) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }

        return string;
    }

    /**
     * Ensures that a given object is not null
     *
     * @param reference    object reference
     * @param errorMessage   message in case of the given {@code object} parameter is
     *                       {@code null}
     * @param <T>             the object type
     * @return the object reference
     * @throws NullPointerException if the given {@code object} parameter is
     * {@code null}, {@code NullPointerException} will be thrown with the
     * {@code errorMessage} as the message
     */
    public static <T> T requireNonNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * Returns a new ArrayList in the source's iteration order. Null elements are handed to the
     * transformer as they are.
     */
    public static <T, R> List<R> map(Collection<T> source, Transformer<T, R> transformer) {
        requireNonNull(source, "source == null");
        requireNonNull(transformer, "transformer == null");
        final List<R> result = new ArrayList<>();
        for (T i : source) {
            result.add(transformer.transform(i));
        }
        return result;
    }

    /**
     * Folds from the seed in iteration order. An empty source returns the seed unchanged.
     */
    public static <T, R> R reduce(R seed, Collection<T> source, TwoArgFunction<R, T, R> reducer) {
        requireNonNull(source, "source == null");
        requireNonNull(reducer, "accumulator == null");
        for (T next : source) {
            seed = reducer.apply(seed, next);
        }
        return seed;
    }
}
