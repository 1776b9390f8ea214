// Stand-in for Minecraft's PreparableReloadListener: a listener that the server runs on each data pack reload.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager resourceManager);
}
