/*
 * Drives more client modules through scripted game sessions and asserts on the output lines. Most
 * tests switch a module on either by a menu click or by a toggle bind that is added through chat
 * and then pressed. Settings are changed by clicking at screen positions: module clicks a name
 * from MODULES, text clicks relative to a text baseline, and slider maps a fraction onto the
 * 344-pixel track of a Paint settings card. drawnColor pulls the colour out of a drawn text line,
 * so many assertions check presence and colour with the same call.
 */
package com.vallalor.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.vallalor.testing.GameHarness.OPEN_MENU;
import static com.vallalor.testing.GameHarness.world;

import com.vallalor.testing.GameHarness.Script;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Module jobs 32 to 48, each enabled as a user does (a bind typed in chat, or a click in the menu)
 * and driven through the game from the start command.
 */
class ModuleJobsBTest {

    /** Closes the menu and lets the HUD fade back in. */
    private static final String[] CLOSE_MENU = {"key ESCAPE", "render", "wait 300"};

    /** Where the settled menu draws each module's name. */
    private static final Map<String, int[]> MODULES = Map.ofEntries(
        Map.entry("Friends", new int[] {268, 175}), Map.entry("Target HUD", new int[] {268, 203}),
        Map.entry("Cooldown HUD", new int[] {268, 315}), Map.entry("Armor HUD", new int[] {268, 343}),
        Map.entry("Chat Bubbles", new int[] {268, 371}), Map.entry("Effect Notify", new int[] {268, 399}),
        Map.entry("UHC Overlay", new int[] {857, 315}), Map.entry("Mouse Sounds", new int[] {857, 343}),
        Map.entry("Target ESP", new int[] {1054, 315}), Map.entry("No Render", new int[] {1054, 343}),
        Map.entry("No Fire Overlay", new int[] {1054, 371}), Map.entry("Ambience", new int[] {1054, 399}),
        Map.entry("Sky Tweaks", new int[] {1054, 427}), Map.entry("Hand View Model", new int[] {1054, 455}),
        Map.entry("Swing Animation", new int[] {1054, 483}));

    /** Left edge of the setting names in the settings card of a Paint and a Misc module. */
    private static final int PAINT_CARD = 666;
    private static final int MISC_CARD = 469;

    @Test
    void targetEspRingsTheTargetAndOrbitsCubesInCubesMode() {
        // The module is switched on while the menu stays open, so the first mark waits 300 ms for
        // the fade before the second render.
        Script game = new Script().then("player Bob 0 64 3", "target Bob").then(OPEN_MENU).then(module("Target ESP", 0));
        int ring = game.mark("tick", "render", "wait 300", "render");
        // Opacity down to 10%: the ring's outline fades with it.
        int faint = game.then(module("Target ESP", 1)).then(slider(309, 0.0)).mark("render");
        // The first switch of the Paint card sits at y 173; here it changes the mode to cubes, so
        // the ring strip is gone.
        int cubes = game.then(text(PAINT_CARD, 173, 0)).mark("render");
        List<List<String>> out = game.play();
        assertTrue(world(out.get(ring)).contains("baltika_target_ring_strip lines=0 quads=72"), out.get(ring).toString());
        assertTrue(world(out.get(faint)).contains("baltika_target_ring_line lines=72 quads=0 color=#1A"), out.get(faint).toString());
        assertTrue(world(out.get(cubes)).contains("baltika_target_cube_line"), out.get(cubes).toString());
        assertFalse(world(out.get(cubes)).contains("baltika_target_ring_strip"), out.get(cubes).toString());
    }

    @Test
    void uhcOverlayDrawsListedDroppedItemsLarger() {
        Script game = new Script().then("drop totem_of_undying", "drop diamond_sword");
        int before = game.mark("render");
        int on = game.then(OPEN_MENU).then(module("UHC Overlay", 0)).mark("render");
        // The first entry of the Misc card, at y 229, takes the totem off the list, so it drops
        // back to normal size.
        int totemOff = game.then(module("UHC Overlay", 1)).then(text(MISC_CARD, 229, 0)).mark("render");
        List<List<String>> out = game.play();
        assertTrue(world(out.get(before)).contains("dropped minecraft:totem_of_undying size=1.00"), out.get(before).toString());
        // Listed items are drawn at 1.50 times their size; the sword is not listed and stays at
        // 1.00.
        assertTrue(world(out.get(on)).contains("dropped minecraft:totem_of_undying size=1.50"), out.get(on).toString());
        assertTrue(world(out.get(on)).contains("dropped minecraft:diamond_sword size=1.00"), out.get(on).toString());
        assertTrue(world(out.get(totemOff)).contains("dropped minecraft:totem_of_undying size=1.00"), out.get(totemOff).toString());
    }

    @Test
    void friendsColourAFriendUntilTheModuleIsOff() {
        Script game = new Script().then("chat .friend add Bob", "chat .bind add Friends toggle J", "player Bob 0 64 3", "target Bob")
            .then(OPEN_MENU).then(module("Target HUD", 0), module("Friends", 1))
            // A click on the edge between Ignore Friends For Combat and For Visuals switches only the first.
            .then("mouse 600 240", "click 0", CLOSE_MENU);
        // Target HUD draws the target's name, and its colour shows whether the friend is
        // recognised.
        int friend = game.mark("tick", "render");
        // Pressing the J bind turns Friends off, and the name loses the friend colour.
        int off = game.mark("key J", "tick", "render");
        List<List<String>> out = game.play();
        assertTrue(drawnColor(out.get(friend), "Bob").endsWith("78DC78"), out.get(friend).toString());
        assertFalse(drawnColor(out.get(off), "Bob").endsWith("78DC78"), out.get(off).toString());
    }

    @Test
    void chatBubblesFloatAPlayersLineAboveThemAndDropIt() {
        Script game = new Script().then("player Bob 0 64 3").then(OPEN_MENU).then(module("Chat Bubbles", 0))
            .then("key ESCAPE", "say Bob hello there");
        int shown = game.mark("tick", "render");
        // After 4200 ms the bubble has expired and no world text is drawn.
        int gone = game.mark("wait 4200", "tick", "render");
        List<List<String>> out = game.play();
        assertTrue(out.get(shown).stream().anyMatch(line -> line.startsWith("[draw] world-text \"hello there\"")), out.get(shown).toString());
        assertFalse(out.get(gone).stream().anyMatch(line -> line.startsWith("[draw] world-text")), out.get(gone).toString());
    }

    @Test
    void noRenderSwitchesHideTheirOverlayHudPartsGlowTagsAndFog() {
        Script game = new Script().then("player Bob 0 64 3", "glow Bob", "item head carved_pumpkin", "scoreboard Kills");
        int before = game.mark("render");
        // Fog is recorded in each medium while the module is still off.
        int[] wet = {game.mark("in water", "render"), game.mark("in lava", "render"), game.mark("in powder_snow", "render")};
        game.then("in air").then(OPEN_MENU).then(module("No Render", 0));
        // Enabling the module alone hides nothing; this render is asserted to match the one before
        // it.
        int enabled = game.mark("render");
        game.then(module("No Render", 1));
        // Every switch, Pumpkin Overlay to Name Tags.
        for (int y = 173; y <= 533; y += 40) {
            game.then(text(PAINT_CARD, y, 0));
        }
        // Escape closes the menu before the render, so the HUD parts that are checked are not
        // covered by it.
        int hidden = game.mark("key ESCAPE", "render");
        int[] dry = {game.mark("in water", "render"), game.mark("in lava", "render"), game.mark("in powder_snow", "render")};
        List<List<String>> out = game.play();
        // The default fog end is 48 in water, 1 in lava and 2 in powder snow; with the switches
        // on, each becomes Float.MAX_VALUE.
        String[] liquidFog = {"fogend=48.0", "fogend=1.0", "fogend=2.0"};
        for (int i = 0; i < 3; i++) {
            assertTrue(world(out.get(wet[i])).contains(liquidFog[i]), out.get(wet[i]).toString());
            assertTrue(world(out.get(dry[i])).contains("fogend=3.4028235E38"), out.get(dry[i]).toString());
        }
        assertTrue(world(out.get(wet[0])).contains("underwater.png") && !world(out.get(dry[0])).contains("underwater"), out.get(dry[0]).toString());
        for (int index : new int[] {before, enabled}) {
            List<String> lines = out.get(index);
            // The pumpkin overlay, crosshair, scoreboard title, glow outline, name label and fog
            // end 192 are all present both before and after enabling.
            assertTrue(lines.contains("[draw] sprite pumpkin_overlay x=0 y=0") && lines.contains("[draw] sprite crosshair x=632 y=352"), lines.toString());
            assertTrue(drawnColor(lines, "Kills") != null && world(lines).contains("outline Bob") && world(lines).contains("label Bob"), lines.toString());
            assertTrue(world(lines).contains("fogend=192.0"), lines.toString());
        }
        List<String> lines = out.get(hidden);
        assertFalse(lines.stream().anyMatch(line -> line.startsWith("[draw] sprite pumpkin") || line.startsWith("[draw] sprite crosshair")), lines.toString());
        assertEquals(null, drawnColor(lines, "Kills"), lines.toString());
        assertFalse(world(lines).contains("outline Bob") || world(lines).contains("label Bob"), lines.toString());
        assertTrue(world(lines).contains("fogend=3.4028235E38"), lines.toString());
    }

    @Test
    void noFireOverlayHidesOrShrinksTheFire() {
        Script game = new Script().then("fire on");
        int burning = game.mark("render");
        int hidden = game.then(OPEN_MENU).then(module("No Fire Overlay", 0)).mark("render");
        // The first switch, at y 173, shrinks the fire: the textured quads stay, but the overlay
        // entry is no longer drawn.
        int shrunk = game.then(module("No Fire Overlay", 1)).then(text(PAINT_CARD, 173, 0)).mark("render");
        List<List<String>> out = game.play();
        assertTrue(world(out.get(burning)).contains("textured(minecraft:fire) lines=0 quads=2") && world(out.get(burning)).contains("fire overlay"),
            out.get(burning).toString());
        assertFalse(world(out.get(hidden)).contains("fire"), out.get(hidden).toString());
        assertTrue(world(out.get(shrunk)).contains("textured(minecraft:fire) lines=0 quads=2") && !world(out.get(shrunk)).contains("fire overlay"),
            out.get(shrunk).toString());
    }

    @Test
    void ambienceReplacesSkyFogAndGrassColours() {
        Script game = new Script().then("chat .bind add Ambience toggle K");
        int before = game.mark("render");
        // The K bind turns the module on without opening the menu.
        int on = game.mark("key K", "render");
        int nether = game.mark("dimension nether", "render");
        int end = game.mark("dimension end", "render");
        // Custom Grass, the eleventh switch of its settings.
        int grass = game.then(OPEN_MENU).then(module("Ambience", 1)).then(text(PAINT_CARD, 573, 0)).mark("render");
        List<List<String>> out = game.play();
        assertTrue(world(out.get(before)).contains("sky=#FF6699DD") && world(out.get(before)).contains("fog=#AACCEE"), out.get(before).toString());
        assertTrue(world(out.get(on)).contains("sky=#FF9A7BFF") && world(out.get(on)).contains("fog=#C0A8FF")
            && world(out.get(on)).contains("grass=#66BB44"), out.get(on).toString());
        assertTrue(world(out.get(nether)).contains("sky=#FF6B1F2A"), out.get(nether).toString());
        assertTrue(world(out.get(end)).contains("sky=#FF2B1B47"), out.get(end).toString());
        // Flipping Custom Grass changes the grass colour away from the one shown when the module
        // was first turned on.
        assertTrue(world(out.get(grass)).contains("grass=#79C05A"), out.get(grass).toString());
    }

    @Test
    void mouseSoundsPlayAKeySoundPerClickAmplified() {
        Script game = new Script().then(OPEN_MENU).then(module("Mouse Sounds", 0), module("Mouse Sounds", 1));
        // Amplify slider to its right end (3).
        game.then("mouse " + (MISC_CARD + 344) + " " + (269 + 28), "click 0", "key ESCAPE");
        int click = game.mark("click 0");
        List<List<String>> out = game.play();
        List<String> sounds = out.get(click);
        // With amplify at 3, one click must produce exactly three key sounds.
        assertEquals(3, sounds.size(), sounds.toString());
        assertTrue(sounds.stream().allMatch(line -> line.matches("\\[sound] creamykeys:keyboards\\.cherrymx_blue_abs_2\\.key_\\d\\d volume=1\\.0 pitch=1\\.0")),
            sounds.toString());
    }

    @Test
    void noCapsLockMakesTypedLettersFollowShift() {
        Script game = new Script().then("chat .bind add NoCapsLock toggle N");
        // A bind for a module that is not in the menu is added through chat, and the letters pass
        // through unchanged until N is pressed.
        int plain = game.mark("chat HELLO");
        int on = game.mark("key N", "chat HELLO");
        int refused = game.mark("chat A\u00a7B");
        // While Shift is held, lowercase typing comes out in capitals.
        int shifted = game.mark("key LEFT_SHIFT press", "chat hello");
        List<List<String>> out = game.play();
        assertTrue(out.get(plain).contains("[send] HELLO"), out.get(plain).toString());
        assertTrue(out.get(on).contains("[send] hello"), out.get(on).toString());
        // The field still refuses what it never takes, such as the section sign.
        assertTrue(out.get(refused).contains("[send] ab"), out.get(refused).toString());
        assertTrue(out.get(shifted).contains("[send] HELLO"), out.get(shifted).toString());
    }

    @Test
    void skyTweaksFixesOrCyclesTheTimeAndOverridesTheWeather() {
        Script game = new Script().then(OPEN_MENU).then(module("Sky Tweaks", 0), module("Sky Tweaks", 1));
        // Override Time, Override Weather, then Weather from Default to Clear to Rain.
        game.then(text(PAINT_CARD, 173, 0), text(PAINT_CARD, 365, 0), text(PAINT_CARD, 405, 0), text(PAINT_CARD, 405, 0));
        // Time is fixed at 6000, and the weather set to Rain shows as rain 1.00 and thunder 0.00.
        int fixed = game.mark("tick", "render");
        // The switch at y 269 makes time cycle: two ticks take it from 6000 to 6400.
        int cycling = game.then(text(PAINT_CARD, 269, 0)).mark("tick 2", "render");
        List<List<String>> out = game.play();
        assertTrue(world(out.get(fixed)).contains("time=6000 rain=1.00 thunder=0.00"), out.get(fixed).toString());
        assertTrue(world(out.get(cycling)).contains("time=6400 "), out.get(cycling).toString());
    }

    @Test
    void snapTapLetsTheLastOfTwoOppositeKeysWin() {
        // Holding W and S together for five ticks leaves the player at z 0.
        Script game = new Script().then("key W press", "key S press", "tick 5");
        int both = game.mark("status");
        game.then("key W release", "key S release", "chat .bind add SnapTap toggle V", "key V", "key W press", "key S press", "tick 5");
        int back = game.mark("status");
        // Releasing S lets W win, and five ticks forward bring z back to 0; the pattern also
        // accepts -0.00 from rounding.
        int forward = game.mark("key S release", "tick 5", "status");
        List<List<String>> out = game.play();
        assertTrue(out.get(both).get(0).startsWith("[status] pos=0.00,64.00,0.00 "), out.get(both).toString());
        // With Snap Tap on, S was pressed last and wins, moving the player to z -1.00 after five
        // ticks.
        assertTrue(out.get(back).get(0).startsWith("[status] pos=0.00,64.00,-1.00 "), out.get(back).toString());
        assertTrue(out.get(forward).get(0).matches("\\[status] pos=0\\.00,64\\.00,-?0\\.00 .*"), out.get(forward).toString());
    }

    @Test
    void handViewModelMovesScalesAndHidesHandsAndStopsFoodSwing() {
        Script game = new Script().then(OPEN_MENU).then(module("Hand View Model", 0), module("Hand View Model", 1));
        int plain = game.mark("render");
        // Main Pos X to 1, Main Rot Z to 60, Main Scale to 3.
        game.then(slider(173, 0.75), slider(453, 1.0), slider(509, 1.0));
        int moved = game.mark("render");
        // Scrolled down: Hide Hands, Old Animations and Disable Food Swing; then a golden apple comes into the hand and swings.
        game.then("scroll -10", "render").then(text(PAINT_CARD, 557, 0), text(PAINT_CARD, 597, 0), text(PAINT_CARD, 637, 0));
        // Escape closes the menu before click 0 so the click swings the arm instead of hitting the
        // menu.
        int food = game.mark("item 0 golden_apple", "key ESCAPE", "click 0", "tick", "render");
        List<List<String>> out = game.play();
        assertTrue(world(out.get(plain)).contains("hand right pos=0.56,-0.52,-0.72 rot=0,0,0 scale=1.00"), out.get(plain).toString());
        assertTrue(world(out.get(moved)).contains("hand right pos=3.19,0.67,-2.16 rot=0,0,60 scale=3.00"), out.get(moved).toString());
        // No bare hand, no re-equip bob and no swing: the apple sits where the hand was while the arm swings.
        assertFalse(world(out.get(food)).contains("hand right"), out.get(food).toString());
        assertTrue(world(out.get(food)).contains("swing progress=0.17 duration=6; held minecraft:golden_apple right pos=3.19,0.67,-2.16 rot=0,0,60 scale=3.00"),
            out.get(food).toString());
    }

    @Test
    void swingAnimationPosesTheSwordSwingAndStretchesIt() {
        Script game = new Script().then("item 0 diamond_sword", "click 0", "tick");
        int vanilla = game.mark("render");
        game.then(OPEN_MENU).then(module("Swing Animation", 0), module("Swing Animation", 1), "key ESCAPE");
        // The six ticks let the earlier swing end so that click 0 starts a fresh one; 0.17 is
        // about one tick of a 6-tick swing.
        int swipe = game.mark("tick 6", "click 0", "tick", "render");
        // Swing Duration to its right end (4 times as long).
        game.then(OPEN_MENU).then(slider(269, 1.0), "key ESCAPE");
        // At four times 6 the swing lasts 24 ticks, so one tick is about 0.04 of it.
        int slow = game.mark("tick 6", "click 0", "tick", "render");
        // Only Swing: the sword rests at the base offset and takes the pose only while it swings.
        int rest = game.then(OPEN_MENU).then(text(PAINT_CARD, 325, 0), "key ESCAPE").mark("tick 24", "render");
        int swinging = game.mark("click 0", "tick", "render");
        List<List<String>> out = game.play();
        assertTrue(world(out.get(vanilla)).contains("swing progress=0.17 duration=6; held minecraft:diamond_sword right pos=0.49,-0.49,-0.75 rot=-13,-3,-1"),
            out.get(vanilla).toString());
        assertTrue(world(out.get(swipe)).contains("swing progress=0.17 duration=6; held minecraft:diamond_sword right pos=0.56,-0.32,-0.72 rot="),
            out.get(swipe).toString());
        assertTrue(world(out.get(slow)).contains("swing progress=0.04 duration=24"), out.get(slow).toString());
        assertTrue(world(out.get(rest)).contains("held minecraft:diamond_sword right pos=0.56,-0.52,-0.72 rot=0,0,0"), out.get(rest).toString());
        assertTrue(world(out.get(swinging)).contains("held minecraft:diamond_sword right pos=0.56,-0.32,-0.72 rot="), out.get(swinging).toString());
    }

    @Test
    void effectsHidesTheVanillaIconsAndListsTheEffects() {
        Script game = new Script().then("effect speed 30", "chat .bind add Effects toggle H");
        int vanilla = game.mark("render");
        int own = game.mark("key H", "render");
        List<List<String>> out = game.play();
        // The default effect icon is drawn at the top right at 1258, 4; with the module on, no
        // effect sprite remains.
        assertTrue(out.get(vanilla).contains("[draw] sprite effect/Speed x=1258 y=4"), out.get(vanilla).toString());
        assertFalse(out.get(own).stream().anyMatch(line -> line.startsWith("[draw] sprite effect/")), out.get(own).toString());
        assertTrue(drawnColor(out.get(own), "Effects") != null && drawnColor(out.get(own), "Speed") != null
            && drawnColor(out.get(own), "0:30") != null, out.get(own).toString());
    }

    @Test
    void effectNotifyWarnsBeforeABeneficialEffectEndsAndWhenItHasEnded() {
        Script game = new Script().then(OPEN_MENU).then(module("Effect Notify", 0), CLOSE_MENU, "effect speed 3", "effect poison 3");
        // Icons queued in one frame are drawn after the HUD of the next.
        int running = game.mark("tick", "render", "render");
        // Sixty ticks outlast the 3-second effects, and the ended warning shows in its own colour.
        int ended = game.mark("tick 60", "render", "render");
        List<List<String>> out = game.play();
        assertTrue(drawnColor(out.get(running), "Speed 3s") != null, out.get(running).toString());
        // Poison is harmful, so it gets no warning before it ends.
        assertEquals(null, drawnColor(out.get(running), "Poison 3s"), out.get(running).toString());
        assertTrue(drawnColor(out.get(ended), "Speed").endsWith("FF6B6B"), out.get(ended).toString());
        // Exactly one effect sprite, the Speed icon, is drawn at y 354 in both frames.
        for (int index : new int[] {running, ended}) {
            assertEquals(List.of("[draw] sprite effect/Speed x=654 y=354"),
                out.get(index).stream().filter(line -> line.matches("\\[draw] sprite effect/.* y=354")).toList(), out.get(index).toString());
        }
    }

    @Test
    void cooldownAndArmorHudsListCooldownsAndWornArmour() {
        Script game = new Script().then(OPEN_MENU).then(module("Cooldown HUD", 0), module("Armor HUD", 0), CLOSE_MENU)
            .then("item 0 ender_pearl 4", "cooldown ender_pearl 40", "item head diamond_helmet", "item feet diamond_boots");
        int shown = game.mark("render");
        int later = game.mark("tick 20", "render");
        List<List<String>> out = game.play();
        List<String> lines = out.get(shown);
        // The diamond helmet and boots show full durability, 363 and 429, and the 40-tick pearl
        // cooldown shows as 2.0s.
        for (String text : new String[] {"Cooldowns", "Ender Pearl", "2.0s", "Armor", "Diamond Helmet", "363/363", "Diamond Boots", "429/429"}) {
            assertTrue(drawnColor(lines, text) != null, text + " " + lines);
        }
        // Twenty ticks later the same cooldown shows 1.0s, at 20 ticks per second.
        assertTrue(drawnColor(out.get(later), "1.0s") != null, out.get(later).toString());
    }

    @Test
    void menuFrameCapOf60IsLifted() {
        List<List<String>> out = new Script().then("menu", "render").then("fps").play();
        // Index 2 holds the output of fps, the third command given, and it reports 120 while the
        // menu is open.
        assertEquals(List.of("[fps] 120"), out.get(2));
    }

    /** With the settled menu open: clicks a module's name (0 toggles it, 1 shows its settings). */
    private static String[] module(String name, int button) {
        // An unknown name makes at null and throws.
        int[] at = MODULES.get(name);
        return text(at[0], at[1], button);
    }

    /** Clicks the text drawn at x, y (its baseline). */
    private static String[] text(int x, int y, int button) {
        // The click lands 10 pixels right of the text start and 5 pixels above the baseline,
        // inside the glyphs.
        return new String[] {"mouse " + (x + 10) + " " + (y - 5), "click " + button};
    }

    /** Sets the slider of a Paint module's setting whose name is drawn at the height y to the fraction of its range. */
    private static String[] slider(int y, double fraction) {
        // The track starts at PAINT_CARD, is 344 pixels long and sits 28 pixels below the setting
        // name; fractions 0 and 1 hit its two ends.
        return new String[] {"mouse " + Math.round(PAINT_CARD + fraction * 344) + " " + (y + 28), "click 0"};
    }

    /** The colour of the first drawn text, null when it was not drawn. */
    private static String drawnColor(List<String> lines, String text) {
        // The match needs the exact text in quotes followed by a space, so Speed does not match
        // Speed 3s; the part after the last # is returned.
        return lines.stream().filter(line -> line.startsWith("[draw] text \"" + text + "\" "))
            .map(line -> line.substring(line.lastIndexOf('#') + 1)).findFirst().orElse(null);
    }
}
