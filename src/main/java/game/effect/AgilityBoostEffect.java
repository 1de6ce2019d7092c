/*
 * Adds a fixed strength to a creature's dodge in apply and subtracts it again in remove, with a
 * timer from MathUtil.nextIntInRange(min, max). remove drops the creature reference, so no further
 * calls may follow it.
 */
package game.effect;

import app.pathing.MathUtil;
import game.entity.Creature;

public class AgilityBoostEffect extends StatusEffect {
	
	public AgilityBoostEffect(final Creature creature, final int min, final int max, final int strength) {
		this.creature = creature;
		this.type = 4;
		this.timer = MathUtil.nextIntInRange(min, max);
		this.maxValue = strength;
	}

	@Override
	public void apply() {
		creature.dodge += maxValue;
		
		if (creature.type == 0) {
			creature.context.getMessageBox().show("You feel more agile", false);
		}
	}

	@Override
	public void onTurn() {
		
	}

	@Override
	public void remove() {
		creature.dodge -= maxValue;
		
		// The message is skipped when hp is 0 or less.
		if (creature.type == 0 && creature.hp > 0) {
			creature.context.getMessageBox().show("You no longer feel agile", false);
		}
		creature = null;
	}
	
}
