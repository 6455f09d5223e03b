// Stand-in for the Paper API's AsyncChatEvent: a player sent a chat line (Paper's form, a Component).
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class AsyncChatEvent extends Event implements Cancellable {
    private final Player player;
    private final Component originalMessage;
    private boolean cancelled;

    /**
     * async is ignored here; Paper passes it to Event for isAsynchronous.
     */
    public AsyncChatEvent(boolean async, Player player, Component originalMessage) {
        this.player = player;
        this.originalMessage = originalMessage;
    }

    public Player getPlayer() { return player; }
    public Component originalMessage() { return originalMessage; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
