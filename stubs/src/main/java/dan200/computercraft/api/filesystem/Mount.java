// Stand-in for CC:Tweaked's Mount: a read-only file system a peripheral can mount (no members needed here).
package dan200.computercraft.api.filesystem;

public interface Mount {
}
