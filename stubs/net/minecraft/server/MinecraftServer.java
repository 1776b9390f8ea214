// Stand-in for Minecraft's integrated server: its data packs, online players, command dispatcher and reload listeners.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class MinecraftServer {
    public final List<ServerPlayer> players = new ArrayList<>();
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    public final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private final File datapacks;

    public MinecraftServer(Path datapacks) {
        this.datapacks = datapacks.toFile();
    }

    /**
     * getResourceManager: each folder in the datapacks folder is a pack, and ns:path is its file
     * data/ns/path; the last pack by name that has the file wins.
     */
    public ResourceManager m_177941_() {
        return location -> {
            File[] packs = datapacks.listFiles(File::isDirectory);
            Optional<Resource> found = Optional.empty();
            if (packs != null) {
                // Packs order by folder name here; Minecraft uses the enabled pack list order.
                Arrays.sort(packs);
                for (File pack : packs) {
                    File file = new File(pack, "data/" + location.namespace + "/" + location.path);
                    if (file.isFile()) {
                        found = Optional.of(new Resource(file.toPath()));
                    }
                }
            }
            return found;
        };
    }
}
