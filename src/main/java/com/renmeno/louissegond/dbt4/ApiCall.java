/*
 * Sends one HTTP request through Volley for a caller and reports back to the listener given at
 * construction. A success carries the caller's taskCode, and a failure carries the VolleyError.
 */
package com.renmeno.louissegond.dbt4;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

public class ApiCall {
    private final Context context;
    private final VolleyTaskCompleteListener listener;

    public ApiCall(Context context, VolleyTaskCompleteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Sends the request; its answer, or its error, goes to the listener on the main thread. */
    public void getData(int method, String url, final Map<String, String> params, final int taskCode) {
        // Builds a new queue per call from the application context, so the queue holds no
        // Activity.
        Volley.newRequestQueue(context.getApplicationContext()).add(new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // taskCode lets one listener tell apart the answers to several requests.
                listener.onTaskCompleted(taskCode, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onTaskError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads these as the form body, and only for methods that send a body, such
                // as POST.
                return params;
            }
        });
    }
}
