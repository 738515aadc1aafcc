/*
 * Draws a draggable HUD panel on each render frame while the module is enabled, describing the
 * most recent class_1309 taken from the client's field_1765 result. The panel shows its name, with
 * any prefix drawn in the donor colour, a Winning/Losing/Even status from comparing two per-entity
 * sums, and a centred health bar. onEnable subscribes handleRenderEvent to Events.RENDER, and
 * renderPanel then draws either the real target or, when a class_408 screen is open with no
 * target, a cycling preview of built-in names that cross-fade every PREVIEW_STEP_MS. State kept
 * between frames covers the last target and when it was seen (which drive a fade-out after 2000
 * ms), the animated entity id (which decides whether the health springs snap or glide), and the
 * preview session fields (which fix the starting preview name until the screen closes).
 */
package com.vallalor.module.client;

import com.vallalor.event.Events;
import com.vallalor.event.render.RenderEvent;
import com.vallalor.menu.MenuManager;
import com.vallalor.module.KeyBinding;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.setting.ColorSetting;
import com.vallalor.render.animation.AnimationSystem;
import com.vallalor.render.animation.LinearFloatAnimator;
import com.vallalor.render.animation.SpringConfig;
import com.vallalor.render.animation.SpringFloatAnimator;
import com.vallalor.render.core.Renderer2D;
import com.vallalor.render.text.FontObject;
import com.vallalor.render.text.FontRegistry;
import com.vallalor.render.utils.Color;
import com.vallalor.ui.Colors;
import com.vallalor.ui.draggable.DraggableManager;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_408;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class TargetHUDModule extends com.vallalor.module.Module {
    /**
     * Names cycled through in preview mode; every index into it is taken modulo its length, and
     * the length-zero checks elsewhere keep that modulo from dividing by zero.
     */
    private static final String[] PREVIEW_NAMES = new String[]{"Example", "TargetDummy", "PracticeBot", "PreviewPlayer"};
    /**
     * Matches a § marker, optionally preceded by Â, followed by one of 0-9, A-F, K-O or R in
     * either case; each match is removed from display strings.
     */
    private static final Pattern LEGACY_FORMATTING_PATTERN = Pattern.compile("(?i)(?:§|Â§)[0-9A-FK-OR]");
    private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");
    /**
     * Matches a run of characters that are neither letters nor digits at the start or at the end
     * of a string, so "[VIP]" becomes "VIP" while inner punctuation is kept.
     */
    private static final Pattern EDGE_DECORATION_PATTERN = Pattern.compile("^[^\\p{L}\\p{N}]+|[^\\p{L}\\p{N}]+$");
    private static final float PANEL_MARGIN = 12.0f;
    private static final float PANEL_WIDTH = 200.0f;
    private static final float PANEL_PADDING = 10.0f;
    private static final float PANEL_CORNER_RADIUS = 8.0f;
    private static final float PANEL_BORDER_THICKNESS = 1.0f;
    private static final float ENTRY_TEXT_SIZE = 12.0f;
    private static final float ENTRY_SPACING = 2.0f;
    private static final float HEALTH_BAR_HEIGHT = 6.0f;
    private static final float FADE_DURATION_SECONDS = 0.5f;
    private static final float FADE_TOLERANCE = 0.001f;
    private static final SpringConfig HEALTH_FILL_SPRING = SpringConfig.of(3.2f, 0.9f);
    private static final SpringConfig HEALTH_TRAIL_SPRING = SpringConfig.of(1.8f, 0.82f);
    private static final float HEALTH_POSITION_TOLERANCE = 0.001f;
    private static final float HEALTH_VELOCITY_TOLERANCE = 0.001f;
    private static final int PANEL_BACKGROUND_COLOR = Color.getRGB(0x121010, 0.45);
    private static final int LABEL_TEXT_COLOR = Color.getRGB(0xCBD5E1, 0.9);
    private static final int HEALTH_BAR_BACKGROUND = Color.getRGB(0x333333, 0.35);
    private static final float BLUR_STRENGTH = 5.0f;
    private static final String DRAG_HANDLE_ID = "module.target_hud";
    /**
     * One preview step is 1800 ms of hold followed by 450 ms of cross-fade, giving PREVIEW_STEP_MS
     * = 2250.
     */
    private static final long PREVIEW_HOLD_MS = 1_800L;
    private static final long PREVIEW_FADE_MS = 450L;
    private static final long PREVIEW_STEP_MS = PREVIEW_HOLD_MS + PREVIEW_FADE_MS;

    /**
     * User-configurable colour for the name prefix that renderNameValue splits off the display
     * name.
     */
    private final ColorSetting donorColor;
    private final LinearFloatAnimator fadeAnimator;
    private final SpringFloatAnimator healthFillAnimator;
    private final SpringFloatAnimator healthTrailAnimator;

    private AutoCloseable renderSubscription;
    private float panelX = PANEL_MARGIN;
    private float panelY = PANEL_MARGIN;
    /**
     * Kept after the target leaves field_1765 so the panel can keep drawing it while the fade runs
     * out.
     */
    private class_1309 lastLiving;
    private long lastTargetTime = 0L;
    /**
     * Sentinel so the first real target always counts as new and snaps the health bars instead of
     * springing from the constructor's value, unless a method_5628 id happens to equal
     * Integer.MIN_VALUE.
     */
    private int animatedTargetId = Integer.MIN_VALUE;
    /**
     * These three fields describe one preview session. updatePreviewSession sets them when a
     * class_408 screen first appears and clears the active flag and index when it goes away.
     */
    private boolean previewSessionActive;
    private int previewIndex;
    private long previewSessionStartTime;

    public TargetHUDModule() {
        super(
            "Target HUD",
            "baltikavisuals:icons/module/target_hud",
            "Shows information about the entity you're looking at.",
            ModuleCategory.CLIENT,
            new KeyBinding(GLFW.GLFW_KEY_UNKNOWN)
        );
        donorColor = addSetting(new ColorSetting(
            "Donor Color",
            ColorSetting.ColorValue.fromArgb(0xFFFFC857)
        ));
        // All three animators share the singleton AnimationSystem. The two health springs get
        // separate configs so the trail bar can move at a different rate from the fill.
        AnimationSystem animationSystem = AnimationSystem.getInstance();
        fadeAnimator = new LinearFloatAnimator(
            animationSystem,
            0f,
            0f,
            1f,
            FADE_DURATION_SECONDS,
            FADE_TOLERANCE
        );
        healthFillAnimator = new SpringFloatAnimator(
            animationSystem,
            HEALTH_FILL_SPRING,
            1f,
            0f,
            1f,
            HEALTH_POSITION_TOLERANCE,
            HEALTH_VELOCITY_TOLERANCE
        );
        healthTrailAnimator = new SpringFloatAnimator(
            animationSystem,
            HEALTH_TRAIL_SPRING,
            1f,
            0f,
            1f,
            HEALTH_POSITION_TOLERANCE,
            HEALTH_VELOCITY_TOLERANCE
        );
    }

    @Override
    protected void onEnable() {
        // Drops any earlier subscription first, so enabling twice never leaves two render handlers
        // drawing the panel.
        unsubscribe();
        renderSubscription = Events.RENDER.subscribe(this::handleRenderEvent, 0);
    }

    @Override
    protected void onDisable() {
        unsubscribe();
    }

    private void handleRenderEvent(RenderEvent event) {
        Objects.requireNonNull(event, "event");
        renderPanel(event);
    }

    private void renderPanel(RenderEvent event) {
        class_310 mc = class_310.method_1551();
        // buildEntries later reads field_1724 as the player, so nothing is drawn until it exists.
        if (mc.field_1724 == null) {
            return;
        }
        // Runs every frame, so closing chat ends the preview session even when no preview is drawn.
        if (!(mc.field_1755 instanceof class_408)) {
            updatePreviewSession(mc);
        }
        if (HudScreenVisibility.shouldHide(mc)) {
            return;
        }
        float hudAlpha = MenuManager.getHudVisibilityAlpha();
        if (hudAlpha <= FADE_TOLERANCE) {
            return;
        }

        // A target counts only when the result type is field_1331 and the entity inside is a
        // class_1309. Entities for which method_5767 is true, or class_1657 friends that
        // FriendsModule says to ignore, are demoted to no target.
        class_239 target = mc.field_1765;
        boolean hasTarget = target != null
            && target.method_17783() == class_239.class_240.field_1331
            && ((class_3966) target).method_17782() instanceof class_1309;

        if (hasTarget) {
            class_1309 entity = (class_1309) ((class_3966) target).method_17782();
            if (!entity.method_5767()
                && !(entity instanceof class_1657 playerEntity && FriendsModule.shouldIgnoreFriendForVisuals(playerEntity))) {
                lastLiving = entity;
                lastTargetTime = System.currentTimeMillis();
            } else {
                hasTarget = false;
            }
        }

        // Preview takes over only while a class_408 screen is open and there is no real target. In
        // that case the opacity is forced to 1 and the fade animator is bypassed.
        boolean previewMode = mc.field_1755 instanceof class_408 && !hasTarget;
        // The fade target drops to 0 only once 2000 ms have passed since a valid target was last
        // stored. For example, a target lost at t=10000 keeps the target at 1 until t=12000, after
        // which the animator spends FADE_DURATION_SECONDS fading out.
        boolean shouldFadeOut = !previewMode && !hasTarget && System.currentTimeMillis() - lastTargetTime > 2000;
        fadeAnimator.setTarget(!hasTarget && !previewMode && shouldFadeOut ? 0f : 1f);

        float opacity = previewMode ? 1f : fadeAnimator.getValue();
        if (opacity < FADE_TOLERANCE) {
            return;
        }
        // Re-checks the stored target, because it can change state or become an ignored friend
        // after it was captured in an earlier frame.
        if (!previewMode && (lastLiving == null || lastLiving.method_5767())) {
            return;
        }
        if (!previewMode
            && lastLiving instanceof class_1657 playerEntity
            && FriendsModule.shouldIgnoreFriendForVisuals(playerEntity)) {
            return;
        }

        PreviewTargetTransition previewTransition = previewMode ? buildPreviewTransition(mc) : PreviewTargetTransition.empty();
        final float animatedHealthPercent;
        final float animatedTrailPercent;
        if (previewMode) {
            animatedHealthPercent = previewTransition.currentHealthFill();
            animatedTrailPercent = previewTransition.currentHealthTrail();
        } else {
            // Health fraction is method_6032 divided by method_6063, for example 15/20 = 0.75.
            // syncHealthAnimation then either snaps the springs or retargets them, and the values
            // read back are clamped to 0..1 because a spring may overshoot.
            float targetHealthPercent = resolveHealthPercent(lastLiving);
            syncHealthAnimation(lastLiving, targetHealthPercent);
            animatedHealthPercent = clamp01(healthFillAnimator.getValue());
            animatedTrailPercent = clamp01(healthTrailAnimator.getValue());
        }

        Renderer2D renderer = event.renderer();
        FontObject headerFont = FontRegistry.INTER_SEMIBOLD;
        FontObject entryFont = FontRegistry.INTER_MEDIUM;

        // Row height comes from measuring "Ag" so that the ascender and descender are included.
        // The same measure is repeated by entryHeight when advancing rows.
        float entryHeight = renderer.measureText(entryFont, "Ag", ENTRY_TEXT_SIZE).height;

        TargetEntry[] entries = previewMode ? previewTransition.currentEntries() : buildEntries(lastLiving, mc.field_1724);
        // With two rows of height h the content is 2h + 2 + 6 + 2, so the panel is 2h + 30 tall;
        // for h = 12 that is 54.
        float contentHeight = entryHeight * entries.length + ENTRY_SPACING * (entries.length - 1)
            + HEALTH_BAR_HEIGHT
            + ENTRY_SPACING;
        float panelHeight = PANEL_PADDING * 2.0f + contentHeight;

        DraggableManager draggableManager = DraggableManager.getInstance();
        // The drag session receives the current bounds and returns the possibly dragged position.
        // That position is stored back before drawing so the panel follows the cursor in the same
        // frame, and the session is closed by endDrag after all drawing.
        DraggableManager.DragSession dragSession = draggableManager.beginDrag(
            DRAG_HANDLE_ID,
            panelX,
            panelY,
            PANEL_WIDTH,
            panelHeight
        );
        panelX = dragSession.positionX();
        panelY = dragSession.positionY();

        float panelX = this.panelX;
        float panelY = this.panelY;
        float innerX = panelX + PANEL_BORDER_THICKNESS;
        float innerY = panelY + PANEL_BORDER_THICKNESS;
        float innerWidth = PANEL_WIDTH - PANEL_BORDER_THICKNESS * 2.0f;
        float innerHeight = panelHeight - PANEL_BORDER_THICKNESS * 2.0f;
        float innerRadius = Math.max(0.0f, PANEL_CORNER_RADIUS - PANEL_BORDER_THICKNESS);

        // Every panel draw is scaled by the HUD visibility alpha. The finally block keeps
        // pushAlpha and popAlpha paired even if a draw call throws.
        renderer.pushAlpha(hudAlpha);
        try {
            // Blur is drawn when MenuSettingsModule is not available or when it reports HUD blur
            // as enabled. The strength passes through HudBlurSupport together with the viewport
            // size.
            if (shouldRenderBlur()) {
                renderer.prepareBlur(HudBlurSupport.resolveStrength(
                    event.viewportWidth(),
                    event.viewportHeight(),
                    BLUR_STRENGTH
                ));
                renderer.blur(panelX, panelY, PANEL_WIDTH, panelHeight, PANEL_CORNER_RADIUS, opacity);
            }

            int bgColor = modulateColor(PANEL_BACKGROUND_COLOR, opacity);
            // The fill is inset by the border thickness and uses a radius reduced by the same
            // amount, so it sits inside the outline drawn next.
            renderer.rect(innerX, innerY, innerWidth, innerHeight, innerRadius, bgColor);

            int borderColor = modulateColor(Color.getRGB(0x514F4D, 0.6f), opacity);
            renderer.rectOutline(
                panelX,
                panelY,
                PANEL_WIDTH,
                panelHeight,
                PANEL_CORNER_RADIUS,
                borderColor,
                PANEL_BORDER_THICKNESS
            );

            int labelColor = modulateColor(LABEL_TEXT_COLOR, opacity);
            // Preview always uses the client primary colour. A real class_1657 that FriendsModule
            // counts as a friend gets the friend colour instead.
            int accentArgb = previewMode ? Colors.getClientPrimary() : resolveAccentColor(lastLiving);
            int valueColor = modulateColor(Color.getRGB(accentArgb, 1.0), opacity);
            int donorTextColor = modulateColor(resolveDonorColor(), opacity);

            float textX = panelX + PANEL_PADDING;
            float valueX = panelX + PANEL_WIDTH - PANEL_PADDING;
            // The first baseline sits 0.8 of a row height below the padded top edge; each row
            // after it moves down by a full row height plus ENTRY_SPACING.
            float entryBaseline = panelY + PANEL_PADDING + entryHeight * 0.8f;

            if (previewMode) {
                renderPreviewTarget(
                    renderer,
                    entryFont,
                    headerFont,
                    textX,
                    valueX,
                    entryBaseline,
                    labelColor,
                    valueColor,
                    accentArgb,
                    opacity,
                    previewTransition
                );
            } else {
                renderTargetEntries(
                    renderer,
                    entryFont,
                    headerFont,
                    textX,
                    valueX,
                    entryBaseline,
                    labelColor,
                    valueColor,
                    donorTextColor,
                    accentArgb,
                    opacity,
                    animatedHealthPercent,
                    animatedTrailPercent
                );
            }
        } finally {
            renderer.popAlpha();
        }
        draggableManager.endDrag(dragSession);
    }

    /**
     * The status compares method_6032 + method_6096 for the player against the same sum for the
     * target. For example, 20 + 5 = 25 against 18 + 0 = 18 gives "Winning", and equal sums give
     * "Even".
     */
    private TargetEntry[] buildEntries(class_1309 target, class_1657 player) {
        String name = resolveTargetName(target).fullText();
        float playerStrength = player.method_6032() + player.method_6096();
        float targetStrength = target.method_6032() + target.method_6096();
        String status;
        if (playerStrength > targetStrength) {
            status = "Winning";
        } else if (playerStrength < targetStrength) {
            status = "Losing";
        } else {
            status = "Even";
        }
        return new TargetEntry[]{
            new TargetEntry("Name", name),
            new TargetEntry("Status", status)
        };
    }

    /**
     * The names shown are derived from the time elapsed since the session began. With previewIndex
     * 2 and 5000 ms elapsed, step = 5000 / 2250 = 2, so the current index is (2+2) % 4 = 0 and the
     * next is 1.
     */
    private PreviewTargetTransition buildPreviewTransition(class_310 client) {
        updatePreviewSession(client);
        long elapsed = Math.max(0L, System.currentTimeMillis() - previewSessionStartTime);
        int step = (int) (elapsed / PREVIEW_STEP_MS);
        float blend = previewBlend(elapsed);

        int currentIndex = PREVIEW_NAMES.length == 0 ? 0 : (previewIndex + step) % PREVIEW_NAMES.length;
        int nextIndex = PREVIEW_NAMES.length == 0 ? 0 : (previewIndex + step + 1) % PREVIEW_NAMES.length;
        return new PreviewTargetTransition(
            buildPreviewEntries(currentIndex),
            buildPreviewEntries(nextIndex),
            previewHealthFill(currentIndex),
            previewHealthTrail(currentIndex),
            previewHealthFill(nextIndex),
            previewHealthTrail(nextIndex),
            blend
        );
    }

    private TargetEntry[] buildPreviewEntries(int index) {
        String name = PREVIEW_NAMES[index];
        // The status cycles Winning, Even, Losing by index modulo 3, so with four names the
        // pairing of name and status is fixed per index.
        String status = switch (index % 3) {
            case 0 -> "Winning";
            case 1 -> "Even";
            default -> "Losing";
        };
        return new TargetEntry[]{
            new TargetEntry("Name", name),
            new TargetEntry("Status", status)
        };
    }

    private void updatePreviewSession(class_310 client) {
        boolean chatOpen = client.field_1755 instanceof class_408;
        if (!chatOpen) {
            previewSessionActive = false;
            previewIndex = 0;
            return;
        }

        if (!previewSessionActive) {
            previewSessionActive = true;
            // The starting name is seeded from wall-clock time in 2500 ms buckets, so successive
            // openings of the screen usually begin on different names. It stays fixed until the
            // screen closes, which resets the index to 0.
            previewIndex = PREVIEW_NAMES.length == 0
                ? 0
                : (int) ((System.currentTimeMillis() / 2500L) % PREVIEW_NAMES.length);
            previewSessionStartTime = System.currentTimeMillis();
        }
    }

    private void renderTargetEntries(
        Renderer2D renderer,
        FontObject entryFont,
        FontObject headerFont,
        float textX,
        float valueX,
        float entryBaseline,
        int labelColor,
        int valueColor,
        int donorTextColor,
        int accentArgb,
        float opacity,
        float animatedHealthPercent,
        float animatedTrailPercent
    ) {
        // The entries are rebuilt here from lastLiving. Row 0 draws its value through
        // renderNameValue so a prefix can be coloured separately, and the health bars follow row
        // 1.
        TargetEntry[] entries = buildEntries(lastLiving, class_310.method_1551().field_1724);
        for (int i = 0; i < entries.length; i++) {
            TargetEntry entry = entries[i];
            if (i == 0) {
                renderer.text(entryFont, textX, entryBaseline, ENTRY_TEXT_SIZE, entry.label(), labelColor, "l");
                renderNameValue(renderer, headerFont, valueX, entryBaseline, valueColor, donorTextColor);
                entryBaseline += entryHeight(renderer, entryFont) + ENTRY_SPACING;
            } else if (i == 1) {
                renderer.text(entryFont, textX, entryBaseline, ENTRY_TEXT_SIZE, entry.label(), labelColor, "l");
                renderer.text(headerFont, valueX, entryBaseline, ENTRY_TEXT_SIZE, entry.value(), valueColor, "r");
                entryBaseline += entryHeight(renderer, entryFont) + ENTRY_SPACING;
                // The baseline passed here has already been advanced past the status row.
                // renderHealthBars places the bar HEALTH_BAR_HEIGHT + 2.6 above that baseline.
                renderHealthBars(renderer, textX, valueX, entryBaseline, accentArgb, opacity, animatedHealthPercent, animatedTrailPercent);
            }
        }
    }

    private void renderPreviewTarget(
        Renderer2D renderer,
        FontObject entryFont,
        FontObject headerFont,
        float textX,
        float valueX,
        float entryBaseline,
        int labelColor,
        int valueColor,
        int accentArgb,
        float opacity,
        PreviewTargetTransition previewTransition
    ) {
        // Cross-fades two snapshots drawn at the same position: the current one at alpha 1 - blend
        // and the next at alpha blend. During the hold phase blend is 0, so only the current
        // snapshot is drawn.
        renderPreviewTargetEntries(
            renderer,
            entryFont,
            headerFont,
            textX,
            valueX,
            entryBaseline,
            labelColor,
            valueColor,
            accentArgb,
            opacity,
            previewTransition.currentEntries(),
            previewTransition.currentHealthFill(),
            previewTransition.currentHealthTrail(),
            1f - previewTransition.blend()
        );

        if (previewTransition.blend() > FADE_TOLERANCE) {
            renderPreviewTargetEntries(
                renderer,
                entryFont,
                headerFont,
                textX,
                valueX,
                entryBaseline,
                labelColor,
                valueColor,
                accentArgb,
                opacity,
                previewTransition.nextEntries(),
                previewTransition.nextHealthFill(),
                previewTransition.nextHealthTrail(),
                previewTransition.blend()
            );
        }
    }

    private void renderPreviewTargetEntries(
        Renderer2D renderer,
        FontObject entryFont,
        FontObject headerFont,
        float textX,
        float valueX,
        float entryBaseline,
        int labelColor,
        int valueColor,
        int accentArgb,
        float opacity,
        TargetEntry[] entries,
        float healthFill,
        float healthTrail,
        float alpha
    ) {
        // Skips any snapshot that is practically invisible. Otherwise its own alpha is pushed on
        // top of whatever alpha is already active and popped in the finally block.
        if (alpha <= FADE_TOLERANCE) {
            return;
        }

        renderer.pushAlpha(alpha);
        try {
            for (int i = 0; i < entries.length; i++) {
                TargetEntry entry = entries[i];
                if (i == 0) {
                    renderer.text(entryFont, textX, entryBaseline, ENTRY_TEXT_SIZE, entry.label(), labelColor, "l");
                    renderer.text(headerFont, valueX, entryBaseline, ENTRY_TEXT_SIZE, entry.value(), valueColor, "r");
                    entryBaseline += entryHeight(renderer, entryFont) + ENTRY_SPACING;
                } else if (i == 1) {
                    renderer.text(entryFont, textX, entryBaseline, ENTRY_TEXT_SIZE, entry.label(), labelColor, "l");
                    renderer.text(headerFont, valueX, entryBaseline, ENTRY_TEXT_SIZE, entry.value(), valueColor, "r");
                    entryBaseline += entryHeight(renderer, entryFont) + ENTRY_SPACING;
                    renderHealthBars(renderer, textX, valueX, entryBaseline, accentArgb, opacity, healthFill, healthTrail);
                }
            }
        } finally {
            renderer.popAlpha();
        }
    }

    private void renderHealthBars(
        Renderer2D renderer,
        float textX,
        float valueX,
        float entryBaseline,
        int accentArgb,
        float opacity,
        float animatedHealthPercent,
        float animatedTrailPercent
    ) {
        // valueX - textX + PANEL_PADDING - PANEL_PADDING leaves a bar width of PANEL_WIDTH - 2 *
        // PANEL_PADDING = 180, starting at the left text edge.
        float panelWidth = valueX - textX + PANEL_PADDING;
        float healthBarY = entryBaseline - HEALTH_BAR_HEIGHT - 2.6f;
        float healthBarWidth = panelWidth - PANEL_PADDING;
        float healthBarX = textX;
        int barBackgroundColor = modulateColor(HEALTH_BAR_BACKGROUND, opacity);
        renderer.rect(
            healthBarX,
            healthBarY,
            healthBarWidth,
            HEALTH_BAR_HEIGHT,
            PANEL_CORNER_RADIUS,
            barBackgroundColor
        );

        // Trail and fill are centred on the bar, so lower health shrinks them from both sides. At
        // 0.75 the fill is 135 wide and starts 67.5 left of the centre.
        float centerX = healthBarX + healthBarWidth * 0.5f;
        float trailWidth = healthBarWidth * animatedTrailPercent;
        float trailLeft = centerX - trailWidth * 0.5f;
        // The trail is drawn first at 35% alpha so the fully opaque fill covers it wherever the
        // two overlap.
        int healthTrailColor = modulateColor(Color.getRGB(accentArgb, 0.35f), opacity);
        renderer.rect(
            trailLeft,
            healthBarY,
            trailWidth,
            HEALTH_BAR_HEIGHT,
            PANEL_CORNER_RADIUS,
            healthTrailColor
        );

        float filledWidth = healthBarWidth * animatedHealthPercent;
        float filledLeft = centerX - filledWidth * 0.5f;
        int healthColor = modulateColor(Color.getRGB(accentArgb, 1.0), opacity);
        renderer.rect(
            filledLeft,
            healthBarY,
            filledWidth,
            HEALTH_BAR_HEIGHT,
            PANEL_CORNER_RADIUS,
            healthColor
        );
    }

    private static float entryHeight(Renderer2D renderer, FontObject entryFont) {
        return renderer.measureText(entryFont, "Ag", ENTRY_TEXT_SIZE).height;
    }

    /**
     * Inside each 2250 ms step the first 1800 ms return 0, and the rest ramp from 0 to 1 with
     * smoothStep. For example, 2000 ms into a step gives raw = 200/450 ≈ 0.444 and a blend of
     * about 0.417.
     */
    private static float previewBlend(long elapsed) {
        long local = elapsed % PREVIEW_STEP_MS;
        if (local <= PREVIEW_HOLD_MS) {
            return 0f;
        }
        float raw = (local - PREVIEW_HOLD_MS) / (float) PREVIEW_FADE_MS;
        return smoothStep(clamp01(raw));
    }

    /**
     * Cubic ease 3v² − 2v³: it is 0 at 0, 1 at 1, and has zero slope at both ends, so the
     * cross-fade starts and stops gently.
     */
    private static float smoothStep(float value) {
        return value * value * (3f - 2f * value);
    }

    private static float previewHealthFill(int index) {
        return switch (index % 4) {
            case 0 -> 0.72f;
            case 1 -> 0.53f;
            case 2 -> 0.84f;
            default -> 0.64f;
        };
    }

    /**
     * The trail sits 0.09 above the fill, capped at 1. For example, index 2 gives 0.84 + 0.09 =
     * 0.93.
     */
    private static float previewHealthTrail(int index) {
        return Math.min(1f, previewHealthFill(index) + 0.09f);
    }

    @Environment(EnvType.CLIENT)
    private record TargetEntry(String label, String value) {
    }

    @Environment(EnvType.CLIENT)
    private record TargetNameParts(String prefix, String username) {
        private String fullText() {
            return prefix.isEmpty() ? username : prefix + " " + username;
        }
    }

    @Environment(EnvType.CLIENT)
    private record PreviewTargetTransition(
        TargetEntry[] currentEntries,
        TargetEntry[] nextEntries,
        float currentHealthFill,
        float currentHealthTrail,
        float nextHealthFill,
        float nextHealthTrail,
        float blend
    ) {
        /**
         * Placeholder used outside preview mode. Its empty arrays and zero values are never read,
         * because every use is guarded by previewMode.
         */
        private static PreviewTargetTransition empty() {
            return new PreviewTargetTransition(new TargetEntry[0], new TargetEntry[0], 0f, 0f, 0f, 0f, 0f);
        }
    }

    private void renderNameValue(
        Renderer2D renderer,
        FontObject font,
        float rightX,
        float baseline,
        int usernameColor,
        int donorTextColor
    ) {
        TargetNameParts nameParts = resolveTargetName(lastLiving);
        // Without a prefix the username is simply right-aligned. With one, the combined width of
        // prefix, space and username is measured so the pair can be laid out left to right and
        // still end at rightX.
        if (nameParts.prefix().isEmpty()) {
            renderer.text(font, rightX, baseline, ENTRY_TEXT_SIZE, nameParts.username(), usernameColor, "r");
            return;
        }

        float prefixWidth = renderer.measureText(font, nameParts.prefix(), ENTRY_TEXT_SIZE).width;
        float gapWidth = renderer.measureText(font, " ", ENTRY_TEXT_SIZE).width;
        float usernameWidth = renderer.measureText(font, nameParts.username(), ENTRY_TEXT_SIZE).width;
        float totalWidth = prefixWidth + gapWidth + usernameWidth;
        float startX = rightX - totalWidth;

        renderer.text(font, startX, baseline, ENTRY_TEXT_SIZE, nameParts.prefix(), donorTextColor, "l");
        renderer.text(font, startX + prefixWidth + gapWidth, baseline, ENTRY_TEXT_SIZE, nameParts.username(), usernameColor, "l");
    }

    /**
     * For a class_1657, both method_5477 and method_5476 strings are cleaned, and a
     * case-insensitive search locates the username inside the display text. Whatever precedes it,
     * stripped of edge decoration, becomes the prefix: "[VIP] Steve" with username "Steve" yields
     * prefix "VIP".
     */
    private static TargetNameParts resolveTargetName(class_1309 target) {
        if (target instanceof class_1657 playerTarget) {
            String username = cleanDisplayFragment(playerTarget.method_5477().getString());
            String display = cleanDisplayFragment(playerTarget.method_5476().getString());
            if (!username.isEmpty() && !display.isEmpty()) {
                int usernameIndex = display.toLowerCase(Locale.ROOT).indexOf(username.toLowerCase(Locale.ROOT));
                if (usernameIndex >= 0) {
                    String prefix = cleanDecoration(display.substring(0, usernameIndex));
                    return new TargetNameParts(prefix, username);
                }
            }

            if (!username.isEmpty()) {
                return new TargetNameParts("", username);
            }

            if (!display.isEmpty()) {
                return new TargetNameParts("", cleanDecoration(display));
            }
        }

        // Other class_1309 entities, and class_1657 whose strings both clean to empty, use the
        // decoration-stripped method_5476 text. If that is empty too, the raw method_5477 string
        // is used.
        String display = cleanDisplayFragment(target.method_5476().getString());
        String cleaned = cleanDecoration(display);
        return new TargetNameParts("", cleaned.isEmpty() ? target.method_5477().getString() : cleaned);
    }

    /**
     * Returns "" for null or empty input. Otherwise it removes formatting-code matches, turns
     * U+FFFD into a space, and collapses whitespace runs into a single space before trimming.
     */
    private static String cleanDisplayFragment(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }

        String stripped = LEGACY_FORMATTING_PATTERN.matcher(value).replaceAll("");
        stripped = stripped.replace('\uFFFD', ' ');
        stripped = WHITESPACE_PATTERN.matcher(stripped).replaceAll(" ").trim();
        return stripped;
    }

    private static String cleanDecoration(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }

        // Strips the non-letter, non-digit runs at both ends and then normalises inner whitespace,
        // so a prefix made only of symbols becomes "" and is treated as no prefix.
        String cleaned = EDGE_DECORATION_PATTERN.matcher(value.trim()).replaceAll("").trim();
        return WHITESPACE_PATTERN.matcher(cleaned).replaceAll(" ").trim();
    }

    /**
     * Falls back to the setting's default when the value is null, and throws if the default is
     * null as well.
     */
    private int resolveDonorColor() {
        ColorSetting.ColorValue configured = donorColor.getValue();
        if (configured == null) {
            configured = donorColor.getDefaultValue();
        }
        return Objects.requireNonNull(configured, "donor color").argb();
    }

    private static int resolveAccentColor(class_1309 target) {
        if (target instanceof class_1657 player && FriendsModule.isFriend(player)) {
            return FriendsModule.resolveFriendColor();
        }
        return Colors.getClientPrimary();
    }

    /**
     * A change in method_5628 id snaps both springs straight to the new fraction, so switching
     * targets never animates from the previous entity's health. For the same id both springs are
     * retargeted and move toward it.
     */
    private void syncHealthAnimation(class_1309 target, float targetHealthPercent) {
        int targetId = target.method_5628();
        if (animatedTargetId != targetId) {
            animatedTargetId = targetId;
            healthFillAnimator.snapTo(targetHealthPercent);
            healthTrailAnimator.snapTo(targetHealthPercent);
            return;
        }

        healthFillAnimator.setTarget(targetHealthPercent);
        healthTrailAnimator.setTarget(targetHealthPercent);
    }

    /**
     * A null entity or a non-positive method_6063 yields 0, which avoids dividing by zero. The
     * ratio is clamped in case method_6032 is above the maximum.
     */
    private static float resolveHealthPercent(class_1309 entity) {
        if (entity == null) {
            return 0f;
        }
        float maxHealth = entity.method_6063();
        if (maxHealth <= 0f) {
            return 0f;
        }
        return clamp01(entity.method_6032() / maxHealth);
    }

    /**
     * Exceptions from close are ignored and the field is cleared either way, so the next enable
     * always subscribes afresh.
     */
    private void unsubscribe() {
        if (renderSubscription == null) {
            return;
        }
        try {
            renderSubscription.close();
        } catch (Exception ignored) {
        }
        renderSubscription = null;
    }

    /**
     * Only the alpha channel is scaled, and the cast truncates: 0x80FF0000 at opacity 0.5 gives
     * alpha 128 * 0.5 = 64, which is 0x40FF0000. The colour channels are left unchanged.
     */
    private static int modulateColor(int argb, float opacity) {
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >>> 16) & 0xFF;
        int g = (argb >>> 8) & 0xFF;
        int b = argb & 0xFF;
        a = (int) (a * opacity);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private boolean shouldRenderBlur() {
        MenuSettingsModule menuSettings = MenuSettingsModule.getInstanceIfAvailable();
        return menuSettings == null || menuSettings.isHudBlurEnabled();
    }

    /**
     * Values at or beyond either bound snap to that bound; anything strictly between 0 and 1
     * passes through unchanged.
     */
    private static float clamp01(float value) {
        if (value <= 0f) {
            return 0f;
        }
        if (value >= 1f) {
            return 1f;
        }
        return value;
    }
}
