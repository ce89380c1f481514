// Stand-in for the Intercom Android SDK (io.intercom.android.sdk.identity.Registration), which is not served on
// Maven Central. Plain stand-in: the user id and email of an Intercom user.
package io.intercom.android.sdk.identity;

public class Registration {

    private String userId;
    private String email;

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Registration withEmail(String email) {
        this.email = email;
        return this;
    }
}
