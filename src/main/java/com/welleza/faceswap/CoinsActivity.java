package com.welleza.faceswap;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The Offers screen: the "coinsNum" balance and whether ads are removed, from the "coins"
 * preferences. It sells and grants nothing.
 */
public class CoinsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coins);
        SharedPreferences sharedPreferencesCoin = getSharedPreferences("coins", MODE_PRIVATE);
        ((TextView) findViewById(R.id.textview_coins))
                .setText("Coins: " + sharedPreferencesCoin.getInt("coinsNum", 0));
        ((TextView) findViewById(R.id.textview_removeAd))
                .setText(sharedPreferencesCoin.getString("removeAd", "no").equals("no") ? "Ads on" : "Ads removed");
    }
}
