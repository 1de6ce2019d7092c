/*
 * Loads every spell from data/spells.xml, builds the Spell subclass chosen by each element's type
 * value and indexes the spells by lower-cased name. The query methods walk that map and filter by
 * level, cpuOnly and spellbookOnly. Results come in the map's unspecified iteration order, so list
 * order and random picks don't follow file order. Shared names are localized before any spell is
 * built.
 */
package spell;

import app.pathing.Localizer;
import app.pathing.MathUtil;
import app.save.XmlLoader;

import game.spell.PhaseDoorAction;
import game.spell.StairWaitAction;
import game.spell.StatusFlagAction;
import game.spell.TeleportAction;
import game.spell.TimeFlagAction;
import game.spell.TrapDetectAction;
import game.spell.GraveRecallAction;
import game.spell.HealAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.pathing.XmlUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import spells.AreaBuffSpawner;
import spells.DrainSpellSpread;
import spells.ElectricityChain;
import spells.MiscSpell;
import spells.StatusEffectApplier;
import spells.TeleportSpell;

import errors.AssetNotFoundException;

public class SpellBook {
	private final Map<String, Spell> spellsByName;

	public SpellBook(Localizer localizer, XmlLoader loader) throws AssetNotFoundException {
		spellsByName = new HashMap<>();

		// Translates the static warp name before any spell is built from the XML.
		Spell.localizeNames(localizer);

		NodeList spellNodes = loader.parseXml("data/spells.xml").getElementsByTagName("spell");
		for (int s = 0; s < spellNodes.getLength(); s++) {
			Element root = (Element) spellNodes.item(s);
			Spell spell;
			int spellType = XmlUtil.getInt("type", root);
			// The type value picks the subclass; a value outside 1 to 14 throws and aborts
			// building the whole book.
			switch (spellType) {
				default:
					throw new RuntimeException("Unknown spell type " + spellType);
				case 1:
					spell = new HealAction(root, localizer);
					break;
				case 2:
					spell = new ElectricityChain(root, localizer);
					break;
				case 3:
					spell = new TeleportAction(root, localizer);
					break;
				case 4:
					spell = new TrapDetectAction(root, localizer);
					break;
				case 5:
					spell = new TeleportSpell(root, localizer);
					break;
				case 6:
					spell = new StatusEffectApplier(root, localizer);
					break;
				case 7:
					spell = new StatusFlagAction(root, localizer);
					break;
				case 8:
					spell = new DrainSpellSpread(root, localizer);
					break;
				case 9:
					spell = new GraveRecallAction(root, localizer);
					break;
				case 10:
					spell = new StairWaitAction(root, localizer);
					break;
				case 11:
					spell = new AreaBuffSpawner(root, localizer);
					break;
				case 12:
					spell = new TimeFlagAction(root, localizer);
					break;
				case 13:
					spell = new PhaseDoorAction(root, localizer);
					break;
				case 14:
					spell = new MiscSpell(root, localizer);
					break;
			}
			// Keys are lower-cased names, so getSpell ignores case. A later spell whose name
			// matches an earlier one in any case replaces it.
			spellsByName.put(spell.name.toLowerCase(), spell);
		}
	}

	/**
	 * Collects every spell not marked cpuOnly, whatever its level.
	 */
	private List<Spell> getPlayerSpells() {
		List<Spell> playerSpells = new ArrayList<Spell>();
		Iterator<String> nameIter = spellsByName.keySet().iterator();
		while (nameIter.hasNext()) {
			Spell spell = spellsByName.get(nameIter.next());
			if (spell.cpuOnly == false) {
				playerSpells.add(spell);
			}
		}
		return playerSpells;
	}

	public List<Spell> getSpellsByLevel(int level) {
		// Level 5 returns every player spell regardless of level; any other level keeps only
		// non-cpuOnly spells at exactly that level.
		if (level == 5) {
			return getPlayerSpells();
		}
		List<Spell> playerSpells = new ArrayList<Spell>();
		Iterator<String> nameIter = spellsByName.keySet().iterator();
		while (nameIter.hasNext()) {
			Spell spell = spellsByName.get(nameIter.next());
			if (spell.level == level && spell.cpuOnly == false) {
				playerSpells.add(spell);
			}
		}
		return playerSpells;
	}

	/**
	 * Returns a random spell of the given level.
	 */
	public Spell pickRandomSpell(int level, boolean allowSpellbookOnly) {
		List<Spell> levelSpells = new ArrayList<Spell>();
		Iterator<String> nameIter = spellsByName.keySet().iterator();
		while (nameIter.hasNext()) {
			Spell spell = spellsByName.get(nameIter.next());
			// Spellbook-only spells are dropped unless they are allowed, cpuOnly spells are always
			// dropped, and of the rest only those at exactly the given level remain.
			if (allowSpellbookOnly == false && spell.spellbookOnly == true) {
				continue;
			} else if (spell.cpuOnly == true) {
				continue;
			} else if (spell.level == level) {
				levelSpells.add(spell);
			}
		}
		// Picks an index between 0 and size minus 1 with MathUtil.nextIntInRange. The spell chosen
		// depends on the map's key order as well as on the random value.
		return levelSpells.get(MathUtil.nextIntInRange(0, levelSpells.size() - 1));
	}

	public Spell getSpell(String name) {
		// Lower-cases the query to match the keys; HashMap.get returns null when no spell has that
		// name.
		return spellsByName.get(name.toLowerCase());
	}
}
