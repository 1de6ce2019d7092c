/*
 * Casts the creature to Monster, clears its leader, sets its state to 3 and sets bit 0x8000000,
 * the same bit LevitationEffect uses. onTurn holds the timer at Integer.MAX_VALUE.
 */
package game.effect;

import game.entity.Creature;
import game.entity.Entity;
import game.entity.Monster;

public class PossessionEffect extends StatusEffect {
	
	public PossessionEffect(final Creature creature) {
		this.creature = creature;
		type = 27;
		timer = Integer.MAX_VALUE;
	}

	@Override
	public void apply() {
		Entity entity = creature;
		// A creature that is not a Monster makes this cast throw ClassCastException.
		Monster monster = (Monster) entity;
		
		entity.flags |= 0x8000000L;
		monster.leader = null;
		monster.state  = 3;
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
