/*
 * Drives client modules through scripted game sessions and checks the output lines the harness
 * records. Most tests enable a module with toggle, which opens the menu, clicks the module's name
 * at its MODULES position, closes the menu and waits for the fade, so every position assumes the
 * settled menu layout. A test chains commands with then and mark, and then runs everything once
 * with play. The int that mark returns picks out the output of just that mark's commands, so each
 * assertion sees only what those commands produced.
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
 * Module jobs 14 to 31, each module switched on by a click in the menu as a user does, then driven
 * through the game from the start command.
 */
class ModuleJobsATest {

    /** Where the settled menu draws each module's name. */
    private static final Map<String, int[]> MODULES = Map.ofEntries(
        Map.entry("Item Scroller", new int[] {72, 147}), Map.entry("FTHelper", new int[] {72, 175}),
        Map.entry("Trajectory Preview", new int[] {72, 203}), Map.entry("Auto Sprint", new int[] {465, 147}),
        Map.entry("Shift Tap", new int[] {661, 147}), Map.entry("Low Health Alert", new int[] {661, 175}),
        Map.entry("Freelook", new int[] {857, 147}), Map.entry("Cooldowns", new int[] {857, 175}),
        Map.entry("Lock Slot", new int[] {857, 203}), Map.entry("Name Protect", new int[] {857, 231}),
        Map.entry("Item Highlight", new int[] {857, 259}), Map.entry("Safe Leave", new int[] {857, 287}),
        Map.entry("Hit Color", new int[] {1054, 147}), Map.entry("Aspect Ratio", new int[] {1054, 175}),
        Map.entry("Fullbright", new int[] {1054, 203}), Map.entry("Armor Durability", new int[] {1054, 231}),
        Map.entry("Block Overlay", new int[] {1054, 259}), Map.entry("Hitbox Overlay", new int[] {1054, 287}));

    @Test
    void shiftTapSneaksDuringAFallingJumpHitOnlyOnTheNamedServers() {
        // Placed six blocks above the ground at 64, the player is falling after three ticks when
        // it presses attack on the targeted player; in singleplayer the module must leave sneaking
        // off.
        Script s = new Script().then(toggle("Shift Tap")).then("player Bob 0 64 2", "target Bob", "pos 0 70 0", "tick 3", "click 0 press", "tick 2");
        int singleplayer = s.mark("status");
        // The button is released before the server switch so that the repeated falling hit starts
        // with a fresh press.
        s.then("click 0 release", "server mc.funtime.su", "pos 0 70 0", "tick 3", "click 0 press", "tick 2");
        int server = s.mark("status");
        // Two more ticks with the button still held must end the sneak again, so the module sneaks
        // only briefly for each hit.
        int released = s.mark("tick 2", "status");
        List<List<String>> out = s.play();
        assertTrue(out.get(singleplayer).get(0).endsWith("sneaking=false"), out.get(singleplayer).toString());
        assertTrue(out.get(server).get(0).endsWith("sneaking=true"), out.get(server).toString());
        assertTrue(out.get(released).get(0).endsWith("sneaking=false"), out.get(released).toString());
    }

    @Test
    void lowHealthAlertWarnsOncePerDipAndIsThrottled() {
        Script s = new Script().then(toggle("Low Health Alert"));
        // Health 7 is reported as 3.5 hearts (7 / 2), followed by an alert sound line.
        int low = s.mark("health 7", "tick");
        // Dropping further to 6 within the same dip produces no output at all.
        int sameDip = s.mark("health 6", "tick");
        // Rising to 12 ends the dip, but falling back to 6 a tick later is still silent because
        // the warning is throttled.
        int throttled = s.mark("health 12", "tick", "health 6", "tick");
        // Two hundred ticks later the throttle has passed and the dip that is still open is
        // reported at 3.0 hearts.
        int again = s.mark("tick 200");
        List<List<String>> out = s.play();
        assertEquals("[chat] [LowHealth] Health low: 3.5 hearts", out.get(low).get(0));
        assertTrue(out.get(low).get(1).startsWith("[sound] minecraft:alert "), out.get(low).toString());
        assertEquals(List.of(), out.get(sameDip));
        assertEquals(List.of(), out.get(throttled));
        assertTrue(out.get(again).contains("[chat] [LowHealth] Health low: 3.0 hearts"), out.get(again).toString());
    }

    @Test
    void hitColorTintsTheHurtFlashInTheChosenColour() {
        Script s = new Script().then("player Bob 3 64 0");
        // Hurting the player before the module is on records the default tint string that the
        // tinted one is compared against.
        int vanilla = s.mark("hurt Bob 2", "render");
        int tinted = s.then(toggle("Hit Color")).mark("hurt Bob 2", "tick", "render");
        List<List<String>> out = s.play();
        assertTrue(world(out.get(vanilla)).contains("hurt Bob tint=#B2FF0000"), out.get(vanilla).toString());
        assertTrue(world(out.get(tinted)).contains("hurt Bob tint=#00FF0000"), out.get(tinted).toString());
    }

    @Test
    void autoSprintSprintsWhileMovingForward() {
        Script s = new Script();
        // With W held for one tick and no module, the player moves 0.20 along z without sprinting.
        int walking = s.mark("key W press", "tick", "status");
        // W is released before the toggle so that the next press is a new one; two ticks then
        // reach 0.68 with sprinting on.
        int sprinting = s.then("key W release").then(toggle("Auto Sprint")).mark("key W press", "tick", "tick", "status");
        List<List<String>> out = s.play();
        assertEquals(List.of("[status] pos=0.00,64.00,0.20 yaw=0.0 pitch=0.0 sprinting=false sneaking=false"), out.get(walking));
        assertEquals(List.of("[status] pos=0.00,64.00,0.68 yaw=0.0 pitch=0.0 sprinting=true sneaking=false"), out.get(sprinting));
    }

    @Test
    void itemScrollerQuickMovesDraggedSlotsAndThrowsEveryStackOfTheItem() {
        // Shift is held and the button is pressed over slot 9 at 568, 369; inventory slots sit 18
        // pixels apart.
        Script s = new Script().then(toggle("Item Scroller")).then("item 9 apple 5", "item 10 apple 3", "item 11 gold_ingot", "item 20 apple 2",
            "inventory", "key LEFT_SHIFT press", "mouse 568 369", "click 0 press");
        // Dragging 18 pixels right reaches slot 10, and this single move must emit exactly one
        // quick-move click.
        int drag = s.mark("mouse 586 369");
        // Slots 9 and 10 went to the hotbar (0 and 1); Shift+Ctrl+Q over slot 20 throws every apple stack.
        int throwAll = s.then("click 0 release", "mouse 604 387", "key LEFT_CONTROL press").mark("key Q");
        List<List<String>> out = s.play();
        assertEquals(List.of("[click] slot=10 button=1 action=field_7794"), out.get(drag));
        // The apples that were quick-moved now sit in hotbar slots 0 and 1, and they are thrown
        // along with slot 20.
        for (int slot : new int[] {0, 1, 20}) {
            assertTrue(out.get(throwAll).contains("[click] slot=" + slot + " button=1 action=field_7795"), out.get(throwAll).toString());
        }
        // The gold ingot in slot 11 is a different item, so it must not be thrown.
        assertFalse(out.get(throwAll).contains("[click] slot=11 button=1 action=field_7795"), out.get(throwAll).toString());
    }

    @Test
    void ftHelperDrawsTheItemsCircleRedWithAnEnemyAndInTheFriendColourWithAFriend() {
        Script s = new Script().then(toggle("FTHelper")).then("item 0 sugar");
        // With the sugar in slot 0 and no other player nearby, the circle is drawn with 90 lines
        // in its default colour.
        int alone = s.mark("render");
        int enemy = s.mark("player Bob 3 64 0", "render");
        // Adding the same player as a friend through chat switches the circle to the friend
        // colour.
        int friend = s.mark("chat .friend add Bob", "render");
        // Holding netherite scrap draws a 12-line shape instead; even with a second player present
        // the friend colour is still expected.
        int scrap = s.mark("item 0 netherite_scrap", "player Eve 5 64 0", "render");
        List<List<String>> out = s.play();
        assertTrue(world(out.get(alone)).contains("fthelper_lines lines=90 quads=0 color=#C8FFC878"), out.get(alone).toString());
        assertTrue(world(out.get(enemy)).contains("fthelper_lines lines=90 quads=0 color=#FFFF0000"), out.get(enemy).toString());
        assertTrue(world(out.get(friend)).contains("fthelper_lines lines=90 quads=0 color=#C878DC78"), out.get(friend).toString());
        assertTrue(world(out.get(scrap)).contains("fthelper_lines lines=12 quads=0 color=#C878DC78"), out.get(scrap).toString());
    }

    @Test
    void trajectoryPreviewDrawsTheHeldProjectilesPathAndMarksThePlayerItWouldHit() {
        Script s = new Script().then(toggle("Trajectory Preview"));
        // A sword is not a projectile, so no path lines may be drawn.
        int sword = s.mark("item 0 diamond_sword", "render");
        int bow = s.mark("item 0 bow", "render");
        // A player straight ahead at z 10 cuts the path to 16 lines and changes its colour, which
        // marks the hit.
        int target = s.mark("player Bob 0 64 10", "render");
        List<List<String>> out = s.play();
        assertFalse(world(out.get(sword)).contains("world_lines"), out.get(sword).toString());
        assertTrue(world(out.get(bow)).contains("world_lines_depth_200 lines=21 quads=0 color=#FFFFFFFF"), out.get(bow).toString());
        assertTrue(world(out.get(target)).contains("world_lines_depth_200 lines=16 quads=0 color=#FFFF5555"), out.get(target).toString());
    }

    @Test
    void freelookTurnsTheCameraWhileThePlayerKeepsFacing() {
        // Alt is held before the mouse moves 200 pixels to the right, so only the camera turns.
        Script s = new Script().then(toggle("Freelook")).then("key LEFT_ALT press", "render", "mouse 840 360", "render", "render", "render", "render");
        int held = s.mark("camera");
        int facing = s.mark("status");
        // Releasing Alt and rendering once snaps the camera back to yaw 0 and distance 0.
        int released = s.then("key LEFT_ALT release", "render").mark("camera");
        // Without Alt, moving the mouse 100 pixels left turns the player itself, to yaw -15.0.
        int turned = s.then("mouse 740 360", "render").mark("status");
        List<List<String>> out = s.play();
        assertEquals(List.of("[camera] yaw=24.6 pitch=0.0 distance=1.36"), out.get(held));
        assertTrue(out.get(facing).get(0).contains("yaw=0.0 pitch=0.0"), out.get(facing).toString());
        assertEquals(List.of("[camera] yaw=0.0 pitch=0.0 distance=0.00"), out.get(released));
        assertTrue(out.get(turned).get(0).contains("yaw=-15.0"), out.get(turned).toString());
    }

    @Test
    void cooldownsDrawTheSecondsLeftOnTheSlot() {
        Script s = new Script().then("item 0 ender_pearl 16", "cooldown ender_pearl 40", "tick");
        int off = s.mark("render");
        int on = s.then(toggle("Cooldowns")).mark("render");
        List<List<String>> out = s.play();
        // No label ending in s and followed by an x coordinate may appear while the module is off.
        assertFalse(out.get(off).toString().contains("s\" x="), out.get(off).toString());
        // The 40-tick cooldown is drawn as 2.0s over the hotbar slot.
        assertTrue(out.get(on).contains("[draw] text \"2.0s\" x=553 y=702 color=#FFFFFFFF"), out.get(on).toString());
    }

    @Test
    void lockSlotLocksWithTheKeyRefusesClicksAndDropsAndTintsTheSlot() {
        // Alt is pressed with the cursor over slot 9 at 568, 369, which locks that slot.
        Script s = new Script().then(toggle("Lock Slot")).then("item 9 apple 5", "item 10 apple 3", "item 0 gold_ingot 2", "inventory", "mouse 568 369", "key LEFT_ALT");
        // Clicking the locked slot must emit no click at all.
        int locked = s.mark("slot 9");
        int free = s.mark("slot 10");
        // Carrying the stack taken from slot 10 and clicking slot 9 would merge into the locked
        // slot, so that is refused as well.
        int merge = s.mark("slot 9");
        int plain = s.mark("slot 11");
        // Q (drop) and 1 (swap with hotbar slot 0) over the locked slot are both refused.
        int drop = s.mark("mouse 568 369", "key Q", "key 1");
        // At 568, 427 the cursor is over hotbar slot 0 with the gold ingots; Alt locks it and E
        // closes the inventory before its tint is checked.
        int hotbar = s.then("mouse 568 427", "key LEFT_ALT", "key E").mark("render", "fills");
        // Q with the locked slot selected must not drop anything, so the count still reads 2.
        int kept = s.mark("key Q", "tick", "render");
        List<List<String>> out = s.play();
        assertEquals(List.of(), out.get(locked));
        assertEquals(List.of("[click] slot=10 button=0 action=PICKUP"), out.get(free));
        assertEquals(List.of(), out.get(merge));
        assertEquals(List.of("[click] slot=11 button=0 action=PICKUP"), out.get(plain));
        assertEquals(List.of(), out.get(drop));
        assertTrue(out.get(hotbar).contains("[fill] x1=554 y1=703 x2=566 y2=715 color=#1EFFC857"), out.get(hotbar).toString());
        assertTrue(out.get(kept).contains("[draw] text \"2\" x=563 y=710 color=#FFFFFFFF"), out.get(kept).toString());
    }

    @Test
    void nameProtectReplacesTheOwnNameWhereTextIsDrawn() {
        Script s = new Script().then("key T", "type Player meets Bob");
        int off = s.mark("render");
        // Escape closes the chat before the menu is opened, and the same line is typed again so
        // both renders draw the same text.
        int on = s.then("key ESCAPE").then(toggle("Name Protect")).then("key T", "type Player meets Bob").mark("render");
        List<List<String>> out = s.play();
        assertTrue(out.get(off).contains("[draw] text \"Player meets Bob\" x=4 y=708 color=#FFFFFFFF"), out.get(off).toString());
        assertTrue(out.get(on).contains("[draw] text \"BaltikaVisuals meets Bob\" x=4 y=708 color=#FFFFFFFF"), out.get(on).toString());
    }

    @Test
    void itemHighlightFillsBehindValuableItems() {
        Script s = new Script().then("item 0 totem_of_undying", "item 1 apple", "item 2 ender_pearl 16");
        int off = s.mark("render", "fills");
        int on = s.then(toggle("Item Highlight")).mark("render", "fills");
        List<List<String>> out = s.play();
        assertEquals(List.of(), out.get(off));
        // Fills are drawn only at 552 and 592, which are hotbar slots 0 and 2 (40 pixels, or two
        // 20-pixel slots, apart); the apple in slot 1 gets none.
        assertEquals(List.of("[fill] x1=552 y1=701 x2=568 y2=717 color=#5FFF9F4A", "[fill] x1=592 y1=701 x2=608 y2=717 color=#6071E2D1"), out.get(on));
    }

    @Test
    void safeLeaveAsksBeforeHubAndDisconnectWhileAPvpBossBarShows() {
        Script s = new Script().then(toggle("Safe Leave"));
        // Without a PvP boss bar, /hub is sent at once.
        int calm = s.mark("chat /hub");
        // While the boss bar shows, /hub opens a confirm screen instead of being sent.
        int asked = s.then("bossbar PvP mode 30s").mark("chat /hub");
        // The left button of the confirm screen at 560, 226 sends the held-back command.
        int yes = s.then("render", "mouse 560 226").mark("click 0");
        // The disconnect button of the game menu also asks for confirmation first.
        int disconnect = s.then("menu", "mouse 640 294").mark("click 0");
        // The right button at 720, 226 declines and goes back to the game menu.
        int no = s.then("render", "mouse 720 226").mark("click 0");
        List<List<String>> out = s.play();
        assertTrue(out.get(calm).contains("[send] /hub"), out.get(calm).toString());
        assertEquals(List.of("[screen] chat", "[screen] confirm"), out.get(asked));
        assertTrue(out.get(yes).contains("[send] /hub"), out.get(yes).toString());
        assertEquals(List.of("[screen] confirm"), out.get(disconnect));
        assertEquals(List.of("[screen] game_menu"), out.get(no));
    }

    @Test
    void aspectRatioStretchesTheProjectionAndBlendsBackWhenOff() {
        // The settings card's Value slider runs from x 666 (1.0) to 1010 (2.0); 780 picks 1.33, shown as 4:3.
        Script s = new Script();
        // The default projection aspect is 1.778, which is 16:9.
        int before = s.mark("projection");
        // Click 0 turns the module on, and click 1 opens its settings card.
        s.then(OPEN_MENU).then(click("Aspect Ratio", 0)).then(click("Aspect Ratio", 1));
        int value = s.then("render", "mouse 780 201", "click 0").mark("render");
        // After the menu closes and 300 ms pass, the projection uses the chosen 1.333.
        int on = s.then("key ESCAPE", "render", "wait 300", "render").mark("projection");
        // Turning the module off and rendering at once catches the aspect while it is still
        // blending.
        int blending = s.then(OPEN_MENU).then(click("Aspect Ratio", 0)).then("key ESCAPE", "render").mark("projection");
        int off = s.then("wait 300", "render").mark("projection");
        List<List<String>> out = s.play();
        assertEquals(List.of("[projection] aspect=1.778"), out.get(before));
        assertTrue(out.get(value).stream().anyMatch(line -> line.startsWith("[draw] text \"4:3\"")), out.get(value).toString());
        assertEquals(List.of("[projection] aspect=1.333"), out.get(on));
        // The number is read from just after the fixed prefix, and it must lie strictly between
        // the two end values.
        float blended = Float.parseFloat(out.get(blending).get(0).substring("[projection] aspect=".length()));
        assertTrue(blended > 1.333f && blended < 1.778f, out.get(blending).toString());
        assertEquals(List.of("[projection] aspect=1.778"), out.get(off));
    }

    @Test
    void fullbrightRaisesTheGammaAndRestoresItWhenOff() {
        Script s = new Script().then(toggle("Fullbright"));
        int on = s.mark("tick", "gamma");
        int off = s.then(toggle("Fullbright")).mark("gamma");
        List<List<String>> out = s.play();
        // Gamma 15.0 is set while the module is on; turning it off must restore the previous 0.5.
        assertEquals(List.of("[gamma] 15.0"), out.get(on));
        assertEquals(List.of("[gamma] 0.5"), out.get(off));
    }

    @Test
    void armorDurabilityShowsWhatIsLeftOfEachWornPiece() {
        // The helmet has 182 damage out of the 363 durability of a diamond helmet, so 181 / 363 is
        // about 49.9%, shown as 50%.
        Script s = new Script().then("item head diamond_helmet 1 182", "item feet diamond_boots");
        int off = s.mark("render");
        int on = s.then(toggle("Armor Durability")).mark("render");
        List<List<String>> out = s.play();
        assertFalse(out.get(off).toString().contains("%\""), out.get(off).toString());
        assertTrue(out.get(on).contains("[draw] text \"50%\" x=607 y=653 color=#FFAAAA55"), out.get(on).toString());
        assertTrue(out.get(on).contains("[draw] text \"100%\" x=641 y=653 color=#FF55FF55"), out.get(on).toString());
    }

    @Test
    void blockOverlayReplacesTheVanillaOutline() {
        Script s = new Script().then("look 0 60", "target block");
        int vanilla = s.mark("render");
        int own = s.then(toggle("Block Overlay")).mark("render");
        List<List<String>> out = s.play();
        assertTrue(world(out.get(vanilla)).startsWith("[world] lines lines=12 quads=0 color=#66000000"), out.get(vanilla).toString());
        // Because the asserted line starts with the module's own outline, the default outline is
        // no longer drawn first.
        assertTrue(world(out.get(own)).startsWith("[world] baltikavisuals/world_lines_depth_200 lines=12 quads=0 color=#FF83A6E8; arm"), out.get(own).toString());
    }

    @Test
    void hitboxOverlayBoxesOtherPlayersFlashesOnHitAndUsesTheFriendColour() {
        Script s = new Script().then(toggle("Hitbox Overlay")).then("player Bob 3 64 0");
        int plain = s.mark("render");
        int hit = s.mark("hurt Bob 2", "render");
        int friend = s.mark("chat .friend add Bob", "tick 20", "render");
        List<List<String>> out = s.play();
        // The box is drawn as a 6-quad translucent fill followed by a 12-line outline.
        assertTrue(world(out.get(plain)).startsWith("[world] baltikavisuals/hitbox_overlay_fill lines=0 quads=6 color=#3CFF6464; "
            + "baltikavisuals/world_lines_depth_150 lines=12 quads=0 color=#FFFF6464"), out.get(plain).toString());
        // Hurting the player switches the outline to the hit colour.
        assertTrue(world(out.get(hit)).contains("world_lines_depth_150 lines=12 quads=0 color=#FFFF0000"), out.get(hit).toString());
        // Twenty ticks give the hit flash time to fade, so the outline shows the friend colour.
        assertTrue(world(out.get(friend)).contains("world_lines_depth_150 lines=12 quads=0 color=#FF78DC78"), out.get(friend).toString());
    }

    /** Moves the cursor onto a module's name in the settled menu and clicks it (0 toggles, 1 shows its settings). */
    private static String[] click(String module, int button) {
        // The click lands 10 pixels right of and 4 pixels below the stored position so that it
        // hits the drawn name; an unknown module name makes at null and throws.
        int[] at = MODULES.get(module);
        return new String[] {"mouse " + (at[0] + 10) + " " + (at[1] + 4), "click " + button};
    }

    /** Opens the menu, clicks the module's name, closes the menu and waits for it to fade. */
    private static Object[] toggle(String module) {
        // The result mixes a string constant, a string array and plain strings, so then must
        // accept nested arrays as well as single commands.
        return new Object[] {OPEN_MENU, click(module, 0), "key ESCAPE", "wait 300"};
    }
}
