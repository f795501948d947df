/*
 * Runs the player each frame: update applies gravity, jumping, shooting, walking and pickups
 * against the objects SpatialGrid reports as nearby, and drawHud paints the HUD and the player.
 * state selects the player animation; states 0 to 6 face left and 7 to 13 face right, in the order
 * idle, walk, airborne, shoot, shoot up, shoot down, hurt. 255 means no lives remain. hurt starts
 * an 18-frame recoil, and findCollision tests the 22 by 22 player box against nearby objects.
 */
package unnamed;

public class KeyInput {
	public static Rect box = new Rect();
	public static int playerX;
	public static int playerY;
	public static SpriteAnimation[] playerActors;
	public static Bullet shot;
	/**
	 * Frames left in the hurt state; a life is lost when it reaches zero.
	 */
	public static int recoilTimer;
	public static int state;
	/**
	 * Frames until a pending shot is released into Stage.bullets; input is ignored while it runs.
	 */
	public static int shootCooldown;
	/**
	 * Index into fallSpeeds; positive entries move the player up.
	 */
	public static int fallIndex;
	public static int weapon = 0;
	public static int ammo = 3;
	public static int lives = 3;
	public static int invulnerableTimer;
	/**
	 * Set by findCollision when the player stands on a kind 7 object, and cleared at the start of
	 * each update.
	 */
	public static Enemy carryingPlatform;
	public static boolean lookingDown = false;
	/**
	 * Entries 1 to 9 rise, slowing from 5 to 1 pixel; from entry 10 the player falls, reaching 5
	 * pixels per frame at the last entry.
	 */
	public static final int[] fallSpeeds = { 0, 5, 5, 5, 4, 5, 3, 3, 2, 1, -1, -2, -3, -3, -3, -4, -5, -5, -5 };

	public static final void drawHud() {
		if (weapon == 1) {
			PlatformGame.grenadeIconSprite.paint((MenuCanvas.screenWidth >> 1) - 5, 5);
		} else {
			PlatformGame.gunIconSprite.paint((MenuCanvas.screenWidth >> 1) - 5, 5);
		}

		// Ammo icons start 34 pixels right of screen center and lives at the left edge, 10 pixels
		// apart, so three lives sit at x 0, 10 and 20.
		int i = (MenuCanvas.screenWidth >> 1) + 34;

		int j;
		for (j = 0; j < ammo; ++j) {
			PlatformGame.ammoSprite.paint(i, 5);
			i += 10;
		}

		i = 0;

		for (j = 0; j < lives; ++j) {
			PlatformGame.lifeSprite.paint(i, 5);
			i += 10;
		}

		// While invulnerable the player is drawn only every third frame, which makes it blink;
		// with the timer at zero it is always drawn.
		if (invulnerableTimer % 3 == 0) {
			if (state == 255) {
				return;
			}

			playerActors[state].paint(playerX - Stage.cameraX, playerY - Stage.cameraY);
		}

	}

	public static final void update() {
		carryingPlatform = null;
		if (invulnerableTimer > 0) {
			--invulnerableTimer;
		}

		if (PlatformGame.switchPressed) {
			weapon = weapon == 0 ? 1 : 0;
			PlatformGame.switchPressed = false;
		}

		if (state != 255) {
			box.set(playerX, playerY, 22, 22);
			int n;
			if (state != 6 && state != 13) {
				if (state != 2 && state != 9) {
					// Probes one pixel below; with nothing solid there and the world floor not
					// reached, the player starts falling at entry 10, and any pending shot's
					// countdown is cancelled.
					++playerY;
					if (findCollision(8) == null && playerY + 22 < Stage.maxCameraY) {
						fallIndex = 10;
						if (state == 1) {
							state = 2;
						} else {
							state = 9;
						}

						shootCooldown = 0;
					}

					--playerY;
				} else {
					// The index is capped at the last entry, so falling speed stays at 5 pixels
					// per frame.
					++fallIndex;
					if (fallIndex == fallSpeeds.length) {
						--fallIndex;
					}

					playerY -= fallSpeeds[fallIndex];
					if (playerY < 0) {
						playerY = 0;
					}

					if (playerY + 22 > Stage.maxCameraY) {
						playerY = Stage.maxCameraY - 22;
						if (state == 2) {
							state = 0;
						} else {
							state = 7;
						}
					}

					Rect hit;
					// Below entry 10 the player is rising and checks for a ceiling; from 10 on it
					// checks for ground to land on.
					if (fallIndex < 10) {
						hit = findCollision(4);
						if (hit != null) {
							playerY = hit.bottom;
						}
					} else {
						hit = findCollision(8);
						if (hit != null) {
							playerY = hit.top - 22;
							if (state == 2) {
								state = 0;
							} else {
								state = 7;
							}
						}
					}
				}

				// Walking falls back to idle each frame; a held direction key sets it again below.
				if (state == 1) {
					state = 0;
				}

				if (state == 8) {
					state = 7;
				}

				if (shootCooldown > 0) {
					--shootCooldown;
					if (shootCooldown == 0) {
						if (shot != null) {
							Stage.bullets.addElement(shot);
							if (shot.kind == 1) {
								--ammo;
							}

							if (state >= 3 && state <= 5) {
								state = 0;
							} else {
								state = 7;
							}

							shot = null;
						}
					}

				} else {
					// The 10-pixel camera offset for looking down is undone every frame and
					// applied again only while down stays held.
					if(lookingDown) {
						lookingDown = false;
						Stage.cameraY -= 10;
					}
					if(PlatformGame.downPressed) {
						Stage.cameraY += 10;
						lookingDown = true;
						
					}
					
					if(PlatformGame.upPressed && state != 2 && state != 9) {
						if(state != 1 && state != 0) {
							state = 9;
						} else {
							state = 2;
						}
						
						PlatformGame.playSound(PlatformGame.toneSound);
						fallIndex = 0;
					}
					
					if(state != 2 && state != 9) {
						if(PlatformGame.firePressed) {
							if(state != 7 && state != 8) {
								if(fire(playerX, playerY + 7, -1, 0)) {
									state = 3;
								}
							} else if(fire(playerX + 22, playerY + 7, 1, 0)) {
								state = 10;
							}
						} else if(PlatformGame.upLeftPressed) {
							if(fire(playerX, playerY, -1, -1)) {
								state = 4;
							}
						} else if(PlatformGame.downLeftPressed) {
							if(fire(playerX, playerY + 15, -1, 1)) {
								state = 5;
							}
						} else if(PlatformGame.upRightPressed) {
							if(fire(playerX + 22, playerY, 1, -1)) {
								state = 11;
							}
						} else if(PlatformGame.downRightPressed && fire(playerX + 22, playerY + 15, 1, 1)) {
							state = 12;
						}
					}
					
					// Horizontal shots stop movement; walking moves 3 pixels per frame, limited to
					// the world and pushed back out of walls.
					if(state != 3 && state != 10) {
						if(PlatformGame.leftPressed) {
							if(state != 2 && state != 9) {
								state = 1;
							} else {
								state = 2;
							}
							
							playerX -= 3;
							if(playerX < 0) {
								playerX = 0;
							}
							
							Rect wall = findCollision(1);
							if(wall != null) {
								playerX = wall.right;
							}
						} else if(PlatformGame.rightPressed) {
							if(state != 2 && state != 9) {
								state = 8;
							} else {
								state = 9;
							}
							
							playerX += 3;
							if(playerX > Stage.maxCameraX - 22) {
								playerX = Stage.maxCameraX - 22;
							}
							
							Rect wall = findCollision(2);
							if(wall != null) {
								playerX = wall.left - 22;
							}
						}
					}
					
					for(n = 0; n < SpatialGrid.particles.size(); ++n) {
						Particle pickup = (Particle)SpatialGrid.particles.elementAt(n);
						// Setting frame to 1 marks a pickup as taken, so it counts only once;
						// lives and ammo stop at 3.
						if(Collision.overlaps(box, pickup.hitBox) && pickup.frame != 1) {
							pickup.frame = 1;
							if(pickup.kind == 0) {
								++PlatformGame.lifePickups;
							}
							
							if(pickup.kind == 1) {
								++PlatformGame.ammoPickups;
							}
							
							PlatformGame.playSound(PlatformGame.toneSound);
							if(pickup.kind == 0) {
								if(lives < 3) {
									++lives;
								}
							} else if(ammo < 3) {
								++ammo;
							}
						}
					}
				}
			} else {
				++playerY;
				Rect ground = findCollision(8);
				// Airborne while hurt, the player sinks 2 pixels per frame; otherwise it is
				// snapped onto the ground or the world floor.
				if(playerY + 22 < Stage.maxCameraY && ground == null) {
					if(ground != null) {
						playerY = ground.top - 1;
					} else {
						++playerY;
					}
					
				} else if(ground != null) {
					playerY = ground.top - 22;
				} else {
					playerY = Stage.maxCameraY - 22;
				}
				
				--recoilTimer;
				if(recoilTimer == 0) {
					--lives;
					if(lives == 0) {
						state = 255;
					} else {
						invulnerableTimer = 30;
						if(state == 6) {
							state = 0;
						} else {
							state = 7;
						}
					}
				}
			}

		}
	}

	public static final void hurt() {
		// Both timers only count down to zero, so this holds only when neither is running, and
		// hits during recoil or invulnerability are ignored.
		if ((invulnerableTimer | recoilTimer) <= 0) {
			recoilTimer = 18;
			if (state >= 0 && state <= 5) {
				state = 6;
			}

			if (state >= 7 && state <= 12) {
				state = 13;
			}

			// The hurt animation is restarted from its first frame.
			playerActors[state].frameTick = 0;
			playerActors[state].frameIndex = 0;
		}
	}

	/**
	 * Checks only objects in SpatialGrid.enemiesNear. Kinds 2 to 5 never collide, and kinds 1, 6
	 * and 7 collide only for direction 8, the downward check. The overlap is returned when its
	 * equalEdges bits share a bit with direction.
	 */
	public static final Rect findCollision(int direction) {
		box.set(playerX, playerY, 22, 22);

		for (int i = 0; i < SpatialGrid.enemyCount; ++i) {
			Enemy target = SpatialGrid.enemiesNear[i];
			if ((target.kind < 2 || target.kind > 5) && (direction == 8
					|| target.kind != 1 && target.kind != 6 && target.kind != 7)) {
				if (Collision.overlaps(box, target.bounds)) {
					if (direction == 8 && target.kind == 7) {
						carryingPlatform = target;
					}

					Rect intersection = Collision.intersection(box, target.bounds);
					if ((direction & Collision.equalEdges(box, intersection)) > 0) {
						return intersection;
					}
				}
			}
		}

		return null;
	}

	private static boolean fire(int posX, int posY, int velX, int velY) {
		// Weapon 0 (the gun) always fires, while weapon 1 (grenades) fires only with ammo left.
		if ((weapon != 1 || ammo == 0) && weapon != 0) {
			return false;
		} else {
			// The shot waits 6 frames in update before entering Stage.bullets, and grenade ammo is
			// spent only then; shotsFired counts it now.
			shootCooldown = 6;
			shot = new Bullet(weapon, posX, posY, velX, velY);
			++PlatformGame.shotsFired;
			PlatformGame.playSound(PlatformGame.toneSound);
			return true;
		}
	}
}
