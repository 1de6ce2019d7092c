/*
 * Using food heals the player by a small random amount, shows the heal, sets the session score to
 * 1, ends the player's turn and plays an eating sound. Food saves inside a food tag.
 */
package game.item;

import app.pathing.Localizer;
import app.pathing.MathUtil;
import dungeon.DungeonManager;
import game.assets.ServiceLocator;
import game.entity.Player2;
import org.w3c.dom.Element;

public class Food extends Item {
    public Food(ServiceLocator context) {
        super("food", context);
        Localizer englishLanguage = context.getLocalizer();
        name = englishLanguage.translate("some food");
        title = englishLanguage.translate("Food");
        description = englishLanguage.translate("Restores a tiny amount of health");
        type = 10;
        flags |= 1;
        quantity = 1;
        identified = true;
        weight = 0.3;
    }

    @Override
    public void act() {

    }

    @Override
    public boolean use() {
        DungeonManager dungeon = context.getDungeon();
        Player2 p = dungeon.getPlayer();
        int recover = MathUtil.nextIntInRange(4, 8);
        // While player flag bit 2 is set, healing is quartered with integer division, so a roll of
        // 7 heals only 1.
        if ((p.flags & 2) != 0) {
            recover /= 4;
        }
        p.hp += recover;
        // Health is capped at maxHp: a player at 18 of 20 who rolls 6 ends at 20, not 24.
        int r = p.maxHp;
        if (p.hp > r) {
            p.hp = r;
        }
        // The message shows the rolled amount, not the amount actually regained after the cap.
        context.getMessageRenderer()
                .showHeal(String.valueOf(recover), p);
        dungeon.getSession()
                .setScore(1);
        p.endTurn(true);
        context.getSound()
                .play("sound/106392__j1987__carrotnom.ogg");
        return true;
    }

    @Override
    public String toSaveString() {
        return "<food>" + super.toSaveString() + "</food>";
    }

    public Food(Element e, ServiceLocator context) {
        super(e, context);
    }
}
