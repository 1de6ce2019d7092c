/*
 * Only the player (type 0) and type 1 creatures are hurt. The trap shows itself, a message and
 * sound follow, and a roll of 2 to 4 is scaled by level and capped so the victim survives.
 */
package app.entities;

import org.w3c.dom.Element;

import app.pathing.MathUtil;
import app.pathing.RandomText;
import dialog.MessageBox;
import game.assets.ServiceLocator;
import game.entity.Creature;
import game.entity.Entity;

/**
 * Spikes that hurt whoever steps on the tile (trap type 1). The damage grows with the level, like
 * the bear trap's, but the spikes neither hold nor kill.
 */
public class SpikeTrap extends Trap {
	public SpikeTrap(int level, ServiceLocator context) {
		super("spike_trap", context);
		this.level = level;
		trapType = 1;
		name = context.getLocalizer().translate("a spike trap");
	}

	@Override
	public boolean isTurnDone() {
		return true;
	}

	@Override
	public void onInteract(Entity other) {
		// Any other type returns here, which is what makes the Creature cast below hold.
		if (other.type != 0 && other.type != 1) {
			return;
		}

		Creature creature = (Creature)other;
		reveal();
		creature.takeTurn();
		MessageBox messageBox = context.getMessageBox();

		if (creature.type == 0) {
			context.getDungeon().getSession().setDangerLight();
			messageBox.show("You step on a spike trap!", true);
		}
		else {
			messageBox.show("{0} steps on a spike trap!", true, RandomText.capitalize(creature.title));
		}

		context.getSoundManager().playSoundEffect("sound/217319__goresmith__impact-with-gore-3.ogg");
		int dmg = 0;
		// With flag 0x20000000 set the roll is skipped, so dmg stays 0 and the scaling below adds
		// nothing.
		if ((creature.flags & 0x20000000L) == 0) {
			dmg = MathUtil.nextIntInRange(2, 4);
		}
		// level / 2 is integer division. At level 5 a roll of 3 gives 3 + 2 * 3 = 9, while levels
		// 0 and 1 add nothing.
		dmg += level / 2 * dmg;
		// The cap leaves the victim 1 hp: at 6 hp a 9 becomes 5.
		if (creature.hp - dmg <= 0) {
			dmg = creature.hp - 1;
		}

		context.getMessageRenderer().showDamage(String.valueOf(dmg), creature);
		creature.hp -= dmg;
	}

	public SpikeTrap(Element element, ServiceLocator context) {
		super(element, context);
	}
}
