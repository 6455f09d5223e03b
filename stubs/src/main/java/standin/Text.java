// Stand-in's own helper (CraftBukkit's text conversion): Adventure Components and section-sign coded Strings
// turned into plain text and into each other, through Adventure's serializers.
package standin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public final class Text {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder()
            .character(LegacyComponentSerializer.SECTION_CHAR).hexColors().useUnusualXRepeatedCharacterHexFormat().build();

    private Text() { }

    /** Plain text of a Component, or of a String with colour codes. */
    public static String plain(Object text) {
        if (text == null) {
            return null;
        }
        Component component = text instanceof Component c ? c : LEGACY.deserialize(text.toString());
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    public static String legacy(Component component) { return component == null ? null : LEGACY.serialize(component); }
    public static Component component(String legacy) { return legacy == null ? null : LEGACY.deserialize(legacy); }
}
