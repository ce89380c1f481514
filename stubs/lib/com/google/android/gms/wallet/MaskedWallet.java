// Stand-in for Google Play services Wallet (com.google.android.gms.wallet.MaskedWallet), which is not served on
// Maven Central. Plain stand-in: only the type is used (a field that is never filled).
package com.google.android.gms.wallet;

public final class MaskedWallet {
}
