/*
 * The two binding modes; KeyBinding falls back to TOGGLE when given null.
 */
package com.vallalor.module.bind;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum BindingMode {
    TOGGLE,
    HOLD
}
