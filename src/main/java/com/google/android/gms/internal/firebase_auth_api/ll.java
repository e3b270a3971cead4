/*
 * Declares eight abstract operations over untyped objects that subclasses must implement; the
 * class holds no state and provides no implementations itself.
 */
package com.google.android.gms.internal.firebase_auth_api;

abstract class ll {
    abstract pl a(Object obj);

    abstract pl b(Object obj);

    abstract Object c(jl source, t_2 target, int number);

    abstract Object d(f0_2 input, Object obj, jl source, pl entries, Object fallback, x0_2 schema);

    abstract void e(Object obj);

    abstract void f(f0_2 input, Object obj, jl source, pl entries);

    abstract void g(tk output, Object obj, jl source, pl entries);

    abstract boolean h(t_2 target);
}
