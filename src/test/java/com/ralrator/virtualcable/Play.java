package com.ralrator.virtualcable;

import java.util.function.Function;

import standin.Loader;

/** Starts a game through the stand-in loader, with the mod's mixins woven, and types commands into it. */
public final class Play {
    private final Function<String, String> game;

    private Play(Function<String, String> game) {
        this.game = game;
    }

    public static Play start() throws Exception {
        return new Play(Loader.start(true));
    }

    public static Play startWithoutComputerCraft() throws Exception {
        return new Play(Loader.start(false));
    }

    /** Runs every command and gives the output of the last one. */
    public String last(String... commands) {
        String out = "";
        for (String command : commands)
            out = game.apply(command);
        return out;
    }

    /** The output of every command, one line each. */
    public String run(String... commands) {
        StringBuilder out = new StringBuilder();
        for (String command : commands)
            out.append(game.apply(command)).append('\n');
        return out.toString();
    }
}
