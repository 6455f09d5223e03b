// Stand-in for the Bukkit API's InventoryHolder: something that owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
