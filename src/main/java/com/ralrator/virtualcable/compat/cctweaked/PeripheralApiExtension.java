/*
 * Getter and setter pair for attaching a PeripheralApiHooks.WrapperHandle to whatever object
 * implements this interface.
 */
package com.ralrator.virtualcable.compat.cctweaked;

public interface PeripheralApiExtension {
    PeripheralApiHooks.WrapperHandle virtualCable$getHubWrapper();

    void virtualCable$setHubWrapper(PeripheralApiHooks.WrapperHandle handle);
}
