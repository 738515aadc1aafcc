// Stand-in for Minecraft's object allocator (ObjectAllocator): a type only.
package net.minecraft;

public class class_9922 {
}
