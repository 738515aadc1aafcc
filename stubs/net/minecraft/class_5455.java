// Stand-in for Minecraft's registry manager type (only a constructor parameter of class_1937).
package net.minecraft;

public class class_5455 {
}
