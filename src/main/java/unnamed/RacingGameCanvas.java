/*
 * Runs the game screens on a full-screen MIDP canvas: the static gameState selects what paint
 * draws and how key and pointer input is read. A single Timer schedules RepaintTask every 100 ms,
 * and onTick counters time the hit flash, the shield and the level-up screen. Levels are read as
 * 200×8 integer grids, and loadLevel turns marker codes into a player, pooled enemies and items.
 * During play each paint is also the game step: it moves the bullet and items and runs the hit,
 * collision and pickup checks. Leaving play, ending a run or finishing a level passes through
 * STATE_TRANSITION, where the full-screen overlay is shown and onAdFinished then acts on
 * nextAction.
 */
package unnamed;

import com.dortavex.RacingInSea.GameText;
import com.dortavex.RacingInSea.ImageFont;
import com.dortavex.RacingInSea.LevelSelector;
import com.dortavex.RacingInSea.MenuCanvas;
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
 * Canvas that runs the game's screens through the static gameState: title and level selection (0),
 * play, level-up, level-end, game-over, game-complete, and a full-screen overlay transition whose
 * outcome is chosen by nextAction. The state fields are plain ints.
 */
public final class RacingGameCanvas extends Canvas implements CommandListener, TickListener, EventListener, AdListener, GameCanvas2 {
    /**
     * Each state is an instance int compared against the static gameState; the values 0 to 7 must
     * stay distinct because paint and input branch on equality alone.
     */
    private int STATE_TITLE = 0;
    private int STATE_PLAYING = 1;
    private int STATE_GAME_OVER = 2;
    private int STATE_TRANSITION = 3;
    private int STATE_LEVEL_UP = 4;
    private int STATE_GAME_COMPLETE = 5;
    private int STATE_SPLASH = 6;
    private int STATE_LEVEL_END = 7;
    private boolean showIntro;
    private TextPanel menu;
    private Font font;
    /**
     * Static and public, so the current screen is shared by every instance and can be changed from
     * outside; it starts at STATE_TITLE's value 0.
     */
    public static int gameState = 0;
    private Timer timer;
    private Image background;
    private Image backButton;
    private Image fireButton;
    private int screenWidth;
    private int screenHeight;
    private AdManager overlay;
    private RacingInSea midlet;
    /**
     * Heights of the overlay's top and bottom bars, read once in the constructor; the intro
     * panel's height is the screen height minus both.
     */
    private static int topBarHeight;
    private static int bottomBarHeight;
    public static RacingGameCanvas instance;
    private Image gameOverImage;
    private Image levelUpImage;
    private Image gameCompleteImage;
    private Image leftImage;
    private Image rightImage;
    private Image retryImage;
    /**
     * Outcome of the next STATE_TRANSITION: 1 returns to the menu, 3 goes to game over and 4
     * advances a level; onAdFinished sets it to -1 after acting.
     */
    int nextAction;
    private int score;
    Board tileMap;
    /**
     * Level grids are indexed map[row][col] with 200 rows of 8 columns; loadLevel and
     * clearEntityTiles read every cell, so a smaller array throws ArrayIndexOutOfBoundsException.
     */
    private int mapRows = 200;
    private int mapCols = 8;
    private int[][] levelMap;
    /**
     * Fixed pool sizes; in one level, enemy or item markers beyond the 100th find no empty slot
     * and are dropped.
     */
    private int maxEnemies = 100;
    private int maxItems = 100;
    /**
     * Indexed by level - 1, so levels 1 to 20 map to entries 0 to 19, matching levelCount.
     */
    private String[] levelFiles = new String[]{"/res/level/level_1.txt", "/res/level/level_2.txt", "/res/level/level_3.txt", "/res/level/level_4.txt", "/res/level/level_5.txt", "/res/level/level_6.txt", "/res/level/level_7.txt", "/res/level/level_8.txt", "/res/level/level_9.txt", "/res/level/level_10.txt", "/res/level/level_11.txt", "/res/level/level_12.txt", "/res/level/level_13.txt", "/res/level/level_14.txt", "/res/level/level_15.txt", "/res/level/level_16.txt", "/res/level/level_17.txt", "/res/level/level_18.txt", "/res/level/level_19.txt", "/res/level/level_20.txt"};
    private LevelSelector levelSelector;
    /**
     * Overwritten in nextLevel with the stored highest unlocked level.
     */
    private int selectedLevel = 1;
    private int levelCount = 20;
    private int level = 1;
    private MapLoader levelLoader;
    private Image spriteSheet;
    private ChoiceMenu player;
    private int lastKey;
    private Image[] digitImages;
    private Image nextImage;
    /**
     * Level seconds shown on the HUD; paint adds one every ten play frames and compares the total
     * with levelTimeLimit.
     */
    private int seconds = 0;
    private int frameTicks;
    private boolean showingHit;
    private HitEffect hitEffect;
    private Enemy[] enemies;
    private Item[] items;
    private Image shieldImage;
    private Image scorePanel;
    private ImageFont textRenderer;
    private Bullet bullet;
    public static int canvasHeight;
    private Command backCommand;
    /**
     * Seconds allowed for the level, set in loadLevel and raised by 5 for each time item; when the
     * clock reaches it, the run ends as game over.
     */
    private int levelTimeLimit;
    private Image playerImage;
    /**
     * Start point of the next bullet; keeps the last player position when no player exists.
     */
    private int shotX = 0;
    private int shotY = 0;
    /**
     * Counted in onTick: shieldTicks ends the shield at 100, levelUpTicks leaves the level-up
     * screen at 10 and hitTicks hides the hit effect at 10.
     */
    private int shieldTicks;
    private boolean shieldActive;
    private int levelUpTicks;
    private int hitTicks;
    /**
     * Reset to 3 by resetLevel; life items add one and each unshielded enemy contact takes one.
     */
    private int lives = 3;
    private int highScore;
    private String highScoreText;

    /**
     * Sizes the intro panel between the overlay bars, loads each image and scales it to a share of
     * the screen, then starts the timer and builds the board, level selector and pools. All of
     * this sits in one try block, so an IOException from any load skips the rest of the setup,
     * including the board and the pools. Example: on a 240×320 screen the game-over image becomes
     * 144×64.
     */
    public RacingGameCanvas(RacingInSea midlet) {
        String[] enemyImages = new String[]{"/res/game/enemy1.png", "/res/game/enemy2.png", "/res/game/enemy3.png"};
        this.setFullScreenMode(true);
        instance = this;
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.midlet = midlet;
        this.menu = new TextPanel();
        this.overlay = AdManager.getInstance(this.midlet, this.screenWidth, this.screenHeight, this, this, RacingInSea.isRFWP);
        topBarHeight = this.overlay.getTopHeight();
        bottomBarHeight = this.overlay.getBottomHeight();
        // The panel gets the space between the bars minus 10 and starts 6 px below the top bar.
        // Example: a 320-pixel screen with 20-pixel bars gives 280, so the panel is 270 tall.
        int menuHeight = this.screenHeight - (topBarHeight + bottomBarHeight);
        this.menu.setSize(Bullet.percentOf(this.screenWidth, 96), menuHeight - 10);
        this.menu.setPosition(Bullet.percentOf(this.screenWidth, 2), topBarHeight + 6);
        this.menu.setText(GameText.intro);
        this.showIntro = true;
        this.levelLoader = new MapLoader();

        try {
            this.spriteSheet = Image.createImage("/res/game/gameSprite.png");
            this.gameOverImage = Image.createImage("/res/game/gameover.png");
            this.gameOverImage = Bullet.scaleImage(this.gameOverImage, this.screenWidth * 60 / 100, this.screenHeight * 20 / 100);
            this.levelUpImage = Image.createImage("/res/game/levelUp.png");
            this.levelUpImage = Bullet.scaleImage(this.levelUpImage, this.screenWidth * 60/100, this.screenHeight * 20/100);
            this.gameCompleteImage = Image.createImage("/res/game/gamecomp.png");
            this.gameCompleteImage = Bullet.scaleImage(this.gameCompleteImage, this.screenWidth * 60/100, this.screenHeight * 20/100);
            this.backButton = Image.createImage("/res/menu/back.png");
            this.backButton = Bullet.scaleImage(this.backButton, this.screenWidth * 20/100, this.screenHeight * 12/100);
            this.fireButton = Image.createImage("/res/menu/fire.png");
            this.fireButton = Bullet.scaleImage(this.fireButton, this.screenWidth * 16/100, this.screenHeight * 10/100);
            this.leftImage = Image.createImage("/res/menu/left.png");
            this.leftImage = Bullet.scaleImage(this.leftImage, this.screenWidth * 16 / 100, this.screenHeight * 10 / 100);
            this.retryImage = Image.createImage("/res/menu/retry.png");
            this.retryImage = Bullet.scaleImage(this.retryImage, this.screenWidth * 20 / 100, this.screenHeight * 12 / 100);
            this.rightImage = Image.createImage("/res/menu/right.png");
            this.rightImage = Bullet.scaleImage(this.rightImage, this.screenWidth * 16 / 100, this.screenHeight * 10 / 100);
            this.background = Image.createImage("/res/game/gamebg.png");
            this.nextImage = Image.createImage("/res/menu/next.png");
            this.nextImage = Bullet.scaleImage(this.nextImage, this.screenWidth * 20 / 100, this.screenHeight * 12 / 100);
            this.scorePanel = Image.createImage("/res/game/score_panel.png");
            // Screens of at least 240×400 scale the score panel to 8% of the height; smaller
            // screens keep its own height and only stretch the width. paint uses the same test to
            // place the HUD numbers.
            if (this.screenWidth >= 240 && this.screenHeight >= 400) {
                this.scorePanel = Bullet.scaleImage(this.scorePanel, this.screenWidth, this.screenHeight * 8 / 100);
            } else {
                this.scorePanel = Bullet.scaleImage(this.scorePanel, this.screenWidth, this.scorePanel.getHeight());
            }

            this.background = Bullet.scaleImage(this.background, this.screenWidth, this.screenHeight);
            // Its height spaces the two score lines on the game-over screen.
            this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            this.startTimer();
            this.tileMap = new Board(this.getWidth(), this.getHeight(), this.mapCols, this.mapRows, 8, this, this.spriteSheet, 22);
            this.tileMap.setDirection(Board.DIR_DOWN);
            this.shieldImage = Image.createImage("/res/game/playershield.png");
            // The shield image is a square twice the tile height that getTileRows returns, the
            // same value loadLevel uses as tileHeight.
            this.shieldImage = Bullet.scaleImage(this.shieldImage, this.tileMap.getTileRows() << 1, this.tileMap.getTileRows() << 1);
            this.levelSelector = new LevelSelector(this.screenWidth, this.screenHeight, this.mapRows, this.mapCols, this.levelCount);
            this.digitImages = new Image[4];
            this.enemies = new Enemy[this.maxEnemies];
            this.items = new Item[this.maxItems];
            this.loadDigitImages();
            this.textRenderer = new ImageFont(this.screenWidth);
            this.getWidth();
            // canvasHeight is set only when every load above succeeded, since this is the last
            // step of the try block.
            canvasHeight = this.getHeight();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (RacingInSea.isNokiaAsha501()) {
            // Only the Asha 501 path gets this command; other devices draw the back button image
            // instead.
            this.backCommand = new Command("BACK", Command.BACK, 1);
            this.addCommand(this.backCommand);
            this.setCommandListener(this);
        }

    }

    /**
     * Loads /res/game/1.png to 4.png into slots 0 to 3 and scales each to 13% by 10% of the
     * screen; each load has its own try, so one failure leaves only that slot null.
     */
    private void loadDigitImages() {
        for(int index = 0; index < 4; ++index) {
            try {
                this.digitImages[index] = Image.createImage("/res/game/" + (index + 1) + ".png");
                this.digitImages[index] = Bullet.scaleImage(this.digitImages[index], this.screenWidth * 13 / 100, this.screenHeight * 10 / 100);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds a level from a grid. The first pass creates the player (code 15) and items (codes 19
     * to 22 become kinds 0 to 3), the second pass creates enemies (code 16), and then the grid
     * goes to the board and the marker cells are cleared. Pools are filled only into null slots,
     * so callers must empty them first, as nextLevel does through resetLevel.
     */
    public final void loadLevel(int[][] map) {
        this.levelMap = map;
        this.tileMap.reset();
        Bullet.randomInRange(1, 6);
        Bullet.randomInRange(0, 7);
        // x and y track the pixel top-left of the current cell: each column adds tileWidth, each
        // row adds tileHeight, and x returns to startX. Example: with start (0,40) and 30×20
        // tiles, the cell at row 3, column 2 is at (60,100).
        int x = this.tileMap.getStartX();
        int y = this.tileMap.getStartY();
        int tileHeight = this.tileMap.getTileRows();
        int tileWidth = this.tileMap.getTileCols();

        // player and item markers
        for(int row = 0; row < this.mapRows; ++row) {
            for(int col = 0; col < this.mapCols; ++col) {
                if (map[row][col] == 15) {
                    try {
                        this.tileMap.clearCell(col, row, 0);
                        // A new player replaces any earlier one; a grid without code 15 keeps the
                        // previous player object.
                        this.player = new ChoiceMenu(x, y, row, col, this);
                        this.player.setMap(this.tileMap.getLayer());
                        this.player.setMapCols(this.mapCols);
                        this.player.resetRowSpan(2);
                        this.player.shrinkColSpan(1);
                        this.player.setOffset(this.tileMap.getTileRows());
                        this.player.setMapRows(this.mapRows);
                        this.playerImage = Image.createImage("/res/game/player.png");
                        // The width is tripled to match the 3 passed to loadImage below; the
                        // height covers rowSpan tile rows.
                        int imageWidth = this.player.getColSpan() * this.tileMap.getTileCols() * 3;
                        int imageHeight = this.player.getRowSpan() * this.tileMap.getTileRows();
                        this.playerImage = Bullet.scaleImage(this.playerImage, imageWidth, imageHeight);
                        this.player.loadImage(this.playerImage, 3, 1);
                        this.player.setStaticVisible(true);
                        // The player step is a fifth of a tile width under integer division, e.g.
                        // 6 px for 30-pixel tiles.
                        this.player.setStep(this.tileMap.getTileCols() / 5);
                        this.player.setNumberOfRepeation(1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    int slot;
                    if (map[row][col] == 19) {
                        // Each item loop takes the first free slot; when all 100 slots are used,
                        // the marker is skipped.
                        for(slot = 0; slot < this.maxItems; ++slot) {
                            if (this.items[slot] == null) {
                                this.items[slot] = new Item(x, y, tileHeight, 0);
                                break;
                            }
                        }
                    } else if (map[row][col] == 20) {
                        for(slot = 0; slot < this.maxItems; ++slot) {
                            if (this.items[slot] == null) {
                                this.items[slot] = new Item(x, y, tileHeight, 1);
                                break;
                            }
                        }
                    } else if (map[row][col] == 21) {
                        for(slot = 0; slot < this.maxItems; ++slot) {
                            if (this.items[slot] == null) {
                                this.items[slot] = new Item(x, y, tileHeight, 2);
                                break;
                            }
                        }
                    } else if (map[row][col] == 22) {
                        for(slot = 0; slot < this.maxItems; ++slot) {
                            if (this.items[slot] == null) {
                                this.items[slot] = new Item(x, y, tileHeight, 3);
                                break;
                            }
                        }
                    }
                }

                x += tileWidth;
            }

            y += tileHeight;
            x = this.tileMap.getStartX();
        }

        // enemy markers
        x = this.tileMap.getStartX();
        y = this.tileMap.getStartY();

        // Enemies are placed in a second pass that repeats the same cell-position walk from startX
        // and startY.
        for(int row = 0; row < this.mapRows; ++row) {
            for(int col = 0; col < this.mapCols; ++col) {
                if (map[row][col] == 16) {
                    for(int slot = 0; slot < this.maxEnemies; ++slot) {
                        if (this.enemies[slot] == null) {
                            this.enemies[slot] = new Enemy(x, y, tileHeight, Bullet.randomInRange(0, 5));
                            break;
                        }
                    }
                }

                x += tileWidth;
            }

            y += tileHeight;
            x = this.tileMap.getStartX();
        }

        // The grid goes to the board before clearEntityTiles runs, so the clearing acts on the
        // level just set.
        this.tileMap.setLevel(map);
        this.clearEntityTiles(map);
        // Time limit by level: levels 1–3 get 50, levels 4–7 get 60, levels 8–14 get 70, and level
        // 15 onward gets 65.
        if (this.level < 4) {
            this.levelTimeLimit = 50;
        } else if (this.level > 3 && this.level < 8) {
            this.levelTimeLimit = 60;
        } else if (this.level > 7 && this.level < 15) {
            this.levelTimeLimit = 70;
        } else {
            this.levelTimeLimit = 65;
        }

    }

    /**
     * Draws the screen for the current gameState. During play it is also the game step: it
     * advances the clock, bullet and items and runs the checks that can switch to
     * STATE_TRANSITION. After the state branch, every state except transition and game over adds
     * the overlay bars and, except on the Asha 501, the back button.
     */
    protected final void paint(Graphics graphics) {
        // Every frame marks this canvas as the handler for the full-screen overlay callback; see
        // onAdFinished.
        RacingInSea.midlet.fulladSkipAction = 2;
        // On the title screen the intro panel shows until the first key or touch clears showIntro;
        // after that the level selector is drawn.
        if (gameState == this.STATE_TITLE) {
            this.startTimer();
            this.level = 1;
            if (this.showIntro) {
                // Anchor 3 is HCENTER|VCENTER, so each image drawn at half the screen size is
                // centred.
                graphics.drawImage(MenuCanvas.overlayImage, this.screenWidth / 2, this.screenHeight / 2, 3);
                graphics.setColor(3936001);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(16777215);
                graphics.setColor(16777215);
                this.menu.paint(graphics);
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                // Anchor 33 is HCENTER|BOTTOM, which puts the prompt centred 5 px above the bottom
                // bar.
                graphics.drawString("Press any key / touch", this.screenWidth / 2, this.screenHeight - this.overlay.getBottomHeight() - 5, 33);
            } else {
                graphics.setColor(16777215);
                this.levelSelector.paint(graphics);
            }
        } else if (gameState == this.STATE_PLAYING) {
            this.startTimer();
            // Ten paints make one HUD second, which is about one real second at the timer's 100 ms
            // rate.
            ++this.frameTicks;
            if (this.frameTicks == 10) {
                this.frameTicks = 0;
                ++this.seconds;
            }

            graphics.drawImage(this.background, this.screenWidth / 2, this.screenHeight / 2, 3);
            this.tileMap.paint(graphics);

            for(int index = 0; index < this.maxEnemies; ++index) {
                if (this.enemies[index] != null) {
                    this.enemies[index].paint(graphics);
                }
            }

            this.drawItems(graphics);
            if (this.bullet != null) {
                this.bullet.sprite.setFrame(0);
                // The bullet climbs 30 px per frame and is discarded once its y goes below 0; that
                // frees fire to create another bullet.
                this.bullet.posY -= 30;
                this.bullet.sprite.setPosition(this.bullet.posX, this.bullet.posY);
                this.bullet.sprite.paint(graphics);
                if (this.bullet.posY < 0) {
                    this.bullet = null;
                }
            }

            // Bullet hits are tested after the move, at the bullet's new position.
            this.checkBulletHits();
            graphics.drawImage(this.scorePanel, this.screenWidth / 2, this.overlay.getTopHeight() + 2, 17);
            graphics.setColor(16777215);
            if (this.screenWidth >= 240 && this.screenHeight >= 400) {
                // On large screens the HUD line sits 4% of the height minus 5 below the top bar,
                // e.g. 16 - 5 = 11 at height 400, which equals the fixed 11 used on small screens.
                // Lives, level and seconds go at x values of 13%, 50% and 75% of the width.
                this.textRenderer.drawString(graphics, lives + "", this.screenWidth * 13 / 100, this.overlay.getTopHeight() + (this.screenHeight << 2) / 100 - 5, 3, 1);
                this.textRenderer.drawString(graphics, level + "", this.screenWidth / 2, this.overlay.getTopHeight() + (this.screenHeight << 2) / 100 - 5, 3, 1);
                this.textRenderer.drawString(graphics, this.seconds + "", this.screenWidth - this.screenWidth * 25 / 100, this.overlay.getTopHeight() + (this.screenHeight << 2) / 100 - 5, 3, 1);
            } else {
                this.textRenderer.drawString(graphics, lives + "", this.screenWidth * 13 / 100, this.overlay.getTopHeight() + 11, 3, 1);
                this.textRenderer.drawString(graphics, level + "", this.screenWidth / 2, this.overlay.getTopHeight() + 11, 3, 1);
                this.textRenderer.drawString(graphics, this.seconds + "", this.screenWidth - this.screenWidth * 25 / 100, this.overlay.getTopHeight() + 11, 3, 1);
            }

            if (this.player != null) {
                this.player.paint(graphics);
            }

            if (this.showingHit && this.hitEffect != null) {
                this.hitEffect.sprite.setPosition(this.hitEffect.posX, this.hitEffect.posY);
                this.hitEffect.sprite.setFrame(this.hitEffect.frame);
                this.hitEffect.sprite.paint(graphics);
                ++this.hitEffect.frame;
                // The hit sprite cycles through frames 0 to 8, one per paint. How long it stays
                // visible is set in onTick, not here.
                if (this.hitEffect.frame == 9) {
                    this.hitEffect.frame = 0;
                }
            }

            // Collisions and pickups are checked after drawing, so their effects appear on the
            // next frame.
            this.checkEnemyCollisions();
            this.checkItemPickups();
            // When the clock reaches the limit, the run ends the same way as when all lives are
            // lost: through the overlay to game over.
            if (this.seconds == this.levelTimeLimit) {
                gameState = this.STATE_TRANSITION;
                this.nextAction = 3;
            }

            if (MenuCanvas.touchControls) {
                // Anchor 36 (LEFT|BOTTOM) puts fire at the bottom-left above the bottom bar, which
                // is the rectangle pointerPressed tests. Anchors 20 and 24 hang the arrows from
                // mid-height at the left and right edges.
                graphics.drawImage(this.fireButton, 0, this.screenHeight - this.overlay.getBottomHeight(), 36);
                graphics.drawImage(this.leftImage, 0, this.screenHeight / 2, 20);
                graphics.drawImage(this.rightImage, this.screenWidth, this.screenHeight / 2, 24);
            }
        } else if (gameState == this.STATE_LEVEL_END) {
            graphics.drawImage(this.background, this.screenWidth / 2, this.screenHeight / 2, 3);
            graphics.drawImage(MenuCanvas.overlayImage, this.screenWidth / 2, this.screenHeight / 2, 3);
            // The level-end screen shows the first message over the dimmed background; any key or
            // touch returns to STATE_PLAYING.
            this.overlay.setFullAdMode(false);
            this.overlay.paint(graphics, 0, 0);
            if (!RacingInSea.isNokiaAsha501()) {
                graphics.drawImage(this.backButton, this.screenWidth, this.screenHeight, 40);
            }

            this.menu.setText(GameText.messages[0]);
            graphics.setColor(16187136);
            this.menu.paint(graphics);
        } else if (gameState == this.STATE_TRANSITION) {
            this.overlay.setFullAdMode(true);
            // When paintFullAd returns false, the transition completes at once through
            // onAdFinished.
            if (!this.overlay.paintFullAd(graphics)) {
                this.onAdFinished(AdManager.FULL_AD_DONE);
            }
        } else if (gameState == this.STATE_GAME_OVER) {
            graphics.drawImage(this.background, this.screenWidth / 2, this.screenHeight / 2, 3);
            graphics.drawImage(MenuCanvas.overlayImage, this.screenWidth / 2, this.screenHeight / 2, 3);
            graphics.drawImage(this.gameOverImage, this.screenWidth / 2, this.screenHeight / 2, 3);
            graphics.setColor(16777215);
            // The two score lines sit above the centred game-over image, one font height apart.
            graphics.drawString("Your score is: " + this.score, this.screenWidth / 2, this.screenHeight / 2 - this.gameOverImage.getHeight() / 2 - this.font.getHeight(), 33);
            graphics.drawString("High score is: " + this.highScore, this.screenWidth / 2, this.screenHeight / 2 - this.gameOverImage.getHeight() / 2, 33);
            graphics.drawImage(this.retryImage, this.screenWidth, this.screenHeight, 40);
        } else if (gameState == this.STATE_LEVEL_UP) {
            graphics.drawImage(this.background, this.screenWidth / 2, this.screenHeight / 2, 3);
            graphics.drawImage(MenuCanvas.overlayImage, this.screenWidth / 2, this.screenHeight / 2, 3);
            graphics.drawImage(this.levelUpImage, this.screenWidth / 2, this.screenHeight / 2, 3);
        } else if (gameState == this.STATE_GAME_COMPLETE) {
            graphics.drawImage(this.background, this.screenWidth / 2, this.screenHeight / 2, 3);
            graphics.drawImage(MenuCanvas.overlayImage, this.screenWidth / 2, this.screenHeight / 2, 3);
            graphics.drawImage(this.gameCompleteImage, this.screenWidth / 2, this.screenHeight / 2, 3);
        } else if (gameState == this.STATE_SPLASH) {
            graphics.drawImage(MenuCanvas.overlayImage, this.screenWidth / 2, this.screenHeight / 2, 3);
        }

        // Transition is excluded so nothing is painted over the full-screen overlay. Game over
        // draws its retry image at the same bottom-right anchor the back button uses.
        if (gameState != this.STATE_TRANSITION && gameState != this.STATE_GAME_OVER) {
            this.overlay.paint(graphics, 0, 0);
            this.overlay.setFullAdMode(false);
            if (!RacingInSea.isNokiaAsha501()) {
                graphics.drawImage(this.backButton, this.screenWidth, this.screenHeight, 40);
            }
        }

        // The next button appears only with the level selector; pointerPressed toggles the
        // selector mode when it is tapped.
        if (gameState == this.STATE_TITLE && !this.showIntro) {
            graphics.drawImage(this.nextImage, 0, this.screenHeight, 36);
        }

    }

    /**
     * Calls clearCell with 0 for every marker cell (15, 16 and 19–22) and leaves all other cells
     * unchanged.
     */
    private void clearEntityTiles(int[][] map) {
        for(int row = 0; row < this.mapRows; ++row) {
            for(int col = 0; col < this.mapCols; ++col) {
                if (map[row][col] == 15 || map[row][col] == 16 || map[row][col] == 19 || map[row][col] == 20 || map[row][col] == 21 || map[row][col] == 22) {
                    this.tileMap.clearCell(col, row, 0);
                }
            }
        }
    }

    /**
     * A bullet starts from the player's position only when none is in flight, so at most one
     * exists; fire does nothing more until that bullet leaves the top or hits.
     */
    private void fire() {
        if (this.player != null) {
            this.shotX = this.player.getX();
            this.shotY = this.player.getY();
        }

        if (this.bullet == null) {
            this.bullet = new Bullet(this.shotX, this.shotY, 0);
        }

    }

    /**
     * Advances one level and stores it as unlocked when the current level was the highest
     * unlocked. Example: with 3 unlocked and level 3, level 4 is loaded and saved; with 5 unlocked
     * and level 3, level 4 is loaded and nothing is saved. From level 20 it switches to
     * STATE_GAME_COMPLETE without loading anything.
     */
    private void nextLevel() {
        this.selectedLevel = LevelSelector.loadUnlockedLevels();
        if (this.selectedLevel < this.levelCount && this.level == this.selectedLevel) {
            ++this.selectedLevel;
            ++this.level;
            LevelSelector.saveUnlockedLevel(this.level);
        } else {
            ++this.level;
            if (this.level > this.levelCount) {
                gameState = this.STATE_GAME_COMPLETE;
                return;
            }
        }

        this.levelMap = this.levelLoader.loadMap(this.levelFiles[this.level - 1], this.mapCols, this.mapRows);
        // resetLevel must run before loadLevel so the pools are empty; the score survives because
        // onAdFinished sets STATE_LEVEL_UP before calling here.
        this.resetLevel();
        this.loadLevel(this.levelMap);
        this.clearEntityTiles(this.levelMap);
        this.seconds = 0;
        this.score += 100;
    }

    /**
     * Each enemy touching the player is removed; without the shield it also costs a life and
     * starts the hit effect at the enemy's position. The lives check runs even with no player, so
     * at zero lives the run ends through the overlay to game over.
     */
    private void checkEnemyCollisions() {
        if (this.player != null) {
            for(int index = 0; index < this.maxEnemies; ++index) {
                if (this.enemies[index] != null && this.player.getSprite().collidesWith(this.enemies[index].sprite, true)) {
                    if (!this.shieldActive) {
                        this.showingHit = true;
                        this.hitEffect = new HitEffect(this.enemies[index].posX, this.enemies[index].posY);
                        --this.lives;
                    }

                    this.enemies[index] = null;
                }
            }
        }

        if (this.lives <= 0) {
            gameState = this.STATE_TRANSITION;
            this.nextAction = 3;
        }
    }

    /**
     * Each touched item is removed and applied by kind: 0 adds 20 score, 1 adds 5 seconds to the
     * limit, 2 adds a life, and 3 turns on the shield and swaps the player image. A second shield
     * item does not restart shieldTicks.
     */
    private void checkItemPickups() {
        if (this.player != null) {
            for(int index = 0; index < this.maxItems; ++index) {
                if (this.items[index] != null && this.player.getSprite().collidesWith(this.items[index].sprite, true)) {
                    if (this.items[index].kind == 0) {
                        this.score += 20;
                    } else if (this.items[index].kind == 1) {
                        this.levelTimeLimit += 5;
                    } else if (this.items[index].kind == 2) {
                        ++this.lives;
                    } else if (this.items[index].kind == 3) {
                        this.shieldActive = true;
                        this.player.loadImage(this.shieldImage, 3, 1);
                    }

                    this.items[index] = null;
                }
            }
        }

    }

    /**
     * The steps are ordered so one key can act in more than one state. The fire check sees the
     * state before a level-end key resumes play, while the later play block sees the resumed state
     * and passes the same key to the player. Key -7 is the back action, shared with the back image
     * and the Asha command.
     */
    protected final void keyPressed(int keyCode) {
        if (gameState == this.STATE_PLAYING && keyCode == KEY_NUM5) {
            this.fire();
        }

        // Keys -1 and -2 select the overlay's top or bottom part; -5 leaves the selection
        // unchanged, and any other key clears it.
        if (keyCode == -1) {
            this.overlay.setSelected(true, false);
        } else if (keyCode == -2) {
            this.overlay.setSelected(false, true);
        } else if (keyCode != -5) {
            this.overlay.setSelected(false, false);
        }

        if (gameState == this.STATE_LEVEL_END) {
            gameState = this.STATE_PLAYING;
        }

        if (gameState == this.STATE_TITLE) {
            if (this.showIntro) {
                this.showIntro = false;
            } else {
                this.levelSelector.handleKey(keyCode);
                // The level is the selector's zero-based index plus one.
                this.level = this.levelSelector.selectedIndex + 1;
            }
        }

        if (gameState == this.STATE_PLAYING && this.player != null) {
            // lastKey is recorded only while the player's pathClear is 0.
            if (this.player.pathClear == 0) {
                this.lastKey = keyCode;
            }

            this.player.select(keyCode);
        }

        if (keyCode == -7) {
            this.overlay.setSelected(false, false);
            // Back during play empties the run and leaves through the overlay to the menu
            // (nextAction 1). From the title it does the same without a reset, and from game over
            // or game complete it returns straight to the title. In other states it does nothing.
            if (gameState == this.STATE_PLAYING) {
                this.resetLevel();
                gameState = this.STATE_TRANSITION;
                this.nextAction = 1;
            } else if (gameState != this.STATE_GAME_OVER && gameState != this.STATE_GAME_COMPLETE) {
                if (gameState == this.STATE_TITLE) {
                    gameState = this.STATE_TRANSITION;
                    this.nextAction = 1;
                }
            } else {
                // resetLevel zeroes the score here, so the next game starts from 0.
                this.resetLevel();
                gameState = this.STATE_TITLE;
            }
        }

        this.overlay.handleKey(keyCode);
        // During play only the 100 ms timer repaints, since each paint is one game step.
        if (gameState != this.STATE_PLAYING) {
            this.repaint();
        }
    }

    /**
     * Both release handlers call resetFrame on the player during play, so a player must exist in
     * that state.
     */
    protected final void keyReleased(int keyCode) {
        if (gameState == this.STATE_PLAYING) {
            this.player.resetFrame();
        }

    }

    protected final void pointerReleased(int x, int y) {
        if (gameState == this.STATE_PLAYING) {
            this.player.resetFrame();
        }

    }

    /**
     * A tap inside the fire button during play fires and does nothing else. Any other tap goes
     * through the screen checks below, and the overlay gets it unless a check returns early.
     */
    protected final void pointerPressed(int x, int y) {
        if (gameState == this.STATE_PLAYING && x > 0 && x < this.fireButton.getWidth() && y > this.screenHeight - this.overlay.getBottomHeight() - this.fireButton.getHeight() && y < this.getHeight() - this.overlay.getBottomHeight()) {
            this.fire();
        } else {
            if (gameState == this.STATE_LEVEL_END) {
                gameState = this.STATE_PLAYING;
            }

            if (gameState == this.STATE_TITLE) {
                // A tap on the next button flips levelSelector.mode between 0 and 1 and returns
                // early, so the selector does not also get the tap.
                if (y > this.screenHeight - this.nextImage.getHeight() && y < this.screenHeight && x > 0 && x < this.nextImage.getWidth()) {
                    if (this.levelSelector.mode == 1) {
                        this.levelSelector.mode = 0;
                    } else if (this.levelSelector.mode == 0) {
                        this.levelSelector.mode = 1;
                    }
                    return;
                }

                if (y > this.screenHeight - this.backButton.getHeight() && y < this.screenHeight && x > this.screenWidth - this.backButton.getWidth() && x < this.screenWidth) {
                    this.keyPressed(-7);
                    return;
                }

                if (this.showIntro) {
                    this.showIntro = false;
                } else {
                    this.levelSelector.handlePointer(x, y);
                    this.level = this.levelSelector.selectedIndex + 1;
                }
            }

            if (gameState == this.STATE_GAME_OVER || gameState == this.STATE_GAME_COMPLETE) {
                // On game over and game complete only x is tested, so a tap anywhere in the back
                // button's right-hand column acts as back.
                if (x > this.screenWidth - this.backButton.getWidth() && x < this.screenWidth) {
                    this.keyPressed(-7);
                    return;
                }
            }

            if (gameState == this.STATE_PLAYING) {
                // A tap in the top or bottom bar, left of the back-button column, selects that
                // part of the overlay; a tap elsewhere clears the selection.
                if (y > 0 && y < this.overlay.getTopHeight()) {
                    if (x > 0 && x < this.screenWidth - this.backButton.getWidth()) {
                        this.overlay.setSelected(true, false);
                    }
                } else if (y > this.screenHeight - this.overlay.getBottomHeight() && y < this.screenHeight) {
                    if (x > 0 && x < this.screenWidth - this.backButton.getWidth()) {
                        this.overlay.setSelected(false, true);
                    }
                } else {
                    this.overlay.setSelected(false, false);
                }

                if (!RacingInSea.isNokiaAsha501() && y > this.screenHeight - this.backButton.getHeight() && y < this.screenHeight && x > this.screenWidth - this.backButton.getWidth() && x < this.screenWidth) {
                    this.keyPressed(-7);
                    return;
                }

                // left half steers left, right half steers right
                if (y < this.screenHeight && y > 0) {
                    // Steering goes through keyPressed with codes -3 and -4. A tap exactly at x =
                    // screenWidth / 2 steers neither way, and taps in the bars also steer because
                    // the y test covers the whole height.
                    if (x > 0 && x < this.screenWidth / 2) {
                        this.keyPressed(-3);
                    } else if (x > this.screenWidth / 2 && x < this.screenWidth) {
                        this.keyPressed(-4);
                    }
                }
            }

            // The overlay gets every tap that did not fire and did not return early, including
            // taps during play.
            this.overlay.handlePointer(x, y);
            if (gameState != this.STATE_PLAYING) {
                this.repaint();
            }
        }
    }

    private void startTimer() {
        if (this.timer == null) {
            this.timer = new Timer();
            // Only one Timer is ever created; repeated calls from paint do nothing once it exists.
            // RepaintTask runs at once and then every 100 ms.
            this.timer.schedule(new RepaintTask(this), 0L, 100L);
        }

    }

    /**
     * Advances the timed effects. During play the hit effect hides after 10 ticks, and the shield
     * ends after 100 ticks, restoring the normal player image. On the level-up screen, 10 ticks
     * pass before the switch to STATE_LEVEL_END; counters advance only in these states.
     */
    public final void onTick() {
        if (gameState == this.STATE_PLAYING) {
            if (this.showingHit) {
                ++this.hitTicks;
                if (this.hitTicks == 10) {
                    this.hitTicks = 0;
                    this.showingHit = false;
                }
            }

            if (this.shieldActive) {
                ++this.shieldTicks;
                if (this.shieldTicks == 100) {
                    this.shieldTicks = 0;
                    this.player.loadImage(this.playerImage, 3, 1);
                    this.shieldActive = false;
                }
            }
        }

        if (gameState == this.STATE_LEVEL_UP) {
            ++this.levelUpTicks;
            if (this.levelUpTicks == 10) {
                this.levelUpTicks = 0;
                gameState = this.STATE_LEVEL_END;
            }
        }

    }

    /**
     * Restores 3 lives, zeroes the clock and empties both pools; it leaves the player, bullet,
     * shield and level number as they are.
     */
    private void resetLevel() {
        this.lives = 3;
        // Score survives only the reset that nextLevel makes in STATE_LEVEL_UP, so it accumulates
        // across levels. Leaving play, game over or game complete zeroes it.
        if (gameState != this.STATE_LEVEL_UP) {
            this.score = 0;
        }

        this.seconds = 0;

        int index;
        for(index = 0; index < this.maxEnemies; ++index) {
            this.enemies[index] = null;
        }

        for(index = 0; index < this.maxItems; ++index) {
            this.items[index] = null;
        }

    }

    /**
     * Returns the stored high-score text and keeps a copy in highScoreText.
     */
    private String loadHighScore() {
        this.highScoreText = Settings.read("highScore");
        return this.highScoreText;
    }

    public final void onAdFinished(int action) {
        // paint sets fulladSkipAction to 2 on every frame, so while this canvas is showing the
        // callback is handled here. A value of 1 hands it to MenuCanvas.
        if (RacingInSea.midlet.fulladSkipAction == 1) {
            MenuCanvas.instance.onAdFinished(action);
        } else {
            // nextAction 1 returns to the title state and hands the display to the main canvas.
            if (this.nextAction == 1) {
                gameState = this.STATE_TITLE;
                RacingInSea.midlet.callMainCanvas();
            } else if (this.nextAction == 3) {
                // nextAction 3 stores the score when nothing is stored or when it beats the stored
                // value, then reads the value back for the game-over screen. Example: with 150
                // stored and a score of 200, 200 is written and shown; with 300 stored, 300 stays
                // and is shown. Stored text that is not a number makes parseInt throw
                // NumberFormatException.
                String stored;
                if ((stored = this.loadHighScore()).length() > 0) {
                    if (Integer.parseInt(stored) < this.score) {
                        Settings.write("highScore", this.score + "");
                    }
                } else {
                    Settings.write("highScore", this.score + "");
                }

                this.highScore = Integer.parseInt(this.loadHighScore());
                gameState = this.STATE_GAME_OVER;
            } else if (this.nextAction == 4) {
                // STATE_LEVEL_UP is set before nextLevel so its resetLevel keeps the score;
                // nextLevel may then replace it with STATE_GAME_COMPLETE.
                gameState = this.STATE_LEVEL_UP;
                this.nextLevel();
            }

            // With nextAction cleared, a repeated call matches none of the branches above until a
            // new transition sets it.
            this.nextAction = -1;
            this.repaint();
        }
    }

    /**
     * The bullet is cleared on the first hit, so the null check skips later enemies and one bullet
     * removes at most one enemy.
     */
    private void checkBulletHits() {
        for(int index = 0; index < this.maxEnemies; ++index) {
            if (this.bullet != null && this.enemies[index] != null && this.enemies[index].sprite.collidesWith(this.bullet.sprite, true)) {
                this.showingHit = true;
                this.hitEffect = new HitEffect(this.enemies[index].posX, this.enemies[index].posY);
                this.enemies[index] = null;
                this.bullet = null;
            }
        }

    }

    /**
     * Items alternate between frames 0 and 1 on each paint. While the board moves they drift down
     * by speed / 3 in integer steps, e.g. 2 px per frame for speed 7.
     */
    private void drawItems(Graphics graphics) {
        for(int index = 0; index < this.maxItems; ++index) {
            if (this.items[index] != null) {
                Item item = this.items[index];
                item.sprite.setPosition(item.posX, item.posY);
                item.sprite.setFrame(item.frame);
                ++item.frame;
                if (item.frame == 2) {
                    item.frame = 0;
                }

                item.sprite.paint(graphics);
                // items drift down while the map scrolls
                if (instance.tileMap.moving) {
                    item.posY += item.speed / 3;
                }
            }
        }

    }

    /**
     * Only requests a repaint; during play that repaint is also a game step.
     */
    public final void refresh() {
        this.repaint();
    }

    /**
     * Reacts only to Board.ANIM_CODE, and only when a player exists; other events are ignored.
     */
    public final void onEvent(int event) {
        if (event == Board.ANIM_CODE && this.player != null) {
            int direction = this.tileMap.getDirection();
            ++this.player.stepCounter;
            // Each scroll event counts a step. While the map scrolls down, the player's cell
            // moves one row up, keeping its row in step with the scrolling map.
            if (direction == Board.DIR_DOWN) {
                this.player.setCell(this.player.getCellCol(), this.player.getCellRow() - 1);
                // With the DIR_DOWN set in the constructor, stepCounter returns to 0 on every
                // event; it accumulates only under another direction.
                this.player.stepCounter = 0;
            }
        }

    }

    /**
     * The Asha-only BACK command runs the same path as key -7.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            this.keyPressed(-7);
        }

    }
}
