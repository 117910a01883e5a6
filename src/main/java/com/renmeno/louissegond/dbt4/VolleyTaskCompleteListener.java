/*
 * Callback pair for ApiCall: the response body with the caller's task code, or the Volley error.
 */
package com.renmeno.louissegond.dbt4;

import com.android.volley.VolleyError;

public interface VolleyTaskCompleteListener {
    void onTaskCompleted(int taskCode, String response);

    void onTaskError(VolleyError error);
}
