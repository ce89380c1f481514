package ecommerce.plobalapps.shopify.buy3.util;

import android.support.v4.i.j;

import io.b.b_2;
import io.b.d.f;
import io.b.h_2;

import java.util.concurrent.TimeUnit;

/**
 * Utility class for providing reusable retry operators
 */
public final class RetryUtil {

    private static final long DEFAULT_DELAY = TimeUnit.MILLISECONDS.toMillis(400);

    public static RetryBuilder exponentialBackoff(long delay, TimeUnit timeUnit, float multiplier) {
        return new RetryBuilder().withExponentialBackoff(delay, timeUnit, multiplier);
    }

    /**
     * This is a builder like utility for building a reusable retry predicate
     */
    public static final class RetryBuilder {

        private int retryCount;
        private io.b.d.h<? super Throwable> predicate;
        private h_2 scheduler;
        private b_2<Long> delays;

        private RetryBuilder() {
            this.predicate = throwable -> true;
            this.scheduler = io.b.h.a_2.a();
            this.delays = b_2.a(Long.valueOf(DEFAULT_DELAY)).c();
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
        public RetryBuilder setRetryPredicate(io.b.d.h<? super Throwable> predicate) {
            this.predicate = Preconditions.requireNonNull(predicate, "predicate == null");
            return this;
        }

        /**
         * Delays the n-th retry by {@code delay} multiplied by {@code multiplier} to the power of n - 1.
         */
        RetryBuilder withExponentialBackoff(long delay, TimeUnit timeUnit, float multiplier) {
            Preconditions.requireNonNull(timeUnit, "timeUnit == null");
            this.delays = b_2.a(1, Integer.MAX_VALUE).b(
                    attempt -> Math.round(Math.pow(multiplier, attempt - 1) * timeUnit.toMillis(delay))
            );
            return this;
        }

        /**
         * Builds the function that turns the stream of errors into the stream of delayed retries
         */
        public f<b_2<? extends Throwable>, b_2<Object>> buildRetryTransformer() {
            if (retryCount >= 0) {
                this.delays = this.delays.b(this.retryCount);
            }

            return errors -> errors.a(delays.b(b_2.a(Long.valueOf(-1L))), j::a)
            .a(p -> predicate.a(p.a) ? b_2.a(p) : b_2.a((Throwable) p.a))
            .a(p -> ((Long) p.b).longValue() <= 0L
                    ? b_2.a((Throwable) p.a)
                    : b_2.a(((Long) p.b).longValue(), TimeUnit.MILLISECONDS, scheduler));
        }
    }
}
