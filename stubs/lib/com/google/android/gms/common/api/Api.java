// Stand-in for Google Play services base (com.google.android.gms.common.api.Api), which is not served on Maven
// Central. Plain stand-in: names an API (such as Wallet.API) that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
