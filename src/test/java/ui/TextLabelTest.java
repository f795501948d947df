/*
 * Lays out and paints TextLabel on the emulator's device and checks the height that line breaks
 * and word wrapping produce. One label is made from text; the other is loaded from a Widget style
 * followed by the label's own fields, with its text resolved against the objects array.
 */
package ui;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Emulator;

public class TextLabelTest {
	@BeforeClass
	public static void device() throws Exception {
		// Fonts and images need the emulator's device.
		Emulator.start();
	}

	@Test
	public void readmeLabelIsLaidOutAndPainted() {
		Image screen = Image.createImage(128, 116);

		TextLabel label = new TextLabel("Hello\nworld");
		label.layout(0, 0, 100);
		label.x = 10;
		label.y = 10;
		label.positionText();
		label.paint(screen.getGraphics());

		assertEquals(2 * Font.getDefaultFont().getHeight(), label.height);
		int[] pixel = new int[1];
		// Reads the single pixel one step inside the label's corner at (10, 10) and expects black
		// text there.
		screen.getRGB(pixel, 0, 1, 11, 11, 1, 1);
		assertEquals(0, pixel[0] & 0xFFFFFF);
	}

	@Test
	public void loadedLabelWrapsAtTheLastSpaceThatFits() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Widget style first: padding top 1, left 2, bottom 3, right 4, then a margin byte and a
		// border byte, both zero.
		out.write(new byte[] {1, 2, 3, 4, 0, 0});
		out.writeInt(0x000000);
		out.writeInt(0xFFFFFF);
		out.writeInt(0x0000FF);
		out.writeInt(0xFFFF00);
		out.writeByte(0);
		out.writeByte(0);
		out.writeUTF("");
		out.writeShort(0);
		// After the style come the label's own fields: text holding a {0} reference, then a byte,
		// a short and a byte.
		out.writeUTF("aaaa bbbb {0}");
		out.writeByte(0x08);
		out.writeShort(0);
		out.writeByte(0);
		TextLabel label = new TextLabel(new Object[] {"cccc"});
		label.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		// Room for "aaaa" and one pixel more, beside the left and right padding.
		label.layout(0, 0, font.stringWidth("aaaa") + 1 + 2 + 4);

		// {0} becomes "cccc", so a width that fits only one word per line gives three lines; the
		// height adds top padding 1 and bottom padding 3.
		assertEquals(3 * font.getHeight() + 1 + 3, label.measureHeight());
	}
}
