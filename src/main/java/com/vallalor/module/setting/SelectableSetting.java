/*
 * Limits a string-set setting to a fixed option list, storing each value as a read-only,
 * insertion-ordered copy.
 */
package com.vallalor.module.setting;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Any subset of a fixed list of strings. Unknown entries are dropped and the given order is kept.
 */
@Environment(EnvType.CLIENT)
public class SelectableSetting extends Setting<Set<String>> {
    private final List<String> options;

    public SelectableSetting(String name, List<String> options, Set<String> defaultSelection) {
        // The default is copied into a LinkedHashSet and made read-only, the same form normalize
        // returns.
        super(name, SettingType.SELECTABLE, Collections.unmodifiableSet(new LinkedHashSet<>(defaultSelection)));
        this.options = List.copyOf(options);
    }

    public List<String> getOptions() {
        return options;
    }

    public boolean isSelected(String option) {
        return getValue().contains(option);
    }

    @Override
    protected Set<String> normalize(Set<String> value) {
        // Example: options [A, B, C] and value {C, X, A} give {C, A}. X is dropped, and the order
        // follows the value, not the option list.
        Set<String> selection = new LinkedHashSet<>(value);
        selection.retainAll(options);
        return Collections.unmodifiableSet(selection);
    }
}
