// Stand-in for kotlinx.coroutines' job-state helpers: the waiting-for-children marker and the state unboxing.
package kotlinx.coroutines;

public class z_2 {
    /** Returned while a completing scope still waits for its children. */
    public static final Object e = new Object();

    /** States are stored unboxed here, so a completed state is its own value. */
    public static Object t(Object state) {
        return state;
    }
}
