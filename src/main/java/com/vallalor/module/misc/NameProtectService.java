/*
 * Rewrites rendered text so that the selected player names are replaced by the NameProtectModule
 * replacement. replaceNames returns the input unchanged unless the module exists, is enabled and
 * has at least one target selected. On every call it rebuilds the name set: the own account name,
 * the friends list, or, for Everyone, the tab list and the players in the world. Each name is then
 * replaced only where it stands as a whole word of letters, digits and underscores. No state is
 * kept between calls.
 */
package com.vallalor.module.misc;

import com.vallalor.friends.FriendsManager;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_640;

@Environment(EnvType.CLIENT)
public final class NameProtectService {

    /**
     * A candidate must consist entirely of these characters, otherwise it is skipped. This is the
     * same character class that buildBoundaryPattern uses for its word edges.
     */
    private static final Pattern NAME_CHARS_PATTERN = Pattern.compile("[A-Za-z0-9_]+");

    private NameProtectService() {
    }

    public static String replaceNames(String text) {
        if (text == null || text.isEmpty()) return text;
        NameProtectModule module = NameProtectModule.getInstanceIfAvailable();
        if (module == null || !module.isEnabled()) return text;
        if (!module.targetsSelf() && !module.targetsFriends() && !module.targetsEveryone()) return text;

        class_310 client = class_310.method_1551();
        if (client == null) return text;

        // Normalizes again so that candidate comparison and output both use the trimmed
        // replacement.
        String replacement = NameProtectModule.normalizeReplacement(module.getReplacement());
        Set<String> names = collectNames(client, module, replacement);
        if (names.isEmpty()) return text;

        String result = text;
        // Escapes the replacement so replaceAll inserts it literally instead of reading group
        // references.
        String replacementToken = Matcher.quoteReplacement(replacement);
        // Names are applied in set order, each pass running on the previous result, and a new
        // pattern is compiled for every name on every call.
        for (String name : names) {
            result = buildBoundaryPattern(name).matcher(result).replaceAll(replacementToken);
        }
        return result;
    }

    private static Set<String> collectNames(class_310 client, NameProtectModule module, String replacement) {
        Set<String> names = new LinkedHashSet<>();
        // Everyone takes precedence and returns early, so the Self and Friends branches are
        // skipped. With Everyone selected, friends are replaced only if they appear in the tab
        // list or the world.
        if (module.targetsEveryone()) {
            addCandidate(names, client.method_1548() != null ? client.method_1548().method_1676() : null, replacement);
            collectWorldAndTabNames(client, names, replacement);
            return names;
        }

        if (module.targetsSelf()) {
            addCandidate(names, client.method_1548() != null ? client.method_1548().method_1676() : null, replacement);
        }

        if (module.targetsFriends()) {
            for (String friend : FriendsManager.getInstance().getFriends()) {
                addCandidate(names, friend, replacement);
            }
        }
        return names;
    }

    private static void collectWorldAndTabNames(class_310 client, Set<String> names, String replacement) {
        if (client.method_1562() != null) {
            for (class_640 entry : client.method_1562().method_2880()) {
                if (entry == null) continue;
                if (entry.method_2966() == null) continue;
                addCandidate(names, entry.method_2966().getName(), replacement);
            }
        }
        if (client.field_1687 != null) {
            for (class_1657 player : client.field_1687.method_18456()) {
                if (player == null) continue;
                // A name found both in the tab list and in the world is stored once, because the
                // set drops duplicates.
                addCandidate(names, player.method_5477().getString(), replacement);
            }
        }
    }

    private static void addCandidate(Set<String> names, String candidate, String replacement) {
        if (candidate == null) return;
        String trimmed = candidate.trim();
        if (trimmed.isEmpty()) return;
        // A name equal to the replacement is skipped, since replacing it would leave the text
        // unchanged.
        if (trimmed.equals(replacement)) return;
        if (!NAME_CHARS_PATTERN.matcher(trimmed).matches()) return;
        names.add(trimmed);
    }

    private static Pattern buildBoundaryPattern(String name) {
        // The lookarounds require a non-name character or the text edge on both sides. For
        // example, "Bob" matches in "[Bob]:" but not in "Bob_2" or "xBob", and Pattern.quote makes
        // the name match literally.
        return Pattern.compile("(?<![A-Za-z0-9_])" + Pattern.quote(name) + "(?![A-Za-z0-9_])");
    }
}
