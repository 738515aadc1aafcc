// Stand-in for Minecraft's block view (only the parameter type of Camera.update).
package net.minecraft;

public interface class_1922 {
}
