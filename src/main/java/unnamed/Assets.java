/*
 * Loads the shared sprite table once, then builds one level from a binary resource into the static
 * state of other classes. loadSprites must run first: it fills sprites, their sizes and
 * spriteIndex, which maps each sprite slot to the slot whose image it uses. The constructor then
 * reads the level stream in a fixed order: name, world size, animation table, solid objects,
 * player start and animations, monster templates and placements. It resolves frame ids through
 * spriteIndex and inserts objects into SpatialGrid. At the end it hands fixed animation slots to
 * PlatformGame and Burst and drops its own table.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.game.Sprite;

public class Assets {
	public static Sprite[] sprites;
	public static int[] spriteWidths;
	public static int[] spriteHeights;
	/**
	 * Maps each slot to the slot that holds its image; equals the slot itself for loaded sprites
	 * and points elsewhere for reused ones.
	 */
	public static int[] spriteIndex;
	/**
	 * Names that reused sprites may claim; set only while loading and cleared afterwards.
	 */
	public static String[] spriteNames;
	public static SpriteAnimation[] actors;
	public static ImageBank spriteBank;

	/**
	 * repaint followed by serviceRepaints forces the progress screen to paint now, while loading
	 * blocks the calling thread.
	 */
	public static void showProgress(int progress) {
		PlatformGame.progress = progress;
		PlatformGame.canvas.repaint();
		PlatformGame.canvas.serviceRepaints();
	}

	/**
	 * Drops the trailing "r" and returns the first still-unclaimed slot with that name, or -1 if
	 * none matches. Nulling the matched name means each loaded sprite can be claimed once, so a
	 * second "boxr" finds the next "box" slot.
	 */
	public static int claimSpriteIndex(String name) {
		name = name.substring(0, name.length() - 1);
		for (int i = 0; i < spriteNames.length; i++) {
			if (spriteNames[i] != null)
				if (spriteNames[i].equals(name)) {
					spriteNames[i] = null;
					System.gc();
					return i;
				}

		}

		return -1;
	}

	public static void loadSprites() {
		try {
			DataInputStream dataInputStream = new DataInputStream(
					PlatformGame.instance.getClass().getResourceAsStream("/r/s"));
			// The resource holds a short count followed by that many length-prefixed names.
			int count = dataInputStream.readShort();
			sprites = new Sprite[count];
			spriteWidths = new int[count];
			spriteHeights = new int[count];
			spriteIndex = new int[count];
			spriteNames = new String[count];
			System.gc();
			spriteBank = new ImageBank("/r/res");
			spriteBank.enablePreload(37409);

			for (int i = 0; i < count; i++) {
				String spriteName = readString(dataInputStream);
				if (!spriteName.endsWith("r")) {
					sprites[i] = new Sprite(spriteBank.loadImage(spriteName));
					spriteWidths[i] = sprites[i].getWidth();
					spriteHeights[i] = sprites[i].getHeight();
					spriteIndex[i] = i;
					// Only slots 32 to 145 register their names, so only those can be claimed by a
					// reused entry.
					if (i > 31 && i < 146) {
						spriteNames[i] = spriteName;
					}
				} else {
					// names ending in "r" refer to an already loaded sprite
					if (i > 105 && i < 110) {
						// Slots 106 to 109 take the slot four ahead, for example 107 uses 111;
						// that slot is read later in this same loop.
						spriteIndex[i] = i + 4;
					} else if (i == 74) {
						spriteIndex[i] = 75;
					} else {
						spriteIndex[i] = claimSpriteIndex(spriteName);
					}
				}

				// Loading fills the bar up to 75 percent, for example slot 100 of 200 shows 37.
				showProgress(75 * i / count);
			}

			dataInputStream.close();

			// Once slots are resolved the bank and name list are no longer needed and are released
			// for collection.
			spriteBank = null;
			spriteNames = null;
			System.gc();
		} catch (Exception ignored) {
		}

	}

	/**
	 * Reads the level resource named by the decimal number, for example "/Levels/3"; sprites must
	 * already be loaded.
	 */
	public Assets(int i) {
		DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/Levels/" + String.valueOf(i)));

		try {
			Stage.levelName = readString(stream);
			PlatformGame.canvas.repaint();
			PlatformGame.canvas.serviceRepaints();
			Stage.maxCameraX = stream.readInt();
			Stage.maxCameraY = stream.readInt();
			// The grid is reset before any object or monster is inserted below.
			SpatialGrid.init();
			int stateCount = stream.readShort();
			actors = new SpriteAnimation[stateCount];

			for (i = 0; i < stateCount; ++i) {
				// This first byte is stored as the animation's frameDuration once its frames are
				// read.
				byte imageCount = stream.readByte();
				actors[i] = new SpriteAnimation(stream.readByte());

				for (int k = 0; k < actors[i].frameCount; ++k) {
					try {
						short spriteCount = stream.readShort();
						actors[i].frames[k] = sprites[spriteIndex[spriteCount]];
						// Anchor takes the size of each frame in turn, so the last frame read
						// decides it.
						actors[i].anchorX = spriteWidths[spriteIndex[spriteCount]];
						actors[i].anchorY = spriteHeights[spriteIndex[spriteCount]];
						SpriteAnimation.totalCount = i;
						// A frame id that resolves to another slot came from a reused "r" entry,
						// which marks the whole animation as mirrored.
						if (spriteIndex[spriteCount] != spriteCount) {
							actors[i].mirrored = true;
						}
						continue;
					} catch (Exception ignored) {
					}
				}

				actors[i].frameDuration = imageCount;
			}

			int mapWidth = stream.readShort();
			System.gc();
			PlatformGame.ammoPickups = 0;
			PlatformGame.lifePickups = 0;
			PlatformGame.ammoCrates = 0;
			PlatformGame.lifeCrates = 0;

			int scoreCount;
			for (scoreCount = 0; scoreCount < mapWidth; ++scoreCount) {
				Enemy enemy = new Enemy();
				enemy.kind = stream.readByte();
				// Crates are counted before the difficulty check, so on difficulty 2 a kind 5
				// object still counts as a life crate but becomes kind 3.
				if (enemy.kind == 4) {
					++PlatformGame.ammoCrates;
				}

				if (enemy.kind == 5) {
					++PlatformGame.lifeCrates;
				}

				if (enemy.kind == 5 && PlatformGame.difficulty == 2) {
					enemy.kind = 3;
				}

				enemy.sprite = actors[stream.readShort()].copy();
				enemy.x = stream.readInt();
				enemy.y = stream.readInt();
				enemy.width = stream.readShort();
				enemy.height = stream.readShort();
				// The grid entry uses the full size read from the stream, before kinds 6 and 7
				// shrink it below.
				SpatialGrid.insert(enemy.x, enemy.y, enemy.width, enemy.height, 0, enemy);
				// Counts how many sprite tiles fill the area, for example width 64 with anchorX 16
				// gives 4 columns.
				enemy.columns = enemy.width / enemy.sprite.anchorX;
				enemy.rows = enemy.height / enemy.sprite.anchorY;
				enemy.bounds = new Rect(enemy.x, enemy.y, enemy.width, enemy.height);
				if (enemy.kind == 6 || enemy.kind == 7) {
					enemy.range = new int[2];
					if (enemy.kind == 6) {
						// Kind 6 moves vertically: y 100, height 80 and anchorY 16 give range 100
						// to 164 and a height of one sprite, 16; bounds keep the full area.
						enemy.range[0] = enemy.y;
						enemy.range[1] = enemy.y + enemy.height - enemy.sprite.anchorY;
						enemy.height = enemy.sprite.anchorY;
					} else {
						enemy.range[0] = enemy.x;
						enemy.range[1] = enemy.x + enemy.width - enemy.sprite.anchorX;
						enemy.width = enemy.sprite.anchorX;
					}
				}
			}

			// This byte is read only to skip it.
			stream.readByte();
			KeyInput.playerX = stream.readInt();
			KeyInput.playerY = stream.readInt();
			KeyInput.playerActors = new SpriteAnimation[stream.readByte()];

			for (i = 0; i < KeyInput.playerActors.length; ++i) {
				KeyInput.playerActors[i] = actors[stream.readShort()].copy();
			}

			// Indices 1 and 8 are the walking states in KeyInput, so the list must hold at least
			// nine animations.
			KeyInput.playerActors[1].frameDuration = 1;
			KeyInput.playerActors[8].frameDuration = 1;
			System.gc();
			Stage.centerCamera();
			scoreCount = stream.readByte();
			if (scoreCount > 0) {
				Monster[] npcs = new Monster[scoreCount];

				for (i = 0; i < scoreCount; ++i) {
					npcs[i] = new Monster();
					npcs[i].sprites = new SpriteAnimation[stream.readByte()];

					// A template's size comes from the anchor of the last animation it lists.
					for (mapWidth = 0; mapWidth < npcs[i].sprites.length; ++mapWidth) {
						int sprite = stream.readShort();
						npcs[i].sprites[mapWidth] = actors[sprite].copy();
						npcs[i].width = actors[sprite].anchorX;
						npcs[i].height = actors[sprite].anchorY;
					}
				}

				System.gc();
				PlatformGame.monstersLeft = stream.readByte();

				for (i = 0; i < PlatformGame.monstersLeft; ++i) {
					Monster monster = npcs[stream.readByte()].copy();
					monster.type = stream.readByte();
					// Type 2 monsters take two hits, every other type one.
					monster.hitsLeft = 1;
					if (monster.type == 2) {
						monster.hitsLeft = 2;
					}

					monster.x = stream.readInt();
					monster.y = stream.readInt();
					monster.patrolRange = new int[stream.readByte()];

					for (int k = 0; k < monster.patrolRange.length; ++k) {
						monster.patrolRange[k] = stream.readInt();
					}

					// With one patrol point the monster is fixed there; state 3 is set when it
					// started left of that point.
					if (monster.patrolRange.length == 1) {
						SpatialGrid.insert(monster.patrolRange[0], monster.y, monster.width, monster.height, 1,
								monster);
						if (monster.x < monster.patrolRange[0]) {
							monster.state = 3;
						}

						monster.x = monster.patrolRange[0];
					} else {
						// With two points the grid area spans the whole patrol, for example points
						// 100 and 200 with width 20 cover 120 pixels.
						SpatialGrid.insert(monster.patrolRange[0], monster.y,
								monster.patrolRange[1] - monster.patrolRange[0] + monster.width, monster.height, 1,
								monster);
					}
				}

				npcs = null;
				System.gc();
			}

			stream.close();
		} catch (Exception ex) {
			System.out.println(ex);
			ex.printStackTrace();
		}

		System.gc();
		// These fixed slots of the animation table supply the shared effect and HUD sprites, so
		// every level must define at least twelve animations.
		PlatformGame.shotSprite = actors[2];
		PlatformGame.ammoSprite = actors[7];
		PlatformGame.grenadeSprite = actors[5];
		PlatformGame.blastSprite = actors[1];
		Burst.animation = actors[0];
		PlatformGame.gunIconSprite = actors[4];
		PlatformGame.grenadeIconSprite = actors[3];
		PlatformGame.lifeSprite = actors[6];
		PlatformGame.crateBreakSprite = actors[10];
		PlatformGame.lifePickup = new Particle();
		PlatformGame.lifePickup.sprite = actors[11];
		// Kind 0 is a life pickup and kind 1 an ammo pickup, matching the checks in
		// KeyInput.update.
		PlatformGame.lifePickup.kind = 0;
		PlatformGame.ammoPickup = new Particle();
		PlatformGame.ammoPickup.sprite = PlatformGame.ammoSprite;
		PlatformGame.ammoPickup.kind = 1;
		actors = null;
	}

	public static final String readString(DataInputStream dataInputStream) throws Exception {
		// One length byte precedes the text; the loop repeats because a single read may return
		// fewer bytes, and it stops early at end of stream.
		byte[] bytes = new byte[dataInputStream.readByte()];
		int offset = 0;
		int read;

		do {
			read = dataInputStream.read(bytes, offset, bytes.length - offset);
			offset += read;
		} while (read != -1 && offset < bytes.length);

		return new String(bytes);
	}
}
