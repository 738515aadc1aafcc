/*
 * Guards leaving a server while a PvP boss bar is shown. If the module is enabled and any boss bar
 * title contains a keyword, shouldPrompt returns true; shouldPromptForCommand returns true only
 * when the command is also hub, lobby or spawn. showConfirmation opens a yes/no screen. Yes runs
 * the pending action through executeWithoutGuard, which sets bypassGuard for the action's duration
 * so checks made inside it return false; No restores the previous screen. executeCommand sends a
 * chat line or slash command and then calls method_1507 with null.
 */
package com.vallalor.module.misc;

import com.vallalor.mixin.BossBarHudAccessor;
import com.vallalor.mixin.InGameHudAccessor;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.util.LocalizedUiText;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_337;
import net.minecraft.class_345;
import net.minecraft.class_410;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class SafeLeaveModule extends com.vallalor.module.Module {

    /**
     * Each keyword is matched as a substring of the lowercased boss bar title. Because matching is
     * by substring, "pvp" alone already matches every title that the longer "pvp mode" style
     * entries would.
     */
    private static final String[] PVP_KEYWORDS = {
            "pvp",
            "pvp mode",
            "pvp-mode",
            "\u0440\u0435\u0436\u0438\u043c pvp",
            "\u0440\u0435\u0436\u0438\u043c \u043f\u0432\u043f",
            "\u043f\u0432\u043f",
            "\u043f\u0432\u043f-\u0440\u0435\u0436\u0438\u043c",
            "\u0431\u043e\u0439",
            "\u0431\u043e\u0438",
            "\u0440\u0435\u0436\u0438\u043c \u0431\u043e\u044f",
            "\u0441\u0440\u0430\u0436\u0435\u043d\u0438\u0435",
            "\u0441\u0440\u0430\u0436\u0435\u043d\u0438\u044f",
            "\u0440\u0435\u0436\u0438\u043c \u0441\u0440\u0430\u0436\u0435\u043d\u0438\u044f",
            "fight",
            "fights",
            "combat",
            "battle"
    };
    /**
     * Compared with the first word of a command after the slash is removed and the word is
     * lowercased.
     */
    private static final String[] GUARDED_COMMANDS = {
            "hub",
            "lobby",
            "spawn"
    };

    /**
     * True only while executeWithoutGuard runs an action. The old value is restored rather than
     * cleared, so nested calls keep the outer state.
     */
    private boolean bypassGuard;

    public SafeLeaveModule() {
        super("Safe Leave",
                "baltikavisuals:icons/module/tab_detector",
                "Asks for confirmation before disconnecting when the bossbar shows a PvP warning.",
                ModuleCategory.MISC,
                new KeyBinding());
    }

    @Override
    protected void onEnable() {
    }

    @Override
    protected void onDisable() {
    }

    /**
     * Determines whether the safe leave prompt is still necessary for the current state.
     */
    public boolean shouldPrompt() {
        if (!isEnabled() || bypassGuard) {
            return false;
        }
        return isPvpBossBarActive();
    }

    public boolean shouldPromptForCommand(String command) {
        if (!shouldPrompt()) {
            emitDebug("SafeLeave: skipping guarded command check because no PvP boss bar is active or the module is disabled.");
            return false;
        }
        boolean guarded = isGuardedCommand(command);
        // String.valueOf turns a null command into "null", so building the message cannot throw.
        emitDebug("SafeLeave: command '" + String.valueOf(command).trim() + "' guarded=" + guarded);
        return guarded;
    }

    /**
     * Presents a confirmation modal that allows the user to leave or remain on the server.
     */
    public void showConfirmation(class_310 client, Runnable confirmedAction) {
        // The action is checked before the client, so a null action fails even when there is no
        // client to show a screen.
        Objects.requireNonNull(confirmedAction, "confirmedAction");
        // With no client no screen can be shown, so the action runs at once with the guard
        // bypassed.
        if (client == null) {
            executeWithoutGuard(confirmedAction);
            return;
        }
        // Captured before the confirmation screen replaces it, so the No answer can go back to it.
        // It may be null.
        class_437 previousScreen = client.field_1755;
        class_410 confirmationScreen = new class_410(result -> {
            if (result) {
                // Runs the action with the guard off, so a leave or command it triggers does not
                // open another prompt.
                executeWithoutGuard(confirmedAction);
            } else {
                client.method_1507(previousScreen);
            }
        },
                class_2561.method_43470(LocalizedUiText.safeLeaveConfirmTitle()),
                class_2561.method_43470(LocalizedUiText.safeLeaveConfirmMessage()),
                class_2561.method_43471("gui.yes"),
                class_2561.method_43471("gui.no"));
        client.method_1507(confirmationScreen);
    }

    /**
     * Executes a command using the provided message, optionally adding it to the chat history.
     */
    public void executeCommand(class_310 client, String message, boolean addToHistory) {
        // Requires field_1724 and its field_3944; without them nothing is sent, nothing is added
        // to history, and the screen is left as it is.
        if (client == null || client.field_1724 == null || client.field_1724.field_3944 == null) {
            return;
        }
        if (message == null) {
            return;
        }
        String trimmed = message.trim();
        if (trimmed.isEmpty()) {
            return;
        }
        if (addToHistory) {
            client.field_1705.method_1743().method_1803(trimmed);
        }
        emitDebug("SafeLeave: executing command '" + trimmed + "'.");
        // For example, "/hub" sends "hub" through method_45730, and text without a slash goes
        // through method_45729. A lone "/" sends nothing but still reaches method_1507(null)
        // below.
        if (trimmed.startsWith("/")) {
            String command = trimmed.substring(1);
            if (!command.isEmpty()) {
                client.field_1724.field_3944.method_45730(command);
            }
        } else {
            client.field_1724.field_3944.method_45729(trimmed);
        }
        client.method_1507(null);
    }

    /**
     * Executes an action without tripping the safe guard again.
     */
    public void executeWithoutGuard(Runnable action) {
        Objects.requireNonNull(action, "action");
        // The previous value is restored in finally, so the guard is back in place even if the
        // action throws.
        boolean previous = bypassGuard;
        bypassGuard = true;
        try {
            action.run();
        } finally {
            bypassGuard = previous;
        }
    }

    private void emitDebug(String message) {}

    private boolean isPvpBossBarActive() {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1705 == null) {
            emitDebug("SafeLeave: client unavailable, boss bar check skipped.");
            return false;
        }
        // Both casts assume the accessor interfaces are applied to these HUD classes at runtime;
        // if they are not, a ClassCastException is thrown.
        class_337 bossBarHud = ((InGameHudAccessor) client.field_1705).baltika$getBossBarHud();
        if (bossBarHud == null) {
            emitDebug("SafeLeave: boss bar HUD is unavailable.");
            return false;
        }
        Map<UUID, class_345> bars = ((BossBarHudAccessor) bossBarHud).baltika$getBossBars();
        if (bars == null || bars.isEmpty()) {
            emitDebug("SafeLeave: no active boss bars found.");
            return false;
        }
        boolean found = false;
        // The break leaves only the keyword loop, and later bars are still scanned. For example,
        // the title "PvP Mode 30s" lowercases to contain "pvp", which sets found.
        for (class_345 bar : bars.values()) {
            if (bar == null) {
                continue;
            }
            String name = bar.method_5414().getString();
            if (name == null) {
                continue;
            }
            String lowerName = name.toLowerCase(Locale.ROOT);
            for (String keyword : PVP_KEYWORDS) {
                if (lowerName.contains(keyword)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    private boolean isGuardedCommand(String rawCommand) {
        if (rawCommand == null) {
            return false;
        }
        // Worked example: " /Spawn home" is trimmed, loses its slash, keeps the first word
        // "Spawn", and lowercases to "spawn", which matches. "/spawnpoint" does not match. "/ hub"
        // leaves an empty first word, so it is not guarded.
        String normalized = rawCommand.trim();
        if (normalized.isEmpty()) {
            return false;
        }
        if (normalized.charAt(0) == '/') {
            normalized = normalized.substring(1);
        }
        int spaceIndex = normalized.indexOf(' ');
        if (spaceIndex >= 0) {
            normalized = normalized.substring(0, spaceIndex);
        }
        normalized = normalized.toLowerCase(Locale.ROOT);
        for (String command : GUARDED_COMMANDS) {
            if (normalized.equals(command)) {
                return true;
            }
        }
        return false;
    }
}
