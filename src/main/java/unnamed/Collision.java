package unnamed;

public class Collision 
        {


    /**
     * Edges touching do not count as overlap because right and bottom edges are exclusive.
     */
    public static boolean overlaps(Rect s1, Rect s2)
    {
         if ((s1.right > s2.left) && (s2.right > s1.left) &&
            (s1.top < s2.bottom) && (s2.top < s1.bottom))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Clamps the first box to the second; without an overlap the width or height comes out
     * negative.
     */
    public static Rect intersection(Rect Rect, Rect r2)
    {
        int tmpLeft       = Rect.left;
        int tmpTop        = Rect.top;
        int tmpRight      = Rect.right;
        int tmpBottom     = Rect.bottom;

        if((r2.left) > (Rect.left))
        {
            tmpLeft = r2.left;
        }

        if((r2.top) > (Rect.top))
        {
            tmpTop = r2.top;
        }

         if((r2.right) < (Rect.right))
        {
            tmpRight = r2.right;
        }

        if((r2.bottom) < (Rect.bottom))
        {
            tmpBottom = r2.bottom;
        }

        return new Rect(tmpLeft, tmpTop, tmpRight - tmpLeft, tmpBottom - tmpTop);
    }

    /**
     * Bit flags for matching edges: 1 left, 2 right, 4 top, 8 bottom; equal boxes give 15.
     */
    public static int equalEdges(Rect Rect1, Rect r2)
    {
        int result = 0;

        if ((r2.left) == (Rect1.left))
        {
            result |= 1;
        }

        if ((r2.right) == (Rect1.right))
        {
            result |= 2;
        }

        if ((r2.top) == (Rect1.top))
        {
            result |= 4;
        }

        if ((r2.bottom) == (Rect1.bottom))
        {
            result |= 8;
        }
    
        return result;
    }
}
