// Stand-in for CC:Tweaked's WritableMount: a writable file system a peripheral can mount (no members needed here).
package dan200.computercraft.api.filesystem;

public interface WritableMount extends Mount {
}
