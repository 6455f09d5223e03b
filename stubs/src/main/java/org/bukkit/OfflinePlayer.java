// Stand-in for the Bukkit API's OfflinePlayer: a player known by name, whom Vault's economy pays and charges.
package org.bukkit;

public interface OfflinePlayer {
    String getName();
}
