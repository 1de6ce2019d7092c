// Stand-in for the client of the game's online server (highscores, auction house, graves, licence check); it answers in-process from what it was sent during this run.
package script;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.w3c.dom.Element;

import app.entities.Grave;
import app.game.RankEntry;
import app.pathing.XmlUtil;
import app.shop.AuctionEntry;
import errors.GameException;
import errors.ListingUnavailableException;
import game.assets.ServiceLocator;
import game.entity.Entity;
import game.item.Item;
import storage.PillagedException;

/**
 * Keeps the players, scores, auction listings and graves it is sent in memory. Items travel as
 * their save XML and are rebuilt through the game's EntityFactory, as a server's answers would be.
 * The licence check always refuses.
 */
public class ScriptEngine {
    private static final int PAGE_SIZE = 15;
    private static final int MAX_LISTINGS = 50;

    private final ServiceLocator services;
    private final AtomicInteger running = new AtomicInteger();
    private final Map<String, String> playerNames = new HashMap<>();
    private final List<Score> scores = new ArrayList<>();
    private final List<Listing> listings = new ArrayList<>();
    private final Map<String, StoredGrave> graves = new HashMap<>();

    private static class Score {
        String playerId;
        String name;
        int playerType;
        int money;
    }

    private static class Listing {
        String sellerId;
        String itemId;
        int type;
        String itemXml;
        int price;
        boolean fromVault;
        boolean sold;
        boolean withdrawn;
        boolean paidOut;
    }

    private static class StoredGrave {
        String graveId;
        String playerId;
        String inscription;
        int floor;
        List<String> itemXml = new ArrayList<>();
        boolean withItems;
        boolean looted;
    }

    public ScriptEngine(ServiceLocator services) {
        this.services = services;
    }

    /**
     * True while a call is running.
     */
    public boolean isBusy() {
        return running.get() > 0;
    }

    private void begin() {
        running.incrementAndGet();
    }

    private void end() {
        running.decrementAndGet();
    }

    /**
     * 1 refuses the package.
     */
    public int checkLicense(String packageName) {
        return 1;
    }

    public synchronized void submit(String gamerId, String playerId, String playerName, boolean permaDeath, String email) throws GameException {
        begin();
        try {
            playerNames.put(playerId, playerName);
        } finally {
            end();
        }
    }

    public void reportNewGame(String gamerId, String playerId, String playerName, boolean permaDeath, String email) throws GameException {
        submit(gamerId, playerId, playerName, permaDeath, email);
    }

    public synchronized void submitScore(String playerId, String name, int playerType, int money, long playTime, int deepestFloor, String gamerId) throws GameException {
        begin();
        try {
            Score score = new Score();
            score.playerId = playerId;
            score.name = name;
            score.playerType = playerType;
            score.money = money;
            scores.add(score);
        } finally {
            end();
        }
    }

    /**
     * The ten best scores of each player type, by money; positions count from 0.
     */
    public synchronized RankEntry[] getHighscores() throws GameException {
        begin();
        try {
            List<Score> sorted = new ArrayList<>(scores);
            sorted.sort((a, b) -> Integer.compare(b.money, a.money));
            Map<Integer, Integer> ranks = new HashMap<>();
            List<RankEntry> result = new ArrayList<>();
            for (Score score : sorted) {
                int kind = score.playerType * 2;
                int position = ranks.getOrDefault(kind, 0);
                if (position < 10) {
                    RankEntry entry = new RankEntry();
                    entry.playerName = score.name;
                    entry.playerKind = kind;
                    entry.position = position;
                    entry.xp = String.valueOf(score.money);
                    result.add(entry);
                    ranks.put(kind, position + 1);
                }
            }
            return result.toArray(new RankEntry[result.size()]);
        } finally {
            end();
        }
    }

    /**
     * Lists each item at its price; 2 when the seller would have more than 50 of their own listed,
     * else 0. Items from the vault (the town shops' special stock, sent by the dungeon) are sold
     * by the house: they pay the player nothing and are not among the player's own listings.
     */
    public synchronized int submitAuctionItems(String playerId, String sessionId, String[] ids, int[] types, String[] saveXml, int[] prices, boolean fromVault) throws GameException {
        begin();
        try {
            int listed = 0;
            for (Listing listing : listings) {
                if (isOwn(listing, playerId) && isOpen(listing)) {
                    listed++;
                }
            }
            if (!fromVault && listed + ids.length > MAX_LISTINGS) {
                return 2;
            }
            for (int i = 0; i < ids.length; i++) {
                // an item listed again replaces its open listing
                final String itemId = ids[i];
                listings.removeIf(old -> old.itemId.equals(itemId) && isOpen(old));
                Listing listing = new Listing();
                listing.sellerId = playerId;
                listing.itemId = ids[i];
                listing.type = types[i];
                listing.itemXml = saveXml[i];
                listing.price = prices[i];
                listing.fromVault = fromVault;
                listings.add(listing);
            }
            return 0;
        } finally {
            end();
        }
    }

    public int auctionItem(String playerId, String sessionId, String[] ids, int[] types, String[] saveXml, int[] prices, boolean fromVault) throws GameException {
        return submitAuctionItems(playerId, sessionId, ids, types, saveXml, prices, fromVault);
    }

    /**
     * Open listings that match the filter (0 melee weapons, 1 projectile weapons, 2 armour, 3 books
     * and rings, else all), 15 a page.
     */
    public synchronized List<AuctionEntry> listSales(String playerId, int filter, int level, int page) throws GameException {
        begin();
        try {
            List<Listing> matching = new ArrayList<>();
            for (Listing listing : listings) {
                if (isOpen(listing) && matchesFilter(listing.type, filter)) {
                    matching.add(listing);
                }
            }
            List<AuctionEntry> result = new ArrayList<>();
            for (int i = page * PAGE_SIZE; i < matching.size() && i < (page + 1) * PAGE_SIZE; i++) {
                result.add(toEntry(matching.get(i)));
            }
            return result;
        } finally {
            end();
        }
    }

    /**
     * The player's own listings that are still open.
     */
    public synchronized List<AuctionEntry> listAuctioned(String playerId) throws GameException {
        begin();
        try {
            List<AuctionEntry> result = new ArrayList<>();
            for (Listing listing : listings) {
                if (isOwn(listing, playerId) && isOpen(listing)) {
                    result.add(toEntry(listing));
                }
            }
            return result;
        } finally {
            end();
        }
    }

    public synchronized Item buyListing(String playerId, String itemId) throws GameException {
        begin();
        try {
            Listing listing = findOpen(itemId);
            listing.sold = true;
            return toItem(listing.itemXml);
        } finally {
            end();
        }
    }

    public synchronized Item withdrawListing(String playerId, String sessionId, String itemId) throws GameException {
        begin();
        try {
            Listing listing = findOpen(itemId);
            if (!isOwn(listing, playerId)) {
                throw new ListingUnavailableException("Not your listing: " + itemId);
            }
            listing.withdrawn = true;
            return toItem(listing.itemXml);
        } finally {
            end();
        }
    }

    /**
     * The prices of the player's items sold since the last call; each sale is paid out once.
     */
    public synchronized int getAuctionEarnings(String playerId, String sessionId) throws GameException {
        begin();
        try {
            int earnings = 0;
            for (Listing listing : listings) {
                if (isOwn(listing, playerId) && listing.sold && !listing.paidOut) {
                    earnings += listing.price;
                    listing.paidOut = true;
                }
            }
            return earnings;
        } finally {
            end();
        }
    }

    /**
     * Keeps the grave and, when withItems is set, the items in it as they are now.
     */
    public synchronized void writeGrave(String graveId, String playerId, String inscription, int floor, boolean withItems, List<Item> items) throws GameException {
        begin();
        try {
            StoredGrave grave = new StoredGrave();
            grave.graveId = graveId;
            grave.playerId = playerId;
            grave.inscription = inscription;
            grave.floor = floor;
            grave.withItems = withItems;
            if (withItems && items != null) {
                for (Item item : items) {
                    grave.itemXml.add(item.toSaveString());
                }
            }
            graves.put(graveId, grave);
        } finally {
            end();
        }
    }

    /**
     * The graves other players left on this floor; a grave that still holds items can be looted.
     */
    public synchronized List<Entity> getAdventurers(String playerId, int depth) throws GameException {
        begin();
        try {
            List<Entity> result = new ArrayList<>();
            for (StoredGrave grave : graves.values()) {
                if (grave.floor == depth && !grave.playerId.equals(playerId)) {
                    String name = playerNames.get(grave.playerId);
                    Grave entity = new Grave(grave.graveId, name != null ? name : "a brave adventurer", grave.inscription,
                            grave.withItems && !grave.looted, services);
                    entity.level = depth;
                    result.add(entity);
                }
            }
            return result;
        } finally {
            end();
        }
    }

    public synchronized Collection<Item> loadGrave(String playerId, String graveId) throws PillagedException, GameException {
        begin();
        try {
            StoredGrave grave = graves.get(graveId);
            if (grave == null) {
                throw new GameException("No such grave: " + graveId);
            }
            if (grave.looted) {
                throw new PillagedException("Already looted: " + graveId);
            }
            grave.looted = true;
            List<Item> items = new ArrayList<>();
            for (String xml : grave.itemXml) {
                items.add(toItem(xml));
            }
            return items;
        } finally {
            end();
        }
    }

    private static boolean isOwn(Listing listing, String playerId) {
        return !listing.fromVault && listing.sellerId.equals(playerId);
    }

    private static boolean isOpen(Listing listing) {
        return !listing.sold && !listing.withdrawn;
    }

    private static boolean matchesFilter(int type, int filter) {
        switch (filter) {
            case 0:
                return type == 3;
            case 1:
                return type == 15 || type == 17 || type == 37;
            case 2:
                return type == 2 || type == 4 || type == 23 || type == 24 || type == 25;
            case 3:
                return type == 7 || type == 20;
            default:
                return true;
        }
    }

    private Listing findOpen(String itemId) throws ListingUnavailableException {
        for (Listing listing : listings) {
            if (listing.itemId.equals(itemId) && isOpen(listing)) {
                return listing;
            }
        }
        throw new ListingUnavailableException("Listing gone: " + itemId);
    }

    private static Element parse(String xml) throws GameException {
        try {
            return XmlUtil.parseXml(xml).getDocumentElement();
        } catch (Exception e) {
            throw new GameException("Bad item data: " + e.getMessage());
        }
    }

    private Item toItem(String xml) throws GameException {
        return (Item) services.getEntityFactory().createEntity(parse(xml));
    }

    private AuctionEntry toEntry(Listing listing) throws GameException {
        return new AuctionEntry(parse("<listing><item>" + listing.itemXml + "</item>"
                + XmlUtil.longElement(listing.price, "price") + "</listing>"), services.getEntityFactory());
    }
}
