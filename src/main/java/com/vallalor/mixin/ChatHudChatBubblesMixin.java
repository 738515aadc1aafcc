/*
 * When a chat line is added, tries to attribute it to a player in the client world. It looks for
 * one of that player's names followed by a separator such as ':' or '>'. On a match it queues a
 * floating bubble above that player through ChatBubbleManager, using timing and motion values from
 * ChatBubblesModule. The hook runs at the head of addMessage and never cancels it, so the chat
 * line is still shown. Matching tries every player and each of their distinct names, and keeps the
 * match that starts earliest in the message.
 */
package com.vallalor.mixin;

import com.vallalor.chatbubble.ChatBubbleManager;
import com.vallalor.chatbubble.ChatMatch;
import com.vallalor.module.Modules;
import com.vallalor.module.client.ChatBubblesModule;

import java.util.LinkedHashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_338;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_7469;
import net.minecraft.class_7591;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_338.class)
public abstract class ChatHudChatBubblesMixin {
    @Shadow
    @Final
    private class_310 field_2062;

    @Inject(method = "addMessage(Lnet/minecraft/text/Text;Lnet/minecraft/network/message/MessageSignatureData;Lnet/minecraft/client/gui/hud/MessageIndicator;)V", at = @At("HEAD"))
    private void baltika$addChatBubble(class_2561 message, @Nullable class_7469 signature, @Nullable class_7591 indicator, CallbackInfo ci) {
        ChatBubblesModule module = Modules.get(ChatBubblesModule.class);
        // Both the shadowed field and its field_1687 world are checked, because findChatMatch
        // iterates that world's players; with no world loaded no bubble is made.
        if (module == null || !module.isEnabled() || this.field_2062 == null || this.field_2062.field_1687 == null) return;

        ChatMatch match = findChatMatch(this.field_2062.field_1687, message.getString());
        if (match == null) return;

        double bubbleHeight = ChatBubblesModule.getConfiguredBubbleHeight();
        // The bubble sits above the player's position by method_17682 plus the configured height,
        // e.g. 1.8 + 0.5 = 2.3.
        class_243 bubblePos = match.player.method_19538().method_1031(0.0, match.player.method_17682() + bubbleHeight, 0.0);
        // Names are also hidden whenever method_5767 is true for the matched player.
        boolean shouldShowName = ChatBubblesModule.shouldShowPlayerName() && !match.player.method_5767();
        class_2561 bubbleMessage;
        // With names shown, method_27661 is applied to the whole incoming message, so the sender
        // prefix stays; otherwise a new text is built from only the matched text after the
        // separator.
        if (shouldShowName) {
            bubbleMessage = message.method_27661();
        } else {
            bubbleMessage = class_2561.method_43470(match.chatText);
        }

        ChatBubbleManager.getInstance().addBubble(
            bubbleMessage,
            bubblePos,
            ChatBubblesModule.getConfiguredDisplayDurationMillis(),
            ChatBubblesModule.getConfiguredFadeDurationMillis(),
            ChatBubblesModule.getConfiguredFadeInDurationMillis(),
            ChatBubblesModule.getConfiguredUpwardSpeed()
        );
    }

    // Picks the player whose name appears earliest in the message, followed by a chat separator.
    @Nullable
    private static ChatMatch findChatMatch(class_638 world, String rawMessage) {
        // A null or whitespace-only message yields no match.
        String message = rawMessage == null ? "" : rawMessage.trim();
        if (message.isEmpty()) return null;

        ChatMatch bestMatch = null;
        for (class_742 player : world.method_18456()) {
            if (player == null) continue;

            for (String candidateName : getCandidateNames(player)) {
                ChatMatch candidate = tryMatchPlayer(message, player, candidateName);
                if (candidate == null) continue;
                // Only a strictly smaller index replaces the best match, so ties keep the first
                // one found. For "[Alex] Sam: hi", Alex matches at 1 (separator ']') and beats Sam
                // at 7.
                if (bestMatch == null || candidate.startIndex < bestMatch.startIndex) {
                    bestMatch = candidate;
                }
            }
        }

        return bestMatch;
    }

    private static ChatMatch tryMatchPlayer(String message, class_1657 player, String playerName) {
        // Blank names are rejected because indexOf with an empty string would match at every
        // position.
        if (playerName.isBlank()) return null;

        int fromIndex = 0;
        while (fromIndex < message.length()) {
            int index = message.indexOf(playerName, fromIndex);
            if (index < 0) return null;

            int afterName = index + playerName.length();
            // Letters, digits and '_' on either side reject the occurrence. For "Al" in "Alan: x,
            // Al: hi", index 0 fails on 'a', and the next search finds 9 with text "hi".
            if (!isNameBoundary(message, index - 1) || !isNameBoundary(message, afterName)) {
                fromIndex = index + 1;
                continue;
            }

            // -1 means no separator follows the name, so this occurrence is skipped and the search
            // resumes one character later.
            int textStart = skipChatSeparator(message, afterName);
            if (textStart < 0) {
                fromIndex = index + 1;
                continue;
            }

            String chatText = message.substring(textStart).trim();
            // A name followed by a separator but no text, such as "Sam:", is skipped and the
            // search continues.
            if (!chatText.isEmpty()) {
                return new ChatMatch(player, chatText, index);
            }

            fromIndex = index + 1;
        }

        return null;
    }

    private static Set<String> getCandidateNames(class_742 player) {
        // LinkedHashSet drops duplicates when the three name sources agree, while keeping their
        // order, so each distinct name is searched once.
        Set<String> names = new LinkedHashSet<>();
        if (player.method_7334() != null && player.method_7334().getName() != null) {
            names.add(player.method_7334().getName().trim());
        }
        names.add(player.method_5477().getString().trim());
        names.add(player.method_5476().getString().trim());
        return names;
    }

    private static boolean isNameBoundary(String message, int index) {
        // Positions outside the string count as boundaries, so a name at the very start or end of
        // the message can still match.
        if (index < 0 || index >= message.length()) return true;
        char character = message.charAt(index);
        return !Character.isLetterOrDigit(character) && character != '_';
    }

    // Returns the index after whitespace and separator characters, or -1 if no separator was found.
    private static int skipChatSeparator(String message, int index) {
        int cursor = index;
        while (cursor < message.length() && Character.isWhitespace(message.charAt(cursor))) cursor++;

        boolean consumedSeparator = false;
        // Runs of separators, with whitespace between them, are all consumed. For "Sam >> hi" the
        // cursor moves from 3 past the space, both '>' characters and a second space, returning 7.
        while (cursor < message.length()) {
            char character = message.charAt(cursor);
            if (character != '>' && character != ':' && character != '\u00bb' && character != '|' && character != '-' && character != ']') {
                break;
            }
            consumedSeparator = true;
            cursor++;
            while (cursor < message.length() && Character.isWhitespace(message.charAt(cursor))) cursor++;
        }
        // Requiring at least one separator means "Sam hi" returns -1, so a name followed only by a
        // space is not taken as a sender.
        return consumedSeparator ? cursor : -1;
    }
}
