/*
 * Calls setAwake(true) on the creature in apply and setAwake(false) in remove, with a timer from
 * MathUtil.nextIntInRange(80, 120).
 */
package game.effect;

import app.pathing.MathUtil;
import game.entity.Creature;

public class GhostEffect extends StatusEffect {
	
	public GhostEffect(Creature creature) {
		this.creature = creature;
		type = 25;
		timer = MathUtil.nextIntInRange(80, 120);
	}

	@Override
	public void apply() {
		creature.setAwake(true);
	}

	@Override
	public void onTurn() {
		
	}

	@Override
	public void remove() {
		creature.setAwake(false);
		creature = null;
	}
	
}
