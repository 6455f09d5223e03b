// Stand-in for the Bukkit API's InventoryClickEvent: a player clicked a slot of the window they have open.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final ClickType click;
    private final ItemStack current;
    private boolean cancelled;

    /** current: the live stack in the clicked slot, or null when it is empty. */
    public InventoryClickEvent(InventoryView view, ClickType click, ItemStack current) {
        this.view = view;
        this.click = click;
        this.current = current;
    }

    public InventoryView getView() { return view; }
    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public ClickType getClick() { return click; }
    public ItemStack getCurrentItem() { return current; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
