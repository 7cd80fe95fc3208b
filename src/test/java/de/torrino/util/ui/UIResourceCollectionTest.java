/*
 * Tests UIResourceCollection and its handlers, which convert Swing default values to and from
 * text. Running main in a separate JVM must print an HTML table of the look-and-feel defaults.
 * Each row is marked as handled or unhandled. setValue and setValues parse text into a given
 * UIDefaults table and report how many keys changed. Each handler must read back what it writes,
 * bad text must yield null, and createBorder must parse a nested border notation or throw
 * ParseException.
 */
package de.torrino.util.ui;

import de.torrino.testing.MainRun;
import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;

import javax.swing.UIDefaults;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UIResourceCollectionTest {
	@Test
	void mainPrintsTheDefaultsTable() throws Exception {
		final MainRun run = MainRun.run(UIResourceCollection.class);
		assertEquals(0, run.exitCode);
		assertTrue(run.out.startsWith("<table>\n<tr><th>Key</th><th>Class</th><th>Default Value</th></tr>\n"), run.out);
		// Keys with a handler get class "handled" and show their value class; keys without one,
		// such as an input map, get "unhandled".
		assertTrue(run.out.contains("<tr class=\"handled\"><td>Button.background</td><td>javax.swing.plaf.ColorUIResource</td>"), run.out);
		// List values show their length and element classes.
		assertTrue(run.out.contains("<tr class=\"handled\"><td>Button.gradient</td><td>List[5]={java.lang.Float, java.lang.Float,"), run.out);
		assertTrue(run.out.contains("<tr class=\"unhandled\"><td>Button.focusInputMap</td>"), run.out);
		assertTrue(run.out.endsWith("</table>\n"));
	}

	@Test
	void setValuesChangeTheDefaults() throws Exception {
		final UIDefaults defaults = new UIDefaults();
		defaults.put("A.background", Color.red);
		defaults.put("B.background", Color.blue);
		defaults.put("A.foreground", Color.black);
		defaults.put("A.margin", new Insets(1, 2, 3, 4));
		defaults.put("A.gradient", List.of(0.3f, 0f, Color.white, Color.gray, Color.black));
		defaults.put("A.sizes", List.of(1, 2));
		// Handlers are chosen from the values stored in the table, so the gradient list and the
		// integer list both get one.
		final UIResourceCollection collection = new UIResourceCollection(defaults);
		assertTrue(collection.hasHandler("A.gradient") && collection.hasHandler("A.sizes"));
		// The "*" pattern matches both background keys and returns a count of 2; the foreground
		// key stays as it was.
		assertEquals(2, collection.setValues("*.background", "#ff8000"));
		assertEquals(new Color(255, 128, 0), defaults.getColor("A.background"));
		assertEquals(new Color(255, 128, 0), defaults.getColor("B.background"));
		assertEquals(Color.black, defaults.getColor("A.foreground"));
		// Insets text is four comma-separated integers. Two values are rejected with false, and an
		// unknown key also gives false.
		assertTrue(collection.setValue("A.margin", "5,6,7,8"));
		assertEquals(new Insets(5, 6, 7, 8), defaults.getInsets("A.margin"));
		assertFalse(collection.setValue("A.margin", "5,6"));
		assertFalse(collection.setValue("Z.unknown", "1"));
		// "no color" does not parse, so no key changes and the count is 0.
		assertEquals(0, collection.setValues("?.background", "no color"));
		// List text opens with "@[@", separates with "@|@" and closes with "@]@".
		assertTrue(collection.setValue("A.sizes", "@[@3@|@4@|@5@]@"));
		assertEquals(List.of(3, 4, 5), defaults.get("A.sizes"));
		// A gradient is two floats followed by three colors, stored as a list in that order.
		assertTrue(collection.setValue("A.gradient", "@[@0.5@|@0.25@|@#ffffff@|@#000000@|@#808080@]@"));
		assertEquals(Arrays.asList(0.5f, 0.25f, Color.white, Color.black, Color.gray), defaults.get("A.gradient"));
		// A gradient with only two elements is rejected.
		assertFalse(collection.setValue("A.gradient", "@[@0.5@|@#ffffff@]@"));
	}

	private static void roundTrip(UIResourceHandler handler, Object value) {
		// Writes the value as text and reads it back; the text appears in the failure message.
		final String text = handler.fromValue(value);
		assertEquals(value, handler.toValue(text), text);
	}

	@Test
	void handlersReadBackWhatTheyWrite() throws Exception {
		roundTrip(new BooleanUIResourceHandler("b"), Boolean.TRUE);
		roundTrip(new BooleanUIResourceHandler("b"), Boolean.FALSE);
		roundTrip(new ClassUIResourceHandler("c"), javax.swing.JButton.class);
		// Methods with and without parameters must both survive the round trip.
		roundTrip(new MethodUIResourceHandler("m"), String.class.getMethod("valueOf", int.class));
		roundTrip(new MethodUIResourceHandler("m"), Object.class.getMethod("toString"));
		roundTrip(new InsetsUIResourceHandler("i"), new Insets(1, 2, 3, 4));
		roundTrip(new ColorUIResourceHandler("c"), new Color(1, 2, 3));
		roundTrip(new DimensionUIResourceHandler("d"), new Dimension(640, 480));
		roundTrip(new FontUIResourceHandler("f"), new Font("Dialog", Font.BOLD | Font.ITALIC, 13));
		roundTrip(new IntegerUIResourceHandler("i"), 42);
		roundTrip(new LongUIResourceHandler("l"), 42L);
		roundTrip(new FloatUIResourceHandler("f"), 0.25f);
		roundTrip(new CharacterUIResourceHandler("c"), 'x');
		roundTrip(new StringUIResourceHandler("s"), "text");
		// The element handler for a list is passed in; here it is named "[]".
		roundTrip(new ListUIResourceHandler("l", new IntegerUIResourceHandler("[]")), List.of(1, 2));
		roundTrip(new GradientUIResourceHandler("g"), List.of(0.5f, 0f, Color.red, Color.green, Color.blue));
		final ArrayUIResourceHandler nested = new ArrayUIResourceHandler("n", new ArrayUIResourceHandler("[]", new StringUIResourceHandler("[]")));
		final Object[] value = { new Object[] { "a", "b" }, new Object[] { "c" }, new Object[0] };
		final String text = nested.fromValue(value);
		// Nested arrays nest the markers, and an empty array becomes "@[@@]@".
		assertEquals("@[@@[@a@|@b@]@@|@@[@c@]@@|@@[@@]@@]@", text);
		assertArrayEquals(value, (Object[])nested.toValue(text));
		// An extra closing marker makes the whole text invalid.
		assertNull(nested.toValue("@[@@[@a@]@@]@@]@"));
	}

	@Test
	void handlersRefuseBadText() {
		// Bad text yields null instead of an exception.
		assertNull(new BooleanUIResourceHandler("b").toValue("yes"));
		assertNull(new ClassUIResourceHandler("c").toValue("no.such.Clazz"));
		assertNull(new MethodUIResourceHandler("m").toValue("java.lang.String#noSuch()"));
		assertNull(new MethodUIResourceHandler("m").toValue("not a method"));
		assertNull(new InsetsUIResourceHandler("i").toValue("1,2,x,4"));
		assertNull(new ColorUIResourceHandler("c").toValue("nocolor"));
		assertNull(new ListUIResourceHandler("l", new IntegerUIResourceHandler("[]")).toValue("@[@1@|@x@]@"));
		// Elements without the surrounding list markers are refused.
		assertNull(new ArrayUIResourceHandler("a", new StringUIResourceHandler("[]")).toValue("a@|@b"));
		// Color names may have surrounding spaces, and the three-digit hex f80 expands each digit
		// to ff, 88, 00.
		assertEquals(Color.orange, new ColorUIResourceHandler("c").toValue(" orange "));
		assertEquals(new Color(0xff, 0x88, 0x00), new ColorUIResourceHandler("c").toValue("#f80"));
	}

	@Test
	void createBorderBuildsEveryForm() throws ParseException {
		// A border is a name followed by comma-separated arguments in parentheses; "Bevel" shows
		// that names ignore case.
		assertInstanceOf(BevelBorder.class, BorderUIResourceHandler.createBorder("bevel(lowered)"));
		assertEquals(Color.red, ((BevelBorder)BorderUIResourceHandler.createBorder("bevel(raised,red,#0000ff)")).getHighlightOuterColor());
		// With four colors, the fourth becomes the inner shadow color.
		assertEquals(Color.blue, ((BevelBorder)BorderUIResourceHandler.createBorder("Bevel(raised,red,green,black,blue)")).getShadowInnerColor());
		assertInstanceOf(CompoundBorder.class, BorderUIResourceHandler.createBorder("compound()"));
		// Arguments may themselves be borders: the outside border first, then the inside one. line
		// takes a color and a thickness.
		final CompoundBorder compound = (CompoundBorder)BorderUIResourceHandler.createBorder("compound(line(red,2),empty(1,2,3,4))");
		assertEquals(2, ((LineBorder)compound.getOutsideBorder()).getThickness());
		assertEquals(new Insets(1, 2, 3, 4), ((EmptyBorder)compound.getInsideBorder()).getBorderInsets());
		assertInstanceOf(EmptyBorder.class, BorderUIResourceHandler.createBorder("empty()"));
		assertInstanceOf(EtchedBorder.class, BorderUIResourceHandler.createBorder("etched()"));
		// etched accepts a type, two colors (highlight then shadow), or both.
		assertEquals(EtchedBorder.RAISED, ((EtchedBorder)BorderUIResourceHandler.createBorder("etched(raised)")).getEtchType());
		assertEquals(Color.red, ((EtchedBorder)BorderUIResourceHandler.createBorder("etched(red,blue)")).getHighlightColor());
		assertEquals(Color.blue, ((EtchedBorder)BorderUIResourceHandler.createBorder("etched(lowered,red,blue)")).getShadowColor());
		assertEquals(Color.green, ((LineBorder)BorderUIResourceHandler.createBorder("line(green)")).getLineColor());
		assertInstanceOf(BevelBorder.class, BorderUIResourceHandler.createBorder("loweredBevel()"));
		assertInstanceOf(BevelBorder.class, BorderUIResourceHandler.createBorder("raisedBevel()"));
		assertEquals(Color.red, ((MatteBorder)BorderUIResourceHandler.createBorder("matte(1,1,1,1,red)")).getMatteColor());
		// Single quotes keep a comma inside the title.
		assertEquals("A, B", ((TitledBorder)BorderUIResourceHandler.createBorder("titled('A, B')")).getTitle());
		// ${...} looks up a text by key, and a key without a text falls back to the key itself.
		assertEquals("Translated Title", ((TitledBorder)BorderUIResourceHandler.createBorder("titled(etched(),${border.title})")).getTitle());
		assertEquals("missing.key", ((TitledBorder)BorderUIResourceHandler.createBorder("titled(${missing.key})")).getTitle());
		// Justification and position follow the border and title, given by name.
		final TitledBorder titled = (TitledBorder)BorderUIResourceHandler.createBorder("titled(empty(),T,right,below_bottom)");
		assertEquals(TitledBorder.RIGHT, titled.getTitleJustification());
		assertEquals(TitledBorder.BELOW_BOTTOM, titled.getTitlePosition());
		// The cases cover an unknown type word, a wrong argument count, a non-number, an unknown
		// color, an unknown name, an extra closing parenthesis and an unclosed quote.
		for (String bad : new String[] { "bevel(sideways)", "bevel(raised,red)", "line(red,x)", "line(nocolor)", "titled(empty(),T,up,top)",
				"empty(1,2)", "round()", "line(red))", "titled('open)" }) {
			assertThrows(ParseException.class, () -> BorderUIResourceHandler.createBorder(bad), bad);
		}
		// The handler's toValue builds the border from the same notation, but yields null where
		// createBorder throws.
		final Object value = new BorderUIResourceHandler("b").toValue("etched()");
		assertInstanceOf(Border.class, value);
		assertNull(new BorderUIResourceHandler("b").toValue("round()"));
	}
}
