/*
 * Runs one stage of the game. It builds the map, the player, the boss and an enemy list for a
 * level, then on each paint draws them all and afterwards moves the camera, resolves hits and
 * checks whether the stage is over. loadLevel must run before paint, because paint and the
 * collision passes walk the enemies array that setupStage creates and dispose clears. StageMap,
 * Player and BossEnemy each receive this object when they are built. The collision passes read the
 * player's state numbers and animation frames and write damage and new states back into the
 * player, the monsters and the boss.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLevel {
   /**
    * Top-left corner of the view in world pixels, moved by updateCamera and clamped there to the
    * stage size. isVisible and the HUD drawing measure against it.
    */
   public short cameraX = 0;
   public short cameraY = 0;
   public GameCanvas game;
   public StageMap background;
   public Player player;
   public Monster[] enemies;
   public BossEnemy boss;
   public Image hudImage;
   public Image blastImage;
   public Image bloodImage;
   public Image bloodImage2;
   public Image enemyImage;
   /**
    * One row per enemy, handed to Monster.init. Row i always belongs to enemies[i], and
    * checkPlayerHits re-initialises a dead enemy from the same row.
    */
   public short[][] spawnPoints;
   public Random random;
   /**
    * Rows of {srcX, srcY, width, height} inside blastImage. drawEffects uses an effect's frame
    * counter as the row index.
    */
   public final byte[][] blastFrames;
   /**
    * Blast rows of {x, y, frame}, added by addEffect and removed by drawEffects once the frame
    * passes the last blastFrames row.
    */
   public Vector effects;

   /**
    * The map, the player and the boss are built before any image loads. A missing image leaves its
    * field null, because loadImage returns null on failure instead of throwing.
    */
   public GameLevel(GameCanvas canvas) {
      this.blastFrames = new byte[][]{{0, 0, 10, 18}, {10, 0, 21, 18}, {31, 0, 24, 18}, {55, 0, 25, 18}};
      this.effects = new Vector();
      this.random = new Random();
      this.game = canvas;
      this.background = new StageMap(this);
      this.player = new Player(this);
      this.boss = new BossEnemy(this);
      this.hudImage = loadImage("/res/blood.png");
      this.blastImage = loadImage("/res/blastSmall.png");
      this.bloodImage = loadImage("/res/blood1.png");
      this.bloodImage2 = loadImage("/res/blood2.png");
   }

   /**
    * After this, enemies is null, so paint and the collision passes throw a NullPointerException
    * on enemies.length until loadLevel runs again.
    */
   public final void dispose() {
      this.enemies = null;
      this.background.release();
      this.player.releaseImages();
      this.enemyImage = null;
   }

   /**
    * The order matters. The frame counter restarts first, so the 20-frame delay on vertical camera
    * follow in updateCamera starts over. The map then loads, the player resets, and the enemies
    * are rebuilt from the level's spawn table.
    */
   public final void loadLevel(int level) {
      this.game.frameCount = 0L;
      this.background.loadStage();
      System.out.println("111111111111111");
      this.player.reset();
      System.out.println("222222222222222");
      this.setupStage(level);
      System.out.println("3333333333333333");
      // The boss is reset only for stage 1, which is chosen by levelIndex, not by the level
      // argument.
      if(this.game.levelIndex == 1) {
         this.boss.reset(level);
      }

   }

   /**
    * Picks the enemy sheet and spawn table for levels 0 to 2. Any other level keeps the previous
    * enemyImage and spawnPoints. If none was ever set, spawnPoints.length throws.
    */
   private void setupStage(int level) {
      switch(level) {
      case 0:
         this.enemyImage = loadImage("/res/enemy0.png");
         System.out.println("666666666666666666");
         // Nine rows here give level 0 nine enemies. Level 1 gets seven and level 2 gets four.
         this.spawnPoints = new short[][]{{160, 216, 0, 0}, {350, 192, 0, 0}, {686, 192, 0, 0}, {480, 120, 0, 0}, {240, 288, 0, 0}, {230, 164, 0, 0}, {277, 288, 0, 0}, {390, 288, 0, 0}, {562, 288, 0, 0}};
         break;
      case 1:
         this.enemyImage = loadImage("/res/enemy1.png");
         this.spawnPoints = new short[][]{{168, 168, 1, 72}, {792, 168, 1, 72}, {984, 168, 1, 72}, {1608, 168, 1, 72}, {268, 168, 1, 72}, {892, 168, 1, 72}, {1084, 168, 1, 72}};
         break;
      case 2:
         this.enemyImage = loadImage("/res/enemy2.png");
         this.spawnPoints = new short[][]{{120, 168, 3, 90}, {240, 168, 3, 90}, {408, 168, 3, 90}, {542, 168, 3, 90}};
      }

      // A fresh Monster is made for every row, so enemies.length always equals spawnPoints.length.
      this.enemies = new Monster[this.spawnPoints.length];

      for(int i = 0; i < this.spawnPoints.length; ++i) {
         this.enemies[i] = new Monster(this);
         this.enemies[i].init(this.spawnPoints[i]);
         System.out.println("888888888888888888");
      }

   }

   /**
    * Applies the player's attacks. Melee in states 10 and 20 hits the boss and each overlapping
    * living enemy. State 16 reaches everything on screen. Player projectiles in player.effects are
    * also tested.
    */
   public final void checkCollisions() {
      short playerX = this.player.x;
      short playerY = this.player.y;
      // frameData rows of the current sprite hold the width at index 2 and the height at index 3.
      short playerWidth = this.player.frameData[this.player.spriteIndex][2];
      short playerHeight = this.player.frameData[this.player.spriteIndex][3];
      if(this.player.state == 10 || this.player.state == 20) {
         // The boss loses 2 on every call while the boss and player overlap and the attack
         // animation is on or past its last frame. The damage therefore repeats for as long as
         // that frame is held.
         if(!this.boss.defeated && this.boss.awake && rectsOverlap(playerX, playerY, playerWidth, playerHeight, this.boss.posX, this.boss.posY, this.boss.spriteWidth, this.boss.spriteHeight) && this.player.frame >= this.player.attackFrames.length - 1) {
            this.boss.health -= 2;
         }
      }

      for(int i = 0; i < this.enemies.length; ++i) {
         if(this.enemies[i].alive) {
            // The enemy's box size comes from its type's frame table at its current frame.
            byte enemyWidth = this.enemies[i].frames[this.enemies[i].type][this.enemies[i].frame][2];
            byte enemyHeight = this.enemies[i].frames[this.enemies[i].type][this.enemies[i].frame][3];
            if(this.player.state == 10 || this.player.state == 20) {
               // For enemies the player's box is shifted by offsetX. The boss test above uses the
               // unshifted x.
               if(rectsOverlap(playerX + this.player.offsetX, playerY, playerWidth, playerHeight, this.enemies[i].x, this.enemies[i].y, enemyWidth, enemyHeight)) {
                  // Type 4 keeps its timer when struck. Every other type has its timer reset.
                  if(this.enemies[i].type != 4) {
                     this.enemies[i].timer = 0;
                  }

                  // hitPoints counts the enemy's remaining hits: each hit sets state 3 and takes
                  // one off, and at zero or below the enemy goes to state 2.
                  this.enemies[i].state = 3;
                  --this.enemies[i].hitPoints;
                  if(this.enemies[i].hitPoints <= 0) {
                     if(this.player.state == 20) {
                        // A kill made in state 20 sets stepSize to 14, whereas a kill in state 10
                        // leaves it unchanged.
                        this.enemies[i].stepSize = 14;
                     }

                     this.enemies[i].state = 2;
                  }
               }
            }

            // In state 16 every enemy that isVisible reports on screen (anchor 36) has its timer
            // and step frozen at 0. Once the player's frame reaches castFrames.length, every such
            // enemy goes to state 2 whatever its hitPoints.
            if(this.player.state == 16) {
               if(isVisible(this.enemies[i].x, this.enemies[i].y, enemyWidth, enemyHeight, 36)) {
                  this.enemies[i].timer = 0;
                  this.enemies[i].step = 0;
                  if(this.player.frame >= this.player.castFrames.length) {
                     this.enemies[i].state = 2;
                  }
               }

               // This boss test sits inside the enemy loop, so it runs once per living enemy. For
               // example, with three living enemies the boss loses 3 × 3 = 9 per qualifying call.
               if(!this.boss.defeated && this.boss.awake && isVisible(this.boss.posX, this.boss.posY, this.boss.spriteWidth, this.boss.spriteHeight, 36)) {
                  if(this.player.frame >= this.player.castFrames.length - 1) {
                     this.boss.health -= 3;
                  }

                  // nextInt() % 5 ranges from -4 to 4, so the extra 20 damage lands on roughly one
                  // call in five, again once per living enemy.
                  if(this.random.nextInt() % 5 == 0) {
                     this.boss.health -= 20;
                  }
               }
            }

            // Effect rows are {x, y, kind} with a fixed 20x10 box. Kind 1 passes through targets
            // and stays in the list. Any other kind is removed on its first hit and costs an enemy
            // two hitPoints instead of one. These projectile checks, including those against the
            // awake boss, run only inside the loop over living enemies.
            for(int j = 0; j < this.player.effects.size(); ++j) {
               int[] effect = (int[])this.player.effects.elementAt(j);
               if(!this.boss.defeated && this.boss.awake && rectsOverlap(effect[0], effect[1], 20, 10, this.boss.posX, this.boss.posY, this.boss.spriteWidth, this.boss.spriteHeight)) {
                  --this.boss.health;
                  if(effect[2] != 1) {
                     // The j-- undoes the loop's increment, so the element that slides into slot j
                     // after removal is not skipped. The continue stops a removed projectile from
                     // also being tested against the enemy.
                     this.player.effects.removeElementAt(j--);
                     continue;
                  }
               }

               // A projectile that passed the boss test, or that is of kind 1, can still strike
               // this enemy in the same call.
               if(rectsOverlap(effect[0], effect[1], 20, 10, this.enemies[i].x, this.enemies[i].y, enemyWidth, enemyHeight)) {
                  this.enemies[i].timer = 0;
                  this.enemies[i].state = 3;
                  if(effect[2] != 1) {
                     --this.enemies[i].hitPoints;
                  }

                  --this.enemies[i].hitPoints;
                  if(this.enemies[i].hitPoints <= 0) {
                     this.enemies[i].state = 2;
                  }

                  if(effect[2] != 1) {
                     this.player.effects.removeElementAt(j--);
                  }
               }
            }
         }
      }

   }

   /**
    * Applies damage to the player. It does nothing while cooldown is nonzero or the player is in
    * state 16. Each source checks state != 17 and sets state 17 when it hits, so at most one
    * source deals damage per call, and none does if the player was already in state 17.
    */
   private void checkPlayerHits() {
      if(this.player.cooldown == 0 && this.player.state != 16) {
         // The hurtbox is narrowed by 6 px on each side and made 10 px shorter, while its bottom
         // stays at y. For example, a 30×40 sprite at x = 100 gives a box from x 106, 18 wide and
         // 30 tall.
         short hitX = (short)(this.player.x + 6);
         short hitY = this.player.y;
         short hitWidth = (short)(this.player.frameData[this.player.spriteIndex][2] - 12);
         short hitHeight = (short)(this.player.frameData[this.player.spriteIndex][3] - 10);
         // Touching the awake boss costs 15 health.
         if(!this.boss.defeated && this.boss.awake && rectsOverlap(hitX, hitY, hitWidth, hitHeight, this.boss.posX, this.boss.posY, this.boss.spriteWidth, this.boss.spriteHeight) && this.player.state != 17) {
            this.player.health -= 15;
            this.player.state = 17;
            this.player.stateChanged = true;
         }

         if(this.background.fireSpots != null) {
            for(int i = 0; i < this.background.fireSpots.length; ++i) {
               // A fire spot hurts only while fireOn is set and the player is within 40 px
               // horizontally of the matching lamp position. Its box size comes from the first
               // fireFrames row, and a hit costs 10.
               if(this.background.fireOn && Math.abs(this.player.x - this.background.lampPositions[i][0]) < 40 && rectsOverlap(hitX, hitY, hitWidth, hitHeight, this.background.fireSpots[i][0], this.background.fireSpots[i][1], this.background.fireFrames[0][2], this.background.fireFrames[0][3]) && this.player.state != 17) {
                  this.player.health -= 10;
                  this.player.state = 17;
                  this.player.stateChanged = true;
               }
            }
         }

         if(this.background.trapPositions != null) {
            for(int i = 0; i < this.background.trapPositions.length; ++i) {
               // An open trap is a fixed 36×25 box and costs 12.
               if(this.background.trapOpen && rectsOverlap(hitX, hitY, hitWidth, hitHeight, this.background.trapPositions[i][0], this.background.trapPositions[i][1], 36, 25) && this.player.state != 17) {
                  this.player.health -= 12;
                  this.player.state = 17;
                  this.player.stateChanged = true;
               }
            }
         }

         for(int i = 0; i < this.enemies.length; ++i) {
            short enemyX = this.enemies[i].x;
            short enemyY = this.enemies[i].y;
            if(!this.enemies[i].alive) {
               // Respawn enemies that are well off screen
               if(this.enemies[i].originX > this.cameraX + this.game.gameWidth + 20 || this.enemies[i].originX < this.cameraX - 20) {
                  this.enemies[i].init(this.spawnPoints[i]);
               }
            } else if(this.enemies[i].state != 2) {
               short enemyWidth = this.enemies[i].frames[this.enemies[i].type][this.enemies[i].frame][2];
               // Type 5 loses 4 px off its right edge. Type 0 below loses its left 12 px, because
               // x moves right by 12 and the width shrinks by 12.
               if(this.enemies[i].type == 5) {
                  enemyWidth -= 4;
               }

               byte enemyHeight = this.enemies[i].frames[this.enemies[i].type][this.enemies[i].frame][3];
               switch(this.enemies[i].type) {
               case 0:
                  enemyX += 12;
                  enemyWidth -= 12;
                  break;
               default:
                  break;
               }

               if(rectsOverlap(hitX, hitY, hitWidth, hitHeight, enemyX, enemyY, enemyWidth, enemyHeight) && this.enemies[i].alive && this.player.state != 17) {
                  this.player.health -= 10;
                  this.player.state = 17;
                  this.player.stateChanged = true;
               }
            }
         }

         for(int i = 0; i < Monster.shots.size(); ++i) {
            int[] shot = (int[])Monster.shots.elementAt(i);
            // Each enemy shot is a 16×12 box whose bottom edge lies 25 px below shot[1]. A hit
            // costs 10.
            if(rectsOverlap(hitX, hitY, hitWidth, hitHeight, shot[0], shot[1] + 25, 16, 12) && this.player.state != 17) {
               this.player.health -= 10;
               this.player.state = 17;
               this.player.stateChanged = true;
            }
         }

      }
   }

   /**
    * Drawing and game logic share this call. The camera moves after drawing, so a camera change
    * shows on the next paint. Collisions and the stage-end test then run once per paint.
    */
   public final void paint(Graphics g) {
      try {
         // A failure inside drawScene is caught and printed, so the rest of the frame still draws
         // and the logic still runs.
         this.background.drawScene(g);
      } catch (Exception e) {
         System.out.println("kkkkkkkkk");
      }

      for(int i = 0; i < this.enemies.length; ++i) {
         this.enemies[i].draw(g);
      }

      // Cast steps 6 and 8 fill the view with white above the map and enemies but under the boss,
      // the HUD and the player.
      if(this.player.castIndex == 6 || this.player.castIndex == 8) {
         g.setColor(255, 255, 255);
         g.fillRect(this.cameraX, this.cameraY, this.game.gameWidth, this.game.gameHeight);
      }

      // Enemy shots are drawn only while the boss sleeps. Once the boss is defeated, neither the
      // boss nor the shots are drawn.
      if(this.boss.awake && !this.boss.defeated) {
         this.boss.render(g);
      } else if(!this.boss.defeated) {
         Monster.drawShots(g);
      }

      // The HUD is placed at the camera corner, so it stays fixed on screen while the world
      // scrolls.
      drawHud(g, this.cameraX, this.cameraY);
      this.player.render(g);
      this.background.drawForeground(g);
      drawHealthBar(g);
      this.updateCamera();
      drawEffects(g, this.blastImage);
      this.updateCollisions();
      this.checkLevelEnd();
   }

   /**
    * Level 0 ends when the player's x reaches two cells short of the map's last column plus 10 px.
    * For example, with 40 columns of 24 px the threshold is 38 × 24 + 10 = 922. Only levels 0 and
    * 1 can end here.
    */
   private void checkLevelEnd() {
      switch(this.game.levelIndex) {
      case 0:
         if(this.player.x >= (this.background.stageSizes[this.game.levelIndex][1] - 2) * this.background.cellWidth + 10) {
            this.game.counter = 0;
            this.game.state = GameCanvas.STATE_CLOSING;
         }
         break;
      case 1:
         // The defeated check must stay ahead of the wake block, which clears defeated on every
         // paint while x > 1200. If the order were swapped, a defeat could never be seen.
         if(this.boss.defeated) {
            this.boss.awake = false;
            this.game.counter = 0;
            this.game.state = GameCanvas.STATE_CLOSING;
         }

         if(this.player.x > 1200) {
            this.boss.awake = true;
            this.boss.defeated = false;
         }
         break;
      default:
         return;
      }

   }

   private void updateCollisions() {
      // Damage to the player is settled before the player's own attacks are applied on each paint.
      this.checkPlayerHits();
      this.checkCollisions();
   }

   /**
    * Horizontal follow runs each paint. Facing left, the camera steps left while the player is
    * within gameWidth - 40 of cameraX. Facing right, it steps right while the gap is at least 40.
    */
   private void updateCamera() {
      // The camera moves 7 px per frame, and scrollOffset moves the opposite way only while the
      // camera is short of its clamp limit.
      if(this.player.facingLeft) {
         if(Math.abs(this.cameraX - this.player.x) <= this.game.gameWidth - 40) {
            this.cameraX -= 7;
            if(this.cameraX > 0) {
               this.background.scrollOffset = (short)(this.background.scrollOffset + 7);
            }
         }
      } else if(Math.abs(this.cameraX - this.player.x) >= 40) {
         this.cameraX += 7;
         // The map's scrollOffset moves by the same 7 px only while the camera has room left
         // before its right clamp.
         if(this.cameraX < this.background.stageSizes[this.game.levelIndex][1] * this.background.cellWidth - this.game.gameWidth) {
            this.background.scrollOffset = (short)(this.background.scrollOffset - 7);
         }
      }

      // Vertical follow runs only on level 0 and only after 20 frames of the level. It moves down
      // while the gap exceeds 160 and up while it is below 160, so the camera settles with the
      // player about 160 px below its top edge. For example, cameraY 0 with player y 200 steps
      // down by 7.
      if(this.game.frameCount > 20L) {
         if(Math.abs(this.cameraY - this.player.y) > 160 && this.game.levelIndex == 0) {
            this.cameraY += 7;
         }

         if(Math.abs(this.cameraY - this.player.y) < 160 && this.game.levelIndex == 0) {
            this.cameraY -= 7;
         }
      }

      // The clamp keeps the view inside the map, between 0 and the map size minus the screen size
      // on each axis. Stepping by 7 can overshoot, and this clamp undoes the overshoot.
      this.cameraX = (short)Math.max(this.cameraX, 0);
      this.cameraY = (short)Math.max(this.cameraY, 0);
      this.cameraX = (short)Math.min(this.cameraX, this.background.stageSizes[this.game.levelIndex][1] * this.background.cellWidth - this.game.gameWidth);
      this.cameraY = (short)Math.min(this.cameraY, this.background.stageSizes[this.game.levelIndex][0] * this.background.cellHeight - this.game.gameHeight);
   }

   public static boolean isSupported() {
      // Always answers true.
      return true;
   }

   /**
    * On level 0, tile ids 5, 19, 21, 22 and 27 block movement, and on level 1 only id 14 does.
    * Every other level, and any point outside the map (tile -1), counts as walkable.
    */
   public final boolean isWalkable(int x, int y) {
      boolean walkable = true;
      switch(this.game.levelIndex) {
      case 0:
         if(this.getTileAt(x, y) == 5 || this.getTileAt(x, y) == 21 || this.getTileAt(x, y) == 22 || this.getTileAt(x, y) == 27 || this.getTileAt(x, y) == 19) {
            walkable = false;
         }
         break;
      case 1:
         if(this.getTileAt(x, y) == 14) {
            walkable = false;
         }
         break;
      default:
         return walkable;
      }

      return walkable;
   }

   /**
    * The clip is reset to the view because earlier draws leave a smaller clip. A bar 110 wide is
    * drawn first, then a second bar as wide as boss.health on top of it, so 110 health fills it.
    */
   private void drawHealthBar(Graphics g) {
      if(this.boss.awake && !this.boss.defeated) {
         g.setClip(this.cameraX, this.cameraY, this.game.gameWidth, this.game.gameHeight);
         g.setColor(16711680);
         g.fillRect(this.cameraX + 38, this.cameraY + 10, 110, 5);
         g.setColor(16776960);
         g.fillRect(this.cameraX + 38, this.cameraY + 10, this.boss.health, 5);
      }

   }

   private void drawHud(Graphics g, int x, int y) {
      // A 30 px HUD strip sits along the bottom of the screen.
      this.drawImageRegion(g, this.hudImage, x, y + this.game.gameHeight - 30, 0, 0, this.game.gameWidth, 30, 20);
      // The health bar scales to 90 px at 100 health. For example, 50 health gives 90 × 50 / 100 =
      // 45 px.
      this.drawImageRegion(g, this.bloodImage, x + 52, y + this.game.gameHeight - 14, 12, 0, 90 * this.player.health / 100, 5, 20);
      if(this.game.frameCount % 20L == 0L) {
         // Energy regains 2 every 20 frames and is capped at 100. For example, 99 becomes 100
         // rather than 101.
         this.player.energy = (byte)(2 + this.player.energy > 100?100:2 + this.player.energy);
      }

      if(this.player.energy > 0) {
         // A full energy bar blinks every other frame
         if(this.game.frameCount % 2L != 0L || this.player.energy != 100) {
            // The energy bar scales to 95 px at full energy, taken from the second blood image.
            this.drawImageRegion(g, this.bloodImage2, x + 51, y + this.game.gameHeight - 6, 28, 0, 95 * this.player.energy / 100, 4, 20);
            return;
         }

         g.setColor(124, 185, 254);
         g.fillRect(x + 51, y + this.game.gameHeight - 6, 95 * this.player.energy / 100, 4);
      }

   }

   private int getTileAt(int x, int y) {
      // Tiles are stored row by row, with stageSizes[level][1] columns per row. For example, with
      // 24 px cells and 40 columns, point (50, 100) maps to 2 + 4 × 40 = 162. Only the flat index
      // is bounds-checked, so an x past the row end reads into the next row.
      int index = x / this.background.cellWidth + y / this.background.cellHeight * this.background.stageSizes[this.game.levelIndex][1];
      return index >= 0 && index < this.background.tileMap.length?this.background.tileMap[index]:-1;
   }

   // Both rectangles are given by their left edge, bottom edge, width and height
   private static boolean rectsOverlap(int x, int y, int width, int height, int otherX, int otherY, int otherWidth, int otherHeight) {
      int top = y - height;
      int otherTop = otherY - otherHeight;
      // Edges are inclusive, so rectangles that only touch count as overlapping. For example,
      // boxes [0..10] and [10..20] on x overlap.
      return x <= otherX + otherWidth && otherX <= x + width && top <= otherTop + otherHeight && otherTop <= top + height;
   }

   /**
    * On failure the stack trace is printed and null is returned, so the caller's field stays null.
    */
   public static Image loadImage(String path) {
      Image image = null;

      try {
         image = Image.createImage(path);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return image;
   }

   public final void drawImage(Graphics g, Image image, int x, int y, int anchor) {
      // Uses the whole image as the region, so the image must not be null.
      this.drawImageRegion(g, image, x, y, 0, 0, image.getWidth(), image.getHeight(), anchor);
   }

   public final void drawImageFromBytes(Graphics g, Image image, int x, int y, byte[] region, int anchor) {
      // The region array is read as {srcX, srcY, width, height}.
      this.drawImageRegion(g, image, x, y, region[0], region[1], region[2], region[3], anchor);
   }

   public final void drawImageFromShorts(Graphics g, Image image, int x, int y, short[] region, int anchor) {
      this.drawImageRegion(g, image, x, y, region[0], region[1], region[2], region[3], anchor);
   }

   // Draws the region (srcX, srcY, width, height) of the image, positioned by the given anchor
   public final void drawImageRegion(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height, int anchor) {
      if(this.isVisible(x, y, width, height, anchor)) {
         switch(anchor) {
         case 0:
         case 20:
            g.setClip(x, y, width, height);
            g.drawImage(image, x - srcX, y - srcY, 20);
            break;
         case 3:
            g.setClip(x - (width >>> 1), y - (height >>> 1), width, height);
            g.drawImage(image, x - srcX - (width >>> 1), y - srcY - (height >>> 1), 20);
            break;
         case 17:
            g.setClip(x - (width >>> 1), y, width, height);
            g.drawImage(image, x - srcX - (width >>> 1), y - srcY, 20);
            break;
         case 24:
            g.setClip(x - width, y, width, height);
            g.drawImage(image, x - srcX - width, y - srcY, 20);
            break;
         case 33:
            g.setClip(x - (width >>> 1), y - height, width, height);
            g.drawImage(image, x - srcX - (width >>> 1), y - srcY - height, 20);
            break;
         case 36:
            g.setClip(x, y - height, width, height);
            // For example, with x = 10, y = 50 and an 18 px tall region, the clip becomes (10, 32)
            // at the region's size.
            g.drawImage(image, x - srcX, y - srcY - height, 20);
            break;
         default:
            break;
         }

         // Afterwards the clip is widened to the whole map, so later plain draws are not cut to
         // this sprite's box.
         g.setClip(0, 0, this.background.stageSizes[this.game.levelIndex][1] * this.background.cellWidth, this.background.stageSizes[this.game.levelIndex][0] * this.background.cellHeight);
      }
   }

   public final void drawImageDirect(Graphics g, Image image, int x, int y, int anchor) {
      this.drawImageDirectRegion(g, image, x, y, 0, 0, image.getWidth(), image.getHeight(), anchor);
   }

   public final void drawImageDirectFromBytes(Graphics g, Image image, int x, int y, byte[] region, int anchor) {
      this.drawImageDirectRegion(g, image, x, y, region[0], region[1], region[2], region[3], anchor);
   }

   public final void drawImageDirectFromShorts(Graphics g, Image image, int x, int y, short[] region, int anchor) {
      this.drawImageDirectRegion(g, image, x, y, region[0], region[1], region[2], region[3], anchor);
   }

   // Same as drawImageRegion, but draws the image flipped horizontally
   public final void drawImageDirectRegion(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height, int anchor) {
      if(this.isVisible(x, y, width, height, anchor)) {
         DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
         // Flipping mirrors the whole sheet, so the region's left edge is measured from the
         // sheet's right side. For example, a sheet 80 wide with srcX 10 and width 21 gives 80 -
         // 31 = 49.
         int mirroredSrcX = image.getWidth() - (srcX + width);
         switch(anchor) {
         case 3:
            g.setClip(x - (width >>> 1), y - (height >>> 1), width, height);
            directGraphics.drawImage(image, x - mirroredSrcX - (width >>> 1), y - srcY - (height >>> 1), 20, DirectGraphics.FLIP_HORIZONTAL);
            break;
         case 17:
            g.setClip(x - (width >>> 1), y, width, height);
            directGraphics.drawImage(image, x - mirroredSrcX - (width >>> 1), y - srcY, 20, DirectGraphics.FLIP_HORIZONTAL);
            break;
         case 20:
            g.setClip(x, y, width, height);
            directGraphics.drawImage(image, x - mirroredSrcX, y - srcY, 20, DirectGraphics.FLIP_HORIZONTAL);
            break;
         case 24:
            g.setClip(x - width, y, width, height);
            directGraphics.drawImage(image, x - mirroredSrcX - width, y - srcY, 20, DirectGraphics.FLIP_HORIZONTAL);
            break;
         case 33:
            g.setClip(x - (width >>> 1), y - height, width, height);
            directGraphics.drawImage(image, x - mirroredSrcX - (width >>> 1), y - srcY - height, 20, DirectGraphics.FLIP_HORIZONTAL);
            break;
         case 36:
            g.setClip(x, y - height, width, height);
            directGraphics.drawImage(image, x - mirroredSrcX, y - srcY - height, 20, DirectGraphics.FLIP_HORIZONTAL);
         }

         g.setClip(0, 0, this.background.stageSizes[this.game.levelIndex][1] * this.background.cellWidth, this.background.stageSizes[this.game.levelIndex][0] * this.background.cellHeight);
      }
   }

   public final boolean isVisible(int x, int y, int width, int height, int anchor) {
      // In the main and pause menus everything counts as visible. Otherwise only anchors 20 and 36
      // can pass, so draws with other anchors show only in those two menus.
      if(this.game.state != GameCanvas.STATE_PAUSE_MENU && this.game.state != GameCanvas.STATE_MAIN_MENU) {
         switch(anchor) {
         case 20:
            // Anchor 20 treats (x, y) as the top-left corner and passes when any part of the box
            // lies inside the view.
            if(x - this.cameraX > -width && x - this.cameraX < this.game.gameWidth && y - this.cameraY > -height && y - this.cameraY < this.game.gameHeight) {
               return true;
            }
            break;
         case 36:
            // Anchor 36 treats y as the bottom edge. For example, with cameraY 0 and a box 18
            // tall, y from 1 to gameHeight + 17 passes.
            if(x - this.cameraX > -width && x - this.cameraX < this.game.gameWidth && y - this.cameraY > 0 && y - this.cameraY < this.game.gameHeight + height) {
               return true;
            }
            break;
         default:
            break;
         }

         return false;
      }

      return true;
   }

   private void drawEffects(Graphics g, Image image) {
      // Effect rows are {x, y, frame}. The frame advances once per paint and the effect is dropped
      // after the last blastFrames row, so a blast lasts four paints.
      for(int i = 0; i < this.effects.size(); ++i) {
         int[] effect = (int[])this.effects.elementAt(i);
         // Anchor 36 places each blast by its bottom-left corner at the stored point.
         this.drawImageRegion(g, image, effect[0], effect[1], this.blastFrames[effect[2]][0], this.blastFrames[effect[2]][1], this.blastFrames[effect[2]][2], this.blastFrames[effect[2]][3], 36);
         ++effect[2];
         if(effect[2] == this.blastFrames.length) {
            this.effects.removeElementAt(i--);
         }
      }

   }

   public final void addEffect(int x, int y) {
      // A new blast starts at frame 0, the first blastFrames row.
      this.effects.addElement(new int[]{x, y, 0});
   }

   private void checkCastEnd() {
      // A cast ends two frames after the frame counter reaches castFrames.length. The frame and
      // cast step are cleared and the player returns to state 9.
      if(this.player.frame >= this.player.castFrames.length + 2) {
         this.player.frame = 0;
         this.player.castIndex = 0;
         this.player.casting = false;
         this.player.state = 9;
         this.player.stateChanged = true;
      }

   }

   /**
    * Does nothing unless the player is casting.
    */
   public final void processPending() {
      if(this.player.casting) {
         this.checkCastEnd();
      }

   }
}
