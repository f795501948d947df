/*
 * Axis-aligned box stored as edges, with right and bottom one past the last pixel: set(5, 5, 10,
 * 10) gives left 5, right 15, top 5 and bottom 15.
 */
package unnamed;

public class Rect
{

    public int top;
    public int left;
    public int right;

    public int bottom;


        public Rect() {}
        
        public Rect(int x, int y, int width, int height)
        {
            set(x, y, width, height);
        }
        
        
        public final void set(int x, int y, int width, int height)
        {
            top = y;
            bottom = y + height;
            left = x;
            right = x + width;
        }
}
