package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Boss enemy.
 *
 * <p>Animation states:
 * <ul>
 *   <li>State {@code 0} — jump: moves sideways, rising for 10 frames and
 *       then falling, then switches to state 1.
 *   <li>State {@code 1} — attack: cycles through {@link #animSequence};
 *       may randomly switch to state 2 when the sequence wraps.
 *   <li>State {@code 2} — idle: waits, then switches to state 0.
 *   <li>State {@code 3} — dying: emits effects, then sets {@link #defeated}.
 * </ul>
 *
 * <p>{@link #facingLeft} is recalculated in states 1 and 2 from the boss's
 * horizontal position relative to the player.
 */
public final class BossEnemy {

  /** Owning game instance. */
  public GameLevel game;

  // -----------------------------------------------------------------------
  // Sprite data
  // -----------------------------------------------------------------------

  /**
   * Source rectangles {@code {x, y, width, height}} into {@link #bossImage},
   * indexed by pose.
   */
  public byte[][] frames = {
    {0,  0,  35, 38},
    {35, 0,  52, 38},
    {0,  38, 53, 47},
    {53, 53, 34, 32},
    {87, 23, 48, 62},
  };

  /**
   * Pose indices used during the attack animation (state 1).
   * Values correspond to entries in {@link #frames}.
   */
  public byte[] animSequence = {0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 0, 0, 0};

  /** Boss sprite sheet. */
  public Image bossImage;

  // -----------------------------------------------------------------------
  // State
  // -----------------------------------------------------------------------

  /** Boss hit-points; reaching 0 triggers the death animation. */
  public byte health = 110;

  /**
   * Animation frame counter.
   * Reset to 0 at the start of each new state.
   */
  public byte frame = 0;

  /** Boss animation state (see class description). */
  public byte state = 2;

  /** X position in pixels. */
  public short posX = 1300;

  /** Y position in pixels. */
  public short posY = 168;

  /** Current sprite width (updated per frame from {@link #frames}). */
  public byte spriteWidth = 35;

  /** Current sprite height (updated per frame from {@link #frames}). */
  public byte spriteHeight = 38;

  /**
   * {@code true} when the player is to the left of the boss; selects the
   * alternate draw call.
   */
  public boolean facingLeft = false;

  /** {@code true} once the death animation has finished. */
  public boolean defeated = false;

  /** Cleared by {@link #reset(int)}. */
  public boolean awake;

  // -----------------------------------------------------------------------
  // Constructor
  // -----------------------------------------------------------------------

  /**
   * Creates a new BossEnemy bound to the given level instance.
   *
   * @param game the owning {@link GameLevel}
   */
  public BossEnemy(GameLevel game) {
    this.game = game;
  }

  // -----------------------------------------------------------------------
  // Public API
  // -----------------------------------------------------------------------

  /**
   * Resets the boss state.
   *
   * @param stage the boss image is only loaded when this is 1
   */
  public final void reset(int stage) {
    // These values must match the field initialisers so a reset boss behaves like a new one.
    health        = 110;
    frame         = 0;
    state         = 2;
    posX          = 1300;
    posY          = 168;
    spriteWidth   = 35;
    spriteHeight  = 38;
    awake         = false;
    defeated      = false;

    // For other stages, the image is loaded lazily by render on first draw.
    if (stage == 1) {
      loadImage();
    }
  }

  /**
   * Draws and animates the boss for the current frame.
   *
   * <p>If health drops to 0 and the boss is not already dying (state 3),
   * resets {@code frame} and starts the death animation.
   *
   * @param g the current screen's {@link Graphics} context
   */
  public final void render(Graphics g) {
    // Lazy-load the boss image if it has not been loaded yet
    if (this.bossImage == null) {
      loadImage();
    }

    // Transition to death state once health is exhausted
    if (health <= 0 && state != 3) {
      // The state != 3 check keeps frame from being reset on every call once dying has begun.
      frame = 0;
      state = 3;
    }

    // Movement runs before drawing, so the jump pose is drawn at the updated position. It may also
    // switch the state to 1 in this same call.
    moveRandomly();

    switch (state) {

      // --------------------------------------------------------------------
      case 0: // Jump
        System.out.println("3**************");
        // facingLeft is not recomputed while jumping; it keeps the value last set in state 1 or 2.
        if (!facingLeft) {
          game.drawImageDirectFromBytes(g, bossImage, posX, posY, frames[0], 36);
        } else {
          game.drawImageFromBytes(g, bossImage, posX, posY, frames[0], 36);
        }
        frame++;
        break;

      // --------------------------------------------------------------------
      case 1: // Attack — cycles through animSequence
        System.out.println("5**************");

        // Recompute facing direction each frame
        facingLeft = posX - game.player.x > 0;

        // Sprite size is kept in step with the pose being drawn this frame.
        spriteWidth  = frames[animSequence[frame]][2];
        spriteHeight = frames[animSequence[frame]][3];

        if (!facingLeft) {
          game.drawImageDirectFromBytes(g, bossImage, posX, posY,
            frames[animSequence[frame]], 36);
        } else {
          // Apply per-pose horizontal alignment offset when facing left
          int alignOffset;
          // Shifts by pose when facing left: pose 0 is drawn at posX−6, pose 1 at posX−15, pose 2
          // at posX−17.
          if (animSequence[frame] == 1) {
            alignOffset = -15;
          } else if (animSequence[frame] == 0) {
            alignOffset = -6;
          } else if (animSequence[frame] == 2) {
            alignOffset = -17;
          } else {
            alignOffset = 0;
          }
          game.drawImageFromBytes(g, bossImage, posX + alignOffset, posY,
            frames[animSequence[frame]], 36);

          // Mid-animation forward step
          if (frame == 9) {
            // Only a left-facing boss steps forward, by 3 px.
            posX -= 3;
          }
        }

        if (++frame >= animSequence.length) {
          frame  = 0;
          // Randomly switch to idle
          if (game.random.nextInt() % 2 == 1) {
            state = 2;
          }
        }

        // Advance once more, wrapping to 0 at the end of the sequence
        if (frame + 1 >= animSequence.length) {
          frame = 0;
        } else {
          frame++;
        }
        break;

      // --------------------------------------------------------------------
      case 2: // Idle
        facingLeft   = posX - game.player.x > 0;
        spriteWidth  = frames[0][2];
        spriteHeight = frames[0][3];

        if (!facingLeft) {
          game.drawImageDirectFromBytes(g, bossImage, posX, posY,
            frames[0], 36);
        } else {
          game.drawImageFromBytes(g, bossImage, posX, posY,
            frames[0], 36);
        }

        if (++frame > 12 + Math.abs(game.random.nextInt() % 10)) {
          frame = 0;
          state = 0;
        }
        break;

      // --------------------------------------------------------------------
      case 3: // Death — emits effects for 10 frames
        System.out.println("1**************");

        // During the first 5 death frames, the boss is lifted to y = 120 and drawn; after that,
        // only effects appear.
        if (frame < 5) {
          posY = 120;

          if (!facingLeft) {
            game.drawImageDirectFromBytes(g, bossImage, posX, posY,
              frames[0], 36);
          } else {
            game.drawImageFromBytes(g, bossImage, posX, posY,
              frames[0], 36);
          }
        }

        // Emit effects around the boss while dying
        if (frame < 10) {
          // nextInt() % 10 lies in −9..9, so effects land at posX+1..posX+19 and posY−24..posY−6.
          game.addEffect(
            posX + 10 + game.random.nextInt() % 10,
            posY - 15 + game.random.nextInt() % 10);
        }

        if (frame >= 10) {
          // Set from frame 10 onward and never cleared here; only reset() clears it.
          defeated = true;
        }

        frame++;
        break;
    }
  }

  // -----------------------------------------------------------------------
  // Private helpers
  // -----------------------------------------------------------------------

  /**
   * Loads the boss sprite sheet from the JAR.
   */
  private void loadImage() {
    bossImage = GameLevel.loadImage("/res/boss.png");
  }


  /**
   * Moves the boss during the jump state (state 0) with a random horizontal
   * step. Called at the top of {@link #render} each frame.
   */
  private void moveRandomly() {
    switch (state) {
      case 0:
        if (frame == 0) {
          System.out.println("1**************");
          Math.abs(game.random.nextInt() % 176);
        }

        // Rise in the first 10 frames, then fall
        if (frame < 10) {
          if (!facingLeft) {
            // Horizontal step is 7 + (−4..4), i.e. 3–11 px per frame.
            posX += 7 + game.random.nextInt() % 5;
          } else {
            posX -= 7 + game.random.nextInt() % 5;
          }
          // Frames 0–9 rise 7 px each (70 px); frames 10–19 fall the same 70 px, so posY ends
          // where the jump began.
          posY -= 7;
        } else {
          if (!facingLeft) {
            posX += 7 + game.random.nextInt() % 5;
          } else {
            posX -= 7 + game.random.nextInt() % 5;
          }
          posY += 7;
        }

        // At frame 19, the jump ends and the state becomes attack. The render call that follows
        // draws the first attack pose in this same call.
        if (frame > 18) {
          frame = 0;
          state = 1; // switch to attack once the jump is done
        }
        break;
    }
  }
}
