/*
 * Drives one enemy creature per update; state picks both its sprite and its phase of behaviour.
 * States 0 to 2 face left, 3 to 5 face right, 6 and 7 are dying and 255 is gone. update()
 * dispatches on type: a shooter (0 and 2), a runner that strikes on contact (1), a hopper that
 * leaps at the player (3) or a diver that explodes on contact (4). It then patrols between the
 * patrolRange ends. hit() counts damage from shots and blasts, and each path into state 255 lowers
 * PlatformGame.monstersLeft.
 */
package unnamed;

public class Monster
{
    public SpriteAnimation[] sprites;
    public int type;
    public int width;
    public int height;
    public int x;
    public int y;
    public int hitsLeft;
    public int stamp;
    public int[] patrolRange;
    public Bullet bullet;
    
    /**
     * Starts in state 1, which oscillate moves leftward.
     */
    public int state = 1;
    public int deathTimer;
    /**
     * Updates left until the first shot check; updateShooter refills it to 16 or 45.
     */
    public int shootTimer = 8;
    /**
     * Counts down the current attack, hop or pause; its meaning depends on type.
     */
    public int actionTimer;
    
    public Rect hitBox = new Rect();
    
    /**
     * Vertical step per hop tick, read from the end backward as actionTimer counts down from 18:
     * the first tick adds -6 and the last adds +6. The entries sum to zero, so a hop lands at the
     * height it started from.
     */
    public static final int[] jumpOffsets = {6, 6, 5, 5, 4, 4, 3, 3, 2, -2, -3, -3, -4, -4, -5, -5, -6, -6};

    public void draw()
    {
        if(state == 255)
        {
            return;
        }
        
        // sprites is indexed by state, so it needs an entry for every state the type can reach.
        sprites[state].paint(x - Stage.cameraX, y - Stage.cameraY);
    }

    /**
     * Handles one hit; hitsLeft is the number of hits left, and states above 5 ignore hits.
     */
    public void hit()
    {
        if(state > 5)
        {
            return;
        }

        PlatformGame.hits++;
        hitsLeft--;
        // Only the hit that brings hitsLeft to exactly zero kills.
        if(hitsLeft == 0)
        {
            PlatformGame.frags[type]++;

            if(type == 3)
            {
                // A hopper facing left (states 0 to 2) dies in state 6, one facing right in 7.
                if(state >= 0 && state <= 2)
                {
                    state = 6;
                }
                else
                {
                    state = 7;
                }

                // The dying pose lasts 15 updates before update() removes the monster.
                deathTimer = 15;
            }
            else if(type == 4)
            {
                Stage.blasts.addElement(new Boss(x + (width >> 1), y + (width >> 1)));
                
                state = 255;
                PlatformGame.monstersLeft--;
            }
            else
            {
                Burst burst = new Burst((x + (width >> 1)), (y + height));
                (Stage.bursts).addElement(burst);
                if((KeyInput.playerX) > x)
                {
                    burst.scale = -1;
                }
                else
                {
                    burst.scale =  1;
                }

                state = 255;
                PlatformGame.monstersLeft--;
            }
        }
    }

    public void update()
    {
        if(state == 255)
        {
            return;
        }
        
        // Dying states only count down; no movement or damage happens in them.
        if(state == 6 || state == 7)
        {
            deathTimer--;
            if(deathTimer == 0)
            {
                state = 255;
                PlatformGame.monstersLeft--;
            }

            return;
        }

        // hitBox is reset to the body on every update, which undoes the hopper's widened trigger
        // zone from the previous update.
        hitBox.set(x, y, width, height);

        if(type == 0 || type == 2)
        {
            updateShooter();
        }

        if(type == 1)
        {
            updateRunner();
        }

        if(type == 3)
        {
            updateHopper();
        }

        if(type == 4)
        {
            updateDiver();
        }
        
        // Runs after the type step, so a patrolling monster also moves 2 pixels this update and
        // may have its state replaced by 1 or 4.
        oscillate();
    }

    /**
     * Copies only the size and fresh sprite copies. Type, position, hitsLeft and patrolRange stay
     * at their defaults, and state and timers start at their initial values.
     */
    public Monster copy()
    {
        Monster tgt = new Monster();

        tgt.width = width;
        tgt.height = height;

        tgt.sprites = new SpriteAnimation[sprites.length];

        for(int i = 0; i < sprites.length; i++)
        {
            tgt.sprites[i] = sprites[i].copy();
        }

        return tgt;
    }

    private void updateShooter()
    {
        // Folds every left-facing state into 0 and every right-facing state into 3 before choosing
        // this update's pose.
        if(state <= 2)
        {
            state = 0;
        }
        else
        {
            state = 3;
        }

        if(actionTimer > 0)
        {
            if(state == 0)
            {
                state = 2;
            }
            else
            {
                state = 5;
            }
            
            actionTimer--;
            if(bullet != null)
            {
                // Type 2 fires twice per attack. At actionTimer 7 it releases the aimed bullet and
                // makes a new one toward the player's side, then releases that one at 0. Type 0
                // releases its single bullet at 0.
                if(actionTimer == 7 && type == 2)
                {
                    (Stage.bullets).addElement(bullet);
                    PlatformGame.vibrate(100);
                    
                    int direction = 1;
                    int bulletX = x + width;
                    if((KeyInput.playerX) < x)
                    {
                        direction = -1;
                        bulletX -= width;
                    }
                    
                    bullet = new Bullet(2, bulletX, 12 + y, direction, 0);
                }
                
                if(actionTimer == 0)
                {
                    (Stage.bullets).addElement(bullet);
                    PlatformGame.vibrate(100);
                    bullet = null;
                }
            }
        }
        else
        {
            shootTimer--;
            if(shootTimer == 0)
            {
                // Difficulty 1 refills to 16 updates between shot checks; other difficulties
                // refill to 45.
                if(PlatformGame.difficulty == 1)
                {
                shootTimer = 16;
                }
                else
                {
                    shootTimer = 45;
                }
                
                // Fires only while the body, less 12 pixels on each side, is within the camera's
                // horizontal span.
                if((x + 12) < ((Stage.cameraX) + MenuCanvas.screenWidth) &&
                    (x + width - 12) > (Stage.cameraX))
                    {
                        int bulletY = y;
                        if(type == 0)
                        {
                            bulletY += 3;
                        }
                        else
                        {
                            bulletY += 12;
                        }
                        
                        // The player, treated as 22 pixels tall, must span the muzzle height: a
                        // type 2 at y 100 shoots at 112, so playerY must lie between 90 and 112.
                        if((KeyInput.playerY) <= bulletY && (KeyInput.playerY + 22) >= bulletY)
                        {
                            // Shoots only toward the side it faces; a player behind it is ignored
                            // until the next check.
                            if(state == 0 &&((KeyInput.playerX) < x))
                            {
                                actionTimer = 10;
                                bullet = new Bullet(2, x, bulletY, -1, 0);
                            }

                            if(state == 3 && (((KeyInput.playerX)+22) > (x + width)))
                            {
                                actionTimer = 10;
                                bullet = new Bullet(2, x + width, bulletY, 1, 0);

                            }
                        }
                    }
            }
        }
    }

    private void updateRunner()
    {
        // A strike lasts 9 updates and hurts only if the player still overlaps when it ends.
        if(actionTimer != 0)
        {
            actionTimer--;
            if(actionTimer == 0)
            {
                if(Collision.overlaps(hitBox, KeyInput.box))
                {
                    KeyInput.hurt();
                }
            }

            return;
        }

        if(state <= 2)
        {
            state = 1;
        }
        else
        {
            state = 4;
        }

        // The player must be between the patrol ends and strictly between y - height - 11 and y +
        // height vertically.
        if(((KeyInput.playerX) > (patrolRange[0])) && ((KeyInput.playerX) < (patrolRange[1])))
            {
                if(((KeyInput.playerY) < (y + height)) &&((KeyInput.playerY) > (y - height - 11)))
                {
                   if(Collision.overlaps(KeyInput.box, hitBox))
                   {
                       if(state == 1)
                        {
                            actionTimer = 9;
                            state = 2;
                            return;
                        }
                       if(state == 4)
                        {
                            actionTimer = 9;
                            state = 5;
                            return;
                        }
                   } 
                   turnTowardPlayer();
                }
            }

    }

    private void updateHopper()
    {
        // States 0 and 3 are the pause after landing, 18 updates long, before the hopper can leap
        // again.
        if(state == 0 || state == 3)
        {
            actionTimer--;
            if(actionTimer == 0)
            {
                if(state == 0)
                {
                    state = 1;
                }
                else
                {
                    state = 4;
                }
            }
            
            return;
        }
        
        if(state == 2 || state == 5)
        {
            if(Collision.overlaps(KeyInput.box, hitBox))
            {
                KeyInput.hurt();
            }

            // The offset index runs from 17 down to 0 as actionTimer goes from 18 to 1. x moves 3
            // pixels on every tick but the landing one, so a hop covers 51 pixels.
            y += jumpOffsets[actionTimer-1];
            actionTimer--;
            if(actionTimer == 0)
            {
                // A hop to the left (state 2) lands facing left in 0, one to the right in 3.
                actionTimer = 18;
                if(state == 2)
                {
                    state = 0;
                }
                else
                {
                    state = 3;
                }

                return;
            }
            
            if(state == 2)
            {
                x -= 3;
            }
            else
            {
                x += 3;
            }

            return;
        }
        
        if(((KeyInput.playerX) > (patrolRange[0])) &&((KeyInput.playerX) < (patrolRange[1])))
        {
            if(((KeyInput.playerY) <(y + height)) && ((KeyInput.playerY) > (y - height - 11)))
            {
                // The hitBox becomes a 70-pixel trigger zone on the facing side: from x - 70 to x
                // in state 1, or starting sprites[4].anchorX past x in state 4.
                if(state == 1)
                {
                    hitBox.left = x - 70;
                    hitBox.right = x;
                }
                
                if(state == 4)
                {
                    hitBox.left = ((x) + (sprites[4].anchorX));
                    hitBox.right = (hitBox.left + 70);
                }
                
                if(Collision.overlaps(KeyInput.box, hitBox))
                {
                    if(state == 1)
                    {
                        actionTimer = 18;
                        PlatformGame.vibrate(100);
                        state = 2;
                        return;
                    }
                    
                    if(state == 4)
                    {
                        actionTimer = 18;
                        PlatformGame.vibrate(100);
                        state = 5;
                         return;
                    }

                }
                
                turnTowardPlayer();
            }
        }
    }

    private void updateDiver()
    {
        // A diver touching the player explodes at once, skips the dying states and is gone this
        // update.
        if(((KeyInput.playerX) > (patrolRange[0])) && ((KeyInput.playerX) < (patrolRange[1])))
                {
                    if(((KeyInput.playerY) < (y + height)) &&((KeyInput.playerY) >(y - height - 11)))
                    {
                       if(Collision.overlaps(KeyInput.box, hitBox))
                       {
                           Stage.blasts.addElement(new Boss(x + (width >> 1), y + (width >> 1)));
                            PlatformGame.monstersLeft--;
                            state = 255;
                            return;
                       }
                       
                       turnTowardPlayer();
                    }
                }
    }

    private void oscillate()
    {
        // Only a two-entry patrolRange makes the monster oscillate; with any other length,
        // movement is left to the type step.
        if ((patrolRange.length) != 2)
        {
            return;
        }
        
        // Moves 2 pixels per update and flips direction once past an end; states 2 and 5 are left
        // unchanged.
        if (state == 1 || state == 0)
        {
            state = 1;      
            x -= 2;
            if (x < (patrolRange[0]))
            {
                state = 4;
            }
        }
        else if (state == 4 || state == 3)
        {
            state = 4;
            x += 2;
            if (x > (patrolRange[1]))
            {
                state = 1;
            }
        }
    }
    
    /**
     * Steps toward the player only along the facing direction, 2 pixels on difficulty 1 and 1
     * otherwise; it never changes state.
     */
    private void turnTowardPlayer()
    {
        int speed;
        if( state == 1 && ((KeyInput.playerX) < x))
        {
            if(PlatformGame.difficulty == 1)
            {
                speed = 2;
            }
            else
            {
                speed = 1;
            }

            x -= speed;
        }
        
        if(state == 4 && ((KeyInput.playerX) + 22) >(x + width))
        {
            if(PlatformGame.difficulty == 1)
            {
                speed = 2;
            }
            else
            {
                speed = 1;
            }

            x += speed;
        }
    }
}
