// Stand-in for CC:Tweaked's NotAttachedException: a computer access was used after its peripheral was detached.
package dan200.computercraft.api.peripheral;

public class NotAttachedException extends IllegalStateException {
    public NotAttachedException() {
        super("You are not attached to this computer");
    }
}
