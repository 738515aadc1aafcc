// Stand-in for Minecraft's text content type: what a text holds before its siblings.
package net.minecraft;

public interface TextContent {
	String getString();
}
