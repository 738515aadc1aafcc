/*
 * Keeps one client-wide list of active chat bubbles. addBubble stamps each new bubble with the
 * current time, tick drops those whose display plus fade time has passed, and getBubbles hands out
 * a snapshot for rendering.
 */
package com.vallalor.chatbubble;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
public final class ChatBubbleManager {
    private static final ChatBubbleManager INSTANCE = new ChatBubbleManager();

    private final List<ChatBubble> bubbles = new ArrayList<>();

    private ChatBubbleManager() {
    }

    public static ChatBubbleManager getInstance() {
        return INSTANCE;
    }

    public void addBubble(class_2561 message, class_243 position, int displayDurationMillis, int fadeDurationMillis, int fadeInDurationMillis, double upwardSpeed) {
        // A null message or position is ignored rather than stored.
        if (message == null || position == null) {
            return;
        }

        bubbles.add(new ChatBubble(message, position, System.currentTimeMillis(), displayDurationMillis, fadeDurationMillis, fadeInDurationMillis, upwardSpeed));
    }

    public List<ChatBubble> getBubbles() {
        // Returns an immutable copy, so callers can iterate while tick or addBubble changes the
        // list.
        return List.copyOf(bubbles);
    }

    public void tick() {
        long currentTimeMillis = System.currentTimeMillis();
        bubbles.removeIf(bubble -> bubble == null || bubble.shouldRemove(currentTimeMillis));
    }

    public void clear() {
        bubbles.clear();
    }
}
