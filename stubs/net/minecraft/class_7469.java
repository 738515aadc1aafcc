// Stand-in for Minecraft's message signature data (MessageSignatureData).
package net.minecraft;

public class class_7469 {
}
