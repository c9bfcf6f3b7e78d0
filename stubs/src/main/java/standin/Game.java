// Stand-in for Forge and the game: loads the mod as Forge would, runs a small single-player world and answers typed commands.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.include.com.google.gson.Gson;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public final class Game implements Function<String, String> {
    private static final String USAGE = String.join("\n",
            "commands: block X Y Z ID [on|off] | look X Y Z | give ID [COUNT] [offhand] | sneak on|off | creative on|off",
            "  use X Y Z FACE | use air | tooltip | hand | inventory | tick [N] | signal X Y Z | load CX CZ | unload CX CZ",
            "  dimension ID | config peripheral|redstone N | reload | render | tabs | relog | computer X Y Z ... | quit");

    private final IEventBus modBus = new EventBus();
    private final List<ModConfig> configs = new ArrayList<>();
    private final MinecraftServer server = new MinecraftServer();
    public final ServerPlayer player;

    public Game(boolean withComputerCraft) throws Exception {
        // Forge finds the mod's classes by their annotations, without loading them.
        Path modRoot = modRoot();
        List<String> mods = new ArrayList<>();
        List<String> subscribers = new ArrayList<>();
        try (Stream<Path> files = Files.walk(modRoot)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList())
                scan(Files.readAllBytes(file), mods, subscribers);
        }
        Set<String> modIds = new LinkedHashSet<>(List.of("minecraft", "forge"));
        if (withComputerCraft)
            modIds.add("computercraft");
        List<Class<?>> modClasses = new ArrayList<>();
        for (String name : mods) {
            Class<?> modClass = Class.forName(name);
            modClasses.add(modClass);
            modIds.add(modClass.getAnnotation(Mod.class).value());
        }
        ModList.get().setLoaded(modIds);
        for (String modId : modIds)
            loadLanguage(modId);
        Class.forName(Blocks.class.getName());
        if (withComputerCraft)
            Class.forName("dan200.computercraft.shared.computer.blocks.ComputerBlockEntity");

        for (Class<?> modClass : modClasses) {
            Constructor<?> constructor = modClass.getConstructor(FMLJavaModLoadingContext.class);
            FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modClass.getAnnotation(Mod.class).value(), modBus);
            constructor.newInstance(context);
            configs.addAll(context.configs());
        }
        for (String name : subscribers) {
            Class<?> subscriber = Class.forName(name);
            Mod.EventBusSubscriber annotation = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
            if (Arrays.asList(annotation.value()).contains(FMLEnvironment.dist))
                (annotation.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(subscriber);
        }
        modBus.post(new RegisterEvent(ForgeRegistries.BLOCKS));
        modBus.post(new RegisterEvent(ForgeRegistries.ITEMS));
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        setup.runEnqueuedWork();

        // Only the overworld and the nether are created, while the game also has
        // minecraft:the_end.
        for (String dimension : List.of("minecraft:overworld", "minecraft:the_nether")) {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.parse(dimension));
            server.levels().put(key, new ServerLevel(server, key));
        }
        server.levels().values().forEach(level -> post(new LevelEvent.Load(level)));
        player = new ServerPlayer(server.levels().values().iterator().next(), new BlockPos(0, 64, 0));
        Minecraft.m_91087_().f_91074_ = player;
        Minecraft.m_91087_().f_91073_ = player.m_9236_();
    }

    private static Path modRoot() throws IOException {
        URI uri = URI.create(Game.class.getClassLoader().getResource("META-INF/mods.toml").toString());
        if (uri.getScheme().equals("jar")) {
            FileSystem jar = FileSystems.newFileSystem(uri, Map.of());
            return jar.getPath("/");
        }
        return Path.of(uri).getParent().getParent();
    }

    private static void scan(byte[] bytes, List<String> mods, List<String> subscribers) {
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            private String name;

            @Override
            public void visit(int version, int access, String className, String signature, String superName, String[] interfaces) {
                name = className.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (descriptor.equals("Lnet/minecraftforge/fml/common/Mod;"))
                    mods.add(name);
                if (descriptor.equals("Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;"))
                    subscribers.add(name);
                return null;
            }
        }, ClassReader.SKIP_CODE);
    }

    @SuppressWarnings("unchecked")
    private static void loadLanguage(String modId) {
        InputStream in = Game.class.getClassLoader().getResourceAsStream("assets/" + modId + "/lang/en_us.json");
        if (in == null)
            return;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Language.getInstance().putAll(new Gson().fromJson(reader, Map.class));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static void post(Event event) {
        MinecraftForge.EVENT_BUS.post(event);
    }

    private ServerLevel level() {
        return (ServerLevel) player.m_9236_();
    }

    @Override
    public String apply(String line) {
        String[] words = line.trim().split("\\s+");
        List<String> out = new ArrayList<>();
        try {
            run(words, out);
        } catch (NumberFormatException | IndexOutOfBoundsException exception) {
            out.add("usage: " + words[0] + " needs other arguments; type help");
        } catch (IllegalArgumentException exception) {
            out.add("usage: " + exception.getMessage());
        }
        out.addAll(player.messages);
        player.messages.clear();
        return String.join("\n", out);
    }

    private void run(String[] words, List<String> out) {
        switch (words[0]) {
            case "block" -> setBlock(pos(words, 1), words[4], words.length > 5 && words[5].equals("on"), out);
            case "look" -> out.add(describe(pos(words, 1)));
            case "give" -> give(words, out);
            case "sneak" -> {
                player.setShiftKeyDown(flag(words));
                out.add("sneaking " + words[1]);
            }
            case "creative" -> {
                player.m_150110_().f_35937_ = flag(words);
                out.add("creative " + words[1]);
            }
            case "use" -> use(words, out);
            case "tooltip" -> {
                List<Component> lines = new ArrayList<>();
                ItemStack stack = player.m_21205_();
                if (!stack.m_41619_())
                    stack.m_41720_().m_7373_(stack, level(), lines, TooltipFlag.NORMAL);
                out.add(name(stack));
                lines.forEach(component -> out.add("  " + component.getString()));
            }
            case "hand" -> {
                out.add("main hand: " + player.m_21205_());
                out.add("off hand: " + player.m_21206_());
            }
            case "inventory" -> {
                for (int slot = 0; slot < player.m_150109_().items.size(); slot++) {
                    if (!player.m_150109_().items.get(slot).m_41619_())
                        out.add("slot " + slot + ": " + player.m_150109_().items.get(slot));
                }
            }
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1, out);
            case "signal" -> out.add("signal " + level().getBestNeighborSignal(pos(words, 1)));
            case "load", "unload" -> chunk(words, out);
            case "dimension" -> {
                ServerLevel target = server.levels().get(ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.parse(words[1])));
                if (target == null)
                    throw new IllegalArgumentException("dimension minecraft:overworld|minecraft:the_nether");
                player.setLevel(target);
                Minecraft.m_91087_().f_91073_ = target;
                out.add("now in " + words[1]);
            }
            case "config" -> config(words, out);
            case "reload" -> reload(out);
            case "render" -> render(out);
            case "tabs" -> {
                for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.ALL) {
                    BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab);
                    modBus.post(event);
                    String items = event.entries().stream().map(item -> ForgeRegistries.ITEMS.getKey(item).toString()).collect(Collectors.joining(", "));
                    out.add(tab.m_135782_() + ": " + (items.isEmpty() ? "-" : items));
                }
            }
            case "relog" -> {
                logOut();
                logIn();
                out.add("logged out and back in");
            }
            case "computer" -> {
                Object blockEntity = level().m_7702_(pos(words, 1));
                if (!(blockEntity instanceof Function<?, ?>))
                    throw new IllegalArgumentException("computer X Y Z ... needs a computer there");
                @SuppressWarnings("unchecked")
                Function<String[], String> computer = (Function<String[], String>) blockEntity;
                out.add(computer.apply(Arrays.copyOfRange(words, 4, words.length)));
            }
            case "help" -> out.add(USAGE);
            default -> out.add("unknown command " + words[0] + "; type help");
        }
    }

    private static BlockPos pos(String[] words, int from) {
        if (words.length < from + 3)
            throw new IllegalArgumentException(words[0] + " X Y Z");
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private static boolean flag(String[] words) {
        if (words.length < 2 || !words[1].matches("on|off"))
            throw new IllegalArgumentException(words[0] + " on|off");
        return words[1].equals("on");
    }

    private static String name(ItemStack stack) {
        if (stack.m_41619_())
            return "nothing";
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return Language.getInstance().getOrDefault("item." + id.getNamespace() + "." + id.getPath());
    }

    private String describe(BlockPos pos) {
        BlockState state = level().m_8055_(pos);
        Block block = state.m_60734_();
        String properties = block == Blocks.LEVER ? (state.on() ? " on" : " off")
                : block == Blocks.REDSTONE_LAMP ? (state.lit() ? " lit" : " unlit") : "";
        return pos + ": " + ForgeRegistries.BLOCKS.getKey(block) + properties;
    }

    /** As a player placing or breaking the block: the Forge event, the change, then the neighbour notification. */
    private void setBlock(BlockPos pos, String id, boolean on, List<String> out) {
        Block block = ForgeRegistries.BLOCKS.getValue(ResourceLocation.parse(id));
        if (block == null)
            throw new IllegalArgumentException("block X Y Z ID [on|off], ID one of " + ForgeRegistries.BLOCKS.getKeys());
        BlockState state = new BlockState(block, on, false);
        ServerLevel level = level();
        if (state.m_60795_()) {
            if (!MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos))))
                level.setBlock(pos, state);
        } else {
            level.setBlock(pos, state);
            // The place event is posted after the block is set and whether it was cancelled is
            // ignored, whereas Forge puts the previous block back when an EntityPlaceEvent is
            // cancelled.
            post(new BlockEvent.EntityPlaceEvent(level, pos, state));
        }
        post(new BlockEvent.NeighborNotifyEvent(level, pos, level.m_8055_(pos)));
        level.updateNeighborsAt(pos, block);
        out.add(describe(pos));
    }

    private void give(String[] words, List<String> out) {
        Item item = words.length < 2 ? null : ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(words[1]));
        if (item == null)
            throw new IllegalArgumentException("give ID [COUNT] [offhand], ID one of " + ForgeRegistries.ITEMS.getKeys());
        int count = words.length > 2 && words[2].matches("\\d+") ? Integer.parseInt(words[2]) : 1;
        InteractionHand hand = words[words.length - 1].equals("offhand") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        player.setItemInHand(hand, new ItemStack(item, count));
        out.add((hand == InteractionHand.MAIN_HAND ? "main hand: " : "off hand: ") + player.m_21120_(hand));
    }

    private void use(String[] words, List<String> out) {
        ItemStack stack = player.m_21205_();
        if (stack.m_41619_()) {
            out.add("nothing in the main hand");
            return;
        }
        if (words.length == 2 && words[1].equals("air")) {
            out.add("used in the air: " + stack.m_41720_().m_7203_(level(), player, InteractionHand.MAIN_HAND).getResult());
            return;
        }
        Direction face = words.length < 5 ? null
                : Arrays.stream(Direction.values()).filter(direction -> direction.m_122433_().equals(words[4])).findFirst().orElse(null);
        if (face == null)
            throw new IllegalArgumentException("use X Y Z down|up|north|south|west|east, or use air");
        out.add("used on " + pos(words, 1) + " " + words[4] + ": "
                + stack.m_41720_().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND, pos(words, 1), face)));
    }

    private void tick(int count, List<String> out) {
        // Each tick posts only level and player tick events, with no ServerTickEvent or
        // ClientTickEvent around them as the game posts on every tick.
        for (int i = 0; i < count; i++) {
            for (ServerLevel level : server.levels().values()) {
                post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
                post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
            }
            post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            player.f_19797_++;
            post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        out.add("ticked " + count);
    }

    private void chunk(String[] words, List<String> out) {
        if (words.length < 3)
            throw new IllegalArgumentException(words[0] + " CX CZ");
        ChunkPos pos = new ChunkPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
        ServerLevel level = level();
        if (words[0].equals("load")) {
            level.m_7726_().setLoaded(pos, true);
            post(new ChunkEvent.Load(new ChunkAccess(pos), level));
        } else {
            post(new ChunkEvent.Unload(new ChunkAccess(pos), level));
            level.m_7726_().setLoaded(pos, false);
        }
        out.add("chunk " + pos + " " + words[0] + "ed");
    }

    private void config(String[] words, List<String> out) {
        if (words.length < 3 || !words[1].matches("peripheral|redstone") || !words[2].matches("-?\\d+"))
            throw new IllegalArgumentException("config peripheral|redstone N");
        for (ModConfig config : configs) {
            var value = config.getSpec().getValue(words[1] + "_cable.max_distance");
            if (value != null) {
                value.set(Integer.parseInt(words[2]));
                modBus.post(new ModConfigEvent.Reloading(config));
                out.add(config.getModId() + " " + words[1] + "_cable.max_distance = " + value.get());
            }
        }
    }

    /** As quitting and rejoining: the player leaves, every level is saved, unloaded and loaded again. */
    private void reload(List<String> out) {
        logOut();
        for (ServerLevel level : server.levels().values()) {
            // No LevelEvent.Save is posted when a level saves here, unlike Forge, which posts one
            // each time a ServerLevel is saved.
            level.m_8895_().save();
            post(new LevelEvent.Unload(level));
            level.reloadData();
        }
        server.levels().values().forEach(level -> post(new LevelEvent.Load(level)));
        logIn();
        out.add("saved, unloaded and loaded every level");
    }

    private void logOut() {
        post(new PlayerEvent.PlayerLoggedOutEvent(player));
        post(new ClientPlayerNetworkEvent.LoggingOut());
        player.f_8906_.f_9742_.disconnect();
    }

    /**
     * Logging in only gives the same player a new connection and posts neither PlayerLoggedInEvent
     * nor ClientPlayerNetworkEvent.LoggingIn, while the game makes a new ServerPlayer on each join
     * and Forge posts both events.
     */
    private void logIn() {
        player.f_8906_ = new ServerGamePacketListenerImpl(new Connection());
    }

    private void render(List<String> out) {
        BlockPos at = player.blockPosition();
        Camera camera = new Camera(new Vec3(at.m_123341_(), at.m_123342_(), at.m_123343_()));
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values())
            post(new RenderLevelStageEvent(stage, new PoseStack(), camera));
        // drawn is a list this stub's buffer source keeps of what render handlers drew; the game's
        // BufferSource keeps no such list and sends its vertices to the GPU.
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        out.add(buffers.drawn.isEmpty() ? "nothing drawn" : buffers.drawn.size() + " segments drawn");
        out.addAll(buffers.drawn);
        buffers.drawn.clear();
    }
}
