package spells;

import org.w3c.dom.Element;

import app.pathing.Localizer;
import spell.Spell;

/**
 * Spell type 14: opens a screen for the player. element 0 opens the identify screen (11) and
 * element 1 the recharge screen (20), where customValue 1 restores a staff's full charges and
 * anything else half of them. The cast ends when the player is back in the dungeon.
 */
public class MiscSpell extends Spell
{
    public MiscSpell(final Element element, final Localizer context) {
        super(element, context);
    }

    @Override
    public void onImpact() {
        if (this.game.type == 0) {
            this.game.context.getGameState().setScore(this.element == 0 ? 11 : 20);
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
