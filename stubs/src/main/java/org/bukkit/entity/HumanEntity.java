// Stand-in for the Bukkit API's HumanEntity: a human with an inventory who can have a window open.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends CommandSender, InventoryHolder {
    @Override
    PlayerInventory getInventory();

    InventoryView openInventory(Inventory inventory);

    void closeInventory();
}
