// Stand-in for the Bukkit API's ItemMeta: an item's display name, lore and persistent data.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta extends Cloneable {
    /** Paper API. */
    void displayName(Component displayName);

    /** Paper API. */
    void lore(List<? extends Component> lore);

    void setDisplayName(String name);

    void setLore(List<String> lore);

    PersistentDataContainer getPersistentDataContainer();

    ItemMeta clone();
}
