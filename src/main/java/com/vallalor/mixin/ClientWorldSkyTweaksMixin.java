/*
 * Overrides class_638's rain and thunder queries by subclassing its parent class_1937 rather than
 * injecting, so SkyTweaksModule can force fixed weather levels. Each override asks the module only
 * while weather override is on. A negative resolved value means no override and falls back to the
 * parent's computation with the same delta. The constructor forwards its arguments unchanged to
 * class_1937's. method_8392 and method_66348 delegate to the parent's method_8497 and
 * method_66347.
 */
package com.vallalor.mixin;

import com.vallalor.module.Modules;
import com.vallalor.module.paint.SkyTweaksModule;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10599;
import net.minecraft.class_1937;
import net.minecraft.class_2791;
import net.minecraft.class_2874;
import net.minecraft.class_5269;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_638;
import net.minecraft.class_6880;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;

@Environment(EnvType.CLIENT)
@Mixin(class_638.class)
public abstract class ClientWorldSkyTweaksMixin extends class_1937 {

    protected ClientWorldSkyTweaksMixin(class_5269 properties,
                                        class_5321<class_1937> registryRef,
                                        class_5455 registryManager,
                                        class_6880<class_2874> dimensionEntry,
                                        boolean isClient,
                                        boolean debugWorld,
                                        long biomeAccess,
                                        int maxChainedNeighborUpdates) {
        super(properties, registryRef, registryManager, dimensionEntry, isClient, debugWorld, biomeAccess, maxChainedNeighborUpdates);
    }

    /**
     * For example, a resolved rain of 0.0F forces no rain, while -1.0F defers to vanilla.
     */
    @Override
    public float method_8430(float delta) {
        SkyTweaksModule module = Modules.get(SkyTweaksModule.class);
        if (module != null && module.shouldOverrideWeather()) {
            float rain = module.resolveRainIntensity();
            if (rain >= 0.0F) {
                return rain;
            }
        }

        return super.method_8430(delta);
    }

    /**
     * Same rule as rain: any value of 0.0F or more wins, and a negative value leaves the parent's
     * thunder level in place.
     */
    @Override
    public float method_8478(float delta) {
        SkyTweaksModule module = Modules.get(SkyTweaksModule.class);
        if (module != null && module.shouldOverrideWeather()) {
            float thunder = module.resolveThunderIntensity();
            if (thunder >= 0.0F) {
                return thunder;
            }
        }

        return super.method_8478(delta);
    }

    /**
     * Answers with the parent's method_8497 for the same chunk coordinates.
     */
    public class_2791 method_8392(int chunkX, int chunkZ) {
        return super.method_8497(chunkX, chunkZ);
    }

    /**
     * Answers with the parent's method_66347 for the same UUID; the result may be null.
     */
    @Nullable
    public class_10599 method_66348(UUID uuid) {
        return super.method_66347(uuid);
    }
}
