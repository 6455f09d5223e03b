// Stand-in for an economy plugin behind Vault: keeps each player's balance by name.
package standin;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;
import org.bukkit.OfflinePlayer;

final class Bank implements Economy {
    private final Map<String, Double> balances = new HashMap<>();

    double balance(String name) {
        return balances.getOrDefault(name, 0.0);
    }

    void setBalance(String name, double amount) {
        balances.put(name, amount);
    }

    @Override public boolean has(OfflinePlayer player, double amount) { return balance(player.getName()) >= amount; }
    @Override public double getBalance(OfflinePlayer player) { return balance(player.getName()); }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = balance(player.getName());
        if (balance < amount) {
            return new EconomyResponse(0, balance, ResponseType.FAILURE, "Insufficient funds");
        }
        setBalance(player.getName(), balance - amount);
        return new EconomyResponse(amount, balance - amount, ResponseType.SUCCESS, null);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = balance(player.getName());
        setBalance(player.getName(), balance + amount);
        return new EconomyResponse(amount, balance + amount, ResponseType.SUCCESS, null);
    }
}
