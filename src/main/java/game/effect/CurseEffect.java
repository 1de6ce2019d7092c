/*
 * Does nothing in apply or onTurn and has a fixed timer of 4. Its remove shows a warning, sets the
 * dungeon's "curse" flag to false and drops the creature reference.
 */
package game.effect;

import game.entity.Creature;

public class CurseEffect extends StatusEffect {
	
	public CurseEffect(final Creature creature) {
		this.creature = creature;
		this.type = 22;
		this.timer = 4;
	}

	@Override
	public void apply() {
		
	}

	@Override
	public void onTurn() {
		
	}

	@Override
	public void remove() {
		creature.context.getMessageBox().show("Something feels wrong...", false);
		creature.context.getDungeon().getFlags().setFlag("curse", false);
		creature = null;
	}
	
}
