package com.vallalor.mixin;

import com.vallalor.module.misc.NameProtectService;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Hands every string drawn as text to Name Protect, which replaces the protected names in it.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_332.class)
public abstract class DrawContextNameProtectMixin {
    /**
     * Rewrites the first String argument at HEAD, so the method draws whatever replaceNames
     * returns instead.
     */
    @ModifyVariable(method = "method_51433", at = @At("HEAD"), argsOnly = true)
    private String baltika$protectNames(String text) {
        return NameProtectService.replaceNames(text);
    }
}
