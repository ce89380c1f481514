// Stand-in for the CleverTap Android SDK exception (not served on Maven Central).
package com.clevertap.android.sdk.exceptions;

public class CleverTapMetaDataNotFoundException extends Exception {
}
