package game.spell;

import org.w3c.dom.Element;

import app.pathing.Localizer;
import dungeon.DungeonManager;
import game.effect.SleepEffect2;
import game.entity.Creature;
import game.entity.Entity;
import spell.Spell;

/**
 * Spell type 12: puts every monster within area tiles of the target tile to sleep (the timed
 * sleep flag of SleepEffect2) until the effect runs out or the monster is hit.
 */
public class TimeFlagAction extends Spell {
	public TimeFlagAction(Element element, Localizer localizer) {
		super(element, localizer);
	}

	@Override
	public void onImpact() {
		DungeonManager dungeon = game.context.getDungeonManager();
		int range = area * 48;
		for (Entity e : dungeon.getEntities()) {
			if (e.active && e.type == 1 && e != game && Math.abs(e.posX - tileX) <= range && Math.abs(e.posY - tileY) <= range) {
				Creature creature = (Creature) e;
				creature.addStatusEffect(new SleepEffect2(creature));
			}
		}
	}

	@Override
	public boolean isReady() {
		return true;
	}
}
