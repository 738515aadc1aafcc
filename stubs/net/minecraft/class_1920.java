// Stand-in for Minecraft's block render view (only the parameter type of the biome colour getters).
package net.minecraft;

public interface class_1920 {
}
