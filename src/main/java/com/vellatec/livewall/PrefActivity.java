/*
 * Shows the preference screen from R.xml.prefs and handles interstitial ads around it. An ad is
 * built and loaded in onCreate, then rebuilt and reloaded in each onResume while adShown is still
 * 0, so the one held at a back press comes from the latest resume. onPause drops the reference,
 * and onBackPressed shows whatever ad is held. The "marketpref" entry opens a fixed web address
 * through ACTION_VIEW.
 */
package com.vellatec.livewall;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class PrefActivity extends PreferenceActivity implements
	Preference.OnPreferenceClickListener
{
    /**
     * Rebuilt each time an ad is created, so it always holds the request of the most recent load.
     */
    AdRequest adRequest;

    private InterstitialAd interstitialAd;
    private boolean interstitialCanceled = false;
    /**
     * Set to 1 only in onBackPressed, right after show(); onResume reads it.
     */
    int adShown =0;

    /**
     * Read once in onCreate from the default preferences, falling back to "2000" when no value is
     * saved; nothing in this class reads it afterwards.
     */
    String listPref;
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	addPreferencesFromResource(R.xml.prefs);

	/*
	 * 
	 * ListPreference
	 */
	listPref = PreferenceManager.getDefaultSharedPreferences(
		getBaseContext()).getString("listPref", "2000");

	{
	    interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(
				R.string.app_AD_intrestialid));
		adRequest = new AdRequest.Builder().build();

		// Both callbacks are empty, so nothing here records whether the load succeeded.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {}
			@Override
			public void onAdFailedToLoad(int errorCode) {}
		});

		interstitialAd.loadAd(adRequest);
	}

	/*
	 * 
	 * marketpref
	 */

	Preference marketPref = findPreference("marketpref");
	marketPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	    public boolean onPreferenceClick(Preference preference)
	    {

		Uri uri = Uri
			.parse("https://play.google.com/store/apps/developer?id=example_publisher&hl=en");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		PrefActivity.this.startActivity(intent);

		// Returning false reports the click as not consumed, so the preference's default click
		// handling still runs after the intent starts.
		return false;
	    }
	});

    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
	return false;
    }

    @Override
    protected void onPause(){
	super.onPause();
	if (interstitialAd != null) {
	    // onResume runs again before the activity takes another back press, so this null is
	    // replaced there while adShown is 0.
	    interstitialAd = null;
	}

    }

    @Override
    protected void onResume(){
	super.onResume();

	// adShown becomes 1 once an ad has been shown, so later resumes stop building new ads.
	if(adShown ==0)
	{
	    interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(
				R.string.app_AD_intrestialid));
		adRequest = new AdRequest.Builder().build();

		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {}
			@Override
			public void onAdFailedToLoad(int errorCode) {}
		});

		interstitialAd.loadAd(adRequest);
	}

    }

    @Override
    public void onBackPressed()
    {
	super.onBackPressed();
	// interstitialCanceled starts false and no code in this class changes it, so the decision
	// rests on the null test.
	if (interstitialAd != null && !interstitialCanceled) {
	    interstitialAd.show();
	    adShown =1;
	}
   }

}
