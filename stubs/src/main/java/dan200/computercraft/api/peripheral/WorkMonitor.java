// Stand-in for CC:Tweaked's WorkMonitor: a computer's main-thread work budget (no members needed here).
package dan200.computercraft.api.peripheral;

public interface WorkMonitor {
}
