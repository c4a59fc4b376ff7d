/*
 * Runs the player character of a side-scrolling level as a numbered state machine that advances
 * and draws once per render call. handleKey and onKeyReleased only set state, frame and flags.
 * render then applies combo timing and gravity, moves the player in updateState, draws in
 * drawSprite and moves darts in drawEffects, in that order. The player reads walkability, camera,
 * background and game values from its GameLevel, writes camera and scroll values back to it, and
 * draws through the level's image helpers. reset loads the images and places the player. Setting
 * stateChanged makes the next draw reload the sprite sheet.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player {

    /**
     * One row per sprite index, 21 in all. Each row holds four shorts that go unchanged to the
     * level's draw helpers. Within a group the first value steps by the third, e.g. rows 8 to 11
     * hold 0, 40, 80 and 120, each with a third value of 40.
     */
    public short[][] frameData;

    /**
     * Per-state tick counter. States 0 and 1 use it to index runFrames, and states 10 and 20 use
     * it to index attackFrames. Other states count it toward their timed end.
     */
    public byte frame;
    /**
     * Sprite indexes for running. frame wraps back to 0 after the last one.
     */
    public byte[] runFrames;	        // 4 bytes
    /**
     * Sprite indexes for attack states 10 and 20. Passing the last one returns the player to idle.
     */
    public byte[] attackFrames;			// 4 bytes

    /**
     * Sprite indexes for special state 16, read through castIndex rather than frame. The repeated
     * entries hold a picture for two or three ticks, and the final 20 stays once it is reached.
     */
    public byte[] castFrames;
    

    /**
     * Darts in flight, each an int[5]. drawEffects moves, ages and removes them.
     */
    public Vector effects;

    /**
     * Plain attacks in the current combo. render raises it from pendingAttack up to 3, and at 3
     * the next attack becomes state 20.
     */
    public byte comboCount;

    /**
     * Ticks left in the combo window. Each plain attack sets it to 10, and render decrements it
     * each tick, clearing comboCount when it runs out.
     */
    public byte comboTimer;

    /**
     * Set to 3 on every tick of state 17 and counted down only while idle in state 9.
     */
    public byte cooldown;

    /**
     * Set once state 16 draws and cleared only by reset. While it is true, every drawSprite calls
     * level.processPending.
     */
    public boolean casting;

    /**
     * States as the code uses them: 0/1 run left/right, 9 idle, 4 a one-tick step before a jump or
     * after a landing, 5 rise, 6 and 23 falls after a jump, 22 high rise, 15 gravity fall, 10/20
     * attacks, 21 dart throw, 16 special, 17 pushed back, 11 pose held until key release, 18 hold
     * that turns into a jump on release, 19 sinking until death, 7 death.
     */
    public byte state;

    /**
     * The state that led into state 4, and drawSprite picks the next state from it. 9 starts a
     * rise, while 6 or 15 finish a landing into idle. 18 marks a jump whose timed-out fall hands
     * over to state 15.
     */
    public byte previousState;

    /**
     * Set whenever the next draw needs a fresh sprite sheet. drawSprite reloads the sheet and
     * clears it.
     */
    public boolean stateChanged;
    /**
     * Position in castFrames. The attack key and reset zero it, and drawSprite keeps it at most
     * castFrames.length − 1.
     */
    public byte castIndex;
    /**
     * frameData row drawn on the last draw. State 19 also reads that row's fourth value through
     * it.
     */
    public byte spriteIndex;

    /**
     * Chooses the mirrored draw helper and the sign of every sideways step.
     */
    public boolean facingLeft;

    /**
     * While true, jump states 5, 6 and 23 move only vertically.
     */
    public boolean frozen;

    /**
     * Set by a plain attack and used up by the next render, which counts it into comboCount.
     */
    public boolean pendingAttack;

    /**
     * Level pixels. updateState clamps x to the stage after every move. Falling adds to y, and
     * rising subtracts from it.
     */
    public short x;
    public short y;

    /**
     * When render finds it at 0 or below after drawing, it forces death state 7.
     */
    public byte health;

    /**
     * Starts at 100. A dart costs 10, and the special needs exactly 100 and costs 50.
     */
    public byte energy;

    /**
     * True from any key press until onKeyReleased. render ends running once it is false.
     */
    public boolean keyHeld = false;

    /**
     * Set by key 2 during a rise. The next updateState turns state 5 into 22, and 22 clears the
     * flag when it ends.
     */
    public boolean highJump = false;

    /**
     * Sideways draw nudge for some attack frames when facing left. updateState zeroes it at the
     * start of every tick.
     */
    public byte offsetX;
    public Image sprite;
    public Image dartImage;
    public GameLevel level;

    /**
     * Builds the frame tables and starts idle in state 9. The images, position, health and energy
     * come only from reset.
     */
    public Player(GameLevel gameLevel) {
      
        this.frameData = new short[21][];
        {
            short[] s = new short[4];
            s[2] = 30;
            s[3] = 40;
            this.frameData[0] = s;
        }
        {
            short[] s = new short[4];
            s[0] = 30;
            s[2] = 30;
            s[3] = 40;
            this.frameData[1] = s;
        }
        {
            short[] s = new short[4];
            s[0] = 60;
            s[1] = 7;
            s[2] = 24;
            s[3] = 33;
            this.frameData[2] = s;
        }
        {
            short[] s = new short[4];
            s[0] = 84;
            s[1] = 11;
            s[2] = 26;
            s[3] = 29;
            this.frameData[3] = s;
        }
        {
            short[] s = new short[4];
            s[2] = 35;
            s[3] = 46;
            this.frameData[4] = s;
        }
        {
            short[] s = new short[4];
            s[0] = 35;
            s[2] = 35;
            s[3] = 46;
            this.frameData[5] = s;
        }
        {
            short[] s = new short[4];
            s[0] = 70;
            s[2] = 35;
            s[3] = 46;
            this.frameData[6] = s;
        }
        {
            short[] s = new short[4];
            s[0] = 105;
            s[2] = 35;
            s[3] = 46;
            this.frameData[7] = s;
        }
        {
            short[] s = new short[4];
            s[2] = 40;
            s[3] = 42;
            this.frameData[8] = s;
        }
        {
            short[] s = new short[4];
            s[0] = 40;
            s[2] = 40;
            s[3] = 42;
            this.frameData[9] = s;
        }
        {
            short[] s = new short[4];
            s[0] = 80;
            s[2] = 40;
            s[3] = 42;
            this.frameData[10] = s;
        }
        {
            short[] s = new short[4];
            s[0] = 120;
            s[2] = 40;
            s[3] = 42;
            this.frameData[11] = s;
        }
        {
            short[] s = new short[4];
            s[2] = 35;
            s[3] = 50;
            this.frameData[12] = s;
        }
        {
            short[] s = new short[4];
            s[0] = 35;
            s[2] = 35;
            s[3] = 50;
            this.frameData[13] = s;
        }
        {
            short[] s = new short[4];
            s[0] = 75;
            s[2] = 30;
            s[3] = 50;
            this.frameData[14] = s;
        }
        {
            short[] s = new short[4];
            s[0] = 105;
            s[2] = 35;
            s[3] = 50;
            this.frameData[15] = s;
        }
        {
            short[] s = new short[4];
            s[2] = 42;
            s[3] = 54;
            this.frameData[16] = s;
        }
        {
            short[] s = new short[4];
            s[0] = 42;
            s[2] = 42;
            s[3] = 54;
            this.frameData[17] = s;
        }
        {
            short[] s = new short[4];
            s[0] = 84;
            s[2] = 42;
            s[3] = 54;
            this.frameData[18] = s;
        }
        {
            short[] s = new short[4];
            s[0] = 126;
            s[2] = 42;
            s[3] = 54;
            this.frameData[19] = s;
        }
        {
            short[] s = new short[4];
            s[0] = 168;
            s[2] = 42;
            s[3] = 54;
            this.frameData[20] = s;
        }
        this.frame = 0;
        this.runFrames = new byte[]{
            8, 9, 10, 11
        };
        this.attackFrames = new byte[]{
            4, 5, 6, 7
        };
        this.castFrames = new byte[]{
            16, 16, 17, 18, 18, 19, 19, 20, 20, 20
        };
        this.castIndex = 0;
        this.cooldown = 0;
        this.casting = false;
        this.state = 9;
        this.previousState = 9;
        this.stateChanged = false;
        this.offsetX = 0;
        
        
        this.level = gameLevel;
        this.effects = new Vector();
    }

    /**
     * Drops both image references. The next state change or reset reloads sprite, but only reset
     * reloads dartImage.
     */
    public final void releaseImages() {
        this.sprite = null;
        this.dartImage = null;
    }

    /**
     * Puts the player back at the left edge, idle, with 100 health and 100 energy, and reloads
     * both images.
     */
    public final void reset() {
        this.sprite = GameLevel.loadImage("/res/zhan.png");
        this.dartImage = GameLevel.loadImage("/res/dart.png");
        this.state = 9;
        this.x = 0;

        // Starting height depends on levelIndex: 288 for 0, 168 for 1 and 2. Any other value keeps
        // the previous y.
        switch (this.level.game.levelIndex) {
            case 0:
                this.y = 288; 
                break;
            case 1:
            case 2:
                this.y = 168;
                break;
        }

        this.facingLeft = false;
        this.frozen = false;
        this.pendingAttack = false;
        this.health = 100;
        this.frame = 0;
        this.energy = 100;
        this.comboCount = 0;
        this.comboTimer = 0;
        this.casting = false;
        this.castIndex = 0;
    }

    /**
     * Advances the player one tick and draws it. Drawing runs after movement so the picture
     * matches this tick's position.
     */
    public final void render(Graphics g) {
        // comboTimer runs down every tick, so hits must come within 10 ticks of each other to keep
        // the combo.
        if (--this.comboTimer <= 0) {
            if (this.comboCount != 0) {
                this.comboCount = 0;
            }
        }

        // Example: three quick presses give state 10 each and raise the count to 1, 2 and 3. A
        // fourth press inside the window then gives state 20 and clears the count.
        if (this.comboCount < 3 && this.pendingAttack) {
            this.comboCount++;
            this.pendingAttack = false;
        }

        // Running lasts only while the key is down. The first tick after release returns the
        // player to idle.
        if (!this.keyHeld && (this.state == 0 || this.state == 1)) {
            this.frame = 0;
            this.state = 9;
            this.stateChanged = true;
        }

        // Gravity applies to every state except these, which move vertically themselves or must
        // not be cut short; state 23 falls by itself for its 9 ticks of movement. If the point 12
        // px right and 12 px down is walkable, the player falls 12 px into state 15. The camera
        // follows only after the first 20 frames.
        if (!(this.state == 22 || this.state == 5 || this.state == 10 || this.state == 17 || this.state == 7 || this.state == 18 || this.state == 6 || this.state == 23 && this.frame < 9)) {
            if (this.level.isWalkable(this.x + 12, this.y + 12)) {
                this.y += 12;
                if (this.level.game.frameCount > 20) {
                    this.level.cameraY += 12;
                }

                this.state = 15;
                this.stateChanged = true;
            } else if (this.y / this.level.background.cellHeight * this.level.background.cellHeight < this.y) {
                this.y = (short) (this.y / this.level.background.cellHeight * this.level.background.cellHeight + this.level.background.cellHeight);
                this.frame = 0;
                this.previousState = 15;
                this.state = 4;
                this.stateChanged = true;
            }
        }

        // updateState moves the player, and drawSprite then advances frame and ends timed states.
        // Both see the gravity result above.
        this.updateState();
        this.drawSprite(g);
        this.drawEffects(g);

        // Checked after drawing, so state 7 is first drawn on the next tick, which is also when
        // the game is set to closing.
        if (this.health <= 0) {
            this.state = 7;
            this.stateChanged = true;
        }

    }

    /**
     * Applies this tick's movement for the current state, then clamps x. Frame counting and most
     * state endings happen in drawSprite, which runs right after this.
     */
    private void updateState() {
        this.offsetX = 0;
        switch (this.state) {
            case 0:
                if (GameLevel.isSupported()) {
                    // x moves only when GameLevel.isSupported() is true. The camera and
                    // scrollOffset steps below run either way.
                    this.x -= 6;
                }
                // The camera scrolls left in 6 px steps while the player is within 136 px of it,
                // the camera is not at 0 and the boss is not awake. scrollOffset moves the
                // opposite way.
                if (!this.level.boss.awake) {
                    if (Math.abs(this.level.cameraX - this.x) < 136) {
                        if (this.level.cameraX != 0) {
                            this.level.cameraX -= 6;
                            // Tested after the step, so the step that brings the camera to 0 does
                            // not shift scrollOffset.
                            if (this.level.cameraX > 0) {
                                this.level.background.scrollOffset += 6;
                            }
                        }
                    }
                }
                this.facingLeft = true;
                // Cycles 0 to 3 through runFrames.
                this.frame = this.frame + 1 >= this.runFrames.length ? 0 : (byte) (this.frame + 1);
                break;
            case 1:
                if (GameLevel.isSupported()) {
                    this.x += 6;
                }
                if (Math.abs(this.level.cameraX - this.x) >= 40) {
                    // The camera's right limit is stageSizes[levelIndex][1] × cellWidth − gameWidth,
                    // e.g. 40 × 24 − 176 = 784. It advances once the player is 40 px or more from
                    // cameraX.
                    if (this.level.cameraX != this.level.background.stageSizes[this.level.game.levelIndex][1] * this.level.background.cellWidth - this.level.game.gameWidth) {
                        this.level.cameraX += 6;
                        // Tested after the step, so the step that reaches the right limit leaves
                        // scrollOffset alone.
                        if (this.level.cameraX < this.level.background.stageSizes[this.level.game.levelIndex][1] * this.level.background.cellWidth - this.level.game.gameWidth) {
                            this.level.background.scrollOffset -= 6;
                        }
                    }
                }
                this.facingLeft = false;
                this.frame = this.frame + 1 >= this.runFrames.length ? 0 : (byte) (this.frame + 1);
                break;
            // Held at frame 0 here, and drawSprite picks the next state from previousState.
            case 4:
                this.frame = 0;
                break;
            // Rises 10 px a tick for frames 0 to 4, 50 px in all, drifting 7 px a tick sideways
            // unless frozen. At frame 5 it turns into fall state 6 without a sheet reload, since
            // both states use the same sheet.
            case 5:
                // Checked every tick, so key 2 pressed at any point in the rise switches to state
                // 22. frame carries over and keeps counting toward 22's limit of 9.
                if (this.highJump) {
                    this.state = 22;
                } else {
                    if (this.frame < 5) {
                        if (!this.frozen) {
                            if (!this.facingLeft) {
                                if (GameLevel.isSupported()) {
                                    this.x += 7;
                                }
                                
                            } else if (GameLevel.isSupported()) {
                                this.x -= 7;
                            }
                            
                            
                        }
                        this.y -= 10;
                    }

                    if (this.frame >= 5) {
                        this.frame = 0;
                        this.state = 6;
                    }
                }
                break;
            case 6:
                // Falls 10 px a tick with the same drift while the point below is walkable.
                // Landing off the cell grid snaps y down as in render's gravity check and goes
                // through state 4 to idle.
                if (this.level.isWalkable(this.x + 12, this.y + 10)) {
                    if (this.frame < 6) {
                        if (!this.frozen) {
                            if (!this.facingLeft) {
                                if (GameLevel.isSupported()) {
                                    this.x += 7;
                                }
                            } else if (GameLevel.isSupported()) {
                                this.x -= 7;
                            }
                        }
                        this.y += 10;
                    }
                } else if (this.y / this.level.background.cellHeight * this.level.background.cellHeight < this.y) {
                    this.y = (short) (this.y / this.level.background.cellHeight * this.level.background.cellHeight + this.level.background.cellHeight);
                    this.frame = 0;
                    this.previousState = 6;
                    this.state = 4;
                }

                // The fall is cut off after 6 ticks even in mid-air. After a jump from state 18,
                // it drops 12 px and hands over to gravity state 15, and otherwise it ends through
                // state 4.
                if (this.frame >= 6) {
                    this.frame = 0;
                    if (this.previousState == 18) {
                        this.y += 12;
                        this.state = 15;
                    } else {
                        this.previousState = 6;
                        this.state = 4;
                    }
                    this.stateChanged = true;
                }
                break;
            case 9:
                // Idle marks itself as previousState, so a press of key 2, 1 or 3 that sends it to
                // state 4 goes on into a rise.
                if (this.cooldown > 0) {
                    this.cooldown--;
                }
                this.previousState = 9;
                break;
            case 10:
                // Only this attack is drawn 9 px further left when facing left.
                if (this.facingLeft) {
                    this.offsetX = -9;
                }

                break;
            case 17:
                // Pushes the player 2 px a tick away from the side it faces and keeps cooldown at
                // 3 until drawSprite returns it to idle.
                this.cooldown = 3;
                if (!this.facingLeft) {
                    this.x += -2;
                } else {
                    this.x += 2;
                }
                break;
            case 20:
                // Only the third attack frame, sprite 6, is shifted, by 11 px, when facing left.
                if (this.facingLeft && this.frame == 2) {
                    this.offsetX = -11;
                }
                break;
            case 22:
                // Rises 10 px a tick with no sideways drift until frame reaches 9. It then falls
                // as state 23 and clears highJump.
                if (this.frame < 9) {
                    this.y -= 10;
                }

                if (this.frame >= 9) {
                    this.frame = 0;
                    this.state = 23;
                    this.highJump = false;
                }
                break;
            case 23:
                // Same fall as state 6, but up to 9 ticks of movement and no frame limit. It ends
                // on landing, or by gravity if it is still in the air after those 9 ticks.
                if (this.level.isWalkable(this.x + 12, this.y + 10)) {
                    if (this.frame < 9) {
                        if (!this.frozen) {
                            if (!this.facingLeft) {
                                if (GameLevel.isSupported()) {
                                    this.x += 7;
                                }
                            } else if (GameLevel.isSupported()) {
                                this.x -= 7;
                            }
                            
                        }
                        this.y += 10;
                    }
                } else if (this.y / this.level.background.cellHeight * this.level.background.cellHeight < this.y) {
                    this.y = (short) (this.y / this.level.background.cellHeight * this.level.background.cellHeight + this.level.background.cellHeight);
                    this.frame = 0;
                    this.previousState = 6;
                    this.state = 4;
                }
                break;
        }

        // The right limit uses a fixed 24 rather than cellWidth. A stage 40 columns wide gives a
        // maximum x of 40 × 24 − 20 = 940.
        this.x = (short) Math.max(this.x, 0);
        this.x = (short) Math.min(this.x, this.level.background.stageSizes[this.level.game.levelIndex][1] * 24 - 20);
    }

    /**
     * Each tick, draws, moves and ages every dart in effects. Types other than 0 and 2 are neither
     * drawn nor moved.
     */
    private void drawEffects(Graphics g) {
        for (int i = 0; i < this.effects.size(); i++) {
            int[] effect = (int[]) this.effects.elementAt(i);
            switch (effect[2]) {
                case 0:
                case 2:
                    // Direction 1 uses the normal draw helper and 0 the mirrored one. Odd and even
                    // ages alternate between the image region starting at 0 and the one starting
                    // at 20.
                    if (effect[4] == 1) {
                        if (effect[3] % 2 == 0) {
                            this.level.drawImageRegion(g, this.dartImage, effect[0], effect[1], 0, 0, 20, 10, 36);
                        } else {
                            this.level.drawImageRegion(g, this.dartImage, effect[0], effect[1], 20, 0, 20, 10, 36);
                        }
                    } else if (effect[3] % 2 == 0) {
                        this.level.drawImageDirectRegion(g, this.dartImage, effect[0], effect[1], 0, 0, 20, 10, 36);
                    } else {
                        this.level.drawImageDirectRegion(g, this.dartImage, effect[0], effect[1], 20, 0, 20, 10, 36);
                    }

                    // Moves 10 px a tick in its direction.
                    if (effect[4] == 0) {
                        effect[0] -= 10;
                    } else {
                        effect[0] += 10;
                    }
                    effect[3]++;
                    // Removed after 16 draws, ages 0 to 15, which is 160 px of travel. The i--
                    // keeps the loop from skipping the element that moves into slot i.
                    if (effect[3] > 15) {
                        this.effects.removeElementAt(i--);
                    }
                    break;
            }

        }

    }

    /**
     * Reloads the sheet after a state change, runs the level's collision check, then draws the
     * frame for the current state, advancing frame and ending timed states.
     */
    private void drawSprite(Graphics g) {
        if (this.stateChanged) {
            // Clearing first means exactly one of the checks below loads a sheet. Every state
            // change reloads, even when the new state uses the same sheet.
            this.sprite = null;
            if ((this.state == 9 || this.state == 11 || this.state == 17) && this.sprite == null) {
                this.sprite = GameLevel.loadImage("/res/zhan.png");
            }
            if (this.state == 16 && this.sprite == null) {
                this.sprite = GameLevel.loadImage("/res/dazhao.png");
            }
            if ((this.state == 0 || this.state == 1) && this.sprite == null) {
                this.sprite = GameLevel.loadImage("/res/pao.png");
            }
            if ((this.state == 4 || this.state == 5 || this.state == 6 || this.state == 7 || this.state == 22 || this.state == 23 || this.state == 15 || this.state == 19 || this.state == 18) && this.sprite == null) {
                this.sprite = GameLevel.loadImage("/res/tiao.png");
            }
            if ((this.state == 10 || this.state == 20 || this.state == 21) && this.sprite == null) {
                this.sprite = GameLevel.loadImage("/res/gongji.png");
            }

            this.stateChanged = false;
        }

        this.level.checkCollisions();

        switch (this.state) {
            case 0:
                this.spriteIndex = this.runFrames[this.frame];
                this.drawFrame(g, this.x, this.y, this.spriteIndex);
                break;
            case 1:
                this.spriteIndex = this.runFrames[this.frame];
                this.drawFrame(g, this.x, this.y, this.spriteIndex);
                break;
            // Lasts one tick. After idle it starts rise 5, and after a fall, 6 or 15, it returns
            // to idle. Keys 1 and 3 reach it with frozen cleared, so their rise drifts sideways.
            case 4:
                this.spriteIndex = 12;
                this.drawFrame(g, this.x, this.y, this.spriteIndex);
                if (this.previousState == 9) {
                    this.frame = 0;
                    this.state = 5;
                    this.stateChanged = true;
                } else if (this.previousState == 6 || this.previousState == 15) {
                    this.frame = 0;
                    this.state = 9;
                    this.stateChanged = true;
                }
                break;
            case 5:
                this.spriteIndex = 13;
                this.drawFrame(g, this.x, this.y, this.spriteIndex);
                this.frame++;
                break;
            case 6:
            case 23:
                this.spriteIndex = 15;
                this.drawFrame(g, this.x, this.y, this.spriteIndex);
                this.frame++;
                break;
            // Death is drawn with the rise picture and sets the game to STATE_CLOSING on every
            // tick it lasts.
            case 7:
                this.spriteIndex = 13;
                this.drawFrame(g, this.x, this.y, this.spriteIndex);
                this.level.game.state = GameCanvas.STATE_CLOSING;
                break;
            case 9:
                this.spriteIndex = 0;
                this.drawFrame(g, this.x, this.y, this.spriteIndex);
                // Zeroed every idle tick, so any state entered from idle starts at frame 0.
                this.frame = 0;
                break;
            case 10:
            case 20:
                this.spriteIndex = this.attackFrames[this.frame];
                this.drawFrame(g, this.x, this.y, this.spriteIndex);
                if (++this.frame >= this.attackFrames.length) {
                    this.frame = 0;
                    this.state = 9;
                    this.stateChanged = true;
                }
                break;
            case 11:
                this.spriteIndex = 3;
                this.drawFrame(g, this.x, this.y, this.spriteIndex);
                break;
            // Used only as a tick counter here, wrapping after 100 so the byte never passes its
            // limit of 127.
            case 15:
                this.spriteIndex = 15;
                this.drawFrame(g, this.x, this.y, this.spriteIndex);
                this.frame++;
                if (this.frame > 100) {
                    this.frame = 0;
                }
                break;
            case 16:
                // Walks castFrames one entry a tick and stops on the last one after 10 ticks. This
                // method never ends state 16, but an attack key press can.
                this.spriteIndex = this.castFrames[this.castIndex];
                this.drawFrame(g, this.x, this.y, this.spriteIndex);
                if (++this.castIndex > this.castFrames.length - 1) {
                    this.castIndex = (byte) (this.castFrames.length - 1);
                }
                this.frame++;
                this.casting = true;
                break;
            case 17:
                if (++this.frame > 3) {
                    // The player returns to idle once frame passes 3. This path does not set
                    // stateChanged, so the sheet stays the same.
                    this.frame = 0;
                    this.state = 9;
                }
                this.spriteIndex = 2;

                this.drawFrame(g, this.x, this.y, this.spriteIndex);
                break;
            case 18:
                this.spriteIndex = 15;
                this.drawFrame(g, this.x, this.y, this.spriteIndex);
                if (++this.frame > 2) {
                    this.frame = 0;
                    this.state = 15;
                    this.stateChanged = true;
                }
                break;
            case 19:
                this.spriteIndex = 15;
                // From frame 0, frame grows by 5 a tick while it stays below frameData[15][3],
                // which is 50. After 10 draws health drops to 0 and the game is set to closing.
                if (this.frameData[this.spriteIndex][3] - this.frame > 0) {
                    this.frame += 5;
                    this.drawFrame(g, this.x, this.y, this.spriteIndex);
                } else {
                    this.health = 0;
                    this.level.game.state = GameCanvas.STATE_CLOSING;
                }
                break;
            case 21:
                this.spriteIndex = 4;
                // handleKey starts the throw at frame 0. On the tick with frame 2, a dart spawns
                // 35 px ahead and 20 px up, sprite 7 is drawn, and the throw ends.
                if (this.frame == 2) {
                    // dart: x, y, type, age, direction (0 = left, 1 = right)
                    int[] dart = new int[]{
                        this.x + (this.facingLeft ? -35 : 35),
                        this.y - 20,
                        0,
                        0,
                        (this.facingLeft ? 0 : 1)
                    };
                    this.effects.addElement(dart);
                    this.spriteIndex = 7;
                }

                this.drawFrame(g, this.x, this.y, this.spriteIndex);
                if (++this.frame > 2) {
                    this.frame = 0;
                    this.state = 9;
                    this.stateChanged = true;
                }
                break;
            case 22:
                // Shows sprite 13 for frames below 5 and 14 after that. Frame advances here, and
                // updateState ends the rise at 9.
                if (this.frame < 5) {
                    this.spriteIndex = 13;
                } else {
                    this.spriteIndex = 14;
                }

                this.drawFrame(g, this.x, this.y, this.spriteIndex);
                this.frame++;
        }

        // casting is cleared only by reset, so once a special has started, processPending runs
        // every tick.
        if (this.casting) {
            this.level.processPending();
        }

    }

    /**
     * Chooses the normal helper when facing right and the mirrored one when facing left, adding
     * offsetX to x.
     */
    private void drawFrame(Graphics g, int x, int y, int frameIndex) {

        if (!this.facingLeft) {
            this.level.drawImageFromShorts(g, this.sprite, x + this.offsetX, y, this.frameData[frameIndex], 36);
        } else {
            this.level.drawImageDirectFromShorts(g, this.sprite, x + this.offsetX, y, this.frameData[frameIndex], 36);
        }
    }

    /**
     * A key release ends held states. State 11 returns to idle. A state-18 hold that has lasted at
     * least a tick becomes a jump away from the side it faced, and its previousState 18 sends a
     * timed-out fall into state 15.
     */
    public final void onKeyReleased() {
        this.keyHeld = false;
        if (this.state == 11) {
            this.state = 9;
        }

        if (this.state == 18) {
            if (this.frame > 0) {
                this.frame = 0;
                this.facingLeft = !this.facingLeft;
                this.previousState = 18;
                this.state = 5;
            }
        }

        // Set on every release, so each release reloads the sheet on the next draw.
        this.stateChanged = true;
    }

    /**
     * Turns a key press into a state change. Running, pose, dart and the 1 and 3 jumps start only
     * from idle. A refused press returns early and leaves state unchanged.
     */
    public final void handleKey(int keyCode) {
        // Set for any key, even one that maps to nothing, and cleared only by onKeyReleased.
        this.keyHeld = true;
        byte nextState;
        // Each action accepts a negative device code or a keypad digit code.
        switch (keyCode) {
            // Attack works from any state, cutting into jumps and falls. With the combo count at 3
            // it gives state 20. An attack that cuts the special short starts its sequence over.
            case -5:
            case Canvas.KEY_NUM5:
                this.castIndex = 0;
                if (this.comboCount == 3) {
                    this.frame = 0;
                    this.state = 20;
                    this.stateChanged = true;
                    this.comboCount = 0;
                } else {
                    // Each plain attack reopens the 10-tick combo window, and pendingAttack lets
                    // render count the hit.
                    this.comboTimer = 10;
                    this.frame = 0;
                    this.state = 10;
                    this.stateChanged = true;
                    this.pendingAttack = true;
                }
                return;
            case -4:
            case Canvas.KEY_NUM6:
                // Starts only from idle. render stops the run when the key is released.
                if (this.state == 9) {
                    this.frame = 0;
                    nextState = 1;
                } else {
                    return;
                }
                break;
            case -3:
            case Canvas.KEY_NUM4:
                if (this.state == 9) {
                    this.frame = 0;
                    nextState = 0;
                } else {
                    return;
                }
                break;
            case -2:
            case Canvas.KEY_NUM8:
                if (this.state == 9) {
                    this.frame = 0;
                    // Pose 11 lasts until onKeyReleased returns it to idle.
                    nextState = 11;
                } else {
                    return;
                }
                break;
            case -1:
            case Canvas.KEY_NUM2:
                // Key 2 sets frozen, so the jump goes straight up. Pressed again while rising in
                // state 5, it sets highJump for the higher rise.
                this.frozen = true;
                // From idle, previousState is 9, so state 4 leads straight into a rise.
                if (this.state == 9) {
                    this.frame = 0;
                    this.state = 4;
                    this.stateChanged = true;
                }

                if (this.state == 5) {
                    this.highJump = true;
                }

                return;
            case Canvas.KEY_NUM1:
                // Facing and frozen change even when the jump is refused, so pressing 1 or 3
                // during a rise turns on drift toward that side at once.
                this.facingLeft = true;
                this.frozen = false;

                if (this.state == 9) {
                    this.frame = 0;
                    nextState = 4;
                } else {
                    return;
                }
                break;
            case Canvas.KEY_NUM3:
                this.facingLeft = false;
                this.frozen = false;
                if (this.state == 9) {
                    this.frame = 0;
                    nextState = 4;
                } else {
                    return;
                }
                break;
            case Canvas.KEY_NUM7:
                // Allows ten darts from full energy: 100, 90, … 0. At 0 the check 0 − 10 ≥ 0
                // fails.
                if (this.state == 9 && this.energy - 10 >= 0) {
                    this.energy -= 10;
                    this.frame = 0;
                    nextState = 21;
                } else {
                    return;
                }
                break;
            case Canvas.KEY_NUM9:
                // Works from any state but needs exactly 100. After one dart leaves 90, the
                // special is out of reach.
                if (this.energy == 100) {
                    this.frame = 0;
                    this.energy -= 50;
                    nextState = 16;
                    break;
                } else {
                    return;
                }
            default:
                return;
        }

        // Reached only through the cases that break, and each of them has already set frame to 0.
        this.state = nextState;
        this.stateChanged = true;
    }
}
