package com.norvavik.sport.viptips;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norvavik.sport.R;

public class VipTipsActivity extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The screen is defined entirely by this layout.
        setContentView(R.layout.vip_tips_activity);

    }

}
