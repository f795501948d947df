/*
 * Displays a text string as a widget, optionally word-wrapped into several lines and preceded by
 * an icon column that can show an extra string. layout fixes the width and resets height to 0.
 * positionText then calls measureHeight, which computes the line count and the break indices from
 * that width, and it places the text origin and anchor by alignment. paint draws the lines from
 * those stored indices. The calls must run in that order, because paint depends on lineCount,
 * lineBreaks, textX and textY from the earlier steps.
 */
package ui;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextLabel extends Widget {

    private String text;
 /**
  * Indices of the characters (a space or a newline) at which lines end; those characters are not
  * drawn. The array can be longer than the number of breaks in use.
  */
 private int    []  lineBreaks;
 private Font    font;
 /**
  * Set by measureHeight; paint reads this many lines, using the first lineCount-1 entries of
  * lineBreaks.
  */
 private int     lineCount;
 /**
  * Width available for text inside the margins, the side padding and the icon column.
  */
 private int     maxTextWidth;
 private boolean wordWrap;
 private int     iconX;
 private int     iconY;
 private Object  extra;
 private int     extraKind;
 /**
  * Width of the left column reserved for the icon or extra string; paint draws the extra only when
  * this is positive.
  */
 private int     iconSize;

 public TextLabel(Object[] objects)
 {
    super(objects);
 }
 
 public TextLabel(String text)
 {
    super( new String[0] );

    // A negative floor, so the Math.max in measureHeight keeps the measured height unless layout
    // raises the floor.
    super.minHeight = -100;

    // padding: 0 top, 1 left, 2 bottom, 3 right
    this.padding[0] =
    this.padding[1] =
    this.padding[2] = 
    this.padding[3] =
       0;
    
    // Black background and white text, with the same colours for the focused state, so focus does
    // not change the look.
    this.bgUnfocused = 0x00000000;
    this.fgUnfocused = 0x00FFFFFF;
    this.bgDefault   = this.bgUnfocused;
    this.margin      = 0;
    this.border      = 0;

    this.bgFocused        = this.bgUnfocused;
    this.fgFocused        = this.fgUnfocused;
    this.bgFocusedDefault = this.bgDefault;
    this.borderDefault    = this.border;

    this.vAlign = 1; // middle
    this.hAlign = 1; // center
    
    super.caption = "";
    
    // Stored as given, without the resolution that setText applies.
    this.text = text;
    this.font = Font.getDefaultFont();

    this.iconSize  = 0;
    this.extraKind = 0;
 }
 
 public void load(DataInputStream dis) throws IOException
 {
    // The stream order after the base widget data is: a UTF text, a style byte, a short icon size
    // and a kind byte, followed by a UTF extra string only when the kind is 1.
    super.load(dis);
    
    setText(dis.readUTF());
    applyStyle(dis.readByte());
        
    this.iconSize  = dis.readShort();
    
    if ( (this.extraKind = dis.readByte()) == 1)
    {
       this.extra = dis.readUTF();
    }
 }
 
 public void layout(int width, int height, int maxWidth)
 {
    // The width argument only raises the minimum height, and the height argument only raises the
    // icon size.
    super.minHeight = max(super.minHeight, width);
    this.iconSize   = max(this.iconSize, height);
    
    // With no maximum given, the width is the natural one: both margins, the side padding, the
    // icon column and the text width, capped at the height argument.
    if (maxWidth < 1)
    {
       this.width = margin + margin + padding[1] + this.iconSize + font.stringWidth(text) + padding[3];
       
       if (this.width > height)
       {
          this.width = height; 
       }
    }
    else
    {
       this.width = maxWidth;
    }
    
    // Clearing the height stops measureHeight from returning the cached value, so the next
    // positionText measures again with the new width.
    this.height = 0;
 }

 public void positionText()
 {
    this.height = measureHeight();
    // The horizontal centre of the icon column, where drawExtra centres its string.
    this.iconX = this.x + margin + this.iconSize / 2;

    switch (hAlign)
    {
       case 0: // left
       {
          this.textX   = this.x + margin + this.iconSize + padding[1];
          this.anchor = Graphics.TOP | Graphics.LEFT;
          break;
       }
       
       case 1: // center
       {
          // Centres the text in the space between the icon column and the right padding, and uses
          // an HCENTER anchor so that the point is the middle of each line.
          this.textX  = this.x + margin + this.iconSize + padding[1] + (this.width - margin - margin - this.iconSize - padding[1] - padding[3] ) / 2;
          this.anchor = Graphics.TOP | Graphics.HCENTER; 
          break;
       }
       
       case 2: // right
       {
          this.textX  = this.x + this.width - this.margin - padding[3];
          this.anchor = Graphics.TOP | Graphics.RIGHT;
          break;
       }
    }
    
    // The height of the whole text block; vertical alignment uses it and not the widget height.
    int totalHeight = font.getHeight() * lineCount;
    
    switch (vAlign)
    {
       case 0: // top
       {
          this.textY = this.y + margin + padding[0];
          break;
       }
       
       case 1: // middle
       {
          // Example: height 40, margin 2, no padding, 2 lines of 12 px: totalHeight is 24, the
          // inner height is 36 and (36-24)/2 = 6, so textY = y + 8.
          this.textY  = this.y + margin + padding[0] + (this.height - margin - margin - padding[0] - padding[2] - totalHeight) / 2;
          break;
       }
       
       case 2: // bottom
       {
          this.textY  = this.y + this.height - this.margin - padding[2] - totalHeight;
          break;
       }
    }
    
    this.iconY = this.textY;
 }

 /**
  * Returns the cached height when it is positive. Otherwise it scans the text: endIndex is the
  * last break character (-1 at the start) and startIndex is the last space that still fits, where
  * 0 means there is none. Example: "aa bb cc" with 5 px characters and 20 px available. The space
  * at 2 fits (10 px) and is remembered. At the space at 5, "aa bb" is 25 px, so the line breaks at
  * 2. The tail "bb cc" is also too wide, so it breaks at 5, which gives 3 lines and breaks [2,5].
  */
 public int measureHeight()
 {
    if (this.height > 0) { return this.height; }
    
    this.maxTextWidth = this.width - margin - margin - this.iconSize - padding[1] - padding[3];
    
    int endIndex   = -1;
    int startIndex = 0;
    
    int length = text.length();
    
    int lines  = 1;
    int breaks = 0;

    int[] buffer = new int[5];

    for (int i=0; i<length; i++)
    {
       char ch = text.charAt(i);
       
       switch (ch)
       {
          case '\n':
          {
             int lineWidth;

             // Without word wrap the width is treated as 0, so a newline adds exactly one break.
             if ( wordWrap ) { lineWidth = font.substringWidth(text, endIndex + 1, (i - endIndex - 1)); } else { lineWidth = 0; }
             
             // the line before the newline is too wide: break it at the last space first
             if (lineWidth > this.maxTextWidth && startIndex != 0)
             {
                lines++;
                
                buffer = appendLineBreak(startIndex, breaks, buffer);
                breaks++;
             }
             
             startIndex = 0;
             endIndex = i;
             lines++;
             
             buffer = appendLineBreak(endIndex, breaks, buffer);
             breaks++;
             
             break;
          }

          case ' ':
          {
             if ( wordWrap )
             {
                int lineWidth = font.substringWidth(text, endIndex + 1, i - endIndex - 1);
                
                if (lineWidth < this.maxTextWidth)
                {
                   startIndex = i;
                }
                else
                {
                   // An exact fit, or no earlier space to fall back on, breaks at this space.
                   // Otherwise it breaks at the remembered space, and this space becomes the new
                   // candidate.
                   if (lineWidth == this.maxTextWidth || startIndex == 0)
                   {
                      endIndex   = i;
                      startIndex = 0;
                   }
                   else
                   {
                      endIndex   = startIndex;
                      startIndex = i;
                   }
                   
                   lines++;

                   buffer = appendLineBreak(endIndex, breaks, buffer);
                   breaks++;
                }
             }
             
             break;
             
          }
       }
    }
    
    // A space candidate after the last break means the final segment may still overflow; if it
    // does, it is split once more at that space.
    if (startIndex > endIndex)
    {
       if (font.substringWidth(text, endIndex + 1, length - endIndex - 1) > this.maxTextWidth)
       {
          lines++;
          
          buffer = appendLineBreak(startIndex, breaks, buffer);
       }
    }
    
    this.lineCount  = lines;
    this.lineBreaks = buffer;
    
    // The text height plus the vertical margins and padding, but never below minHeight.
    return Math.max(font.getHeight() * lines + margin + margin + padding[0] + padding[2], super.minHeight);
 }
 
 public void paint(Graphics g)
 {
    drawBackground(g);
    drawBorder(g);
    
    g.setColor( focused ? fgFocused : fgUnfocused );
    g.setFont( font );
    
    if (iconSize > 0) { drawExtra(g); }

    if (lineCount == 1)
    {
       // A single line is drawn whole, so any newline or space in it is not split here.
       g.drawString(text, textX, textY, anchor);
    }
    else
    {
       int i;
       int index = -1;
       int size  = font.getHeight();
       
       for (i=0; i<lineCount-1; i++)
       {
          // Draws the characters between the previous break and this one, leaving out both break
          // characters.
          g.drawSubstring(text, index + 1, (lineBreaks[i] - index) - 1, textX, textY + i*size, anchor);
          
          index = lineBreaks[i];
       }
       
       // When the text ends with its last break character, the final line is empty and is skipped.
       if (index + 1 == text.length()) return;
       
       g.drawSubstring(text, index + 1, (text.length() - index - 1), textX, textY + (lineCount-1)*size, anchor);
    }
 }
 
 /**
  * Stores index at position number and grows the array by 5 when it is full. The caller must use
  * the returned array, because it can be a new one.
  */
 private int[] appendLineBreak(int index, int number, int[] buffer)
 {
    if (number == buffer.length)
    {
       int[] rNewBuffer = new int[ buffer.length + 5 ];

       System.arraycopy(buffer, 0, rNewBuffer, 0, buffer.length);
       
       rNewBuffer[number] = index;
       
       return rNewBuffer;
    }
    
    buffer[number] = index;
    
    return buffer;
 }

 private void drawExtra(Graphics g)
 {
    switch (extraKind)
    {
       case 0:
       {
          // none
          return;
       }
       
       case 1:
       {
          // Draws the extra text centred on the icon column, at the same top as the text.
          g.drawString(extra.toString(), iconX, iconY, Graphics.TOP | Graphics.HCENTER);
          return;
       }
    }
 }
 
 /**
  * Bit layout: 0xC0 face (0x80 proportional, 0x40 monospace, other values system), 0x30 size (0x10
  * medium, 0x20 large, other values small), 0x08 word wrap, 0x04 bold, 0x02 italic, 0x01
  * underline. Example: 0x9C gives a proportional, medium, bold font with word wrap on.
  */
 private void applyStyle(byte attributes)
 {
    boolean wrap = false;
    
    if ( (attributes & 0x08) == 0x08 )
    {
       // Word Wrap
       wrap = true;
    }

    this.wordWrap = wrap;
    
    int j,k;
    
    switch (attributes & 0xC0)   // Face
    {
       case 0x80:
       {
          j = Font.FACE_PROPORTIONAL;
          break;
       }
       
       case 0x40:
       {
          j = Font.FACE_MONOSPACE;
          break;
       }
       
       default:
       {
          j = Font.FACE_SYSTEM;
          break;
       }
    }
    
    switch (attributes & 0x30)       // Size
    {
       case 0x10:
       {
          k = Font.SIZE_MEDIUM;
          break;
       }
       
       case 0x20:
       {
          k = Font.SIZE_LARGE;
          break;
       }
       
       default:
       {
          k = Font.SIZE_SMALL;
          break;
       }
    }
    
    int i = 0;

    if ( (attributes & 0x04) == 0x04)        // Bold
    {
       i |= Font.STYLE_BOLD;
    }
    
    if ( (attributes & 0x02) == 0x02)        // Italic
    {
       i |= Font.STYLE_ITALIC;
    }
    
    if ( (attributes & 0x01) == 0x01)        // Underlined
    {
       i |= Font.STYLE_UNDERLINED;
    }
    
    font = Font.getFont(j, i, k);
 }
 
 public TextLabel setText(String text)
 {
    // The text goes through the engine deserializer with this widget's objects and no map; the
    // method returns this so that calls can be chained.
    this.text = Engine.deserializer.resolve(text, this.objects, null);
    
    return this;
 }
}
