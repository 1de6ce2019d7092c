/*
 * Raises a creature's hit by a fixed strength, with a timer from MathUtil.nextIntInRange(min,
 * max), and takes the same amount back in remove. Each apply needs exactly one remove for hit to
 * return to its old value.
 */
package game.effect;

import app.pathing.MathUtil;
import game.entity.Creature;

public class AccuracyBoostEffect extends StatusEffect {
	
	public AccuracyBoostEffect(final Creature creature, final int min, final int max, final int strength) {
		this.creature = creature;
		this.type = 2;
		this.timer = MathUtil.nextIntInRange(min, max);
		this.maxValue = strength;
	}

	@Override
	public void apply() {
		creature.hit += maxValue;
		
		if (creature.type == 0) {
			creature.context.getMessageBox().show("Your attacks feel more accurate", false);
		}
	}

	@Override
	public void onTurn() {
		
	}

	@Override
	public void remove() {
		creature.hit -= maxValue;
		
		// No closing message once hp has dropped to 0 or below.
		if (creature.type == 0 && creature.hp > 0) {
			creature.context.getMessageBox().show("Your attacks feel less accurate", false);
		}
		creature = null;
	}
	
}
