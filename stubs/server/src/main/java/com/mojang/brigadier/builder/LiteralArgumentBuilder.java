/*
 * One command word with its children. A child whose literal already exists replaces the old one in
 * this stub, while brigadier merges them.
 */
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

/** Stand-in for Mojang brigadier's LiteralArgumentBuilder: one literal word of a command tree. */
public class LiteralArgumentBuilder<S> {
    public final String literal;
    public final Map<String, LiteralArgumentBuilder<S>> children = new HashMap<>();
    public Predicate<S> requirement = source -> true;
    public Command<S> command;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public LiteralArgumentBuilder<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
        children.put(child.literal, child);
        return this;
    }

    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }
}
