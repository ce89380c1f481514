package ecommerce.plobalapps.shopify.buy3.util;

import android.support.v4.util.Pair;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

/**
 * Utility class for providing reusable retry operators
 */
public final class RetryUtil {

    /**
     * Fixed 400 ms between retries when no backoff is configured.
     */
    private static final long DEFAULT_DELAY = TimeUnit.MILLISECONDS.toMillis(400);

    public static RetryBuilder exponentialBackoff(long delay, TimeUnit timeUnit, float multiplier) {
        return new RetryBuilder().withExponentialBackoff(delay, timeUnit, multiplier);
    }

    /**
     * This is a builder like utility for building a reusable retry predicate
     */
    public static final class RetryBuilder {

        /**
         * Defaults to 0, which takes no delays at build time, so there are no retries unless a
         * count is set.
         */
        private int retryCount;
        private io.reactivex.functions.Predicate<? super Throwable> predicate;
        private Scheduler scheduler;
        private Flowable<Long> delays;

        private RetryBuilder() {
            this.predicate = throwable -> true;
            this.scheduler = io.reactivex.schedulers.Schedulers.computation();
            // Endless constant delays, capped only when buildRetryTransformer applies the retry
            // count.
            this.delays = Flowable.just(Long.valueOf(DEFAULT_DELAY)).repeat();
        }

        /**
         * Configure a max number of retry attempts before it gives up.
         * @param retryCount the number of retries
         */
        public RetryBuilder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        /**
         * Add predicate to check which error caused the retry. Only the throwables which pass the check will cause retries.
         * @param predicate predicate for check each throwable
         */
        public RetryBuilder setRetryPredicate(io.reactivex.functions.Predicate<? super Throwable> predicate) {
            this.predicate = Preconditions.requireNonNull(predicate, "predicate == null");
            return this;
        }

        /**
         * Delays the n-th retry by {@code delay} multiplied by {@code multiplier} to the power of n - 1.
         */
        RetryBuilder withExponentialBackoff(long delay, TimeUnit timeUnit, float multiplier) {
            Preconditions.requireNonNull(timeUnit, "timeUnit == null");
            // The n-th retry waits delay × multiplier^(n−1) ms, e.g. 400 ms with multiplier 2
            // gives 400, 800, 1600.
            this.delays = Flowable.range(1, Integer.MAX_VALUE).map(
                    attempt -> Math.round(Math.pow(multiplier, attempt - 1) * timeUnit.toMillis(delay))
            );
            return this;
        }

        /**
         * Builds the function that turns the stream of errors into the stream of delayed retries
         */
        public Function<Flowable<? extends Throwable>, Flowable<Object>> buildRetryTransformer() {
            // A negative count leaves delays uncapped, so retrying continues while the predicate
            // passes.
            if (retryCount >= 0) {
                this.delays = this.delays.take(this.retryCount);
            }

            // The n-th error pairs with the n-th delay. Once delays run out, the -1 sentinel
            // rethrows the error. Any delay of 0 or less, or an error rejected by the predicate,
            // also ends retrying.
            return errors -> errors.zipWith(delays.concatWith(Flowable.just(Long.valueOf(-1L))), Pair::create)
            .flatMap(p -> predicate.test(p.first) ? Flowable.just(p) : Flowable.error((Throwable) p.first))
            .flatMap(p -> ((Long) p.second).longValue() <= 0L
                    ? Flowable.error((Throwable) p.first)
                    : Flowable.timer(((Long) p.second).longValue(), TimeUnit.MILLISECONDS, scheduler));
        }
    }
}
