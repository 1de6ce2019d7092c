/*
 * Holds the state that every game object shares: position, direction, identity, saved fields,
 * sprite animation and a turn flag. Entities are built either fresh with a random id or from a
 * saved XML element. Both paths end in loadProperties, which fills frames and selects the
 * "default" animation. toSaveString writes the fields back as the elements the XML constructor
 * reads. equals and hashCode both key on id plus tile position. Subclasses supply act and
 * onInteract.
 */
package game.entity;

import java.util.List;
import java.util.UUID;

import org.w3c.dom.Element;

import app.pathing.XmlUtil;
import game.assets.ServiceLocator;
import game.render.AnimFrame;

public abstract class Entity implements Comparable<Entity> {

    public double alpha;
    public int dirX;
    public int dirY;
    public int posX;
    public int posY;
    public int element;
    public boolean enabled;
    public boolean active;
    public boolean facingLeft;
    public int level;
    public int speed;
    public int type;
    public double weight;
    public String description;
    public String id;
    public String name;
    public String propertyFileName;
    public long flags;
    public boolean unique;
    public boolean visible;
    public String title;

    // Animation data
    public AnimFrame[] frames;
    /**
     * Index into frames of the running animation; it stays -1 until setAnimation finds a matching
     * name.
     */
    public int frameIndex;
    public int frameWidth;
    public int frameHeight;
    /**
     * Position within the running animation, counted from 0 and wrapped by advanceAnimation.
     */
    public int frameTick;
    /**
     * Number of advanceAnimation calls left before frameTick moves on.
     */
    public int frameCountdown;
    /**
     * Set by endTurn or markTurnDone, cleared by clearTurnDone, and saved as turn_done.
     */
    boolean turnDone;
    public ServiceLocator context;

    protected Entity(String propertyFileName, ServiceLocator context) {
        this.context = context;
        active = true;
        id = UUID.randomUUID().toString();

        this.propertyFileName = propertyFileName;
        loadProperties();

        facingLeft = false;
        enabled = true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || !(o instanceof Entity))
            return false;

        Entity that = (Entity) o;
        // Two entities with the same id are equal only while they are on the same tile, so a moved
        // copy that keeps the id is not equal to the original.
        return that.id.equals(id) && that.posX == posX && that.posY == posY;
    }

    @Override
    public int compareTo(Entity that) {
        // Type 1 sorts last, type 28 first, everything else in between
        int order1 = type == 1 ? 2 : (type == 28 ? 0 : 1);
        int order2 = that.type == 1 ? 2 : (that.type == 28 ? 0 : 1);
        // Results range from -2 to 2, and entities of the same rank compare as 0 even when equals
        // is false.
        return order1 - order2;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal entities hash alike; int overflow simply wraps.
        int hash = 17;
        hash += this.id.hashCode();
        hash = hash * 31 + this.posX;
        hash = hash * 13 + this.posY;
        return hash;
    }

    public abstract void act();

    public void advanceAnimation(boolean isPaused) {
        // Freeze the animation while paused
        if (isPaused) {
            return;
        }

        // For example, a countdown of 1 reaches 0 here, so frameTick advances. At the last of 3
        // frames (tick 2) it wraps to 0, and the countdown reloads from that frame's duration.
        frameCountdown--;
        if (frameCountdown <= 0) {
            frameTick++;
            if (frameTick >= frames[frameIndex].getFrameCount()) {
                frameTick = 0;
            }

            frameCountdown = frames[frameIndex].getDuration(frameTick);

            frameWidth = frames[frameIndex].width;
            frameHeight = frames[frameIndex].height;
        }
    }

    public void clearTurnDone() {
        turnDone = false;
    }

    // Hook for subclasses; does nothing by default
    public void onTurnStart() {}

    /**
     * force has no effect in this implementation.
     */
    public void endTurn(boolean force) {
        turnDone = true;
    }

    public int getFrameId() {
        return frames[frameIndex].getFrameId(frameTick);
    }

    public boolean isTurnDone() {
        return turnDone;
    }

    public abstract void onInteract(Entity interactor);

    /**
     * Any exception, including the one raised by a null list from getAnimations, falls back to the
     * "default" resource. If that load also throws, a RuntimeException names the entity's own
     * file. A null fallback list leaves frames as they were.
     */
    protected void loadProperties() {
        try {
            context.getResourceLoader().load(propertyFileName);
            List<AnimFrame> props = context.getAnimationLibrary()
                    .getAnimations(propertyFileName);
            frames = props.toArray(new AnimFrame[props.size()]);

            // Reset to -1 so that setAnimation sees a change and initialises tick, countdown and
            // size even when the default animation is at index 0.
            frameIndex = -1;
            setAnimation("default");
        } catch (Exception e) {
            try {
                context.getResourceLoader().load("default");
                List<AnimFrame> props = context.getAnimationLibrary()
                        .getAnimations("default");
                if (props != null) {
                    frames = props.toArray(new AnimFrame[props.size()]);

                    frameIndex = -1;
                    setAnimation("default");
                }
            } catch (Exception sub) {
                throw new RuntimeException(
                        propertyFileName + ": Default properties are missing!");
            }
        }
    }

    public void markTurnDone() {
        turnDone = true;
    }

    /**
     * Reads the fields that toSaveString writes. loadProperties runs last because it needs
     * propertyFileName.
     */
    protected Entity(Element node, ServiceLocator context) {
        this.context = context;
        active = true;
        enabled = true;

        posX = XmlUtil.getInt("x", node);
        posY = XmlUtil.getInt("y", node);

        dirX = XmlUtil.getInt("dir_x", node);
        dirY = XmlUtil.getInt("dir_y", node);
        weight = XmlUtil.getDouble("weight", node);
        name = XmlUtil.getText("name", node);
        title = XmlUtil.getText("title", node);
        propertyFileName = XmlUtil.getText("property_file_name", node);

        description = XmlUtil.getText("description", node);
        // Saved descriptions store line breaks as "~", and they are restored here; toSaveString
        // does the reverse.
        description = description.replaceAll("~", "\n");

        speed = XmlUtil.getInt("speed", node);
        level = XmlUtil.getInt("level", node);

        type = XmlUtil.getInt("type", node);
        flags = XmlUtil.getLong("flags", node);

        unique = XmlUtil.getBoolean("unique", node);
        visible = XmlUtil.getBoolean("visible", node);

        // Unlike the other constructor, this one takes the id from the XML, so a loaded entity
        // keeps its saved identity.
        id = XmlUtil.getText("id", node);

        element = XmlUtil.getInt("element", node);
        alpha = XmlUtil.getDouble("alpha", node);
        facingLeft = XmlUtil.getBoolean("facing_left", node);

        turnDone = XmlUtil.getBoolean("turn_done", node);

        loadProperties();
    }

    /**
     * Matches names case-insensitively and takes the first match. Selecting the running animation
     * again leaves its tick and countdown as they are, and an unknown name changes nothing.
     */
    public void setAnimation(String action) {
        for (int i = 0; i < frames.length; i++) {
            if (frames[i].getName().equalsIgnoreCase(action)) {
                if (frameIndex != i) {
                    frameIndex = i;
                    frameTick = 0;

                    frameCountdown = frames[frameIndex].getDuration(frameTick);

                    frameWidth = frames[frameIndex].width;
                    frameHeight = frames[frameIndex].height;
                }
                return;
            }
        }
    }

    public String toSaveString() {
        StringBuilder res = new StringBuilder();

        res.append(XmlUtil.element(propertyFileName, "property_file_name"));
        res.append(XmlUtil.longElement(posX, "x"));
        res.append(XmlUtil.longElement(posY, "y"));
        res.append(XmlUtil.longElement(dirX, "dir_x"));
        res.append(XmlUtil.longElement(dirY, "dir_y"));
        res.append(XmlUtil.doubleElement(weight, "weight"));
        res.append(XmlUtil.element(name, "name"));
        res.append(XmlUtil.element(title, "title"));

        // A null description is saved as an empty element.
        String temp = (description == null ? "" : description);
        temp = temp.replaceAll("\n", "~");
        res.append(XmlUtil.element(temp, "description"));

        res.append(XmlUtil.longElement(speed, "speed"));
        res.append(XmlUtil.longElement(level, "level"));
        res.append(XmlUtil.longElement(type, "type"));
        res.append(XmlUtil.longElement(flags, "flags"));

        res.append(XmlUtil.booleanElement(unique, "unique"));
        res.append(XmlUtil.booleanElement(visible, "visible"));

        res.append(XmlUtil.element(id, "id"));

        res.append(XmlUtil.longElement(element, "element"));
        res.append(XmlUtil.booleanElement(facingLeft, "facing_left"));

        res.append(XmlUtil.booleanElement(turnDone, "turn_done"));

        return res.toString();
    }

    @Override
    public String toString() {
        return this.name + " - " + this.posX + ":" + this.posY;
    }

}
