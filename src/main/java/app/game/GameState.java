/*
 * Holds the current run's player identity, mode flags, lighting, timers and advert-related flags,
 * and saves part of them to XML. The constructor marks a first run, then resetGame assigns fresh
 * random player and session ids and default values. load and toXml cover only identity and mode
 * flags, so level, score, light, pause and timers live only in memory. The alias methods at the
 * end route to the core getters and setters, so several names share one field. tutorialDone also
 * serves as the save block set by showInterstitial and setAdvertRequested, and dirty is read and
 * cleared by consumePendingNotice.
 */
package app.game;

import java.util.UUID;

import activity.Activity2;
import app.pathing.XmlUtil;
import game.render.Light;

public class GameState {
  private boolean newGame;
  private String playerId;
  private String sessionId;
  private String playerName;
  private boolean permaDeath;
  private boolean arcadeMode;
  private int level;
  private int score;
  private boolean dirty;
  private boolean houseOwned;
  private boolean bedOwned;
  private boolean firstRun;
  private Light light;
  private boolean inGame;
  private boolean tutorialDone;
  private boolean paused;
  private boolean mapRevealed;
  private int pendingRewards;
  private boolean bossDefeated;
  private boolean gameOver;
  private boolean rewardedReady;
  private int shakeTicks;

  public GameState() {
    firstRun = true;
    resetGame();
  }

  public int getLevel() {
    return level;
  }

  public Light getLight() {
    return light;
  }

  public String getPlayerId() {
    return playerId;
  }

  public String getPlayerName() {
    return playerName;
  }

  public String getSessionId() {
    return sessionId;
  }

  public int getScore() {
    return score;
  }

  public boolean isArcadeMode() {
    return arcadeMode;
  }

  public boolean isBedOwned() {
    return bedOwned;
  }

  public boolean isDirty() {
    return dirty;
  }

  public boolean isTutorialDone() {
    return tutorialDone;
  }

  public boolean isFading() {
    // Having no light at all also counts as fading.
    return light == null || !light.isFinished();
  }

  public boolean isPlaying() {
    // inGame is set through setInGame and its alias setInterstitialReady.
    return !gameOver && inGame;
  }

  public boolean isHouseOwned() {
    return houseOwned;
  }

  public boolean isMapRevealed() {
    return mapRevealed;
  }

  public boolean isNewGame() {
    return newGame;
  }

  public boolean isPermaDeath() {
    return permaDeath;
  }

  public boolean isBossDefeated() {
    return bossDefeated;
  }

  public boolean isPaused() {
    return paused;
  }

  public void tickLight() {
    if (light != null)
      light.tick();
  }

  public int takePendingRewards() {
    // The count is read and then cleared, so a second call returns 0 until setPendingRewards runs
    // again. getPendingGold consumes it the same way.
    int consumed = pendingRewards;
    pendingRewards = 0;
    return consumed;
  }

  public void setArcadeMode(boolean arcade) {
    arcadeMode = arcade;
  }

  public void setBedOwned(boolean owned) {
    bedOwned = owned;
  }

  public void setDangerLight() {
    // Each light setter replaces the current Light with a new object, so any progress the old one
    // made under tickLight is dropped.
    light = new Light(255F, 0.0F, 0.0F, 15D, true, false);
    light.intensity = 0.5F;
  }

  public void setDimLight() {
    light = new Light(0.0F, 0.0F, 0.0F, 15D, false, true);
  }

  public void setBrightLight() {
    light = new Light(0.0F, 0.0F, 0.0F, 15D, true, true);
  }

  public void setLight(Light l) {
    light = l;
  }

  public void setLightTimed(boolean bright, boolean twoHands) {
    light = new Light(0.0F, 0.0F, 0.0F, bright ? 60D : 120D, false, twoHands);
  }

  public void setLightRadius(int radius) {
    light = new Light(255F, 255F, 255F, radius, true, false);
    light.intensity = 1.0F;
  }

  public void setDirty(boolean isDirty) {
    dirty = isDirty;
  }

  public void setInGame(boolean ingame) {
    inGame = ingame;
  }

  public void setHouseOwned(boolean owned) {
    houseOwned = owned;
  }

  public void setMapRevealed(boolean revealed) {
    mapRevealed = revealed;
  }

  public void setNewGame(boolean isNewGame) {
    newGame = isNewGame;
  }

  public void setPermaDeath(boolean permaDeath) {
    this.permaDeath = permaDeath;
  }

  public void setPlayerName(String name) {
    playerName = name;
  }

  public void setPendingRewards(int rewards) {
    pendingRewards = rewards;
  }

  public void setBossDefeated(boolean defeated) {
    bossDefeated = defeated;
  }

  public boolean consumePendingNotice() {
    // Reads and clears the flag. After setDirty(true) the first call returns true and the next
    // returns false. isBackPressed, isPendingNotice and resetInput all clear it too, so whichever
    // runs first hides the flag from the rest.
    boolean result = dirty;
    dirty = false;
    return result;
  }

  public void setScore(int gameScore) {
    score = gameScore;
  }

  public void setPaused(boolean isPaused) {
    paused = isPaused;
  }

  public void setTutorialDone(boolean done) {
    tutorialDone = done;
  }

  public void resetGame() {
    // Leaves level, light, pause, advert and shake state as they were. firstRun is set only by the
    // constructor.
    playerId = UUID.randomUUID().toString();
    playerName = null;
    sessionId = UUID.randomUUID().toString();
    playerName = "a brave adventurer";
    permaDeath = false;
    arcadeMode = false;
    score = 0;
    dirty = false;
    tutorialDone = false;
    houseOwned = false;
    bedOwned = false;
    newGame = true;
  }

  public void setLevel(int levelIndex) {
    level = levelIndex;
  }

  public void load(org.w3c.dom.Element element) {
    // Only identity and mode flags are restored; score, level and tutorialDone keep their
    // in-memory values.
    newGame = XmlUtil.getBoolean("new_game", element);
    playerId = XmlUtil.getText("player_id", element);
    playerName = XmlUtil.getText("player_name", element);
    sessionId = XmlUtil.getText("session_id", element);
    permaDeath = XmlUtil.getBoolean("perma_death", element);
    arcadeMode = XmlUtil.getBoolean("arcade_mode", element);
    houseOwned = XmlUtil.getBoolean("house_owned", element);
    bedOwned = XmlUtil.getBoolean("bed_owned", element);
  }

  public String toXml() {
    StringBuilder result = new StringBuilder();
    result.append("<game>");
    result.append(XmlUtil.booleanElement(newGame, "new_game"));
    result.append(XmlUtil.element(playerId, "player_id"));
    result.append(XmlUtil.element(sessionId, "session_id"));
    // The player name is escaped because it may hold user text. The ids are UUID strings and are
    // written as they are.
    result.append(XmlUtil.element(XmlUtil.escapeXml(playerName), "player_name"));
    result.append(XmlUtil.booleanElement(permaDeath, "perma_death"));
    result.append(XmlUtil.booleanElement(arcadeMode, "arcade_mode"));
    result.append(XmlUtil.booleanElement(houseOwned, "house_owned"));
    result.append(XmlUtil.booleanElement(bedOwned, "bed_owned"));
    result.append("</game>");
    return result.toString();
  }

  public void setRewardedReady(boolean ready) {
    rewardedReady = ready;
  }

  public boolean isAdvertAvailable() {
    return rewardedReady;
  }

  /**
   * Shakes the dungeon view for the given number of frames.
   */
  public void shake(int ticks) {
    shakeTicks = ticks;
  }

  public void shake() {
    shake(10);
  }

  /**
   * Counts one frame of shaking down; false once it is over.
   */
  public boolean tickShake() {
    // For example, shake(3) makes three calls return true and the fourth return false. A zero or
    // negative count returns false at once.
    if (shakeTicks <= 0)
      return false;
    shakeTicks--;
    return true;
  }

  /**
   * When an interstitial advert is ready it is shown, and saving stays blocked (isSaveBlocked)
   * until the activity reports it closed. Shown after a save and exit, and once the advert
   * countdown has run out.
   */
  public void showInterstitial() {
    // When the game is not playing, nothing happens and the save block is left as it was.
    // Otherwise the block is set before message code 2 is posted to Activity2's handler.
    if (isPlaying()) {
      tutorialDone = true;
      Activity2.handler.sendEmptyMessage(2);
    }
  }

  /**
   * A rewarded advert was asked for: the game pauses, and is not saved, until it has closed.
   */
  public void setAdvertRequested(boolean requested) {
    // The pause and the save block both follow the flag, so passing false also clears a block set
    // by showInterstitial.
    paused = requested;
    tutorialDone = requested;
  }

  // Other names the game's code uses for the members above.

  public String getRecord() { return toXml(); }

  public boolean isBackPressed() { return consumePendingNotice(); }

  public boolean isPendingNotice() { return consumePendingNotice(); }

  public void resetInput() { consumePendingNotice(); }

  /**
   * setScreen, setState and passTime all overwrite score with the given value.
   */
  public void setScreen(int screen) { setScore(screen); }

  public void setState(int screen) { setScore(screen); }

  public void passTime(int screen) { setScore(screen); }

  public void update() { tickLight(); }

  public void update(boolean bright, boolean twoHands) { setLightTimed(bright, twoHands); }

  public void setFullLight() { setBrightLight(); }

  /**
   * The transition state is stored in the level field, so it and getLevel share one value.
   */
  public int getTransitionState() { return getLevel(); }

  public void setTransitionState(int state) { setLevel(state); }

  public int getPendingGold() { return takePendingRewards(); }

  /**
   * This writes inGame, so it also changes isPlaying and whether showInterstitial acts.
   */
  public void setInterstitialReady(boolean ready) { setInGame(ready); }

  public void setReviewPending(boolean pending) { setBossDefeated(pending); }

  /**
   * This is true whenever tutorialDone is true, including after setTutorialDone(true).
   */
  public boolean isSaveBlocked() { return isTutorialDone(); }

  /**
   * The interstitial follows a save only while isPlaying is true.
   */
  public void onSaveFinished() { showInterstitial(); }

  public String getHeaderText() { return getPlayerName(); }

  /**
   * Returns the player id, a random UUID after resetGame or the saved value after load.
   */
  public String getSeed() { return getPlayerId(); }

  public String getGameNumber() { return getPlayerName(); }

  public boolean isCheatsEnabled() { return isArcadeMode(); }

  public boolean isCarryUnlimited() { return isArcadeMode(); }

  /**
   * A hit starts the default shake of 10 frames and replaces any count still running.
   */
  public void registerHit() { shake(); }
}
