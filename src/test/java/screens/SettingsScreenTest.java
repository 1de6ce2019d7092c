package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.Activity2;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import app.game.GameState;
import app.game.Settings;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AchievementsClient;
import com.lorlezo.ddddd.GameHost;
import com.lorlezo.ddddd.GlHost;
import com.lorlezo.registration.RegisterActivity;
import dialog.Dialog2;
import game.entity.Player2;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The settings screen played from the start: the title, a new character, the dungeon's settings
 * tab. Taps are in the 480x800 game space.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlHost.class)
public class SettingsScreenTest {
  private GameHost host;

  @After
  public void signOut() {
    GoogleApiAvailability.setAvailable(false);
    GoogleSignIn.getClient(null, null).B();
  }

  /** The dialog of the screen on show. */
  private Dialog2 dialog() throws Exception {
    Field current = GameRenderer.class.getDeclaredField("currentScreen");
    current.setAccessible(true);
    return ((GameScreen) current.get(((GlHost) Shadow.extract(host.view)).getRenderer())).hudState;
  }

  /** The dialog's text, as wrapped. */
  private String text() throws Exception {
    Field lines = Dialog2.class.getDeclaredField("lines");
    lines.setAccessible(true);
    return String.join(" ", (String[]) lines.get(dialog()));
  }

  private boolean dialogOpen(int mode) {
    try {
      return dialog().open && dialog().mode == mode;
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  private void framesUntil(BooleanSupplier done) {
    for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
      host.frames(1);
    }
    assertTrue(done.getAsBoolean());
  }

  /** Types into the activity's name prompt and presses OK. */
  private void enterName(String typed) {
    ShadowLooper.idleMainLooper();
    AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) shadowOf(prompt).getView()).setText(typed);
    prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
  }

  /** Starts a new game from the title; with a name, it is typed into the prompt of the game options. */
  private void newGame(String name) throws Exception {
    host = GameHost.start();
    host.frames(20); // the title fades in
    host.tap(240, 390); // Play
    host.tap(240, 365); // the first save slot
    host.tap(68, 770); // Select
    framesUntil(() -> dialogOpen(8));
    host.tap(240, 545); // OK on the hint
    host.tap(144, 156); // the first class
    host.tap(68, 770); // Select: the game options
    if (name != null) {
      host.tap(240, 196); // the name
      enterName(name);
    }
    host.tap(141, 608); // OK: the tutorial map on a first run
    framesUntil(() -> host.screen() == 1 && dialogOpen(8));
    host.tap(240, 545); // OK on the hint
  }

  private void openSettings() {
    host.tap(420, 770); // the settings tab
    framesUntil(() -> host.screen() == 4 && dialogOpen(8));
    host.tap(240, 545); // OK on the settings hint
  }

  @Test
  public void theControlsChangeTheSettingsAndSaveAndExitGoesToTheTitle() throws Exception {
    newGame(null);
    openSettings();
    Settings settings = host.game.getSettings();
    host.tap(261, 164); // SFX -
    host.tap(332, 239); // music +
    host.tap(421, 315); // hints off
    host.tap(421, 390); // search icons off
    assertEquals(9, settings.getSfxVolume());
    assertEquals(8, settings.getMusicVolume());
    assertFalse(settings.isShowHints());
    assertFalse(settings.isShowSearchIcon());

    host.tap(412, 770); // Return
    assertEquals(1, host.screen());
    host.tap(420, 770);
    assertEquals(4, host.screen());
    host.tap(68, 770); // Save and exit
    assertTrue(dialogOpen(4));
    host.tap(111, 465); // Yes
    framesUntil(() -> host.screen() == 0);
    assertTrue(new File(host.activity.getFilesDir(), "save.xml").exists());
    assertEquals(9, new Settings(host.game.getSaveManager().loadSettings()).getSfxVolume());
  }

  @Test
  public void theNamePromptFiltersTheNameAndAnEmptyOneBecomesTheDefault() throws Exception {
    newGame("Zoë_99! The Brave Warrior");
    GameState state = host.game.getGameState();
    assertEquals("Zoë99 The Brave", state.getPlayerName());

    openSettings();
    host.tap(240, 88); // the name
    assertEquals(1, state.getLevel());
    enterName("   ");
    assertEquals("a brave adventurer", state.getPlayerName());
    host.tap(261, 164); // SFX -: taps count again
    assertEquals(9, host.game.getSettings().getSfxVolume());
  }

  @Test
  public void buyGemsShowsTheHintThenTheOfferAndTheAdvertsRewardOnce() throws Exception {
    newGame(null);
    openSettings();
    Player2 player = host.game.getDungeonManager().getPlayer();
    int money = player.getMoney();
    host.game.getGameState().setRewardedReady(false); // no advert loaded yet
    host.frames(1);
    host.tap(240, 500); // Buy gems
    assertFalse(dialog().open);
    Activity2.handler.sendEmptyMessage(3); // the advert loads after this frame
    host.frames(2);
    host.tap(240, 500);
    assertTrue(dialogOpen(8)); // the reward hint
    host.tap(240, 545);
    assertTrue(dialogOpen(4)); // "Watch an advert for 150 Gold?"
    host.tap(111, 465); // Yes
    host.frames(10);
    assertEquals(money + 150, player.getMoney());
    assertTrue(dialogOpen(1)); // "150 gold has been added."

    host.tap(240, 465); // OK
    host.tap(240, 500); // the offer again, without the hint
    assertTrue(dialogOpen(4));
    assertEquals(money + 150, player.getMoney());
  }

  /** Hands RegisterActivity's result back to the game, as Android does when it finishes. */
  private void register(IntentForResult started, String account) {
    RegisterActivity registration = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
    if (account != null)
      registration.onRegistered(account, "token");
    registration.finish();
    shadowOf(host.activity).receiveResult(started.intent, shadowOf(registration).getResultCode(),
        shadowOf(registration).getResultIntent());
  }

  @Test
  public void awardsSignsInThroughRegistrationShowingTheErrorCodeOrLinkingTheAccount() throws Exception {
    newGame(null);
    openSettings();
    Settings settings = host.game.getSettings();
    host.tap(240, 632); // Awards
    IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
    assertEquals(RegisterActivity.class.getName(), started.intent.getComponent().getClassName());
    assertTrue(dialogOpen(0)); // "Signing in..."

    register(started, null); // left without an account
    framesUntil(() -> dialogOpen(1));
    assertTrue(text().trim().endsWith("Error code 1101"));
    host.tap(240, 465); // OK

    host.tap(240, 632);
    started = shadowOf(host.activity).getNextStartedActivityForResult();
    shadowOf(host.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null); // ended with no result
    framesUntil(() -> dialogOpen(1));
    assertTrue(text().trim().endsWith("Error code 1100"));
    host.tap(240, 465);

    host.tap(240, 632);
    register(shadowOf(host.activity).getNextStartedActivityForResult(), "ann@example.com");
    framesUntil(() -> !dialogOpen(0));
    assertEquals(1, settings.getLoginState());
    assertEquals("ann@example.com", settings.getGamerId());
  }

  @Test
  public void awardsSignsInWithGoogleThenOpensTheAchievementsAndUnlockedAwardsAreReported() throws Exception {
    GoogleApiAvailability.setAvailable(true);
    newGame(null);
    openSettings();
    host.tap(240, 632); // Awards
    IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
    assertEquals(10001, started.requestCode);
    shadowOf(host.activity).receiveResult(started.intent, Activity.RESULT_OK,
        new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com"));
    framesUntil(() -> !dialogOpen(0));
    assertEquals(1, host.game.getSettings().getLoginState());
    assertEquals(12, shadowOf(host.activity).getNextStartedActivityForResult().requestCode);

    host.tap(240, 632); // signed in: the achievements at once
    assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS",
        shadowOf(host.activity).getNextStartedActivityForResult().intent.getAction());

    assertFalse(AchievementsClient.unlockedIds().contains("doors"));
    host.game.getDungeonManager().getStats().unlockAward("doors");
    host.frames(2);
    assertTrue(AchievementsClient.unlockedIds().contains("doors"));
  }
}
