package de.torrino.util.debug;

import de.torrino.annotation.NotNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reports of errors, warnings and traces on standard error.
 * Messages may contain positional placeholders {@code %0}, {@code %1}, ... for their arguments.
 */
public final class Debug {
	/** A placeholder for an argument: {@code %} and the argument's index. */
	private static final Pattern PLACEHOLDER = Pattern.compile("%(\\d+)");

	private Debug() {
	}

	public static void error(@NotNull Throwable x) {
		report("ERROR", x);
	}

	public static void error(@NotNull String message, Object... args) {
		report("ERROR", format(message, args));
	}

	public static void warn(@NotNull Throwable x) {
		report("WARNING", x);
	}

	public static void warn(@NotNull String message, Object... args) {
		report("WARNING", format(message, args));
	}

	public static void trace(@NotNull String message, Object... args) {
		report("TRACE", format(message, args));
	}

	/**
	 * Replace the placeholders {@code %0}, {@code %1}, ... by the arguments.
	 * Placeholders without argument are kept.
	 *
	 * @param message message with placeholders
	 * @param args arguments
	 * @return formatted message
	 */
	@NotNull
	static String format(@NotNull String message, Object... args) {
		final Matcher matcher = PLACEHOLDER.matcher(message);
		final StringBuilder sb = new StringBuilder();
		while (matcher.find()) {
			final int index = Integer.parseInt(matcher.group(1));
			matcher.appendReplacement(sb, Matcher.quoteReplacement(index < args.length ? String.valueOf(args[index]) : matcher.group()));
		}
		return matcher.appendTail(sb).toString();
	}

	private static void report(@NotNull String level, @NotNull Object what) {
		if (what instanceof Throwable) {
			System.err.print(level + ": ");
			((Throwable)what).printStackTrace();
		}
		else {
			System.err.println(level + ": " + what);
		}
	}
}
