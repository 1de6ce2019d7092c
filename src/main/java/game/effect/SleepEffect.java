/*
 * Sets bit 0x4000000000 until remove clears it. Each onTurn puts the timer back to 100.
 */
package game.effect;

import game.entity.Creature;

public class SleepEffect extends StatusEffect {
	
	public SleepEffect(Creature creature) {
		this.creature = creature;
		type = 28;
		timer = 100;
	}

	@Override
	public void apply() {
		creature.flags |= 0x4000000000L;
	}

	@Override
	public void onTurn() {
		timer = 100;
	}

	@Override
	public void remove() {
		creature.flags &= ~0x4000000000L;
		creature = null;
	}
	
}
