/*
 * Holds one piece of scenery whose kind decides its behaviour. Kinds 6 and 7 are platforms that
 * shuttle between range[0] and range[1], vertically and horizontally, carrying the player with
 * them; other kinds stay put. render() draws static kinds as a grid of columns by rows tiles,
 * clipped to the screen, and stops drawing kind 3. SpatialGrid uses stamp to list each object once
 * per query.
 */
package unnamed;

public class Enemy
{
    public SpriteAnimation sprite;
    public int kind;
    public int x;
    public int y;
    
    public int width;
    public int height;
    public int columns;
    public int rows;
    public Rect bounds;
    
    public int stamp;
    
    public int[] range;
    public boolean reversed = false;
    
    public void update() 
    {
       // Static kinds return here, so this method never refreshes their bounds.
       if(kind != 6 && kind != 7)
       {
           return;
       }
       
       if(kind == 6)
       {
           y = step(y);
           // The test box reaches 2 pixels above the platform, so a player resting on its top
           // still counts as touching.
           Rect platform = new Rect(x, y - 2, width, height + 2);
           if(Collision.overlaps(platform, KeyInput.box))
           {
               // If the platform top is more than 18 pixels below playerY, the player is pulled
               // down to y - 22.
               if(y > (KeyInput.playerY + 18))
               {
                   KeyInput.playerY = y - 22;
               }
               Stage.scrollStepY = 1;
           }
       }
       else
       {
           int oldX = x;
           x = step(x);
           // The carried player moves one pixel with the platform, matching step's one-pixel move.
           if(KeyInput.carryingPlatform == this)
           {
               if(oldX < x)
               {
                   KeyInput.playerX++;
               }

               if(oldX > x)
               {
                   KeyInput.playerX--;
               }
               Stage.scrollStepX = 1;
           }
       }
       
       bounds.set(x, y, width, height);
    }
    
    /**
     * Moves pos one pixel and reverses after passing an end, so the position overshoots by one:
     * with range {10, 20}, 20 goes to 21 and flips, then returns to 20.
     */
    public int step(int pos)
    {
        if(reversed == false)
        {
            pos++;
            if(pos > range[1])
            {
                reversed = !reversed;
            }
        }
        else
        {
            pos--;
            if(pos < range[0])
            {
                reversed = !reversed;
            }
        }
        
        return pos;
    }
    
    public void render() 
    {
        if(kind == 3)
        {
            return;
        }
        
        // Once the crate break sprite finishes its last frame, the object becomes kind 3 and is no
        // longer drawn.
        if(sprite == PlatformGame.crateBreakSprite && sprite.frameIndex == (sprite.frameCount - 1))
        {
            kind = 3;
        }
        
        if(kind != 6 && kind != 7)
        {
            // Tiles are width/columns apart: a 48-wide object with 3 columns draws tiles at x,
            // x+16 and x+32.
            int dy = height / rows;
            int dx = width / columns;
            Rect screen = new Rect(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
            int drawX = (x - Stage.cameraX);
            for(int col = 0; col < columns; col++)
            {
                int drawY  = (y - Stage.cameraY);
                for(int row = 0; row < rows; row++)
                {
                    Rect tile = new Rect(drawX, drawY, width, height); 
                    if(Collision.overlaps(tile, screen))
                    {
                        sprite.paint(drawX, drawY);
                    }
                    drawY += dy;
                }
                drawX += dx;
            }
        }
        else
        {
            sprite.paint(x - Stage.cameraX, y - Stage.cameraY);
        }
    }
}
