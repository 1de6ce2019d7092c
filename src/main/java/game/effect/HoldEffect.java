/*
 * Sets bit 0x8000000000 on a creature until remove clears it. Each onTurn call resets the timer to
 * 100.
 */
package game.effect;

import game.entity.Creature;

public class HoldEffect extends StatusEffect {
	
	public HoldEffect(Creature creature) {
		this.creature = creature;
		type = 30;
		timer = 100;
	}

	@Override
	public void apply() {
		creature.flags |= 0x8000000000L;
	}

	@Override
	public void onTurn() {
		timer = 100;
	}

	@Override
	public void remove() {
		creature.flags &= ~0x8000000000L;
		creature = null;
	}
	
}
