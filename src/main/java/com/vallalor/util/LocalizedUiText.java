/*
 * Chooses English or Russian text for module tooltips and the Safe Leave confirmation, based on
 * the language value held by the menu settings module. Each public text method checks
 * isRussianSelected on every call, so nothing is cached and a language change applies to the next
 * lookup. Module tooltips come from a fixed table keyed by module name and fall back to the
 * module's own description; the confirmation strings are inline English and Russian pairs.
 */
package com.vallalor.util;

import com.vallalor.module.Module;
import com.vallalor.module.client.MenuSettingsModule;

import java.util.Map;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Resolves Vallalor-owned UI strings for the currently selected menu language.
 */
@Environment(EnvType.CLIENT)
public final class LocalizedUiText {
    private static final String LANGUAGE_ENGLISH = "English";
    /**
     * Matched with a case-sensitive equals against the stored language value, so the settings
     * module must store exactly this string for Russian mode to apply.
     */
    private static final String LANGUAGE_RUSSIAN = "Русский";

    /**
     * Keyed by the exact string returned by module.getName(), so a module that is missing here, or
     * renamed, keeps its English description in Russian mode. Map.ofEntries builds an immutable
     * map and throws IllegalArgumentException on a duplicate key, which would fail class
     * initialization.
     */
    private static final Map<String, String> RUSSIAN_MODULE_DESCRIPTIONS = Map.ofEntries(
            Map.entry("Quick Respawn", "Автоматически подтверждает экран возрождения, чтобы быстрее вернуться в игру."),
            Map.entry("Item Scroller", "Убирает задержку при перетаскивании предметов в инвентаре."),
            Map.entry("FTHelper", "Показывает круги приземления для метаемых и радиусных вспомогательных предметов."),
            Map.entry("Coordinates HUD", "Показывает ваши координаты, направление и текущее время."),
            Map.entry("Ping HUD", "Показывает ваш текущий пинг до сервера."),
            Map.entry("Target HUD", "Показывает информацию о сущности, на которую вы смотрите."),
            Map.entry("Chat Bubbles", "Показывает плавающие чат-пузырьки над игроками, когда они отправляют сообщения."),
            Map.entry("Friends", "Управляет глобальной системой друзей для боевых и визуальных модулей."),
            Map.entry("Effect Notify", "Показывает иконки полезных эффектов рядом с прицелом, когда они скоро закончатся или только что закончились."),
            Map.entry("FPS HUD", "Показывает ваш текущий FPS."),
            Map.entry("Menu", "Управляет открытием и закрытием меню клиента: затуханием, масштабом, сдвигом и поворотом."),
            Map.entry("Effects", "Показывает активные эффекты статуса с пользовательскими анимациями."),
            Map.entry("Cooldown HUD", "Показывает активные кулдауны предметов из вашего инвентаря."),
            Map.entry("Auto Sprint", "Автоматически включает спринт при движении вперёд."),
            Map.entry("SnapTap", "Даёт приоритет последней нажатой клавише в противоположных парах движения."),
            Map.entry("Shift Tap", "Автоматически кратко зажимает шифт во время прыжков, чтобы гарантировать криты."),
            Map.entry("Low Health Alert", "Предупреждает вас, когда здоровье падает ниже заданного значения."),
            Map.entry("Mouse Sounds", "Проигрывает звуки при нажатии кнопок мыши."),
            Map.entry("Safe Leave", "Просит подтверждение перед выходом, если bossbar показывает PvP-предупреждение."),
            Map.entry("Freelook", "Позволяет свободно вращать камеру независимо от направления игрока."),
            Map.entry("Auto GG", "Отправляет настраиваемое сообщение спортивного поведения после окончания матча."),
            Map.entry("NoCapsLock", "Автоматически управляет регистром текста независимо от состояния CapsLock."),
            Map.entry("Hitbox Overlay", "Рисует видимые хитбоксы игроков с настраиваемой обводкой и заливкой."),
            Map.entry("No Render", "Отключает рендер различных оверлеев и эффектов."),
            Map.entry("Sky Tweaks", "Меняет клиентское время суток и визуальное отображение погоды."),
            Map.entry("No Fire Overlay", "Скрывает или уменьшает огненный оверлей, который появляется, когда вы горите."),
            Map.entry("Target ESP", "Подсвечивает текущую цель анимированными кубами или кольцом."),
            Map.entry("Aspect Ratio", "Меняет соотношение сторон камеры в игре без изменения разрешения framebuffer."),
            Map.entry("Hit Color", "Меняет цвет сущностей при получении урона."),
            Map.entry("Swing Animation", "Применяет наборы анимаций взмаха меча от первого лица."),
            Map.entry("Hand View Model", "Настраивает положение, масштаб и поведение анимации рук от первого лица."),
            Map.entry("Ambience", "Меняет цвет различных элементов окружения."),
            Map.entry("Hide Scoreboard", "Скрывает боковой scoreboard."),
            Map.entry("Fullbright", "Делает мир полностью ярким для лучшей видимости.")
    );

    private LocalizedUiText() {
    }

    /**
     * For example, in Russian mode a module named "Auto Sprint" gets its table entry, while a
     * module with a name not in the table gets getDescription() unchanged; in English mode every
     * module gets getDescription().
     */
    public static String resolveModuleTooltipDescription(Module module) {
        // A null module fails here with a NullPointerException whose message is "module", before
        // any language check.
        Objects.requireNonNull(module, "module");
        // Read up front because it serves both as the English result and as the default for names
        // missing from the table.
        String fallback = module.getDescription();
        if (!isRussianSelected()) {
            return fallback;
        }
        // Table values are never null, so the fallback is used only when the name is absent.
        return RUSSIAN_MODULE_DESCRIPTIONS.getOrDefault(module.getName(), fallback);
    }

    public static String safeLeaveConfirmTitle() {
        return isRussianSelected() ? "Безопасный выход" : "Safe Leave";
    }

    public static String safeLeaveConfirmMessage() {
        return isRussianSelected()
                ? "Вы сейчас находитесь в PvP-режиме. Вы уверены, что хотите выйти?"
                : "You are currently in a PvP zone. Are you sure you want to leave?";
    }

    /**
     * Any value other than the Russian label, including a null language value, yields English.
     */
    private static boolean isRussianSelected() {
        MenuSettingsModule menuSettings = MenuSettingsModule.getInstanceIfAvailable();
        // With no settings module available, text defaults to English rather than failing.
        if (menuSettings == null) {
            return false;
        }

        // The constant is on the left so a null language value gives false instead of a
        // NullPointerException.
        return LANGUAGE_RUSSIAN.equals(menuSettings.getLanguageValue());
    }

    /**
     * Exposes the same label this class compares against, so callers storing a language value stay
     * consistent with isRussianSelected.
     */
    public static String defaultLanguage() {
        return LANGUAGE_ENGLISH;
    }

    public static String russianLanguage() {
        return LANGUAGE_RUSSIAN;
    }
}
