package com.a.a;

import com.android.volley.VolleyError;

/** Stub: the shrunk name of Volley's VolleyError; it wraps the real error as its cause. */
public class u extends VolleyError {

    public u(VolleyError cause) {
        super(cause);
    }
}
