// Stand-in for the g7.f_2 tracker (obfuscated name): g() gives the one tracker; b(level) level_up,
// c(method) login, d(method) sign_up, e() tutorial_begin, f() tutorial_end. It records them, in order,
// for a run or a test to read through recorded().
package g7;

import java.util.ArrayList;
import java.util.List;

public class f_2 {
    private static final List<String> recorded = new ArrayList<>();
    private static final f_2 instance = new f_2();

    private f_2() {
    }

    public static f_2 g() {
        return instance;
    }

    public void b(long level) {
        record("Tracker level_up level=" + level);
    }

    public void c(String method) {
        record("Tracker login method=" + method);
    }

    public void d(String method) {
        record("Tracker sign_up method=" + method);
    }

    public void e() {
        record("Tracker tutorial_begin");
    }

    public void f() {
        record("Tracker tutorial_end");
    }

    /** The events received so far, oldest first. */
    public static synchronized List<String> recorded() {
        return new ArrayList<>(recorded);
    }

    private static synchronized void record(String line) {
        recorded.add(line);
    }
}
