package com.dranora.ronda;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Calendar;

public class Preferences extends PreferenceActivity {

	private static final int ABOUT_DIALOG_ID = 9999;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		// Get the custom preference
		Preference about = findPreference("aboutpref");
		about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// This is a managed dialog: the framework calls onCreateDialog the first time and
				// reuses the dialog afterwards, so its text, including the year, is computed only
				// once.
				showDialog(ABOUT_DIALOG_ID);
				return true;
			}
		});
		
		Preference playerName = findPreference("playernamepref");
		playerName.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Any value that is not a String is accepted unchanged.
				if (!(newValue instanceof String)) {
					return true;
				}
				
				// Returning false rejects the change and keeps the stored name. Accepted names
				// have 1 to 8 characters: "Ali" passes, while an empty string or "ABCDEFGHI" (9
				// characters) is rejected with a toast.
				if (((String)newValue).length() == 0) {
					Toast toast = Toast.makeText(getBaseContext(),
							R.string.settings_msg_player_name, Toast.LENGTH_SHORT);
					toast.show();
					return false;
				} else if (((String)newValue).length() > 8) {
					Toast toast = Toast.makeText(getBaseContext(),
							R.string.settings_error_player_name, Toast.LENGTH_SHORT);
					toast.show();
					return false;
				} else {
					return true;
				}
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null, and null is returned, for any id other than ABOUT_DIALOG_ID.
		Dialog dialog = null;

		switch (id) {
		case ABOUT_DIALOG_ID:
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.WRAP_CONTENT,
	        		LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(50, 0, 0, 0);
			String copyright = Preferences.this.getString(R.string.copyright);
			// String.replace substitutes every occurrence of each placeholder, not only the first.
			copyright = copyright.replace("[VERSION]", getString(R.string.version));
			copyright = copyright.replace("[DATE]", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
			copyright = copyright.replace("[MAIL]", getString(R.string.mail));
			copyright = copyright.replace("[BLOG]", getString(R.string.blog));
			copyright = copyright.replace("[WEB]", getString(R.string.web));

			EditText myView = new EditText(this);
			myView.setText(copyright);
			myView.setTextSize(14);
			myView.setBackgroundColor(Color.TRANSPARENT);
			myView.setTextColor(Color.WHITE);
			myView.setEnabled(false);
			myView.setLayoutParams(lp);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.copyright_title);
			builder.setView(myView);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.copyright_btn, null);
			dialog = builder.create();
			break;
		default:
			break;
		}

		return dialog;
	}


	@Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

}
