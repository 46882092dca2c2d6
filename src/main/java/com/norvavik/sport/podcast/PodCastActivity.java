/*
 * Opens the podcast screen by inflating podcast_activity; onCreate does nothing else, so searching
 * and listing belong to what that layout declares.
 */
package com.norvavik.sport.podcast;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norvavik.sport.R;

public class PodCastActivity extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The screen is defined entirely by this layout.
        setContentView(R.layout.podcast_activity);

    }

}
