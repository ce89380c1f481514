// Stand-in for Google Play services Wallet (com.google.android.gms.wallet.WalletConstants), which is not served
// on Maven Central. Plain stand-in: the wallet environments.
package com.google.android.gms.wallet;

public final class WalletConstants {

    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_TEST = 3;
}
