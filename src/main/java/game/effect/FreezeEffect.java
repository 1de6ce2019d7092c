/*
 * Sets bit 0x20000 on a creature and spawns a frozen decoration scaled 0.7, then clears the bit in
 * remove, with a timer from 8 to 12. A creature that is not type 0 also adds the "frozen" tag to
 * the dungeon ambience. A type 0 creature instead has its message box kept open.
 */
package game.effect;

import app.pathing.MathUtil;
import app.pathing.RandomText;
import dialog.MessageBox;
import game.entity.Creature;
import game.entity.Entity;

public class FreezeEffect extends StatusEffect {
	
	public FreezeEffect(final Creature creature) {
		this.creature = creature;
		this.type     = 17;
		this.timer    = MathUtil.nextIntInRange(8, 12);
	}
	
	@Override
	public void apply() {
		// onCreate runs first, while creature is still set. remove nulls that reference, so
		// onCreate cannot be called after remove.
		onCreate();
		
		Entity entity = creature;
		MessageBox messageBox = entity.context.getMessageBox();
		
		entity.flags |= 0x20000L;
		if (entity.type == 0) {
			messageBox.show("You freeze solid", false);
			messageBox.setKeepOpen(true);
		} else {
			messageBox.show("{0} freezes solid", false, RandomText.capitalize(entity.title));
			creature.context.getDungeon().getAmbience().addTag("frozen");
		}
	}

	@Override
	public void onTurn() {
		
	}

	@Override
	public void remove() {
		creature.flags &= ~(0x20000L);
		
		if (creature.type == 0 && creature.hp > 0) {
			creature.context.getMessageBox().show("You thaw out", false);
		}
		creature = null;
	}
	
	@Override
	public void onCreate() {
		// The 131072 passed here equals the 0x20000 bit set in apply.
		creature.context.getEffects().spawnDecoration("decoration/frozen", 131072L, creature, 0.7f);
	}

}
