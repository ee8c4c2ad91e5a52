// Stand-in for Forge's ForgeConfigSpec: commented boolean and ranged int keys, kept in a TOML file
// through NightConfig.
package net.minecraftforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

public final class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /**
     * Reads the file, writes it back with missing keys at their defaults and wrong values
     * corrected, and takes the values it then holds.
     */
    public void load(Path file) throws IOException {
        // Forge's own spec does no file work: its config loader checks the parsed file against the
        // spec, and corrects and saves it only when a value is wrong. This stub rewrites the file
        // on every load.
        CommentedConfig read = new TomlParser().parse(file, FileNotFoundAction.READ_NOTHING);
        CommentedConfig written = CommentedConfig.of(LinkedHashMap::new, TomlFormat.instance());
        for (ConfigValue<?> value : values) {
            value.take(read.get(value.path));
            written.set(value.path, value.get());
            written.setComment(value.path, value.comment);
        }
        Files.createDirectories(file.getParent());
        new TomlWriter().write(written, file, WritingMode.REPLACE);
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, comment, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, comment + "\nRange: " + min + " ~ " + max, defaultValue, min, max));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }
    }

    public abstract static class ConfigValue<T> {
        private final String path;
        private final String comment;
        final T defaultValue;
        private T value;

        ConfigValue(String path, String comment, T defaultValue) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        void take(Object read) {
            value = correct(read);
        }

        /** The value to hold for what the file holds. */
        abstract T correct(Object read);
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue);
        }

        @Override
        Boolean correct(Object read) {
            return read instanceof Boolean flag ? flag : defaultValue;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer correct(Object read) {
            return read instanceof Integer number ? Math.max(min, Math.min(max, number)) : defaultValue;
        }
    }
}
