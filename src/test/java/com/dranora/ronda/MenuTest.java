package com.dranora.ronda;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void opensWithItsSixButtons() {
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		int[] ids = { R.id.menu_new_single_game, R.id.menu_new_multi_game, R.id.menu_settings, R.id.menu_rules, R.id.menu_exit, R.id.menu_fb_share };
		String[] words = { "New single game", "New multi game", "Settings", "Rules", "Exit", "Share" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(words[i], ((Button) menu.findViewById(ids[i])).getText().toString());
		}
	}
}
