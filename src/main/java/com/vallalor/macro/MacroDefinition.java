package com.vallalor.macro;

import java.util.Objects;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * One macro: a chat message or "/command" sent when its key (GLFW key code) or mouse button is
 * pressed. Immutable; the macros page validates the draft before building one.
 */
@Environment(EnvType.CLIENT)
public final class MacroDefinition {
    private final UUID id;
    private final String name;
    private final boolean enabled;
    private final String messageText;
    private final int keyCode;
    private final boolean mouseButton;
    private final MacroModifier modifier;
    private final long createdAtMillis;

    /**
     * name and messageText must not be null. Both are stored trimmed, so "  /home " becomes
     * "/home".
     */
    public MacroDefinition(UUID id, String name, boolean enabled, String messageText, int keyCode, boolean mouseButton,
            MacroModifier modifier, long createdAtMillis) {
        this.id = Objects.requireNonNull(id, "id");
        this.name = name.trim();
        this.enabled = enabled;
        this.messageText = messageText.trim();
        this.keyCode = keyCode;
        this.mouseButton = mouseButton;
        this.modifier = Objects.requireNonNull(modifier, "modifier");
        this.createdAtMillis = createdAtMillis;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getMessageText() {
        return messageText;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public boolean isMouseButton() {
        return mouseButton;
    }

    public MacroModifier getModifier() {
        return modifier;
    }

    public long getCreatedAtMillis() {
        return createdAtMillis;
    }

    /**
     * Keeps the id and creation time, so the manager replaces the entry in its current place.
     */
    MacroDefinition withEnabled(boolean value) {
        return new MacroDefinition(id, name, value, messageText, keyCode, mouseButton, modifier, createdAtMillis);
    }

    /**
     * True when this macro is bound to the given key or button and the held modifiers match.
     */
    boolean isTriggeredBy(int code, boolean mouse, int modifiers) {
        // The mouse flag must match too, because key codes and mouse button numbers overlap. Key 0
        // and mouse button 0 are different bindings.
        return keyCode == code && mouseButton == mouse && modifier.matches(modifiers);
    }
}
