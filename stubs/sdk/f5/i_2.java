// Stand-in for Google Play services' Task (obfuscated name f5.i_2): completed by the stand-in that
// made it; listeners are called on the main looper, as the SDK's are.
package f5;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

public class i_2<TResult> {
    private boolean complete;
    private boolean canceled;
    private TResult result;
    private Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    /** A task already done with the value (for the stand-ins). */
    public static <T> i_2<T> forResult(T value) {
        i_2<T> task = new i_2<>();
        task.setResult(value);
        return task;
    }

    /** A task already failed with the exception (for the stand-ins). */
    public static <T> i_2<T> forException(Exception e) {
        i_2<T> task = new i_2<>();
        task.setException(e);
        return task;
    }

    public void setResult(TResult value) {
        finish(value, null, false);
    }

    public void setException(Exception e) {
        finish(null, e, false);
    }

    public void setCanceled() {
        finish(null, null, true);
    }

    private void finish(TResult value, Exception e, boolean cancel) {
        List<Runnable> run;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = e;
            canceled = cancel;
            run = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable r : run) {
            post(r);
        }
    }

    private void listen(Runnable r) {
        synchronized (this) {
            if (!complete) {
                waiting.add(r);
                return;
            }
        }
        post(r);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** isSuccessful */
    public synchronized boolean s() {
        return complete && !canceled && exception == null;
    }

    private synchronized boolean isCanceled() {
        return canceled;
    }

    /** getException */
    public synchronized Exception n() {
        return exception;
    }

    /** getResult */
    public synchronized TResult o() {
        check();
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    /** getResult(Class): throws the task's exception when it is of that type. */
    public synchronized <X extends Throwable> TResult p(Class<X> type) throws X {
        check();
        if (type.isInstance(exception)) {
            throw type.cast(exception);
        }
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    private void check() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (canceled) {
            throw new CancellationException("Task is already canceled.");
        }
    }

    /** addOnCompleteListener */
    public i_2<TResult> d(d_2<TResult> listener) {
        listen(() -> listener.a(this));
        return this;
    }

    /** addOnCompleteListener(Activity, listener): the activity is not watched here. */
    public i_2<TResult> c(Activity activity, d_2<TResult> listener) {
        return d(listener);
    }

    /** addOnSuccessListener */
    public i_2<TResult> h(f_2<? super TResult> listener) {
        listen(() -> {
            if (s()) {
                listener.c(result);
            }
        });
        return this;
    }

    /** addOnFailureListener */
    public i_2<TResult> f(e_2 listener) {
        listen(() -> {
            Exception e = n();
            if (e != null) {
                listener.e(e);
            }
        });
        return this;
    }

    /** addOnCanceledListener */
    public i_2<TResult> a(c_2 listener) {
        listen(() -> {
            if (isCanceled()) {
                listener.a();
            }
        });
        return this;
    }
}
