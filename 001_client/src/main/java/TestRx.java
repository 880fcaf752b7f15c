/*
 * Demonstrates zipping three RxJava 2 sources. Each source emits three strings with sleeps between
 * them, and zipArray joins their n-th items into one printed line. Main then blocks until the last
 * zipped value arrives, prints it and sleeps 10 seconds. Each row waits for the slowest source, so
 * with gaps of 5, 10 and 7 seconds the rows appear at about 0, 10 and 20 seconds.
 */
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.openide.util.Exceptions;

import rx.schedulers.SwingScheduler;

public class TestRx {

    public static void main(String[] args) {

        // subscribeOn(io) runs each create body on its own pooled thread, so the sleeps overlap
        // instead of running in turn on main; doOnNext logs that thread's name.
        final Observable<String> obs1 = Observable.<String>create(e -> {
            e.onNext("obs1 -> 1");
            TimeUnit.SECONDS.sleep(5);
            e.onNext("obs1 -> 2");
            TimeUnit.SECONDS.sleep(5);
            e.onNext("obs1 -> 3");
            e.onComplete();
        }).subscribeOn(Schedulers.io()).doOnNext(s -> System.out.println(Thread.currentThread().getName() + " produce " + s));

        final Observable<String> obs2 = Observable.<String>create(e -> {
            e.onNext("obs2 -> 1");
            TimeUnit.SECONDS.sleep(10);
            e.onNext("obs2 -> 2");
            TimeUnit.SECONDS.sleep(10);
            e.onNext("obs2 -> 3");
            e.onComplete();
        }).subscribeOn(Schedulers.io()).doOnNext(s -> System.out.println(Thread.currentThread().getName() + " produce " + s));

        final Observable<String> obs3 = Observable.<String>create(e -> {
            e.onNext("obs3 -> 1");
            TimeUnit.SECONDS.sleep(7);
            e.onNext("obs3 -> 2");
            TimeUnit.SECONDS.sleep(7);
            e.onNext("obs3 -> 3");
            e.onComplete();
        }).subscribeOn(Schedulers.io()).doOnNext(s -> System.out.println(Thread.currentThread().getName() + " produce " + s));
        // Java cannot create a generic array, hence the raw array and the suppressed warning.
        @SuppressWarnings("unchecked")
        ObservableSource<String>[] obs = new ObservableSource[]{obs1, obs2, obs3};
        Boolean blocking = Observable.<String, Boolean>zipArray(values -> {
            System.out.println(values[0] + " v " + values[1] + " v " + values[2]);
            return true;
        }, true, 5, obs)
                .observeOn(SwingScheduler.getInstance())
                .blockingLast();
        System.out.println(blocking);

        System.out.println("sleeping for 10s");
        try {
            TimeUnit.SECONDS.sleep(10);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
}
