/*
 * Runs the game's screens as a state machine: the state byte picks which draw routine paint runs
 * each frame and how keyPressed handles a key. Timed screens (splash, loading, wipes, game over,
 * credits, thanks) move themselves forward by counting frames in the shared counter inside their
 * draw routine, then switching state. Because counter is shared, each transition sets it to a
 * known value, usually 0. Gameplay drawing and player input go to the GameLevel built in the
 * constructor. Moving between screens drops images and clears level data so memory can be
 * reclaimed, and the draw routines reload images when they find them null.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import src.GameMIDlet;

/**
 * Screen positions assume a 176×208 display: fillScreen, drawText and the centre x of 88 are fixed
 * values and do not read gameWidth or gameHeight.
 */
public final class GameCanvas extends FullCanvas {

    public GameLevel level;
    public int slideStep = 0; // 菜单滑入动画进度（0-10，用于drawMenuPanel）
    public boolean inputEnabled = true; // 是否允许处理游戏菜单按键（动画中禁止）
    /**
     * Starting in STATE_SPLASH makes the first paint load the first splash image while counter is
     * still 0.
     */
    public byte state = STATE_SPLASH;
    /**
     * Incremented only after a gameplay frame is painted, so splash, menus, wipes and pauses are
     * not counted.
     */
    public long frameCount = 0L;
    /**
     * Only 0 and 1 occur: the closing wipe moves 0 to 1, and both starting a game and finishing
     * the credits set it back to 0.
     */
    public byte levelIndex = 0; // 读取时加载的关卡编号
    public int gameWidth = 176; // 屏幕宽
    public int gameHeight = 208; // 屏幕高
    public byte mode = 0;

    public Image splashImage;
    public Image titleImage;
    public Image menuImage;
    public Image cursorIcon;
    public Image pressAnyKeyImage;
    public short counter = 0; // 当前状态的计数：菜单选中项、帮助页码或帧计时
    public String[] endingLines;
    public String[] menuItems;
    /**
     * Set true only when the left soft key opens the pause menu during play, and cleared on
     * returning to the main menu. Help and About read it to choose the state they return to, and
     * drawMenuPanel reads it to choose the row overlays.
     */
    public boolean continueAvailable = false; // 暂停时可继续游戏为true
    public int pageCount; // 帮助界面总页数（每页6行）
    /**
     * This class writes it only in drawMenuPanel, where it becomes false. slideStep is never set
     * back to 0 here either, so the slide-in plays once, the first time a menu panel is drawn.
     */
    public boolean redrawMenu = true; // 为true时播放菜单滑入动画
    public String[] aboutLines;

    /**
     * The values have gaps. A state missing from paint's switch draws nothing, and one missing
     * from keyPressed ignores keys.
     */
    private static final byte STATE_SPLASH = 0;
    private static final byte STATE_PRESS_ANY_KEY = 2;
    static final byte STATE_MAIN_MENU = 4;
    static final byte STATE_PAUSE_MENU = 5;
    private static final byte STATE_HELP = 7;
    private static final byte STATE_ABOUT = 8;
    private static final byte STATE_GAMEPLAY = 9;
    private static final byte STATE_GAME_OVER = 10;
    static final byte STATE_CLOSING = 12;
    private static final byte STATE_OPENING = 13;
    private static final byte STATE_PAUSED = 18;
    private static final byte STATE_LOADING = 19;
    private static final byte STATE_THANK_YOU = 20;
    private static final byte STATE_CREDITS = 21;

    /**
     * Drops image references so the garbage collector can free them. menuImage, cursorIcon,
     * splashImage and pressAnyKeyImage are reloaded when found null, but titleImage is loaded only
     * in drawSplash.
     */
    private void releaseImages() {
        this.splashImage = null;
        this.menuImage = null;
        this.cursorIcon = null;
        this.pressAnyKeyImage = null;
        this.titleImage = null;
    }
    public GameCanvas() {
        // The level must exist before the first paint or key event, because paint, keyPressed and
        // keyReleased use it without a null check.
        this.level = new GameLevel(this);
    }

    /**
     * The platform calls this when the canvas leaves the display. Switching from gameplay to
     * paused means only the right soft key (-7) resumes play; any other state is left unchanged.
     */
    public final void hideNotify() {
        if(this.state == STATE_GAMEPLAY){
            state = STATE_PAUSED;
        }
    }

    public final void showNotify() {
    }

    /**
     * Scrolls the ending text upward by 2 pixels per frame. Line i sits at y = 188 - counter +
     * 20i, so the block starts near the bottom and rises.
     */
    private void drawCredits(Graphics g) {
        g.setColor(16777215);
        if (endingLines == null) {
            endingLines = new String[]{"恶灵被击退了", "被恶灵奴役的", "灵魂得到往生", "孔雀再一次完", "成了他神圣的", "使命                  ", "", "",
             "程序自动退出"};
        }
        // With 9 lines the test is 368 - counter > 0. Entering from the closing wipe, counter
        // starts at 1 and takes odd values 1 to 367, giving 184 scrolling frames before the
        // release branch runs.
        if (188 - counter + endingLines.length * 20 > 0) {
            for (int i = 0; i < endingLines.length; ++i) {
                g.drawString(endingLines[i], 88, 188 - counter + 20 * i, 17);
            }
            counter += 2;
        } else {
            // Resets the run for a possible new game and frees the background and enemy data
            // before the thanks screen, which quits the application.
            levelIndex = 0;
            counter = 0;
            endingLines = null;
            // 清理资源并进入结束画面
            level.background.release();
            level.enemies = null;
            System.gc();
            state = STATE_THANK_YOU;
        }
        // The black band is filled after the text, so lines scrolled above y = 30 are hidden under
        // it.
        g.setColor(0);
        g.fillRect(0, 0, gameWidth, 30);
    }

    /**
     * Prints total and free heap on every repaint, then draws only the current state. Each case
     * returns, so exactly one screen is drawn per call.
     */
    public final void paint(Graphics g) {
        System.out.println(Runtime.getRuntime().totalMemory());
        System.out.println("free:             " + Runtime.getRuntime().freeMemory());

        switch (this.state) {
            case STATE_SPLASH: {
                fillScreen(g, 0xFFFFFF);
                drawSplash(g);
                return;
            }
            case STATE_PRESS_ANY_KEY: {
                // "请按任意键"界面：显示标题图，等待任意键
                drawPressAnyKey(g);
                return;
            }
            case STATE_MAIN_MENU: {
                fillScreen(g, 0x777874);
                drawMainMenu(g);
                return;
            }
            case STATE_LOADING: {
                fillScreen(g, 0);
                drawLoading(g);
                return;
            }
            case STATE_GAMEPLAY: {
                level.paint(g);
                this.frameCount++;

                return;
            }
            case STATE_OPENING: {
                drawOpeningWipe(g);
                return;
            }
            case STATE_CLOSING: {
                drawClosingWipe(g);
                return;
            }
            case STATE_GAME_OVER: {
                fillScreen(g, 0);
                drawGameOver(g);
                return;
            }
            case STATE_CREDITS: {
                fillScreen(g, 0);
                drawCredits(g);
                return;
            }
            case STATE_PAUSED: {
                // Nothing is cleared first, so only the text is drawn over whatever the Graphics
                // already holds.
                drawText(g, "暂停", 88, 104);
                return;
            }
            case STATE_PAUSE_MENU: {
                drawPauseMenu(g);
                return;
            }
            case STATE_ABOUT: {
                fillScreen(g, 0x777874);
                drawAbout(g);
                return;
            }
            case STATE_HELP: {
                fillScreen(g, 0x777874);
                drawHelp(g);
                return;
            }
            case STATE_THANK_YOU: {
                fillScreen(g, 0);
                drawThanks(g);
                return;
            }
        }
    }

    /**
     * Only the states listed react to keys. In splash, loading, wipes, credits and thanks, presses
     * are ignored.
     */
    public final void keyPressed(int keyCode) {
        switch (this.state) {
            case STATE_PRESS_ANY_KEY: {

                // Any key leaves this screen. counter 0 puts the menu cursor on the first row.
                titleImage = null; // 释放标题图
                counter = 0; // 重置菜单选择
                state = STATE_MAIN_MENU;
                return;
            }
            case STATE_MAIN_MENU: {
                // drawMenuPanel sets inputEnabled false while the panel slides in, so presses made
                // during the animation are dropped rather than queued.
                if (!this.inputEnabled) {
                    return;
                }
                // 开机后的主菜单：上下选择，确认进入
                switch (keyCode) {
                    // -6/-7 are the left/right soft keys, -5 is select and -1..-4 are the
                    // up/down/left/right arrows.
                    case -6:
                    case -5:
                    case KEY_NUM5: {
                        // 确认
                        menuItems = null; // 重置菜单缓存
                        // Here counter is the selected row, 0 to 3, kept in range by the
                        // wrap-around moves below.
                        switch (this.counter) {
                            case 0: {
                                // 开始游戏
                                levelIndex = 0;
                                // Starting a game frees the menu and title images and the text
                                // arrays before loading. counter is already 0, so drawLoading
                                // shows its text for one frame before loading level 0.
                                releaseImages();
                                aboutLines = null;
                                this.endingLines = null;
                                System.gc();
                                this.state = GameCanvas.STATE_LOADING; // 进入加载
                                return;
                            }
                            case 1: {
                                this.counter = 0;
                                this.state = STATE_HELP;
                                return;
                            }
                            case 2: {
                                this.state = STATE_ABOUT;
                                return;
                            }
                            case 3: {
                                this.state = GameCanvas.STATE_THANK_YOU; // 结束
                                return;
                            }
                        }
                        // Reached only if counter holds a value outside 0 to 3.
                        this.counter = 0;
                        return;
                    }
                    case -2: {
                        // 下移
                        this.counter = this.counter + 1 > 3 ? 0 : (short)(counter + 1);
                        return;
                    }
                    case -1: {
                        // 上移
                        this.counter = this.counter - 1 < 0 ? 3 : (short)(this.counter - 1);
                        return;
                    }
                }
                return;
            }
            // Rows 0 and 2 mean resume and back-to-main-menu here, which is why drawMenuPanel
            // overlays those two rows when continueAvailable is set.
            case STATE_PAUSE_MENU: {
                switch (keyCode) {
                    case -6:
                    case -5:
                    case KEY_NUM5: {
                        // 确认
                        menuItems = null; // 重置菜单缓存
                        switch (this.counter) {
                            // Resuming keeps the level as it is and only frees menu images and
                            // text, so play continues where it paused.
                            case 0: {
                                this.releaseImages();
                                aboutLines = null;
                                this.endingLines = null;
                                System.gc();
                                this.counter = 0;
                                this.state = STATE_GAMEPLAY;
                                return;
                            }
                            case 1: {
                                // 帮助
                                this.counter = 0;
                                this.state = GameCanvas.STATE_HELP;
                                return;
                            }
                            // Leaving to the main menu disposes the level and zeroes the camera.
                            // Clearing continueAvailable makes later Help and About screens return
                            // to the main menu.
                            case 2:{
                                this.continueAvailable = false;
                                this.counter = 0;
                                level.cameraX = 0;
                                level.cameraY = 0;
                                level.dispose();
                                this.state = STATE_MAIN_MENU;
                                return;
                            }
                            case 3: {
                                this.state = GameCanvas.STATE_THANK_YOU; // 结束
                                return;
                            }
                        }
                        return;
                    }
                    case -2: {
                        // 下移
                        this.counter = this.counter + 1 > 3 ? 0 : (short)(counter + 1);
                        return;
                    }
                    case -1: {
                        // 上移
                        this.counter = this.counter - 1 < 0 ? 3 : (short)(this.counter - 1);
                        return;
                    }
                }
                return;
            }
            // counter is the page index. Its upper bound pageCount is computed in drawHelp, so
            // until help has been painted once, pageCount is 0 and right does nothing.
            case STATE_HELP: {
                switch (keyCode) {
                    case -3: {
                        // 上页
                        if (this.counter > 0) {
                            this.counter--;
                        }
                        return;
                    }
                    case -4: {
                        if (this.counter < pageCount - 1) {
                            this.counter++;
                        }
                        // 下页
                        return;
                    }
                    case -5:
                    case -6:
                    case -7:
                    case KEY_NUM5:// 确认 退出
                        menuItems = null; // 重置菜单缓存
                        this.counter = 0;
                        // Returns to the pause menu while a game is suspended, otherwise to the
                        // main menu, with the cursor reset to row 0.
                        if (continueAvailable) {
                            this.state = STATE_PAUSE_MENU;
                        } else {
                            this.state = STATE_MAIN_MENU;
                        }
                        return;
                }
                return;
            }
            // counter is not reset here, so on return the menu cursor stays on row 2, the About
            // entry.
            case STATE_ABOUT: {
                switch (keyCode) {
                    case -5:
                    case -6:
                    case KEY_NUM5: // 确认 退出
                        if (continueAvailable) {
                            this.state = STATE_PAUSE_MENU;
                        } else {
                            this.state = STATE_MAIN_MENU;
                        }
                        return;
                    case -7:
                        if (continueAvailable) {
                            this.state = STATE_PAUSE_MENU;
                        } else {
                            this.state = STATE_MAIN_MENU;
                        }
                        return;
                }
                return;
            }
            case STATE_GAMEPLAY: {
                // 游戏内：左软键 = 菜单；右软键 = 暂停；移动键正常
                this.level.player.handleKey(keyCode);
                switch (keyCode) {
                    case -6: {
                        // 左软键打开暂停菜单
                        this.continueAvailable = true; // 可以继续
                        this.state = STATE_PAUSE_MENU;
                        return;
                    }
                    case -7: {
                        // 右软键 = 暂停
                        this.state = STATE_PAUSED;
                        return;
                    }
                }
                return;
            }
            case STATE_PAUSED: {
                switch (keyCode) {
                    // Only the right soft key resumes; every other key is ignored while paused.
                    case -7: {
                        // 继续
                        this.state = GameCanvas.STATE_GAMEPLAY;
                        return;
                    }
                }
                return;
            }
            // The select key or left soft key returns to the menu at once. Otherwise drawGameOver
            // switches by itself after its frame count.
            case STATE_GAME_OVER: {
                switch (keyCode) {
                    case -6:
                    case -5: {
                        // 返回主菜单
                        titleImage = null; // 释放标题图
                        continueAvailable = false;
                        counter = 0;
                        state = STATE_MAIN_MENU;
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * keyHeld is cleared in every state, so a key released during a menu or wipe does not leave
     * the player marked as held. The full release handler runs only during play.
     */
    public final void keyReleased(int keyCode) {
        // 按键释放：清除按住标记，游戏中通知玩家
        level.player.keyHeld = false;
        if (this.state == STATE_GAMEPLAY) {
            this.level.player.onKeyReleased();
        }
    }

    /**
     * The drawString anchor 0 is treated as TOP|LEFT, so the prompt starts at (40, 180).
     */
    private void drawPressAnyKey(Graphics g) {
        if (pressAnyKeyImage == null) {
            pressAnyKeyImage = GameLevel.loadImage("/res/opren.png");
        }
        this.level.drawImage(g, titleImage, 0, 0, 20);
        this.level.drawImage(g, pressAnyKeyImage, 0, gameHeight, 36);
        g.setColor(255, 0, 0);
        g.drawString("请按任意键开始", 40, 180, 0);
    }

    /**
     * Shows the first image for 9 frames (counter 1 to 9). After that, counter rises by 2 per
     * frame through the second increment, so the second image shows while counter is 11, 13 … 23
     * and one last time at 25.
     */
    private void drawSplash(Graphics g) {
        // 依次显示两张启动图，然后进入"请按任意键"
        if (counter == 0) {
            this.splashImage = GameLevel.loadImage("/res/sp1.png");
        }
        counter++;
        if (counter < 10) {
            this.level.drawImage(g, splashImage, 0, 0, 20);
            return;
        }
        if (counter == 10) {
            splashImage = null;
            splashImage = GameLevel.loadImage("/res/sp2.png");
        }
        // This second increment is also reached on the frame where counter first hits 10, which is
        // why the second phase uses odd values.
        counter++;
        if (counter < 25) {
            this.level.drawImage(g, splashImage, 0, 0, 20);
            return;
        }
        // The final frame still draws the second image, then loads both title-screen images before
        // switching.
        this.level.drawImage(g, splashImage, 0, 0, 20);
        splashImage = null;
        titleImage = GameLevel.loadImage("/res/op.png"); // 加载标题图供"请按任意键"用
        pressAnyKeyImage = GameLevel.loadImage("/res/opren.png");
        this.state = STATE_PRESS_ANY_KEY;
        this.counter = 0;
    }

    /**
     * Disposes the level on every frame, then quits once counter passes 10. From the menu's exit
     * row counter is 3, so quitting comes on the 8th frame; after the credits it starts at 0 and
     * takes 11 frames.
     */
    private void drawThanks(Graphics g) {
        this.level.dispose();
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        counter++;
        if (counter > 10) {
            GameMIDlet.quit();
            return;
        }
        drawText(g, "感谢使用", 88, 84);
        drawText(g, "蓝鲸互动无线产品", 88, 118);
    }

    /**
     * Entered from the closing wipe, counter is already 1, so level 1 loads on the first loading
     * frame before any text is shown.
     */
    private void drawLoading(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Frame 1 only draws "读取……". The level loads on frame 2, so the text is already on screen
        // during the load. Frame 3 starts the opening wipe.
        if (counter == 1) {
            this.level.loadLevel(this.levelIndex);
        }
        counter++;
        // After the third frame counter returns to 0, which the opening wipe needs to start with
        // full-width bars.
        if (counter > 2) {
            counter = 0;
            state = GameCanvas.STATE_OPENING;
            return;
        }
        drawText(g, "读取……", 88, 104);
    }

    private void drawPauseMenu(Graphics g) {
        // 暂停菜单背景
        g.fillRect(0, 0, gameWidth, gameHeight);
        drawMenuPanel(g);
    }

    /**
     * Only ever called in STATE_MAIN_MENU, so the camera is zeroed on every main-menu frame.
     */
    private void drawMainMenu(Graphics g) {
        if (this.state == STATE_MAIN_MENU) {
            this.level.cameraX = 0;
            this.level.cameraY = 0;
        }
        if (menuItems == null) {
            menuItems = new String[]{(this.state == STATE_PAUSE_MENU ? "继续游戏" : "开始游戏"), "帮助", (this.state == STATE_PAUSE_MENU ? "返回菜单" : "关于"), "退出游戏"};
        }
        drawMenuPanel(g);
    }

    /**
     * Every frame redraws the whole page from a fixed list of 30 lines: 17 lines of story, then
     * the key list.
     */
    private void drawHelp(Graphics g) {
        g.setClip(0, 0, gameWidth, gameHeight);
        String[] items = {"    故事背景    ",
                "孔雀表面上是一个普", "通的少年，在寺院修    ", "行，其实他是位法术    ",
                "高强的服魔师孔雀明", "王转世。他肩负着降",
                "妖伏魔，解救世人的    ", "重担。黑姬山上出现",
                "了一个恐怖的恶灵，    ", "它的力量一天天增长",
                "山下城镇的居民都被", "恶灵杀害，就连山上    ",
                "神社中的降魔师也无", "法和它抗衡并沦为它",
                "的奴隶。恶灵占据了", "神社只有借助孔雀明",
                "王的力量才能消灭它", "      游戏按键      ",
                "左功能键：弹出菜单", "         /确定    ",
                "右功能键：取消/暂停   ", "普通攻击：按键5    ",
                "法术攻击：按键7    ", "必杀技：  按键9    ",
                "向左前进：按键4    ",
                "向右前进：按键6    ", "向上跳跃：按键2    ",
                "向右跳跃：按键3    ", "向左跳跃：按键1    ",
                "连续按2键可跳得更高 "};
        // 分页（每页6条）
        g.fillRect(0, 0, gameWidth, gameHeight);
        // Rounds up: 30 lines give (29 / 6) + 1 = 5 pages. An exact multiple of 6 does not add an
        // empty page.
        pageCount = (items.length - 1) / 6 + 1;

        if (counter >= pageCount || counter < 0) {
            System.out.println(counter);

            // Wraps an out-of-range page back into range, for example 7 with 5 pages becomes 2.
            counter = (byte)((counter + pageCount) % pageCount);
        }
        int start = counter * 6;
        drawText(g, "游戏帮助", 88, 20);
        g.setColor(0xF0F0FF);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for (int i = 0; i < 6 && start + i < items.length; i++) {
            g.drawString(items[start + i], 88, 40 + i * 21, 17);
        }
        // 翻页指示
        if (counter != 0) {
            // Anchor 40 is BOTTOM|RIGHT, so "<-" ends at the centre line. Anchor 36 below is
            // BOTTOM|LEFT, so "->" starts there, and the two never overlap.
            g.drawString("<-", 88, 195, 40);
        }
        if (counter != pageCount - 1) {
            g.drawString("->", 88, 195, 36);
        }

    }

    /**
     * Draws the menu panel either as one frame of its 10-step slide-in or in its settled form with
     * the cursor. Row labels come from regions of menu.png, not from menuItems.
     */
    private void drawMenuPanel(Graphics g) {
        // 菜单滑入/下拉动画（slideStep 0→满）+ 稳定后调用
        if (this.slideStep < 10 && redrawMenu) {
            if (this.menuImage == null) {
                this.menuImage = GameLevel.loadImage("/res/menu.png");
            }
            this.inputEnabled = false; // 动画中禁止交互
            g.setColor(0);
            g.fillRect(0, 0, gameWidth, gameHeight);
            // 逐帧滑入
            int startY = 130;
            // Per step, the region's sixth argument drops by 13 and its eighth grows by 13: 130
            // and 12 at step 0, 13 and 129 at step 9. Its y grows from 51 to 168, so the panel
            // unrolls downward from the fixed header drawn next.
            this.level.drawImageRegion(g, this.menuImage, 88, 39 + 12 + 13 * slideStep, 0, startY - 13 * slideStep, 100, 13 * slideStep + 12, 33);
            this.level.drawImageRegion(g, this.menuImage, 88, 33, 0, 133, 100, 12, 17);
            ++this.slideStep;
            return;
        }
        // 稳定状态：显示完整菜单
        if (this.menuImage == null) {
            this.menuImage = GameLevel.loadImage("/res/menu.png");
        }
        // Keys are re-enabled only on the first settled frame, one frame after slideStep reaches
        // 10.
        this.inputEnabled = true;
        g.setColor(0);
        g.fillRect(0, 0, gameWidth, gameHeight);
        this.level.drawImageRegion(g, this.menuImage, 88, 33, 0, 133, 100, 12, 17);
        // In the pause menu, two 51×16 pieces are drawn over rows 0 and 2 (y 54 and 107), the rows
        // whose meaning changes to resume and back-to-menu.
        if(!continueAvailable){
            if (this.menuImage == null) {
                this.menuImage = GameLevel.loadImage("/res/menu.png");
            }
            this.level.drawImageRegion(g, this.menuImage, 88, 39 + 6, 0, 16, 103, 129, 17);
        }else{
            if (this.menuImage == null) {
                this.menuImage = GameLevel.loadImage("/res/menu.png");
            }
            this.level.drawImageRegion(g, this.menuImage, 88, 39 + 6, 0, 16, 103, 129, 17);
            this.level.drawImageRegion(g, this.menuImage, 87, 54, 0, 0, 51, 16, 17);
            level.drawImageRegion(g, this.menuImage, 87, 54 + 53, 52, 0, 51, 16, 17);
        }
        // 选择光标
        if (this.cursorIcon == null) {
            this.cursorIcon = GameLevel.loadImage("/res/choseIcon.png");
        }
        // The cursor sits 26 pixels lower per row: y = 52 for row 0, up to 130 for row 3.
        this.level.drawImage(g, this.cursorIcon, 89, 46 + 6 + 26 * this.counter, 17);
        redrawMenu = false;
    }

    /**
     * The text array is built once and kept until starting or resuming a game clears it. Lines are
     * 22 pixels apart from y = 24, so 8 lines end at 178.
     */
    private void drawAbout(Graphics g) {
        if (aboutLines == null) {
            aboutLines = new String[]{"蓝鲸互动有限公司", "客服电话：", "000-00000000",
                    "EMAIL: ", "service@publisher.example", "内容提供:", "远山数码",
                    "软件发展有限公司"};
        }
        g.fillRect(0, 0, gameWidth, gameHeight);
        drawText(g, "关        于", 88, 2);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for (int i = 0; i < aboutLines.length; i++) {
            drawText(g, aboutLines[i], 88, 24 + i * 22);
        }
    }


    /**
     * Disposes the level on every frame. Entered from the closing wipe with counter 1, the text
     * shows for 9 frames and the 10th returns to the main menu.
     */
    private void drawGameOver(Graphics g) {
        // 游戏结束
        level.dispose();
        ++this.counter;
        if (this.counter > 10) {
            this.counter = 0;
            continueAvailable = false;
            this.state = GameCanvas.STATE_MAIN_MENU; // 返回主菜单
            return;
        }
        drawText(g, "游戏结束", 88, 104);
    }

    /**
     * Disposes the level only on the first frame. From then on, black bars close in from both
     * sides, each 4 pixels wider per frame, so at counter 22 the 88-pixel bars meet at the centre.
     */
    private void drawClosingWipe(Graphics g) {
        if (counter == 0) {
            level.dispose();
        }
        g.setColor(0);
        if (counter < 23) {
            // 两侧黑色矩形收口动画
            g.fillRect(0, 0, counter * 4, 416);
            g.fillRect(gameWidth - counter * 4, 0, counter * 10, 416);
        } else {
            counter = 0;
            // A surviving player goes on from stage 0 to stage 1 and from stage 1 to the credits,
            // otherwise to game over. The counter++ below runs after the reset, so the next state
            // starts with counter 1.
            if (this.level.player.health > 0 && levelIndex == 0) {
                levelIndex = 1;
                this.state = STATE_LOADING;
            } else {
                this.state = this.level.player.health > 0 ? GameCanvas.STATE_CREDITS : GameCanvas.STATE_GAME_OVER;
            }
        }
        counter++;
    }

    /**
     * The opposite of the closing wipe: two bars, each 88 - 4*counter wide, part from the centre,
     * shrinking from 88 to 4 pixels over counter 0 to 21. They are drawn at the level camera
     * offset.
     */
    private void drawOpeningWipe(Graphics g) {
        g.setColor(0);
        if (counter < 22) {
            // 两侧黑色矩形收缩动画
            g.fillRect(level.cameraX, level.cameraY, 88 - counter * 4, 416);
            g.fillRect(level.cameraX + 88 + counter * 4, level.cameraY, 88 - counter * 4, 416);
        }

        counter++;
        // 动画完成：进入游戏
        if (counter == 23) {
            state = STATE_GAMEPLAY; // 进入游戏
            counter = 0;
        }
    }

    /**
     * Always fills the fixed 176×208 area, whatever gameWidth and gameHeight hold.
     */
    private static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 176, 208);
    }

    /**
     * Anchor 17 is TOP|HCENTER, so x = 88 centres the text on the 176-pixel screen. The clip is
     * reset after drawing, so a narrower clip set earlier does not carry into later drawing.
     */
    private static void drawText(Graphics g, String text, int x, int y) {
        g.setColor(255, 180, 21);
        g.drawString(text, x, y, 17);
        g.setClip(0, 0, 176, 208);
    }


}
