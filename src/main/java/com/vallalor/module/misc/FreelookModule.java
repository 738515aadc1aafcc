/*
 * Lets the camera turn separately from the player while a configured key is held. handleKeyInput,
 * subscribed to key events while the module is enabled, calls startFreelook on press. That saves
 * the current perspective, switches to the configured one and seeds the camera angles from the
 * player. On release it calls disableFreelook, which restores the saved perspective and zeroes the
 * angles. Mouse deltas passed to updateFreelookRotation move the target angles, and
 * updateCameraSmoothing eases the rendered angles and distance factor toward them for the getters.
 * An open menu, a missing player or an open screen also ends freelook.
 */
package com.vallalor.module.misc;

import com.vallalor.commands.bind.KeyNameResolver;
import com.vallalor.event.EventBus;
import com.vallalor.event.Events;
import com.vallalor.event.input.KeyInputEvent;
import com.vallalor.menu.MenuManager;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.setting.ComboSetting;
import com.vallalor.module.setting.InputSetting;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_5498;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class FreelookModule extends com.vallalor.module.Module {
    private final InputSetting freelookKey;
    private final ComboSetting startPerspective;

    /**
     * True between a handled press and release; updateFreelookRotation and updateCameraSmoothing
     * do nothing while it is false.
     */
    private boolean freelookEnabled = false;
    /**
     * Perspective saved by startFreelook and restored by disableFreelook; non-null means a restore
     * is still owed.
     */
    private class_5498 originalPerspective = null;

    /**
     * Target angles take mouse input directly; the rendered angles trail them through
     * updateCameraSmoothing.
     */
    private float targetCameraYaw = 0.0f;
    private float targetCameraPitch = 0.0f;
    private float renderedCameraYaw = 0.0f;
    private float renderedCameraPitch = 0.0f;
    /**
     * Grows from 0 toward 1 during freelook; getCameraDistanceFactor reports 1 whenever freelook
     * is off.
     */
    private float cameraDistanceFactor = 0.0f;
    /**
     * While true, updateFreelookRotation reseeds the angles from the player before applying its
     * first delta.
     */
    private boolean firstTime = true;
    private EventBus.EventSubscription keySubscription;

    public FreelookModule() {
        super(
                "Freelook",
                "baltikavisuals:icons/module/freelook",
                "Free camera movement independent of player direction while holding a custom key.",
                ModuleCategory.MISC,
                new KeyBinding(GLFW.GLFW_KEY_UNKNOWN)
        );
        // Accepts only names that KeyNameResolver can resolve, defaulting to LALT.
        this.freelookKey = addSetting(new InputSetting(
                "Freelook Key",
                "LALT",
                input -> KeyNameResolver.resolve(input) != null
        ));
        this.startPerspective = addSetting(new ComboSetting(
                "Start Perspective",
                List.of("Front", "Back"),
                "Front"
        ));
    }

    @Override
    protected void onEnable() {
        super.onEnable();
        freelookEnabled = false;
        firstTime = true;
        originalPerspective = null;
        targetCameraYaw = 0.0f;
        targetCameraPitch = 0.0f;
        renderedCameraYaw = 0.0f;
        renderedCameraPitch = 0.0f;
        cameraDistanceFactor = 0.0f;
        keySubscription = Events.KEY_INPUT.subscribe(this::handleKeyInput);
    }

    @Override
    protected void onDisable() {
        // Unsubscribes before restoring the perspective, so no later key event can restart
        // freelook.
        super.onDisable();
        if (keySubscription != null) {
            keySubscription.unsubscribe();
            keySubscription = null;
        }
        disableFreelook();
    }

    private void handleKeyInput(KeyInputEvent event) {
        if (event == null)
            return;
        class_310 client = class_310.method_1551();
        // These checks run before the key match, so any key event while a menu or screen is open,
        // or with no player, ends freelook and restores the perspective.
        if (MenuManager.isMenuOpen()) {
            disableFreelook();
            return;
        }
        if (client == null || client.field_1724 == null) {
            disableFreelook();
            return;
        }
        if (client.field_1755 != null) {
            disableFreelook();
            return;
        }

        if (!isConfiguredKey(event.key())) {
            return;
        }

        if (event.action() == GLFW.GLFW_PRESS) {
            startFreelook();
            // Only the configured key's press and release are cancelled; other keys and other
            // actions pass through unchanged.
            event.cancel();
        } else if (event.action() == GLFW.GLFW_RELEASE) {
            disableFreelook();
            event.cancel();
        }
    }

    private void startFreelook() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null)
            return;

        // A repeated press while active is ignored; otherwise the freelook perspective would
        // overwrite the saved original.
        if (freelookEnabled)
            return;

        freelookEnabled = true;
        originalPerspective = client.field_1690.method_31044();
        client.field_1690.method_31043(resolveConfiguredPerspective());

        targetCameraYaw = client.field_1724.method_36454();
        targetCameraPitch = client.field_1724.method_36455();
        renderedCameraYaw = targetCameraYaw;
        renderedCameraPitch = targetCameraPitch;
        cameraDistanceFactor = 0.0f;
        // Cleared because the angles were just seeded here, so updateFreelookRotation does not
        // reseed them.
        firstTime = false;
    }

    private void disableFreelook() {
        // Returns early when nothing is active and no perspective is owed, so the frequent calls
        // from handleKeyInput leave the perspective alone.
        if (!freelookEnabled && originalPerspective == null) {
            return;
        }
        freelookEnabled = false;
        firstTime = true;
        targetCameraYaw = 0.0f;
        targetCameraPitch = 0.0f;
        renderedCameraYaw = 0.0f;
        renderedCameraPitch = 0.0f;
        cameraDistanceFactor = 0.0f;

        class_310 client = class_310.method_1551();
        if (originalPerspective != null) {
            client.field_1690.method_31043(originalPerspective);
            originalPerspective = null;
        }
    }

    public void updateFreelookRotation(double deltaX, double deltaY) {
        if (!freelookEnabled)
            return;

        class_310 client = class_310.method_1551();
        class_1657 player = client.field_1724;
        if (player == null)
            return;

        if (firstTime) {
            targetCameraYaw = player.method_36454();
            targetCameraPitch = player.method_36455();
            renderedCameraYaw = targetCameraYaw;
            renderedCameraPitch = targetCameraPitch;
            firstTime = false;
        }

        // Each mouse unit turns 0.15 degrees, so a delta of 100 moves the target by 15.
        float pitchDelta = (float) (deltaY * 0.15);
        float yawDelta = (float) (deltaX * 0.15);

        // Pitch is clamped to [-90, 90]; yaw stays unbounded and is wrapped only inside lerpAngle.
        targetCameraPitch = Math.max(-90.0f, Math.min(90.0f, targetCameraPitch + pitchDelta));
        targetCameraYaw = targetCameraYaw + yawDelta;
    }

    public boolean isFreelookEnabled() {
        return freelookEnabled;
    }

    public void updateCameraSmoothing() {
        if (!freelookEnabled)
            return;
        // The rendered angles close 35% of the remaining gap per call: from 0 toward 20 they go to
        // 7, then 11.55.
        float followFactor = 0.35f;
        renderedCameraYaw = lerpAngle(renderedCameraYaw, targetCameraYaw, followFactor);
        // Pitch uses plain interpolation because both ends stay within [-90, 90] and never wrap.
        renderedCameraPitch += (targetCameraPitch - renderedCameraPitch) * followFactor;
        renderedCameraPitch = Math.max(-90.0f, Math.min(90.0f, renderedCameraPitch));

        float distanceFollow = 0.08f;
        // Closes 8% of the gap to 1 per call and snaps to 1 above 0.999: 0, then 0.08, then
        // 0.1536.
        cameraDistanceFactor += (1.0f - cameraDistanceFactor) * distanceFollow;
        if (cameraDistanceFactor > 0.999f) {
            cameraDistanceFactor = 1.0f;
        }
    }

    public float getCameraYaw() {
        return renderedCameraYaw;
    }

    public float getCameraPitch() {
        return renderedCameraPitch;
    }

    public boolean isFirstTime() {
        return firstTime;
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    public float getCameraDistanceFactor() {
        return freelookEnabled ? cameraDistanceFactor : 1.0f;
    }

    private class_5498 resolveConfiguredPerspective() {
        // "Front" maps to field_26666; any other value maps to field_26665.
        return isFrontPerspective() ? class_5498.field_26666 : class_5498.field_26665;
    }

    private boolean isFrontPerspective() {
        return "Front".equals(startPerspective.getValue());
    }

    private boolean isConfiguredKey(int keyCode) {
        Integer resolved = KeyNameResolver.resolve(freelookKey.getValue());
        // False when the stored name does not resolve. Resolving on each call makes a changed
        // setting apply at once.
        return resolved != null && resolved == keyCode;
    }

    /**
     * Moves along the shorter arc: from 170 toward -170 the wrapped delta is 20, so a factor of
     * 0.35 gives 177 instead of swinging back through 0.
     */
    private static float lerpAngle(float from, float to, float factor) {
        float wrappedDelta = wrapDegrees(to - from);
        return from + wrappedDelta * factor;
    }

    /**
     * Java's % keeps the sign of the dividend, so the two corrections map the result into [-180,
     * 180): 190 becomes -170 and -190 becomes 170.
     */
    private static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0f;
        if (wrapped >= 180.0f) {
            wrapped -= 360.0f;
        }
        if (wrapped < -180.0f) {
            wrapped += 360.0f;
        }
        return wrapped;
    }
}
