/*
 * Runs the play screen of a vertically scrolling game on a full-screen canvas. It loads a level
 * grid into a Board, places the player, enemies and pickups, and during play moves, draws and
 * collision-tests them once per paint. The single value currentState decides what paint shows and
 * how keys, touches and ticks are handled. Full-screen ads sit between states, and pendingState
 * tells onAdFinished whether to return to the menu, show game over or advance a level. A Timer
 * schedules a RepaintTask every 100 ms, onTick runs the short timers for the hit effect, shield
 * and level-up banner, and onEvent moves the player's cell as the board scrolls.
 */
package unnamed;

import com.dortavex.RacingInSea.LevelSelector;
import com.dortavex.RacingInSea.MenuCanvas;
import com.dortavex.RacingInSea.GameText;
import com.dortavex.RacingInSea.ImageFont;
import com.dortavex.RacingInSea.RacingInSea;
import com.dortavex.RacingInSea.Settings;
import com.dortavex.RacingInSea.TextPanel;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import smapps.AdListener;
import smapps.AdManager;

/**
 * Acts as its own command, ad, event and tick listener, and is handed as the listener to the
 * AdManager, the Board and the player. The constructor also stores it in the static instance
 * field, which code that holds no reference can use.
 */
public final class GameCanvas extends Canvas
implements CommandListener, AdListener, EventListener, TickListener, GameCanvas2 {

    /**
     * State codes held in currentState. Paint, the key and pointer handlers and onTick each branch
     * on them, and STATE_AD gives the screen to a full-screen ad until onAdFinished picks the next
     * state.
     */
    private int STATE_MENU = 0;
    private int STATE_PLAYING = 1;
    private int STATE_GAME_OVER = 2;
    private int STATE_AD = 3;
    private int STATE_LEVEL_UP = 4;
    private int STATE_GAME_COMPLETE = 5;
    private int STATE_EXIT = 6;
    private int STATE_TRANSITION = 7;
    /**
     * True until the first key or touch on the menu. While it is true, the intro text panel is
     * shown in place of the level selector.
     */
    private boolean showTitle;
    private TextPanel uiLayer;
    private Font font;
    /**
     * Public and static, so other classes can read and change the screen state. It starts at 0,
     * the menu.
     */
    public static int currentState = 0;
    private Timer timer;
    private Image backgroundImage;
    private Image altBackgroundImage;
    private Image backButtonImage;
    private int screenWidth;
    private int screenHeight;
    private AdManager adManager;
    /**
     * Chooses which of the two scaled backgrounds paint draws in every state that has one. It is
     * set true in the constructor and is not changed anywhere in this class.
     */
    public static boolean useMainBackground;
    private RacingInSea midlet;
    /**
     * Heights of the top and bottom ad strips, read once in the constructor to size the intro
     * panel. Paint and the input handlers ask the AdManager again each time.
     */
    private static int adTopHeight;
    private static int adBottomHeight;
    public static GameCanvas instance;
    private Image gameOverImage;
    private Image levelUpImage;
    private Image gameCompleteImage;
    /**
     * Tells onAdFinished where to go after a full-screen ad: 1 returns to the main menu, 3 saves
     * the high score and shows game over, 4 moves up a level, and 2 does nothing. It is set to -1
     * once handled.
     */
    int pendingState;
    private int score;
    Board board;
    /**
     * The level grid is always indexed levelGrid[row][col], with 200 rows of 8 columns.
     */
    private int mapRows = 200;
    private int mapCols = 8;
    private int[][] levelGrid;
    /**
     * Fixed slot counts for the enemies and pickups arrays. Once every slot is taken, loadLevel
     * skips any further spawn cell of that type.
     */
    private int maxEnemies = 100;
    private int maxPickups = 100;

    /**
     * Indexed by currentLevel - 1, so level 1 reads the first path and level 20 the last. Its
     * length matches totalLevels.
     */
    private String[] levelFiles = {"/res/level/level_1.txt", "/res/level/level_2.txt",
        "/res/level/level_3.txt", "/res/level/level_4.txt", "/res/level/level_5.txt",
        "/res/level/level_6.txt", "/res/level/level_7.txt", "/res/level/level_8.txt",
        "/res/level/level_9.txt", "/res/level/level_10.txt", "/res/level/level_11.txt",
        "/res/level/level_12.txt", "/res/level/level_13.txt", "/res/level/level_14.txt",
        "/res/level/level_15.txt", "/res/level/level_16.txt", "/res/level/level_17.txt",
        "/res/level/level_18.txt", "/res/level/level_19.txt", "/res/level/level_20.txt"
    };

    private LevelSelector menu;
    /**
     * savedLevel mirrors the unlocked-level value stored through LevelSelector. currentLevel is
     * 1-based and is shown in the HUD.
     */
    private int savedLevel = 1;
    private int totalLevels = 20;
    private int currentLevel = 1;
    private MapLoader levelLoader;
    private Image spriteSheet;
    private ChoiceMenu player;
    private int lastKey;
    private Image[] digitImages;
    private Image nextButtonImage;
    /**
     * seconds is the play time shown in the HUD and compared with levelTimeLimit. tickCounter
     * counts paints toward the next second.
     */
    private int seconds = 0;
    private int tickCounter;
    /**
     * showHitEffect and explosion together draw the hit animation. onTick clears the flag after 10
     * ticks.
     */
    private boolean showHitEffect;
    private HitEffect explosion;
    /**
     * Fixed-size slot arrays in which a null slot is free. An actor leaves play when its slot is
     * set to null.
     */
    private Enemy[] enemies;
    private Item[] pickups;
    private Image shieldImage;
    private Image scorePanelImage;
    private ImageFont textRenderer;
    /**
     * At most one bullet is alive at a time. fireBullet creates one only when this is null, and
     * paint clears it once it passes the top edge or hits an enemy.
     */
    private Bullet bullet;
    public static int canvasHeight;
    private Command backCommand;
    /**
     * Seconds allowed for the current level. loadLevel sets it from the level number, and each
     * time pickup raises it by 5.
     */
    private int levelTimeLimit;
    private Image playerImage;
    /**
     * While true, touching an enemy costs no life. onTick turns it off after 100 ticks and puts
     * playerImage back on the player.
     */
    private boolean shieldActive;

    /**
     * Sets full-screen mode before reading the size, so width and height cover the whole display.
     * It then lays out the intro panel between the ad strips and loads and scales the artwork to
     * percentages of the screen.
     */
    public GameCanvas(RacingInSea midlet) {
        String[] enemyImagePaths = {
            "/res/game/enemy1.png",
            "/res/game/enemy2.png",
            "/res/game/enemy3.png"};
        setFullScreenMode(true);
        instance = this;
        useMainBackground = true;
        screenWidth = getWidth();
        screenHeight = getHeight();
        this.midlet = midlet;
        uiLayer = new TextPanel();
        adManager = AdManager.getInstance(this.midlet,
                screenWidth, screenHeight, this, this, RacingInSea.isRFWP);
        adTopHeight = adManager.getTopHeight();
        adBottomHeight = adManager.getBottomHeight();
        // Space left between the ad strips. The panel takes this height less 10 pixels: on a
        // 320-high screen with two 50-pixel strips that is 320 - 100 - 10 = 210.
        int gameHeight = screenHeight - (adTopHeight + adBottomHeight);
        // The panel spans 96% of the width and starts 2% in, so its left and right margins are
        // equal.
        uiLayer.setSize(Bullet.percentOf(screenWidth, 96),
                gameHeight - 10);
        uiLayer.setPosition(Bullet.percentOf(screenWidth, 2),
                adTopHeight + 6);
        uiLayer.setText(GameText.intro);
        showTitle = true;
        levelLoader = new MapLoader();
        try {
            spriteSheet = Image.createImage("/res/game/gameSprite.png");
            gameOverImage = Image.createImage("/res/game/gameover.png");
            // The three result banners are scaled to 60% by 20% of the screen, for example 144 by
            // 64 on a 240 by 320 display.
            gameOverImage = Bullet.scaleImage(gameOverImage,
                    screenWidth * 60 / 100, screenHeight * 20 / 100);
            levelUpImage = Image.createImage("/res/game/levelUp.png");
            levelUpImage = Bullet.scaleImage(levelUpImage,
                    screenWidth * 60 / 100, screenHeight * 20 / 100);
            gameCompleteImage = Image.createImage("/res/game/gamecomp.png");
            gameCompleteImage = Bullet.scaleImage(gameCompleteImage,
                    screenWidth * 60 / 100, screenHeight * 20 / 100);
            backButtonImage = Image.createImage("/res/menu/back.png");
            // Back and next buttons take 20% by 12% of the screen. The same image sizes define
            // their touch areas in pointerPressed.
            backButtonImage = Bullet.scaleImage(backButtonImage,
                    screenWidth * 20 / 100, screenHeight * 12 / 100);
            backgroundImage = Image.createImage("/res/game/gamebg.png");
            altBackgroundImage = Image.createImage("/res/game/gamebg1.png");
            nextButtonImage = Image.createImage("/res/menu/next.png");
            nextButtonImage = Bullet.scaleImage(nextButtonImage,
                    screenWidth * 20 / 100, screenHeight * 12 / 100);
            scorePanelImage = Image.createImage("/res/game/score_panel.png");

            // On screens at least 240 by 400, the score panel is 8% of the screen high: (400 << 3)
            // / 100 = 32 for a 400-high display. Smaller screens keep the image's own height and
            // only stretch its width.
            if (screenWidth >= 240 && screenHeight >= 400) {
                scorePanelImage = Bullet.scaleImage(
                        scorePanelImage, screenWidth, (screenHeight << 3) / 100);
            } else {
                scorePanelImage = Bullet.scaleImage(
                        scorePanelImage, screenWidth, scorePanelImage.getHeight());
            }

            backgroundImage = Bullet.scaleImage(backgroundImage,
                    screenWidth, screenHeight);
            altBackgroundImage = Bullet.scaleImage(altBackgroundImage,
                    screenWidth, screenHeight);
            font = Font.getFont(Font.FACE_MONOSPACE,
                    Font.STYLE_PLAIN, Font.SIZE_SMALL);
            // startTimer creates the timer only when none exists, so the later calls from paint
            // leave this one running alone.
            startTimer();
            // The board gets the full canvas size, the 8 by 200 grid and the sprite sheet, and is
            // set to scroll down. onEvent moves the player up a row only in that direction.
            board = new Board(getWidth(), getHeight(),
                    mapCols, mapRows, 8, this,
                    spriteSheet, 22);
            board.setDirection(Board.DIR_DOWN);
            shieldImage = Image.createImage("/res/game/playershield.png");
            // The shield art is a square twice the tile height on each side, so 20-pixel rows give
            // 40 by 40.
            shieldImage = Bullet.scaleImage(
                    shieldImage, board.getTileRows() << 1,
                    board.getTileRows() << 1);
            menu = new LevelSelector(screenWidth,
                    screenHeight, mapRows, mapCols, totalLevels);
            // Four digit images, 1.png to 4.png, each scaled to 13% by 10% of the screen.
            digitImages = new Image[4];
            enemies = new Enemy[maxEnemies];
            pickups = new Item[maxPickups];
            loadDigitImages();
            textRenderer = new ImageFont(screenWidth);
            getWidth();
            // canvasHeight is public and static, so other classes can read the canvas height
            // without holding this object.
            canvasHeight = getHeight();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // When the RacingInSea device check is true, the screen gets a BACK command. Paint and the
        // pointer handlers then skip the drawn back button.
        if (RacingInSea.isNokiaAsha501()) {
            backCommand = new Command("BACK", Command.BACK, 1);
            addCommand(backCommand);
            setCommandListener(this);
        }
    }

    /**
     * Loads each digit image in its own try, so a failed load leaves only that slot null and the
     * others still load.
     */
    private void loadDigitImages() {
        for (int i = 0; i < 4; i++) {
            try {
                digitImages[i] = Image.createImage("/res/game/" + (i + 1) + ".png");
                digitImages[i] = Bullet.scaleImage(digitImages[i],
                        screenWidth * 13 / 100, screenHeight * 10 / 100);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds the actors for one level from the grid in two passes, then hands the grid to the
     * board. The caller must empty the enemies and pickups arrays first, because every spawn fills
     * the first null slot and any leftover actors would stay in play.
     */
    public final void loadLevel(int[][] levelGrid) {
        this.levelGrid = levelGrid;
        board.reset();
        Bullet.randomInRange(1, 6);
        Bullet.randomInRange(0, 7);
        // Screen positions are tracked alongside the grid scan. Each column adds one tile width to
        // x and each row adds one tile height to y, and x resets at the start of each row. With
        // the board start at (0, 0), 30-pixel columns and 20-pixel rows, the cell at row 3, column
        // 2 spawns at (60, 60).
        int startX = board.getStartX();
        int startY = board.getStartY();
        int tileRows = board.getTileRows();
        int tileCols = board.getTileCols();
        for (int row = 0; row < mapRows; row++) {
            for (int col = 0; col < mapCols; col++) {
                // A player start cell is cleared on the board and a new player is built there. If
                // a grid holds more than one such cell, the last one scanned replaces the earlier
                // player.
                if (levelGrid[row][col] == 15) { // player start
                    try {
                        board.clearCell(col, row, 0);
                        player = new ChoiceMenu(startX, startY, row, col, this);
                        player.setMap(board.getLayer());
                        player.setMapCols(mapCols);
                        player.resetRowSpan(2);
                        player.shrinkColSpan(1);
                        player.setOffset(board.getTileRows());
                        player.setMapRows(mapRows);
                        playerImage = Image.createImage("/res/game/player.png");
                        // Multiplication binds tighter than the shift, so the width is col span
                        // times tile width, then doubled. A col span of 1 with 30-pixel tiles
                        // gives 60.
                        int imageWidth = player.getColSpan()
                                * board.getTileCols() << 1;
                        int imageHeight = player.getRowSpan()
                                * board.getTileRows();
                        playerImage = Bullet.scaleImage(playerImage, imageWidth, imageHeight);
                        player.loadImage(playerImage,
                                2, 1);
                        player.setStaticVisible(true);
                        // The player's step is a fifth of a tile width, for example 6 pixels for
                        // 30-pixel tiles.
                        player.setStep(board.getTileCols() / 5);
                        player.setNumberOfRepeation(1);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                } else if (levelGrid[row][col] == 19) { // Score bonus
                    // Each pickup code takes the first free slot. The Item kind passed here is
                    // what checkPickupCollisions branches on: 19 gives kind 0 (20 points), 20
                    // gives kind 1 (5 more seconds), 21 gives kind 2 (a life) and 22 gives kind 3
                    // (the shield).
                    for (int i = 0; i < maxPickups; i++) {
                        if (pickups[i] == null) {
                            pickups[i] = new Item(startX, startY, tileRows, 0);
                            break;
                        }
                    }
                } else if (levelGrid[row][col] == 20) { //Time
                    for (int i = 0; i < maxPickups; i++) {
                        if (pickups[i] == null) {
                            pickups[i] = new Item(startX, startY, tileRows, 1);
                            break;
                        }
                    }
                } else if (levelGrid[row][col] == 21) { //Live
                    for (int i = 0; i < maxPickups; i++) {
                        if (pickups[i] == null) {
                            pickups[i] = new Item(startX, startY, tileRows, 2);
                            break;
                        }
                    }
                } else if (levelGrid[row][col] == 22) { //Shield
                    for (int i = 0; i < maxPickups; i++) {
                        if (pickups[i] == null) {
                            pickups[i] = new Item(startX, startY, tileRows, 3);
                            break;
                        }
                    }
                }
                startX += tileCols;
            }
            startY += tileRows;
            startX = board.getStartX();
        }

        // Enemies are placed in a second full pass after the player and pickups. Each gets a fresh
        // Bullet.randomInRange(0, 5) value as its last constructor argument.
        startX = board.getStartX();
        startY = board.getStartY();
        for (int row = 0; row < mapRows; row++) {
            for (int col = 0; col < mapCols; col++) {
                if (levelGrid[row][col] == 16) { // enemy
                    for (int i = 0; i < maxEnemies; i++) {
                        if (enemies[i] == null) {
                            enemies[i] = new Enemy(startX, startY, tileRows,
                                    Bullet.randomInRange(0, 5));
                            break;
                        }
                    }
                }
                startX += tileCols;
            }
            startY += tileRows;
            startX = board.getStartX();
        }
        // clearSpawnTiles runs after setLevel, so its board.clearCell calls act on the grid just
        // given to the board.
        board.setLevel(levelGrid);
        clearSpawnTiles(levelGrid);
        // Time limit by level: levels 1 to 3 get 50 seconds, 4 to 7 get 60, 8 to 14 get 70, and 15
        // onward get 65. Level 9, for example, gets 70.
        if (currentLevel < 4) {
            levelTimeLimit = 50;
        } else if (currentLevel > 3 && currentLevel < 8) {
            levelTimeLimit = 60;
        } else if (currentLevel > 7 && currentLevel < 15) {
            levelTimeLimit = 70;
        } else {
            levelTimeLimit = 65;
        }
    }

    @Override
    protected final void paint(Graphics g) {
        // Each paint sets fulladSkipAction to 2. onAdFinished hands control to the menu canvas
        // only when this value is 1.
        RacingInSea.midlet.fulladSkipAction = 2;
        if (currentState == STATE_MENU) {
            // On the menu the level is forced back to 1 on every paint. A key or touch then
            // replaces it with the selector's choice.
            startTimer();
            currentLevel = 1;
            if (showTitle) {
                g.drawImage(MenuCanvas.overlayImage,
                        screenWidth / 2, screenHeight / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
                g.setColor(3936001);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(16777215);
                g.setColor(16777215);
                uiLayer.paint(g);
                g.setClip(0, 0, screenWidth, screenHeight);
                // The prompt sits 5 pixels above the bottom ad strip, centred across the screen.
                g.drawString("Press any key / touch",
                        screenWidth / 2, screenHeight - adManager.getBottomHeight() - 5,
                        Graphics.HCENTER | Graphics.BOTTOM);
            } else {
                g.setColor(16777215);
                menu.paint(g);
            }
        } else {
            // Play frame order: clock, background, board, enemies, pickups, bullet, bullet hits,
            // score panel and HUD, player, explosion, and finally player collisions and the time
            // check.
            if (currentState == STATE_PLAYING) {
                startTimer();
                tickCounter++;
                // seconds counts painted frames: every tenth paint during play adds one. During
                // play only the 100 ms timer task asks for repaints.
                if (tickCounter == 10) {
                    tickCounter = 0;
                    seconds++;
                }
                if (useMainBackground) {
                    g.drawImage(backgroundImage,
                            screenWidth / 2, screenHeight / 2,
                            Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawImage(altBackgroundImage,
                            screenWidth / 2, screenHeight / 2,
                            Graphics.HCENTER | Graphics.VCENTER);
                }
                board.paint(g);
                // Enemies and pickups move down a third of their speed, but only while the board
                // reports it is moving, and each flips between frames 0 and 1 on every paint.
                // Integer division means a speed below 3 moves nothing.
                for (int i = 0; i < maxEnemies; i++) {
                    if (enemies[i] != null) {
                        Enemy enemy = enemies[i];
                        enemy.sprite.setPosition(enemy.posX, enemy.posY);
                        enemy.sprite.setFrame(enemy.frame);
                        enemy.frame++;
                        if (enemy.frame == 2) {
                            enemy.frame = 0;
                        }
                        enemy.sprite.paint(g);
                        if (GameCanvas.instance.board.moving) {
                            enemy.posY += enemy.speed / 3;
                        }
                    }
                }
                for (int i = 0; i < maxPickups; i++) {
                    if (pickups[i] != null) {
                        Item pickup = pickups[i];
                        pickup.sprite.setPosition(pickup.posX, pickup.posY);
                        pickup.sprite.setFrame(pickup.frame);
                        pickup.frame++;
                        if (pickup.frame == 2) {
                            pickup.frame = 0;
                        }
                        pickup.sprite.paint(g);
                        if (GameCanvas.instance.board.moving) {
                            pickup.posY += pickup.speed / 3;
                        }
                    }
                }
                // The bullet rises 30 pixels per paint and is drawn at its new spot before the
                // edge test, so it is dropped only on the frame after it crosses above y = 0.
                if (bullet != null) {
                    bullet.sprite.setFrame(0);
                    bullet.posY -= 30;
                    bullet.sprite.setPosition(bullet.posX, bullet.posY);
                    bullet.sprite.paint(g);
                    if (bullet.posY < 0) {
                        bullet = null;
                    }
                }
                // Bullet hits are tested after all actors have moved. A hit starts the explosion
                // at the enemy and frees both the enemy slot and the bullet, so one bullet removes
                // at most one enemy.
                for (int i = 0; i < maxEnemies; i++) {
                    if (bullet != null && enemies[i] != null) {
                        if (enemies[i].sprite.collidesWith(bullet.sprite, true)) {
                            showHitEffect = true;
                            explosion =
                                    new HitEffect(enemies[i].posX,
                                    enemies[i].posY);
                            enemies[i] = null;
                            bullet = null;
                        }
                    }
                }
                g.drawImage(scorePanelImage,
                        screenWidth / 2, adManager.getTopHeight() + 2,
                        Graphics.HCENTER | Graphics.TOP);
                g.setColor(16777215);

                // The HUD shows lives, level and seconds at 13%, 50% and 75% of the width. On
                // large screens the y offset is 4% of the height less 5, which is 11 on a 400-high
                // display, the same offset small screens use directly.
                if (screenWidth >= 240 && screenHeight >= 400) {
                    textRenderer.drawString(g, lives + "", screenWidth * 13 / 100,
                            adManager.getTopHeight() + (screenHeight << 2) / 100 - 5, 3, 1);
                    textRenderer.drawString(g, currentLevel + "",
                            screenWidth / 2, adManager.getTopHeight() + (screenHeight << 2) / 100 - 5, 3, 1);
                    textRenderer.drawString(g, seconds + "", screenWidth - screenWidth * 25 / 100,
                            adManager.getTopHeight() + (screenHeight << 2) / 100 - 5, 3, 1);

                } else {
                    System.out.println("dshfkglsfafdsgfhlsdghfjsdhlfhsdjhfsdh");
                    textRenderer.drawString(g, lives + "", screenWidth * 13 / 100,
                            adManager.getTopHeight() + 11,
                            3, 1);
                    textRenderer.drawString(g, currentLevel + "", screenWidth / 2,
                            adManager.getTopHeight() + 11, 3, 1);
                    textRenderer.drawString(g, seconds + "", screenWidth - screenWidth * 25 / 100,
                            adManager.getTopHeight() + 11, 3, 1);

                }

                // The player is drawn after the HUD, so it appears on top of the score panel where
                // they overlap.
                if (player != null) {
                    player.paint(g);
                }
                // The explosion loops through frames 0 to 8, one per paint, until onTick clears
                // showHitEffect.
                if (showHitEffect && explosion != null) {
                    explosion.sprite.setPosition(explosion.posX, explosion.posY);
                    explosion.sprite.setFrame(explosion.frame);
                    explosion.sprite.paint(g);
                    explosion.frame++;
                    if (explosion.frame == 9) {
                        explosion.frame = 0;
                    }
                }
                // Player collisions are checked after drawing, so an enemy or pickup touched on
                // this paint is still shown for this one frame.
                checkEnemyCollisions();
                checkPickupCollisions();
                // Reaching the time limit sends play through the full-screen ad with pendingState
                // 3, the same route as losing all lives, ending at game over with the high score
                // check. The equality test relies on seconds rising by one at a time.
                if (seconds == levelTimeLimit) {
                    currentState = STATE_AD;
                    pendingState = 3;
                }
            } else {
                // The transition screen shows the background, overlay, ads, back button and the
                // first game message. Any key or touch on it starts play.
                if (currentState == STATE_TRANSITION) {
                    if (useMainBackground) {
                        g.drawImage(backgroundImage,
                                screenWidth / 2, screenHeight / 2,
                                Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        g.drawImage(altBackgroundImage,
                                screenWidth / 2, screenHeight / 2,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                    g.drawImage(MenuCanvas.overlayImage,
                            screenWidth / 2, screenHeight / 2,
                            Graphics.HCENTER | Graphics.VCENTER);
                    adManager.setFullAdMode(false);
                    adManager.paint(g, 0, 0);
                    if (!RacingInSea.isNokiaAsha501()) {
                        g.drawImage(backButtonImage, screenWidth,
                                screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                    }
                    uiLayer.setText(GameText.messages[0]);
                    g.setColor(16187136);
                    uiLayer.paint(g);
                } else {
                    // While a full-screen ad is showing, paint draws only the ad. Once paintFullAd
                    // returns false, paint calls onAdFinished itself, which then acts on
                    // pendingState.
                    if (currentState == STATE_AD) {
                        adManager.setFullAdMode(true);
                        if (!adManager.paintFullAd(g)) {
                            onAdFinished(AdManager.FULL_AD_DONE);
                        }
                    } else {
                        if (currentState == STATE_GAME_OVER) {
                            if (useMainBackground) {
                                g.drawImage(backgroundImage,
                                        screenWidth / 2, screenHeight / 2,
                                        Graphics.HCENTER | Graphics.VCENTER);
                            } else {
                                g.drawImage(altBackgroundImage,
                                        screenWidth / 2, screenHeight / 2,
                                        Graphics.HCENTER | Graphics.VCENTER);
                            }
                            g.drawImage(MenuCanvas.overlayImage,
                                    screenWidth / 2, screenHeight / 2,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            g.drawImage(gameOverImage,
                                    screenWidth / 2, screenHeight / 2,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            g.setColor(16777215);
                            // The score line sits one font height above the high score line, and
                            // both end just above the top of the game-over banner.
                            g.drawString("Your score is: " + score,
                                    screenWidth / 2, screenHeight / 2 - gameOverImage.getHeight() / 2 - font.getHeight(),
                                    Graphics.HCENTER | Graphics.BOTTOM);

                            // onAdFinished fills highScore before it switches the state to game
                            // over.
                            g.drawString("High score is: " + highScore,
                                    screenWidth / 2, screenHeight / 2 - gameOverImage.getHeight() / 2,
                                    Graphics.HCENTER | Graphics.BOTTOM);
                        } else {
                            if (currentState == STATE_LEVEL_UP) {
                                if (useMainBackground) {
                                    g.drawImage(backgroundImage,
                                            screenWidth / 2, screenHeight / 2,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                } else {
                                    g.drawImage(altBackgroundImage,
                                            screenWidth / 2, screenHeight / 2,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                }
                                g.drawImage(MenuCanvas.overlayImage,
                                        screenWidth / 2, screenHeight / 2,
                                        Graphics.HCENTER | Graphics.VCENTER);
                                g.drawImage(levelUpImage,
                                        screenWidth / 2, screenHeight / 2,
                                        Graphics.HCENTER | Graphics.VCENTER);
                            } else {
                                if (currentState == STATE_GAME_COMPLETE) {
                                    if (useMainBackground) {
                                        g.drawImage(backgroundImage,
                                                screenWidth / 2, screenHeight / 2,
                                                Graphics.HCENTER | Graphics.VCENTER);
                                    } else {
                                        g.drawImage(altBackgroundImage,
                                                screenWidth / 2, screenHeight / 2,
                                                Graphics.HCENTER | Graphics.VCENTER);
                                    }
                                    g.drawImage(MenuCanvas.overlayImage,
                                            screenWidth / 2, screenHeight / 2,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                    g.drawImage(gameCompleteImage,
                                            screenWidth / 2, screenHeight / 2,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                } else {
                                    if (currentState == STATE_EXIT) {
                                        g.drawImage(MenuCanvas.overlayImage,
                                                screenWidth / 2, screenHeight / 2,
                                                Graphics.HCENTER | Graphics.VCENTER);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Every state except the full-screen ad gets the banner ads. Apart from the device with
        // the BACK command, it also gets the back button in the bottom-right corner.
        if (currentState != STATE_AD) {
            adManager.paint(g, 0, 0);
            adManager.setFullAdMode(false);
            if (!RacingInSea.isNokiaAsha501()) {
                g.drawImage(backButtonImage, screenWidth,
                        screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            }
        }

        // The next button in the bottom-left corner appears only with the level selector, matching
        // the area pointerPressed checks to switch menu.mode.
        if (currentState == STATE_MENU && !showTitle) {
            g.drawImage(nextButtonImage,
                    0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        }

    } // end of paint method

    /**
     * Clears on the board every cell that held a spawn code (15, 16 or 19 to 22). The grid array
     * itself is left unchanged.
     */
    private void clearSpawnTiles(int[][] levelGrid) {
        for (int row = 0; row < mapRows; row++) {
            for (int col = 0; col < mapCols; col++) {
                if (levelGrid[row][col] == 15
                        || levelGrid[row][col] == 16
                        || levelGrid[row][col] == 19
                        || levelGrid[row][col] == 20
                        || levelGrid[row][col] == 21
                        || levelGrid[row][col] == 22) {
                    board.clearCell(col, row, 0);
                }
            }
        }
    }

    /**
     * The bullet starts at the player's current position, or at the last stored position when
     * there is no player. Firing again while a bullet is in flight does nothing.
     */
    private void fireBullet() {
        if (player != null) {
            bulletX = player.getX();
            bulletY = player.getY();
        }
        if (bullet == null) {
            bullet = new Bullet(bulletX, bulletY, 0);
        }
    }

    /**
     * Moves to the next level, and unlocks it when the level just played is the highest unlocked
     * one. With 3 unlocked and level 3 played, currentLevel becomes 4 and 4 is saved. With 5
     * unlocked and level 2 played, it becomes 3 and nothing is saved. Past level 20 it shows the
     * game-complete screen and loads nothing.
     */
    private void advanceLevel() {
        savedLevel = LevelSelector.loadUnlockedLevels();
        if (savedLevel < totalLevels && currentLevel == savedLevel) {
            savedLevel++;
            currentLevel++;
            LevelSelector.saveUnlockedLevel(currentLevel);
        } else {
            currentLevel++;
            if (currentLevel > totalLevels) {
                currentState = STATE_GAME_COMPLETE;
                return;
            }
        }
        // Loads the grid for the new level, for example level_4.txt when currentLevel is 4.
        levelGrid = levelLoader.loadMap(levelFiles[currentLevel - 1], mapCols, mapRows);
        // The slot arrays must be emptied first, because loadLevel fills the first null slot it
        // finds. This also resets lives to 3. The score survives because the state here is
        // level-up.
        resetLevel();
        loadLevel(levelGrid);
        clearSpawnTiles(levelGrid);
        // Each cleared level restarts the clock and adds 100 to the running score.
        seconds = 0;
        score += 100;
    }

    /**
     * Any enemy touching the player is removed. Without the shield it also costs a life and starts
     * the explosion at the enemy; with the shield it just disappears.
     */
    private void checkEnemyCollisions() {
        if (player != null) {
            for (int i = 0; i < maxEnemies; i++) {
                if (enemies[i] != null && player.getSprite().collidesWith(enemies[i].sprite, true)) {
                    if (!shieldActive) {
                        showHitEffect = true;
                        explosion = new HitEffect(enemies[i].posX, enemies[i].posY);
                        lives--;
                    }
                    enemies[i] = null;
                }
            }
        }
        // Running out of lives leads through the full-screen ad to game over via pendingState 3.
        // This runs on every play paint, but the state change stops later play paints from
        // repeating it.
        if (lives <= 0) {
            currentState = STATE_AD;
            pendingState = 3;
        }
    }
    private int bulletX = 0, bulletY = 0;

    /**
     * Each pickup touched applies its kind and frees its slot: kind 0 adds 20 points, 1 adds 5
     * seconds to the limit, 2 adds a life, and 3 turns on the shield and gives the player the
     * shield art.
     */
    private void checkPickupCollisions() {
        if (player != null) {
            for (int i = 0; i < maxPickups; i++) {
                if (pickups[i] != null && player.getSprite().collidesWith(pickups[i].sprite, true)) {
                    if (pickups[i].kind == 0) {
                        score += 20;
                    } else if (pickups[i].kind == 1) {
                        levelTimeLimit += 5;
                    } else if (pickups[i].kind == 2) {
                        lives++;
                    } else if (pickups[i].kind == 3) {
                        shieldActive = true;
                        player.loadImage(shieldImage, 2, 1);
                    }
                    pickups[i] = null;
                }
            }
        }
    }

    /**
     * Keys are handled in a fixed order: fire, ad-strip selection, leaving the transition screen,
     * menu navigation, steering, and finally the -7 key that backs out of the current state. The
     * pointer handlers and commandAction send their back actions through here.
     */
    @Override
    protected final void keyPressed(int keyCode) {
        // The 5 key fires during play.
        if (currentState == STATE_PLAYING && keyCode == KEY_NUM5) {
            fireBullet();
        }
        // Keys -1 and -2 select the top or bottom ad strip, -5 leaves the selection as it is, and
        // any other key clears it.
        if (keyCode == -1) {
            adManager.setSelected(true, false);
        } else if (keyCode == -2) {
            adManager.setSelected(false, true);
        } else if (keyCode != -5) {
            adManager.setSelected(false, false);
        }
        // Any key on the transition screen starts play. Because this check comes before steering,
        // the same key also reaches the player.
        if (currentState == STATE_TRANSITION) {
            currentState = STATE_PLAYING;
        }
        if (currentState == STATE_MENU) {
            if (showTitle) {
                showTitle = false;
            } else {
                menu.handleKey(keyCode);
                // The selector's level is zero-based, so its first entry becomes level 1.
                currentLevel = menu.currentLevel + 1;
            }
        }

        // During play every key is passed to the player. lastKey records it only while the
        // player's pathClear is 0.
        if (currentState == STATE_PLAYING && player != null) {
            if (player.pathClear == 0) {
                lastKey = keyCode;
            }
            player.select(keyCode);
        }
        // From play, the -7 key drops the level and returns to the menu through an ad. From the
        // result screens it goes straight back to the menu. From the menu it goes through an ad to
        // the main canvas via onAdFinished.
        if (keyCode == -7) {
            adManager.setSelected(false, false);
            if (currentState == STATE_PLAYING) {
                // resetLevel runs while the state is still play, so the score is cleared as well.
                resetLevel();
                currentState = STATE_AD;
                pendingState = 1;
            } else if (currentState == STATE_GAME_OVER || currentState == STATE_GAME_COMPLETE) {
                resetLevel();
                currentState = STATE_MENU;
            } else if (currentState == STATE_MENU) {
                currentState = STATE_AD;
                pendingState = 1;
            }
        }
        adManager.handleKey(keyCode);
        // During play only the 100 ms timer repaints, since each paint is one game step.
        if (currentState != STATE_PLAYING) {
            repaint();
        }
    }

    @Override
    protected final void keyReleased(int keyCode) {
        // Releasing a key during play resets the player's animation frame.
        if (currentState == STATE_PLAYING) {
            player.resetFrame();
        }
    }

    @Override
    protected final void pointerReleased(int x, int y) {
        if (currentState == STATE_PLAYING) {
            player.resetFrame();
        }
    }

    @Override
    protected final void pointerPressed(int x, int y) {
        // A touch below the top ad strip and above the bottom strip less the back button's height
        // fires a bullet. The same touch can also steer further down.
        if (currentState == STATE_PLAYING && x > 0 && x < getWidth()
                && y > adManager.getTopHeight() && y < getHeight() - adManager.getBottomHeight() - backButtonImage.getHeight()) {
            fireBullet();
        }
        if (currentState == STATE_TRANSITION) {
            currentState = STATE_PLAYING;
        }
        if (currentState == STATE_MENU) {
            // The next button toggles the selector's mode between 0 and 1 and returns, so the tap
            // never reaches the selector. The back-button area acts like the -7 key.
            if (y > screenHeight - nextButtonImage.getHeight()
                    && y < screenHeight
                    && x > 0 && x < nextButtonImage.getWidth()) {

                if (menu.mode == 1) {
                    menu.mode = 0;
                } else if (menu.mode == 0) {
                    menu.mode = 1;
                }
                return;
            } else if (y > screenHeight - backButtonImage.getHeight()
                    && y < screenHeight
                    && x > screenWidth - backButtonImage.getWidth()
                    && x < screenWidth) {
                keyPressed(-7);
                return;
            }

            if (showTitle) {
                showTitle = false;
            } else {
                menu.handlePointer(x, y);
                currentLevel = menu.currentLevel + 1;
            }
        }
        // On the result screens, a tap anywhere in the back button's column, at any height, acts
        // as the back key, except on the device that uses the BACK command.
        if (currentState == STATE_GAME_OVER || currentState == STATE_GAME_COMPLETE) {
            if (x > screenWidth - backButtonImage.getWidth()
                    && x < screenWidth) {
                System.out.println("Game over Screeennnn++++");
                if (!RacingInSea.isNokiaAsha501()) {
                    keyPressed(-7);
                }
                return;
            }
        }

        // During play, taps in the top or bottom ad strip select that strip unless they fall in
        // the back button's column. Taps elsewhere clear the selection.
        if (currentState == STATE_PLAYING) {
            if (y > 0 && y < adManager.getTopHeight()) {
                if (x > 0 && x < screenWidth - backButtonImage.getWidth()) {
                    adManager.setSelected(true, false);
                }
            } else if (y > screenHeight - adManager.getBottomHeight()
                    && y < screenHeight) {

                if (x > 0 && x < screenWidth - backButtonImage.getWidth()) {
                    adManager.setSelected(false, true);
                }
            } else {
                adManager.setSelected(false, false);
            }
            if (y > screenHeight - backButtonImage.getHeight()
                    && y < screenHeight
                    && x > screenWidth - backButtonImage.getWidth()
                    && x < screenWidth) {
                if (!RacingInSea.isNokiaAsha501()) {
                    keyPressed(-7);
                }
                return;
            }
            // Steering taps go through keyPressed with codes -3 and -4, so they reach
            // player.select the same way keys do. A tap exactly on the centre line steers neither
            // way.
            if (y < screenHeight && y > 0) {
                // left half steers left, right half steers right
                if (x > 0 && x < screenWidth / 2) {
                    keyPressed(-3);
                } else if (x > screenWidth / 2 && x < screenWidth) {
                    keyPressed(-4);
                }
            }
        }
        // A repaint is requested only outside play. Calls to keyPressed made above may already
        // have requested one.
        adManager.handlePointer(x, y);
        if (currentState != STATE_PLAYING) {
            repaint();
        }
    }

    /**
     * Creates the timer only once, scheduling a RepaintTask with no delay and a 100 ms period.
     * Paint calls this on every menu and play frame, and the null check keeps it to a single
     * timer.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new RepaintTask(this), 0, 100);
        }
    }
    private int levelUpTimer;
    private int hitTimer;
    private int shieldTimer;

    /**
     * Counts ticks for three timers: the hit effect shows for 10 ticks, the shield lasts 100, and
     * the level-up banner stays 10 ticks before the transition screen. The hit and shield counters
     * advance only during play, so they pause on other screens.
     */
    @Override
    public final void onTick() {
        if (currentState == STATE_PLAYING) {
            if (showHitEffect) {
                hitTimer++;
                if (hitTimer == 10) {
                    hitTimer = 0;
                    showHitEffect = false;
                }
            }
            if (shieldActive) {
                shieldTimer++;
                if (shieldTimer == 100) {
                    shieldTimer = 0;
                    player.loadImage(playerImage, 2, 1);
                    shieldActive = false;
                }
            }
        }
        if (currentState == STATE_LEVEL_UP) {
            levelUpTimer++;
            if (levelUpTimer == 10) {
                levelUpTimer = 0;
                currentState = STATE_TRANSITION;
            }
        }
    }
    /**
     * Lives start at 3, and resetLevel puts them back to 3. There is no upper limit, so each life
     * pickup adds one.
     */
    private int lives = 3;

    /**
     * The score is kept only when this is called from the level-up state, so it runs on across
     * levels; leaving play clears it. Lives always go back to 3 and all actor slots are emptied.
     */
    private void resetLevel() {
        lives = 3;
        if (currentState != STATE_LEVEL_UP) {
            score = 0;
        }
        seconds = 0;
        for (int i = 0; i < maxEnemies; i++) {
            enemies[i] = null;
        }
        for (int i = 0; i < maxPickups; i++) {
            pickups[i] = null;
        }
    }
    /**
     * highScore is the parsed saved value shown on the game-over screen. highScoreText keeps the
     * last string read from Settings.
     */
    private int highScore;
    private String highScoreText;

    /**
     * Reads the saved high score text, keeps a copy in highScoreText and returns it.
     */
    private String loadHighScore() {
        highScoreText = Settings.read("highScore");
        return highScoreText;
    }

    /**
     * Runs when a full-screen ad ends, either from the AdManager or from paint when no ad could be
     * drawn. If the shared skip action is 1, the menu canvas handles the event instead and
     * pendingState is left unchanged.
     */
    @Override
    public final void onAdFinished(int adType) {
        if (RacingInSea.midlet.fulladSkipAction == 1) // fullad skip
        {
            MenuCanvas.instance.onAdFinished(adType);
            return;
        }
        if (pendingState == 1) {
            currentState = STATE_MENU;
            RacingInSea.midlet.callMainCanvas();
        } else if (pendingState == 2) {
        } else if (pendingState == 3) {
            // Saves the score when it beats the stored one or when the stored text is empty, then
            // reads it back, so highScore shows the larger of the two. With 120 saved and a score
            // of 140, 140 is written and shown.
            String scoreString = loadHighScore();
            if (scoreString.length() > 0) {
                int highScoreInt = Integer.parseInt(scoreString);

                if (highScoreInt < score) {
                    Settings.write("highScore", "" + score);
                }
            } else {
                Settings.write("highScore", "" + score);
            }
            highScore = Integer.parseInt(loadHighScore());
            currentState = STATE_GAME_OVER;

        } else if (pendingState == 4) {
            currentState = STATE_LEVEL_UP;
            advanceLevel();
        }

        // Clearing pendingState means a later call does nothing beyond a repaint until a new
        // target is set.
        pendingState = -1;
        repaint();
    }

    @Override
    public final void refresh() {
        repaint();
    }

    @Override
    public final void onEvent(int eventCode) {
        // On each board animation event the player's step counter rises. While the board scrolls
        // down, the player moves up one cell row and the counter restarts.
        if (eventCode == Board.ANIM_CODE && player != null) {
            int direction = board.getDirection();
            player.stepCounter++;
            if (direction == Board.DIR_DOWN) {
                player.setCell(player.getCellCol(), player.getCellRow() - 1);
                player.stepCounter = 0;
            }
        }
    }

    @Override
    public final void commandAction(Command command, Displayable displayable
    ) {
        if (command == backCommand) {
            keyPressed(-7);
        }
    }
}
