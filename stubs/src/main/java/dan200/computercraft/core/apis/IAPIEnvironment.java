// Stand-in for CC:Tweaked's IAPIEnvironment: the computer as seen by its Lua APIs.
package dan200.computercraft.core.apis;

public interface IAPIEnvironment {
    int getComputerID();

    void queueEvent(String event, Object... arguments);
}
