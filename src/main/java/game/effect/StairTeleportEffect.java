/*
 * Does all its work in remove, with a timer drawn from 3 to 8. If the creature is type 0 and above
 * 0 hp, remove hides the dungeon's player, spends its turn and requests a floor change, then
 * updates the session and plays a teleport sound.
 */
package game.effect;

import app.pathing.MathUtil;
import dialog.MessageBox;
import dungeon.DungeonManager;
import game.entity.Creature;
import game.entity.Player2;
import spell.Spell;

public class StairTeleportEffect extends StatusEffect {
	
	public StairTeleportEffect(final Creature creature) {
		this.creature = creature;
		this.type = 10;
		this.timer = MathUtil.nextIntInRange(3, 8);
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
			player.takeTurn();
			messageBox.show("You warp...", true);
			
			// From depth 0 the target is player.deepestFloor. From any other depth, say 5, the
			// target is floor 0.
			dungeon.requestFloorChange(dungeon.getDepth() == 0 ? player.deepestFloor : 0, 0);
			dungeon.getSession().update(true, false);
			
			creature.context.getSoundPlayer().play("sound/172207__fins__teleport.ogg");
		}
		creature = null;
	}
	
}
