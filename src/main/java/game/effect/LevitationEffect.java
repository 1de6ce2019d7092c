/*
 * Sets bit 0x8000000 until remove clears it, and onTurn refills the timer to Integer.MAX_VALUE.
 * PossessionEffect sets and clears the same bit, so removing either effect clears it.
 */
package game.effect;

import game.entity.Creature;

public class LevitationEffect extends StatusEffect {
	
	public LevitationEffect(Creature creature) {
		this.creature = creature;
		type = 21;
		timer = Integer.MAX_VALUE;
	}

	@Override
	public void apply() {
		creature.flags |= 0x8000000L;
	}

	@Override
	public void onTurn() {
		timer = Integer.MAX_VALUE;
	}

	@Override
	public void remove() {
		creature.flags &= ~0x8000000L;
		creature = null;
	}
	
}
