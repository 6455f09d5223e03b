/*
 * End-to-end tests of the shop plugin, each run once for every StandInServer.Mode value. Each test
 * starts a StandInServer from the compiled plugin in target/classes, using a fresh JUnit temporary
 * folder as the server root. It writes shop YAML files straight into
 * plugins/AnotherLevelShop/Shops and drives joined StandInPlayers through commands, slot clicks
 * and chat answers. It then checks window lines, messages, log lines, balances, inventories and
 * the files on disk. The server field is shared with the @AfterEach method, which stops whichever
 * server a test left running.
 */
package nortaza.anotherlevelshop;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import standin.StandInPlayer;
import standin.StandInServer;
import standin.StandInServer.Mode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ShopJobsTest {
    /**
     * A new empty folder for each test invocation, serving as the server's root directory.
     */
    @TempDir
    Path dir;
    StandInServer server;

    @AfterEach
    void stop() {
        // Null when a test fails before start; startsAndHooksVault replaces the field with its
        // second server, so that one is the server stopped here.
        if (server != null) {
            server.stop();
        }
    }

    StandInServer start(Mode mode, boolean vault) {
        // The relative target/classes path assumes tests run from the project root; vault decides
        // whether an economy is available to the plugin.
        server = StandInServer.start(mode, Path.of("target/classes"), dir, vault);
        return server;
    }

    File shops() {
        return dir.resolve("plugins/AnotherLevelShop/Shops").toFile();
    }

    // Writes Shops/<name>.yml with one item a row: material, amount, buy price, sell price.
    void shop(String name, Object[]... items) throws Exception {
        YamlConfiguration shop = new YamlConfiguration();
        shop.set("gui-size", 54);
        shop.set("gui-title", "<green>Shop " + name);
        shop.createSection("items");
        // Rows become items.0, items.1 and so on, in argument order. For example, {BREAD, 1, 10,
        // 5} yields items.0.itemstack = one bread, buyprice 10 and sellprice 5. A row with the
        // wrong types fails with a ClassCastException.
        for (int i = 0; i < items.length; i++) {
            shop.set("items." + i + ".itemstack", new ItemStack((Material) items[i][0], (int) items[i][1]));
            shop.set("items." + i + ".buyprice", items[i][2]);
            shop.set("items." + i + ".sellprice", items[i][3]);
        }
        shop.save(new File(shops(), name + ".yml"));
    }

    YamlConfiguration shopFile(String name) {
        return YamlConfiguration.loadConfiguration(new File(shops(), name + ".yml"));
    }

    static boolean has(List<String> lines, String text) {
        // Substring match, so a line only has to contain the text.
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    static String last(List<String> lines) {
        // Throws IndexOutOfBoundsException on an empty list rather than returning null.
        return lines.get(lines.size() - 1);
    }

    static String slot(StandInPlayer player, int slot) {
        // Window lines start with the slot number and a space. The trailing space keeps slot 1
        // from matching a line for slot 10. Null means the slot is empty, which several tests
        // assert.
        return player.window().stream().filter(line -> line.startsWith(slot + " ")).findFirst().orElse(null);
    }

    @ParameterizedTest
    @EnumSource(Mode.class)
    void startsAndHooksVault(Mode mode) {
        start(mode, true);
        assertTrue(server.plugin().isEnabled());
        Path data = dir.resolve("plugins/AnotherLevelShop");
        assertTrue(Files.isRegularFile(data.resolve("config.yml")));
        assertTrue(Files.isRegularFile(data.resolve("messages.yml")));
        assertTrue(Files.isDirectory(data.resolve("Shops")));
        assertTrue(has(server.log(), "Vault Hook found!"));
        StandInPlayer alice = server.join("alice", false);
        alice.command("/shop");
        assertTrue(has(alice.messages(), "/shop open <shop>"));
        if (mode == Mode.PAPER) {
            alice.command("/shops");
            // messages() accumulates, so the 8 counts both the earlier /shop reply and this /shops
            // reply.
            assertEquals(8, alice.messages().size());
        }
        server.stop();

        // A separate root gives a fresh data folder. Without Vault the plugin must disable itself
        // and log the reason.
        server = StandInServer.start(mode, Path.of("target/classes"), dir.resolve("novault"), false);
        assertFalse(server.plugin().isEnabled());
        assertTrue(has(server.log(), "Vault not found"));
    }

    @ParameterizedTest
    @EnumSource(Mode.class)
    void opensShopForPlayerAndFromConsole(Mode mode) throws Exception {
        start(mode, true);
        shop("food", new Object[]{Material.BREAD, 1, 10, 5}, new Object[]{Material.STONE, 16, 40, 20});
        StandInPlayer alice = server.join("alice", true);
        alice.command("/shop open food");
        assertEquals("Shop food", alice.windowTitle());
        assertTrue(slot(alice, 0).contains("BREAD x1") && slot(alice, 0).contains("Buy price: 10 | Sell price: 5"));
        assertTrue(slot(alice, 1).contains("STONE x16") && slot(alice, 1).contains("Buy price: 40 | Sell price: 20"));

        StandInPlayer bob = server.join("bob", false);
        // The permission checked is the target player's; the console's own rights do not let bob
        // in.
        server.console("shop open food bob");
        assertNull(bob.windowTitle());
        assertTrue(has(bob.messages(), "You don't have permission"));
        bob.grant("anotherlevelshop.shop.food");
        server.console("shop open food bob");
        assertEquals("Shop food", bob.windowTitle());
    }

    @ParameterizedTest
    @EnumSource(Mode.class)
    void pagesThroughLargeShop(Mode mode) throws Exception {
        start(mode, true);
        Object[][] items = new Object[90][];
        for (int i = 0; i < items.length; i++) {
            // Amounts run 1..64 and then wrap back to 1, so each item's position can be read from
            // its count.
            items[i] = new Object[]{Material.STONE, i % 64 + 1, 10, 5};
        }
        shop("big", items);
        StandInPlayer alice = server.join("alice", true);
        alice.command("/shop open big");
        // The first page holds items 0..44 in slots 0..44, plus the next-page button, giving 46
        // lines.
        assertEquals(46, alice.window().size());
        assertTrue(slot(alice, 53).contains("Next page"));
        alice.click(53, false);
        // Page two starts at item 45, whose amount is 45 % 64 + 1 = 46; slot 44 holds item 89,
        // whose amount is 89 % 64 + 1 = 26.
        assertTrue(slot(alice, 0).contains("STONE x46"));
        assertTrue(slot(alice, 44).contains("STONE x26"));
        assertTrue(slot(alice, 45).contains("Previous page"));
        assertNull(slot(alice, 53), "a shop of exactly 90 items has no third page");
        alice.click(45, false);
        // The trailing space in "STONE x1 " keeps x10..x19 from matching.
        assertTrue(slot(alice, 0).contains("STONE x1 "));

        Object[][] more = new Object[100][];
        for (int i = 0; i < more.length; i++) {
            more[i] = new Object[]{Material.DIRT, i % 64 + 1, 10, 5};
        }
        shop("huge", more);
        alice.command("/shop editor");
        // Finds the editor line naming huge and clicks the slot number that begins it.
        alice.click(Integer.parseInt(alice.window().stream().filter(line -> line.contains("huge")).findFirst().get().split(" ")[0]), false);
        alice.click(53, false);
        assertTrue(slot(alice, 44).contains("DIRT x26"));
        assertTrue(slot(alice, 53).contains("Next page"), "the editor's second page leads on to the third");
        alice.click(53, false);
        // Page three holds items 90..99, whose amounts are 27..36 (90 % 64 + 1 = 27), in slots
        // 0..9. Slot 10 is therefore empty.
        assertTrue(slot(alice, 0).contains("DIRT x27") && slot(alice, 9).contains("DIRT x36"));
        assertNull(slot(alice, 10));
        assertTrue(slot(alice, 45).contains("Previous page") && slot(alice, 49).contains("Add an item"));
    }

    StandInPlayer openBuySell(String shop, int slot) {
        StandInPlayer alice = server.join("alice", true);
        alice.command("/shop open " + shop);
        alice.click(slot, false);
        assertEquals("Buy or sell", alice.windowTitle());
        return alice;
    }

    @ParameterizedTest
    @EnumSource(Mode.class)
    void buysInFullStacks(Mode mode) throws Exception {
        start(mode, true);
        shop("ores", new Object[]{Material.STONE, 32, 10, 5});
        server.setBalance("alice", 1000);
        StandInPlayer alice = openBuySell("ores", 0);
        alice.click(50, false);
        alice.click(51, false);
        assertTrue(slot(alice, 49).contains("Quantity: 6"));
        alice.click(48, false);
        alice.click(47, false);
        assertTrue(slot(alice, 49).contains("Quantity: 1"));
        alice.click(50, false);
        alice.click(50, false);
        alice.click(24, false);
        // Quantity 3 means three lots of 32 stone, which is 96 items, at 3 × 10 = 30 money. The 96
        // items split into a full 64 stack and a 32 stack.
        assertEquals(970, server.balance("alice"));
        assertEquals(List.of("0 STONE x64", "1 STONE x32"), alice.inventory());
        assertTrue(has(alice.messages(), "You bought 96 items for 30"));
    }

    @ParameterizedTest
    @EnumSource(Mode.class)
    void sellsWhatIsHeld(Mode mode) throws Exception {
        start(mode, true);
        shop("food", new Object[]{Material.BREAD, 1, 10, 5});
        StandInPlayer alice = openBuySell("food", 0);
        alice.give(Material.BREAD, 10);
        alice.click(50, false);
        alice.click(50, false);
        alice.click(50, false);
        alice.click(20, false);
        // Alice starts with no money. Three clicks on 50 give quantity 4, so she sells 4 bread for
        // 4 × 5 = 20, leaving 6.
        assertEquals(20, server.balance("alice"));
        assertEquals(List.of("0 BREAD x6"), alice.inventory());
        alice.click(51, false);
        alice.click(20, false);
        // Slot 51 raises the quantity past the 6 held (from 2 it gave 6), yet only the 6 held are
        // sold, for 6 × 5 = 30.
        assertEquals(50, server.balance("alice"));
        assertTrue(alice.inventory().isEmpty());
        assertTrue(has(alice.messages(), "You sold 6 items for 30"));
        alice.offHand(Material.BREAD, 5);
        alice.click(20, false);
        assertEquals(50, server.balance("alice"), "the off-hand is not sold, as it is not taken");
        assertEquals(List.of("40 BREAD x5"), alice.inventory());
    }

    @ParameterizedTest
    @EnumSource(Mode.class)
    void reloadChecksShopsAndMessages(Mode mode) throws Exception {
        start(mode, true);
        shop("broken", new Object[]{Material.DIRT, 1, 0, 0});
        StandInPlayer alice = editor();
        alice.click(4, false);
        File messages = dir.resolve("plugins/AnotherLevelShop/messages.yml").toFile();
        YamlConfiguration changed = YamlConfiguration.loadConfiguration(messages);
        changed.set("shop-not-found", null);
        changed.set("no-permission", "<red>Nope");
        changed.set("shop-main-editor-gui-title", "<red>Workshop");
        changed.save(messages);
        server.console("shop reload");
        // Zero buy and sell prices are reported by reload. The log text is matched exactly as the
        // plugin writes it, with no space before "has".
        assertTrue(has(server.log(), "Shop broken item: 0has invalid prices"));
        // Reload puts a deleted message key back into messages.yml, while the edited keys below
        // keep their new text.
        assertTrue(YamlConfiguration.loadConfiguration(messages).contains("shop-not-found"));
        StandInPlayer bob = server.join("bob", false);
        bob.command("/shop reload");
        assertEquals("Nope", last(bob.messages()));
        bob.command("/shop open nothing");
        assertEquals("Shop nothing not found.", last(bob.messages()));
        alice.command("/shop editor");
        assertEquals("Workshop", alice.windowTitle());
        alice.click(49, false);
        assertTrue(has(alice.messages(), "Write the new shop's name"));
    }

    @ParameterizedTest
    @EnumSource(Mode.class)
    void helpAndTabCompletion(Mode mode) throws Exception {
        start(mode, true);
        shop("food", new Object[]{Material.BREAD, 1, 10, 5});
        StandInPlayer alice = server.join("alice", false);
        alice.command("/shop");
        alice.command("/shop what");
        // Both the bare command and an unknown subcommand print the help, which accounts for the 8
        // lines counted across the two replies.
        assertEquals(8, alice.messages().size());
        assertTrue(has(alice.messages(), "/shop editor"));
        server.console("shop");
        server.console("shop what");
        assertEquals(2, server.log().stream().filter(line -> line.contains("shop open <shop> <player>")).count());
        assertEquals(List.of("open", "shop"), server.tab(alice, "shop "));
        alice.grant("anotherlevelshop.admin");
        // The admin permission appends reload and editor after the two entries every player sees.
        assertEquals(List.of("open", "shop", "reload", "editor"), server.tab(alice, "shop "));
        assertEquals(List.of("food"), server.tab(alice, "shop open "));
    }

    StandInPlayer editor() {
        StandInPlayer alice = server.join("alice", true);
        alice.command("/shop editor");
        assertEquals("Shop editor", alice.windowTitle());
        return alice;
    }

    @ParameterizedTest
    @EnumSource(Mode.class)
    void editorCreatesShop(Mode mode) throws Exception {
        start(mode, true);
        StandInPlayer alice = editor();
        alice.click(49, false);
        // Clicking 49 closes the window while the plugin waits for the name in chat.
        assertNull(alice.windowTitle());
        alice.chat("drinks");
        YamlConfiguration shop = shopFile("drinks");
        assertEquals(54, shop.getInt("gui-size"));
        assertNotNull(shop.getString("gui-title"));
        assertNotNull(shop.getConfigurationSection("items"));
        // The new file carries the defaults ShopFileManager writes, and the editor reopens listing
        // the shop in slot 0.
        assertTrue(has(alice.messages(), "Shop drinks.yml created."));
        assertEquals("Shop editor", alice.windowTitle());
        assertTrue(slot(alice, 0).contains("CHEST") && slot(alice, 0).contains("drinks"));
        shop("food", new Object[]{Material.BREAD, 1, 10, 5});
        alice.click(49, false);
        alice.chat("food");
        // food.yml already existed, so creating it again kept the title and item written by shop()
        // instead of the default title.
        assertEquals("<green>Shop food", shopFile("food").getString("gui-title"));
        assertEquals(Material.BREAD, shopFile("food").getItemStack("items.0.itemstack").getType());
    }

    @ParameterizedTest
    @EnumSource(Mode.class)
    void editorAddsItemInHand(Mode mode) throws Exception {
        start(mode, true);
        shop("tools", new Object[]{Material.STONE, 1, 10, 5});
        StandInPlayer alice = editor();
        alice.give(Material.DIAMOND_SWORD, 1);
        alice.click(0, false);
        assertEquals("Shop items editor", alice.windowTitle());
        alice.click(49, false);
        alice.chat("item");
        YamlConfiguration shop = shopFile("tools");
        // The new item takes the next free index, 1, and starts with both prices at 0.
        assertEquals(Material.DIAMOND_SWORD, shop.getItemStack("items.1.itemstack").getType());
        assertEquals(0, shop.getInt("items.1.buyprice"));
        assertEquals(0, shop.getInt("items.1.sellprice"));
    }

    void editItem(StandInPlayer alice, int itemSlot, int button, String answer) {
        // Opens the first shop in the editor, then the item at itemSlot, presses button and
        // answers it in chat.
        alice.command("/shop editor");
        alice.click(0, false);
        alice.click(itemSlot, false);
        assertEquals("Item editor", alice.windowTitle());
        alice.click(button, false);
        alice.chat(answer);
    }

    @ParameterizedTest
    @EnumSource(Mode.class)
    void editorSetsPrices(Mode mode) throws Exception {
        start(mode, true);
        shop("food", new Object[]{Material.BREAD, 1, 0, 0});
        StandInPlayer alice = server.join("alice", true);
        StandInPlayer bob = server.join("bob", false);
        // A non-numeric price cancels the edit and returns to the editor; bob seeing nothing shows
        // the answer was not passed on as chat.
        editItem(alice, 0, 13, "ten");
        assertEquals("Cancelled.", last(alice.messages()));
        assertEquals("Shop editor", alice.windowTitle());
        assertTrue(bob.messages().isEmpty());
        editItem(alice, 0, 11, "20");
        assertTrue(has(alice.messages(), "Write the buy price in chat"));
        editItem(alice, 0, 13, "5");
        assertEquals(20, shopFile("food").getInt("items.0.buyprice"));
        assertEquals(5, shopFile("food").getInt("items.0.sellprice"));
        alice.command("/shop open food");
        assertTrue(slot(alice, 0).contains("Buy price: 20 | Sell price: 5"));
    }

    @ParameterizedTest
    @EnumSource(Mode.class)
    void editorDeletesItem(Mode mode) throws Exception {
        start(mode, true);
        shop("mix", new Object[]{Material.STONE, 1, 10, 5}, new Object[]{Material.DIRT, 1, 10, 5},
                new Object[]{Material.BREAD, 1, 10, 5});
        StandInPlayer alice = server.join("alice", true);
        editItem(alice, 1, 15, "yes");
        assertTrue(has(alice.messages(), "Item items.1 deleted."));
        YamlConfiguration shop = shopFile("mix");
        assertEquals(2, shop.getConfigurationSection("items").getKeys(false).size());
        // After DIRT at index 1 is deleted, BREAD is moved down from index 2 to index 1, so the
        // indices stay contiguous.
        assertEquals(Material.BREAD, shop.getItemStack("items.1.itemstack").getType());
        alice.command("/shop open mix");
        assertTrue(slot(alice, 0).contains("STONE") && slot(alice, 1).contains("BREAD"));
        assertFalse(has(alice.messages(), "could not be loaded"));
    }

    @ParameterizedTest
    @EnumSource(Mode.class)
    void editorDeletesShop(Mode mode) throws Exception {
        start(mode, true);
        shop("old", new Object[]{Material.STONE, 1, 10, 5});
        StandInPlayer alice = editor();
        // A click with true on a shop opens the delete confirmation; 11 keeps the file and 15
        // deletes it.
        alice.click(0, true);
        assertEquals("Delete the shop?", alice.windowTitle());
        alice.click(11, false);
        assertEquals("Shop editor", alice.windowTitle());
        assertTrue(new File(shops(), "old.yml").exists());
        alice.click(0, true);
        alice.click(15, false);
        assertFalse(new File(shops(), "old.yml").exists());
        assertTrue(has(alice.messages(), "Shop old deleted."));
        assertEquals("Shop editor", alice.windowTitle());
    }

    @ParameterizedTest
    @EnumSource(Mode.class)
    void openRefusals(Mode mode) throws Exception {
        start(mode, true);
        shop("food", new Object[]{Material.BREAD, 1, 10, 5});
        StandInPlayer bob = server.join("bob", false);
        bob.command("/shop open nothing");
        // A missing shop is reported before the permission check, even to a player without rights.
        assertEquals("Shop nothing not found.", last(bob.messages()));
        bob.command("/shop open food");
        assertEquals("You don't have permission to do that.", last(bob.messages()));
        bob.command("/shop open");
        assertEquals("Usage: /shop open <shop>", last(bob.messages()));
        bob.command("/shop editor");
        assertEquals("You don't have permission to do that.", last(bob.messages()));
        assertNull(bob.windowTitle());
        server.console("shop open food ghost");
        assertTrue(has(server.log(), "Player not found"));
        server.console("shop open food");
        assertTrue(has(server.log(), "Invalid arguments"));
    }

    @ParameterizedTest
    @EnumSource(Mode.class)
    void tradeRefusals(Mode mode) throws Exception {
        start(mode, true);
        shop("food", new Object[]{Material.BREAD, 1, 10, 5}, new Object[]{Material.DIAMOND_SWORD, 1, 10, 5});
        server.setBalance("alice", 15);
        StandInPlayer alice = openBuySell("food", 0);
        alice.click(48, false);
        // Another message follows this warning, so it is the second to last.
        assertEquals("The quantity can't be lower than 1.", alice.messages().get(alice.messages().size() - 2));
        assertTrue(slot(alice, 49).contains("Quantity: 1"));
        alice.click(20, false);
        assertEquals("You don't have enough items to sell.", last(alice.messages()));
        alice.click(50, false);
        alice.click(24, false);
        // Quantity 2 costs 2 × 10 = 20, more than the balance of 15, and nothing is withdrawn.
        assertEquals("You don't have enough money.", last(alice.messages()));
        assertEquals(15, server.balance("alice"));
        // 36 full stacks of dirt fill the main inventory, so even a single sword at 10, which
        // alice can afford, has no room and she is not charged.
        alice.give(Material.DIRT, 36 * 64);
        alice.command("/shop open food");
        alice.click(1, false);
        alice.click(24, false);
        assertEquals("You don't have enough space in your inventory.", last(alice.messages()));
        assertEquals(15, server.balance("alice"));
    }

    @ParameterizedTest
    @EnumSource(Mode.class)
    void editorCancelAndEscapingName(Mode mode) {
        start(mode, true);
        StandInPlayer bob = server.join("bob", false);
        StandInPlayer alice = editor();
        alice.click(49, false);
        alice.chat("cancel");
        assertEquals("Cancelled.", last(alice.messages()));
        assertEquals("Shop editor", alice.windowTitle());
        alice.chat("hello");
        // After cancel, the next chat line is ordinary chat again, so the name prompt was cleared.
        assertEquals("<alice> hello", last(bob.messages()));
        alice.click(49, false);
        alice.chat("../escaped");
        assertFalse(new File(shops().getParentFile(), "escaped.yml").exists());
        // "../escaped" is refused by ShopFileManager's folder check. Shops stays empty, which also
        // confirms that cancel created nothing.
        assertEquals(0, shops().list().length);
    }

    @ParameterizedTest
    @EnumSource(Mode.class)
    void clicksNeverTakeItems(Mode mode) throws Exception {
        start(mode, true);
        shop("food", new Object[]{Material.BREAD, 1, 10, 5});
        StandInPlayer alice = server.join("alice", true);
        alice.give(Material.DIRT, 5);
        alice.command("/shop open food");
        alice.key(10, 0);
        alice.click(81, false);
        alice.click(0, false);
        alice.click(22, false);
        alice.click(49, false);
        // Neither the bread at 22 nor the quantity display at 49 was taken by the clicks above.
        assertTrue(slot(alice, 22).contains("BREAD") && slot(alice, 49).contains("Quantity: 1"));
        alice.command("/shop editor");
        alice.key(10, 0);
        alice.click(81, false);
        assertEquals(List.of("0 DIRT x5"), alice.inventory());
    }
}
