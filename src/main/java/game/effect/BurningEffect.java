/*
 * Sets bit 0x10000 on a creature, spawns a burning decoration, and subtracts random damage from hp
 * on each onTurn until remove clears the bit. The timer is always drawn from 8 to 12, so min and
 * max only set the damage range. A creature that is not type 0 also adds a "burning" tag to the
 * dungeon ambience.
 */
package game.effect;

import app.pathing.MathUtil;
import app.pathing.RandomText;
import dialog.MessageBox;
import game.entity.Creature;

public class BurningEffect extends StatusEffect {
	
	public BurningEffect(final Creature creature, final int min, final int max) {
		this.creature = creature;
		this.type     = 16;
		this.timer    = MathUtil.nextIntInRange(8, 12);
		// The bounds are raised to at least 1 and 4. Min 0 with max 2 gives damage from 1 to 4,
		// while min 3 with max 10 stays as given.
		this.minValue = min < 1 ? 1 : min;
		this.maxValue = max < 4 ? 4 : max;
	}
	
	@Override
	public void apply() {
		onCreate();
		
		MessageBox messageBox = creature.context.getMessageBox();
		
		creature.flags |= 0x10000L;
		if (creature.type == 0) {
			messageBox.show("You catch fire", false);
			messageBox.setKeepOpen(true);
		} else {
			messageBox.show("{0} catches fire", false, RandomText.capitalize(creature.title));
			creature.context.getDungeon().getAmbience().addTag("burning");
		}
	}

	@Override
	public void onTurn() {
		int damage = MathUtil.nextIntInRange(minValue, maxValue);
		
		creature.hp -= damage;
		creature.context.getEffects().showDamage(String.valueOf(damage), creature);
	}

	@Override
	public void remove() {
		creature.flags &= ~(0x10000L);
		
		if (creature.type == 0 && creature.hp > 0) {
			creature.context.getMessageBox().show("The fire burns itself out", false);
		}
		creature = null;
	}
	
	@Override
	public void onCreate() {
		// The 65536 passed here equals the 0x10000 bit that apply sets.
		creature.context.getEffects().spawnDecoration("decoration/burning", 65536L, creature, 1.0f);
	}

}
