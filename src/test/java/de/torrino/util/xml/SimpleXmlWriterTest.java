/*
 * Tests SimpleXmlWriter output. With indentation it writes the declaration, escaped attributes,
 * comments, empty elements, hex and Base64 byte content, text and CDATA. Without indentation it
 * writes no declaration and no line breaks. A UTF-8 byte stream must carry non-ASCII names and a
 * surrogate pair.
 */
package de.torrino.util.xml;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SimpleXmlWriterTest {
	@Test
	void writesIndentedElementsWithQuotedAttributesAndData() {
		final TextStringCollector collector = new TextStringCollector();
		final SimpleXmlWriter writer = new SimpleXmlWriter(collector, 2);
		// Attribute values escape <, ", > and &. Hex output is uppercase. Text escapes < while
		// CDATA keeps it raw.
		writer.open("root", "a", "x<\"y\">&").comment("note").element("empty", "k", 1)
		      .open("data").expand(new byte[] { 1, (byte)0xab }).close()
		      .open("b64").expandBase64(new byte[] { 1, 2, 3, 4 }).close()
		      .open("t").text("a<b").cdata("<raw>").close();
		writer.finish();
		// The closing tag of an element holding text still goes on its own indented line.
		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root a=\"x&lt;&quot;y&quot;&gt;&amp;\">\n  <!-- note-->\n"
				             + "  <empty k=\"1\"/>\n  <data>01AB</data>\n  <b64>AQIDBA==</b64>\n  <t>a&lt;b<![CDATA[<raw>]]>\n  </t>\n</root>",
		             collector.getText());
		assertEquals("  ", writer.getIndentation());
	}

	@Test
	void withoutIndentationNothingIsWrapped() throws IOException {
		final TextStringCollector collector = new TextStringCollector();
		// null with -1 gives no declaration, no line breaks and an empty indentation string.
		final SimpleXmlWriter writer = new SimpleXmlWriter(collector, null, -1);
		writer.open("r").element("e").textf("%d", 5).finish();
		assertEquals("<r><e/>5</r>", collector.getText());
		assertEquals("", writer.getIndentation());
		// The second argument sets the bytes per line: five bytes at two per line make three
		// lines.
		assertEquals("0102\n0304\n05", SimpleXmlWriter.expand(new byte[] { 1, 2, 3, 4, 5 }, 2));
		// Attributes come in name/value pairs, so an odd count is refused.
		assertThrows(IllegalArgumentException.class, () -> writer.element("x", "odd"));

		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final OutputStreamStringCollector stream = new OutputStreamStringCollector(bytes, StandardCharsets.UTF_8);
		// Non-ASCII names and a surrogate pair must come out as correct UTF-8.
		new SimpleXmlWriter(stream, 0).open("ä").text("ö\uD83D\uDE00").finish();
		// The collector is closed before its bytes are read.
		stream.close();
		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ä>ö\uD83D\uDE00</ä>", bytes.toString(StandardCharsets.UTF_8));
	}
}
