/*
 * Builds a vertical screen in code: a banner ad loaded on creation, a line of text describing it,
 * and a button that opens the store page of the ad-free package. onCreate must create lLayout
 * before it calls createAd, because createAd adds each of its views to that layout. Touches that
 * no child view takes close the screen.
 */
package de.brabelix.earth3dFree;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class Admob extends Activity {
	LinearLayout lLayout;
	String myAdMobID = "YOUR_ADMOB_PUBLISHER_ID";

	/**
	 * The views stack top to bottom in the order they are added: ad banner, description, buy
	 * button.
	 */
	public void createAd() {
		// Create the adView
		AdView adView = new AdView(this, AdSize.BANNER, myAdMobID);
		// Initiate a generic request to load it with an ad
		AdRequest ar = new AdRequest();
		adView.loadAd(ar);
		lLayout.addView(adView);

		TextView description = new TextView(this);
		description.setText(getString(R.string.ad_description));
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		description.setLayoutParams(params);
		lLayout.addView(description);

		Button buy = new Button(this);
		buy.setText(getString(R.string.ad_buyAdFree));
		lLayout.addView(buy);
		buy.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// A market: URI passes the request to an installed store app; startActivity throws
				// ActivityNotFoundException if no app can handle it.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=de.brabelix.earth3d"));
				startActivity(i);
			}
		});		
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Create the layout
		lLayout = new LinearLayout(this);
		lLayout.setLayoutParams(new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
		lLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(lLayout);
		createAd();

	}
	
	/**
	 * Any touch the child views don't consume ends the activity; returning true marks the event as
	 * handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		finish();
		return true;
	}
}
