package de.torrino.io.json;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.OrderedPair;
import de.torrino.util.xml.TextStringCollector;
import de.torrino.util.Utility;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;
import java.util.function.Consumer;

/**
 * A JSON reader. This reader is event based and uses the {@link Handler} interface,
 * supplied to the static {@link #read} methods, to get informed about reading
 * events. See there for details.
 *
 * The reader is pretty strict as regards the parsed stream.
 * Strings always have to be enclosed in quotes etc.
 * White space and other well defined issues are ignored.
 * Completely bogus content like (partially) unknown keywords
 * are flagged with an error.
 *
 * The {@link SimpleJsonWriter} can be used to create well formed json.
 *
 */
public class SimpleJsonReader
{
	private static final boolean DEBUG_TOKENS = Utility.getBooleanParameter("json.tokens.dump", false);

	/** The reader is tokenized. */
	@NotNull
	private final Tokenizer tokenizer;

	/** The handler stack */
	@NotNull
	private final Stack<Handler> handlerStack = new Stack<>();

	/** Environments */
	@NotNull
	private final Stack<OrderedPair<Json.Env,Integer>> environmentStack = new Stack<>();

	/**
	 * Construct the reader. For details about the handler stuff, see
	 * the handling classes.
	 *
	 * @param reader provides the input
	 * @param handler initial handler
	 */
	private SimpleJsonReader(@NotNull Reader reader, @NotNull Handler handler)
	{
		tokenizer = new Tokenizer(reader);
		handlerStack.push(handler); // initial handler
	}

	/**
	 * <p>Push a new subhandler onto the handler stack.
	 * The top one of the stack handles the current
	 * parsing events. The initial {@link Handler}
	 * handed to the {@link #read} routines is always
	 * on the bottom of this stack.
	 *
	 * <p>After the end of a subelement, like an object or an array,
	 * the top of the stack is expected to issue an
	 * {@link Handler#endObject}, {@link Handler#endArray},
	 * or {@link Handler#nullValue},
	 * {@link Handler#value} call to signal the end of the subelement
	 * to the prior handler in the stack.
	 * That way, a {@link Handler} implementation is
	 * free to focus on its own nest level.
	 *
	 * <p>For objects, this can be implemented using the {@link ObjectHandler},
	 * for arrays the {@link ArrayHandler},
	 * for simple values the {@link ValueHandler} is available.
	 *
	 * @param handler a {@link Handler}, usually a stateful one.
	 */
	public void pushSubHandler(@NotNull Handler handler)
	{
		handlerStack.push(handler);
	}

	/**
	 * Remove the last handler set via {@link #pushSubHandler} and
	 * reactivate the prior one.
	 *
	 * @return the popped {@link Handler}.
	 * @throws IllegalStateException if trying to pop the initial handler of the stack!
	 */
	@NotNull
	public Handler popSubHandler()
	{
		if (handlerStack.size() <= 1)
		{
			throw new IllegalStateException("Popping too often!");
		}
		return handlerStack.pop();
	}

	/**
	 * Get the {@link Handler} that is currently on the top of the handler
	 * stack.
	 *
	 * @return the top {@link Handler}
	 */
	@NotNull
	public Handler getSubHandler()
	{
		if (handlerStack.isEmpty())
		{
			throw new IllegalStateException("No subhandler available!");
		}
		return handlerStack.peek();
	}

	/**
	 * Get the current environment.
	 *
	 * @return either {@code null} for the global level,
	 * or the current environment,
	 * either {@link Json.Env#Array} or {@link Json.Env#Object}.
	 */
	@Nullable
	public Json.Env getEnvironment()
	{
		return environmentStack.isEmpty() ? null : environmentStack.peek().first;
	}

	/**
	 * This does the actual (low level) work.
	 * It builds upon the {@link Tokenizer} to
	 * get the next tokens, which then used to
	 * drive the {@link #handlerStack}. 
	 *
	 * @throws IOException on reading/parsing errors.
	 */
	private void read() throws IOException
	{
		Token token;
		boolean expectKey = false;
		boolean expectValue = true;
		boolean expectSep = false;
		boolean expectClose = false;
		while ((token = tokenizer.nextToken()) != null)
		{
			if (DEBUG_TOKENS)
			{
				System.out.println(token);
			}
			switch (token.type)
			{
				case OpenBrace:
				{
					if (expectValue)
					{
						expectClose = true;
						expectKey = true;
						expectSep = false;
						expectValue = false;
						handlerStack.peek().beginObject(this);
						environmentStack.push(OrderedPair.create(Json.Env.Object, tokenizer.getLineNumber()));
						continue;
					}
					else
					{
						throw new IOException("Unexpected start of object ('{') in line " + tokenizer.getLineNumber());
					}
				}
				case CloseBrace:
					if (expectClose && !environmentStack.isEmpty() && environmentStack.pop().first == Json.Env.Object)
					{
						expectValue = false;
						expectKey = false;
						expectClose = true;
						expectSep = true;
						handlerStack.peek().endObject(this);
						continue;
					}
					else
					{
						throw new IOException("Unexpected end of object ('}') in line " + tokenizer.getLineNumber());
					}
				case OpenBracket:
				{
					if (expectValue)
					{
						expectSep = false;
						expectKey = false;
						expectValue = true;
						expectClose = true;
						handlerStack.peek().beginArray(this);
						environmentStack.push(OrderedPair.create(Json.Env.Array, tokenizer.getLineNumber()));
						continue;
					}
					else
					{
						throw new IOException("Unexpected start of array ('[') in line " + tokenizer.getLineNumber());
					}
				}
				case CloseBracket:
					if (expectClose && !environmentStack.isEmpty() && environmentStack.pop().first == Json.Env.Array)
					{
						expectValue = false;
						expectKey = false;
						expectSep = true;
						expectClose = true;
						handlerStack.peek().endArray(this);
						continue;
					}
					else
					{
						throw new IOException("Unexpected end of array (']') in line " + tokenizer.getLineNumber());
					}
				case Comma:
					if (expectSep && !environmentStack.isEmpty())
					{
						expectValue = environmentStack.peek().first == Json.Env.Array;
						expectKey = !expectValue;
						expectClose = false;
						expectSep = false;
						continue;
					}
					else
					{
						throw new IOException("Unexpected comma in line " + tokenizer.getLineNumber());
					}
				case Colon:
					throw new IOException("Unexpected colon in line " + tokenizer.getLineNumber());

				case DoubleValue:
					if (expectValue)
					{
						handlerStack.peek().value(this, (Double)token.value);
						break;
					}
					else
					{
						throw new IOException(String.format("Unexpected token %s in line %d!", token, tokenizer.getLineNumber()));
					}
				case NullValue:
					if (expectValue)
					{
						handlerStack.peek().nullValue(this);
						break;
					}
					else
					{
						throw new IOException(String.format("Unexpected token %s in line %d!", token, tokenizer.getLineNumber()));
					}
				case IntegerValue:
					if (expectValue)
					{
						handlerStack.peek().value(this, (Integer)token.value);
						break;
					}
					else
					{
						throw new IOException(String.format("Unexpected token %s in line %d!", token, tokenizer.getLineNumber()));
					}
				case FalseValue:
					if (expectValue)
					{
						handlerStack.peek().value(this, false);
						break;
					}
					else
					{
						throw new IOException(String.format("Unexpected token %s in line %d!", token, tokenizer.getLineNumber()));
					}
				case TrueValue:
					if (expectValue)
					{
						handlerStack.peek().value(this, true);
						break;
					}
					else
					{
						throw new IOException(String.format("Unexpected token %s in line %d!", token, tokenizer.getLineNumber()));
					}
				case StringValue:
					if (expectKey)
					{
						Token peek = tokenizer.nextToken();
						if (peek != null && peek.type == Token.Type.Colon)
						{
							expectValue = true;
							expectClose = false;
							expectSep = false;
							expectKey = false;
							handlerStack.peek().key(this, (String)token.value);
							continue;
						}
						else
						{
							throw new IOException(String.format("Expected a key with a colon in line %d, but got %s!", tokenizer.getLineNumber(), peek));
						}
					}
					else if (expectValue)
					{
						handlerStack.peek().value(this, (String)token.value);
						break;
					}
					else
					{
						throw new IOException(String.format("Unexpected token %s in line %d!", token, tokenizer.getLineNumber()));
					}
			}
			expectKey = false;
			expectValue = false;
			expectSep = true;
			expectClose = true;
		}
		if (!environmentStack.isEmpty())
		{
			OrderedPair<Json.Env, Integer> env = environmentStack.peek();
			throw new IOException(String.format("Unclosed %s environment started in line %d at EOF!", env.first, env.second));
		}
	}

	/**
	 * Processes the JSON data from the given {@link Reader}.
	 * The {@link Handler} implementation can use
	 * {@link #pushSubHandler(Handler)} to add {@link Handler}s for
	 * array and object elements.
	 *
	 * <p>{@link Handler} implementatios are required to put themselves
	 * on the stack, issuing a {@link #pushSubHandler(Handler)} for
	 * all subelements like arrays or objects and fire
	 * an {@link Handler#endObject},
	 * {@link Handler#endArray},
	 * {@link Handler#nullValue},
	 * {@link Handler#value},
	 * resp. {@link Handler#value} call to their direct parent {@link Handler} indicating the end of
	 * the subelement. This is usually most easily done using the
	 * {@link ObjectHandler} and {@link ArrayHandler} implementations,
	 * which do this automatically.
	 *
	 * @param reader the stream to read from; must not be {@code null}.
	 * @param handler a {@link Handler} implementation handling initial value; must not be {@code null}.
	 * @throws IOException on read errors.
	 */
	public static void read(@NotNull Reader reader, @NotNull Handler handler) throws IOException
	{
		new SimpleJsonReader(reader, handler).read();
	}

	/**
	 * Processes the JSON data from the given {@link InputStream}.
	 *
	 *
	 * @param is the stream to read from; must not be {@code null}.
	 * @param charset the {@link Charset} to use for decoding.
	 * @param handler a {@link Handler} implementation handling initial value; must not be {@code null}.
	 * @throws IOException on read errors.
	 * @see #read(Reader, Handler)
	 */
	public static void read(@NotNull InputStream is, @NotNull Charset charset, @NotNull Handler handler) throws IOException
	{
		read(new InputStreamReader(is,charset), handler);
	}

	/**
	 * Processes the JSON data from the given {@link InputStream}.
	 *
	 * @param is the stream to read from; must not be {@code null}.
	 * @param handler a {@link Handler} implementation handling initial value; must not be {@code null}.
	 * @throws IOException on read errors.
	 * @see #read(InputStream, Charset, Handler)
	 */
	public static void read(@NotNull InputStream is, @NotNull Handler handler) throws IOException
	{
		read(is, Charset.defaultCharset(), handler);
	}

	/**
	 * Convert a JSON input to a map of maps (see {@link MapObjectHandler})
	 * and arrays (see {@link MapArrayHandler}), building on JDKs own respective classes.
	 *
	 * @param reader the json source
	 * @return a nested map
	 * @throws IOException On read errors.
	 * @see #readToMap(InputStream)
	 */
	@NotNull
	public static Map<String, Object> readToMap(@NotNull Reader reader) throws IOException
	{
		MapObjectHandler mapHandler = new MapObjectHandler();
		read(reader, new ValueHandler()
		{
			@NotNull
			@Override
			protected TemporaryHandler object()
			{
				return mapHandler;
			}
		});
		return mapHandler.getMap();
	}

	/**
	 * Convert a JSON input to a map of maps (see {@link MapObjectHandler})
	 * and arrays (see {@link MapArrayHandler}), building on JDKs own respective classes.
	 *
	 * @param is the json source
	 * @param charset the {@link Charset} to use for decoding.
	 * @return a nested map
	 * @throws IOException On read errors.
	 * @see #readToMap(Reader)
	 */
	@NotNull
	public static Map<String, Object> readToMap(@NotNull InputStream is, @NotNull Charset charset) throws IOException
	{
		return readToMap(new InputStreamReader(is, charset));
	}

	/**
	 * Convert a JSON input to a map of maps (see {@link MapObjectHandler})
	 * and arrays (see {@link MapArrayHandler}), building on JDKs own respective classes.
	 *
	 * @param is the json source
	 * @return a nested map
	 * @throws IOException On read errors.
	 * @see #readToMap(Reader)
	 * @see #readToMap(InputStream, Charset)
	 */
	@NotNull
	public static Map<String, Object> readToMap(@NotNull InputStream is) throws IOException
	{
		return readToMap(is, Charset.defaultCharset());
	}

	/**
	 * An {@link ObjectHandler} implementation that
	 * converts all incoming object data to a {@link Map},
	 * which can retrieved using the {@link #getMap} method
	 * at the end of processing.
	 * This map contains again other objects, arrays and
	 * maps depending on the deeper nesting level.
	 */
	public static class MapObjectHandler
			extends ObjectHandler
	{
		/** The value map. */
		@NotNull
		private final Map<String, Object> map = new LinkedHashMap<>();

		@Override
		public void initialize(@NotNull SimpleJsonReader reader)
		{
		}

		@Override
		public void finish(@NotNull SimpleJsonReader reader)
		{
		}

		@NotNull
		@Override
		protected TemporaryHandler objectValue(@NotNull String key)
		{
			MapObjectHandler mapHandler = new MapObjectHandler();
			map.put(key, mapHandler.map);
			return mapHandler;
		}

		@NotNull
		@Override
		protected TemporaryHandler arrayValue(@NotNull String key)
		{
			return new MapArrayHandler(arr -> map.put(key, arr));
		}

		@Override
		protected void nullValue(@NotNull String key)
		{
			map.put(key, null);
		}

		@Override
		protected void value(@NotNull String key, @NotNull String v)
		{
			map.put(key, v);
		}

		@Override
		protected void value(@NotNull String key, boolean v)
		{
			map.put(key, v);
		}

		@Override
		protected void value(@NotNull String key, @NotNull Number v)
		{
			map.put(key, v);
		}

		@NotNull
		public Map<String, Object> getMap()
		{
			return map;
		}
	}

	/**
	 * An {@link ArrayHandler} which
	 * collects all incoming array data and hands it as an array
	 * to the handed over {@link Consumer}
	 * when the array is terminated.
	 * The array itself contains again other objects, arrays and
	 * maps depending on the deeper nesting level.
	 */
	private static class MapArrayHandler
			extends ArrayHandler
	{
		/** What to to do with the array when it's finished. */
		@NotNull
		private final Consumer<Object[]> arrayCollector;

		/** Collected elements. */
		@NotNull
		private final List<Object> elements = new LinkedList<>();

		/**
		 * Construct the array handler.
		 *
		 * @param arrayCollector what to to do with the array when it's finished.
		 */
		public MapArrayHandler(@NotNull Consumer<Object[]> arrayCollector)
		{
			this.arrayCollector = arrayCollector;
		}

		@Override
		public void initialize(@NotNull SimpleJsonReader reader)
		{
		}

		@Override
		public void finish(@NotNull SimpleJsonReader reader)
		{
			arrayCollector.accept(elements.toArray());
		}

		@NotNull
		@Override
		protected TemporaryHandler objectElement(int index)
		{
			MapObjectHandler mapObjectHandler = new MapObjectHandler();
			elements.add(mapObjectHandler.map);
			return mapObjectHandler;
		}

		@NotNull
		@Override
		protected TemporaryHandler arrayElement(int index)
		{
			return new MapArrayHandler(elements::add);
		}

		@Override
		protected void nullElement(int index)
		{
			elements.add(null);
		}

		@Override
		protected void element(int index, @NotNull String v)
		{
			elements.add(v);
		}

		@Override
		protected void element(int index, boolean v)
		{
			elements.add(v);
		}

		@Override
		protected void element(int index, @NotNull Number v)
		{
			elements.add(v);
		}
	}

	/**
	 * A token read from the JSON source.
	 *
	 * @see Tokenizer
	 */
	private static class Token
	{
		/** The token types. */
		private enum Type
		{
			Colon,
			Comma,
			OpenBrace,
			CloseBrace,
			OpenBracket,
			CloseBracket,
			NullValue,
			TrueValue,
			FalseValue,
			IntegerValue, // signed whole number
			DoubleValue, // signed floating point number
			StringValue,
		}

		/** The token type. */
		@NotNull
		private final Type type;

		/** The value read, type determines the precise type. */
		@NotNull
		private final Object value;

		/**
		 * Construct a new token.
		 *
		 * @param type the token type.
		 * @param value the associated value, matching the type.
		 */
		Token(@NotNull Type type, @NotNull Object value)
		{
			this.type = type;
			this.value = value;
		}

		/** Unique instance for the {@code null} literal. */
		public static final Token NULL = new Token(Type.NullValue, "null");

		/** Unique instance for the {@code true} literal. */
		public static final Token TRUE = new Token(Type.TrueValue, Boolean.TRUE);

		/** Unique instance for the {@code false} literal. */
		public static final Token FALSE = new Token(Type.FalseValue, Boolean.FALSE);

		/** Unique instance for a colon. */
		public static final Token COLON = new Token(Type.Colon, ':');

		/** Unique instance for a comma. */
		public static final Token COMMA = new Token(Type.Comma, ',');

		/** Unique instance for a object start brace. */
		public static final Token OPEN_BRACE = new Token(Type.OpenBrace, '{');

		/** Unique instance for an object end brace. */
		public static final Token CLOSE_BRACE = new Token(Type.CloseBrace, '}');

		/** Unique instance for an array start bracket. */
		public static final Token OPEN_BRACKET = new Token(Type.OpenBracket, '[');

		/** Unique instance for an array end brace. */
		public static final Token CLOSE_BRACKET = new Token(Type.CloseBracket, ']');

		@Override
		public String toString()
		{
			return value.toString();
		}
	}

	/**
	 * Separates the characters of the JSON source into {@link Token}s,
	 * which are then used in the state machine.
	 */
	@SuppressWarnings("RefuseBequest")
	private static class Tokenizer
	{
		/** Where to read the character from. */
		@NotNull
		private final LineNumberReader reader;

		/** Character put back via {@link #unget}, or {@code Integer.MIN_VALUE} if there is none. */
		int nextChar = Integer.MIN_VALUE;

		/**
		 * Construct the tokenizer.
		 *
		 * @param reader where to read the character from; must not be {@code null}.
		 */
		Tokenizer(@NotNull Reader reader)
		{
			this.reader = reader instanceof LineNumberReader ? (LineNumberReader)reader : new LineNumberReader(reader);
		}

		/**
		 * Reads the next character from the read buffer or the reader.
		 *
		 * @return the next char
		 * @throws IOException on read problems
		 */
		private int nextChar() throws IOException
		{
			if (nextChar != Integer.MIN_VALUE)
			{
				int ret = nextChar;
				this.nextChar = Integer.MIN_VALUE;
				return ret;
			}
			else
			{
				return this.reader.read();
			}
		}

		/**
		 * Put the character back into the input.
		 * Must only be called when nextChar is MIN_VALUE.
		 *
		 * @param ch the char to unget
		 */
		private void unget(int ch)
		{
			assert nextChar == Integer.MIN_VALUE || nextChar == ch;
			this.nextChar = ch;
		}

		/**
		 * Get the current line number of the input. If nextChar is LF, return the
		 * <em>prior</em> line number.
		 *
		 * @return the line number in the input where the next token starts.
		 */
		private int getLineNumber()
		{
			if (nextChar == '\n')
			{
				return reader.getLineNumber()-1;
			}
			else
			{
				return reader.getLineNumber();
			}
		}

		/**
		 * Get the next token.
		 *
		 * @return a {@link Token} instance or {@code null} on EOF
		 * @throws IOException on read or parser problems.
		 */
		@Nullable
		public Token nextToken() throws IOException
		{
			int c = nextNonWhite();
			switch (c)
			{
				case -1: return null;
				case '"': return readString((char)c);
				case '.':
				case '+':
				case '-':
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					return readNumber((char)c);
				case ',': return Token.COMMA;
				case ':': return Token.COLON;
				case '[': return Token.OPEN_BRACKET;
				case ']': return Token.CLOSE_BRACKET;
				case '{': return Token.OPEN_BRACE;
				case '}': return Token.CLOSE_BRACE;

				case 't':
					unget(c);
					return expectWord("true", Token.TRUE);
				case 'f':
					unget(c);
					return expectWord("false", Token.FALSE);
				case 'n':
					unget(c);
					return expectWord("null", Token.NULL);
				default:
					throw new IOException("Unexpected character " + ((char)c) + " in line " + getLineNumber());

			}
		}

		/**
		 * Expect the characters for one of the keywords {@code true}, {@code false}, {@code null}.
		 *
		 * @param end the expected keyword.
		 * @param token the token to return when the keyword matched.
		 * @return the token.
		 * @throws IOException on read problems or unexect word.
		 */
		@NotNull
		private Token expectWord(@NotNull String end, @NotNull Token token) throws IOException
		{
			String read = readLetters();
			if (end.equals(read))
			{
				return token;
			}
			throw new IOException("Unexpected keyword " + read + " in line " + getLineNumber());
		}

		/**
		 * Reads letter characters (according to {@link Character#isLetter}) from the
		 * reader until hitting a non-letter.
		 *
		 * @return the characters read.
		 * @throws IOException on read problems.
		 */
		@NotNull
		private String readLetters() throws IOException
		{
			StringBuilder sb = new StringBuilder();
			int c;
			while ((c = nextChar()) >= 0 && Character.isLetter(c))
			{
				sb.append((char)c);
			}
			unget(c);
			return sb.toString();
		}

		/**
		 * Read and cut away whitespaces till the next
		 * real character.
		 *
		 * @return the next non whitespace character or EOF (-1).
		 * @throws IOException on read problems.
		 */
		private int nextNonWhite() throws IOException
		{
			int c;
			do
			{
				c = nextChar();
			} while (c >= 0 && Character.isWhitespace(c));
			return c;
		}

		/**
		 * Reads a number from the input.
		 * A prefixed plus sign is skipped.
		 *
		 * @param first the first char to handle.
		 * @return a token with an {@code Integer} or {@code Double} instance as numeric value; never {@code null}.
		 * @throws IOException on number read and parsing problems.
		 */
		@NotNull
		private Token readNumber(char first) throws IOException
		{
			StringBuilder sb = new StringBuilder();
			if (first != '+')
			{
				sb.append(first);
			}
			int next = nextChar();
			while (isForFloatingPoint(next))
			{
				sb.append((char)next);
				next = nextChar();
			}
			unget(next);
			String strValue = sb.toString();
			try
			{
				return new Token(Token.Type.IntegerValue, Integer.parseInt(strValue));
			}
			catch (NumberFormatException ignored)
			{
				try
				{
					return new Token(Token.Type.DoubleValue, Double.parseDouble(strValue));
				}
				catch (NumberFormatException x)
				{
					throw new IOException(String.format("Not a number in line %d: %s", getLineNumber(), strValue), x);
				}
			}
		}

		/**
		 * Is this a digit (for integers)?
		 *
		 * @param ch the char
		 * @return yes for a digit.
		 */
		private static boolean isDigit(int ch)
		{
			return ch <= '9' && ch >= '0';
		}

		/**
		 * Does the given character fit inside a floating point value?
		 *
		 * @param ch the character to investigate.
		 * @return {@code true} for any character that<em>could</em> fit inside a floating point value.
		 */
		private static boolean isForFloatingPoint(int ch)
		{
			return isDigit(ch) || ch == '.' || ch == 'e' || ch == 'E' || ch == '-' || ch == '+';
		}

		/**
		 * Read from a string starting at the current position and ending with the hit quote character.
		 * Escape sequences are decoded.
		 *
		 * @param quote the quote character to finish reading
		 * @return the string token read
		 * @throws IOException on read errors or if EOF is reached before the ending quote.
		 */
		@NotNull
		private Token readString(char quote) throws IOException
		{
			boolean lastWasBackslash = false;
			StringBuilder sb = new StringBuilder();
			int startLine = this.reader.getLineNumber();
			for (int ch = this.reader.read(); ch != -1; ch = this.reader.read())
			{
				if (lastWasBackslash)
				{
					switch (ch)
					{
						case 'b': sb.append('\b'); break;
						case 'f': sb.append('\f'); break;
						case 'n': sb.append('\n'); break;
						case 'r': sb.append('\r'); break;
						case 't': sb.append('\t'); break;
						case 'u':
						{
							StringBuilder hex = new StringBuilder();
							for (int i = 0; i < 4; i++)
							{
								hex.append((char)this.reader.read());
							}
							try
							{
								sb.append((char)Integer.parseInt(hex.toString(), 16));
							}
							catch (NumberFormatException x)
							{
								throw new IOException(String.format("Not a unicode escape in line %d: \\u%s", getLineNumber(), hex), x);
							}
							break;
						}
						default: sb.append((char)ch); break;
					}
					lastWasBackslash = false;
				}
				else if (ch == quote)
				{
					return new Token(Token.Type.StringValue, sb.toString());
				}
				else
				{
					lastWasBackslash = ch == '\\';
					if (!lastWasBackslash)
					{
						sb.append((char)ch);
					}
				}
			}
			throw new IOException("No ending quote for string starting in line " + startLine);
		}
	}

	/**
	 * Wrapper for another {@link Handler},
	 * delegating all calls.
	 */
	@SuppressWarnings("RefuseBequest")
	public static class HandlerWrapper
			implements Handler
	{
		@NotNull
		protected final Handler wrapped;

		public HandlerWrapper(@NotNull Handler wrapped)
		{
			this.wrapped = wrapped;
		}

		@Override
		public void key(@NotNull SimpleJsonReader reader, @NotNull String key)
		{
			wrapped.key(reader, key);
		}

		@Override
		public void beginObject(@NotNull SimpleJsonReader reader)
		{
			wrapped.beginObject(reader);
		}

		@Override
		public void endObject(@NotNull SimpleJsonReader reader)
		{
			wrapped.endObject(reader);
		}

		@Override
		public void beginArray(@NotNull SimpleJsonReader reader)
		{
			wrapped.beginArray(reader);
		}

		@Override
		public void endArray(@NotNull SimpleJsonReader reader)
		{
			wrapped.endArray(reader);
		}

		@Override
		public void nullValue(@NotNull SimpleJsonReader reader)
		{
			wrapped.nullValue(reader);
		}

		@Override
		public void value(@NotNull SimpleJsonReader reader, @NotNull String v)
		{
			wrapped.value(reader, v);
		}

		@Override
		public void value(@NotNull SimpleJsonReader reader, boolean v)
		{
			wrapped.value(reader, v);
		}

		@Override
		public void value(@NotNull SimpleJsonReader reader, @NotNull Number v)
		{
			wrapped.value(reader, v);
		}
	}

	/**
	 * Handler base class for object elements.
	 *
	 * <p>Elements for a key are not calculated, and thus maybe delayed until
	 * enough contents for the element was coming along.
	 *
	 * <p>In other words: As opposed to the key value (which is a string), the
	 * value for a key can be a whole object, that is newly constructed when the key
	 * is received.
	 *
	 * <p>This implies that the type information for values and key values (the key
	 * field itself is always a string) need to be deducted from the key string
	 * themself.
	 *
	 * <p>It is expected that subclasses create {@link TemporaryHandler} instances
	 * which are shortly active for subelements corresponding to JSON data,
	 * and after the end of the data for the subelements and the subhandlers,
	 * a corresponding last call to the instance (like {@link TemporaryHandler#value}).
	 *
	 * <p>This is most easily done using the {@link #objectValue} and {@link #arrayValue} methods.
	 */
	public static abstract class ObjectHandler
		implements TemporaryHandler
	{
		/** The key for the current data piece. */
		private String lastKey;

		@Override
		public void key(@NotNull SimpleJsonReader reader, @NotNull String key)
		{
			assert Objects.isNull(lastKey);
			this.lastKey = key;
		}

		@Override
		public void beginObject(@NotNull SimpleJsonReader reader)
		{
			Objects.requireNonNull(lastKey);
			TemporaryHandler handler = objectValue(this.lastKey);
			handler.initialize(reader);
			reader.pushSubHandler(new HandlerWrapper(handler)
			{
				int subObjDepth = 1;

				@Override
				public void beginObject(@NotNull SimpleJsonReader reader)
				{
					++subObjDepth;
					super.beginObject(reader);
				}

				@Override
				public void endObject(@NotNull SimpleJsonReader reader)
				{
					if (--subObjDepth <= 0)
					{
						Handler subHandler = reader.popSubHandler();
						assert subHandler == this;
						handler.finish(reader);
						lastKey = null;
						reader.getSubHandler().endObject(reader);
					}
					else
					{
						super.endObject(reader);
					}
				}
			});
		}

		@Override
		public void endObject(@NotNull SimpleJsonReader reader)
		{
			// called after a sub object was finished, nothing to do
		}

		@Override
		public void beginArray(@NotNull SimpleJsonReader reader)
		{
			Objects.requireNonNull(lastKey);
			TemporaryHandler handler = arrayValue(this.lastKey);
			handler.initialize(reader);
			reader.pushSubHandler(new HandlerWrapper(handler)
			{
				int subArrayDepth = 1;

				@Override
				public void beginArray(@NotNull SimpleJsonReader reader)
				{
					++subArrayDepth;
					super.beginArray(reader);
				}

				@Override
				public void endArray(@NotNull SimpleJsonReader reader)
				{
					if (--subArrayDepth <= 0)
					{
						Handler subHandler = reader.popSubHandler();
						assert subHandler == this;
						handler.finish(reader);
						lastKey = null;
						reader.getSubHandler().endArray(reader);
					}
					else
					{
						super.endArray(reader);
					}
				}
			});
		}

		@Override
		public void endArray(@NotNull SimpleJsonReader reader)
		{
			// called after a sub array was finished, nothing to do
		}

		@Override
		public void nullValue(@NotNull SimpleJsonReader reader)
		{
			Objects.requireNonNull(lastKey);
			nullValue(lastKey);
			this.lastKey = null;
		}

		@Override
		public void value(@NotNull SimpleJsonReader reader, @NotNull String v)
		{
			Objects.requireNonNull(lastKey);
			value(lastKey, v);
			this.lastKey = null;
		}

		@Override
		public void value(@NotNull SimpleJsonReader reader, boolean v)
		{
			Objects.requireNonNull(lastKey);
			value(lastKey, v);
			this.lastKey = null;
		}

		@Override
		public void value(@NotNull SimpleJsonReader reader, @NotNull Number v)
		{
			Objects.requireNonNull(lastKey);
			value(lastKey, v);
			this.lastKey = null;
		}

		/**
		 * Create a {@link TemporaryHandler} for an object that starts.
		 * The result is intended to be immediately pushed onto the handler stack.
		 *
		 * <p>If you don't use the {@link #pushSubHandler} method, your JSON will get
		 * inconsistent.
		 *
		 * @param key the key
		 * @return the {@link TemporaryHandler} for the value.
		 */
		@NotNull
		protected abstract TemporaryHandler objectValue(@NotNull String key);

		/**
		 * Create a {@link TemporaryHandler} for an array that starts.
		 * The result is intended to be immediately pushed onto the handler stack.
		 *
		 * <p>If you don't use the {@link #pushSubHandler} method, your JSON will get
		 * inconsistent.
		 *
		 * @param key the key
		 * @return the {@link TemporaryHandler} for the array value.
		 */
		@NotNull
		protected abstract TemporaryHandler arrayValue(@NotNull String key);

		/**
		 * Sets the null value for a key.
		 *
		 * @param key the key
		 */
		protected abstract void nullValue(@NotNull String key);

		/**
		 * Handle a key-value pair where the value is a string value.
		 *
		 * @param key the key
		 * @param v the string value
		 */
		protected abstract void value(@NotNull String key, @NotNull String v);

		/**
		 * Handle a key-value pair where the value is a boolean value.
		 *
		 * @param key the key
		 * @param v the boolean value
		 */
		protected abstract void value(@NotNull String key, boolean v);

		/**
		 * Handle a key-value pair where the value is a numeric value.
		 *
		 * @param key the key
		 * @param v the numeric value
		 */
		protected abstract void value(@NotNull String key, @NotNull Number v);
	}

	/**
	 * Handler base class for array elements.
	 *
	 * <p>Elements are not calculated, and thus maybe delayed until
	 * enough contents for the element was coming along.
	 *
	 * <p>In other words: Array elements can be whole objects, that are
	 * newly constructed when the array starts.
	 *
	 * <p>It is expected that subclasses create {@link TemporaryHandler} instances
	 * which are shortly active for subelements corresponding to JSON data,
	 * and after the end of the data for the subelements and the subhandlers,
	 * a corresponding last call to the instance (like {@link Handler#value}).
	 *
	 * <p>This is most easily done using the {@link #objectElement} and {@link #arrayElement} methods.
	 */
	public static abstract class ArrayHandler
			implements TemporaryHandler
	{
		/** The current index inside the array. */
		private int index = 0;

		@Override
		public void key(@NotNull SimpleJsonReader reader, @NotNull String key)
		{
			throw new IllegalStateException("Not expecting a key inside array elements!");
		}

		@Override
		public void beginObject(@NotNull SimpleJsonReader reader)
		{
			TemporaryHandler handler = objectElement(index++);
			handler.initialize(reader);
			reader.pushSubHandler(new HandlerWrapper(handler)
			{
				int subObjDepth = 1;

				@Override
				public void beginObject(@NotNull SimpleJsonReader reader)
				{
					++subObjDepth;
					super.beginObject(reader);
				}

				@Override
				public void endObject(@NotNull SimpleJsonReader reader)
				{
					if (--subObjDepth <= 0)
					{
						Handler subHandler = reader.popSubHandler();
						assert subHandler == this;
						handler.finish(reader);
						reader.getSubHandler().endObject(reader);
					}
					else
					{
						super.endObject(reader);
					}
				}
			});
		}

		@Override
		public void endObject(@NotNull SimpleJsonReader reader)
		{
			// called after a sub object was finished, nothing to do
		}

		@Override
		public void beginArray(@NotNull SimpleJsonReader reader)
		{
			TemporaryHandler handler = arrayElement(this.index++);
			handler.initialize(reader);
			reader.pushSubHandler(new HandlerWrapper(handler)
			{
				int subArrayDepth = 1;

				@Override
				public void beginArray(@NotNull SimpleJsonReader reader)
				{
					++subArrayDepth;
					super.beginArray(reader);
				}

				@Override
				public void endArray(@NotNull SimpleJsonReader reader)
				{
					if (--subArrayDepth <= 0)
					{
						Handler subHandler = reader.popSubHandler();
						assert subHandler == this;
						handler.finish(reader);
						reader.getSubHandler().endArray(reader);
					}
					else
					{
						super.endArray(reader);
					}
				}
			});
		}

		@Override
		public void endArray(@NotNull SimpleJsonReader reader)
		{
			// called after a sub array was finished, nothing to do
		}

		@Override
		public void nullValue(@NotNull SimpleJsonReader reader)
		{
			nullElement(this.index++);
		}

		@Override
		public void value(@NotNull SimpleJsonReader reader, @NotNull String v)
		{
			element(this.index++, v);
		}

		@Override
		public void value(@NotNull SimpleJsonReader reader, boolean v)
		{
			element(this.index++, v);
		}

		@Override
		public void value(@NotNull SimpleJsonReader reader, @NotNull Number v)
		{
			element(this.index++, v);
		}

		/**
		 * Create a {@link TemporaryHandler} for an object that starts.
		 * The result is intended to be immediately pushed onto the handler stack.
		 *
		 * <p>If you don't use the {@link #pushSubHandler} method, your JSON will get
		 * inconsistent.
		 *
		 * @param index the current index into which the new object is to be placed.
		 * @return the {@link TemporaryHandler} for the value.
		 */
		@NotNull
		protected abstract TemporaryHandler objectElement(int index);

		/**
		 * Create a {@link TemporaryHandler} for an array that starts.
		 * The result is intended to be immediately pushed onto the handler stack.
		 *
		 * <p>If you don't use the {@link #pushSubHandler} method, your JSON will get
		 * inconsistent.
		 *
		 * @param index the current index into which the new object is to be placed.
		 * @return the {@link TemporaryHandler} for the array value.
		 */
		@NotNull
		protected abstract TemporaryHandler arrayElement(int index);

		/**
		 * Sets the null value at the given index.
		 *
		 * @param index the index of the current element.
		 */
		protected abstract void nullElement(int index);

		/**
		 * Handle an element from an array value which is a string.
		 *
		 * @param index the index of the current element.
		 * @param v the string value
		 */
		protected abstract void element(int index, @NotNull String v);

		/**
		 * Handle an element from an array value which is a boolean value.
		 *
		 * @param index the index of the current element.
		 * @param v the boolean value
		 */
		protected abstract void element(int index, boolean v);

		/**
		 * Handle an element from an array value which is a numeric value.
		 *
		 * @param index the index of the current element.
		 * @param v the numeric value
		 */
		protected abstract void element(int index, @NotNull Number v);
	}

	/**
	 * Handler for values when there is
	 * maximum one value expected from the inputs.
	 *
	 * <p>If expecting simple values, the {@link #nullValue},
	 * {@link #value(String)}, {@link #value(Number)} and {@link #value(boolean)}
	 * methods need to be implemented.
	 *
	 * <p>A {@link TemporaryHandler} instance can be
	 * provide by the {@link #object()} or {@link #array()}
	 * method,
	 * which is immediately used to delegate all subsequent calls
	 * for the value.
	 * After end of the value, the
	 * just used {@link TemporaryHandler tempHandler}
	 * is closed by calling {@link TemporaryHandler#finish}.
	 */
	public static abstract class ValueHandler
			implements Handler
	{
		/** The handler was called once. */
		private boolean called;

		@Override
		public void key(@NotNull SimpleJsonReader reader, @NotNull String key)
		{
			throw new IllegalStateException("Expecting a value but got key " + key + "!");
		}

		private void checkCalled()
		{
			if (called)
			{
				throw new IllegalStateException("Value handler used for more than one value!");
			}
			called = true;
		}

		@Override
		public void beginObject(@NotNull SimpleJsonReader reader)
		{
			checkCalled();
			TemporaryHandler handler = object();
			handler.initialize(reader);
			reader.pushSubHandler(new HandlerWrapper(handler)
			{
				int subObjDepth = 1;

				@Override
				public void beginObject(@NotNull SimpleJsonReader reader)
				{
					++subObjDepth;
					super.beginObject(reader);
				}

				@Override
				public void endObject(@NotNull SimpleJsonReader reader)
				{
					if (--subObjDepth <= 0)
					{
						Handler subHandler = reader.popSubHandler();
						assert subHandler == this;
						handler.finish(reader);
						reader.getSubHandler().endObject(reader);
					}
					else
					{
						super.endObject(reader);
					}
				}
			});
		}

		@Override
		public void endObject(@NotNull SimpleJsonReader reader)
		{
			// called after the object value was finished, nothing to do
		}

		@Override
		public void beginArray(@NotNull SimpleJsonReader reader)
		{
			checkCalled();
			TemporaryHandler handler = array();
			handler.initialize(reader);
			reader.pushSubHandler(new HandlerWrapper(handler)
			{
				int subArrayDepth = 1;

				@Override
				public void beginArray(@NotNull SimpleJsonReader reader)
				{
					++subArrayDepth;
					super.beginArray(reader);
				}

				@Override
				public void endArray(@NotNull SimpleJsonReader reader)
				{
					if (--subArrayDepth <= 0)
					{
						Handler subHandler = reader.popSubHandler();
						assert subHandler == this;
						handler.finish(reader);
					}
					else
					{
						super.endArray(reader);
					}
				}
			});
		}

		@Override
		public void endArray(@NotNull SimpleJsonReader reader)
		{
			throw new IllegalStateException("Not expecting to reach here!");
		}

		@Override
		public void nullValue(@NotNull SimpleJsonReader reader)
		{
			checkCalled();
			nullValue();
		}

		@Override
		public void value(@NotNull SimpleJsonReader reader, @NotNull String v)
		{
			checkCalled();
			value(v);
		}

		@Override
		public void value(@NotNull SimpleJsonReader reader, boolean v)
		{
			checkCalled();
			value(v);
		}

		@Override
		public void value(@NotNull SimpleJsonReader reader, @NotNull Number v)
		{
			checkCalled();
			value(v);
		}

		/**
		 * Called for an object start. Implementations should
		 * return a {@link ObjectHandler ObjectHandler} here.
		 *
		 * @return the new {@link TemporaryHandler}
		 */
		@NotNull
		protected abstract TemporaryHandler object();

		/**
		 * Called for an array start. Implementations should
		 * return an {@link ArrayHandler ArrayHandler} here.
		 * Default is to throw an {@link IllegalStateException}.
		 *
		 * @return the new {@link TemporaryHandler}
		 */
		@NotNull
		protected TemporaryHandler array()
		{
			throw new IllegalStateException("Not expecting an array value!");
		}

		/**
		 * Called on a null value.
		 * Default is to throw an {@link IllegalStateException}.
		 */
		protected void nullValue()
		{
			throw new IllegalStateException("Not expecting a null value!");
		}

		/**
		 * Called for a value which is a string.
		 * Default is to throw an {@link IllegalStateException}.
		 *
		 * @param v the string value
		 */
		protected void value(@NotNull String v)
		{
			throw new IllegalStateException(String.format("Not expecting a string value: %s!", v));
		}

		/**
		 * Called for a value which is a number.
		 * Default is to throw an {@link IllegalStateException}.
		 *
		 * @param v the numeric value
		 */
		protected void value(@NotNull Number v)
		{
			throw new IllegalStateException(String.format("Not expecting a number value: %s!", v));
		}

		/**
		 * Called for a value which is a boolean.
		 * Default is to throw an {@link IllegalStateException}.
		 *
		 * @param v the boolean value
		 */
		protected void value(boolean v)
		{
			throw new IllegalStateException(String.format("Not expecting a boolean value: %s!", v));
		}
	}

	/**
	 * This instance can be used whenever temporary handlers should
	 * be never called. It does no work at all.
	 *
	 * <p>This can be used for handling cases for currently not supported object value,
	 * value array or array element types.
	 */
	public static final TemporaryHandler SKIP_HANDLER = new TemporaryHandler()
	{
		@Override
		public void initialize(@NotNull SimpleJsonReader reader)
		{
		}

		@Override
		public void finish(@NotNull SimpleJsonReader reader)
		{
		}

		@Override
		public void key(@NotNull SimpleJsonReader reader, @NotNull String key)
		{
		}

		@Override
		public void beginObject(@NotNull SimpleJsonReader reader)
		{
		}

		@Override
		public void endObject(@NotNull SimpleJsonReader reader)
		{
		}

		@Override
		public void beginArray(@NotNull SimpleJsonReader reader)
		{
		}

		@Override
		public void endArray(@NotNull SimpleJsonReader reader)
		{
		}

		@Override
		public void nullValue(@NotNull SimpleJsonReader reader)
		{
		}

		@Override
		public void value(@NotNull SimpleJsonReader reader, @NotNull String v)
		{
		}

		@Override
		public void value(@NotNull SimpleJsonReader reader, boolean v)
		{
		}

		@Override
		public void value(@NotNull SimpleJsonReader reader, @NotNull Number v)
		{
		}
	};

	/**
	 * Temporary handlers for subelements like objects or arrays.
	 */
	public interface TemporaryHandler
			extends Handler
	{
		/**
		 * Initialization call after creation.
		 *
		 * @param reader the reader which is handing this handler.
		 */
		void initialize(@NotNull SimpleJsonReader reader);

		/**
		 * Closing call when the last content is serviced.
		 *
		 * @param reader the reader which handed this handler.
		 */
		void finish(@NotNull SimpleJsonReader reader);
	}

	/**
	 * Manage the appearance of tokens in the input.
	 *
	 * <p>Each <em>object</em> environment started with a
	 * {@link #beginObject(SimpleJsonReader)} call has to be stopped with a
	 * {@link #endObject(SimpleJsonReader)} call. The order
	 * between {@code beginObject} and {@code endObject}
	 * calls must be the same than the order of
	 * {@code "{" and "}"} occurances in the input.
	 *
	 * <p>Each <em>array</em> environment started with a
	 * {@link #beginArray(SimpleJsonReader)} call has to be stopped with a
	 * {@link #endArray(SimpleJsonReader)} call. The order
	 * between {@code beginArray} and {@code endArray}
	 * calls must be the same than the order of
	 * {@code "[" and "]"} occurances in the input.
	 *
	 * <p>The last call for a new subhandler stacked via
	 * {@link SimpleJsonReader#pushSubHandler(Handler)}
	 * needs to be the last one to that handler.
	 * This can be {@link #endObject(SimpleJsonReader)}, {@link #endArray(SimpleJsonReader)},
	 * {@link #nullValue(SimpleJsonReader)}, {@link #value(SimpleJsonReader,String)}, {@link #value(SimpleJsonReader,Number)},
	 * or {@link #value(SimpleJsonReader,boolean)}.
	 * Handler instances could respond to this (encapsulated by e.g.
	 * {@link ArrayHandler} or {@link ObjectHandler}) with a call to
	 * {@link SimpleJsonReader#popSubHandler()}.
	 *
	 * <p>Any {@link Handler} which was pushed as a helper on the stack
	 * needs to be removed with {@link SimpleJsonReader#popSubHandler()}.
	 */
	public interface Handler
	{
		/**
		 * An object key. It is guaranteed that
		 * this is called inside the current object,
		 * and is accompanied by one of the other
		 * value functions, but not necessarily by the one of this
		 * handler. If a sub element is happening, this is delegated
		 * to the top of the handler stack.
		 *
		 * @param reader the reader
		 * @param key the key name
		 */
		void key(@NotNull SimpleJsonReader reader, @NotNull String key);

		/**
		 * An object start. The current handler
		 * will handle the subsequent key value pairs
		 * until the {@link #endObject} is called.
		 *
		 * <p>{@link Handler} implementations are required to
		 * push their helper instances onto the stack using
		 * {@link SimpleJsonReader#pushSubHandler} here and
		 * unwind them again when and end occurs,
		 * typically using the
		 * {@link SimpleJsonReader#popSubHandler} method.
		 *
		 * <p>The {@link ObjectHandler}
		 * and {@link ArrayHandler} implementations are
		 * built for this task for array elements and object values.
		 *
		 * @param reader the reader
		 */
		void beginObject(@NotNull SimpleJsonReader reader);

		/**
		 * An object end. The handler previously receiving signals
		 * using this interface will now handle the following tokens.
		 * See {@link #beginObject(SimpleJsonReader)} for details.
		 *
		 * @param reader the reader
		 */
		void endObject(@NotNull SimpleJsonReader reader);

		/**
		 * An array start. The current handler
		 * will handle the subsequent elements
		 * until the {@link #endArray} is called.
		 *
		 * <p>{@link Handler} implementations are required to
		 * push their helper instances onto the stack using
		 * {@link SimpleJsonReader#pushSubHandler} here and
		 * unwind them again when and end occurs,
		 * typically using the
		 * {@link SimpleJsonReader#popSubHandler} method.
		 *
		 * <p>The {@link ObjectHandler}
		 * and {@link ArrayHandler} implementations are
		 * built for this task for array elements and object values.
		 *
		 * @param reader the reader
		 */
		void beginArray(@NotNull SimpleJsonReader reader);

		/**
		 * An array end. The handler previously receiving signals
		 * using this interface will now handle the following tokens.
		 * See {@link #beginArray(SimpleJsonReader)} for details.
		 *
		 * @param reader the reader
		 */
		void endArray(@NotNull SimpleJsonReader reader);

		/**
		 * A null value is seen by the tokenizer, e.g.
		 * {@code key: null}.
		 *
		 * @param reader the reader
		 */
		void nullValue(@NotNull SimpleJsonReader reader);

		/**
		 * A String value is seen by the tokenizer, e.g.
		 * {@code key: "value"} if the key is
		 * accompanied by this interface, or
		 * {@code 4711, "value", ...} if the value is an element of an array.
		 *
		 * @param reader the reader
		 * @param v the value
		 */
		void value(@NotNull SimpleJsonReader reader, @NotNull String v);

		/**
		 * A boolean value is seen by the tokenizer, e.g.
		 * {@code key: true}.
		 *
		 * @param reader the reader
		 * @param v the value
		 */
		void value(@NotNull SimpleJsonReader reader, boolean v);

		/**
		 * A numeric value is seen by the tokenizer, e.g.
		 * {@code key: 4711}.
		 *
		 * @param reader the reader
		 * @param v the value
		 */
		void value(@NotNull SimpleJsonReader reader, @NotNull Number v);
	}

	public static void main(@NotNull String[] args) throws IOException
	{
		if (args.length > 0)
		{
			for (String arg : args)
			{
				try (FileReader reader = new FileReader(arg))
				{
					System.out.println(readToMap(reader));
				}
			}
			return;
		}

		TextStringCollector collector = new TextStringCollector();
		try (SimpleJsonWriter w = new SimpleJsonWriter(collector, 2))
		{
			w.beginObject();
			w.key("name").value("Jane Sample")
					.key("size").value(1.84)
					.key("age").value(42)
					.key("clever").value(true);
			w.key("address").beginObject()
					.key("street").value("Sample Lane 7")
					.key("city").value("SAMPLETON")
					.key("zipcode").value(8660)
					.key("country").value("DENMARK")
					.endObject();
			w.key("foods").beginArray()
					.value("Pizza")
					.value("Bami Goreng")
					.value("Ginger Icecream")
					.endArray();
			w.endObject();
		}
		String original = collector.getText();

		TextStringCollector c2 = new TextStringCollector();
		try (SimpleJsonWriter w1 = new SimpleJsonWriter(c2, 2))
		{
			read(new StringReader(original), new Handler()
			{

				@Override
				public void key(@NotNull SimpleJsonReader reader, @NotNull String key)
				{
					w1.key(key);
				}

				@Override
				public void beginObject(@NotNull SimpleJsonReader reader)
				{
					w1.beginObject();
				}

				@Override
				public void endObject(@NotNull SimpleJsonReader reader)
				{
					w1.endObject();
				}

				@Override
				public void beginArray(@NotNull SimpleJsonReader reader)
				{
					w1.beginArray();
				}

				@Override
				public void endArray(@NotNull SimpleJsonReader reader)
				{
					w1.endArray();
				}

				@Override
				public void nullValue(@NotNull SimpleJsonReader reader)
				{
					w1.nul();
				}

				@Override
				public void value(@NotNull SimpleJsonReader reader, @NotNull String v)
				{
					w1.value(v);
				}

				@Override
				public void value(@NotNull SimpleJsonReader reader, boolean v)
				{
					w1.value(v);
				}

				@Override
				public void value(@NotNull SimpleJsonReader reader, @NotNull Number v)
				{
					if (v instanceof Integer)
					{
						w1.value(v.intValue());
					}
					else
					{
						w1.value(v.doubleValue());
					}
				}
			});
		}
		String copy = c2.getText();

		if (!original.equals(copy))
		{
			System.err.println("Different!");
			String[] lines1 = original.split("\n");
			String[] lines2 = copy.split("\n");
			int nLines = Math.max(lines1.length, lines2.length);
			for (int l = 0; l < nLines; ++l)
			{
				String l1 = l >= lines1.length ? "" : lines1[l];
				String l2 = l >= lines2.length ? "" : lines2[l];
				if (!l1.equals(l2))
				{
					System.out.println("DIFFERENCE:");
				}
				System.out.printf("%d: %s\n", l+1, l1);
				System.out.printf("%d: %s\n", l+1, l2);
			}
			System.exit(1);
		}
		else
		{
			System.out.println("CORRECT!");
		}

		final Map<String, Object> person = new LinkedHashMap<>();

		read(new StringReader(original), new ValueHandler()
		{
			@NotNull
			@Override
			protected TemporaryHandler object()
			{
				return new ObjectHandler()
				{
					@NotNull
					@Override
					protected TemporaryHandler objectValue(@NotNull String key)
					{
						if ("address".equals(key))
						{
							final Map<String, Object> address = new LinkedHashMap<>();
							person.put("address", address);
							return new ObjectHandler()
							{
								@NotNull
								@Override
								protected TemporaryHandler objectValue(@NotNull String key)
								{
									System.err.println("Unexpected object value for key " + key);
									return SKIP_HANDLER;
								}

								@NotNull
								@Override
								protected TemporaryHandler arrayValue(@NotNull String key)
								{
									System.err.println("Unexpected array value for key " + key);
									return SKIP_HANDLER;
								}

								@Override
								protected void nullValue(@NotNull String key)
								{
									System.err.println("Unexpected null value for key " + key);
								}

								@Override
								protected void value(@NotNull String key, @NotNull String v)
								{
									switch (key)
									{
										case "street":
										case "city":
										case "country":
											address.put(key, v);
											break;
										default:
											System.err.println("Unexpected string value for key " + key);
									}
								}

								@Override
								protected void value(@NotNull String key, boolean v)
								{
									System.err.println("Unexpected boolean value for key " + key);
								}

								@Override
								protected void value(@NotNull String key, @NotNull Number v)
								{
									if ("zipcode".equals(key))
									{
										address.put(key, v);
									}
									else
									{
										System.err.println("Unexpected number value for key " + key);
									}
								}

								@Override
								public void initialize(@NotNull SimpleJsonReader reader)
								{
								}

								@Override
								public void finish(@NotNull SimpleJsonReader reader)
								{
								}
							};
						}
						System.err.println("Unexpected object value for key " + key);
						return SKIP_HANDLER;
					}

					@NotNull
					@Override
					protected TemporaryHandler arrayValue(@NotNull String key)
					{
						if ("foods".equals(key))
						{
							final List<String> foods = new ArrayList<>();
							person.put("foods", foods);
							return new ArrayHandler()
							{
								@NotNull
								@Override
								protected TemporaryHandler objectElement(int index)
								{
									System.err.println("Unexpected object element for index " + index);
									return SKIP_HANDLER;
								}

								@NotNull
								@Override
								protected TemporaryHandler arrayElement(int index)
								{
									System.err.println("Unexpected array element for index " + index);
									return SKIP_HANDLER;
								}

								@Override
								protected void nullElement(int index)
								{
									System.err.println("Unexpected null element for index " + index);
								}

								@Override
								protected void element(int index, @NotNull String v)
								{
									assert index == foods.size();
									foods.add(v);
								}

								@Override
								protected void element(int index, boolean v)
								{
									System.err.println("Unexpected boolean element for index " + index);
								}

								@Override
								protected void element(int index, @NotNull Number v)
								{
									System.err.println("Unexpected number element for index " + index);
								}

								@Override
								public void initialize(@NotNull SimpleJsonReader reader)
								{
								}

								@Override
								public void finish(@NotNull SimpleJsonReader reader)
								{
								}
							};
						}
						System.err.println("Unexpected array value for key " + key);
						return SKIP_HANDLER;
					}

					@Override
					protected void nullValue(@NotNull String key)
					{
						System.err.println("Unexpected null value for key " + key);
					}

					@Override
					protected void value(@NotNull String key, @NotNull String v)
					{
						if ("name".equals(key))
						{
							person.put(key, v);
						}
						else
						{
							System.err.printf("Unexpected key-value pair: %s -> %s\n", key, v);
						}
					}

					@Override
					protected void value(@NotNull String key, boolean v)
					{
						if ("clever".equals(key))
						{
							person.put(key, v);
						}
						else
						{
							System.err.printf("Unexpected key-value pair: %s -> %s\n", key, v);
						}
					}

					@Override
					protected void value(@NotNull String key, @NotNull Number v)
					{
						switch (key)
						{
							case "age":
								assert v instanceof Integer;
								person.put(key, v);
								break;
							case "size":
								assert v instanceof Double;
								person.put(key, v);
								break;
							default:
								System.err.printf("Unexpected key-value pair: %s -> %s\n", key, v);
						}
					}

					@Override
					public void initialize(@NotNull SimpleJsonReader reader)
					{
					}

					@Override
					public void finish(@NotNull SimpleJsonReader reader)
					{
					}
				};
			}
		});
		System.out.println(person);
		System.out.println(readToMap(new StringReader(original)));
	}
}
