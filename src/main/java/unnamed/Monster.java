/*
 * Enemy objects that move and draw themselves once per tick, plus the shots that some of them
 * fire. Each call to draw runs update, which changes position, facing and state by type, and then
 * drawFrame, which picks a sprite rectangle, draws it and often advances the same timer that
 * update reads. The game reference, the shot list and the shot image are static, so all monsters
 * share them, and the first constructor sets them. init must run before draw, because it sets the
 * type, the position, the hit points and the frame tables. drawShots moves and draws every shot
 * fired by the type 0 and type 5 branch.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Monster {
    /**
     * Frame index chosen by drawFrame on its last call; only drawFrame writes it.
     */
    public byte frame;
    /**
     * Once false, drawFrame draws nothing; the death branches of drawFrame clear it.
     */
    public boolean alive;
    /**
     * Only the type 3 branch of drawFrame reads this, instead of facingLeft, to pick which draw
     * helper to use.
     */
    public boolean mirrored;
    public short x, y;
    /**
     * Small state machine per type. This class moves between 0 and 1 itself, and states 2 and 3
     * only end here (back to 0, or death); nothing in this class sets 2 or 3.
     */
    public byte state;
    public boolean facingLeft;
    /**
     * Shared by every monster and assigned only by the first constructor call that finds it null.
     */
    public static GameLevel game;
    public byte type;
    /**
     * Per-type tables of four-byte rectangles passed to the game's draw helpers, indexed by type.
     * These are instance arrays, so each monster builds its own tables in init.
     */
    public byte[][][] frames = new byte[3][][];
    /**
     * Per-type lists of indices into frames that the timer walks through during state 0 animation.
     */
    public byte[][] frameOrder = new byte[3][];
    public byte hitPoints;
    public byte timer;
    /**
     * Right end of the patrol; the walking branches move between originX - range and originX.
     */
    public short originX;
    public short range;
    /**
     * Horizontal move per tick while a type 2 monster is in state 2; drawFrame sets it to 7 when
     * that state ends.
     */
    public byte stepSize = 8;
    public byte step;
    /**
     * Frame indices for type 2 in state 1; its length also bounds how long state 3 lasts in
     * update.
     */
    public byte[] sequence = new byte[4];
    // each shot is {x, y, 0, 3, direction (0 = left)}
    public static Vector shots;
    public Image sprite;
    public static Image shotImage;

    /**
     * Reads data[0..3] as x, y, type and range. The start x becomes originX, so a patrol only
     * extends to the left of the spawn point; for example x = 100 and range = 40 gives a patrol
     * between about 60 and 100.
     */
    public final void init(short[] data) {
        this.x = data[0];
        this.y = data[1];
        this.state = 0;
        this.timer = 0;
        this.type = (byte) data[2];
        this.range = data[3];
        this.originX = this.x;
        this.facingLeft = false;
        this.mirrored = false;
        this.alive = true;
        // The frame tables are built only when still null, so calling init again on the same
        // object reuses tables that were made earlier.
        switch (this.type) {
            case 0: {
                this.sprite = game.enemyImage;
                if (this.frames[this.type] == null) {
                    byte[][] typeFrames = new byte[2][];
                    typeFrames[0] = new byte[]{0, 0, 32, 44};
                    typeFrames[1] = new byte[]{32, 0, 32, 44};
                    this.frames[this.type] = typeFrames;
                }

                this.hitPoints = 6;
                this.step = 0;
                break;
            }
            case 1: {
                this.sprite = game.enemyImage;
                if (this.frames[this.type] == null) {
                    byte[][] typeFrames = new byte[2][];
                    typeFrames[0] = new byte[]{0, 0, 32, 30};
                    typeFrames[1] = new byte[]{32, 0, 32, 30};
                    this.frames[this.type] = typeFrames;
                }

                this.hitPoints = 4;
                this.step = 2;
                break;
            }
            case 2: {
                this.sprite = game.enemyImage;
                // Attack animation for type 2: drawFrame shows these indices while in state 1.
                this.sequence = new byte[]{3, 3, 4, 4};
                if (this.frameOrder[this.type] == null) {
                    // Ten entries: indices 0 to 4 stay 0 and indices 5 to 9 are set to 1, so the
                    // walk cycle shows frame 0 and then frame 1.
                    byte[] order = new byte[10];
                    order[5] = 1;
                    order[6] = 1;
                    order[7] = 1;
                    order[8] = 1;
                    order[9] = 1;
                    this.frameOrder[this.type] = order;
                }

                if (this.frames[this.type] == null) {
                    byte[][] typeFrames = new byte[6][];
                    typeFrames[0] = new byte[]{0, 0, 20, 40};
                    typeFrames[1] = new byte[]{20, 0, 27, 40};
                    typeFrames[2] = new byte[]{48, 0, 37, 27};
                    typeFrames[3] = new byte[]{0, 40, 24, 40};
                    typeFrames[4] = new byte[]{24, 40, 27, 40};
                    typeFrames[5] = new byte[]{55, 40, 25, 40};
                    this.frames[this.type] = typeFrames;
                }

                this.hitPoints = 5;
                this.step = 1;
            }
        }

    }

    /**
     * Runs one tick of behaviour by type. Types 0 and 5 stand and shoot, while types 1 and 2
     * patrol. It reads the shared player position and never draws.
     */
    private void update() {
        switch (this.type) {
            case 5:
            case 0:
                // In state 0 there is a dead zone: the monster turns left only when the player is
                // more than 20 px to its left, and turns right only when the player is more than
                // 30 px to its right.
                switch (this.state) {
                    case 0:
                        if (Monster.game.player.x < this.x - 20) {
                            this.facingLeft = true;
                        } else if (Monster.game.player.x > this.x + 30) {
                            this.facingLeft = false;
                        }

                        // Timer reaches 31 before the check, so range is tested once every 31
                        // ticks; a player within 176 px horizontally starts state 1.
                        if (++this.timer > 30) {
                            this.timer = 0;
                            int dist = Math.abs(Monster.game.player.x - this.x);
                            if (dist < 176) {
                                this.state = 1;
                            }
                        }
                        break;
                    case 1:
                        // The timer is 0 on entry to state 1, so each attack spawns exactly one
                        // shot. For example, facing left at x = 200 puts the shot at x = 185 and y
                        // - 50; drawShots later draws it 25 px lower.
                        if (this.timer == 0) {
                            int[] shotData = new int[5];
                            shotData[0] = this.x + (this.facingLeft ? -15 : 32);
                            shotData[1] = this.y - 50;
                            shotData[2] = 0;
                            shotData[3] = 3;
                            shotData[4] = this.facingLeft ? 0 : 1;
                            Monster.shots.addElement(shotData);
                        }

                        // State 1 lasts three ticks (timer 0, 1, 2) and then goes back to 0 with
                        // the timer cleared for the next 31-tick wait.
                        if (++this.timer > 2) {
                            this.timer = 0;
                            this.state = 0;
                        }
                        break;
                    case 3:
                        if (++this.timer > 2) {
                            this.timer = 0;
                            this.state = 0;
                        }
                }
                break;
            // The patrol reverses only after stepping past an end. With originX = 100, range = 40
            // and step = 2, it walks left until x drops below 60 (to 58), then walks right until x
            // passes 100.
            case 1:
                switch (this.state) {
                    case 0:
                    case 3:
                        if (this.facingLeft) {
                            if (this.x >= this.originX - this.range) {
                                this.x = (short) (this.x - this.step);
                            } else {
                                this.facingLeft = false;
                            }
                        } else if (this.x <= this.originX) {
                            this.x = (short) (this.x + this.step);
                        } else {
                            this.facingLeft = true;
                        }
                    default:
                }
                break;
            // Type 2 uses the same patrol as type 1, with step 1, and also turns toward the
            // player.
            case 2:
                switch (this.state) {
                    case 0:
                        if (this.facingLeft) {
                            if (this.x >= this.originX - this.range) {
                                this.x = (short) (this.x - this.step);
                            } else {
                                this.facingLeft = false;
                            }
                        } else if (this.x <= this.originX) {
                            this.x = (short) (this.x + this.step);
                        } else {
                            this.facingLeft = true;
                        }

                        // Turns only when the player is in the vertical band from y - 40 to y + 2
                        // and inside the patrol span, which is widened by 25 px on the left.
                        if (Monster.game.player.x < this.x && Monster.game.player.x > this.originX - this.range - 25 && Monster.game.player.y > this.y - 40 && Monster.game.player.y < this.y + 2) {
                            this.facingLeft = true;
                        }

                        if (Monster.game.player.x > this.x && Monster.game.player.x < this.originX && Monster.game.player.y > this.y - 40 && Monster.game.player.y < this.y + 2) {
                            this.facingLeft = false;
                        }

                        // Attacks when the player is in the band and between x - 27 and x + 29.
                        // The timer is reset so that drawFrame starts the sequence at index 0.
                        if (Monster.game.player.x <= this.x + 29 && Monster.game.player.x >= this.x - 27 && Monster.game.player.y > this.y - 40 && Monster.game.player.y < this.y + 2) {
                            this.timer = 0;
                            this.state = 1;
                        }
                        break;
                    case 1:
                        // Keeps facing the player and leaves the attack only at x + 30 or x - 45.
                        // These limits are wider than the entry window, so the monster does not
                        // flicker between states at the edge.
                        if (Monster.game.player.x < this.x) {
                            this.facingLeft = true;
                        } else {
                            this.facingLeft = false;
                        }

                        if (Monster.game.player.x >= this.x + 30 || Monster.game.player.x <= this.x - 45) {
                            this.timer = 0;
                            this.state = 0;
                        }
                        break;
                    // drawFrame advances the timer for this state. Starting at y = 200, the five
                    // ticks (timer 0 to 4) give 188, 176, 184, 192 and 200, and then drawFrame
                    // ends it; x moves stepSize per tick in the player's facing direction.
                    case 2:
                        if (this.timer == 0) {
                            this.y = (short) (this.y - 12);
                        } else if (this.timer == 1) {
                            this.y = (short) (this.y - 12);
                        } else {
                            this.y = (short) (this.y + 8);
                        }

                        if (!Monster.game.player.facingLeft) {
                            this.x += this.stepSize;
                        } else {
                            this.x -= this.stepSize;
                        }
                        break;
                    case 3:
                        if (Monster.game.player.x < this.x) {
                            this.facingLeft = true;
                        } else {
                            this.facingLeft = false;
                        }

                        // Timer counts 1 to 5, and 5 exceeds sequence.length (4), so the state
                        // lasts five ticks before going back to patrol.
                        ++this.timer;
                        if (this.timer > this.sequence.length) {
                            this.timer = 0;
                            this.state = 0;
                        }
                }
        }

    }

    /**
     * One call is one tick. update must come first because drawFrame reads the timer and state
     * that update just set, and then advances them.
     */
    public final void draw(Graphics g) {
        this.update();
        this.drawFrame(g);
    }

    /**
     * Picks the rectangle from type, state and timer, and calls the plain helper or the Direct
     * helper depending on facing. Several branches advance the timer here, so animation speed is
     * tied to draw calls.
     */
    private void drawFrame(Graphics g) {
        if (this.alive) {
            switch (this.type) {
                case 5:
                case 0:
                    switch (this.state) {
                        // Frame 0 is used while idle, and frame 1 is drawn 4 px further right
                        // during the attack and in state 3.
                        case 0:
                            this.frame = 0;
                            if (this.facingLeft) {
                                Monster.game.drawImageFromBytes(g, this.sprite, this.x, this.y, this.frames[this.type][0], 36);
                            } else {
                                Monster.game.drawImageDirectFromBytes(g, this.sprite, this.x, this.y, this.frames[this.type][0], 36);
                            }
                            break;
                        case 1:
                            this.frame = 1;
                            if (this.facingLeft) {
                                Monster.game.drawImageFromBytes(g, this.sprite, this.x + 4, this.y, this.frames[this.type][1], 36);
                            } else {
                                Monster.game.drawImageDirectFromBytes(g, this.sprite, this.x + 4, this.y, this.frames[this.type][1], 36);
                            }
                            break;
                        case 2:
                            // Dying draws nothing this tick: the monster is marked dead and an
                            // effect is added at x + 12.
                            this.alive = false;
                            Monster.game.addEffect(this.x + 12, this.y);
                            break;
                        case 3:
                            this.frame = 1;
                            if (this.facingLeft) {
                                Monster.game.drawImageFromBytes(g, this.sprite, this.x + 4, this.y, this.frames[this.type][1], 36);
                            } else {
                                Monster.game.drawImageDirectFromBytes(g, this.sprite, this.x + 4, this.y, this.frames[this.type][1], 36);
                            }
                    }
                    break;
                case 1:
                    // Types 1 to 4 skip drawing entirely when the outer game mode is 2 or more;
                    // update has already run for this tick.
                    if (Monster.game.game.mode >= 2) {
                        return;
                    }

                    switch (this.state) {
                        case 0:
                        case 3:
                            // The timer alternates 0 and 1 on each draw, so the two walk frames
                            // swap every tick. Afterwards control falls through to the break of
                            // case 1, and state 1 draws nothing.
                            this.frame = this.timer;
                            if (!this.facingLeft) {
                                Monster.game.drawImageDirectFromBytes(g, this.sprite, this.x, this.y, this.frames[this.type][this.timer], 36);
                            } else {
                                Monster.game.drawImageFromBytes(g, this.sprite, this.x, this.y, this.frames[this.type][this.timer], 36);
                            }

                            this.timer = (byte) (this.timer + 1 >= 2 ? 0 : this.timer + 1);
                        case 1:
                            break;
                        case 2:
                            this.alive = false;
                            Monster.game.addEffect(this.x + 12, this.y);
                    }
                    break;
                case 2:
                    if (Monster.game.game.mode >= 2) {
                        return;
                    }

                    switch (this.state) {
                        case 0:
                            int xOff = 0;
                            // Frame 1 is shifted 6 px left only when the monster faces left.
                            if (this.frameOrder[this.type][this.timer] == 1 && this.facingLeft) {
                                xOff = -6;
                            }

                            this.frame = this.frameOrder[this.type][this.timer];
                            if (!this.facingLeft) {
                                Monster.game.drawImageDirectFromBytes(g, this.sprite, this.x, this.y, this.frames[this.type][this.frameOrder[this.type][this.timer]], 36);
                            } else {
                                Monster.game.drawImageFromBytes(g, this.sprite, this.x + xOff, this.y, this.frames[this.type][this.frameOrder[this.type][this.timer]], 36);
                            }

                            // The timer wraps after 8, so indices 0 to 8 of the ten-entry order
                            // are shown: five ticks of frame 0 and then four of frame 1.
                            this.timer = (byte) (this.timer + 1 >= 9 ? 0 : this.timer + 1);
                            break;
                        case 1:
                            // The timer wraps after 2, so this shows sequence[0..2], which gives
                            // frames 3, 3, 4 repeating.
                            this.frame = this.sequence[this.timer];
                            if (!this.facingLeft) {
                                Monster.game.drawImageDirectFromBytes(g, this.sprite, this.x, this.y, this.frames[this.type][this.frame], 36);
                            } else {
                                Monster.game.drawImageFromBytes(g, this.sprite, this.x, this.y, this.frames[this.type][this.frame], 36);
                            }

                            this.timer = (byte) (this.timer + 1 >= 3 ? 0 : this.timer + 1);
                            break;
                        case 2:
                            // Frame 5 is shown for timer 0 to 2 and frame 2 for timer 3 and 4.
                            // When the timer passes 4 the monster is marked dead, which matches
                            // the five-tick rise and fall in update.
                            this.frame = (byte) (this.timer < 3 ? 5 : 2);
                            if (!this.facingLeft) {
                                Monster.game.drawImageDirectFromBytes(g, this.sprite, this.x, this.y, this.frames[this.type][this.frame], 36);
                            } else {
                                Monster.game.drawImageFromBytes(g, this.sprite, this.x, this.y, this.frames[this.type][this.frame], 36);
                            }

                            ++this.timer;
                            if (this.timer > 4) {
                                this.timer = 0;
                                this.stepSize = 7;
                                this.alive = false;
                            }
                            break;
                        case 3:
                            // Holds frame 5; update counts the timer and ends this state.
                            this.frame = 5;
                            if (!this.facingLeft) {
                                Monster.game.drawImageDirectFromBytes(g, this.sprite, this.x, this.y, this.frames[this.type][this.frame], 36);
                            } else {
                                Monster.game.drawImageFromBytes(g, this.sprite, this.x, this.y, this.frames[this.type][this.frame], 36);
                            }
                    }
                    break;
                case 3:
                    if (Monster.game.game.mode >= 2) {
                        return;
                    }

                    switch (this.state) {
                        case 0:
                            // Type 3 walks its order with the timer wrapping at 4 and uses
                            // mirrored for flipping. Afterwards control falls through to the break
                            // of case 1.
                            this.frame = this.frameOrder[this.type][this.timer];
                            if (!this.mirrored) {
                                Monster.game.drawImageDirectFromBytes(g, this.sprite, this.x, this.y, this.frames[this.type][this.frameOrder[this.type][this.timer]], 36);
                            } else {
                                Monster.game.drawImageFromBytes(g, this.sprite, this.x, this.y, this.frames[this.type][this.frameOrder[this.type][this.timer]], 36);
                            }

                            this.timer = (byte) (this.timer + 1 >= 4 ? 0 : this.timer + 1);
                        case 1:
                            break;
                        case 2:
                            // Frame 4 for timer 0 to 2 and frame 5 for 3 to 6; the monster is
                            // marked dead after seven ticks.
                            this.frame = (byte) (this.timer < 3 ? 4 : 5);
                            if (!this.mirrored) {
                                Monster.game.drawImageDirectFromBytes(g, this.sprite, this.x, this.y, this.frames[this.type][this.frame], 36);
                            } else {
                                Monster.game.drawImageFromBytes(g, this.sprite, this.x, this.y, this.frames[this.type][this.frame], 36);
                            }

                            ++this.timer;
                            if (this.timer > 6) {
                                this.timer = 0;
                                this.stepSize = 7;
                                this.alive = false;
                            }
                            break;
                        case 3:
                            this.frame = 4;
                            if (!this.mirrored) {
                                Monster.game.drawImageDirectFromBytes(g, this.sprite, this.x, this.y, this.frames[this.type][this.frame], 36);
                            } else {
                                Monster.game.drawImageFromBytes(g, this.sprite, this.x, this.y, this.frames[this.type][this.frame], 36);
                            }
                    }
                    break;
                case 4:
                    if (Monster.game.game.mode >= 2) {
                        return;
                    }

                    switch (this.state) {
                        case 0:
                        case 3:
                            int xOff = 0;
                            // Frame 2 is shifted 3 px right when the monster faces left.
                            if (this.frameOrder[this.type][this.timer] == 2 && this.facingLeft) {
                                xOff = 3;
                            }

                            this.frame = this.frameOrder[this.type][this.timer];
                            if (!this.facingLeft) {
                                Monster.game.drawImageDirectFromBytes(g, this.sprite, this.x, this.y, this.frames[this.type][this.frameOrder[this.type][this.timer]], 36);
                            } else {
                                Monster.game.drawImageFromBytes(g, this.sprite, this.x + xOff, this.y, this.frames[this.type][this.frameOrder[this.type][this.timer]], 36);
                            }

                            // Wraps at the length of the order table, so the cycle length follows
                            // that table rather than a fixed count.
                            this.timer = (byte) (this.timer + 1 >= this.frameOrder[this.type].length ? 0 : this.timer + 1);
                            break;
                        case 2:
                            // Death adds an effect at x + 5, with no frame drawn this tick.
                            this.alive = false;
                            Monster.game.addEffect(this.x + 5, this.y);
                    }
            }

        }
    }

    /**
     * Moves each shot 8 px per call in its stored direction and draws it 25 px below its stored y.
     * Direction 0 uses the plain helper and any other value uses the Direct helper.
     */
    public static void drawShots(Graphics g) {
        for(int i = 0; i < shots.size(); ++i) {
            int[] shot = (int[]) shots.elementAt(i);
            if (shot[4] == 0) {
                shot[0] -= 8;
                Monster.game.drawImage(g, shotImage, shot[0], shot[1] + 25, 36);
            } else {
                shot[0] += 8;
                Monster.game.drawImageDirect(g, shotImage, shot[0], shot[1] + 25, 36);
            }

            // drop the shot when the player is in state 16 or the shot has left the visible area
            if (Monster.game.player.state == 16 || shot[0] < Monster.game.cameraX - 16 || shot[0] > Monster.game.cameraX + Monster.game.game.gameWidth) {
                // The post-decrement keeps i on the element that removeElementAt shifts into this
                // slot, so that element is not skipped.
                shots.removeElementAt(i--);
            }
        }
    }

    /**
     * Static fields are filled only when null, so the GameLevel passed to the first monster stays
     * shared by all later ones, and the shot image is loaded once.
     */
    public Monster(GameLevel gameLevel) {
        if (Monster.game == null) {
            Monster.game = gameLevel;
        }

        if (Monster.shots == null) {
            Monster.shots = new Vector();
        }

        if (Monster.shotImage == null) {
            Monster.shotImage = GameLevel.loadImage("/res/a.png");
        }

    }
}
