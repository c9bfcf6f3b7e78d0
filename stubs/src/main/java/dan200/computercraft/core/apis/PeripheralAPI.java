// Stand-in for CC:Tweaked's PeripheralAPI: the Lua `peripheral` API over the peripherals of the computer's six sides.
package dan200.computercraft.core.apis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import dan200.computercraft.api.filesystem.Mount;
import dan200.computercraft.api.filesystem.WritableMount;
import dan200.computercraft.api.lua.IArguments;
import dan200.computercraft.api.lua.ILuaContext;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.peripheral.NotAttachedException;
import dan200.computercraft.api.peripheral.WorkMonitor;
import dan200.computercraft.core.methods.PeripheralMethod;
import dan200.computercraft.impl.Peripherals;
import dan200.computercraft.shared.computer.core.ServerContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public class PeripheralAPI {
    /** The block on each side of RedstoneAPI.SIDES, for a computer facing north. */
    private static final Direction[] DIRECTIONS = {Direction.DOWN, Direction.UP, Direction.SOUTH, Direction.NORTH, Direction.EAST, Direction.WEST};
    private static final WorkMonitor MONITOR = new WorkMonitor() {
    };

    private final IAPIEnvironment environment;
    private final Level level;
    private final BlockPos pos;
    private final PeripheralWrapper[] wrappers = new PeripheralWrapper[DIRECTIONS.length];
    /** Bumped on each lookup of a side, so only the latest invalidation callback of a side counts. */
    private final int[] generations = new int[DIRECTIONS.length];
    private volatile boolean running;

    public PeripheralAPI(IAPIEnvironment environment, Level level, BlockPos pos) {
        this.environment = environment;
        this.level = level;
        this.pos = pos;
    }

    public synchronized void startup() {
        running = true;
        for (int side = 0; side < wrappers.length; side++)
            refresh(side, false);
    }

    public synchronized void shutdown() {
        for (int side = 0; side < wrappers.length; side++) {
            generations[side]++;
            if (wrappers[side] != null)
                wrappers[side].detach();
            wrappers[side] = null;
        }
        running = false;
    }

    public boolean isPresent(String side) {
        return wrapper(side) != null;
    }

    public Object[] getType(String side) {
        PeripheralWrapper wrapper = wrapper(side);
        if (wrapper == null)
            return null;
        List<Object> types = new ArrayList<>();
        types.add(wrapper.peripheral.getType());
        types.addAll(wrapper.peripheral.getAdditionalTypes());
        return types.toArray();
    }

    public Object[] hasType(String side, String type) {
        PeripheralWrapper wrapper = wrapper(side);
        if (wrapper == null)
            return null;
        return new Object[]{wrapper.peripheral.getType().equals(type) || wrapper.peripheral.getAdditionalTypes().contains(type)};
    }

    public Object[] getMethods(String side) {
        PeripheralWrapper wrapper = wrapper(side);
        return wrapper == null ? null : new Object[]{wrapper.getMethods()};
    }

    public MethodResult call(ILuaContext context, IArguments args) throws LuaException {
        String side = args.getString(0);
        String method = args.getString(1);
        PeripheralWrapper wrapper = wrapper(side);
        // A side with no peripheral gives an empty result here, while CC:Tweaked raises a "No
        // peripheral attached" Lua error.
        return wrapper == null ? MethodResult.of() : wrapper.call(context, method, args.drop(2));
    }

    private synchronized PeripheralWrapper wrapper(String side) {
        int index = RedstoneAPI.SIDES.indexOf(side.toLowerCase(Locale.ROOT));
        return index < 0 ? null : wrappers[index];
    }

    /** Looks up the peripheral next to one side and swaps the side's wrapper if it changed, queueing events if asked. */
    private synchronized void refresh(int side, boolean queueEvents) {
        int generation = ++generations[side];
        Direction direction = DIRECTIONS[side];
        IPeripheral found = Peripherals.getPeripheral(level, pos.m_121945_(direction), direction.m_122424_(), () -> invalidated(side, generation));
        PeripheralWrapper old = wrappers[side];
        if (old != null && found != null && old.peripheral.equals(found))
            return;
        String name = RedstoneAPI.SIDES.get(side);
        if (old != null) {
            wrappers[side] = null;
            old.detach();
            if (queueEvents)
                environment.queueEvent("peripheral_detach", name);
        }
        if (found != null) {
            wrappers[side] = new PeripheralWrapper(found, name);
            wrappers[side].attach();
            if (queueEvents)
                environment.queueEvent("peripheral", name);
        }
    }

    private synchronized void invalidated(int side, int generation) {
        if (running && generations[side] == generation)
            refresh(side, true);
    }

    /** One peripheral attached to this computer under a name, and its view of the computer. */
    private class PeripheralWrapper implements IComputerAccess {
        private final IPeripheral peripheral;
        private final String name;
        private final Map<String, PeripheralMethod> methods;
        private volatile boolean attached;

        PeripheralWrapper(IPeripheral peripheral, String name) {
            this.peripheral = peripheral;
            this.name = name;
            this.methods = ServerContext.get(level.m_7654_()).peripheralMethods().getSelfMethods(peripheral);
        }

        public synchronized void attach() {
            attached = true;
            peripheral.attach(this);
        }

        public synchronized void detach() {
            if (!attached)
                return;
            peripheral.detach(this);
            attached = false;
        }

        public Collection<String> getMethods() {
            return methods.keySet();
        }

        public MethodResult call(ILuaContext context, String method, IArguments args) throws LuaException {
            PeripheralMethod found = methods.get(method);
            if (found == null)
                throw new LuaException("No such method " + method);
            return found.apply(peripheral, context, this, args);
        }

        private void checkAttached() {
            if (!attached)
                throw new NotAttachedException();
        }

        /** This stand-in computer has no file system, so nothing can be mounted on it. */
        @Override
        public String mount(String desiredLocation, Mount mount, String driveName) {
            checkAttached();
            return null;
        }

        @Override
        public String mountWritable(String desiredLocation, WritableMount mount, String driveName) {
            return mount(desiredLocation, mount, driveName);
        }

        @Override
        public void unmount(String location) {
            checkAttached();
        }

        @Override
        public int getID() {
            checkAttached();
            return environment.getComputerID();
        }

        @Override
        public void queueEvent(String event, Object... arguments) {
            checkAttached();
            environment.queueEvent(event, arguments);
        }

        @Override
        public String getAttachmentName() {
            checkAttached();
            return name;
        }

        @Override
        public Map<String, IPeripheral> getAvailablePeripherals() {
            checkAttached();
            Map<String, IPeripheral> result = new HashMap<>();
            synchronized (PeripheralAPI.this) {
                for (int side = 0; side < wrappers.length; side++)
                    if (wrappers[side] != null)
                        result.put(RedstoneAPI.SIDES.get(side), wrappers[side].peripheral);
            }
            return result;
        }

        @Override
        public IPeripheral getAvailablePeripheral(String name) {
            checkAttached();
            PeripheralWrapper wrapper = wrapper(name);
            return wrapper == null ? null : wrapper.peripheral;
        }

        @Override
        public WorkMonitor getMainThreadMonitor() {
            checkAttached();
            return MONITOR;
        }
    }
}
