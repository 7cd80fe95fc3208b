package de.torrino.io.json;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;
import de.torrino.util.xml.StringCollector;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A writer for well formed JSON, which {@link SimpleJsonReader} reads back.
 * Objects and arrays are written with one member per line, indented per level,
 * or all on one line if the indentation is 0.
 * Closing the writer closes all open objects and arrays.
 */
public class SimpleJsonWriter
		implements AutoCloseable
{
	/** An open object or array. */
	private static final class Level
	{
		final Json.Env env;
		int count;

		Level(@NotNull Json.Env env)
		{
			this.env = env;
		}
	}

	@NotNull
	private final StringCollector collector;
	private final int indentation;
	@NotNull
	private final Deque<Level> levels = new ArrayDeque<>();
	/** Was a key written which still waits for its value? */
	private boolean afterKey;

	/**
	 * Create a writer.
	 *
	 * @param collector collector receiving the JSON text
	 * @param indentation number of spaces to indent per level, 0 for output on one line
	 */
	public SimpleJsonWriter(@NotNull StringCollector collector, int indentation)
	{
		this.collector = collector;
		this.indentation = indentation;
	}

	@NotNull
	public SimpleJsonWriter beginObject()
	{
		return begin(Json.Env.Object, '{');
	}

	@NotNull
	public SimpleJsonWriter endObject()
	{
		return end(Json.Env.Object, '}');
	}

	@NotNull
	public SimpleJsonWriter beginArray()
	{
		return begin(Json.Env.Array, '[');
	}

	@NotNull
	public SimpleJsonWriter endArray()
	{
		return end(Json.Env.Array, ']');
	}

	/**
	 * Write a key in an object. Its value has to follow.
	 *
	 * @param key the key
	 * @return this writer
	 * @throws IllegalStateException if not inside an object or if a value is expected
	 */
	@NotNull
	public SimpleJsonWriter key(@NotNull String key)
	{
		final Level level = levels.peek();
		if (level == null || level.env != Json.Env.Object || afterKey)
		{
			throw new IllegalStateException("No key expected: " + key);
		}
		nextMember(level);
		collector.add(quote(key));
		collector.add(indentation > 0 ? ": " : ":");
		afterKey = true;
		return this;
	}

	@NotNull
	public SimpleJsonWriter value(@NotNull String v)
	{
		return raw(quote(v));
	}

	@NotNull
	public SimpleJsonWriter value(boolean v)
	{
		return raw(Boolean.toString(v));
	}

	@NotNull
	public SimpleJsonWriter value(int v)
	{
		return raw(Integer.toString(v));
	}

	@NotNull
	public SimpleJsonWriter value(double v)
	{
		return raw(Double.toString(v));
	}

	@NotNull
	public SimpleJsonWriter nul()
	{
		return raw("null");
	}

	/** Close all open objects and arrays. */
	@Override
	public void close()
	{
		while (!levels.isEmpty())
		{
			final Level level = levels.peek();
			if (level.env == Json.Env.Object)
			{
				endObject();
			}
			else
			{
				endArray();
			}
		}
	}

	@NotNull
	private SimpleJsonWriter begin(@NotNull Json.Env env, char open)
	{
		raw(Character.toString(open));
		levels.push(new Level(env));
		return this;
	}

	@NotNull
	private SimpleJsonWriter end(@NotNull Json.Env env, char close)
	{
		final Level level = levels.peek();
		if (level == null || level.env != env || afterKey)
		{
			throw new IllegalStateException("Cannot close " + env + " here");
		}
		levels.pop();
		if (level.count > 0)
		{
			newLine();
		}
		collector.add(close);
		return this;
	}

	/**
	 * Write a value: after a key, in an array or at the top level.
	 *
	 * @param text JSON text of the value
	 * @return this writer
	 */
	@NotNull
	private SimpleJsonWriter raw(@NotNull String text)
	{
		if (afterKey)
		{
			afterKey = false;
		}
		else
		{
			final Level level = levels.peek();
			if (level != null)
			{
				if (level.env == Json.Env.Object)
				{
					throw new IllegalStateException("Value without key in object: " + text);
				}
				nextMember(level);
			}
		}
		collector.add(text);
		return this;
	}

	private void nextMember(@NotNull Level level)
	{
		if (level.count++ > 0)
		{
			collector.add(',');
		}
		newLine();
	}

	private void newLine()
	{
		if (indentation > 0)
		{
			collector.add('\n');
			collector.add(Types.spaces(indentation * levels.size()));
		}
	}

	@NotNull
	private static String quote(@NotNull String text)
	{
		final StringBuilder sb = new StringBuilder(text.length() + 2).append('"');
		for (int i = 0; i < text.length(); ++i)
		{
			final char ch = text.charAt(i);
			switch (ch)
			{
				case '"':
				case '\\':
					sb.append('\\').append(ch);
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\t':
					sb.append("\\t");
					break;
				default:
					if (ch < ' ')
					{
						sb.append(String.format("\\u%04x", (int)ch));
					}
					else
					{
						sb.append(ch);
					}
			}
		}
		return sb.append('"').toString();
	}
}
