/*
 * Adds a fixed strength to a creature's armourClass and removes it again later, with a timer from
 * MathUtil.nextIntInRange(min, max). Only a type 0 creature sees the messages.
 */
package game.effect;

import app.pathing.MathUtil;
import game.entity.Creature;

public class ArmorBoostEffect extends StatusEffect {
	
	public ArmorBoostEffect(final Creature creature, final int min, final int max, final int strength) {
		this.creature = creature;
		this.type = 1;
		this.timer = MathUtil.nextIntInRange(min, max);
		this.maxValue = strength;
	}

	@Override
	public void apply() {
		creature.armourClass += maxValue;
		
		if (creature.type == 0) {
			creature.context.getMessageBox().show("Your skin feels tougher", false);
		}
	}

	@Override
	public void onTurn() {
		
	}

	@Override
	public void remove() {
		// Subtracting the same maxValue that apply added restores the original armourClass, as
		// long as the two calls pair up.
		creature.armourClass -= maxValue;
		
		if (creature.type == 0 && creature.hp > 0) {
			creature.context.getMessageBox().show("Your skin feels softer", false);
		}
		creature = null;
	}
	
}
