package de.torrino.util.debug;

import de.torrino.annotation.NotNull;

/**
 * Reports of errors, warnings and traces on standard error.
 * Messages may contain positional placeholders {@code %0}, {@code %1}, ... for their arguments.
 */
public final class Debug {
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
		final StringBuilder sb = new StringBuilder();
		final int len = message.length();
		for (int i = 0; i < len; ++i) {
			final char c = message.charAt(i);
			int end = i + 1;
			while (c == '%' && end < len && Character.isDigit(message.charAt(end))) {
				++end;
			}
			if (end > i + 1 && Integer.parseInt(message.substring(i + 1, end)) < args.length) {
				sb.append(args[Integer.parseInt(message.substring(i + 1, end))]);
				i = end - 1;
			}
			else {
				sb.append(c);
			}
		}
		return sb.toString();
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
