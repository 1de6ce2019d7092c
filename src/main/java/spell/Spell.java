/*
 * Abstract base for spells. The constructor fills the public fields from one XML spell element and
 * translates the name and description through the localizer. Subclasses supply isReady and
 * onImpact. ProjectileSpell stores tileX and tileY before calling onImpact and plays hitSound when
 * it is set. attach binds a creature, which createDecorations then reads. compareTo orders spells
 * by mana, then by localized name.
 */
package spell;

import app.pathing.Localizer;
import app.pathing.MathUtil;
import app.pathing.XmlUtil;

import game.entity.Creature;
import game.entity.Entity;
import game.render.MessageRenderer;

import org.w3c.dom.Element;

/**
 * Super class for spells.
 */
public abstract class Spell implements Comparable<Spell> {
	/**
	 * Shared static names; localizeNames replaces warpName with its translation for every spell at
	 * once.
	 */
	public static String warpName = "Warp";
	public static String warpNameAlt = "Warp 2";

	public String propertyFileName;
	public String name;
	public String localizedName;
	public String description;
	public String imageName;
	public int type;
	public int element;
	public int mana;
	public boolean spellbookOnly;
	public boolean cpuOnly;
	public int minValue;
	public int maxValue;
	public int customValue;
	public int area;
	public boolean defensive;
	public int level;
	public int castingTime;
	public boolean requiresTarget;
	public String hitSound;
	public int tileX;
	public int tileY;
	protected Creature game;
	protected boolean launched;

	protected int baseX, baseY;

	public Spell(Element element, Localizer localizer) {
		propertyFileName = XmlUtil.getText("property_file_name", element);
		name = XmlUtil.getText("name", element);
		localizedName = localizer.translate(XmlUtil.getText("name", element));
		description = localizer.translate(XmlUtil.getText("description", element));
		imageName = XmlUtil.getText("image_name", element);
		type = XmlUtil.getInt("type", element);
		this.element = XmlUtil.getInt("element", element);
		mana = XmlUtil.getInt("mana", element);
		spellbookOnly = XmlUtil.getBoolean("spellbook_only", element);
		cpuOnly = XmlUtil.getBoolean("cpu_only", element);
		minValue = XmlUtil.getInt("min_value", element);
		maxValue = XmlUtil.getInt("max_value", element);
		customValue = XmlUtil.getInt("custom_value", element);
		area = XmlUtil.getInt("area", element);
		defensive = XmlUtil.getBoolean("defensive", element);
		this.level = XmlUtil.getInt("level", element);
		castingTime = XmlUtil.getInt("casting_time", element);
		requiresTarget = XmlUtil.getBoolean("requires_target", element);
		hitSound = XmlUtil.getText("hit_sound", element);
		// An empty hit_sound becomes null, which ProjectileSpell checks before it plays a sound.
		if (hitSound.length() == 0) {
			hitSound = null;
		}
	}

	/**
	 * Adds 50 sparks centred 24 units right of and below the entity's position. Each offset is 2
	 * times nextUnitFloat, with its sign flipped when nextRandomInt is even, so the sparks spread
	 * on both sides of each axis.
	 */
	public static void spawnSparks(Entity under) {
		MessageRenderer vfx = under.context.getMessageRenderer();
		int sparkCenterX = under.posX + 24;
		int sparkCenterY = under.posY + 24;
		for (int s = 0; s < 50; s++) {
			double offsetX = 2.0f * MathUtil.nextUnitFloat();
			double offsetY = 2.0f * MathUtil.nextUnitFloat();
			if (MathUtil.nextRandomInt() % 2 == 0) {
				offsetX *= -1.0;
			}
			if (MathUtil.nextRandomInt() % 2 == 0) {
				offsetY *= -1.0;
			}
			vfx.addSpark(sparkCenterX, sparkCenterY, offsetX, offsetY);
		}
	}

  /**
   * Adds six decorations at 0, 60, ..., 300 degrees around the centre of the attached creature's
   * frame, plays the spell sound and returns the last decoration added. It reads the creature set
   * by attach.
   */
  protected game.render.Entity createDecorations() {
    game.render.Entity decoration;
    MessageRenderer vfx = game.context.getMessageRenderer();
    decoration = null;
    for (int deg = 0; deg < 360; deg += 60) {
      decoration = vfx.addDecoration("decoration/generic_spell",
          game.posX + game.frameWidth/2, game.posY + game.frameHeight/2, deg);
    }
    game.context.getAudio().playSound("sound/Spell_00.ogg");
    return decoration;
  }

	@Override
	public int compareTo(Spell spell) {
		// Orders by mana, then by localized name: mana 5 against 8 gives -3, so the cheaper spell
		// sorts first. Equal mana falls back to String.compareTo on the names.
		int value = mana - spell.mana;
		if (value == 0) {
			value = localizedName.compareTo(spell.localizedName);
		}
		return value;
	}

  public abstract boolean isReady();

	/**
	 * Binds the spell to a creature and clears launched, so a reused spell starts out unlaunched.
	 */
	public void attach(Creature g) {
		game = g;
		launched = false;
	}

	public abstract void onImpact();

	public static void localizeNames(Localizer localizer) {
		warpName = localizer.translate(warpName);
	}
}
