package ui;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The box a widget is drawn in: its style (padding, margin, border, colours, alignment) and where
 * layout put it.
 */
public class Widget
{
   protected Object[] objects;

   // padding: 0 top, 1 left, 2 bottom, 3 right
   protected int[] padding = new int[4];
   protected int margin;
   protected int border;
   /**
    * borderDefault, bgDefault and bgFocusedDefault hold the values as loaded, apart from the
    * working fields.
    */
   protected int borderDefault;

   protected int bgUnfocused;
   protected int fgUnfocused;
   protected int bgFocused;
   protected int fgFocused;
   protected int bgDefault;
   protected int bgFocusedDefault;

   // 0 left or top, 1 center or middle, 2 right or bottom
   protected int hAlign;
   protected int vAlign;

   protected String caption;
   protected int minHeight;

   public int x;
   public int y;
   public int width;
   public int height;
   public int textX;
   public int textY;
   public int anchor;
   public boolean focused;

   public Widget(Object[] objects)
   {
      this.objects = objects;
   }

   /**
    * Reads the style: four padding bytes, margin and border bytes, the unfocused then the focused
    * background and foreground as ints, the horizontal and vertical alignment bytes, the caption
    * and a short minimum height.
    */
   public void load(DataInputStream dis) throws IOException
   {
      // Unsigned bytes, so each padding side is 0 to 255 pixels.
      for (int i=0; i<padding.length; i++)
      {
         padding[i] = dis.readUnsignedByte();
      }

      margin = dis.readUnsignedByte();
      border = dis.readUnsignedByte();
      borderDefault = border;

      bgUnfocused = dis.readInt();
      fgUnfocused = dis.readInt();
      bgFocused   = dis.readInt();
      fgFocused   = dis.readInt();
      bgDefault        = bgUnfocused;
      bgFocusedDefault = bgFocused;

      // Signed bytes; values other than 0, 1 and 2 are kept as read.
      hAlign = dis.readByte();
      vAlign = dis.readByte();

      // readUTF takes a two-byte length, then modified UTF-8 text.
      caption   = dis.readUTF();
      // Signed, so the minimum height runs from -32768 to 32767.
      minHeight = dis.readShort();
   }

   protected static int max(int a, int b)
   {
      return a > b ? a : b;
   }

   /**
    * Fills the box inside the margin.
    */
   protected void drawBackground(Graphics g)
   {
      g.setColor(focused ? bgFocused : bgUnfocused);
      // Example: x 10, width 50 and margin 2 fill 46 pixels from x 12; a width of two margins or
      // less draws nothing.
      g.fillRect(x + margin, y + margin, width - margin - margin, height - margin - margin);
   }

   /**
    * Outlines the box inside the margin with border lines, one pixel each, in the text colour.
    */
   protected void drawBorder(Graphics g)
   {
      g.setColor(focused ? fgFocused : fgUnfocused);

      for (int i=0; i<border; i++)
      {
         // drawRect covers width + 1 pixels, hence the -1. Each ring steps one pixel in on every
         // side, so width 20, margin 0 and border 2 pass widths 19 then 17.
         g.drawRect(x + margin + i, y + margin + i, width - margin - margin - 1 - i - i, height - margin - margin - 1 - i - i);
      }
   }
}
