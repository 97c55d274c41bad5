/*
 * Plain holder for a named holiday keyed by a solar or lunar date string, printed as JSON.
 */
package com.android.calendarlibrary.models;

import com.google.gson.Gson;

public class NgayLe  {

    public String name = null;
    public String lunar = null;
    public String solar = null;

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
