// Stand-in for CC:Tweaked's IComputerAccess: what a peripheral sees of a computer it is attached to.
package dan200.computercraft.api.peripheral;

import java.util.Map;

import dan200.computercraft.api.filesystem.Mount;
import dan200.computercraft.api.filesystem.WritableMount;

public interface IComputerAccess {
    String mount(String desiredLocation, Mount mount, String driveName);

    String mountWritable(String desiredLocation, WritableMount mount, String driveName);

    void unmount(String location);

    int getID();

    void queueEvent(String event, Object... arguments);

    String getAttachmentName();

    Map<String, IPeripheral> getAvailablePeripherals();

    IPeripheral getAvailablePeripheral(String name);

    WorkMonitor getMainThreadMonitor();
}
