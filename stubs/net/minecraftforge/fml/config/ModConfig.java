// Stand-in for Forge's ModConfig: the kind of a mod's config file.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type {
        /**
         * Forge also has CLIENT and SERVER types; this stub has only COMMON.
         */
        COMMON
    }
}
