/*
 * Checks that ".bind add" input suggests registered module names, and that text without a client
 * command gets no suggestions.
 */
package com.vallalor.commands.suggestions;

import com.vallalor.module.KeyBinding;
import com.vallalor.module.Module;
import com.vallalor.module.ModuleCategory;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CommandSuggestionManagerTest {
    private static final class ProbeModule extends Module {
        ProbeModule() {
            super("Suggestprobe", "baltikavisuals:icons/module/probe", "Test module.", ModuleCategory.MISC, new KeyBinding(-1));
        }
    }

    @Test
    void bindAddSuggestsModuleNames() {
        // The instance is thrown away, so the test relies on construction alone making the module
        // visible to the suggestion manager.
        new ProbeModule();
        assertTrue(CommandSuggestionManager.collect(".bind add ").entries().stream()
            .anyMatch(e -> e.text().equals("Suggestprobe") && e.completionSuffix().equals("Suggestprobe")));
        // "sugg" matches "Suggestprobe" despite the capital S, and the suffix is what follows the
        // four typed characters: "estprobe".
        assertTrue(CommandSuggestionManager.collect(".bind add sugg").entries().stream()
            .anyMatch(e -> e.completionSuffix().equals("estprobe")));
        assertFalse(CommandSuggestionManager.supportsInput("hello"));
    }
}
