/*
 * Holds the one editor session shared by the click handlers and the chat listener. It is a single
 * eagerly created instance, so only one player can await chat input at a time, and each new prompt
 * overwrites the previous fields.
 */
package nortaza.anotherlevelshop.paper.events.EditorGUI;

import org.bukkit.entity.Player;

public class ShopEditor {
    private static final ShopEditor instance = new ShopEditor();
    public Boolean editorMode;
    public Player editorPlayer;
    public String editorFunction;
    public String currentShopInEditor;
    public String currentItemInEditorPath;
    private ShopEditor() {
        this.editorMode = false;
        this.editorPlayer = null;
        this.editorFunction = "";
        this.currentShopInEditor = "";
        this.currentItemInEditorPath = "";
    }
    public static ShopEditor getInstance() {
        return instance;
    }
}
