package de.torrino.generics.util;

/**
 * A changeable reference, e.g. for results of lambdas.
 *
 * @param <T> referenced type
 */
public final class MutableRef<T> {
	private T value;

	public void set(T value) {
		this.value = value;
	}

	public T get() {
		return value;
	}
}
