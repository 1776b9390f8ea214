/*
 * Drives the mod with no real game: boot scans the classes beside META-INF/mods.toml, constructs
 * the @Mod class of the first modId, fills each registered config spec from its TOML file,
 * registers matching subscribers, starts the server, loads data packs and creates server and
 * client players named Dev under one UUID. Each input line becomes a Forge event, a command or a
 * camera switch, followed by tickAndRender: 20 START and END client tick pairs, camera setup,
 * CameraMixin's onSetup run by reflection and one printed camera line. boot must come before line
 * and logout, which use the players and sources it creates.
 */
package com.alratro.example;

import com.alratro.mixin.CameraMixin;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Does what Forge and the game do for the mod: loads it, starts an integrated server, lets player
 * Dev join, and plays the lines of standard input as the player's and the console's input.
 * Usage: mvn -q compile exec:java [-Dexec.args=GAME_DIR] (game dir "run" by default).
 */
public class ExampleHost {
    /**
     * Camera fields copied into the mixin before onSetup; only the first two are copied back, and
     * tickAndRender prints those two after the labels pitch and yaw.
     */
    private static final String[] CAMERA_FIELDS = { "f_90557_", "f_90558_", "f_90562_", "f_90551_", "f_90560_" };

    private final Path gameDir;
    private final PrintStream out;
    private final Camera camera = new Camera();
    public MinecraftServer server;
    public ServerPlayer serverPlayer;
    public LocalPlayer player;
    public Minecraft minecraft;
    private CommandSourceStack console;
    private CommandSourceStack playerSource;
    /**
     * Set by an F5 line and cleared in the first tick of the next tickAndRender, after that tick's
     * START event, so START handlers of that tick still see the old camera type.
     */
    private boolean cycleCamera;

    public ExampleHost(Path gameDir, PrintStream out) {
        this.gameDir = gameDir;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        ExampleHost host = new ExampleHost(Path.of(args.length > 0 ? args[0] : "run"), System.out);
        host.boot();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reads until standard input ends; logout runs only then, and an exception from a line
        // ends main without it.
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            host.line(line);
        }
        host.logout();
    }

    /** Loads the mod, starts the integrated server and lets player Dev join. */
    public void boot() throws Exception {
        // loadMod comes first so the mod's subscribers are registered before startServer posts the
        // command and reload-listener events; join then adds the player to server.
        loadMod();
        startServer();
        join();
        tickAndRender();
    }

    /** One line of input, then 20 client ticks and one frame. */
    public void line(String line) throws Exception {
        switch (line) {
            case "/reload" -> reloadDataPacks();
            case "F5" -> {
                MinecraftForge.EVENT_BUS.post(new InputEvent.Key(294, 0, 1));
                cycleCamera = true;
            }
            case "respawn" -> {
                // The client player is replaced before the event is posted, so handlers already
                // find minecraft holding the new player.
                newClientPlayer();
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(serverPlayer));
            }
            case "travel" -> {
                newClientPlayer();
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(serverPlayer));
            }
            case "wait" -> { }
            default -> {
                // A leading slash runs the rest as the player, with replies printed as [chat]; any
                // other line runs from the console, so Summer XTJL F5 debug there has no player
                // and prints [console].
                if (line.startsWith("/")) {
                    runCommand(line.substring(1), playerSource);
                } else {
                    runCommand(line, console);
                }
            }
        }
        tickAndRender();
    }

    public void logout() {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(serverPlayer));
    }

    public void runCommand(String command, CommandSourceStack source) {
        try {
            // A syntax error goes back as literal text to the same source, so a player's failed
            // command prints as [chat]; any other exception reaches the caller.
            server.dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        }
    }

    private void loadMod() throws Exception {
        URL modsToml = ExampleHost.class.getResource("/META-INF/mods.toml");
        List<Config> mods = new TomlParser().parse(modsToml).get("mods");
        String modId = mods.get(0).get("modId");
        List<Class<?>> classes = new ArrayList<>();
        // Two getParent calls climb from META-INF/mods.toml to the class-path root holding it,
        // which Files.walk then searches for class files.
        Path root = Path.of(modsToml.toURI()).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                // For example com/alratro/mod/Config.class under root becomes
                // com.alratro.mod.Config once the suffix is cut; initialize false leaves static
                // initializers until first use.
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, ExampleHost.class.getClassLoader()));
            }
        }
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            // Each class whose @Mod value equals the modId is built through its public no-argument
            // constructor; config specs it registers are read by the next loop.
            if (mod != null && mod.value().equals(modId)) {
                type.getConstructor().newInstance();
            }
        }
        for (Map.Entry<ModConfig.Type, ForgeConfigSpec> config : ModLoadingContext.get().configs.entrySet()) {
            // Each spec reads config/<modId>-<type>.toml, e.g. config/alratro-common.toml for
            // COMMON, the path Game.CONFIG writes; a missing file reads as nothing instead of
            // failing.
            Path file = gameDir.resolve("config/" + modId + "-" + config.getKey().name().toLowerCase(Locale.ROOT) + ".toml");
            config.getValue().setConfig(new TomlParser().parse(file, FileNotFoundAction.READ_NOTHING));
        }
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId)) {
                MinecraftForge.EVENT_BUS.register(type);
            }
        }
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());
    }

    private void startServer() {
        server = new MinecraftServer(gameDir.resolve("datapacks"));
        console = new CommandSourceStack(server, null, 4, text -> out.println("[console] " + text));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.dispatcher));
        AddReloadListenerEvent reloadListeners = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(reloadListeners);
        server.reloadListeners.addAll(reloadListeners.getListeners());
        reloadDataPacks();
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    private void reloadDataPacks() {
        for (PreparableReloadListener listener : server.reloadListeners) {
            listener.reload(server.m_177941_());
        }
    }

    private void join() {
        UUID id = UUID.randomUUID();
        serverPlayer = new ServerPlayer(id, new Level(false), "Dev");
        server.players.add(serverPlayer);
        playerSource = new CommandSourceStack(server, serverPlayer, 4, text -> out.println("[chat] " + text));
        Level level = new Level(true);
        player = new LocalPlayer(id, level, "Dev", new ClientPacketListener(
                command -> runCommand(command, playerSource), message -> out.println("<Dev> " + message)));
        // y 64 plus eye height 1.62 puts the eye at 65.62, the y printed for the first-person
        // camera.
        player.y = 64;
        player.eyeHeight = 1.62f;
        minecraft = new Minecraft(new Options(), player, level);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
    }

    /** As the game does on a respawn or a dimension change: the same player anew, its tick count at 0. */
    private void newClientPlayer() {
        LocalPlayer old = player;
        // Id, level, name and packet listener carry over; position and eye height are copied below
        // and other state starts as the constructor sets it.
        player = new LocalPlayer(old.m_20148_(), old.m_9236_(), old.m_7755_().getString(), old.f_108617_);
        player.x = old.x;
        player.y = old.y;
        player.z = old.z;
        player.eyeHeight = old.eyeHeight;
        minecraft.f_91074_ = player;
    }

    private void tickAndRender() throws ReflectiveOperationException {
        Options options = minecraft.f_91066_;
        for (int i = 0; i < 20; i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            if (cycleCamera) {
                CameraType[] types = CameraType.values();
                // Moves to the next CameraType in declaration order and wraps: with three types,
                // ordinal 2 goes to (2+1)%3 = 0; the tests see FIRST_PERSON, THIRD_PERSON_BACK,
                // THIRD_PERSON_FRONT, then FIRST_PERSON again.
                options.m_92157_(types[(options.m_92176_().ordinal() + 1) % types.length]);
                cycleCamera = false;
            }
            player.f_19797_++;
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
        CameraType type = options.m_92176_();
        boolean detached = type != CameraType.FIRST_PERSON;
        boolean reverse = type == CameraType.THIRD_PERSON_FRONT;
        camera.setup(minecraft.f_91073_, player, detached, reverse, 1.0f);
        // The mixin runs after setup, so the angles it writes back replace what setup computed.
        applyCameraMixin(detached, reverse);
        Vec3 position = camera.m_90583_();
        out.println("camera " + type + " " + number(position.f_82479_) + " " + number(position.f_82480_) + " "
                + number(position.f_82481_) + " yaw " + number((float) field(camera, Camera.class, "f_90558_"))
                + " pitch " + number((float) field(camera, Camera.class, "f_90557_")));
    }

    /**
     * The Mixin runtime's part: CameraMixin's onSetup runs at the end of Camera.setup, on the
     * camera's fields, and its angles stand in the camera afterwards.
     */
    private void applyCameraMixin(boolean detached, boolean reverse) throws ReflectiveOperationException {
        AppliedCameraMixin mixin = new AppliedCameraMixin(camera);
        for (String name : CAMERA_FIELDS) {
            setField(mixin, CameraMixin.class, name, field(camera, Camera.class, name));
        }
        Method onSetup = CameraMixin.class.getDeclaredMethod("onSetup", BlockGetter.class, Entity.class,
                boolean.class, boolean.class, float.class, CallbackInfo.class);
        onSetup.setAccessible(true);
        onSetup.invoke(mixin, minecraft.f_91073_, player, detached, reverse, 1.0f, new CallbackInfo());
        // Only these two fields return to the camera; changes onSetup makes to the other three
        // stay on the mixin object.
        for (String name : new String[] { "f_90557_", "f_90558_" }) {
            setField(camera, Camera.class, name, field(mixin, CameraMixin.class, name));
        }
    }

    private static Object field(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on type itself, so the declaring class must
        // be passed, as CameraMixin is for the mixin subclass.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void setField(Object owner, Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** Two decimals, with no negative zero. */
    private static String number(double value) {
        // Math.round gives a long count of hundredths, so -0.004 becomes 0 and prints 0.00, and
        // 1.6499 becomes 165 and prints 1.65.
        return String.format(Locale.ROOT, "%.2f", Math.round(value * 100) / 100.0 + 0.0);
    }

    /** CameraMixin as the Mixin runtime merges it into Camera: its shadows are the camera's. */
    private static final class AppliedCameraMixin extends CameraMixin {
        private final Camera camera;

        AppliedCameraMixin(Camera camera) {
            this.camera = camera;
        }

        /**
         * Both overrides forward to the real camera, so any call of these two on the mixin, as
         * from onSetup, reads or moves the real camera rather than the mixin object.
         */
        @Override
        public Vec3 m_90583_() {
            return camera.m_90583_();
        }

        @Override
        public void m_90584_(double x, double y, double z) {
            camera.m_90584_(x, y, z);
        }
    }
}
