// Stand-in for Minecraft's server world (only the parameter type of LivingEntity.damage).
package net.minecraft;

public class class_3218 {
}
