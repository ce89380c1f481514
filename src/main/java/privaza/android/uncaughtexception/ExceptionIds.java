/*
 * Holds fixed resource ids for the crash screen: the layout passed to setContentView and the
 * button looked up with findViewById.
 */
package privaza.android.uncaughtexception;

/**
 * Resource ids used by the exception screen.
 */
public final class ExceptionIds {

    public static final class LayoutIds {

        
        public static final int exception_handle = 0x7f0c0064;
    }

    public static final class ViewIds {

        
        public static final int button = 0x7f0a0083;

        
        public static final int error = 0x7f0a010f;
    }
}
