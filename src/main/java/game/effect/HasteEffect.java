/*
 * Sets bit 0x20000000000 and adds 1 to the creature's speed in apply, then undoes both in remove,
 * with a timer from MathUtil.nextIntInRange(min, max). Speed returns to its old value only if each
 * apply is matched by exactly one remove.
 */
package game.effect;

import app.pathing.MathUtil;
import game.entity.Creature;
import game.entity.Entity;

public class HasteEffect extends StatusEffect {
	
	public HasteEffect(final Creature creature, final int min, final int max) {
		this.creature = creature;
		this.type     = 5;
		this.timer    = MathUtil.nextIntInRange(min, max);
	}

	@Override
	public void apply() {
		Entity entity = creature;
		
		entity.flags |= 0x20000000000L;
		entity.speed++;
		if (entity.type == 0) {
			entity.context.getMessageBox().show("You feel hasted", false);
		}
	}

	@Override
	public void onTurn() {
		
	}

	@Override
	public void remove() {
		creature.flags &= ~(0x20000000000L);
		creature.speed--;
		
		if (creature.type == 0 && creature.hp > 0) {
			creature.context.getMessageBox().show("You no longer feel hasted", false);
		}
		creature = null;
	}
	
}
