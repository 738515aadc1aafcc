/*
 * Draws the whole menu panel and routes mouse, scroll, key and typed-character input to whichever
 * of three pages is selected. Every hit test and every draw call works out its rectangle from the
 * same static layout helpers, starting with panel() from the viewport size, so what is drawn and
 * what is clicked always line up. The modules page keeps one setting row per setting of the
 * expanded module in widgets, lays them out under settingsScroll on every frame and every click,
 * and hands clicks and keys to them. The configs page keeps its selection, the name being typed
 * and a status line, and runs ConfigManager actions by their index in CONFIG_ACTIONS.
 */
package com.vallalor.menu;

import com.vallalor.config.ConfigException;
import com.vallalor.config.ConfigManager;
import com.vallalor.menu.bind.BindPopupController;
import com.vallalor.menu.settings.ColorPickerPopupManager;
import com.vallalor.menu.settings.InputWidget;
import com.vallalor.menu.settings.PopupOpenContext;
import com.vallalor.menu.settings.SettingValueAccessor;
import com.vallalor.menu.settings.SettingWidget;
import com.vallalor.module.Module;
import com.vallalor.module.ModuleCategory;
import com.vallalor.module.ModuleRegistry;
import com.vallalor.module.bind.BindingManager;
import com.vallalor.module.setting.ColorSetting;
import com.vallalor.module.setting.ComboSetting;
import com.vallalor.module.setting.InputSetting;
import com.vallalor.module.setting.SelectableSetting;
import com.vallalor.module.setting.Setting;
import com.vallalor.module.setting.SliderSetting;
import com.vallalor.module.setting.SwitchSetting;
import com.vallalor.render.core.Renderer2D;
import com.vallalor.render.text.FontObject;
import com.vallalor.render.text.FontRegistry;
import com.vallalor.render.utils.Color;
import com.vallalor.util.LocalizedUiText;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/**
 * The click GUI. Three pages: Modules (one column per category; left click toggles a module, right
 * click opens its settings beside its column, middle click opens the bind popup for its key),
 * Macros (the macro workspace) and Configs (ConfigManager's list, load, save, delete, create,
 * clipboard export and import, reset). Geometry is computed from the viewport, so clicks work
 * before the first frame is drawn.
 */
@Environment(EnvType.CLIENT)
final class PanelComponent implements PopupOpenContext {
    private static final float MARGIN = 40f;
    private static final float PADDING = 16f;
    private static final float TAB_WIDTH = 120f;
    private static final float TAB_HEIGHT = 32f;
    private static final float COLUMN_GAP = 10f;
    private static final float HEADER_HEIGHT = 36f;
    private static final float ROW_HEIGHT = 28f;
    private static final float CARD_WIDTH = 380f;
    private static final float CARD_HEADER = 56f;
    private static final float LIST_WIDTH = 460f;
    private static final float SCROLL_STEP = 40f;
    /**
     * The tab index is the page number, so the order here must match PAGE_MODULES, PAGE_MACROS and
     * PAGE_CONFIGS.
     */
    private static final String[] PAGES = {"Modules", "Macros", "Configs"};
    /**
     * The index is the action number that runConfigAction switches on and that configButton
     * places; index 3 (Create) is also run when Enter is pressed in the name field.
     */
    private static final String[] CONFIG_ACTIONS = {"Load", "Save", "Delete", "Create", "Export", "Import", "Reset"};
    private static final int PAGE_MODULES = 0;
    private static final int PAGE_MACROS = 1;
    private static final int PAGE_CONFIGS = 2;

    private static final int BACKGROUND = 0xF0151515;
    private static final int SURFACE = 0xFF1B1B1B;
    private static final int SURFACE_ALT = 0xFF202020;
    private static final int SURFACE_HOVER = 0xFF272727;
    private static final int OUTLINE = 0xFF2D2D2D;
    private static final int TEXT_PRIMARY = 0xFFF3F3F3;
    private static final int TEXT_SECONDARY = 0xFFB0B0B0;
    private static final int TEXT_MUTED = 0xFF7E7E7E;
    private static final int ACCENT = 0xFFEDE7D6;
    private static final int ACCENT_TEXT = 0xFF151515;
    private static final int RED = 0xFFFF6B6B;
    private static final int GOLD = 0xFFF5C46B;

    /**
     * One row per setting of expandedModule, in the module's own order; rebuilt by expand and
     * empty when no module is expanded.
     */
    private final List<SettingWidget> widgets = new ArrayList<>();
    /**
     * Created on first use by macros().
     */
    private MacroWorkspaceComponent macroWorkspace;
    private int page = PAGE_MODULES;
    private Module expandedModule;
    /**
     * Pixels scrolled down the settings list; it can briefly run past the end until layoutWidgets
     * clamps it.
     */
    private float settingsScroll;
    /**
     * Null means the active config; renderConfigs falls back to the active config whenever this is
     * null or names a config that no longer exists.
     */
    private String selectedConfig;
    private String newConfigName = "";
    private boolean configNameFocused;
    private String configStatus = "";
    private boolean configStatusError;
    /**
     * Last drawn viewport size, starting at 1280x720; used by currentPanel when the window cannot
     * be read and by the tooltip's edge clamp.
     */
    private float lastViewportWidth = 1280f;
    private float lastViewportHeight = 720f;

    void render(Renderer2D renderer, FontObject font, int viewportWidth, int viewportHeight, float visibilityProgress, boolean menuOpen,
            float blurFactor, float effectiveScale, double mouseX, double mouseY) {
        lastViewportWidth = viewportWidth;
        lastViewportHeight = viewportHeight;
        Rect panel = panel(viewportWidth, viewportHeight);
        // Blur is skipped once the factor is near zero, so a fully faded panel does not pay for
        // it.
        if (blurFactor > 0.001f) {
            renderer.blur(panel.x, panel.y, panel.width, panel.height, 24f, blurFactor);
        }
        renderer.shadow(panel.x, panel.y, panel.width, panel.height, 24f, 6f, 1f, 0x33000000);
        renderer.rect(panel.x, panel.y, panel.width, panel.height, 24f, BACKGROUND);
        renderer.rectOutline(panel.x, panel.y, panel.width, panel.height, 24f, Color.getRGB(0xFFFFFF, 0.08), 1.2f);
        for (int index = 0; index < PAGES.length; index++) {
            Rect tab = tab(panel, index);
            button(renderer, font, tab, PAGES[index], tab.contains(mouseX, mouseY), index == page);
        }

        // Each page draws only inside content, below the tab row.
        Rect content = content(panel);
        if (page == PAGE_MACROS) {
            macros().render(renderer, font, new MacroWorkspaceComponent.BoundingFrame(content.x, content.y, content.width, content.height),
                    blurFactor, mouseX, mouseY);
        } else if (page == PAGE_CONFIGS) {
            renderConfigs(renderer, font, content, mouseX, mouseY);
        } else {
            renderModules(renderer, font, content, mouseX, mouseY);
        }
    }

    void handleMouseClick(double mouseX, double mouseY, int button) {
        Rect panel = currentPanel();
        for (int index = 0; index < PAGES.length; index++) {
            // Only a left click on a tab changes page; other buttons over a tab go on to the
            // page's own handler.
            if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && tab(panel, index).contains(mouseX, mouseY)) {
                switchPage(index);
                return;
            }
        }
        Rect content = content(panel);
        if (page == PAGE_MACROS) {
            macros().handleMouseClick(mouseX, mouseY, button);
        } else if (page == PAGE_CONFIGS) {
            clickConfigs(content, mouseX, mouseY, button);
        } else {
            clickModules(content, mouseX, mouseY, button);
        }
    }

    /**
     * Positive vertical (wheel up) scrolls toward the top: one notch of 1.0 takes 40 px off
     * settingsScroll, and it never goes below zero here.
     */
    void handleMouseScroll(double mouseX, double mouseY, double horizontal, double vertical) {
        if (page == PAGE_MACROS) {
            macros().handleMouseScroll(mouseX, mouseY, horizontal, vertical);
        } else if (page == PAGE_MODULES && expandedModule != null && card(content(currentPanel())).contains(mouseX, mouseY)) {
            // Clamped to the content height on the next layout.
            settingsScroll = Math.max(0f, settingsScroll - (float) vertical * SCROLL_STEP);
        }
    }

    boolean handleKeyInput(int key, int scancode, int action, int modifiers) {
        if (page == PAGE_MACROS) {
            return macros().handleKeyInput(key, scancode, action, modifiers);
        }
        // While the name field has focus it takes every key, even ones it ignores, so nothing
        // reaches the setting rows. Backspace acts on press and repeat, so holding it keeps
        // deleting.
        if (configNameFocused) {
            if (action != GLFW.GLFW_RELEASE && key == GLFW.GLFW_KEY_BACKSPACE && !newConfigName.isEmpty()) {
                // offsetByCodePoints steps back one whole code point, so a surrogate pair is
                // removed together rather than leaving half a character.
                newConfigName = newConfigName.substring(0, newConfigName.offsetByCodePoints(newConfigName.length(), -1));
            } else if (action == GLFW.GLFW_PRESS && (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER)) {
                // Enter runs action 3, the same Create as the button.
                runConfigAction(3);
            }
            return true;
        }
        for (SettingWidget widget : widgets) {
            if (widget.handleKeyInput(key, scancode, action, modifiers)) {
                return true;
            }
        }
        return false;
    }

    boolean isKeyboardCaptured() {
        // The macro workspace is asked even when another page is shown; switchPage clears its
        // focus on every page change.
        if (configNameFocused || (macroWorkspace != null && macroWorkspace.isKeyboardCaptured())) {
            return true;
        }
        for (SettingWidget widget : widgets) {
            if (widget.isKeyboardCaptured()) {
                return true;
            }
        }
        return false;
    }

    boolean handleCharTyped(int codePoint, int modifiers) {
        if (page == PAGE_MACROS) {
            return macros().handleCharTyped(codePoint, modifiers);
        }
        if (configNameFocused) {
            // Control characters such as tab or newline are dropped; the name stops growing once
            // it reaches 32 chars, counted in UTF-16 units.
            if (!Character.isISOControl(codePoint) && newConfigName.length() < 32) {
                newConfigName += new String(Character.toChars(codePoint));
            }
            return true;
        }
        for (SettingWidget widget : widgets) {
            if (widget.handleCharTyped(codePoint, modifiers)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The configs page starts on the active config each time the menu opens.
     */
    void handleMenuOpened() {
        // The fallback to the active config then happens on the next configs frame.
        selectedConfig = null;
    }

    /**
     * Also run on every page change through switchPage, so any focus, open editor or colour picker
     * is dropped there too.
     */
    void handleMenuClosed() {
        widgets.forEach(SettingWidget::collapse);
        if (macroWorkspace != null) {
            macroWorkspace.onMenuClosed();
        }
        configNameFocused = false;
        ColorPickerPopupManager.getInstance().close();
    }

    @Override
    public void openForSetting(Module module, Setting<?> setting, double mouseX, double mouseY, Object targetValue) {
        // Reached from ValueRow through the PopupOpenContext interface when a switch row is
        // middle-clicked.
        BindPopupController.getInstance().openForSetting(module, setting, mouseX, mouseY, targetValue);
    }

    private MacroWorkspaceComponent macros() {
        if (macroWorkspace == null) {
            macroWorkspace = new MacroWorkspaceComponent();
        }
        return macroWorkspace;
    }

    private void switchPage(int target) {
        // Clicking the current tab keeps its focus and state.
        if (target == page) {
            return;
        }
        // Focus left on a hidden page would keep capturing the keyboard.
        handleMenuClosed();
        page = target;
    }

    private void renderModules(Renderer2D renderer, FontObject font, Rect content, double mouseX, double mouseY) {
        ModuleCategory[] categories = ModuleCategory.values();
        // The card is worked out before the columns so rows hidden under it can be excluded from
        // hover.
        Rect card = expandedModule == null ? null : card(content);
        boolean overCard = card != null && card.contains(mouseX, mouseY);
        Module hovered = null;
        for (int column = 0; column < categories.length; column++) {
            Rect bounds = column(content, column);
            List<Module> modules = ModuleRegistry.getByCategory(categories[column]);
            renderer.rect(bounds.x, bounds.y, bounds.width, HEADER_HEIGHT + modules.size() * ROW_HEIGHT + 6f, 14f, SURFACE);
            renderer.text(FontRegistry.INTER_SEMIBOLD, bounds.x + 12f, bounds.y + 24f, 16f, categoryName(categories[column]), TEXT_PRIMARY);
            for (int row = 0; row < modules.size(); row++) {
                Module module = modules.get(row);
                Rect rowBounds = moduleRow(bounds, row);
                // A row under the card counts as not hovered, so neither its highlight nor its
                // tooltip shows through the card.
                boolean rowHovered = !overCard && rowBounds.contains(mouseX, mouseY);
                if (rowHovered) {
                    hovered = module;
                }
                // An enabled module keeps its accent fill even when hovered; only disabled rows
                // show the hover colour.
                int fill = module.isEnabled() ? Color.getRGB(ACCENT, 0.16) : rowHovered ? SURFACE_HOVER : SURFACE_ALT;
                renderer.rect(rowBounds.x, rowBounds.y, rowBounds.width, rowBounds.height, 8f, fill);
                if (module == expandedModule) {
                    renderer.rectOutline(rowBounds.x, rowBounds.y, rowBounds.width, rowBounds.height, 8f, ACCENT, 1f);
                }
                renderer.text(font, rowBounds.x + 10f, rowBounds.y + 18f, 14f, module.getName(), module.isEnabled() ? ACCENT : TEXT_SECONDARY);
            }
        }
        // Drawn after all columns so the card covers any column it overlaps, and the tooltip is
        // drawn last, above both.
        if (card != null) {
            renderSettings(renderer, font, card, mouseX, mouseY);
        }
        if (hovered != null) {
            renderTooltip(renderer, font, LocalizedUiText.resolveModuleTooltipDescription(hovered), mouseX, mouseY);
        }
    }

    private void renderSettings(Renderer2D renderer, FontObject font, Rect card, double mouseX, double mouseY) {
        renderer.shadow(card.x, card.y, card.width, card.height, 18f, 6f, 1f, 0x55000000);
        renderer.rect(card.x, card.y, card.width, card.height, 18f, SURFACE_ALT);
        renderer.rectOutline(card.x, card.y, card.width, card.height, 18f, OUTLINE, 1f);
        renderer.text(FontRegistry.INTER_SEMIBOLD, card.x + 18f, card.y + 34f, 18f, expandedModule.getName(), TEXT_PRIMARY);
        Rect bind = bindButton(card);
        button(renderer, font, bind, "Key: " + BindingManager.getInstance().formatKeyName(expandedModule.getKeyBinding().getKeyCode()), bind.contains(mouseX, mouseY), false);

        Rect view = settingsViewport(card);
        // Laid out again every frame, so row positions follow scrolling and settings whose
        // visibility changes.
        List<SettingWidget> visible = layoutWidgets(view);
        // Clipping keeps rows scrolled above or below the viewport from drawing over the card
        // header or edge; the finally block pops it even if a row throws.
        renderer.pushClipRect((int) view.x, (int) view.y, (int) view.width, (int) view.height);
        try {
            if (visible.isEmpty()) {
                renderer.text(font, view.x + 18f, view.y + 24f, 14f, "No settings", TEXT_MUTED);
            }
            for (SettingWidget widget : visible) {
                widget.updateHoverState(mouseX, mouseY);
                widget.updateState();
                widget.render(renderer, 1f, 1f, settingsScroll);
            }
        } finally {
            renderer.popClipRect();
        }
    }

    private void renderTooltip(Renderer2D renderer, FontObject font, String text, double mouseX, double mouseY) {
        if (text == null || text.isBlank()) {
            return;
        }
        // The box is the text width plus 10 px on each side.
        float width = renderer.measureText(font, text, 13f).width + 20f;
        // Kept 8 px inside both edges: with a 1280 px viewport, a 200 px tooltip and mouseX 1200,
        // x = max(8, min(1214, 1072)) = 1072.
        float x = (float) Math.max(8.0, Math.min(mouseX + 14.0, lastViewportWidth - width - 8.0));
        // The 30 px box is held at least 8 px above the bottom edge.
        float y = (float) Math.min(mouseY + 18.0, lastViewportHeight - 38.0);
        renderer.rect(x, y, width, 30f, 8f, 0xF0101010);
        renderer.rectOutline(x, y, width, 30f, 8f, OUTLINE, 1f);
        renderer.text(font, x + 10f, y + 20f, 13f, text, TEXT_PRIMARY);
    }

    private void clickModules(Rect content, double mouseX, double mouseY, int button) {
        if (expandedModule != null) {
            Rect card = card(content);
            Rect view = settingsViewport(card);
            // Layout runs before the hit test so the rows' bounds match the frame the user sees,
            // even after a scroll.
            List<SettingWidget> visible = layoutWidgets(view);
            if (view.contains(mouseX, mouseY)) {
                // Row edges touch, so the click goes to the first row that takes it; the rows after it see
                // it nowhere (NaN), so a row being edited still commits when another is clicked.
                boolean taken = false;
                for (SettingWidget widget : visible) {
                    taken |= widget.handleMouseClick(mouseX, taken ? Double.NaN : mouseY, button);
                }
                // Returns even when no row took the click, so a click on empty space in the list
                // never falls through to a module row under the card.
                return;
            }
            // Any click outside the list collapses open rows, whether it lands on the card header
            // or elsewhere.
            widgets.forEach(SettingWidget::collapse);
            if (card.contains(mouseX, mouseY)) {
                if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && bindButton(card).contains(mouseX, mouseY)) {
                    BindPopupController.getInstance().openForModule(expandedModule, mouseX, mouseY);
                }
                // The rest of the card header swallows the click, so rows of a column beneath the
                // card cannot be hit through it.
                return;
            }
        }
        Module module = moduleAt(content, mouseX, mouseY);
        if (module == null) {
            return;
        }
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            module.setEnabled(!module.isEnabled());
        } else if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            // Right-clicking the expanded module again collapses the card; right-clicking another
            // module switches to it.
            expand(module == expandedModule ? null : module);
        } else if (button == GLFW.GLFW_MOUSE_BUTTON_MIDDLE) {
            BindPopupController.getInstance().openForModule(module, mouseX, mouseY);
        }
    }

    private void expand(Module module) {
        // Old rows are collapsed before they are dropped, the colour picker is closed and the
        // scroll goes back to the top for the new module.
        widgets.forEach(SettingWidget::collapse);
        widgets.clear();
        ColorPickerPopupManager.getInstance().close();
        expandedModule = module;
        settingsScroll = 0f;
        if (module == null) {
            return;
        }
        for (Setting<?> setting : module.getSettings()) {
            // Input settings get their own InputWidget; every other setting type is drawn and
            // clicked by ValueRow.
            widgets.add(setting instanceof InputSetting input
                    ? new InputWidget(module, this, input, SettingValueAccessor.forSetting(input))
                    : new ValueRow(module, setting, this));
        }
    }

    /**
     * Lays out the rows whose setting is visible, top to bottom under the scroll, and returns them.
     */
    private List<SettingWidget> layoutWidgets(Rect view) {
        List<SettingWidget> visible = new ArrayList<>();
        float total = 0f;
        for (SettingWidget widget : widgets) {
            // Hidden settings take no space and get no layout, so they can be neither drawn nor
            // clicked.
            if (widget.getSetting().isVisible()) {
                visible.add(widget);
                total += widget.getHeight();
            }
        }
        // Clamps to 0..(total - view height): 300 px of rows in a 200 px view allows at most 100;
        // when rows are shorter than the view, total - view.height is negative and the max keeps
        // the scroll at 0.
        settingsScroll = Math.max(0f, Math.min(settingsScroll, total - view.height));
        float top = view.y - settingsScroll;
        for (SettingWidget widget : visible) {
            widget.layout(view.x, top, view.width);
            top += widget.getHeight();
        }
        return visible;
    }

    /**
     * Uses the same column and row geometry as renderModules, so the row hit matches the row
     * drawn.
     */
    private Module moduleAt(Rect content, double mouseX, double mouseY) {
        ModuleCategory[] categories = ModuleCategory.values();
        for (int column = 0; column < categories.length; column++) {
            Rect bounds = column(content, column);
            List<Module> modules = ModuleRegistry.getByCategory(categories[column]);
            for (int row = 0; row < modules.size(); row++) {
                if (moduleRow(bounds, row).contains(mouseX, mouseY)) {
                    return modules.get(row);
                }
            }
        }
        return null;
    }

    private void renderConfigs(Renderer2D renderer, FontObject font, Rect content, double mouseX, double mouseY) {
        ConfigManager configs = ConfigManager.getInstance();
        List<String> names = configs.getConfigNames();
        String active = configs.getActiveConfigName();
        // Covers a null selection and one removed since it was chosen.
        if (selectedConfig == null || !names.contains(selectedConfig)) {
            selectedConfig = active;
        }
        renderer.rect(content.x, content.y, LIST_WIDTH, content.height, 18f, SURFACE);
        renderer.text(FontRegistry.INTER_SEMIBOLD, content.x + 18f, content.y + 32f, 18f, "Configs", TEXT_PRIMARY);
        for (int index = 0; index < names.size(); index++) {
            String name = names.get(index);
            // Rows start 50 px below the content top and step 40 px, each 34 px high.
            Rect row = configRow(content, index);
            boolean selected = name.equals(selectedConfig);
            renderer.rect(row.x, row.y, row.width, row.height, 10f, selected ? SURFACE_HOVER : row.contains(mouseX, mouseY) ? SURFACE_ALT : SURFACE);
            renderer.text(font, row.x + 12f, row.y + 22f, 14f, name.equals(active) ? name + "  (active)" : name, selected ? ACCENT : TEXT_PRIMARY);
            String modified = configs.getConfigLastModified(name);
            if (modified != null) {
                renderer.text(font, row.right() - 12f, row.y + 22f, 12f, modified, TEXT_MUTED, "r");
            }
        }

        float actionsX = content.x + LIST_WIDTH + 20f;
        String selectedLabel = "Selected: " + (selectedConfig == null ? "-" : selectedConfig) + (configs.hasUnsavedChanges() ? "  (unsaved changes)" : "");
        renderer.text(FontRegistry.INTER_SEMIBOLD, actionsX, content.y + 32f, 16f, selectedLabel, TEXT_PRIMARY);
        Rect field = configNameField(content);
        renderer.rect(field.x, field.y, field.width, field.height, 8f, SURFACE_ALT);
        renderer.rectOutline(field.x, field.y, field.width, field.height, 8f, configNameFocused ? ACCENT : OUTLINE, 1f);
        // The focused field shows a trailing underscore as a caret; an empty, unfocused field
        // shows the placeholder in muted colour.
        String fieldText = configNameFocused ? newConfigName + "_" : newConfigName.isEmpty() ? "New config name" : newConfigName;
        renderer.text(font, field.x + 12f, field.y + 22f, 14f, fieldText, newConfigName.isEmpty() && !configNameFocused ? TEXT_MUTED : TEXT_PRIMARY);
        for (int index = 0; index < CONFIG_ACTIONS.length; index++) {
            Rect action = configButton(content, index);
            button(renderer, font, action, CONFIG_ACTIONS[index], action.contains(mouseX, mouseY), false);
        }
        if (!configStatus.isEmpty()) {
            // Drawn at 236 px, below the lowest button row, which ends at 190 px.
            renderer.text(font, actionsX, content.y + 236f, 14f, configStatus, configStatusError ? RED : GOLD);
        }
    }

    private void clickConfigs(Rect content, double mouseX, double mouseY, int button) {
        // Every click first removes focus from the name field, so right clicks and clicks anywhere
        // else blur it; a click on the field gives it back just below.
        configNameFocused = false;
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return;
        }
        if (configNameField(content).contains(mouseX, mouseY)) {
            configNameFocused = true;
            return;
        }
        List<String> names = ConfigManager.getInstance().getConfigNames();
        for (int index = 0; index < names.size(); index++) {
            if (configRow(content, index).contains(mouseX, mouseY)) {
                selectedConfig = names.get(index);
                return;
            }
        }
        for (int index = 0; index < CONFIG_ACTIONS.length; index++) {
            if (configButton(content, index).contains(mouseX, mouseY)) {
                runConfigAction(index);
                return;
            }
        }
    }

    /**
     * Runs CONFIG_ACTIONS[action]. Export copies the active config's share code to the clipboard;
     * import reads one from it.
     */
    private void runConfigAction(int action) {
        ConfigManager configs = ConfigManager.getInstance();
        // Load, Save and Delete act on the selected config, or on the active one when nothing is
        // selected.
        String target = selectedConfig == null ? configs.getActiveConfigName() : selectedConfig;
        class_310 client = class_310.method_1551();
        try {
            switch (action) {
                case 0 -> {
                    configs.loadConfig(target);
                    setConfigStatus("Loaded " + target);
                }
                case 1 -> setConfigStatus("Saved " + configs.saveConfig(target));
                case 2 -> {
                    configs.removeConfig(target);
                    // Clearing the selection makes the next frame show the active config again.
                    selectedConfig = null;
                    setConfigStatus("Deleted " + target);
                }
                case 3 -> {
                    selectedConfig = configs.createConfig(newConfigName);
                    // The typed name and focus are cleared only after createConfig returns; if it
                    // throws, the name stays for editing.
                    newConfigName = "";
                    configNameFocused = false;
                    setConfigStatus("Created " + selectedConfig);
                }
                case 4 -> {
                    client.field_1774.method_1455(configs.exportActiveConfig());
                    setConfigStatus("Share code of " + configs.getActiveConfigName() + " copied to the clipboard");
                }
                case 5 -> {
                    selectedConfig = configs.importConfig(client.field_1774.method_1460());
                    setConfigStatus("Imported " + selectedConfig);
                }
                // Index 6, Reset; any other index also lands here.
                default -> {
                    configs.resetToFactoryDefaults();
                    selectedConfig = null;
                    setConfigStatus("Reset to defaults");
                }
            }
        } catch (ConfigException exception) {
            // String.valueOf turns a null message into the text "null" instead of throwing.
            configStatus = String.valueOf(exception.getMessage());
            // Set directly rather than through setConfigStatus, which would clear the error flag.
            configStatusError = true;
        }
    }

    private void setConfigStatus(String message) {
        configStatus = message;
        configStatusError = false;
    }

    private Rect currentPanel() {
        class_310 client = class_310.method_1551();
        if (client != null && client.method_22683() != null) {
            // Reads the window size live, so a click arriving before any render still gets correct
            // geometry.
            return panel(client.method_22683().method_4489(), client.method_22683().method_4506());
        }
        return panel(lastViewportWidth, lastViewportHeight);
    }

    private static Rect panel(float viewportWidth, float viewportHeight) {
        // With a 1280x720 viewport the panel is (40, 40, 1200, 640).
        return new Rect(MARGIN, MARGIN, viewportWidth - MARGIN * 2f, viewportHeight - MARGIN * 2f);
    }

    private static Rect tab(Rect panel, int index) {
        // Tabs are 120 px wide with 8 px between them: index 2 starts at 40 + 16 + 2 * 128 = 312.
        return new Rect(panel.x + PADDING + index * (TAB_WIDTH + 8f), panel.y + PADDING, TAB_WIDTH, TAB_HEIGHT);
    }

    private static Rect content(Rect panel) {
        // Content starts below the tab row plus padding above and below it: 40 + 32 + 32 = 104 for
        // the 1280x720 panel, leaving 680 - 16 - 104 = 560 px of height and 1168 px of width.
        float top = panel.y + PADDING * 2f + TAB_HEIGHT;
        return new Rect(panel.x + PADDING, top, panel.width - PADDING * 2f, panel.bottom() - PADDING - top);
    }

    private static Rect column(Rect content, int index) {
        int count = ModuleCategory.values().length;
        // Columns share the content width evenly after the 10 px gaps; with five categories in
        // 1168 px each is (1168 - 40) / 5 = 225.6 px wide.
        float width = (content.width - (count - 1) * COLUMN_GAP) / count;
        return new Rect(content.x + index * (width + COLUMN_GAP), content.y, width, content.height);
    }

    private static Rect moduleRow(Rect column, int index) {
        // Rows are 24 px tall on a 28 px step, so each row is 4 px from the next, and inset 6 px
        // from the column sides.
        return new Rect(column.x + 6f, column.y + HEADER_HEIGHT + index * ROW_HEIGHT, column.width - 12f, ROW_HEIGHT - 4f);
    }

    /**
     * The settings card sits right of the expanded module's column, or left of it when there is no room.
     */
    private Rect card(Rect content) {
        // A category's ordinal is its column index, matching the order renderModules draws.
        Rect column = column(content, expandedModule.getCategory().ordinal());
        // With five 225.6 px columns from x 56, column 0 ends at 281.6 and 281.6 + 10 + 380 fits
        // before 1224, so the card starts at 291.6; the last column ends at 1224, so the card goes
        // to its left at 998.4 - 10 - 380 = 608.4.
        float x = column.right() + COLUMN_GAP + CARD_WIDTH <= content.right() ? column.right() + COLUMN_GAP : column.x - COLUMN_GAP - CARD_WIDTH;
        // The max keeps a card placed on the left from starting past the content's left edge.
        return new Rect(Math.max(content.x, x), content.y, CARD_WIDTH, content.height);
    }

    private static Rect bindButton(Rect card) {
        return new Rect(card.right() - 18f - 130f, card.y + 14f, 130f, 30f);
    }

    private static Rect settingsViewport(Rect card) {
        // The rows live below the 56 px header with an 8 px gap at the bottom.
        return new Rect(card.x, card.y + CARD_HEADER, card.width, card.height - CARD_HEADER - 8f);
    }

    private static Rect configRow(Rect content, int index) {
        return new Rect(content.x + 10f, content.y + 50f + index * 40f, LIST_WIDTH - 20f, 34f);
    }

    private static Rect configNameField(Rect content) {
        // Sits below the first button row; Create is placed 10 px to its right.
        return new Rect(content.x + LIST_WIDTH + 20f, content.y + 104f, 250f, 34f);
    }

    /**
     * Load, Save, Delete in the first row; Create beside the name field; Export, Import, Reset below.
     */
    private static Rect configButton(Rect content, int index) {
        float x = content.x + LIST_WIDTH + 20f;
        // Create is placed on its own, beside the name field.
        if (index == 3) {
            return new Rect(x + 260f, content.y + 104f, 120f, 34f);
        }
        // Indexes 0-2 map to slots 0-2 of the top row and 4-6 to slots 0-2 of the lower row:
        // Import (5) is slot 1 at 130 px, y 156.
        int slot = index < 3 ? index : index - 4;
        return new Rect(x + slot * 130f, content.y + (index < 3 ? 52f : 156f), 120f, 34f);
    }

    private static void button(Renderer2D renderer, FontObject font, Rect bounds, String label, boolean hovered, boolean active) {
        renderer.rect(bounds.x, bounds.y, bounds.width, bounds.height, 10f, active ? ACCENT : hovered ? SURFACE_HOVER : SURFACE_ALT);
        renderer.rectOutline(bounds.x, bounds.y, bounds.width, bounds.height, 10f, OUTLINE, 1f);
        // The label is centred across the button's width, with its baseline 5 px below the
        // button's middle.
        float textWidth = renderer.measureText(font, label, 14f).width;
        renderer.text(font, bounds.x + (bounds.width - textWidth) * 0.5f, bounds.y + bounds.height * 0.5f + 5f, 14f, label,
                active ? ACCENT_TEXT : TEXT_PRIMARY);
    }

    private static String categoryName(ModuleCategory category) {
        String name = category.name();
        // The first letter keeps its case and the rest are lower-cased, so a constant ABC_DEF
        // shows as Abc_def.
        return name.charAt(0) + name.substring(1).toLowerCase(Locale.ROOT);
    }

    /**
     * Row for a switch, slider, combo, colour or selectable setting. A slider takes the value under
     * the click, a combo steps forward on left click and back on right click, a colour opens the
     * picker; middle click on a switch opens the bind popup (the bound key sets it to the opposite
     * of its default).
     */
    @Environment(EnvType.CLIENT)
    private static final class ValueRow implements SettingWidget {
        private final Module module;
        private final Setting<?> setting;
        private final PopupOpenContext popupContext;
        /**
         * Set by layout on each frame and each click; every draw and hit test works from it.
         */
        private Rect bounds = new Rect(0f, 0f, 0f, 0f);
        private boolean hovered;

        private ValueRow(Module module, Setting<?> setting, PopupOpenContext popupContext) {
            this.module = module;
            this.setting = setting;
            this.popupContext = popupContext;
        }

        @Override
        public void updateState() {
        }

        @Override
        public void layout(float panelX, float top, float panelWidth) {
            bounds = new Rect(panelX, top, panelWidth, getHeight());
        }

        @Override
        public float getHeight() {
            if (setting instanceof SelectableSetting selectable) {
                // The header takes 38 px and each option 26 px: three options give 116 px, which
                // holds the last option row ending at 34 + 2 * 26 + 24 = 110.
                return 38f + selectable.getOptions().size() * 26f;
            }
            return setting instanceof SliderSetting ? 56f : 40f;
        }

        @Override
        public void render(Renderer2D renderer, float alphaMultiplier, float expansionProgress, float scrollOffset) {
            // The alpha factor is clamped to 0..1 before it is pushed; the finally block pops it
            // whatever happens while drawing.
            renderer.pushAlpha(alphaMultiplier * Math.max(0f, Math.min(1f, expansionProgress)));
            try {
                if (hovered) {
                    renderer.rect(bounds.x + 6f, bounds.y + 2f, bounds.width - 12f, bounds.height - 4f, 8f, SURFACE_HOVER);
                }
                float labelY = bounds.y + 25f;
                float right = bounds.right() - 18f;
                renderer.text(FontRegistry.INTER_SEMIBOLD, bounds.x + 18f, labelY, 15f, setting.getName(), TEXT_PRIMARY);
                if (setting instanceof SwitchSetting toggle) {
                    boolean on = toggle.getValue();
                    renderer.rect(right - 36f, bounds.y + 11f, 36f, 18f, 9f, on ? ACCENT : 0xFF3A3A3A);
                    // The knob sits at the right end of the track when on and at the left end when
                    // off.
                    renderer.rect(on ? right - 16f : right - 34f, bounds.y + 13f, 14f, 14f, 7f, on ? ACCENT_TEXT : TEXT_SECONDARY);
                } else if (setting instanceof SliderSetting slider) {
                    renderer.text(FontRegistry.INTER_MEDIUM, right, labelY, 14f, slider.format(slider.getValue()), TEXT_SECONDARY, "r");
                    Rect track = sliderTrack();
                    renderer.rect(track.x, track.y, track.width, track.height, 3f, 0xFF3A3A3A);
                    // The filled part is the track width times sliderFraction, so 0.25 of a 344 px
                    // track fills 86 px.
                    renderer.rect(track.x, track.y, track.width * sliderFraction(slider), track.height, 3f, ACCENT);
                } else if (setting instanceof ComboSetting combo) {
                    renderer.text(FontRegistry.INTER_MEDIUM, right, labelY, 14f, "< " + combo.getValue() + " >", ACCENT, "r");
                } else if (setting instanceof ColorSetting color) {
                    renderer.rect(right - 36f, bounds.y + 10f, 36f, 20f, 6f, color.getValue().argb());
                    renderer.rectOutline(right - 36f, bounds.y + 10f, 36f, 20f, 6f, OUTLINE, 1f);
                } else if (setting instanceof SelectableSetting selectable) {
                    List<String> options = selectable.getOptions();
                    for (int index = 0; index < options.size(); index++) {
                        Rect option = optionRow(index);
                        boolean on = selectable.isSelected(options.get(index));
                        renderer.rect(option.x, option.y + 4f, 16f, 16f, 4f, on ? ACCENT : 0xFF3A3A3A);
                        renderer.text(FontRegistry.INTER_MEDIUM, option.x + 26f, option.y + 17f, 14f, options.get(index), on ? TEXT_PRIMARY : TEXT_SECONDARY);
                    }
                }
            } finally {
                renderer.popAlpha();
            }
        }

        @Override
        public boolean handleMouseClick(double mouseX, double mouseY, int button) {
            // A NaN mouseY fails every comparison in contains, so rows after the one that took a
            // click always return false here.
            if (!bounds.contains(mouseX, mouseY)) {
                return false;
            }
            if (button == GLFW.GLFW_MOUSE_BUTTON_MIDDLE) {
                if (!supportsBinding()) {
                    // Returning false leaves the middle click untaken on non-switch rows.
                    return false;
                }
                // The target is the opposite of the default: true when the default is false or
                // null, false when it is true.
                popupContext.openForSetting(module, setting, mouseX, mouseY, !Boolean.TRUE.equals(setting.getDefaultValue()));
                return true;
            }
            boolean left = button == GLFW.GLFW_MOUSE_BUTTON_LEFT;
            if (setting instanceof SwitchSetting toggle && left) {
                toggle.setValue(!toggle.getValue());
            } else if (setting instanceof SliderSetting slider && left && mouseY >= bounds.y + 30f) {
                Rect track = sliderTrack();
                double fraction = Math.max(0.0, Math.min(1.0, (mouseX - track.x) / track.width));
                slider.setValue(slider.getMin() + fraction * (slider.getMax() - slider.getMin()));
            } else if (setting instanceof ComboSetting combo && (left || button == GLFW.GLFW_MOUSE_BUTTON_RIGHT)) {
                List<String> options = combo.getOptions();
                // If the current value is not among the options, indexOf is -1, so left click
                // picks index 0; right click gives -2, which floorMod turns into 1 for three
                // options. Stepping back from index 0 wraps to the last option.
                int next = options.indexOf(combo.getValue()) + (left ? 1 : -1);
                combo.setValue(options.get(Math.floorMod(next, options.size())));
            } else if (setting instanceof ColorSetting color && left) {
                // The picker opens at the row's bottom edge, 54 px in from its right.
                ColorPickerPopupManager.getInstance().open(color, bounds.right() - 54f, bounds.bottom());
            } else if (setting instanceof SelectableSetting selectable && left) {
                List<String> options = selectable.getOptions();
                for (int index = 0; index < options.size(); index++) {
                    if (optionRow(index).contains(mouseX, mouseY)) {
                        // The selection is copied into a LinkedHashSet, so its order is kept and
                        // the setting receives a new set rather than its own value changed in
                        // place.
                        Set<String> selection = new LinkedHashSet<>(selectable.getValue());
                        // A click on a selected option removes it; on an unselected one it adds
                        // it.
                        if (!selection.remove(options.get(index))) {
                            selection.add(options.get(index));
                        }
                        selectable.setValue(selection);
                    }
                }
            } else {
                // Any other button and setting-type pair is left untaken, so the caller can offer
                // the click to later rows.
                return false;
            }
            return true;
        }

        @Override
        public void updateHoverState(double mouseX, double mouseY) {
            hovered = bounds.contains(mouseX, mouseY);
        }

        @Override
        public boolean handleKeyInput(int key, int scancode, int action, int modifiers) {
            return false;
        }

        @Override
        public boolean isKeyboardCaptured() {
            return false;
        }

        @Override
        public void collapse() {
        }

        @Override
        public Setting<?> getSetting() {
            return setting;
        }

        @Override
        public boolean supportsBinding() {
            return setting instanceof SwitchSetting;
        }

        @Override
        public boolean handleCharTyped(int codePoint, int modifiers) {
            return false;
        }

        private Rect sliderTrack() {
            // The track is 6 px tall at 38 px down, below the 30 px line where slider clicks start
            // to count.
            return new Rect(bounds.x + 18f, bounds.y + 38f, bounds.width - 36f, 6f);
        }

        private Rect optionRow(int index) {
            return new Rect(bounds.x + 18f, bounds.y + 34f + index * 26f, bounds.width - 36f, 24f);
        }

        private static float sliderFraction(SliderSetting slider) {
            double range = slider.getMax() - slider.getMin();
            // A zero or negative range draws an empty track instead of dividing by it, and values
            // outside the range clamp to 0 or 1.
            return range <= 0.0 ? 0f : (float) Math.max(0.0, Math.min(1.0, (slider.getValue() - slider.getMin()) / range));
        }
    }

    @Environment(EnvType.CLIENT)
    private record Rect(float x, float y, float width, float height) {
        boolean contains(double px, double py) {
            // Both edges are inclusive, so rectangles that share an edge both contain a point on
            // it; any comparison with NaN is false, so a NaN coordinate is never contained.
            return px >= x && px <= x + width && py >= y && py <= y + height;
        }

        float right() {
            return x + width;
        }

        float bottom() {
            return y + height;
        }
    }
}
