// Stand-in for Forge 47's RegisterEvent: posted on the mod bus once for each registry.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private final IForgeRegistry<?> registry;

    public RegisterEvent(IForgeRegistry<?> registry) {
        this.registry = registry;
    }

    public <T> void register(IForgeRegistry<T> target, ResourceLocation id, Supplier<T> value) {
        if (target == registry)
            target.register(id, value.get());
    }
}
