/*
 * Turns MiniMessage strings into Adventure Components for Paper, and into legacy §-coded strings
 * for Spigot by building a Component first. It also turns Components back into plain text. The
 * list forms convert each element in order into a new list.
 */
package nortaza.anotherlevelshop.utility;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class Parser {
    /**
     * Uses the section sign and writes hex colours in the repeated form Spigot reads, so <#ff0000>
     * becomes §x§f§f§0§0§0§0.
     */
    private static final LegacyComponentSerializer spigotSerializer = LegacyComponentSerializer.builder()
            .character(LegacyComponentSerializer.SECTION_CHAR).hexColors().useUnusualXRepeatedCharacterHexFormat().build();

    public static Component parseKyori(String message) {
        return MiniMessage.miniMessage().deserialize(message);
    }

    public static List<Component> parseKyori(List<String> messages) {
        List<Component> components = new ArrayList<>();
        for (String message : messages) {
            components.add(parseKyori(message));
        }
        return components;
    }

    /**
     * Drops all styling, so a red "Buy" gives just "Buy".
     */
    public static String parseKyoriString(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    public static String parseKyoriSpigot(String message) {
        return spigotSerializer.serialize(parseKyori(message));
    }

    public static List<String> parseKyoriSpigot(List<String> messages) {
        List<String> lines = new ArrayList<>();
        for (String message : messages) {
            lines.add(parseKyoriSpigot(message));
        }
        return lines;
    }
}
