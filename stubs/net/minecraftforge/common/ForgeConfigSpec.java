// Stand-in for Forge's ForgeConfigSpec: config values by section and name, read from the loaded config file.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.Config;

import java.util.ArrayList;
import java.util.List;

public class ForgeConfigSpec {
    private Config config = Config.inMemory();

    /** Takes the values of the config file, as Forge does when it loads the file. */
    public void setConfig(Config config) {
        this.config = config;
    }

    public static class Builder {
        private final ForgeConfigSpec spec = new ForgeConfigSpec();
        private final List<String> path = new ArrayList<>();

        public Builder comment(String... comment) {
            // Dropped here; Forge writes comments into the config file.
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return new BooleanValue(spec, key(name), defaultValue);
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return new ConfigValue<>(spec, key(name), defaultValue);
        }

        public ForgeConfigSpec build() {
            return spec;
        }

        private List<String> key(String name) {
            List<String> key = new ArrayList<>(path);
            key.add(name);
            return key;
        }
    }

    public static class ConfigValue<T> {
        private final ForgeConfigSpec spec;
        private final List<String> path;
        private final T defaultValue;

        ConfigValue(ForgeConfigSpec spec, List<String> path, T defaultValue) {
            this.spec = spec;
            this.path = path;
            this.defaultValue = defaultValue;
        }

        /** The value read from the config file, else the default. */
        public T get() {
            // Forge throws before the config loads; here the default is returned.
            return spec.config.getOrElse(path, defaultValue);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(ForgeConfigSpec spec, List<String> path, boolean defaultValue) {
            super(spec, path, defaultValue);
        }
    }
}
