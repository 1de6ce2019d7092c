package com.lorlezo.ddddd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import activity.Activity2;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlHost.class)
public class DungeonActivityTest {
  @Test
  public void startsOnTheTitleScreenAndPlayShowsTheSaveSlots() throws Exception {
    GameHost host = GameHost.start();
    assertEquals(0, host.screen());
    host.tap(240, 390); // Play
    host.tap(240, 365); // the first save slot, empty
    host.tap(68, 770); // Select
    host.frames(60);
    assertEquals(15, host.screen()); // character selection
  }

  @Test
  public void theBackKeyAndTheHandlersCodesReachTheirHandlers() throws Exception {
    GameHost host = GameHost.start();
    host.activity.onBackPressed();
    assertTrue(host.game.getGameContext().consumePendingNotice());

    Activity2.handler.sendEmptyMessage(5);
    ShadowLooper.idleMainLooper();
    assertEquals(Intent.ACTION_CHOOSER, shadowOf(host.activity).getNextStartedActivity().getAction());

    Activity2.handler.sendMessage(Message.obtain(Activity2.handler, 9, "com.example.other"));
    ShadowLooper.idleMainLooper();
    assertEquals("market://details?id=com.example.other",
        shadowOf(host.activity).getNextStartedActivity().getData().toString());

    host.game.getGameContext().setLevel(1);
    Activity2.handler.sendEmptyMessage(0);
    ShadowLooper.idleMainLooper();
    AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
    assertNotNull(prompt);
    prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(0, host.game.getGameContext().getLevel());
  }
}
