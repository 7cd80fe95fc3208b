package de.torrino.generics.algorithm;

import de.torrino.annotation.NotNull;
import de.torrino.generics.ExpandableIntIndexable;
import de.torrino.generics.IntIndexable;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to quickly find a certain int search term within a larger block of ints.
 *
 * Basic idea: index the search term by its elements.
 * Starting at the position of the last search term element within the block of ints,
 * backtrack in order to match the search term.
 *
 * Shift through the block of ints.
 */
public class FastIntSequenceSearch
{
    @NotNull
    private final IntIndexable term;
    @NotNull
    private final Map<Integer, int[]> skipInfo = new HashMap<>();

    /**
     * Pre-processes the given search term to start searches.
     * @param searchTerm search term to use during the following searches
     */
    public FastIntSequenceSearch(@NotNull IntIndexable searchTerm)
    {
        this.term = searchTerm;

        // Index the search term info
        // compute characteristics
        final int length = searchTerm.size();
        for (int i = 0; i < length; i++) {
            final Integer item = searchTerm.get(i);
            int[] skip = skipInfo.get(item);
            if (skip == null) {
                skip = new int[] { -i };
            } else {
                final int len = skip.length;
                final int[] tmp = new int[len + 1];
                tmp[0] = -i;
                System.arraycopy(skip, 0, tmp, 1, len);
                skip = tmp;
            }
            skipInfo.put(item, skip);
        }
    }

    /**
     * Pre-processes the given search term to start searches.
     * @param searchTerm search term to use during the following searches
     */
    public FastIntSequenceSearch(int... searchTerm)
    {
        this(IntIndexable.viewArray(searchTerm));
    }

    /**
     * Returns the search term of this search engine.
     * @return search term
     */
    @NotNull
    public IntIndexable getSearchTerm()
    {
        return term;
    }

    /**
     * Finds the first match of the search term in the given data.
     * @param data data to search in
     * @return index of first match or -1 if not found
     */
    public int findFirst(@NotNull IntIndexable data)
    {
        return findNext(data, 0);
    }

    /**
     * Finds the first match of the search term in the given data starting from an anchor index.
     * @param data data to search in
     * @param pos anchor index
     * @return index of first match or -1 if not found
     */
    public int findNext(@NotNull IntIndexable data, int pos)
    {
        return findNext(data, pos, data.size());
    }

    private boolean checkSimpleMatch(@NotNull IntIndexable data, int pos)
    {
        for (final int v : term) {
            if (v != data.get(pos)) {
                return false;
            }
            pos++;
        }
        return true;
    }

    /**
     * Finds the first match of the search term in the given data within the given interval.
     * @param data data to search in
     * @param start start index
     * @param end end index exclusive
     * @return index of first match or -1 if not found
     */
    public int findNext(@NotNull IntIndexable data, int start, int end)
    {
        if (skipInfo.size() < 4) {
            // naive implementation
            final int last = end - term.size();
            int pos = start;
            while (pos <= last) {
                if (checkSimpleMatch(data, pos)) {
                    return pos;
                }
                pos++;
            }
        } else {
            int pos = start;
            while (pos < end) {
                final int seekStart = Math.min(pos + term.size(), end) - 1;
                final int[] skips;
                {
                    final int seekElement = data.get(seekStart);
                    skips = skipInfo.get(seekElement);
                }
                if (skips != null) {
                    for (final int s : skips) {
                        final int match = checkMatch(data, pos, seekStart, end, s);
                        if (match >= 0) {
                            return match;
                        }
                    }
                    // every start up to seekStart that could match has been checked
                    pos = seekStart + 1;
                } else {
                    pos += term.size();
                }
            }
        }
        return -1;
    }

    /**
     * Backtracks from the given position using the given skip.
     * @return index of the match, or a non-positive value whose negation is the possible forward skip
     */
    private int checkMatch(@NotNull IntIndexable data, int startPos, int pos, int end, int skip)
    {
        if (skip == 0) {
            return pos + term.size() <= end && equalsSequence(data, pos, term.size()) ? pos : -term.size();
        } else {
            pos += skip;
            if (pos < startPos) {
                return pos - startPos;
            }
            int biggestForwardSkip = -skip - term.size();
            final int[] skips;
            {
                final int seekElement = data.get(pos);
                skips = skipInfo.get(seekElement);
            }
            if (skips == null) {
                return biggestForwardSkip;
            }
            for (final int s : skips) {
                final int match = checkMatch(data, startPos, pos, end, s);
                if (match >= 0) {
                    return match;
                }
                biggestForwardSkip = Math.min(match, biggestForwardSkip);
            }
            return biggestForwardSkip;
        }
    }

    private boolean equalsSequence(@NotNull IntIndexable data, int pos, int length)
    {
        if (length > term.size()) {
            // too long
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (term.get(i) != data.get(pos + i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Finds all matches of the search term in the given data.
     * @param data data to search in
     * @param allowOverlaps set to true if overlapping search items should all be included in the result - otherwise the search will start after each match
     * @return indexes of all matches, empty if not found
     */
    @NotNull
    public IntIndexable findAllMatches(@NotNull IntIndexable data, boolean allowOverlaps)
    {
        ExpandableIntIndexable results = ExpandableIntIndexable.empty();
        int start = 0;
        int found;
        while ((found = findNext(data, start)) >= 0) {
            results = results.add(found);

            start = allowOverlaps ? found + 1 : found + Math.max(1, term.size());
        }
        return results;
    }
}
