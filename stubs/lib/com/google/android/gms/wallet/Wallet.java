// Stand-in for Google Play services Wallet (com.google.android.gms.wallet.Wallet), which is not served on Maven
// Central. Plain stand-in: the Wallet API name, its options and the payments client factory.
package com.google.android.gms.wallet;

import android.app.Activity;

import com.google.android.gms.common.api.Api;

public final class Wallet {

    public static final Api<WalletOptions> API = new Api<>("Wallet.API");

    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        return new PaymentsClient(options.environment);
    }

    public static final class WalletOptions {

        final int environment;

        private WalletOptions(int environment) {
            this.environment = environment;
        }

        public static final class Builder {

            private int environment = WalletConstants.ENVIRONMENT_PRODUCTION;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(environment);
            }
        }
    }
}
