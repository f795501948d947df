/*
 * Static tests on Rect edges: whether two rectangles overlap, their intersection, and which edges
 * they share.
 */
package unnamed;

public class Collision 
        {


    /**
     * Strict comparisons mean rectangles that only touch do not overlap: spans 0 to 10 and 10 to
     * 15 give 10 > 10, which is false.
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
     * Takes the larger left and top and the smaller right and bottom. For disjoint inputs the
     * width or height comes out zero or negative, so the result is a real area only when overlaps
     * is true.
     */
    public static Rect intersection(Rect r1, Rect r2)
    {
        int tmpLeft       = r1.left;
        int tmpTop        = r1.top;
        int tmpRight      = r1.right;
        int tmpBottom     = r1.bottom;

        if(r2.left > r1.left)
        {
            tmpLeft = r2.left;
        }

        if(r2.top > r1.top)
        {
            tmpTop = r2.top;
        }

         if(r2.right < r1.right)
        {
            tmpRight = r2.right;
        }

        if(r2.bottom < r1.bottom)
        {
            tmpBottom = r2.bottom;
        }

        return new Rect(tmpLeft, tmpTop, tmpRight - tmpLeft, tmpBottom - tmpTop);
    }

    /**
     * Returns a bit mask of matching edges: 1 left, 2 right, 4 top, 8 bottom. 15 means the
     * rectangles are equal, and 0 means no edge matches.
     */
    public static int equalEdges(Rect r1, Rect r2)
    {
        int result = 0;

        if (r2.left == r1.left)
        {
            result |= 1;
        }

        if (r2.right == r1.right)
        {
            result |= 2;
        }

        if (r2.top == r1.top)
        {
            result |= 4;
        }

        if (r2.bottom == r1.bottom)
        {
            result |= 8;
        }
    
        return result;
    }
}
