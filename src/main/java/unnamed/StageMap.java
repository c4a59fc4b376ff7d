package unnamed;

import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tile map, decoration images and object positions of the active stage,
 * together with the code that loads and draws them.
 */
public final class StageMap {

  /** Owning game instance. */
  public GameLevel game;

  // -----------------------------------------------------------------------
  // Tile map
  // -----------------------------------------------------------------------

  /**
   * Per-tile index buffer for the currently loaded stage.
   * Value {@code -1} means "no tile".
   */
  public byte[] tileMap;

  /** Reset to 0 when stage 2 is loaded. */
  public short scrollOffset = 0;

  // -----------------------------------------------------------------------
  // Object positions
  // -----------------------------------------------------------------------

  /** Trap positions: {@code {x, y}} per trap placement. */
  public short[][] trapPositions;

  /** Lamp positions: {@code {x, y}} per lamp placement. */
  public short[][] lampPositions;

  /** Fire overlay positions, parallel to {@link #lampPositions}. */
  public short[][] fireSpots;

  /** Additional lamp positions for stage 1. */
  public short[][] lampSlots;

  /**
   * Frame picker for the lamp fire: each byte is an index into
   * {@link #fireFrames}; value 8 means "no fire this frame".
   */
  public byte[] fireFrameMap = {0, 1, 2, 1, 0, 8, 8, 8, 8};

  /** Trap frame sequence: 0 draws the first trap frame, 1 the second. */
  public byte[] trapFrameMap = {1,1,1,1,1,1,1,1,1,1,1,1,1,0,0,0,0,0,0,0,0,0,0,0};

  /** Source rectangles into {@link #fireImage} for each fire pose. */
  public byte[][] fireFrames;

  // -----------------------------------------------------------------------
  // Images
  // -----------------------------------------------------------------------

  /** Background image for the stage (only stage 0 uses one). */
  public Image background;

  /** Tile atlas loaded for the current stage. */
  public Image tileSheet;

  /** Lamp sprite sheet (stage 1). */
  public Image lampImage;

  /** Fire sprite sheet (stage 1, drawn over a lit lamp). */
  public Image fireImage;

  /** Trap sprite sheet. */
  public Image trapImage;

  /** Pre-sliced tile frames produced by {@link #sliceFrames}. */
  public Image[] tileImages;

  // -----------------------------------------------------------------------
  // Runtime flags / counters
  // -----------------------------------------------------------------------

  /** {@code true} while the fire overlay for the current lamp is visible. */
  public boolean fireOn = false;

  /** {@code true} while the traps show their first frame. */
  public boolean trapOpen = false;

  /** Current index into {@link #fireFrameMap}. */
  public short fireIndex = 0;

  /** Current index into {@link #trapFrameMap}. */
  public short trapIndex = 0;

  /** Tile dimensions in pixels. */
  public byte cellWidth  = 24;
  /**
   * Tile drawing and slicing below use the literal 24 rather than these fields, so changing them
   * alone does not change the tile size.
   */
  public byte cellHeight = 24;

  // -----------------------------------------------------------------------
  // Per-stage dimensions  {rows, columns}
  // -----------------------------------------------------------------------

  /** Tile-map grid size for each stage: {@code {nRows, nColumns}}. */
  public short[][] stageSizes = {
    {14, 35},  // stage 0
    { 9, 60},  // stage 1
    { 9, 30},  // stage 2
  };

  // -----------------------------------------------------------------------
  // Constructor
  // -----------------------------------------------------------------------

  /** Creates a StageMap bound to the given level instance. */
  public StageMap(GameLevel game) {
    this.game = game;
  }

  // -----------------------------------------------------------------------
  // Resource management
  // -----------------------------------------------------------------------

  /**
   * Releases all stage images and index arrays so the GC can reclaim them.
   */
  public final void release() {
    lampImage   = null;
    trapImage   = null;
    fireImage   = null;
    tileSheet   = null;
    tileImages  = null;
    tileMap     = null;
    lampPositions = null;
    fireSpots   = null;
    lampSlots   = null;
    trapPositions = null;
    fireFrames  = null;
    background  = null;
  }

  // -----------------------------------------------------------------------
  // Stage loading
  // -----------------------------------------------------------------------

  /**
   * Initialises all assets and layout data for the stage whose index
   * is currently stored in {@code game.game.levelIndex}.
   */
  public final void loadStage() {
    // Any stage number other than 0, 1 or 2 loads nothing and leaves the previous stage's data in
    // place.
    switch (game.game.levelIndex) {

      // ------------------------------------------------------------------
      case 0:
        game.cameraX = 0;
        game.cameraY = 128;

        tileSheet  = GameLevel.loadImage("/res/element_00.png");
        // Slices a 7×5 grid into 35 frames, so every non-empty byte in the stage 0 map must be in
        // 0–34.
        tileImages = sliceFrames(tileSheet, 24, 24, 7, 5);
        // The sliced frames are separate images, so collecting here can reclaim slicing garbage
        // before the background is loaded.
        System.gc();

        background = GameLevel.loadImage("/res/1234.png");

        // Reads 14 × 35 = 490 bytes, sized from stageSizes[0].
        loadMap("/map/stage_0.dat");

        trapImage = GameLevel.loadImage("/res/trap.png");
        // World pixel coordinates; all traps share one animation step taken from trapFrameMap.
        trapPositions = new short[][]{
          {204, 290},
          {610, 290},
          {662, 290},
          {172, 290},
          {362, 290},
        };
        break;

      // ------------------------------------------------------------------
      case 1:
        game.cameraX = 0;
        game.cameraY = 8;

        tileSheet  = GameLevel.loadImage("/res/element_1.png");
        // 5×5 grid gives 25 frames, so stage 1 map bytes must be in 0–24.
        tileImages = sliceFrames(tileSheet, 24, 24, 5, 5);
        // The frames already hold copies of the pixels, so the sheet can be dropped before the
        // lamp and fire sheets are loaded.
        tileSheet  = null;
        System.gc();

        lampImage = GameLevel.loadImage("/res/lamp.png");
        fireImage = GameLevel.loadImage("/res/lampFire.png");

        // Reads 9 × 60 = 540 bytes.
        loadMap("/map/stage_1.dat");

        // Three source frames for the fire sprite: {x, y, width, height}
        fireFrames = new byte[][]{
          {0,  0, 44, 76},
          {44, 0, 44, 76},
          {88, 0, 44, 76},
        };

        trapImage = GameLevel.loadImage("/res/trap.png");
        trapPositions = new short[][]{
          {204,  176},
          {562,  176},
          {1011, 176},
          {1433, 176},
          {1496, 176},
        };

        // Entry i pairs with fireSpots[i]: each fire spot sits 10 px right of and 51 px below its
        // lamp, e.g. lamp (74, 145) gives fire (84, 196).
        lampPositions = new short[][]{
          { 74, 145},
          {360, 145},
          {433, 145},
          {506, 145},
          {1081, 145},
          {1297, 145},
        };

        fireSpots = new short[][]{
          { 84, 196},
          {370, 196},
          {443, 196},
          {516, 196},
          {1091, 196},
          {1307, 196},
        };

        // Slots 0–14 are drawn behind the tiles, 15–34 in front of them.
        lampSlots = new short[35][];
        lampSlots[0]  = new short[]{ 0, 145};
        lampSlots[1]  = new short[]{144, 145};
        lampSlots[2]  = new short[]{216, 145};
        lampSlots[3]  = new short[]{288, 145};
        lampSlots[4]  = new short[]{576, 145};
        lampSlots[5]  = new short[]{648, 145};
        lampSlots[6]  = new short[]{720, 145};
        lampSlots[7]  = new short[]{790, 145};
        lampSlots[8]  = new short[]{864, 145};
        lampSlots[9]  = new short[]{936, 145};
        lampSlots[10] = new short[]{1008, 145};
        lampSlots[11] = new short[]{1152, 145};
        lampSlots[12] = new short[]{1224, 145};
        lampSlots[13] = new short[]{1368, 145};
        lampSlots[14] = new short[]{1440, 145};
        lampSlots[15] = new short[]{ 35, 185};
        lampSlots[16] = new short[]{107, 185};
        lampSlots[17] = new short[]{179, 185};
        lampSlots[18] = new short[]{251, 185};
        lampSlots[19] = new short[]{323, 185};
        lampSlots[20] = new short[]{395, 185};
        lampSlots[21] = new short[]{468, 185};
        lampSlots[22] = new short[]{539, 185};
        lampSlots[23] = new short[]{611, 185};
        lampSlots[24] = new short[]{683, 185};
        lampSlots[25] = new short[]{755, 185};
        lampSlots[26] = new short[]{827, 185};
        lampSlots[27] = new short[]{899, 185};
        lampSlots[28] = new short[]{971, 185};
        lampSlots[29] = new short[]{1041, 185};
        lampSlots[30] = new short[]{1115, 185};
        lampSlots[31] = new short[]{1187, 185};
        lampSlots[32] = new short[]{1259, 185};
        lampSlots[33] = new short[]{1331, 185};
        lampSlots[34] = new short[]{1403, 185};
        break;

      // ------------------------------------------------------------------
      case 2:
        game.cameraX = 0;
        game.cameraY = 8;
        // scrollOffset is cleared only here; loading stages 0 and 1 leaves it unchanged.
        scrollOffset    = 0;

        tileSheet  = GameLevel.loadImage("/res/element_2.png");
        // 2×5 grid gives 10 frames, so stage 2 map bytes must be in 0–9.
        tileImages = sliceFrames(tileSheet, 24, 24, 2, 5);
        tileSheet  = null;

        // Reads 9 × 30 = 270 bytes.
        loadMap("/map/stage_2.dat");
        break;
    }
  }

  // -----------------------------------------------------------------------
  // Scene rendering
  // -----------------------------------------------------------------------

  /**
   * Draws the lamp slots from index 15 onwards (stage 1 only).
   */
  public final void drawForeground(Graphics g) {
    switch (game.game.levelIndex) {
      case 1:
        // lampSlots is filled only by stage 1, which is why only that case touches it; the loop
        // runs over slots 15–34.
        for (int i = 15; i < lampSlots.length; i++) {
          game.drawImageRegion(g, lampImage,
            lampSlots[i][0], lampSlots[i][1], 0, 0, 24, 46, 36);
        }
        break;
    }
  }

  /**
   * Full scene redraw.
   *
   * <p>Draw order:
   * <ol>
   *   <li>Background (stage 0) + tile grid
   *   <li>Traps
   *   <li>Lamp slots 0–14
   *   <li>Lamps (with fire animation near the player)
   * </ol>
   */
  public final void drawScene(Graphics g) {
    // From here on, all coordinates are world pixels. The translation is still in effect when this
    // method returns.
    g.translate(-game.cameraX, -game.cameraY);

    switch (game.game.levelIndex) {

      // ------------------------------------------------------------------
      case 0:
        // Clear the visible area, then draw the scrolling background
        g.setColor(0);
        // Clears a 176×208 pixel area starting at the camera position, in world coordinates.
        g.fillRect(game.cameraX, game.cameraY, game.game.gameWidth, game.game.gameHeight);
        // Parallax: the background lags the camera slightly. The expression is evaluated left to
        // right, e.g. cameraX 600 gives 124·60000/2040 = 3647, then /600 = 6, so x = 594.
        game.drawImage(g, background,
          game.cameraX
            - 124 * (game.cameraX * 100) / 2040 / 600,
          game.cameraY, 20);
        break;
    }

    // -- Tile grid -------------------------------------------------------
    // Top-left tile of the visible viewport (camera → grid offset)
    int tileOriginOffset = game.cameraX / 24
      + game.cameraY / 24 * stageSizes[game.game.levelIndex][1];

    // Walks a 9×9 tile window (216×216 px) starting at the tile under the camera's top-left
    // corner. For example, in stage 1 with camera (100, 8), the window starts at flat index 100/24
    // + 0·60 = 4.
    for (int row = 0; row < 9; row++) {
      int rowStart = tileOriginOffset + row * stageSizes[game.game.levelIndex][1];

      // col is a flat index into tileMap, not a grid column.
      for (int col = rowStart; col < rowStart + 9; col++) {

        // Guard: out-of-bounds or empty tile
        if (col >= tileMap.length || col < 0 || tileMap[col] == -1) continue;

        // World pixel position of this tile
        int tileX = col % stageSizes[game.game.levelIndex][1] * 24;
        // Recovers grid position from the flat index: in stage 1, index 125 is column 5, row 2,
        // giving world position (120, 48).
        int tileY = col / stageSizes[game.game.levelIndex][1] * 24;

        // Culling: skip tiles that are off-screen
        if (!game.isVisible(tileX, tileY, 24, 24, 20)) continue;

        // Anchor 20 is TOP|LEFT. The tileMap value must be below tileImages.length.
        g.drawImage(tileImages[tileMap[col]], tileX, tileY, 20);
      }
    }

    // -- Traps -----------------------------------------------------------
    if (trapImage != null) {
      // Every trap uses the same trapFrameMap entry in a given frame: 13 frames show the second
      // image (source x 36), then 11 show the first (source x 0). trapOpen reflects the last trap
      // drawn.
      for (int i = 0; i < trapPositions.length; i++) {
        if (trapFrameMap[trapIndex] == 0) {
          // First trap frame
          trapOpen = true;
          game.drawImageRegion(g, trapImage,
            trapPositions[i][0], trapPositions[i][1],
            0, 0, 36, 25, 36);
        } else {
          // Second trap frame
          game.drawImageRegion(g, trapImage,
            trapPositions[i][0], trapPositions[i][1],
            36, 0, 36, 25, 36);
          trapOpen = false;
        }
      }

      // Advance the toggle index for the next draw call
      if (++trapIndex >= trapFrameMap.length) {
        // Advances once per drawScene call, not once per trap, so the 24-step cycle is measured in
        // frames.
        trapIndex = 0;
      }
    }

    // -- Lamp slots 0–14 -------------------------------------------------
    if (lampSlots != null) {
      // Slots 0–14 are drawn here, after the tiles and traps. drawForeground draws slots 15–34.
      for (int i = 0; i < 15; i++) {
        game.drawImageRegion(g, lampImage,
          lampSlots[i][0], lampSlots[i][1], 0, 0, 24, 46, 36);
      }
    }

    // -- Lamps + fire animation ------------------------------------------
    if (lampImage != null) {
      for (int i = 0; i < lampPositions.length; i++) {
        // A lamp counts as near when the player is within 40 px horizontally; only those lamps get
        // the lit pose and fire.
        if (Math.abs(game.player.x - lampPositions[i][0]) < 40) {
          // Player is close: draw the lit lamp sprite
          game.drawImageRegion(g, lampImage,
            lampPositions[i][0], lampPositions[i][1], 0, 0, 24, 46, 36);

          System.out.println("indexLampFire:   " + fireIndex);

          // fireFrameMap value 8 means "no fire this frame"
          if (fireFrameMap[fireIndex] != 8) {
            fireOn = true;
            // f is 0–2 and indexes fireFrames. The 9-step map shows fire for 5 steps (0, 1, 2, 1,
            // 0), then none for 4.
            int f = fireFrameMap[fireIndex];
            game.drawImageRegion(g, fireImage,
              fireSpots[i][0], fireSpots[i][1],
              fireFrames[f][0], fireFrames[f][1],
              fireFrames[f][2], fireFrames[f][3], 36);
            System.out.println("ddddddddddddddddffffffffffff");
          } else {
            fireOn = false;
          }

          // Steps once for each near lamp drawn, so two lamps both within range in the same frame
          // advance the fire by two steps.
          if (++fireIndex >= fireFrameMap.length) {
            fireIndex = 0;
          }
        } else {
          // Player is far: draw the second lamp frame
          game.drawImageRegion(g, lampImage,
            lampPositions[i][0], lampPositions[i][1], 24, 0, 24, 46, 36);
        }
      }
    }
  }

  // -----------------------------------------------------------------------
  // Private helpers
  // -----------------------------------------------------------------------

  /**
   * Reads a {@code .dat} tile-map resource from the JAR into {@link #tileMap},
   * sized to the current stage dimensions.
   *
   * @param resourcePath JAR-relative path, e.g. {@code "/map/stage_0.dat"}
   */
  private void loadMap(String resourcePath) {
    // Map size is rows × columns of the current stage, e.g. 14 × 35 = 490 for stage 0.
    int mapSize = stageSizes[game.game.levelIndex][0]
                * stageSizes[game.game.levelIndex][1];
    tileMap = new byte[mapSize];

    byte[] buf = new byte[mapSize];
    DataInputStream in = new DataInputStream(
      getClass().getResourceAsStream(resourcePath));

    try {
      // readFully throws EOFException (an IOException) if the resource is shorter than mapSize.
      // Bytes not read stay 0, which is tile index 0, not the empty value -1.
      in.readFully(buf);
    } catch (IOException e) {
      e.printStackTrace();
    }
    try {
      in.close();
    } catch (IOException e) {
    }

    System.arraycopy(buf, 0, tileMap, 0, mapSize);
    System.gc();
  }

  /**
   * Slices a sprite sheet into equally-sized frames, each drawn into a
   * new transparent image created with {@link DirectUtils#createImage}.
   *
   * @param sheet       source sprite sheet
   * @param frameWidth  width of one frame
   * @param frameHeight height of one frame
   * @param numRows     number of rows in the sheet
   * @param numCols     number of columns in the sheet
   * @return array of {@code numRows × numCols} frame images
   */
  private static Image[] sliceFrames(
      Image sheet, int frameWidth, int frameHeight, int numRows, int numCols) {
    // Frames are stored row-major: index = row·numCols + col. With 7×5, frame 7 is row 1, column
    // 2, taken from sheet pixel (48, 24).
    Image[] frames = new Image[numRows * numCols];

    for (int row = 0; row < numRows; row++) {
      for (int col = 0; col < numCols; col++) {
        // ARGB colour 0 gives a fully transparent frame, so transparent sheet pixels stay
        // transparent.
        frames[row * numCols + col] =
          DirectUtils.createImage(frameWidth, frameHeight, 0);

        Graphics clipGfx = frames[row * numCols + col].getGraphics();
        // Shifting the sheet by the negative frame origin places the wanted frame at (0, 0); the
        // rest falls outside the small image and is clipped.
        clipGfx.drawImage(sheet,
          -col * frameWidth,
          -row * frameHeight,
          20);
      }
    }
    return frames;
  }
}
