// Stand-in for kotlinx.coroutines' completed-exceptionally state: the failure a coroutine ended with.
package kotlinx.coroutines;

public class r_2 {
    public final Throwable a;
    public final boolean handled;

    public r_2(Throwable cause, boolean handled) {
        this.a = cause;
        this.handled = handled;
    }
}
