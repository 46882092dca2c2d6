package com.norvavik.sport.viptips;

import android.content.Intent;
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

    // The billing library starts the purchase from this activity: its result goes on to the fragment.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        getSupportFragmentManager().findFragmentById(R.id.vip_tips_fragment).onActivityResult(requestCode, resultCode, data);
    }

}
