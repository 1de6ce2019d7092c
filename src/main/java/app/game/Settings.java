/*
 * Holds preferences, save-slot headers, hint bookkeeping and sign-in counters, and converts them
 * to and from an XML settings element. The no-argument constructor sets first-run defaults, and
 * the Element constructor reads the tags that toXml writes, so both must change together. Save
 * headers live in three parallel 15-slot arrays indexed by slot id. toXml packs each slot's two
 * flags into a text prefix, and loading splits that prefix apart again. A hint becomes pending
 * through addHint and stays pending until clearPendingHint.
 */
package app.game;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

import app.pathing.XmlUtil;

public class Settings {

    /**
     * Written only together with loginState, by the synchronized setters, and never saved to XML.
     */
    private int pendingCount;
    private String playerName;
    private boolean firstRun;
    private int sfxVolume;              //between 0 and 10
    private int musicVolume;            //between 0 and 10
    private boolean showHints;
    private boolean showSearchIcon;
    private final Set<String> hints;    //hints that have already been shown
    private String pendingHint;         //the hint waiting to be shown
    private String gamerId;
    /**
     * Read and written only through synchronized methods, so a change made on one thread is seen
     * by the others.
     */
    private int loginState;
    private int adCountdown;            //countdown before showing an ad

    /**
     * Achievements recorded while offline
     */
    private final Set<String> offlineAchievements;

    /**
     * The three arrays are indexed by save slot and must stay the same length, because each bounds
     * check tests only one of them.
     */
    private final String[] saveHeaders;         //up to 15 entries, each a string
    private final boolean[] saveHeaderPlayer;   //player flag for each save header
    private final boolean[] saveHeaderActive;   //active flag for each save header
    private int startups;                       //startup count
    /**
     * Saved and loaded but never set by the no-argument constructor, so it starts as false.
     */
    private boolean customUnlocked;

    public Settings() {
        this.firstRun = true;
        this.sfxVolume = 10;
        this.musicVolume = 7;
        this.showHints = true;
        this.showSearchIcon = true;
        this.hints = new HashSet<>();
        this.pendingHint = null;
        this.gamerId = null;
        this.loginState = 0;
        this.adCountdown = 5;
        this.offlineAchievements = new HashSet<>();
        this.saveHeaders = new String[15];
        this.saveHeaderPlayer = new boolean[15];
        this.saveHeaderActive = new boolean[15];

        // Initialise all empty save headers
        for (int i = 0; i < 15; ++i) {
            // Empty strings rather than null let toXml call length() on every slot.
            this.saveHeaders[i] = "";
            this.saveHeaderPlayer[i] = false;
            this.saveHeaderActive[i] = false;
        }

        // Counts the first run; each load through the Element constructor adds one more.
        this.startups = 1;
    }


    /**
     * Only the upper bound is checked: ids of 15 and above are ignored and leave all three arrays
     * unchanged.
     */
    public void setSaveHeader(final String header, final boolean player, final boolean active, final int id) {
        if (id >= this.saveHeaders.length) {
            return;
        }
        this.saveHeaders[id] = header;
        this.saveHeaderPlayer[id] = player;
        this.saveHeaderActive[id] = active;
    }

    /**
     * Sets the login state and resets the pending count to 0.
     *
     * @param state The new login state
     */
    public synchronized void setLoginState(int state) {
        this.loginState = state;
        this.pendingCount = 0;
    }

    /**
     * Sets the login state and the pending count together.
     *
     * @param state         The new login state
     * @param purchaseCount The new pending count
     */
    public synchronized void setPendingCount(int state, int purchaseCount) {
        // Sets both fields under one lock, so a reader never sees the new state with the old
        // count.
        this.loginState = state;
        this.pendingCount = purchaseCount;
    }

    /**
     * Output order: scalar settings, then 15 save_header elements, then the hints set, then the
     * offline achievements. The two sets are HashSets, so their element order can differ between
     * calls.
     */
    public String toXml() {
        final StringBuilder sb = new StringBuilder("<settings>");
        sb.append(XmlUtil.longElement(this.sfxVolume, "sfx_volume"));
        sb.append(XmlUtil.longElement(this.musicVolume, "music_volume"));
        sb.append(XmlUtil.booleanElement(this.firstRun, "first_run"));
        sb.append(XmlUtil.longElement(this.startups, "startups"));
        sb.append(XmlUtil.booleanElement(this.showHints, "show_hints"));
        sb.append(XmlUtil.booleanElement(this.showSearchIcon, "show_search_icon"));
        sb.append(XmlUtil.element(this.gamerId, "gamer_id"));
        sb.append(XmlUtil.longElement(this.adCountdown, "ad_countdown"));
        sb.append(XmlUtil.booleanElement(this.customUnlocked, "custom_unlocked"));

        sb.append("<save_headers>");
        for (int i = 0; i < 15; ++i) {
            sb.append("<save_header>");
            // Empty slots get no prefix and are read back as an empty header with both flags
            // false. Example: a header "Cave" with player true and active false is written as
            // "P:C:Cave".
            if (this.saveHeaders[i].length() > 0) {
                sb.append(this.saveHeaderPlayer[i] ? "P:" : "N:");
                sb.append(this.saveHeaderActive[i] ? "A:" : "C:");
            }
            sb.append(this.saveHeaders[i]);
            sb.append("</save_header>");
        }
        sb.append("</save_headers>");

        sb.append("<hints>");
        for (final String hint : this.hints) {
            sb.append(XmlUtil.element(hint, "hint"));
        }
        sb.append("</hints>");

        sb.append("<offline_achievements>");
        for (final String id : this.offlineAchievements) {
            sb.append(XmlUtil.element(id, "offline_achievement"));
        }
        sb.append("</offline_achievements>");

        sb.append("</settings>");
        return sb.toString();
    }


    /**
     * Clamps the result to 0..5. Example: 0 stays 0, and a loaded value of 7 becomes 6 on the
     * first call and 5 on the second.
     */
    public void decrementAdCountdown() {
        --this.adCountdown;
        if (this.adCountdown < 0) {
            this.adCountdown = 0;
        } else if (this.adCountdown > 5) {
            this.adCountdown = 5;
        }
    }


    /**
     * Decreases the music volume, down to 0
     *
     * @return False if the volume is now 0
     */
    public boolean decreaseMusicVolume() {
        // Example: 1 becomes 0 and returns false; calling again at 0 clamps to 0 and returns false
        // again.
        --this.musicVolume;
        if (this.musicVolume < 0) {
            this.musicVolume = 0;
        }
        return (this.musicVolume == 0) ? false : true;
    }


    /**
     * Decreases the SFX volume, down to 0
     *
     * @return False if the volume is now 0
     */
    public boolean decreaseSfxVolume() {
        --this.sfxVolume;
        if (this.sfxVolume < 0) {
            this.sfxVolume = 0;
        }
        return (this.sfxVolume == 0) ? false : true;
    }


    /**
     * Returns null for slots of 15 and above, and an empty string for an unused slot below that.
     */
    public String getSaveHeader(final int save) {
        if (save >= this.saveHeaders.length) {
            return null;
        }
        return this.saveHeaders[save];
    }


    /**
     * Increases the music volume, up to 10
     *
     * @return False if the volume is now maxed
     */
    public boolean increaseMusicVolume() {
        // Example: 9 becomes 10 and returns false, and a later call stays at 10.
        ++this.musicVolume;
        if (this.musicVolume > 10) {
            this.musicVolume = 10;
        }
        return (this.musicVolume == 10) ? false : true;
    }


    /**
     * Increases the SFX volume, up to 10
     *
     * @return False if the volume is now maxed
     */
    public boolean increaseSfxVolume() {
        ++this.sfxVolume;
        if (this.sfxVolume > 10) {
            this.sfxVolume = 10;
        }
        return (this.sfxVolume == 10) ? false : true;
    }


    public boolean isSaveHeaderActive(final int save) {
        if (save >= this.saveHeaderActive.length) {
            return false;
        }
        return this.saveHeaderActive[save];
    }


    public boolean isSaveHeaderPlayer(final int save) {
        if (save >= this.saveHeaderPlayer.length) {
            return false;
        }
        return this.saveHeaderPlayer[save];
    }


    /**
     * Marks a hint as pending for display.
     * Has no effect if hints are disabled (unless forced), another hint is
     * pending or the hint has already been shown.
     *
     * @param hint  The hint identifier
     * @param force Adds the hint even if hints are disabled
     * @return true if the hint was added
     */
    public boolean addHint(final String hint, final boolean force) {
        // A hint is added to the shown set as soon as it becomes pending, so it can never be
        // queued twice. While another hint is pending the call returns false and records nothing,
        // so the same hint can still be added later. force skips only the showHints check.
        if ((this.showHints || force) && this.pendingHint == null && !this.hints.contains(hint)) {
            this.hints.add(hint);
            this.pendingHint = hint;
            return true;
        }
        return false;
    }


    /**
     * Fields without a tag here keep their Java defaults: pendingCount 0, and playerName and
     * pendingHint null.
     */
    public Settings(final Element child) {
        this.sfxVolume = XmlUtil.getInt("sfx_volume", child);
        this.musicVolume = XmlUtil.getInt("music_volume", child);
        this.firstRun = XmlUtil.getBoolean("first_run", child);
        this.startups = XmlUtil.getInt("startups", child);
        this.showHints = XmlUtil.getBoolean("show_hints", child);
        this.showSearchIcon = XmlUtil.getBoolean("show_search_icon", child);
        this.gamerId = XmlUtil.getText("gamer_id", child);
        this.adCountdown = XmlUtil.getInt("ad_countdown", child);
        this.customUnlocked = XmlUtil.getBoolean("custom_unlocked", child);

        this.hints = new HashSet<>();
        final Element node = XmlUtil.getChild("hints", child);
        // A missing hints or offline_achievements element leaves the set empty instead of failing.
        if (node != null) {
            this.hints.addAll(XmlUtil.getStringList("hint", node));
        }

        this.offlineAchievements = new HashSet<>();
        final Element offlinePurchases = XmlUtil.getChild("offline_achievements", child);
        if (offlinePurchases != null) {
            this.offlineAchievements.addAll(XmlUtil.getStringList("offline_achievement", offlinePurchases));
        }

        final List<String> saveHeaderValues = new ArrayList<>();
        final Element headerNode = XmlUtil.getChild("save_headers", child);
        if (headerNode != null) {
            saveHeaderValues.addAll(XmlUtil.getStringList("save_header", headerNode));
        }
        // The arrays are always 15 long. Extra save_header entries are ignored, and missing ones
        // are treated as empty strings below.
        this.saveHeaders = new String[15];
        this.saveHeaderPlayer = new boolean[15];
        this.saveHeaderActive = new boolean[15];

        // Process the save headers in the list
        for (int i = 0; i < 15; ++i) {
            String str;
            if (i >= saveHeaderValues.size()) {
                str = "";
            } else {
                str = saveHeaderValues.get(i);
            }

            // An empty string splits to one empty part and takes the one-part branch. Only a
            // string made of colons alone, such as ":", yields zero parts.
            final String[] values = str.split(":");
            if (values.length == 0) {
                this.saveHeaders[i] = "";
                this.saveHeaderPlayer[i] = false;
                this.saveHeaderActive[i] = false;
            } else if (values.length == 1) {
                this.saveHeaders[i] = values[0];
                this.saveHeaderPlayer[i] = false;
                this.saveHeaderActive[i] = false;
            } else if (values.length == 2) {
                this.saveHeaders[i] = values[1];
                // Any prefix other than "P" gives false, just as "A" alone marks a slot active.
                // Example: "P:A:Cave" sets the header to "Cave" with both flags true.
                this.saveHeaderPlayer[i] = values[0].equals("P");
                this.saveHeaderActive[i] = false;
            } else {
                this.saveHeaders[i] = values[2];
                this.saveHeaderPlayer[i] = values[0].equals("P");
                this.saveHeaderActive[i] = values[1].equals("A");
            }
        }

        // A blank gamer id is turned into null, so that it gives login state 0 below.
        if (this.gamerId != null && this.gamerId.trim().length() == 0) {
            this.gamerId = null;
        }

        // The login state starts at 1 when a gamer ID is stored, else 0
        this.loginState = (this.gamerId == null) ? 0 : 1;

        // After loading, the count is one more than the value that was saved.
        ++this.startups;
    }


    public void setShowHints(final boolean show) {
        this.showHints = show;
    }


    public void setShowSearchIcon(final boolean show) {
        this.showSearchIcon = show;
    }


    /**
     * Unlike addHint, this skips every check and does not add the hint to the shown set.
     */
    public void setPendingHint(final String hint) {
        this.pendingHint = hint;
    }


    /**
     * addHint refuses every new hint until this frees the pending slot.
     */
    public void clearPendingHint() {
        this.pendingHint = null;
    }


    public synchronized int getPendingCount() {
        return this.pendingCount;
    }


    public String getGamerId() {
        return this.gamerId;
    }


    public String getPendingHint() {
        return this.pendingHint;
    }


    public int getMusicVolume() {
        return this.musicVolume;
    }


    public String getPlayerName() {
        return this.playerName;
    }


    public int getSfxVolume() {
        return this.sfxVolume;
    }


    public synchronized int getLoginState() {
        return this.loginState;
    }


    public int getStartups() {
        return this.startups;
    }


    public boolean isCustomUnlocked() {
        return this.customUnlocked;
    }


    public boolean isFirstRun() {
        return this.firstRun;
    }


    public boolean isShowHints() {
        return this.showHints;
    }


    public boolean isShowSearchIcon() {
        return this.showSearchIcon;
    }


    /**
     * 5 matches the constructor default and the upper clamp in decrementAdCountdown.
     */
    public void resetAdCountdown() {
        this.adCountdown = 5;
    }


    public int getAdCountdown() {
        return this.adCountdown;
    }


    public void setCustomUnlocked(final boolean unlocked) {
        this.customUnlocked = unlocked;
    }

    public void setFirstRun(final boolean firstRun) {
        this.firstRun = firstRun;
    }

    public void setGamerId(final String gamerId) {
        this.gamerId = gamerId;
    }

    public void setPlayerName(final String playerName) {
        this.playerName = playerName;
    }

    // Other names the game's code uses for the members above.

    public String getPackageName() { return getPlayerName(); }

    public String getUserId() { return getGamerId(); }

    public int getSignInState() { return getLoginState(); }

    /**
     * Returns the pending count; there is no separate error field.
     */
    public int getSignInError() { return getPendingCount(); }

    public String getPendingMessage() { return getPendingHint(); }

    public void clearPendingMessage() { clearPendingHint(); }

    public boolean isHintsEnabled() { return isShowHints(); }

    public void setHintsEnabled(final boolean show) { setShowHints(show); }

    public boolean isSearchIconsEnabled() { return isShowSearchIcon(); }

    public void setSearchIconsEnabled(final boolean show) { setShowSearchIcon(show); }

    /**
     * All the methods from here to trigger forward to addHint with the same arguments. addTag is
     * the exception and passes force as false.
     */
    public boolean setFlag(final String hint, final boolean force) { return addHint(hint, force); }

    public boolean addTag(final String hint) { return addHint(hint, false); }

    public boolean post(final String hint, final boolean force) { return addHint(hint, force); }

    public boolean unlock(final String hint, final boolean force) { return addHint(hint, force); }

    public boolean trigger(final String hint, final boolean force) { return addHint(hint, force); }

    /**
     * No setting turns the wear of the player's armour off, so it always wears.
     */
    public boolean isDegradeDisabled() { return false; }
}
