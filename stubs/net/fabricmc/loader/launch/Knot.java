// Stand-in for Fabric Loader's launcher: reads fabric.mod.json, boots the real Mixin library, registers the
// mod's mixin config, loads the game and the mod through the transforming class loader, creates the game
// client, calls every "client" entrypoint and runs the game stand-in's typed-command loop.
package net.fabricmc.loader.launch;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import net.fabricmc.api.ClientModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Knot {
    private Knot() {
    }

    public static void main(String[] args) throws Exception {
        JsonObject mod;
        try (InputStream in = Knot.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) {
                throw new IllegalStateException("fabric.mod.json is not on the class path");
            }
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        KnotClassLoader loader = new KnotClassLoader(Knot.class.getClassLoader());
        KnotMixinService.loader = loader;
        MixinBootstrap.init();
        MixinExtrasBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            Mixins.addConfiguration(config.getAsString());
        }
        KnotMixinService.enterDefaultPhase();
        Thread.currentThread().setContextClassLoader(loader);

        Class.forName("net.minecraft.class_310", true, loader).getConstructor().newInstance();
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        if (entrypoints != null && entrypoints.has("client")) {
            // Only "client" entries given as class-name strings are run here; Fabric Loader also
            // runs "main" entrypoints first and accepts entries written as objects with an
            // adapter, which this code skips or cannot read.
            for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
                Class<?> type = Class.forName(entry.getAsString(), true, loader);
                ((ClientModInitializer) type.getConstructor().newInstance()).onInitializeClient();
            }
        }
        Class.forName("net.minecraft.client.main.Main", true, loader)
            .getMethod("main", String[].class)
            .invoke(null, (Object) args);
    }
}
