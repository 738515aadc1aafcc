package com.vallalor.chatbubble;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;

/**
 * A chat line matched to the player who wrote it. It lives outside the mixin package, since Mixin
 * refuses to load a class of that package directly.
 */
@Environment(EnvType.CLIENT)
public final class ChatMatch {
    public final class_1657 player;
    public final String chatText;
    public final int startIndex;

    /**
     * Stores the arguments as given; a null player or text, or a startIndex outside chatText, is
     * not rejected here.
     */
    public ChatMatch(class_1657 player, String chatText, int startIndex) {
        this.player = player;
        this.chatText = chatText;
        this.startIndex = startIndex;
    }
}
