// Stand-in for Minecraft's camera perspective (Perspective): first person, third person back and front.
package net.minecraft;

public enum class_5498 {
	FIRST_PERSON,
	field_26665,
	field_26666
}
