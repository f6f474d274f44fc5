/*
 * Activity that only inflates activity_no_internet and has no behaviour of its own.
 */
package com.ralvinor.capitalmovie;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class NoInternet extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
    }
}
