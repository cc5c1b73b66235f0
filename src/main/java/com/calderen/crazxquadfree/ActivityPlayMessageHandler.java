/*
 * Acts on the ActivityPlay MSG_ codes, reading each request's parameters from the message Bundle
 * and working on the activity's shared static state. It plays and stops music and shows dialogs,
 * deletes files, opens URLs, fetches a number over HTTP, places or hides the banner, starts
 * purchases and closes the loading dialog. Results go back by writing a ValTrigger value and then
 * setting the matching bBackFrom flag. Most cases swallow every exception, so a bad bundle value
 * makes the request do nothing.
 */
package com.calderen.crazxquadfree;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import static com.calderen.crazxquadfree.ActivityPlay.*;

class ActivityPlayMessageHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {

		Bundle b = msg.getData();

		switch (msg.what) {

		case MSG_PLAYMUSIC:
			// Reuses the player through reset, attaches the listeners and prepares asynchronously;
			// MusicPreparedListener starts playback. bMpPrepared is cleared first so volume, pause
			// and resume ignore the player until it is ready.
			String pathToMusic = b.getString("music");

			bMpPrepared = false;
			try {

				if (mp == null) {
					mp = new MediaPlayer();

				} else {
					mp.reset();
				}

				mp.setDataSource(pathToMusic);

			} catch (IllegalArgumentException e) {
			} catch (IllegalStateException e) {
			} catch (IOException e) {
			} catch (Throwable t) {
			}

			mp.setOnCompletionListener(new MusicCompletionListener());
			mp.setOnPreparedListener(new MusicPreparedListener());
			mp.setOnErrorListener(new MusicErrorListener());

			try {
				mp.prepareAsync();
			} catch (IllegalStateException e) {
			} catch (Throwable t) {
			}

			break;

		case MSG_SHOWSIMPLEDIALOG:
			try {
				String title = b.getString("title");
				String message = b.getString("message");
				AlertDialog.Builder builder = new AlertDialog.Builder(stContext);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setPositiveButton("ok", new SimpleDialogDismissListener());
				builder.setCancelable(false);

				builder.create().show();

			} catch (Throwable t) {
			}
			break;

		case MSG_SHOWDIALOGFROMURL:
			try {
				String title = b.getString("title");
				String message = b.getString("message");
				AlertDialog.Builder builder = new AlertDialog.Builder(stContext);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setPositiveButton("ok", new UrlDialogDismissListener());
				builder.setCancelable(false);

				builder.create().show();

			} catch (Throwable t) {
			}

			break;

		case MSG_DELETEFILE:
			try {
				String toDelete = b.getString("filename");
				File f = new File(toDelete);
				f.delete();
			} catch (Throwable t) {
			}
			break;

		case MSG_OPENURL:
			try {
				String URLToOpenStr = b.getString("URLToOpen");
				Uri uri = Uri.parse(URLToOpenStr);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				stContext.startActivity(intent);
			} catch (Throwable t) {
			}
			break;

		case MSG_STARTURL:
			try {
				String URLToStartStr = b.getString("URLToStart");
				// The timeout is given in seconds. Values below 1, including a missing key that
				// reads as 0, become 10. Example: 2.5 gives 2500 ms for both the connect and the
				// socket timeout.
				float timeout = b.getFloat("timeout");

				if (timeout < 1)
					timeout = 10;
				timeout *= 1000.0f;
				// -404 is preset and kept on any failure, including a body that is not a number; a
				// body of "42" sets 42. The request runs synchronously on the handler's thread and
				// blocks it for up to the timeouts.
				ValTrigger = -404;

				try {
					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams,(int) timeout);
					HttpConnectionParams.setSoTimeout(httpParams, (int) timeout);
					HttpClient httpclient = new DefaultHttpClient(httpParams);

					HttpGet request = new HttpGet(URLToStartStr);

					HttpResponse response = httpclient.execute(request);
					String htmlPage = inputStreamToString(response.getEntity().getContent());
					ValTrigger = Integer.valueOf(htmlPage);
				} catch (IllegalArgumentException e) {
					ValTrigger = -404;
				} catch (ClientProtocolException e) {
					ValTrigger = -404;
				} catch (IOException e) {
					ValTrigger = -404;
				} catch (Exception e) {
					ValTrigger = -404;
				}
				catch (Throwable t) {
					ValTrigger = -404;
				}

				bBackFromStartURL = true;
			} catch (Throwable t) {
			}
			break;

		case MSG_INITAD:
			try {
				// Acts only when the banner was created in onCreate.
				if ((freemium_has_advertisement == true)
						&& (bAutoAd == false)) 
				{
					// FREE VERSION : HANDLE AD
					if (adView != null) {
						adsParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.FILL_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						// A missing key reads as 0 and places the banner at the top.
						int wayToPlace = b.getInt("bBottom"); // 0: top, otherwise bottom

						if (wayToPlace != 0)
							adsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						else
							adsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

						// A banner placed before is moved, not added twice.
						layout.removeView(adView);
						layout.addView(adView, adsParams);

						// hide then show again

						adView.setVisibility(View.GONE);
						adView.setVisibility(View.VISIBLE);

					}
					// Signals back only after onReceiveAd or onFailedToReceiveAd has replaced the
					// initial -1.
					if (ValTriggerAD != -1)
						bBackFromAD = true;
				} 
			} catch (Throwable t) {
			}

			break;

		case MSG_FREEAD:
			try {
				if ((freemium_has_advertisement == true)
						&& (bAutoAd == false)) {
					// FREE VERSION , HANDLE AD
					if (adView != null) {
						// Hides the banner but leaves it in the layout, so a later MSG_INITAD
						// shows it again.
						adView.setVisibility(View.GONE);
					}
				}
			} catch (Throwable t) {
			}
			break;

		case MSG_SETMUSICVOLUME:

			// The same volume goes to both channels, and it is ignored until the player is
			// prepared.
			float volume = b.getFloat("vol");
			try {
				if (bMpPrepared && (mp != null))
					mp.setVolume(volume, volume);
			} catch (Exception t) {
			} catch (Throwable t) {
			}
			break;

		case MSG_STOPMUSIC:
			try {
				// A player still preparing is released too, so it never starts.
				if (mp != null) {
					mp.release();
					mp = null;
					bMpPrepared = false;
				}
			}  catch (Exception e) {
			} catch (Throwable t) {
			}
			break;

		case MSG_REQUESTPURCHASEPAYMENT:
			try {
				// When requestPurchase returns true, the result arrives later through
				// onRequestPurchaseResponse. When it returns false, a dialog is shown and -153 is
				// reported at once.
				String productId = b.getString("inApp_ID");
				// Start Payment
				if (!mBillingService.requestPurchase(productId,null))
				{
					String strDialogTitle = b.getString("request payment");
					String strDialogDescription = b.getString(null);
					
					AlertDialog.Builder builderInAppFail = new AlertDialog.Builder(stContext);
					builderInAppFail.setTitle(strDialogTitle);
					String strDialogBody = "DIALOG_" +"BILLING_NOT_SUPPORTED" +"_ID" + " " + strDialogDescription;
					builderInAppFail.setMessage(strDialogBody);
					builderInAppFail.setPositiveButton("ok",new BillingDialogDismissListener());
					builderInAppFail.setCancelable(false);

					builderInAppFail.create().show();
					ValTriggerInAppPurchase = -153;
					bBackFromInAppPurchase = true;
				} 
			} catch (Throwable t) {
			}

			break;

		case MSG_INITDIALOG_END:
			try {
				// A second MSG_INITDIALOG_END finds Dialog null; the resulting exception is
				// swallowed.
				Dialog.dismiss();
				Dialog = null;

			} catch (Throwable t) {
			}
			break;

		}

	}
}
