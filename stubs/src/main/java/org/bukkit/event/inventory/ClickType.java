// Stand-in for the Bukkit API's ClickType: which mouse button, or a hotbar number key, clicked a window slot.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, RIGHT, NUMBER_KEY;

    public boolean isLeftClick() { return this == LEFT; }
    public boolean isRightClick() { return this == RIGHT; }
}
