/*
 * Holds one delay slider and exposes it through a static handle to the most recently constructed
 * module, so other code can read it without a reference.
 */
package com.vallalor.module.player;

import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.setting.SliderSetting;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ItemScrollerModule extends com.vallalor.module.Module {

    /**
     * Set by the constructor; null until a module is built, and replaced by each later
     * construction.
     */
    private static ItemScrollerModule instance;

    private final SliderSetting delay = addSetting(new SliderSetting(
            "Delay",
            0.0D,
            1000.0D,
            50.0D,
            1.0D
    ));

    public ItemScrollerModule() {
        super("Item Scroller", "baltikavisuals:icons/module/quick_respawn", "Removes delay when dragging items in inventory.", ModuleCategory.PLAYER, new KeyBinding());
        instance = this;
    }

    public static ItemScrollerModule getInstance() {
        return instance;
    }

    /**
     * longValue truncates a fractional slider value toward zero.
     */
    public long getDelay() {
        return delay.getValue().longValue();
    }
}
