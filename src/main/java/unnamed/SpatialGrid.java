/*
 * Buckets enemies and monsters into screen-sized cells of the level so that only nearby objects
 * are checked. init() sizes the grid from the camera limits, and insert() files each object in
 * every cell its box overlaps. locate() and the scroll methods track which cell the camera is in.
 * Each change of cell calls collectNearby(), which refills enemiesNear, specialNear and
 * monstersNear and their counts from the camera's cell and its right, lower and diagonal
 * neighbours. Bullet and Boss read those arrays.
 */
package unnamed;

import java.util.Vector;

public class SpatialGrid
{
    public static int cellCountX;
    public static int cellCountY;
    
    /**
     * Cell holding the camera's top-left corner; offsetX and offsetY are the camera's position
     * inside that cell.
     */
    public static int cellX;

    public static int cellY;

    public static int offsetX;
    public static int offsetY;

    /**
     * Indexed [column][row][layer]: layer 0 holds Enemy objects and layer 1 holds Monster objects.
     */
    public static Vector[][][] cells;
    /**
     * Bumped on each collectNearby; objects stamped with the current value are already listed.
     */
    public static int queryStamp;
  
    public static Enemy[] enemiesNear;
    public static Monster[] monstersNear;
    public static Enemy[] specialNear;
    public static Vector particles = new Vector(1);
    
    public static int monsterCount;
    public static int enemyCount;
    public static int specialCount;


    public static void init()
    {
        enemiesNear    = new Enemy[55];
        monstersNear   = new Monster[55];
        specialNear = new Enemy[55];
        // One cell per screen of camera travel plus one for the last screen: maxCameraX 720 with
        // screenWidth 240 gives 4 columns.
        cellCountX = ((Stage.maxCameraX / MenuCanvas.screenWidth) + 1);
        cellCountY = ((Stage.maxCameraY / MenuCanvas.screenHeight) + 1);
        
        cells = new Vector[cellCountX][cellCountY][2];

        for(int i = 0; i < cellCountX; i++)
        {
            for(int j = 0; j < cellCountY; j++)
            {
                cells[i][j][0] = new Vector(0);
                cells[i][j][1] = new Vector(0);
            }
        }
 
        System.gc();
    }

    public static void insert(int x, int y, int width, int height, int kind, Object o)
    {
        Rect tiles        = new Rect(x, y, width, height);
        Rect loc             = new Rect();

        for(int i = 0; i < cellCountX; i++)
        {
            for(int j = 0; j < cellCountY; j++)
            {
                loc.set(i * MenuCanvas.screenWidth, j * MenuCanvas.screenHeight, MenuCanvas.screenWidth,MenuCanvas.screenHeight);

                // An object overlapping several cells is added to each of them, which is why
                // collectNearby dedupes by stamp.
                if(Collision.overlaps(loc, tiles))
                {
                    cells[i][j][kind].addElement(o);
                }
            }
        }
    }

    public static void locate(int x, int y)
    {
        // With screenWidth 240, x 500 gives cellX 2 and offsetX 20.
        cellX = (x / MenuCanvas.screenWidth);
        cellY = (y / MenuCanvas.screenHeight);
        offsetX = (x - (cellX * MenuCanvas.screenWidth));
        offsetY = (y - ((cellY * MenuCanvas.screenHeight)));

        collectNearby();
    }

    public static void scrollLeft(int delta)
    {
        offsetX -= delta;
        if(offsetX < 0)
        {
            offsetX += MenuCanvas.screenWidth;
            cellX--;
            collectNearby();
        }
    }

    public static void scrollRight(int delta)
    {
        offsetX += delta;
        // The cell changes only once the offset passes the cell size, and only then are the lists
        // rebuilt.
        if(offsetX > MenuCanvas.screenWidth)
        {
            offsetX -= MenuCanvas.screenWidth;
            cellX++;
            collectNearby();
        }
    }

    public static void scrollUp(int delta)
    {
        offsetY -= delta;
        if (offsetY < 0)
        {
            offsetY += MenuCanvas.screenHeight;
            cellY--;
            collectNearby();
        }
    }

    public static void scrollDown(int delta)
    {
        offsetY += delta;
        if(offsetY > MenuCanvas.screenHeight)
        {
            offsetY -= MenuCanvas.screenHeight;
            cellY++;
            collectNearby();
        }
    }

     
    
     
    public static void collectNearby()
    {
         specialCount = monsterCount = enemyCount = 0;

         queryStamp++;

         // A screen-sized view starting anywhere inside a cell can reach only that cell and the
         // next ones right and down, so a 2 by 2 block covers it. Cells past the grid edge are
         // skipped.
         for(int i = 0; i < 2; i++)
         {
            int x = cellX + i;
            
            if((x < cellCountX) && (x >= 0))
            {
                Vector[][] cellLt = cells[x];
                
                for(int j = 0; j < 2; j++)
                {
                    int y = cellY + j;
                    if ((y < cellCountY) && (y >= 0))
                    {
                        Vector enemiesVec  = (cellLt[y])[0];
                        Vector monstersVec = (cellLt[y])[1];
                        
                        for(int k = 0; k < enemiesVec.size(); k++)
                        {
                            Enemy enemy = (Enemy)enemiesVec.elementAt(k);

                            if((enemy.stamp) != queryStamp)
                            { 
                                // Kind 2 enemies are listed separately in specialNear, so loops
                                // over enemiesNear never see them.
                                if((enemy.kind) == 2)
                                {
                                    specialNear[specialCount++] = enemy;
                                }
                                else
                                {
                                    (enemiesNear[enemyCount++]) = enemy;
                                }

                                enemy.stamp = queryStamp;
                            }
                        }

                        for(int k = 0; k < monstersVec.size(); k++)                        {
                            Monster m = (Monster)monstersVec.elementAt(k);
                            if((m.stamp) != queryStamp)
                            {
                                (monstersNear[monsterCount++]) = m;
                                m.stamp = queryStamp;
                            }
                        }
                    }
                }
            }
        }
    }
}
