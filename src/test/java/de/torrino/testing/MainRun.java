package de.torrino.testing;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a class's main method in a new JVM with the test class path, as a user runs a tool.
 */
public final class MainRun {
	public final int exitCode;
	public final String out;
	public final String err;

	private MainRun(int exitCode, String out, String err) {
		this.exitCode = exitCode;
		this.out = out;
		this.err = err;
	}

	/**
	 * Run a main class.
	 *
	 * @param properties system properties as {@code key=value}, may be empty
	 * @param mainClass class whose main method runs
	 * @param args command line arguments
	 * @return exit code and output
	 */
	public static MainRun run(List<String> properties, Class<?> mainClass, String... args)
			throws IOException, InterruptedException {
		final List<String> command = new ArrayList<>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		for (String property : properties) {
			command.add("-D" + property);
		}
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(mainClass.getName());
		command.addAll(Arrays.asList(args));
		final File out = File.createTempFile("main", ".out");
		final File err = File.createTempFile("main", ".err");
		try {
			final Process process = new ProcessBuilder(command).redirectOutput(out).redirectError(err).start();
			if (!process.waitFor(10, TimeUnit.MINUTES)) {
				process.destroyForcibly();
				throw new IllegalStateException("Timeout running " + command);
			}
			return new MainRun(process.exitValue(),
			                   Files.readString(out.toPath(), StandardCharsets.UTF_8),
			                   Files.readString(err.toPath(), StandardCharsets.UTF_8));
		} finally {
			out.delete();
			err.delete();
		}
	}

	public static MainRun run(Class<?> mainClass, String... args) throws IOException, InterruptedException {
		return run(List.of(), mainClass, args);
	}
}
