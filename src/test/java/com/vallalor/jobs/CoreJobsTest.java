/*
 * Plays scripted commands through GameHarness, which returns one list of printed lines per
 * command. The tests assert on those lines and on files written to a fresh config directory. A
 * later run on the same directory sees what an earlier run saved, and the config, friend and
 * restart checks depend on this. Output indices count commands from zero, and OPEN_MENU takes
 * several entries.
 */
package com.vallalor.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.vallalor.testing.GameHarness.OPEN_MENU;
import static com.vallalor.testing.GameHarness.drawn;

import com.vallalor.testing.GameHarness;
import com.vallalor.testing.GameHarness.Script;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Jobs 1 to 7 (start, key binds, configs, .friend, .bind, suggestions, chat) driven through the game
 * as typed from the start command.
 */
class CoreJobsTest {

    /** With the menu open: enables Coordinates HUD and shows its settings. */
    private static final String[] EXPAND_COORDINATES_HUD = {"mouse 290 283", "click", "click 1", "render"};

    @Test
    void startWeavesMixinsRegistersEveryModuleAndTheMenu() throws Exception {
        Path dir = GameHarness.freshConfigDir();
        // In the output, index 5 is the frame after H and G are pressed, 7 is the frame after one
        // tick, and 9 is the frame with the menu opened by Right Shift.
        List<List<String>> out = GameHarness.playEach(dir, "effect night_vision 30", "chat .bind add Effects toggle H",
            "chat .bind add Fullbright toggle G", "key H", "key G", "render", "tick", "render", "key RIGHT_SHIFT", "render");
        // The key reached Effects' bind (KEY_INPUT), the tick Fullbright, which clears Night Vision (CLIENT_TICK).
        assertTrue(drawn(out.get(5), "Night Vision"), out.get(5).toString());
        assertFalse(drawn(out.get(7), "Night Vision"), out.get(7).toString());

        // Starting on an empty directory leaves a Default.json whose data.modules object holds the
        // module entries; the test expects 42 and looks for each name in the menu frame.
        JsonObject config = JsonParser.parseString(Files.readString(dir.resolve("baltika/configs/Default.json"))).getAsJsonObject();
        Set<String> modules = config.getAsJsonObject("data").getAsJsonObject("modules").keySet();
        assertEquals(42, modules.size());
        for (String module : modules) {
            assertTrue(drawn(out.get(9), module), "menu lacks " + module);
        }
    }

    @Test
    void boundKeysToggleAndHoldModulesAndSwitchSettings() {
        // Speed shows at index 3 after H. T opens chat, so the H at index 5 is typed there and
        // does not toggle, and Speed still shows at 7. Escape closes chat, and the next H at 8
        // hides Speed. In HOLD mode Speed shows only between the press at 11 and the release at
        // 13.
        List<List<String>> out = new Script().then("effect speed 30", "chat .bind add Effects toggle H", "key H", "render",
            "key T", "key H", "key ESCAPE", "render", "key H", "render",
            "chat .bind add Effects hold H", "key H press", "render", "key H release", "render", OPEN_MENU, EXPAND_COORDINATES_HUD,
            // Middle click on the Show Direction row opens its bind popup, which takes N; Escape twice closes it and the menu.
            "mouse 480 209", "click 2", "key N", "key ESCAPE", "key ESCAPE", "render", "key N", "render", "key N", "render").play();

        assertTrue(drawn(out.get(3), "Speed"));
        assertTrue(drawn(out.get(7), "Speed"), "a key pressed in chat toggled the module");
        assertFalse(drawn(out.get(9), "Speed"));
        assertTrue(drawn(out.get(12), "Speed"));
        assertFalse(drawn(out.get(14), "Speed"));
        // Counting back: last-7 is the N taken by the popup, and last-4 is the frame after both
        // Escapes, with Facing still drawn. Each later N toggles Show Direction, hiding Facing at
        // last-2 and showing it again at last.
        int last = out.size() - 1;
        assertTrue(drawn(out.get(last - 4), "Facing"));
        assertTrue(drawn(out.get(last - 2), "XYZ"));
        assertFalse(drawn(out.get(last - 2), "Facing"));
        assertTrue(drawn(out.get(last), "Facing"));
    }

    @Test
    void activeConfigIsSavedRestoredAndLegacyDatabaseMigrated() throws Exception {
        Path dir = GameHarness.freshConfigDir();
        // A config file cut short by a crash is skipped, but kept on disk.
        Path broken = Files.createDirectories(dir.resolve("baltika/configs")).resolve("Broken.json");
        Files.writeString(broken, "{\"name\": \"Broken\", \"data\": ");
        List<List<String>> out = new Script().then("chat .bind add Effects toggle H", "key H", OPEN_MENU, EXPAND_COORDINATES_HUD,
            // Switches Show Direction off, then Save on the Configs page.
            "mouse 480 209", "click", "mouse 350 62", "click", "render", "mouse 720 162", "click", "render", "key ESCAPE").play(dir);
        // size-2 is the frame after Save, because the run ends with Escape.
        assertTrue(drawn(out.get(out.size() - 2), "Saved Default"));
        assertTrue(Files.exists(dir.resolve("baltika/configs/Default.json")));
        assertTrue(Files.exists(broken));

        // This is a second run on the same directory. Effects, toggled on by H before the save,
        // draws Speed. XYZ without Facing shows that Show Direction was saved off. The H bind is
        // also listed.
        out = GameHarness.playEach(dir, "effect speed 30", "render", "chat .bind list");
        assertTrue(drawn(out.get(1), "Speed"));
        assertTrue(drawn(out.get(1), "XYZ"));
        assertFalse(drawn(out.get(1), "Facing"));
        assertTrue(out.get(2).contains("[chat] Effects -> Module -> TOGGLE -> H"), out.get(2).toString());

        Path legacy = GameHarness.freshConfigDir();
        // 72 is GLFW's key code for H, so the migrated bind is TOGGLE on H.
        String data = "{\"modules\":{\"Effects\":{\"enabled\":true,\"key\":72,\"mode\":\"TOGGLE\"}}}";
        String encoded = Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
        // Entries whose name is no file name, or is no text at all, are skipped.
        Files.writeString(legacy.resolve("baltika_db"), "{\"configs\":[{\"name\":\"Legacy\",\"data\":\"" + encoded + "\",\"lastModified\":1},"
            + "{\"name\":\"PvP/Duel\",\"data\":\"" + encoded + "\"},{\"name\":{\"text\":\"Odd\"},\"data\":\"" + encoded + "\"}],\"activeConfig\":\"Legacy\"}");
        // Only the Legacy entry is valid. Speed being drawn shows that its enabled Effects module
        // was loaded, and migration writes Legacy.json along with __baltika_state.json.
        out = GameHarness.playEach(legacy, "effect speed 30", "render");
        assertTrue(drawn(out.get(1), "Speed"));
        assertTrue(Files.exists(legacy.resolve("baltika/configs/Legacy.json")));
        assertTrue(Files.exists(legacy.resolve("baltika/configs/__baltika_state.json")));

        // A database that is no JSON at all is passed over, and the game starts on a Default config.
        Path unreadable = GameHarness.freshConfigDir();
        Files.writeString(unreadable.resolve("baltika_db"), "{\"configs\": [");
        GameHarness.playEach(unreadable, "render");
        assertTrue(Files.exists(unreadable.resolve("baltika/configs/Default.json")));
    }

    @Test
    void friendCommandAnswersSavesAndFriendsComeBack() throws Exception {
        Path dir = GameHarness.freshConfigDir();
        // ".fr" is accepted as an alias of ".friend", and a bare ".friend" prints the usage line.
        List<List<String>> out = GameHarness.playEach(dir, "chat .friend add Alice", "chat .fr list", "chat .friend remove Bob", "chat .friend");
        assertTrue(out.get(0).contains("[chat] Added 'Alice' to friends"));
        // The friend list is kept in baltika_friends.json at the directory root, not under
        // baltika/configs.
        assertTrue(Files.readString(dir.resolve("baltika_friends.json")).contains("\"Alice\""));
        assertTrue(out.get(1).contains("[chat] Friends: Alice"));
        assertTrue(out.get(2).contains("[chat] Player 'Bob' is not in friends"));
        assertTrue(out.get(3).contains("[chat] Usage: .friend add <name>, .friend remove <name>, .friend list, .friend clear"));

        // A new run on the same directory reads Alice back from that file.
        assertTrue(GameHarness.playEach(dir, "chat .fr list").get(0).contains("[chat] Friends: Alice"));
    }

    @Test
    void bindCommandAddsListsAndRejectsUnknownNames() {
        // ".b" and ".keybind" are accepted as aliases of ".bind"; an unknown key or module name is
        // reported by name.
        List<List<String>> out = GameHarness.playEach(GameHarness.freshConfigDir(), "chat .bind add Freelook toggle R", "chat .b list",
            "chat .keybind add Freelook toggle NOPE", "chat .bind add Nope toggle R");
        assertTrue(out.get(0).contains("[chat] Module 'Freelook' bound to R (TOGGLE)"));
        assertTrue(out.get(1).contains("[chat] Freelook -> Module -> TOGGLE -> R"), out.get(1).toString());
        assertTrue(out.get(2).contains("[chat] Unknown key 'NOPE'"));
        assertTrue(out.get(3).contains("[chat] Unknown module 'Nope'"));
    }

    @Test
    void tabCompletesTheSuggestedCommand() {
        // T opens chat and ".bi" is typed. The frame at index 2 offers ".bind" with its remaining
        // "nd" and its description, but not ".friend". Tab completes the input, and Enter sends
        // ".bind" with no arguments, which prints its usage at index 4.
        List<List<String>> out = GameHarness.playEach(GameHarness.freshConfigDir(), "key T", "type .bi", "render", "key TAB", "key ENTER");
        assertTrue(drawn(out.get(2), ".bind") && drawn(out.get(2), "nd") && drawn(out.get(2), "Manage module and setting bindings"), out.get(2).toString());
        assertFalse(drawn(out.get(2), ".friend"), out.get(2).toString());
        assertTrue(out.get(4).contains("[chat] Usage: .bind add <module[.setting]> <mode> <key>"), out.get(4).toString());
    }

    @Test
    void plainChatGoesToTheServerAndClientCommandsNever() {
        List<List<String>> out = GameHarness.playEach(GameHarness.freshConfigDir(), "chat hello", "chat .fr list");
        // Plain text is both recorded in chat history and sent, while a client command is only
        // recorded; the check below finds no [send] line other than "hello".
        assertTrue(out.get(0).containsAll(List.of("[history] hello", "[send] hello")));
        assertTrue(out.get(1).contains("[history] .fr list"));
        assertTrue(out.stream().flatMap(List::stream).filter(line -> line.startsWith("[send]")).allMatch(line -> line.equals("[send] hello")));
    }
}
