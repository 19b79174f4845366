package com.a.a.a;

import com.a.a.p;
import com.a.a.u;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

/** Stub: the shrunk name of Volley's JsonArrayRequest, handing the listeners on to the real one. */
public class l extends JsonArrayRequest {

    public l(int method, String url, JSONArray body, p.b_2<JSONArray> listener, p.a_2 errorListener) {
        super(method, url, body, listener::a, error -> errorListener.a(new u(error)));
    }
}
