// Stand-in for an online player (CraftPlayer): permissions, 36 storage slots and the off-hand, the window they
// have open, and every message they were sent, kept as plain text. It runs commands, chats and clicks as a
// client would.
package standin;

import java.util.*;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final boolean op;
    private final Set<String> permissions = new HashSet<>();
    private final List<String> messages = new ArrayList<>();
    private final Box.Held inventory = new Box.Held();
    private View view;

    StandInPlayer(StandInServer server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
    }

    // ---- the Java API the tests and the console use ----

    /** "/shop open food" or "shop open food". */
    public void command(String line) { server.dispatch(this, line); }
    public void chat(String text) { server.chat(this, text); }

    /**
     * Clicks a slot of the open window: below the window's size its own slots, then the player's storage
     * (rows 9-35, then the hotbar 0-8). An item a handler does not cancel the click on leaves its slot.
     */
    public void click(int slot, boolean right) { press(slot, right ? ClickType.RIGHT : ClickType.LEFT, -1); }

    /** Presses hotbar key HOTBAR (0-8) over a slot: unless a handler cancels the click, the two slots swap. */
    public void key(int slot, int hotbar) { press(slot, ClickType.NUMBER_KEY, hotbar); }

    private void press(int slot, ClickType type, int hotbar) {
        if (view == null) {
            throw new IllegalStateException(name + " has no window open");
        }
        Box top = view.getTopInventory();
        int below = slot - top.slots.length;
        Box box = below < 0 ? top : inventory;
        int index = below < 0 ? slot : below < 27 ? below + 9 : below - 27;
        if (slot < 0 || below >= 36 || hotbar > 8) {
            throw new IllegalArgumentException("No slot " + slot + " in the window " + windowTitle());
        }
        ItemStack current = box.slots[index];
        InventoryClickEvent event = new InventoryClickEvent(view, type, current);
        server.fire(event);
        if (!event.isCancelled() && hotbar >= 0) {
            box.slots[index] = inventory.slots[hotbar];
            inventory.slots[hotbar] = current;
            server.echo("[" + name + "] swapped slot " + slot + " with hotbar slot " + hotbar);
        } else if (!event.isCancelled() && current != null && box.slots[index] == current) {
            box.slots[index] = null;
            server.echo("[" + name + "] took " + current.getType() + " x" + current.getAmount() + " out of slot " + slot);
        }
        server.drain();
    }

    public void grant(String permission) { permissions.add(permission); }

    /** Everything this player was sent, plain text, in order. */
    public List<String> messages() { return List.copyOf(messages); }

    /** The plain title of the open window, or null. */
    public String windowTitle() { return view == null ? null : Text.plain(view.getTopInventory().title); }

    /** The open window's filled slots, "SLOT MATERIAL xAMOUNT name | lore1 | lore2" each. */
    public List<String> window() { return view == null ? List.of() : view.getTopInventory().lines(); }

    /** The filled storage slots, then the off-hand (slot 40), in the same form as window(). */
    public List<String> inventory() { return inventory.lines(); }
    public void give(Material material, int amount) { inventory.addItem(new ItemStack(material, amount)); }
    public void offHand(Material material, int amount) { inventory.slots[40] = new ItemStack(material, amount); }

    // ---- org.bukkit.entity.Player ----

    @Override public String getName() { return name; }
    /**
     * Any permission holds for an op in this stub, unlike Bukkit, where an op lacks a permission
     * registered with default false.
     */
    @Override public boolean hasPermission(String permission) { return op || permissions.contains(permission); }
    @Override public void sendMessage(String message) { receive(Text.plain(message)); }
    @Override public void sendMessage(Component message) { receive(Text.plain(message)); }

    private void receive(String text) {
        messages.add(text);
        server.echo("[" + name + "] " + text);
    }

    @Override public PlayerInventory getInventory() { return inventory; }

    /**
     * This stub fires no InventoryOpenEvent and replaces an open window without a close event,
     * unlike Bukkit.
     */
    @Override
    public InventoryView openInventory(Inventory window) {
        view = new View(this, (Box) window);
        server.echo("[" + name + "] opens the window \"" + windowTitle() + "\"");
        window().forEach(line -> server.echo("[" + name + "]   " + line));
        return view;
    }

    /**
     * This stub fires no InventoryCloseEvent, unlike Bukkit.
     */
    @Override
    public void closeInventory() {
        if (view != null) {
            view = null;
            server.echo("[" + name + "] closes the window");
        }
    }

    @Override public String toString() { return "StandInPlayer{" + name + "}"; }
}
