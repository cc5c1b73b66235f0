package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad library's AdView (the ad service is not rebuilt): a banner-sized view in
 * one solid colour with the word "Ad". Each load tells the listener an ad was received.
 */
public class AdView extends TextView implements Ad {
	private AdListener listener;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setWidth((int) (size.width * density));
		setHeight((int) (size.height * density));
		setBackgroundColor(Color.rgb(0x1A, 0x3D, 0x6E));
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setText("Ad");
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		// The request is ignored and success is reported at once, never onFailedToReceiveAd,
		// whereas the library fetches ads over the network.
		listener.onReceiveAd(this);
	}

	public void destroy() {
		setVisibility(GONE);
	}
}
