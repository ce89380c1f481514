/*
 * Static shortcuts that hand capitalising, price formatting, the toolbar text colour and the email
 * and phone checks to the AppFunctions instance for the shared context field.
 */
package elvidor.android.app.activities;

import android.content.Context;

import privaza.android.baselib.core.AppFunctions;

/**
 * Static text helpers of the forms and price rows, in the app's config (currency, header colours).
 */
public class TextFormatter {

    /**
     * Shared by every helper below; each call looks up AppFunctions with whatever context is
     * stored here.
     */
    static Context context;

    public static String capitalize(String text) {
        return AppFunctions.getInstance(context).capitalize(text);
    }

    /**
     * Labels are only capitalised, with no other formatting.
     */
    public static String formatLabel(String label) {
        return capitalize(label);
    }

    public static String formatPrice(String amount) {
        return AppFunctions.getInstance(context).formatPrice(amount);
    }

    public static int getToolbarTextColor() {
        return AppFunctions.getInstance(context).getHeaderTextColor();
    }

    public static boolean isValidEmail(String email) {
        return AppFunctions.getInstance(context).isValidEmail(email);
    }

    public static boolean isValidMobile(String phone) {
        return AppFunctions.getInstance(context).isValidPhone(phone);
    }
}
