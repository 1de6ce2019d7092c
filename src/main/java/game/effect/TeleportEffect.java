/*
 * Does all its work in remove, with a timer drawn from 3 to 8. If the creature is type 0 and above
 * 0 hp, remove sends the dungeon's player to the floor stored in maxValue, then updates the
 * session and plays a sound.
 */
package game.effect;

import app.pathing.MathUtil;
import dialog.MessageBox;
import dungeon.DungeonManager;
import game.entity.Creature;
import game.entity.Player2;
import spell.Spell;

public class TeleportEffect extends StatusEffect {
	
	public TeleportEffect(final Creature creature, final int floor) {
		this.creature = creature;
		this.type = 31;
		this.timer = MathUtil.nextIntInRange(3, 8);
		// maxValue holds the target floor here, not a stat bonus.
		this.maxValue = floor;
	}

	@Override
	public void apply() {
		
	}

	@Override
	public void onTurn() {
		
	}

	@Override
	public void remove() {
		DungeonManager dungeon = creature.context.getDungeon();
		
		if (creature.type == 0 && creature.hp > 0) {
			Player2 player = dungeon.getPlayer();
			MessageBox messageBox = creature.context.getMessageBox();
			
			Spell.spawnSparks(player);
			player.visible = false;
			// Unlike StairTeleportEffect, this also releases any grab on the player before the
			// floor change.
			player.setGrabbedBy(null);
			player.takeTurn();
			messageBox.show("You warp...", true);
			
			dungeon.requestFloorChange(maxValue, 0);
			dungeon.getSession().update(true, false);
			
			creature.context.getSoundPlayer().play("sound/172207__fins__teleport.ogg");
		}
		creature = null;
	}
	
}
