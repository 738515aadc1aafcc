// Stand-in for the type returned by the world's lookup by UUID (only a return type).
package net.minecraft;

public class class_10599 {
}
