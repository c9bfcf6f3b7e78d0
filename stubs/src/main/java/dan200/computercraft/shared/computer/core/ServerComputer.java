// Stand-in for CC:Tweaked's ServerComputer: a computer with an id, its peripheral and redstone APIs, and a queue of the events it was sent.
package dan200.computercraft.shared.computer.core;

import java.util.ArrayList;
import java.util.List;

import dan200.computercraft.core.apis.IAPIEnvironment;
import dan200.computercraft.core.apis.PeripheralAPI;
import dan200.computercraft.core.apis.RedstoneAPI;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class ServerComputer implements IAPIEnvironment {
    private final int id;
    private final PeripheralAPI peripheralAPI;
    private final RedstoneAPI redstoneAPI = new RedstoneAPI();
    /** Each event is its name followed by its arguments. */
    private final List<Object[]> events = new ArrayList<>();
    private boolean on;

    public ServerComputer(Level level, BlockPos pos, int id) {
        this.id = id;
        this.peripheralAPI = new PeripheralAPI(this, level, pos);
    }

    public int getID() {
        return id;
    }

    @Override
    public int getComputerID() {
        return id;
    }

    /** Like CC:Tweaked, a computer that is off drops the events it is sent. */
    @Override
    public synchronized void queueEvent(String event, Object... arguments) {
        if (!on)
            return;
        Object[] entry = new Object[1 + (arguments == null ? 0 : arguments.length)];
        entry[0] = event;
        if (arguments != null)
            System.arraycopy(arguments, 0, entry, 1, arguments.length);
        events.add(entry);
    }

    /** The events queued since the last call. */
    public synchronized List<Object[]> takeEvents() {
        List<Object[]> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    public PeripheralAPI getPeripheralAPI() {
        return peripheralAPI;
    }

    public RedstoneAPI getRedstoneAPI() {
        return redstoneAPI;
    }

    public synchronized boolean isOn() {
        return on;
    }

    public synchronized void startup() {
        if (on)
            return;
        on = true;
        peripheralAPI.startup();
    }

    public synchronized void shutdown() {
        if (!on)
            return;
        peripheralAPI.shutdown();
        on = false;
        events.clear();
    }
}
