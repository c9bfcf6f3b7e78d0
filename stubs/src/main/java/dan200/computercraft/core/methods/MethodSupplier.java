// Stand-in for CC:Tweaked's MethodSupplier: finds a peripheral's public @LuaFunction methods by reflection.
package dan200.computercraft.core.methods;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import dan200.computercraft.api.lua.IArguments;
import dan200.computercraft.api.lua.ILuaContext;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.peripheral.IComputerAccess;

/**
 * Finds methods by reflection and runs them through Method.invoke, where CC:Tweaked generates a
 * class for each method.
 */
public final class MethodSupplier {
    private static final Map<Class<?>, Map<String, PeripheralMethod>> CACHE = new ConcurrentHashMap<>();

    public Map<String, PeripheralMethod> getSelfMethods(Object target) {
        return CACHE.computeIfAbsent(target.getClass(), MethodSupplier::find);
    }

    private static Map<String, PeripheralMethod> find(Class<?> type) {
        Map<String, PeripheralMethod> methods = new TreeMap<>();
        for (Method method : type.getMethods()) {
            if (method.isAnnotationPresent(LuaFunction.class) && !Modifier.isStatic(method.getModifiers())) {
                method.setAccessible(true);
                // Each entry is keyed by the Java method name alone, so overloads share one entry
                // and the last one found wins; CC:Tweaked also accepts names given in the
                // annotation.
                methods.put(method.getName(), (target, context, computer, args) -> invoke(method, target, context, computer, args));
            }
        }
        return Collections.unmodifiableMap(methods);
    }

    private static MethodResult invoke(Method method, Object target, ILuaContext context, IComputerAccess computer, IArguments args)
            throws LuaException {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (type == ILuaContext.class)
                values[i] = context;
            else if (type == IComputerAccess.class)
                values[i] = computer;
            else if (type == IArguments.class)
                values[i] = args;
            else if (type == String.class)
                values[i] = args.getString(next++);
            else if (type == int.class)
                values[i] = (int) args.getLong(next++);
            else if (type == long.class)
                values[i] = args.getLong(next++);
            else if (type == double.class)
                values[i] = args.getDouble(next++);
            else if (type == boolean.class)
                values[i] = args.getBoolean(next++);
            else if (type.isInstance(args.get(next)) || args.get(next) == null)
                values[i] = args.get(next++);
            else
                throw args.badArgument(next, type.getSimpleName());
        }
        Object result;
        try {
            result = method.invoke(target, values);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        } catch (InvocationTargetException exception) {
            if (exception.getCause() instanceof LuaException luaException)
                throw luaException;
            if (exception.getCause() instanceof RuntimeException runtimeException)
                throw runtimeException;
            throw new LuaException("Java Exception Thrown: " + exception.getCause());
        }
        if (result instanceof MethodResult methodResult)
            return methodResult;
        if (result instanceof Object[] array)
            return MethodResult.of(array);
        return result == null ? MethodResult.of() : MethodResult.of(result);
    }
}
