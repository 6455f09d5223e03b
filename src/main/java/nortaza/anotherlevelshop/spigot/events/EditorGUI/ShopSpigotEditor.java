/*
 * Holds the one shared editor session: whether a typed reply is awaited, from which player, which
 * action it completes, and which shop and item path it targets.
 */
package nortaza.anotherlevelshop.spigot.events.EditorGUI;

import org.bukkit.entity.Player;

public class ShopSpigotEditor {

    private static final ShopSpigotEditor instance = new ShopSpigotEditor();

    public Boolean editorMode = false;
    public Player editorPlayer = null;
    public String editorFunction = "";
    public String currentShopInEditor = "";
    public String currentItemInEditorPath = "";

    private ShopSpigotEditor() {
    }

    public static ShopSpigotEditor getInstance() {
        return instance;
    }
}
