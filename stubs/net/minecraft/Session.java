// Stand-in for Minecraft's login session (Session): the own username.
package net.minecraft;

public class Session {
	private final String username;

	public Session(String username) {
		this.username = username;
	}

	public String method_1676() {
		return username;
	}
}
