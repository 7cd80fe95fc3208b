package de.torrino.util;

import de.torrino.annotation.NotNull;

import java.util.regex.Pattern;

/**
 * Matches texts against a glob pattern: {@code *} matches any number of characters,
 * {@code ?} exactly one character, everything else itself.
 */
public class GlobMatcher {
	@NotNull
	private final Pattern pattern;

	/**
	 * Create a matcher.
	 *
	 * @param glob glob pattern
	 */
	public GlobMatcher(@NotNull String glob) {
		final StringBuilder regex = new StringBuilder();
		int literalStart = 0;
		for (int i = 0; i < glob.length(); ++i) {
			final char c = glob.charAt(i);
			if (c == '*' || c == '?') {
				if (i > literalStart) {
					regex.append(Pattern.quote(glob.substring(literalStart, i)));
				}
				regex.append(c == '*' ? ".*" : ".");
				literalStart = i + 1;
			}
		}
		if (literalStart < glob.length()) {
			regex.append(Pattern.quote(glob.substring(literalStart)));
		}
		pattern = Pattern.compile(regex.toString(), Pattern.DOTALL);
	}

	/**
	 * Does the whole text match the glob?
	 *
	 * @param text text to test
	 * @return {@code true} if it matches
	 */
	public boolean isMatching(@NotNull String text) {
		return pattern.matcher(text).matches();
	}
}
