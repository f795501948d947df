/*
 * Moves one shot per call and resolves what it hits. The player's shot (kind 0) and grenade (kind
 * 1) walk their path in 2-pixel steps and test monsters, then scenery objects, at each step. A
 * shot damages the monster it hits; a grenade sets off a blast instead. Kind 2 sweeps a
 * one-pixel-high strip over its whole move, hurting the player or stopping at scenery of kind 0 or
 * below. move() returns false once the shot stops or leaves the screen horizontally, and draw()
 * paints it relative to the camera.
 */
package unnamed;

/**
 * Shot moving horizontally; speeds gives the pixels per tick for each kind.
 */
public class Bullet
{
    public int x;
    public int y;

    public int direction;
    public int verticalDirection;
    public SpriteAnimation sprite;
    public Rect hitBox;
    public int kind;
    
    /**
     * Indexed by kind. With 2-pixel steps, kind 0 tests 6 points per move and kind 1 tests 3.
     */
    public static final int[] speeds = {12, 6, 5};


    public Bullet(int kind, int x, int y, int direction, int verticalDirection)
    {
        hitBox = new Rect();

        this.kind      = kind;
        this.x        = x;
        this.y        = y;

        this.direction          = direction;
        this.verticalDirection  = verticalDirection;

        sprite = PlatformGame.shotSprite;

        if(kind == 1)
        {
            sprite = PlatformGame.grenadeSprite;
        }

    }

    public boolean move()
    {
        // direction is expected to be 1 or -1: kind 2 at speed 5 moving left from x 100 gives newX
        // 95.
        int newX = x + (speeds[kind] * direction);

        if (kind == 2)
        {
            // The strip runs from the smaller x to the larger so its width stays positive either
            // way: from 100 to 95 it starts at 95 and is 5 pixels wide.
            if (x < newX)
            {
                hitBox.set(x, y, newX - x, 1);
            }
            else
            {
                hitBox.set(newX, y, x - newX, 1);
            }

            if (Collision.overlaps(KeyInput.box, hitBox))
            {
                KeyInput.hurt();
                return false;
            }

            for (int i = 0; i < SpatialGrid.enemyCount; i++)
            {
                if (((SpatialGrid.enemiesNear[i])).kind <= 0 &&
                    Collision.overlaps(hitBox, ((SpatialGrid.enemiesNear[i])).bounds))
                {
                    return false;
                }
            }
        }
        else
        {
            // Kind 2 never changes y; only kinds 0 and 1 use verticalDirection.
            int newY = y + (speeds[kind] * verticalDirection);
            // walk the path in 2-pixel steps, testing for hits at each step
            int stepX = x;
            int stepY = y;
            for (int i = 0; i < speeds[kind]; i += 2)
            {
                stepX += direction * 2;
                stepY += (verticalDirection * 2);

                // Only the horizontal edges of the camera view are tested, and a step beyond
                // either one ends the shot.
                if (stepX > (Stage.cameraX + MenuCanvas.screenWidth) ||
                    stepX < Stage.cameraX)
                {
                    return false;
                }

                hitBox.set(stepX, stepY, 2, 2);

                for (int j = 0; j < SpatialGrid.monsterCount; j++)
                {
                    // Monsters in state 255 are skipped, so a spent monster does not absorb shots.
                    if (Collision.overlaps(((SpatialGrid.monstersNear[j])).hitBox, hitBox) &&
                        ((SpatialGrid.monstersNear[j])).state != 255)
                    {
                        if (kind == 0)
                        {
                            SpatialGrid.monstersNear[j].hit();
                        }
                        else
                        {
                            Stage.blasts.addElement(new Boss(stepX, stepY));
                        }

                        return false;
                    }
                }

                for (int j = 0; j < SpatialGrid.enemyCount; j++)
                {
                    // Kinds 2 and 3 never stop a shot.
                    if (Collision.overlaps(((SpatialGrid.enemiesNear[j])).bounds, hitBox) &&
                    ((SpatialGrid.enemiesNear[j])).kind != 2 && ((SpatialGrid.enemiesNear[j])).kind!= 3)
                    {
                        // Kind 10 becomes kind 3 and bursts into a blast at its centre. Being kind
                        // 3 now, it then falls through and stops the shot.
                        if ((SpatialGrid.enemiesNear[j]).kind == 10)
                        {
                            (SpatialGrid.enemiesNear[j]).kind = 3;

                            Stage.blasts.addElement(new Boss(SpatialGrid.enemiesNear[j].x + (SpatialGrid.enemiesNear[j].width >> 1), SpatialGrid.enemiesNear[j].y + (SpatialGrid.enemiesNear[j].height >> 1)));
                        }

                        // Kinds 1, 6 and 7 let the shot through, so the loop goes on to the next
                        // object.
                        if ((SpatialGrid.enemiesNear[j]).kind == 1 ||
                                (SpatialGrid.enemiesNear[j]).kind == 6 ||
                                    (SpatialGrid.enemiesNear[j]).kind == 7)
                        {
                          continue;
                        }

                         // Kinds 4 and 5 drop a pickup and switch to the crate break sprite, which
                         // turns them into kind 3 after its last frame; a shot that hits one
                         // while that sprite runs drops nothing more.
                         if (((SpatialGrid.enemiesNear[j]).kind == 4 ||
                         (SpatialGrid.enemiesNear[j]).kind == 5) &&
                         (SpatialGrid.enemiesNear[j]).sprite != PlatformGame.crateBreakSprite)
                        {
                            Particle p;

                            if ((SpatialGrid.enemiesNear[j]).kind == 5)
                            {
                                p = PlatformGame.lifePickup.copy();
                            }
                            else
                            {
                                p = PlatformGame.ammoPickup.copy();
                            }

                            p.x = ((SpatialGrid.enemiesNear[j])).x + 3;
                            p.y = ((SpatialGrid.enemiesNear[j])).y;
                            p.hitBox = new Rect(p.x, p.y, 8, 8);

                            (SpatialGrid.particles).addElement(p);

                            (SpatialGrid.enemiesNear[j]).sprite = PlatformGame.crateBreakSprite;

                        }

                        // A grenade also bursts where it stops against scenery, after any pickup
                        // was dropped.
                        if(kind == 1)
                        {
                            Stage.blasts.addElement(new Boss(stepX, stepY));
                        }

                        return false;
                    }
                }
            }

            // After a clear path the last step lands on newX and newY, so the shot moves exactly
            // speeds[kind] pixels per call.
            y = newY;
        }

        x = newX;
        return true;
    }

    public void draw()
    {
        sprite.paint(x - Stage.cameraX, y - Stage.cameraY);
    }
}
