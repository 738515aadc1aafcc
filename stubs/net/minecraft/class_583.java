// Stand-in for Minecraft's entity model (EntityModel): a type only.
package net.minecraft;

public class class_583<S> {
}
