// Stand-in for rxswing's rx.schedulers.SwingScheduler: hands on to rxjava2-swing's Swing (EDT) scheduler.
package rx.schedulers;

import hu.akarnokd.rxjava2.swing.SwingSchedulers;
import io.reactivex.Scheduler;

public final class SwingScheduler {

    private SwingScheduler() {
    }

    /**
     * Unlike rxswing, where this returns its own RxJava 1 scheduler, this stub returns an RxJava 2
     * Scheduler for the event dispatch thread.
     */
    public static Scheduler getInstance() {
        return SwingSchedulers.edt();
    }
}
