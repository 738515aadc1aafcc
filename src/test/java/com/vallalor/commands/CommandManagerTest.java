package com.vallalor.commands;

import com.vallalor.friends.FriendsManager;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CommandManagerTest {
	@BeforeAll
	static void configDir() throws Exception {
		if (System.getProperty("fabric.configDir") == null) {
			System.setProperty("fabric.configDir", Files.createTempDirectory("commands-test").toString());
		}
	}

	@Test
	void aliasRunsCommandWithArgumentsWithoutLeadingBlanks() {
		CommandManager manager = CommandManager.getInstance();
		assertTrue(manager.handleMessage(".fr list"));
		// A leading blank passed on would make the subcommand empty and nothing would be added.
		assertTrue(manager.handleMessage(".fr   add ProbeFriend"));
		assertTrue(FriendsManager.getInstance().isFriend("ProbeFriend"));
		assertTrue(manager.handleMessage(".FRIEND remove ProbeFriend"));
		assertFalse(FriendsManager.getInstance().isFriend("ProbeFriend"));
	}

	@Test
	void errorsEndAsChatLinesNotExceptions() {
		assertTrue(CommandManager.getInstance().handleMessage(".friend remove NoSuchFriend"));
		assertTrue(CommandManager.getInstance().handleMessage(".bind add NoSuchModule toggle R"));
	}

	@Test
	void otherMessagesAreNotCommands() {
		CommandManager manager = CommandManager.getInstance();
		assertFalse(manager.handleMessage("hello"));
		assertFalse(manager.handleMessage("fr list"));
		assertFalse(manager.handleMessage(".frx list"));
		assertFalse(manager.handleMessage(".unknown"));
	}
}
