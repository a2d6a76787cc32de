package com.belronor.jnmdemo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Each implementation renders one parsed NDEF record as a view under parent.
 */
public interface ParsedNdefRecord {

    /**
     * Returns a view that contains this record 
     */
    public View getView(Activity activity, LayoutInflater inflater, ViewGroup parent, int offset);
}
