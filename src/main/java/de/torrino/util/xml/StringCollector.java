package de.torrino.util.xml;

import de.torrino.annotation.NotNull;

/**
 * This interface is used for collecting strings
 */
@Deprecated
public interface StringCollector
{
    void add(@NotNull String str);
    void add(char ch);
    char getLastLetter();
}
