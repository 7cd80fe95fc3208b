package de.torrino.generics.tuple;

/**
 * A tuple of three values.
 *
 * @param <T1> type of first value
 * @param <T2> type of second value
 * @param <T3> type of third value
 */
public interface ITuple3<T1, T2, T3> {
	T1 _1();

	T2 _2();

	T3 _3();
}
