/*
 * Tests SimpleJsonReader in four ways. Its main method runs in a separate JVM through MainRun,
 * both with no arguments and with a file. JSON text is read into nested maps and arrays. The exact
 * error messages for malformed input are checked. Output built with SimpleJsonWriter must read
 * back to the same values.
 */
package de.torrino.io.json;

import de.torrino.testing.MainRun;
import de.torrino.util.xml.TextStringCollector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SimpleJsonReaderTest {
	@Test
	void mainSelfTestAndFiles(@TempDir File dir) throws Exception {
		// With no arguments, main prints "CORRECT!" followed by a sample map; the error stream
		// serves as the failure message.
		MainRun run = MainRun.run(SimpleJsonReader.class);
		assertEquals(0, run.exitCode, run.err);
		assertTrue(run.out.startsWith("CORRECT!\n{name=Jane Sample, size=1.84, age=42, clever=true, address={street=Sample Lane 7, city=SAMPLETON, zipcode=8660, country=DENMARK}, foods=[Pizza, Bami Goreng, Ginger Icecream]}\n"), run.out);
		final File file = new File(dir, "a.json");
		Files.writeString(file.toPath(), "{\"a\": {\"b\": {\"c\": null}, \"n\": -2.5e1}, \"t\": true}");
		// Given a file path, main prints that file as a map; -2.5e1 becomes -25.0, so exponents
		// are parsed into doubles.
		run = MainRun.run(SimpleJsonReader.class, file.getPath());
		assertEquals("{a={b={c=null}, n=-25.0}, t=true}\n", run.out);
	}

	@Test
	void readToMapNestsObjectsAndArrays() throws IOException {
		final Map<String, Object> map = SimpleJsonReader.readToMap(new StringReader(
				"{ \"s\": \"x y\", \"i\": 7, \"d\": 0.5, \"f\": false, \"z\": null, \"arr\": [1, [2, 3], {\"k\": \"v\"}, \"w\"], \"e\": {} }"));
		// The map keeps keys in document order.
		assertEquals(List.of("s", "i", "d", "f", "z", "arr", "e"), new ArrayList<>(map.keySet()));
		assertEquals("x y", map.get("s"));
		// Integer literals come back as Integer and fractions as Double. Arrays become Object[],
		// objects become maps, and {} becomes an empty map.
		assertEquals(7, map.get("i"));
		assertEquals(0.5, map.get("d"));
		assertEquals(false, map.get("f"));
		assertNull(map.get("z"));
		final Object[] array = (Object[])map.get("arr");
		assertEquals(4, array.length);
		assertArrayEquals(new Object[] { 2, 3 }, (Object[])array[1]);
		assertEquals(Map.of("k", "v"), array[2]);
		assertEquals(Map.of(), map.get("e"));
	}

	private static String error(String json) {
		// Returns the IOException's message so each case can compare the exact wording.
		return assertThrows(IOException.class, () -> SimpleJsonReader.readToMap(new StringReader(json))).getMessage();
	}

	@Test
	void malformedJsonFails() {
		assertEquals("Unclosed Object environment started in line 0 at EOF!", error("{\"a\": 1"));
		assertEquals("Expected a key with a colon in line 0, but got 1!", error("{\"a\" 1}"));
		assertEquals("Unexpected keyword nope in line 0", error("{\"a\": nope}"));
		assertTrue(error("{\"a\": \"open}").startsWith("No ending quote for string starting in line"));
		assertTrue(error("{\"a\": 1-2}").startsWith("Not a number in line 0: 1-2"), error("{\"a\": 1-2}"));
		// For a mismatched bracket only some message is required, not its wording.
		assertTrue(error("{\"a\": [1, 2}").length() > 0);
	}

	@Test
	void writerOutputReadsBack() throws IOException {
		final TextStringCollector collector = new TextStringCollector();
		// Indentation 2; try-with-resources closes the writer when the block ends.
		try (SimpleJsonWriter writer = new SimpleJsonWriter(collector, 2)) {
			writer.beginObject().key("q").value("say \"hi\"").key("list").beginArray().value(1).value(2.5).nul().beginObject().endObject();
		}
		// Each nesting level adds two spaces, and inner quotes are escaped with backslashes.
		assertEquals("{\n  \"q\": \"say \\\"hi\\\"\",\n  \"list\": [\n    1,\n    2.5,\n    null,\n    {}\n  ]\n}", collector.getText());
		final Map<String, Object> map = SimpleJsonReader.readToMap(new StringReader(collector.getText()));
		assertEquals("[1, 2.5, null, {}]", Arrays.toString((Object[])map.get("list")));
		assertEquals("say \"hi\"", map.get("q"));
		assertEquals("\u00e4\n/", SimpleJsonReader.readToMap(new StringReader("{\"u\": \"\\u00e4\\n\\/\"}")).get("u"));
		final TextStringCollector compact = new TextStringCollector();
		// An indentation of 0 gives compact output without spaces or line breaks.
		new SimpleJsonWriter(compact, 0).beginArray().value(true).value("a").endArray();
		assertEquals("[true,\"a\"]", compact.getText());
		// A value placed directly in an object without a key is rejected with
		// IllegalStateException.
		assertThrows(IllegalStateException.class, () -> new SimpleJsonWriter(compact, 0).beginObject().value(1));
	}
}
