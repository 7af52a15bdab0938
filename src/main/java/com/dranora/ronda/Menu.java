/*
 * Runs the main menu screen: onCreate loads a banner ad and an interstitial ad, sets up the rating
 * prompt, and wires each menu button to start a game, open settings, show the rules, quit or
 * share. The single-player and multiplayer buttons show the preloaded interstitial, if it is
 * ready, before starting the game activity. The Facebook UiLifecycleHelper is created in onCreate
 * and then receives the activity's lifecycle callbacks. Because of that, a share dialog started
 * from the share button reports its outcome later through onActivityResult.
 */
package com.dranora.ronda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.tjeannin.apprate.AppRate;

import java.util.AbstractMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class Menu extends Activity {

	/**
	 * Loaded in onCreate and shown by displayInterstitial when a game is started.
	 */
	private InterstitialAd interstitial;
	/**
	 * Created in onCreate with no session callback; onSaveInstanceState, onPause, onDestroy and
	 * onActivityResult all forward to it, so it must exist before they run.
	 */
	private UiLifecycleHelper uiHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);

		// Create the interstitial
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(Ronda.AD_UNIT_INTERSTITIAL_ID);

		// Create ad request.
		AdRequest adRequest = Ronda.getAdRequest();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

		AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(Ronda.getAdRequest());

		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);

		// The prompt may appear from the second launch on, with no waiting period in days, and
		// never after a crash. The custom dialog supplies the negative, positive and neutral
		// buttons.
		AppRate appRate = new AppRate(this).setShowIfAppHasCrashed(false)
				.setMinLaunchesUntilPrompt(2).setMinDaysUntilPrompt(0)
				.setCustomDialog(new AlertDialog.Builder(this)
						.setTitle(R.string.app_name).setIcon(R.drawable.icon)
						.setMessage(getString(R.string.rate_it_message))
						.setNegativeButton(
								getString(R.string.rate_it_negative), null)
						.setPositiveButton(
								getString(R.string.rate_it_positive),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Opens the rating link stored in string resources, using
										// whatever app handles ACTION_VIEW for it.
										Menu.this.startActivity(new Intent(
												Intent.ACTION_VIEW, Uri
														.parse(Menu.this
																.getString(R.string.rate_it_link))));
									}

								})
						.setNeutralButton(
								getString(R.string.rate_it_neutral),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Resets AppRate's stored state, so the prompt can come
										// back on later launches instead of staying dismissed.
										AppRate.reset(Menu.this);
									}

								}));
		appRate.init();

		Button newSingleGame = (Button) findViewById(R.id.menu_new_single_game);
		newSingleGame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				displayInterstitial();
				Intent myIntent = new Intent(getBaseContext(),
						RondaSingle.class);
				startActivity(myIntent);
			}
		});

		Button newMultiGame = (Button) findViewById(R.id.menu_new_multi_game);
		newMultiGame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Multiplayer starts only on API level 14 or newer. Older devices get a warning
				// dialog instead, and its single button just closes it.
				if (Build.VERSION.SDK_INT >= 14) {
					displayInterstitial();
					Intent myIntent = new Intent(getBaseContext(),
							RondaMulti.class);
					startActivity(myIntent);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(Menu.this);
					builder.setMessage(R.string.player_multi_warning_label)
								.setCancelable(true)
								.setNeutralButton(R.string.copyright_btn,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});

		Button options = (Button) findViewById(R.id.menu_settings);
		options.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent settingsActivity = new Intent(getBaseContext(),
						Preferences.class);
				startActivity(settingsActivity);
			}
		});

		Button rules = (Button) findViewById(R.id.menu_rules);
		rules.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ScrollView sv = new ScrollView(getBaseContext());

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Left margin of 50 so the rules text does not touch the dialog edge.
				lp.setMargins(50, 0, 0, 0);

				EditText rules = new EditText(view.getContext());
				rules.setTextSize(14);
				rules.setBackgroundColor(Color.TRANSPARENT);
				rules.setTextColor(Color.WHITE);
				// Disabled so the text acts as read-only display and cannot be edited.
				rules.setEnabled(false);
				rules.setLayoutParams(lp);

				// The rules resource marks highlighted passages between pairs of '#' characters.
				// Each pair becomes one or more styled ranges on the text with all markers
				// removed.
				String rulesText = Menu.this.getString(R.string.rules_text);
				int span = StringUtils.countMatches(rulesText, "#");
				int i = 0;

				LinkedList<Map.Entry<Object, Map.Entry<Integer, Integer>>> spanColor = new LinkedList<Map.Entry<Object, Map.Entry<Integer, Integer>>>();

				// Each pass consumes one pair. index is where the opening '#' stood, and because
				// that '#' is deleted before the second search, until is the passage end in the
				// stripped text. For example, "a#bc#d#e#" gives [1,3) over "bc", then [4,5) over
				// "e", in "abcde".
				do {
					int index = StringUtils.indexOf(rulesText, '#');
					rulesText = StringUtils.replaceOnce(rulesText, "#", "");
					int until = StringUtils.indexOf(rulesText, '#');
					rulesText = StringUtils.replaceOnce(rulesText, "#", "");

					int color;
					// Passages 0, 3 and 12, counting from zero, are green; every other passage is
					// yellow. Each passage is also underlined.
					switch (i) {
					case 0:
					case 3:
					case 12:
						color = Color.GREEN;
						break;
					default:
						color = Color.YELLOW;
						break;
					}
					spanColor
							.add(new AbstractMap.SimpleEntry<Object, Map.Entry<Integer, Integer>>(
									new ForegroundColorSpan(color),
									new AbstractMap.SimpleEntry<Integer, Integer>(index,
											until)));

					spanColor
							.add(new AbstractMap.SimpleEntry<Object, Map.Entry<Integer, Integer>>(
									new UnderlineSpan(),
									new AbstractMap.SimpleEntry<Integer, Integer>(index,
											until)));

					i++;

					// Only the pass where i reaches span / 2, the last pair, also gets a 1.5x text
					// size. In the example above, that is "e".
					if (span / 2 == i) {
						spanColor
								.add(new AbstractMap.SimpleEntry<Object, Map.Entry<Integer, Integer>>(
										new RelativeSizeSpan((float) 1.5),
										new AbstractMap.SimpleEntry<Integer, Integer>(
												index, until)));
					}
				} while (span / 2 != i);

				// Strips any '#' still left after the loop, such as an unpaired one.
				rulesText = StringUtils.remove(rulesText, '#');

				SpannableString text = new SpannableString(rulesText);
				// Applies each stored span object over its [index, until) range with flags 0.
				for (Map.Entry<Object, Map.Entry<Integer, Integer>> entry : spanColor) {
					Object color = entry.getKey();
					Integer index = entry.getValue().getKey();
					Integer until = entry.getValue().getValue();

					text.setSpan(color, index, until, 0);
				}

				rules.setText(text, TextView.BufferType.SPANNABLE);

				sv.addView(rules);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						view.getContext());
				builder.setTitle(R.string.menu_rules);
				builder.setView(sv);
				// Not cancelable, so only the positive button closes the rules dialog.
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.copyright_btn, null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

		Button exit = (Button) findViewById(R.id.menu_exit);
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		Button fbShare = (Button) findViewById(R.id.menu_fb_share);
		fbShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String linkString = "https://play.google.com/store/apps/details?id=com.dranora.ronda";

				// If the Facebook app can present the native share dialog, it is shown and its
				// pending call is handed to uiHelper so that onActivityResult can report the
				// outcome. Otherwise the web sharer opens in a browser, with the store link passed
				// as the u parameter.
				if (FacebookDialog.canPresentShareDialog(getApplicationContext(),
						FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
					FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
							Menu.this).setLink(linkString)
							.setName("Ronda")
							.setDescription(Menu.this.getString(R.string.sharing_fb_desc))
							.setPicture("https://lh4.ggpht.com/l0N-BGz3vH2Jt04stAwauym5QtHYe6g_t5xSNRfQlV_hdAYm6zOZeLzD3G0_krjgJQ=w300-rw")
							.build();
					uiHelper.trackPendingDialogCall(shareDialog.present());
				} else {
					String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u="
							+ linkString;
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
					startActivity(intent);
				}
			}

		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets the Facebook helper release its resources once the activity is destroyed.
		uiHelper.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// uiHelper matches the result to the pending share call and invokes onError or onComplete.
		// Each of these shows a toast and writes a log line.
		uiHelper.onActivityResult(requestCode, resultCode, data,
				new FacebookDialog.Callback() {
					@Override
					public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
						Toast.makeText(Menu.this,
								R.string.sharing_fb_error, Toast.LENGTH_LONG)
								.show();
						Log.e("Activity",
								String.format("Error: %s", error.toString()));
					}

					@Override
					public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
						Toast.makeText(Menu.this,
								R.string.sharing_fb_success, Toast.LENGTH_SHORT)
								.show();
						Log.i("Activity", "Success!");
					}
				});
	}

	/**
	 * Shows the interstitial only if it has finished loading. Otherwise nothing is shown, and the
	 * caller goes on to start the game anyway.
	 */
	private void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

}
