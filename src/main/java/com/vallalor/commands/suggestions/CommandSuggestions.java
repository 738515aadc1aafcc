package com.vallalor.commands.suggestions;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Value types for chat command suggestions.
 */
@Environment(EnvType.CLIENT)
public final class CommandSuggestions {
    private CommandSuggestions() {
    }

    /**
     * Entries keep the order collect found them in; matching ignores case, so text may differ in
     * case from what was typed.
     */
    @Environment(EnvType.CLIENT)
    public record SuggestionSet(List<SuggestionEntry> entries) {
        public boolean isEmpty() {
            return entries.isEmpty();
        }
    }

    /**
     * text is the full word shown; completionSuffix is the part of it not yet typed.
     */
    @Environment(EnvType.CLIENT)
    public record SuggestionEntry(String text, String completionSuffix, String description) {
    }
}
