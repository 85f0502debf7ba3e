package com.pelravo.disciple;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the acknowledgements text in a scrolling view.
 */
public class AcknowledgementsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acknowledgements);
    }
}
