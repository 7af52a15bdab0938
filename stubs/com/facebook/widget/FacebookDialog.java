// Stand-in for the Facebook share dialog: shares through whatever installed app answers the generic text share intent.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FacebookDialog {

	private static final int SHARE_REQUEST_CODE = 4201;

	private static final String EXTRA_DESCRIPTION = "com.facebook.widget.FacebookDialog.DESCRIPTION";
	private static final String EXTRA_PICTURE = "com.facebook.widget.FacebookDialog.PICTURE";

	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	public static class PendingCall {

		private final int requestCode;

		private PendingCall(int requestCode) {
			this.requestCode = requestCode;
		}

		public int getRequestCode() {
			return requestCode;
		}
	}

	public static class ShareDialogBuilder {

		private final Activity activity;
		private String link;
		private String name;
		private String description;
		private String picture;

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public ShareDialogBuilder setLink(String link) {
			this.link = link;
			return this;
		}

		public ShareDialogBuilder setName(String name) {
			this.name = name;
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			this.description = description;
			return this;
		}

		public ShareDialogBuilder setPicture(String picture) {
			this.picture = picture;
			return this;
		}

		public FacebookDialog build() {
			Intent intent = shareIntent();
			intent.putExtra(Intent.EXTRA_TEXT, link);
			intent.putExtra(Intent.EXTRA_SUBJECT, name);
			intent.putExtra(EXTRA_DESCRIPTION, description);
			intent.putExtra(EXTRA_PICTURE, picture);
			return new FacebookDialog(activity, intent);
		}
	}

	private final Activity activity;
	private final Intent intent;

	private FacebookDialog(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	/**
	 * True only when an installed app answers the generic text share intent.
	 */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		// The requested features are ignored. Any installed app that handles a plain-text
		// ACTION_SEND counts, whereas the Facebook SDK checks for a Facebook app that supports the
		// features.
		return !context.getPackageManager().queryIntentActivities(shareIntent(), 0).isEmpty();
	}

	/**
	 * Starts the share intent; its result comes back to the activity under the returned call's
	 * request code.
	 */
	public PendingCall present() {
		// This starts a generic share chooser target rather than the Facebook app, as the real SDK
		// would.
		activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
		return new PendingCall(SHARE_REQUEST_CODE);
	}

	private static Intent shareIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		return intent;
	}
}
