/*
 * Checks the flow between screens: the start button's sound, music and slide; each level button's
 * menu; the more-games link; the back key with the more view, across screens and during a slide;
 * and the WebView client's handling of market links.
 */
package com.brarezo.myfirstpuzzlesdino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends Game {

	@Test
	public void startButtonSlidesToDifficultyWithSoundAndLoopingMusic() {
		// Touching without idling leaves the slide running for the checks that follow.
		touch(MotionEvent.ACTION_DOWN, 400, 360);
		touch(MotionEvent.ACTION_UP, 400, 360);
		assertTrue(switcher.isAnimating());
		assertTrue(played(R.raw.button));
		assertTrue(SoundManager.s_music.isPlaying() && SoundManager.s_music.isLooping());
		idle();
		assertFalse(switcher.isAnimating());
		assertEquals(DIFFICULTY, screen());
	}

	@Test
	public void levelButtonsOpenTheMenuAtTheirLevel() {
		tap(400, 360);
		for (int level = 0; level < 3; level++) {
			tap(200 + 200 * level, 240);
			assertEquals(MENU, screen());
			assertEquals(level, menu().getDifficulty());
			// Back returns to the difficulty screen, so the next level button can be tapped.
			back();
		}
	}

	@Test
	public void moreGamesOpensTheWebsiteFromDifficultyAndMenu() {
		tap(400, 360);
		// (700, 420) hits the more-games sprite at 640, 390.
		tap(700, 420);
		assertWebsite();
		// Opening the website leaves the difficulty screen showing, so this tap opens the menu at
		// level 0.
		tap(200, 240);
		tap(700, 420);
		assertWebsite();
	}

	private void assertWebsite() {
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(game.getString(R.string.website_uri), intent.getDataString());
	}

	@Test
	public void backHidesMoreGamesElseFollowsTheScreenOrFinishes() {
		tap(400, 360);
		View more = game.findViewById(R.id.more);
		// Made visible so the next back can be seen hiding it instead of changing screens.
		more.setVisibility(View.VISIBLE);
		assertTrue(back());
		assertEquals(View.INVISIBLE, more.getVisibility());
		assertEquals(DIFFICULTY, screen());
		back();
		// From the intro screen, back on its key-up finishes the activity.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(game.isFinishing());
	}

	@Test
	public void keysAreIgnoredDuringASlide() {
		toMenu(0);
		// The back button starts a slide, and no idle follows. The back key during it is not
		// handled and plays no button sound.
		touch(MotionEvent.ACTION_DOWN, 80, 420);
		touch(MotionEvent.ACTION_UP, 80, 420);
		shadowOf(SoundManager.s_pool).clearPlayed();
		assertFalse(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(played(R.raw.button));
		idle();
		assertEquals(DIFFICULTY, screen());
	}

	@Test
	public void marketLinksOpenTheMarketOrToast() {
		WebView more = game.findViewById(R.id.more);
		WebViewClient client = shadowOf(more).getWebViewClient();
		String link = "https://market.android.com/details?id=org.example.game";
		assertTrue(client.shouldOverrideUrlLoading(more, link));
		assertEquals(game.getString(R.string.marketNotFound), ShadowToast.getTextOfLatestToast());
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.example.game"));
		addActivityFor(market);
		assertTrue(client.shouldOverrideUrlLoading(more, link));
		assertEquals(market.getData(), shadowOf(game).getNextStartedActivity().getData());
		// Returning false lets the WebView load other links itself.
		assertFalse(client.shouldOverrideUrlLoading(more, "https://example.com/other"));
	}
}
