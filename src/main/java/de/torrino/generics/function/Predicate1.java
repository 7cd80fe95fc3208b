package de.torrino.generics.function;

/**
 * A test of one argument.
 *
 * @param <T> argument type
 */
@FunctionalInterface
public interface Predicate1<T> {
	/**
	 * Test the argument.
	 *
	 * @param arg argument
	 * @return test result
	 */
	boolean test(T arg);
}
