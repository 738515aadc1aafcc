/*
 * Tests command parsing through the shared CommandManager, using the friends list to see whether a
 * command ran.
 */
package com.vallalor.commands;

import com.vallalor.TestConfigDir;
import com.vallalor.friends.FriendsManager;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CommandManagerTest {
    static {
        // The static initializer sets the config folder before any manager first loads.
        TestConfigDir.ensure();
    }

    @Test
    void commandNamesIgnoreCaseAndArgumentsLoseLeadingBlanks() {
        CommandManager manager = CommandManager.getInstance();
        // A leading blank passed on would make the subcommand empty and nothing would be added.
        assertTrue(manager.handleMessage(".fr   add ProbeFriend"));
        assertTrue(FriendsManager.getInstance().isFriend("ProbeFriend"));
        // A different alias in upper case; a successful removal shows names match regardless of
        // case and leaves the shared friends list as before.
        assertTrue(manager.handleMessage(".FRIEND remove ProbeFriend"));
        assertFalse(FriendsManager.getInstance().isFriend("ProbeFriend"));
    }

    @Test
    void otherMessagesAreNotCommands() {
        CommandManager manager = CommandManager.getInstance();
        assertFalse(manager.handleMessage("hello"));
        // Without the leading dot, or with an unknown name or one only starting with an alias,
        // handleMessage returns false.
        assertFalse(manager.handleMessage("fr list"));
        assertFalse(manager.handleMessage(".frx list"));
        assertFalse(manager.handleMessage(".unknown"));
    }
}
