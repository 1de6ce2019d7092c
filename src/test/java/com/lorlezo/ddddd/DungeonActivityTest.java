/*
 * Runs DungeonActivity end to end through GameHost, which starts the activity, drives the renderer
 * frame by frame and taps in 480x800 game space. The tests cover the title's review prompt and its
 * share, more-games and exit path. They also cover an advert countdown that holds saving while an
 * interstitial shows, and messages posted by code to the activity's static handler. The last
 * checks the consent answer that sets the activity's non-personalised flag. Each test starts a
 * fresh host and reads state through the game's GameState and Settings.
 */
package com.lorlezo.ddddd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import activity.Activity2;
import android.content.Intent;
import app.game.GameState;
import app.game.Settings;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import dungeon.DungeonManager;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlHost.class)
public class DungeonActivityTest {
  @Test
  public void theTitleAsksForAReviewSharesOpensAnotherGameAndTheBackKeyLeadsToExit() throws Exception {
    GameHost host = GameHost.start();
    GameState state = host.game.getGameState();
    state.setMapRevealed(true); // as on every tenth start: the title asks for a review
    // The frames let the title act on the flag. Both flags being clear afterwards is what this
    // test takes as the review being finished.
    host.frames(20);
    assertFalse(state.isMapRevealed());
    assertFalse(state.isBossDefeated()); // the review has completed

    host.tap(420, 725); // Share, taken now that the review is done
    assertEquals(Intent.ACTION_CHOOSER, shadowOf(host.activity).getNextStartedActivity().getAction());
    host.tap(240, 470); // Options
    host.tap(240, 530); // More games
    host.tap(120, 360); // the first game shown
    assertTrue(shadowOf(host.activity).getNextStartedActivity().getData().toString()
        .startsWith("market://details?id=com.lorlezo."));

    for (int i = 0; i < 3; i++) { // to the options, the title, then "Exit?"
      host.activity.onBackPressed();
      host.frames(2);
    }
    // Three back presses reach only the exit question; the activity finishes only once Yes is
    // tapped.
    assertFalse(host.activity.isFinishing());
    host.tap(111, 465); // Yes
    assertTrue(host.activity.isFinishing());
  }

  @Test
  public void theAdvertCountdownRunOutShowsTheInterstitialWithTheSaveHeld() throws Exception {
    GameHost host = GameHost.start();
    DungeonManager dungeon = host.game.getDungeonManager();
    Settings settings = host.game.getSettings();
    GameState state = host.game.getGameState();
    dungeon.newGame();
    dungeon.loadLevel(0, 0);
    dungeon.startLevel();
    // Floor 1 is loaded and started again and again while the countdown is above 1, and saving
    // must stay allowed throughout.
    while (settings.getAdCountdown() > 1) {
      dungeon.loadLevel(1, 0);
      dungeon.startLevel();
      assertFalse(state.isSaveBlocked());
    }
    // Starting the next level with the countdown at 1 is expected to block saving until the advert
    // has run. The countdown then returns to 5.
    dungeon.loadLevel(2, 0);
    dungeon.startLevel();
    assertTrue(state.isSaveBlocked()); // no save while the advert covers the game
    ShadowLooper.idleMainLooper(); // the advert is shown and closed
    assertFalse(state.isSaveBlocked());
    assertEquals(5, settings.getAdCountdown());
  }

  @Test
  public void theCodesNoScreenPostsStillRunTheirHandlers() throws Exception {
    GameHost host = GameHost.start();
    GameState state = host.game.getGameState();
    Settings settings = host.game.getSettings();
    // Both adverts are marked not ready, so the posts below are what must set the state checked
    // next.
    state.setInterstitialReady(false);
    state.setRewardedReady(false);
    // Codes 1 and 3 are expected to leave the game marked as playing, with an advert available.
    post(1);
    post(3);
    assertTrue(state.isPlaying()); // the interstitial is loaded
    assertTrue(state.isAdvertAvailable());

    // Code 8 must open the store page for this package, and code 10 a send intent with a mailto
    // address.
    post(8);
    assertEquals("market://details?id=" + host.activity.getPackageName(),
        shadowOf(host.activity).getNextStartedActivity().getData().toString());
    post(10);
    Intent mail = shadowOf(host.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertEquals("mailto", mail.getData().getScheme());

    // Code 7 acts after a delay, so the test polls up to 200 times at 50 ms, ten seconds in all,
    // for the gamer id and the login state to be cleared.
    settings.setGamerId("ann@example.com");
    settings.setLoginState(1);
    post(7); // signs out after two seconds
    for (int i = 0; i < 200 && (settings.getGamerId() != null || settings.getLoginState() != 0); i++) {
      Thread.sleep(50);
    }
    assertNull(settings.getGamerId());
    assertEquals(0, settings.getLoginState());
  }

  @Test
  public void anEeaUserOfUnknownConsentIsShownTheFormWhoseAnswerAsksForNonPersonalisedAds() throws Exception {
    // ConsentInformation is set to answer as for an EEA user of unknown status. The finally block
    // restores the default answer, so later tests start from it.
    ConsentInformation.setAnswer(true, ConsentStatus.UNKNOWN);
    try {
      GameHost host = GameHost.start();
      // The flag is private, so it is read by reflection.
      Field nonPersonalized = DungeonActivity.class.getDeclaredField("nonPersonalizedAds");
      nonPersonalized.setAccessible(true);
      assertTrue(nonPersonalized.getBoolean(host.activity));
    } finally {
      ConsentInformation.setAnswer(false, ConsentStatus.UNKNOWN);
    }
  }

  /**
   * Sends an empty message with the code to the static handler, then idles the main looper so the
   * message is handled before returning.
   */
  private static void post(int code) {
    Activity2.handler.sendEmptyMessage(code);
    ShadowLooper.idleMainLooper();
  }
}
