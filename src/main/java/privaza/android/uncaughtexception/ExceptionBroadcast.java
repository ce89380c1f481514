package privaza.android.uncaughtexception;

/**
 * Action of the broadcast that hands the details of a crash on, once the crash dialog is closed.
 */
public class ExceptionBroadcast {

    /**
     * A compile-time constant, copied into every class that uses it. Senders and receivers must
     * use the same string, and changing it means rebuilding both.
     */
    public static final String ACTION = "privaza.android.uncaughtexception.EXCEPTION";
}
