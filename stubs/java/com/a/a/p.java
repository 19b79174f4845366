package com.a.a;

/** Stub: the shrunk names of Volley's Response listeners, handed on to com.android.volley. */
public class p {

    /** Response.Listener */
    public interface b_2<T> {
        void a(T response);
    }

    /** Response.ErrorListener */
    public interface a_2 {
        void a(u error);
    }
}
