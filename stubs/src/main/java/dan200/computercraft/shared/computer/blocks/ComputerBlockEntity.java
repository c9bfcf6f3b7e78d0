// Stand-in for CC:Tweaked's ComputerBlockEntity: the computer block, whose ServerComputer can be driven by typed commands.
package dan200.computercraft.shared.computer.blocks;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import dan200.computercraft.api.lua.ILuaContext;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.ObjectArguments;
import dan200.computercraft.core.apis.PeripheralAPI;
import dan200.computercraft.shared.computer.core.ServerComputer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike CC:Tweaked's computer block, this one also takes typed commands through apply. On first
 * use, apply creates and starts the computer, then checks the word count. It calls the
 * PeripheralAPI or RedstoneAPI and prints the results as Lua would. LuaException messages come
 * back as "error:" lines instead of reaching a Lua program.
 */
public class ComputerBlockEntity extends BlockEntity implements Function<String[], String> {
    public static final Block BLOCK = Blocks.register("computercraft:computer_normal", new Block(ComputerBlockEntity::new));
    private static final String USAGE = "usage: isPresent SIDE | getType SIDE | hasType SIDE TYPE | getMethods SIDE"
            + " | call SIDE METHOD [ARGS...] | getSides | events | shutdown | startup";
    private static final ILuaContext CONTEXT = new ILuaContext() {
    };
    /**
     * Ids come from this static counter, which starts at 0 on every run and is never saved, unlike
     * CC:Tweaked's stored id allocation.
     */
    private static int nextId = 0;

    private ServerComputer computer;

    public ComputerBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /** Creates and starts this block's computer on first use; it shuts down when the block is replaced. */
    public ServerComputer createServerComputer() {
        synchronized (ComputerBlockEntity.class) {
            if (computer == null) {
                computer = new ServerComputer(getLevel(), getBlockPos(), nextId++);
                computer.startup();
                getLevel().onBlockChange(getBlockPos(), computer::shutdown);
            }
            return computer;
        }
    }

    /** Runs one typed command, words[0] being its name, and prints its result like Lua values. */
    @Override
    public String apply(String[] words) {
        if (words.length == 0)
            return USAGE;
        ServerComputer computer = createServerComputer();
        if (words[0].equals("startup")) {
            computer.startup();
            return "computer is on";
        }
        if (!computer.isOn())
            return "computer is off";
        int needed = switch (words[0]) {
            case "isPresent", "getType", "getMethods", "call" -> 2;
            case "hasType" -> 3;
            default -> 1;
        };
        if (words.length < needed)
            return USAGE;
        PeripheralAPI api = computer.getPeripheralAPI();
        try {
            return switch (words[0]) {
                case "isPresent" -> show(api.isPresent(words[1]));
                case "getType" -> values(api.getType(words[1]));
                case "hasType" -> values(api.hasType(words[1], words[2]));
                case "getMethods" -> values(api.getMethods(words[1]));
                case "call" -> values(api.call(CONTEXT, new ObjectArguments(arguments(words))).getResult());
                case "getSides" -> show(computer.getRedstoneAPI().getSides());
                case "events" -> events(computer.takeEvents());
                case "shutdown" -> {
                    computer.shutdown();
                    yield "computer is off";
                }
                default -> USAGE;
            };
        } catch (LuaException exception) {
            return "error: " + exception.getMessage();
        }
    }

    /** The words after the command; numeric ones become Double. */
    private static List<Object> arguments(String[] words) {
        return Arrays.stream(words, 1, words.length).<Object>map(word -> word.matches("-?\\d+(\\.\\d+)?") ? Double.valueOf(word) : word).toList();
    }

    private static String events(List<Object[]> events) {
        if (events.isEmpty())
            return "no events";
        return events.stream().map(event -> Arrays.stream(event).map(ComputerBlockEntity::show).collect(Collectors.joining(" ")))
                .collect(Collectors.joining("\n"));
    }

    /** A result's values joined by spaces; no values print as nil. */
    private static String values(Object[] values) {
        if (values == null || values.length == 0)
            return "nil";
        return Arrays.stream(values).map(ComputerBlockEntity::show).collect(Collectors.joining(" "));
    }

    /** One value as Lua prints it; tables list their elements, those of sets and maps sorted. */
    private static String show(Object value) {
        if (value == null)
            return "nil";
        if (value instanceof Double number && number == Math.rint(number) && !number.isInfinite())
            return String.valueOf(number.longValue());
        if (value instanceof Object[] array)
            value = Arrays.asList(array);
        if (value instanceof Map<?, ?> map)
            value = map.entrySet().stream().map(entry -> show(entry.getKey()) + " = " + show(entry.getValue())).sorted().toList();
        if (value instanceof List<?> list)
            return list.stream().map(ComputerBlockEntity::show).collect(Collectors.joining(", ", "{", "}"));
        if (value instanceof Collection<?> collection)
            return collection.stream().map(ComputerBlockEntity::show).sorted().collect(Collectors.joining(", ", "{", "}"));
        return value.toString();
    }
}
