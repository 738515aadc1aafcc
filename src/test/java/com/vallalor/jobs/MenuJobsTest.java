package com.vallalor.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.vallalor.testing.GameHarness.OPEN_MENU;
import static com.vallalor.testing.GameHarness.drawn;

import com.vallalor.testing.GameHarness;
import com.vallalor.testing.GameHarness.Script;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Jobs 8 to 13 (click-GUI menu, Menu module, configs page, macros, HUD panels, HUD dragging)
 * driven through the game as typed from the start command. Positions are those `render` prints.
 */
class MenuJobsTest {

    /**
     * The groups are the left x, the right x, and the RGB after the two alpha digits, and a fill's
     * width is x2 - x1.
     */
    private static final Pattern FILL = Pattern.compile("\\[fill] x1=(\\d+) y1=\\d+ x2=(\\d+) y2=\\d+ color=#..(\\w{6})");

    @Test
    void menuTogglesModulesEditsSettingsBindsKeysAndPicksColours() {
        List<List<String>> out = new Script().then(OPEN_MENU,
            // 4-7: Low Health Alert on (left click), its settings shown (right click)
            "mouse 683 171", "click", "click 1", "render",
            // 8-11: Threshold slider to 8 hearts, Sound Notification switched off
            "mouse 1127 200", "click", "mouse 1000 316", "click",
            // 12-15: the Key button's bind popup takes K; Escape closes only the popup
            "mouse 1100 133", "click", "key K", "key ESCAPE",
            // 16-21: FPS HUD on; Menu's settings; its Client Color row opens the picker
            "mouse 290 255", "click", "mouse 290 143", "click 1", "mouse 700 220", "click",
            // 22-28: hue, then full saturation and brightness; moving the mouse leaves the camera still
            "mouse 969 253", "click", "mouse 946 253", "click", "mouse 900 500", "render", "status",
            // 29-34: Escape closes the menu and locks the cursor: the mouse turns the player again
            "key ESCAPE", "wait 300", "render", "mouse 740 360", "render", "status",
            // 35-39: K turns the alert off and on
            "key K", "health 14", "tick", "key K", "tick").play();

        for (String name : List.of("Player", "Client", "Movement", "Combat", "Misc", "Paint", "Low Health Alert", "FPS HUD", "Fullbright")) {
            assertTrue(drawn(out.get(3), name), name);
        }
        // The module's text is grey while it is off and turns to the client colour once it is
        // switched on.
        assertTrue(out.get(3).stream().anyMatch(line -> line.startsWith("[draw] text \"Low Health Alert\"") && line.endsWith("#FFB0B0B0")));
        assertTrue(out.get(7).stream().anyMatch(line -> line.startsWith("[draw] text \"Low Health Alert\"") && line.endsWith("#FFEDE7D6")));
        assertTrue(drawn(out.get(7), "Threshold (Hearts)"));
        assertTrue(drawn(out.get(7), "Warns you when your health drops below a configurable amount."), "the hovered module's description");

        // substring(13, 22) skips '[draw] text "' and keeps the nine characters "#FF" plus six hex
        // digits.
        String picked = out.get(27).stream().filter(line -> line.matches("\\[draw] text \"#FF[0-9A-F]{6}\".*")).findFirst().orElseThrow().substring(13, 22);
        // The picked colour must differ from the default client colour.
        assertNotEquals("#FFEDE7D6", picked);
        // The first status line shows yaw still 0 although the mouse moved while the menu was
        // open.
        assertTrue(out.get(28).get(0).contains("yaw=0.0"), out.get(28).toString());
        assertFalse(drawn(out.get(31), "Low Health Alert"));
        // Once the menu is closed, FPS HUD's number is drawn in the picked colour.
        assertTrue(out.get(31).stream().anyMatch(line -> line.matches("\\[draw] text \"\\d+\".*") && line.endsWith("color=" + picked)), out.get(31).toString());
        // With the cursor locked, the move at step 32 turned the player.
        assertFalse(out.get(34).get(0).contains("yaw=0.0"), out.get(34).toString());

        // At health 14, which is 7 hearts and below the threshold of 8, the alert that K switched
        // off stays silent at 37, and after K again the tick at 39 warns.
        assertFalse(out.get(37).stream().anyMatch(line -> line.contains("[LowHealth]")));
        assertEquals(List.of("[chat] [LowHealth] Health low: 7.0 hearts"), out.get(39));
    }

    @Test
    void menuModuleScalesTheMenuDropsItsOpeningAnimationsAndSwitchesTheLanguage() {
        List<List<String>> out = new Script().then(OPEN_MENU,
            // 4-10: Menu's settings; Menu Scale to 0.75, reached over the next frames
            "mouse 290 143", "click 1", "mouse 553 280", "click", "render", "wait 300", "render",
            // 11-18 (at scale 0.75): Fade and Scale unticked, Language to Russian, Safe Leave on
            "mouse 545 406", "click", "mouse 545 426", "click", "mouse 700 225", "click", "mouse 820 302", "click",
            // 19-23: Right Shift closes and opens it without animation; Item Scroller hovered
            "key RIGHT_SHIFT", "render", "key RIGHT_SHIFT", "mouse 250 205", "render",
            // 24-27: Safe Leave asks in Russian
            "key ESCAPE", "bossbar PvP Mode", "chat /hub", "render").play();

        assertFalse(drawn(out.get(1), "Player"), "the fade starts invisible");
        // At scale 1, Player is at (68, 116), and scaled by 0.75 about (640, 360) that gives 640 -
        // 572 * 0.75 = 211 and 360 - 244 * 0.75 = 177.
        assertTrue(out.get(3).contains("[draw] text \"Player\" x=68 y=116 color=#FFF3F3F3"));
        // Scaled by 0.75 about the screen centre (640, 360).
        assertTrue(out.get(10).contains("[draw] text \"Player\" x=211 y=177 color=#FFF3F3F3"), out.get(10).toString());
        // With the animations unticked, Player is gone in the frame right after closing, and at
        // 23, reopened, it is already at its final place.
        assertFalse(drawn(out.get(20), "Player"));
        assertTrue(out.get(23).contains("[draw] text \"Player\" x=211 y=177 color=#FFF3F3F3"), out.get(23).toString());
        // The hovered Item Scroller's description appears in Russian after the language switch.
        assertTrue(drawn(out.get(23), "Убирает задержку при перетаскивании предметов в инвентаре."), out.get(23).toString());
        assertTrue(drawn(out.get(27), "Безопасный выход"), out.get(27).toString());

        // FPS HUD on, Menu's settings; Menu Blur, then HUD Blur, switched off: the menu's, then the HUD's, backdrop goes.
        Script game = new Script().then(OPEN_MENU, "mouse 290 255", "click", "mouse 290 143", "click 1");
        // The marked indices are read below as lists of recorded fills.
        int menuOn = game.mark("render", "fills");
        int menuOff = game.mark("mouse 700 316", "click", "render", "fills");
        int hudOn = game.mark("key ESCAPE", "wait 300", "render", "fills");
        int hudOff = game.then(OPEN_MENU).mark("mouse 700 356", "click", "key ESCAPE", "wait 300", "render", "fills");
        out = game.play();
        // #80000000 is the menu's backdrop and #0D000000 the HUD's, and each must be drawn while
        // its blur is on and be gone once it is off.
        assertTrue(filled(out.get(menuOn), "#80000000") && !filled(out.get(menuOff), "#80000000"), out.get(menuOff).toString());
        assertTrue(filled(out.get(hudOn), "#0D000000") && !filled(out.get(hudOff), "#0D000000"), out.get(hudOff).toString());
    }

    @Test
    void configsPageSavesExportsResetsImportsCreatesLoadsAndDeletes() throws Exception {
        Path dir = GameHarness.freshConfigDir();
        List<List<String>> out = new Script().then(OPEN_MENU,
            // 4-8: FPS HUD on, Configs page
            "mouse 290 255", "click", "mouse 370 70", "click", "render",
            // 9-14: Save, Export
            "mouse 720 170", "click", "render", "mouse 590 275", "click", "clipboard",
            // 15-20: Reset, Import
            "mouse 850 275", "click", "render", "mouse 720 275", "click", "render",
            // 21-25: a new config named Duel
            "mouse 600 225", "click", "type Duel", "key ENTER", "render",
            // 26-30: Default picked and loaded
            "mouse 200 170", "click", "mouse 590 170", "click", "render",
            // 31-36: the active Default deleted, so the first left is loaded
            "mouse 850 170", "click", "render", "key ESCAPE", "wait 300", "render").play(dir);

        assertTrue(drawn(out.get(8), "Default  (active)"));
        assertTrue(drawn(out.get(8), "Selected: Default  (unsaved changes)"));
        assertTrue(drawn(out.get(11), "Saved Default"));
        // The first line of the clipboard step holds the exported share code.
        assertTrue(out.get(14).get(0).startsWith("[clipboard] BLTK-2-"), out.get(14).toString());
        assertTrue(drawn(out.get(17), "Reset to defaults"));
        // Default already exists, so the imported code arrives as "Default (1)" and becomes
        // active.
        assertTrue(drawn(out.get(20), "Imported Default (1)"));
        assertTrue(drawn(out.get(20), "Default (1)  (active)"));
        assertTrue(drawn(out.get(25), "Created Duel"));
        assertTrue(drawn(out.get(25), "Duel  (active)"));
        assertTrue(drawn(out.get(30), "Loaded Default"));
        assertTrue(drawn(out.get(30), "Default  (active)"));
        assertTrue(drawn(out.get(33), "Deleted Default"));
        assertTrue(drawn(out.get(33), "Default (1)  (active)"));
        // The imported share code had FPS HUD on; the factory defaults do not.
        assertTrue(drawn(out.get(36), "FPS"));
        // The imported "Default (1)" is still there and active after a restart.
        assertTrue(drawn(new Script().then(OPEN_MENU, "mouse 370 70", "click", "render").play(dir).get(6), "Default (1)  (active)"));
        // Names starting with "__" are state files such as __baltika_state.json and are left out
        // of the list.
        try (Stream<Path> files = Files.list(dir.resolve("baltika/configs"))) {
            assertEquals(List.of("Default (1).json", "Duel.json"),
                files.map(file -> file.getFileName().toString()).filter(name -> !name.startsWith("__")).sorted().toList());
        }
    }

    @Test
    void macroMadeOnTheMacrosPageSurvivesARestartAndSendsItsText() {
        Path dir = GameHarness.freshConfigDir();
        List<List<String>> out = new Script().then(OPEN_MENU,
            // 4-6: Macros page (laid out by its first frame)
            "mouse 250 70", "click", "render",
            // 7-18: Greet, "hello there", bound to H
            "mouse 700 215", "click", "type Greet", "mouse 700 310", "click", "type hello there",
            "mouse 700 402", "click", "key H", "mouse 1010 594", "click", "render",
            // 19-35: New Macro: Home, "/home base", bound to H (Greet's), then to J; H pressed in the menu
            "mouse 130 268", "click", "mouse 700 215", "click", "type Home", "mouse 700 310", "click", "type /home base",
            "mouse 700 402", "click", "key H", "render", "mouse 700 402", "click", "key J", "mouse 1010 594", "click",
            // 36-39
            "key H", "key ESCAPE", "key H", "key J").play(dir);

        assertTrue(drawn(out.get(18), "Macro created"));
        assertTrue(drawn(out.get(18), "Greet"));
        // Step 30 is the render after H was given to Home while Greet still held it.
        assertTrue(drawn(out.get(30), "This key combination is already used."), out.get(30).toString());
        // Step 36 is H pressed with the menu still open.
        assertTrue(out.get(36).isEmpty(), "a macro fired inside the menu");
        // After Escape, H sends Greet's text and J sends Home's, since Home was rebound to J.
        assertEquals(List.of("[send] hello there"), out.get(38));
        assertEquals(List.of("[send] /home base"), out.get(39));

        // After a restart: H still sends; Greet switched off on the macros page no longer does.
        out = new Script().then("key H", OPEN_MENU, "mouse 250 70", "click", "render",
            "mouse 385 345", "click", "key ESCAPE", "key H", "key J").play(dir);
        // H here comes before the menu opens, so the bind was loaded at start.
        assertEquals(List.of("[send] hello there"), out.get(0));
        assertTrue(drawn(out.get(7), "Greet"));
        assertTrue(drawn(out.get(7), "Home"));
        // With Greet switched off, H sends nothing.
        assertTrue(out.get(11).isEmpty(), out.get(11).toString());
        assertEquals(List.of("[send] /home base"), out.get(12));
    }

    @Test
    void hudPanelsDrawTheirValuesAndHideBehindScreensButChat() {
        List<List<String>> out = new Script().then(OPEN_MENU,
            // 4-12: Target HUD, Ping HUD, FPS HUD and Coordinates HUD on, menu closed
            "mouse 290 199", "click", "mouse 290 227", "click", "mouse 290 255", "click", "mouse 290 283", "click", "key ESCAPE",
            // 13-18: moved, turned west, Bob (at half health) in the crosshair, a ping of 87 ms
            "pos 120.5 70 -340", "look 90 0", "player Bob 118 70 -340", "hurt Bob 10", "target Bob", "ping 87",
            // 19-26: a second later, two frames behind the inventory, then the panels' first frame; the Target HUD fades in over the frames
            "wait 1000", "inventory", "render", "render", "key ESCAPE", "render", "wait 400", "render", "fills",
            // 28-33: the inventory hides the panels, chat does not
            "inventory", "render", "key ESCAPE", "key T", "render", "key ESCAPE",
            // 34-37: the open menu fades them out
            "key RIGHT_SHIFT", "render", "wait 300", "render").play();

        // FPS HUD's first frame shows the frames drawn in the last second: three.
        assertTrue(out.get(24).contains("[draw] text \"3\" x=181 y=74 color=#FFEDE7D6"), out.get(24).toString());
        // Step 26 is the render after the 400 ms wait, once the Target HUD has faded in.
        List<String> frame = out.get(26);
        for (String[] pair : List.of(new String[] {"Ping", "87ms"}, new String[] {"XYZ", "120.5, 70.0, -340.0"},
                new String[] {"Facing", "West"}, new String[] {"Dimension", "Overworld"}, new String[] {"Name", "Bob"}, new String[] {"Status", "Winning"})) {
            assertTrue(drawn(frame, pair[0]) && drawn(frame, pair[1]), pair[0] + " " + pair[1] + "\n" + frame);
        }
        // The health bar: the widest fill in the client colour is half the bar's background.
        assertEquals(widest(out.get(27), "333333") / 2, widest(out.get(27), "EDE7D6"), out.get(27).toString());

        // Step 29 is behind the inventory, 32 is with chat open, and 37 is after the menu's
        // fade-out.
        assertFalse(drawn(out.get(29), "FPS"));
        assertTrue(drawn(out.get(32), "FPS"));
        assertFalse(drawn(out.get(37), "FPS"));
    }

    @Test
    void hudPanelIsDraggedInChatAndKeptInTheSavedConfig() throws Exception {
        Path dir = GameHarness.freshConfigDir();
        List<List<String>> out = new Script().then(OPEN_MENU,
            // 4-8: FPS HUD on
            "mouse 290 255", "click", "key ESCAPE", "wait 300", "render",
            // 9-13: without chat a drag moves nothing
            "mouse 130 75", "click 0 press", "mouse 300 300", "click 0 release", "render",
            // 14-21: in chat the panel follows the cursor while the button is held; the wheel over it scales it
            "key T", "mouse 130 75", "click 0 press", "mouse 600 400", "render", "click 0 release", "scroll 1", "render",
            // 22-30: saved on the configs page
            "key ESCAPE", OPEN_MENU, "mouse 370 70", "click", "mouse 720 170", "click").play(dir);

        // The panel's text starts at (124, 74), and the drag outside chat leaves it there.
        assertTrue(out.get(8).contains("[draw] text \"FPS\" x=124 y=74 color=#E6CBD5E1"), out.get(8).toString());
        assertTrue(out.get(13).contains("[draw] text \"FPS\" x=124 y=74 color=#E6CBD5E1"), out.get(13).toString());
        // The cursor moved from (130, 75) to (600, 400), so the text moves by 470 and 325, from
        // (124, 74) to (594, 399).
        assertTrue(out.get(18).contains("[draw] text \"FPS\" x=594 y=399 color=#E6CBD5E1"), out.get(18).toString());
        // The wheel step changes only the scale, not where the text is drawn.
        assertTrue(out.get(21).contains("[draw] text \"FPS\" x=594 y=399 color=#E6CBD5E1"), out.get(21).toString());

        JsonObject config = JsonParser.parseString(Files.readString(dir.resolve("baltika/configs/Default.json"))).getAsJsonObject();
        JsonObject layout = config.getAsJsonObject("data").getAsJsonObject("draggables").getAsJsonObject("module.fps_hud");
        // The layout is saved as fractions of the 1280 by 720 screen: 582 / 1280 and 387 / 720,
        // the panel's corner 12 left of and 12 above its text.
        assertEquals(582f / 1280f, layout.get("x").getAsFloat(), 1e-4f);
        assertEquals(387f / 720f, layout.get("y").getAsFloat(), 1e-4f);
        // One wheel notch left the scale at 1.05.
        assertEquals(1.05f, layout.get("scale").getAsFloat(), 1e-4f);

        // A new run reads the layout back from the saved config.
        assertTrue(GameHarness.playEach(dir, "render").get(0).contains("[draw] text \"FPS\" x=594 y=399 color=#E6CBD5E1"));
    }

    /** Whether a recorded fill has the given colour. */
    private static boolean filled(List<String> fills, String color) {
        return fills.stream().anyMatch(line -> line.endsWith("color=" + color));
    }

    /** The width of the widest recorded fill whose colour, alpha aside, is the given RGB. */
    private static int widest(List<String> fills, String rgb) {
        int widest = 0;
        for (String line : fills) {
            Matcher matcher = FILL.matcher(line);
            if (matcher.matches() && matcher.group(3).equals(rgb)) {
                widest = Math.max(widest, Integer.parseInt(matcher.group(2)) - Integer.parseInt(matcher.group(1)));
            }
        }
        return widest;
    }
}
