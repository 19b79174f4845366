package com.a.a.a;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** Stub: the shrunk name of Volley.newRequestQueue(context) and the queue's add(request). */
public class p {

    private final RequestQueue queue;

    private p(RequestQueue queue) {
        this.queue = queue;
    }

    public static p a(Context context) {
        return new p(Volley.newRequestQueue(context));
    }

    public void a(Request<?> request) {
        queue.add(request);
    }
}
