/*
 * Checks Descriptor built three ways: from an "admgr:" query of comma-separated fields, from three
 * numbers, and from a data stream whose leading short picks a structured record or a UTF-8 query.
 * The stream forms fill "{...}" references from the objects array and the map, in the way
 * Deserializer.resolve describes.
 */
package ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import org.junit.Test;

public class DescriptorTest {
	@Test
	public void readmeQueryGivesKindMajorMinorAndValues() {
		// The first three fields give kind, major and minor; the rest become the values with their
		// spaces trimmed, so " banner" is stored as "banner".
		Descriptor ad = new Descriptor("admgr:2, 1, 0, banner, top");

		assertEquals(2, ad.kind);
		assertEquals(1, ad.major);
		assertEquals(0, ad.minor);
		assertArrayEquals(new Object[] {"banner", "top"}, ad.values);
	}

	@Test
	public void queryRules() {
		// A trailing comma adds no empty value, and a kind that is not a number drops the rest.
		assertArrayEquals(new Object[] {"a"}, new Descriptor("admgr:3,1,1,a,").values);
		Descriptor noKind = new Descriptor("admgr:x,1,1,a");
		assertEquals(0, noKind.kind);
		assertNull(noKind.values);
		assertTrue(new Descriptor("").isBlank());
		assertEquals("plain", new Descriptor("plain").values[0]);
		// Two descriptors that differ only in minor, 0 against 9, compare equal.
		assertEquals(new Descriptor(4, 2, 0), new Descriptor(4, 2, 9));
	}

	@Test
	public void structuredStreamResolvesItsValues() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// A leading short of -1 selects the structured form: kind, major and minor as ints, then a
		// count byte, here 3, and that many typed values.
		out.writeShort(-1);
		out.writeInt(5);
		out.writeInt(6);
		out.writeInt(7);
		// Each value starts with a type byte: 1 is a UTF string, 2 is a short length and that many
		// raw bytes, 3 is an int.
		out.writeByte(3);
		out.writeByte(1);
		out.writeUTF("{0} has {coins} {x}");
		out.writeByte(2);
		out.writeShort(2);
		out.write(new byte[] {9, 8});
		out.writeByte(3);
		out.writeInt(42);
		Hashtable map = new Hashtable();
		map.put("coins", "3 coins");

		Descriptor d = new Descriptor(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())),
				new Object[] {"Ann"}, map);

		assertEquals(5, d.kind);
		assertEquals(6, d.major);
		assertEquals(7, d.minor);
		// {0} takes objects[0], {coins} comes from the map, and {x} has no value, so it stays as
		// written.
		assertEquals("Ann has 3 coins {x}", d.values[0]);
		assertArrayEquals(new byte[] {9, 8}, (byte[]) d.values[1]);
		assertEquals(new Integer(42), d.values[2]);
	}

	@Test
	public void queryStreamStoresTheResolvedUtf8Query() throws Exception {
		byte[] query = "café {0}".getBytes("UTF-8");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// A non-negative leading short is the query's length in UTF-8 bytes; the query is decoded,
		// its references are resolved, and it is stored as the only value.
		out.writeShort(query.length);
		out.write(query);

		Descriptor d = new Descriptor(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())),
				new Object[] {"open"}, null);

		assertArrayEquals(new Object[] {"café open"}, d.values);
	}
}
