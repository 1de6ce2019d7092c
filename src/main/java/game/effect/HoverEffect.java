/*
 * Sets bit 0x4000000 until remove clears it. Each onTurn keeps the timer at Integer.MAX_VALUE
 * while getGrabbedBy() is non-null, and sets it to 0 once getGrabbedBy() returns null.
 */
package game.effect;

import game.entity.Creature;
import game.entity.Entity;

public class HoverEffect extends StatusEffect {
	
	public HoverEffect(Creature creature) {
		this.creature = creature;
		type = 23;
		timer = Integer.MAX_VALUE;
	}

	@Override
	public void apply() {
		Entity entity = creature;
		
		entity.flags |= 0x4000000L;
	}

	@Override
	public void onTurn() {
		timer = creature.getGrabbedBy() == null ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public void remove() {
		creature.flags &= ~0x4000000L;
		creature = null;
	}
	
}
