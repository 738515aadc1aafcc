// Stand-in for Minecraft's view frustum (Frustum): a type only.
package net.minecraft;

public class class_4604 {
}
