/*
 * Ties a key code and binding mode to one named setting of one named module, together with a
 * target value kept as JSON. toJson writes the persisted fields, while the transient fields hold
 * runtime-only values that it leaves out. The mutators are package-private, and the JSON value is
 * deep-copied on the way in and, except through rawSerializedValue, on the way out.
 */
package com.vallalor.module.bind;

import com.vallalor.module.setting.SettingType;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class SettingBinding {
    private final String moduleName;
    private final String settingName;
    private final SettingType settingType;
    private BindingMode mode;
    private int keyCode;
    private JsonElement serializedValue;
    private transient Object runtimeTargetValue;
    private transient Object previousValue;
    private transient boolean holdActive;

    /**
     * The key code is stored as given, with no range check. A null value becomes JsonNull, and a
     * non-null one is deep-copied so later edits by the caller do not reach the binding.
     */
    public SettingBinding(String moduleName, String settingName, SettingType settingType, BindingMode mode, int keyCode, JsonElement serializedValue) {
        this.moduleName = Objects.requireNonNull(moduleName, "moduleName");
        this.settingName = Objects.requireNonNull(settingName, "settingName");
        this.settingType = Objects.requireNonNull(settingType, "settingType");
        this.mode = Objects.requireNonNull(mode, "mode");
        this.keyCode = keyCode;
        this.serializedValue = serializedValue == null ? JsonNull.INSTANCE : serializedValue.deepCopy();
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getSettingName() {
        return settingName;
    }

    public SettingType getSettingType() {
        return settingType;
    }

    public BindingMode getMode() {
        return mode;
    }

    void setMode(BindingMode mode) {
        this.mode = Objects.requireNonNull(mode, "mode");
    }

    public int getKeyCode() {
        return keyCode;
    }

    void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public JsonElement getSerializedValue() {
        return serializedValue.deepCopy();
    }

    /**
     * Returns the stored element without copying, so package code that mutates it changes the
     * binding's value directly.
     */
    JsonElement rawSerializedValue() {
        return serializedValue;
    }

    void setSerializedValue(JsonElement serializedValue) {
        this.serializedValue = serializedValue == null ? JsonNull.INSTANCE : serializedValue.deepCopy();
        // Any cached runtime target is dropped, so nothing derived from the old JSON survives the
        // change.
        this.runtimeTargetValue = null;
    }

    Object getRuntimeTargetValue() {
        return runtimeTargetValue;
    }

    void setRuntimeTargetValue(Object runtimeTargetValue) {
        this.runtimeTargetValue = runtimeTargetValue;
    }

    Object getPreviousValue() {
        return previousValue;
    }

    void setPreviousValue(Object previousValue) {
        this.previousValue = previousValue;
    }

    boolean isHoldActive() {
        return holdActive;
    }

    void setHoldActive(boolean holdActive) {
        this.holdActive = holdActive;
    }

    /**
     * Leaves runtimeTargetValue in place, since that cache is cleared only when the serialized
     * value changes.
     */
    void clearRuntimeState() {
        this.previousValue = null;
        this.holdActive = false;
    }

    /**
     * Produces an object with the keys module, setting, type, mode, key and value; type and mode
     * are enum names such as HOLD.
     */
    public JsonObject toJson() {
        JsonObject object = new JsonObject();
        object.addProperty("module", moduleName);
        object.addProperty("setting", settingName);
        object.addProperty("type", settingType.name());
        object.addProperty("mode", mode.name());
        object.addProperty("key", keyCode);
        object.add("value", serializedValue == null ? JsonNull.INSTANCE : serializedValue.deepCopy());
        return object;
    }
}
