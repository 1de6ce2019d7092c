package game.spell;

import org.w3c.dom.Element;

import app.pathing.Localizer;
import app.pathing.MathUtil;
import spell.Spell;

/**
 * Spell type 1: heals the caster by a roll of minValue to maxValue, a quarter of it while diseased
 * (flag 2), as food and potions do. Monsters use it as their self spell when badly hurt.
 */
public class HealAction extends Spell {
	public HealAction(Element element, Localizer localizer) {
		super(element, localizer);
	}

	@Override
	public void onImpact() {
		int points = MathUtil.nextIntInRange(minValue, maxValue);
		if ((game.flags & 2) != 0) {
			points /= 4;
		}
		game.hp += points;
		if (game.hp > game.maxHp) {
			game.hp = game.maxHp;
		}
		spawnSparks(game);
		game.context.getMessageRenderer().showHeal(String.valueOf(points), game);
	}

	@Override
	public boolean isReady() {
		return true;
	}
}
