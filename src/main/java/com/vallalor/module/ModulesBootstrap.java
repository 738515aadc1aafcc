/*
 * Holds the fixed list of module instances that the registry's one-time initialization brings into
 * existence. Its static initializer constructs each module in list order, left to right, so any
 * side effects of those constructors happen in that sequence and once per class load. bootstrap is
 * package-private and is reached through ModuleRegistry.initialize, which serializes calls on the
 * registry's class lock.
 */
package com.vallalor.module;

import com.vallalor.module.client.ArmorHudModule;
import com.vallalor.module.client.ChatBubblesModule;
import com.vallalor.module.client.CooldownHUDModule;
import com.vallalor.module.client.CoordinatesHUDModule;
import com.vallalor.module.client.EffectNotifyModule;
import com.vallalor.module.client.EffectsModule;
import com.vallalor.module.client.FPSHUDModule;
import com.vallalor.module.client.FriendsModule;
import com.vallalor.module.client.MenuSettingsModule;
import com.vallalor.module.client.PingHUDModule;
import com.vallalor.module.client.TargetHUDModule;
import com.vallalor.module.combat.LowHealthAlertModule;
import com.vallalor.module.combat.ShiftTapModule;
import com.vallalor.module.misc.AutoGGModule;
import com.vallalor.module.misc.CooldownsModule;
import com.vallalor.module.misc.FreelookModule;
import com.vallalor.module.misc.LockSlotModule;
import com.vallalor.module.misc.MouseSoundsModule;
import com.vallalor.module.misc.NameProtectModule;
import com.vallalor.module.misc.NoCapsLockModule;
import com.vallalor.module.misc.SafeLeaveModule;
import com.vallalor.module.misc.ValuableItemsModule;
import com.vallalor.module.movement.AutoSprintModule;
import com.vallalor.module.movement.SnapTapModule;
import com.vallalor.module.paint.AmbienceModule;
import com.vallalor.module.paint.ArmorDurabilityModule;
import com.vallalor.module.paint.AspectRatioModule;
import com.vallalor.module.paint.BlockOverlayModule;
import com.vallalor.module.paint.FullbrightModule;
import com.vallalor.module.paint.HandViewModelModule;
import com.vallalor.module.paint.HitColorModule;
import com.vallalor.module.paint.HitboxOverlayModule;
import com.vallalor.module.paint.NoFireOverlayModule;
import com.vallalor.module.paint.NoRenderModule;
import com.vallalor.module.paint.SkyTweaksModule;
import com.vallalor.module.paint.SwingAnimationModule;
import com.vallalor.module.paint.TargetESPModule;
import com.vallalor.module.paint.UhcOverlayModule;
import com.vallalor.module.player.FTHelperModule;
import com.vallalor.module.player.ItemScrollerModule;
import com.vallalor.module.player.QuickRespawnModule;
import com.vallalor.module.player.TrajectoryPreviewModule;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
final class ModulesBootstrap {
    /**
     * List.of rejects null elements and yields an unmodifiable list, so the module set is fixed
     * once the class is initialized. This field also keeps each instance reachable for the life of
     * the class. For example, ShiftTapModule is constructed first and QuickRespawnModule last, so
     * reordering entries changes construction order.
     */
    private static final List<Module> MODULES = List.of(
            new ShiftTapModule(),
            new LowHealthAlertModule(),
            new HitColorModule(),
            new AutoSprintModule(),
            new ItemScrollerModule(),
            new FTHelperModule(),
            new TrajectoryPreviewModule(),
            new FreelookModule(),
            new CooldownsModule(),
            new LockSlotModule(),
            new NameProtectModule(),
            new ValuableItemsModule(),
            new SafeLeaveModule(),
            new AspectRatioModule(),
            new FullbrightModule(),
            new ArmorDurabilityModule(),
            new BlockOverlayModule(),
            new HitboxOverlayModule(),
            new TargetESPModule(),
            new UhcOverlayModule(),
            new MenuSettingsModule(),
            new FriendsModule(),
            new TargetHUDModule(),
            new PingHUDModule(),
            new FPSHUDModule(),
            new CoordinatesHUDModule(),
            new CooldownHUDModule(),
            new ArmorHudModule(),
            new ChatBubblesModule(),
            new EffectNotifyModule(),
            new NoRenderModule(),
            new NoFireOverlayModule(),
            new AmbienceModule(),
            new MouseSoundsModule(),
            new NoCapsLockModule(),
            new SkyTweaksModule(),
            new SnapTapModule(),
            new HandViewModelModule(),
            new SwingAnimationModule(),
            new EffectsModule(),
            new AutoGGModule(),
            new QuickRespawnModule()
    );

    private ModulesBootstrap() {
    }

    /**
     * If any constructor in MODULES throws an exception, class initialization fails with
     * ExceptionInInitializerError on the first call. Later calls get NoClassDefFoundError, because
     * the JVM does not retry a failed class initialization.
     */
    static void bootstrap() {
        // Touching MODULES forces class initialization, which constructs every module.
        MODULES.size();
    }
}
