/*
 * Runs the map side of a bubble game on a fixed 240x320 screen: an animated stage map, a grid of
 * levels for the current stage, a power upgrade screen and an ending screen, selected by the
 * static screenState. Progress is kept in levelStates, bubbles, lives and the static power arrays,
 * and goes through writeState and readState. The constructor lays out the map with initMap, and
 * enterScreen loads the shared images and applies board results queued in GameScreen.boardEvents.
 * After that, update paints each frame and handleKey moves the selection. Dialog choices come back
 * through handleDialogResult or onDialogAction, which read the open dialog's id from
 * M.getDifficulty; onMessage turns a result left by enterScreen into a dialog once the screen is
 * shown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Image;

import pl.calmetix.bubble.M;

/**
 * Static fields hold state that other screens and static helpers use too: screenState, the
 * highlight and upgrade blink flags, and the power arrays. A second instance would share them.
 */
public final class BubbleMapScreen extends BaseScreen {
   /**
    * Picks what the tutorial frames in red. 1 is the left soft key, 2 and 8 the right soft key, 4
    * and 6 the first level node, 5 the two nodes below it, 7 the stage title bar, 9 the bubble
    * counters, 10 the cost area and 11 the power level labels. Values 3, 4 and 5 also hide the
    * selected-level image in the grid.
    */
   public static int highlight;
   /**
    * Screen time, in milliseconds, at which highlightOn flips next; both update and onMessage set
    * it 250 ms ahead.
    */
   public static long highlightBlinkTime;
   public static boolean highlightOn;
   /**
    * Chooses the map layout in initMap. Mode 2 also enables the Powers soft key, the power screen,
    * bubble rewards and the arc-shaped ending animation.
    */
   private int mapMode;
   /**
    * One byte per level for each stage: 0 locked, 1 open, 2 to 5 finished, with 2 drawn as a medal
    * shadow and 3, 4 and 5 as bronze, silver and gold. Only 5 counts as gold in countGoldMedals.
    */
   private byte[][] levelStates;
   /**
    * Seven bubble counters. Counters 3 to 6 pay the matching cost entries 1 to 4 of a power, and
    * every counter can pay the shared cost entry 0.
    */
   private long[] bubbles;
   public static boolean musicOn;
   private boolean lostLifeShown;
   private int[] powerIconX;
   private int[] powerIconY;
   private int[] selectorOffsetX;
   private int[] selectorOffsetY;
   private int[] powerLabelX;
   private int[] powerLabelY;
   /**
    * Index into levelsPerStage, stageX and the other per-stage arrays; the map animations and the
    * side arrows change it.
    */
   private byte stage;
   private String stageTitle;
   /**
    * Cursor in the level grid. -1 stands for the left arrow and levelsPerStage[stage] for the
    * right arrow, so the value ranges one past each end of the stage.
    */
   private byte selectedLevel;
   private int stageCount;
   private byte[] levelsPerStage;
   /**
    * Gold medals a stage needs before the right arrow or a finished last level moves on. Only the
    * current stage is counted against it.
    */
   private int[] requiredGold;
   private byte lives;
   /**
    * Set once the player accepts dialog 12. From then on every board result makes enterScreen save
    * right away, and a gold result gives pendingResult 6 instead of the save offer.
    */
   private boolean autoSave;
   /**
    * Only copied in from board events and written to or read from the saved state in this class.
    */
   public static byte[] powerFlags = new byte[4];
   public static byte[] powerLevels = new byte[4];
   /**
    * Power cursor on the power screen, kept in 0 to 3 by handlePowerScreenKey.
    */
   public static int selectedPower;
   /**
    * For each power, five cost entries for its next level. Entry 0 can be paid with any bubbles,
    * and entries 1 to 4 only with bubbles 3 to 6. They are loaded when the power screen opens and
    * set to null when it closes, so checkUpgrades and showUpgradeDialog work only while it is
    * open.
    */
   public static int[][] powerCosts = new int[4][];
   /**
    * 1 animated map, 2 level grid, 3 power screen, 4 ending. It is 0 while changeScreen swaps
    * images, so a concurrent update draws nothing then.
    */
   private static byte screenState = 1;
   private TutorialDialog popup;
   /**
    * Guards popup between the paint in update and the clearing in onMessage.
    */
   private Object popupLock;
   /**
    * Set by a successful readState and cleared at the end of enterScreen. It lets a loaded game
    * skip the intro animation of the path.
    */
   private boolean stateLoaded;
   /**
    * Stage whose outgoing path the intro animation is drawing, with pathStep as the dot reached on
    * it; the path walk of animation 2 uses pathStep too.
    */
   private byte introStage;
   private byte pathStep;
   /**
    * Fractional seconds, kept in [0, 1) by drawMapPath, used to blink the current stage marker.
    */
   private float blinkPhase = 0.0F;
   /**
    * 0 reveals the path during the intro, 2 walks to a newly opened stage, 3 and 4 step forward or
    * back after two seconds, 5 waits two seconds before the level grid opens. drawMapPath draws
    * the static case 1 when it does not animate.
    */
   private byte mapAnimation;
   private float animTime = 0.0F;
   /**
    * Bubbles of each of the seven kinds that the pending upgrade will take. showUpgradeDialog
    * fills it, and accepting dialog 17 subtracts it and sets it back to null.
    */
   public static int[] upgradeCost;
   /**
    * Level that becomes gold if the player accepts dialog 13 or 14; -1 means none.
    */
   private int pendingGoldLevel;
   private int[] stageX;
   private int[] stageY;
   private int[][] pathX;
   private int[][] pathY;
   /**
    * Allocated only in mode 2. It holds the extra bubbles offered with a gold medal, filled by
    * computeBonus.
    */
   private int[] bonusBubbles;
   private String totalBubblesText;
   private Image mapImage;
   private Image pathDotImage;
   private Image pathDoneImage;
   private Image stageImage;
   private Image stageDoneImage;
   private Image stageSelectedImage;
   private Image softKeyImage;
   private Image heartImage;
   private Image[] powerImages = new Image[4];
   private Image goldMedalImage;
   private Image silverMedalImage;
   private Image bronzeMedalImage;
   private Image medalShadowImage;
   private Image bubbleImage;
   private Image smallBubbleImage;
   private Image bubblesImage;
   private Image powerSelectImage;
   private Image frameImage;
   private Image levelPassedImage;
   private Image levelLockedImage;
   private Image levelSelectedImage;
   private Image arrowActiveImage;
   private Image arrowImage;
   private Image endingImage;
   /**
    * Set by writeState so update skips painting while the state is serialized.
    */
   private volatile boolean saving;
   /**
    * True while update paints; writeState waits on it for a short time.
    */
   private volatile boolean painting;
   public boolean gameOver;
   private float frameTime;
   private long lastFrameTime;
   /**
    * Result dialog waiting to be shown: 1 gold, 2 silver, 3 bronze, 4 map completed, 5 too few
    * gold medals, 6 saved automatically. onMessage shows it and resets it to 0.
    */
   private int pendingResult;
   private String[] levelLabels;
   /**
    * Set by checkUpgrades when at least one power can be paid from the current bubbles. It also
    * triggers the upgrade hint.
    */
   public static boolean upgradeAvailable;
   /**
    * One bit per power that drawPowerIcons blinks. checkUpgrades sets it, and the blink clears it
    * after a few cycles.
    */
   public static byte upgradeBlinkMask;
   public static boolean upgradeBlinkOn;
   public static float upgradeBlinkTimer;
   public static byte upgradeBlinkCount;
   private final M game;
   private final BitmapFont textFont;
   private final BitmapFont uiFont;
   /**
    * Selects the motion in resetFlyer and getFlyerPosition: 0 arcs up and falls, 1 flies straight
    * out.
    */
   private int flyerMode;
   private int flyerCount;
   private int[] flyerStartX;
   private int[] flyerStartY;
   private float[][] flyerParamsX;
   private float[][] flyerParamsY;
   private long[] flyerStartTime;
   private int[][] flyerFrames;
   /**
    * One reused two-element result of getFlyerPosition; each call overwrites it.
    */
   private int[] flyerPosition;

   /**
    * The 240 by 320 size goes to the base screen. bubbles is created before initMap because
    * initMap only clears its seven entries.
    */
   public BubbleMapScreen(GameView view, M game, int mapMode) {
      super(view, 240, 320);
      this.game = game;
      this.textFont = game.textFont;
      this.uiFont = game.uiFont;
      this.pendingGoldLevel = -1;
      upgradeBlinkMask = 0;
      this.bubbles = new long[7];
      this.popupLock = new Object();
      this.initMap(mapMode);
   }

   /**
    * Resets progress for a new game of the given mode: three lives, only the first level of the
    * first stage open, no bubbles, cursor on stage 0 level 0. Modes other than 1 and 2 set no
    * layout.
    */
   private void initMap(int mapMode) {
      this.mapMode = mapMode;
      this.setLives((byte)3);
      switch(this.mapMode) {
         case 1:
            this.stageCount = 8;
            this.levelsPerStage = new byte[]{16, 16, 16, 16, 16, 6, 6, 6};
            this.requiredGold = new int[]{8, 10, 14, 16, 16, 6, 6, 0};
            this.stageX = new int[]{98, 136, 167, 207, 154, 120, 64, 28};
            this.stageY = new int[]{207, 220, 151, 148, 66, 72, 104, 117};
            // Each pathX and pathY row holds the dots from stage s to stage s+1, so there is one
            // row fewer than there are stages; drawStageNodes reads the path into stage s from row
            // s-1.
            this.pathX = new int[][]{{113, 120, 128}, {149, 154, 157, 156, 155, 157, 161}, {184, 192, 200},
                  {224, 230, 231, 232, 232, 232, 226, 220, 211, 204, 196, 188, 179, 170}, {146, 137},
                  {115, 110, 109, 105, 97, 87, 80}, {65, 59, 51, 42}};
            this.pathY = new int[][]{{218, 224, 228}, {214, 207, 199, 190, 180, 172, 164}, {154, 154, 156},
                  {146, 139, 130, 121, 112, 102, 95, 88, 83, 80, 76, 72, 69, 67}, {75, 73},
                  {84, 91, 99, 106, 108, 107, 107}, {120, 126, 130, 129}};
            break;
         case 2:
            this.bonusBubbles = new int[7];
            this.stageCount = 8;
            this.levelsPerStage = new byte[]{16, 12, 12, 12, 8, 8, 8, 4};
            this.requiredGold = new int[]{8, 8, 10, 10, 7, 7, 8, 0};

            // Power levels and flags start over only in mode 2; mode 1 leaves the static arrays as
            // they are.
            for(int i = 0; i < 4; ++i) {
               powerLevels[i] = 0;
               powerFlags[i] = 0;
            }

            this.stageX = new int[]{4, 40, 117, 144, 137, 108, 167, 190};
            this.stageY = new int[]{126, 129, 69, 69, 206, 221, 156, 113};
            this.pathX = new int[][]{{21, 30}, {58, 64, 68, 72, 81, 90, 98, 103, 108, 112}, {134},
                  {143, 137, 132, 128, 125, 122, 119, 120, 123, 126, 131, 136, 141, 144, 146, 146}, {131, 124},
                  {113, 121, 130, 139, 147, 154, 160, 164, 166, 168, 169, 168, 167}, {181, 186, 190, 193}};
            this.pathY = new int[][]{{131, 133}, {129, 123, 116, 109, 107, 106, 104, 97, 90, 83}, {74},
                  {85, 91, 98, 105, 113, 121, 129, 137, 145, 153, 160, 167, 174, 182, 190, 198}, {217, 221},
                  {237, 239, 238, 236, 232, 226, 220, 213, 205, 197, 188, 180, 172}, {150, 143, 136, 129}};
            break;
         default:
            break;
      }

      // One state array per stage, with levelsPerStage[i] entries; all start locked (0).
      this.levelStates = new byte[this.stageCount][];

      for(int i = 0; i < this.stageCount; ++i) {
         this.levelStates[i] = new byte[this.levelsPerStage[i]];

         for(int j = 0; j < this.levelsPerStage[i]; ++j) {
            this.levelStates[i][j] = 0;
         }
      }

      // First level of the first stage is open (1), so a new game always has something to play.
      this.levelStates[0][0] = 1;

      for(int i = 0; i < 7; ++i) {
         this.bubbles[i] = 0L;
      }

      this.stage = 0;
      this.selectedLevel = 0;
      musicOn = false;
   }

   /**
    * Paints the screen for the current screenState, then draws the lost-lives prompt or the
    * tutorial popup. It always returns true, even when painting throws.
    */
   public final boolean update() {
      if (this.shown) {
         // Seconds since the last shown frame, at least 0.01 so the animations always move
         // forward. For example, 40 ms between frames gives 0.04.
         this.frameTime = (this.now - this.lastFrameTime) / 1000.0F;
         if (this.frameTime < 0.01F) {
            this.frameTime = 0.01F;
         }

         this.lastFrameTime = this.now;
      }

      // While writeState runs, no frame is drawn.
      if (this.saving) {
         return true;
      }

      this.painting = true;
      this.releaseImagesIfNeeded();

      try {
         switch(screenState) {
            case 1:
               if (this.mapImage != null) {
                  this.drawMapPath(true);
               }
               break;
            case 2: {
               if (this.mapImage != null) {
                  this.drawMapPath(false);
               }

               // The hearts follow the "Lives : " label, centred on the text height and clamped to
               // 0 when the heart is taller. With three lives the hearts go at label width plus 0,
               // 1 and 2 heart widths.
               int heartX = this.textFont.stringWidth("Lives : ");
               int heartY;
               if ((heartY = (this.textFont.imageHeight - this.heartImage.getHeight() >> 1)) < 0) {
                  heartY = 0;
               }

               this.textFont.draw(this.currentGraphics, "Lives : ", 0, 0, 0);
               int heart = 0;
               while (heart < this.lives) {
                  this.currentGraphics.drawImage(this.heartImage, heartX, heartY, 20);
                  heart++;
                  heartX += this.heartImage.getWidth();
               }

               int nodeWidth = this.levelPassedImage.getWidth();
               int nodeHeight = this.levelPassedImage.getHeight();
               // Levels form a grid four wide. For example, level 6 is column 2 and row 1, drawn
               // at x = 2*(w+1)+11 and y = (h+3)+33, where w and h are the size of the node image.
               for(int level = 0; level < this.levelsPerStage[this.stage]; ++level) {
                  int column = level % 4;
                  int row = level / 4;
                  int nodeX = column * (nodeWidth + 1);
                  int nodeY = row * (nodeHeight + 3);
                  nodeX += 11;
                  nodeY += 33;
                  // The selected image replaces the node unless the tutorial is framing the grid
                  // itself (highlight 3, 4 or 5).
                  if (level == this.selectedLevel && highlight != 3 && highlight != 4 && highlight != 5) {
                     this.currentGraphics.drawImage(this.levelSelectedImage, nodeX, nodeY, 0);
                  } else if (this.levelStates[this.stage][level] == 0) {
                     this.currentGraphics.drawImage(this.levelLockedImage, nodeX, nodeY, 0);
                  } else {
                     this.currentGraphics.drawImage(this.levelPassedImage, nodeX, nodeY, 0);
                  }

                  // The medal sits 16 px right of the node; states 0 and 1 draw no medal.
                  switch(this.levelStates[this.stage][level]) {
                     case 2:
                        this.currentGraphics.drawImage(this.medalShadowImage, nodeX + 16, nodeY, 0);
                        break;
                     case 3:
                        this.currentGraphics.drawImage(this.bronzeMedalImage, nodeX + 16, nodeY, 0);
                        break;
                     case 4:
                        this.currentGraphics.drawImage(this.silverMedalImage, nodeX + 16, nodeY, 0);
                        break;
                     case 5:
                        this.currentGraphics.drawImage(this.goldMedalImage, nodeX + 16, nodeY, 0);
                        break;
                     default:
                        break;
                  }

                  this.textFont.draw(this.currentGraphics, this.levelLabels[level], nodeX + (this.levelLockedImage.getWidth() >> 1), nodeY + 28, 2);
               }

               // The left arrow exists only after the first stage and the right one only before
               // the last. Each is drawn active while selectedLevel is -1 or
               // levelsPerStage[stage].
               if (this.stage > 0) {
                  if (this.selectedLevel == -1) {
                     this.currentGraphics.drawImage(this.arrowActiveImage, 10, 264, 20);
                  } else {
                     this.currentGraphics.drawImage(this.arrowImage, 10, 264, 20);
                  }
               }

               if (this.stage < this.stageCount - 1) {
                  if (this.selectedLevel == this.levelsPerStage[this.stage]) {
                     // Transform 2 is the mirror transform of MIDP Sprite, so the same arrow image
                     // points right on this side.
                     this.currentGraphics.drawRegion(this.arrowActiveImage, 0, 0, this.arrowActiveImage.getWidth(), this.arrowActiveImage.getHeight(), 2, 192, 264, 0);
                  } else {
                     this.currentGraphics.drawRegion(this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 2, 192, 264, 20);
                  }
               }

               this.textFont.draw(this.currentGraphics, this.stageTitle, this.screenWidth >> 1, 264 + (this.arrowImage.getHeight() - this.textFont.imageHeight >> 1), 2);
               int softWidth = this.softKeyImage.getWidth();
               int softHeight = this.softKeyImage.getHeight();
               int rightX = 240 - softWidth;
               int softY = 320 - softHeight;
               // The left soft key shows Powers only in mode 2, matching the -6 key handled in
               // handleKey.
               if (this.mapMode == 2) {
                  this.currentGraphics.drawImage(this.softKeyImage, 0, softY, 0);
                  this.uiFont.draw(this.currentGraphics, "Powers", 30, softY + (softHeight - this.uiFont.imageHeight >> 1), 2);
               }

               this.currentGraphics.drawImage(this.softKeyImage, rightX, softY, 0);
               this.uiFont.draw(this.currentGraphics, "Play", rightX + 30, softY + (softHeight - this.uiFont.imageHeight >> 1), 2);
               // blinking frame around the element the tutorial talks about
               if (highlightOn) {
                  this.currentGraphics.setColor(16711680);
                  switch(highlight) {
                     case 1:
                        this.currentGraphics.drawRect(0, softY, softWidth, softHeight);
                        this.currentGraphics.drawRect(1, softY + 1, softWidth - 2, softHeight - 2);
                        break;
                     case 2:
                     case 8:
                        this.currentGraphics.drawRect(rightX, softY, softWidth, softHeight);
                        this.currentGraphics.drawRect(rightX + 1, softY + 1, softWidth - 2, softHeight - 2);
                        break;
                     case 4:
                     case 6:
                        this.currentGraphics.drawArc(11, 33, nodeWidth, nodeHeight, 0, 360);
                        this.currentGraphics.drawArc(12, 34, nodeWidth - 2, nodeHeight - 2, 0, 360);
                        break;
                     case 5: {
                        int arcY;
                        this.currentGraphics.drawArc(11, arcY = nodeHeight + 36, nodeWidth, nodeHeight, 0, 360);
                        this.currentGraphics.drawArc(12, arcY + 1, nodeWidth - 2, nodeHeight - 2, 0, 360);
                        int nextArcY;
                        this.currentGraphics.drawArc(11, nextArcY = arcY + (nodeHeight + 3), nodeWidth, nodeHeight, 0, 360);
                        this.currentGraphics.drawArc(12, nextArcY + 1, nodeWidth - 2, nodeHeight - 2, 0, 360);
                        break;
                     }
                     case 7:
                        this.currentGraphics.drawRect(0, 264, this.screenWidth, this.arrowImage.getHeight());
                        this.currentGraphics.drawRect(1, 265, this.screenWidth - 2, this.arrowImage.getHeight() - 2);
                        break;
                     default:
                        break;
                  }
               }

               // The levels hint (kind 2) comes first; the powers hint (kind 4) only after it and
               // only in mode 2. The break leaves the powers hint for a later frame.
               if (!M.settings.levelsHintShown) {
                  if (this.popup == null) {
                     TutorialDialog dialog;
                     (dialog = new TutorialDialog(this.view, this.screenWidth - 140, 0, 140, 230, new Integer(2))).setOpen(true, 140);
                     this.popup = dialog;
                     highlight = 3;
                     // Starts the blink 250 ms from now with the first tutorial frame (highlight
                     // 3).
                     highlightBlinkTime = this.now + 250L;
                  }
                  break;
               }

               if (!M.settings.powersHintShown && this.mapMode == 2 && this.popup == null) {
                  TutorialDialog dialog;
                  (dialog = new TutorialDialog(this.view, this.screenWidth - 140, 0, 140, 230, new Integer(4))).setOpen(true, 140);
                  this.popup = dialog;
               }
               break;
            }
            case 3:
               this.drawPowerScreen();
               break;
            case 4: {
               this.currentGraphics.drawImage(this.mapImage, 0, 0, 20);
               this.currentGraphics.drawImage(this.frameImage, 0, 0, 0);
               // Both modes draw the same flyers. In mode 2 the ending picture lies under them, in
               // mode 1 over them.
               if (this.mapMode == 2) {
                  this.currentGraphics.drawImage(this.endingImage, this.screenWidth - this.endingImage.getWidth() >> 1, this.screenHeight - this.endingImage.getHeight() >> 1, 20);

                  for(int i = 0; i < this.flyerCount; ++i) {
                     int[] position;
                     if ((position = this.getFlyerPosition(i, this.now)) != null) {
                        // smallBubbleImage is a strip of 10 px wide frames; the flyer's current
                        // frame picks the slice.
                        this.currentGraphics.drawRegion(this.smallBubbleImage, this.flyerFrames[i][0] * 10, 0, 10, this.smallBubbleImage.getHeight(), 0, position[0], position[1], 20);
                     }
                  }
               } else {
                  for(int i = 0; i < this.flyerCount; ++i) {
                     int[] position;
                     if ((position = this.getFlyerPosition(i, this.now)) != null) {
                        this.currentGraphics.drawRegion(this.smallBubbleImage, this.flyerFrames[i][0] * 10, 0, 10, this.smallBubbleImage.getHeight(), 0, position[0], position[1], 20);
                     }
                  }

                  this.currentGraphics.drawImage(this.endingImage, this.screenWidth - this.endingImage.getWidth() >> 1, this.screenHeight - this.endingImage.getHeight() >> 1, 20);
               }

               int softX = 240 - this.softKeyImage.getWidth();
               int softY = 320 - this.softKeyImage.getHeight();
               this.currentGraphics.drawImage(this.softKeyImage, softX, softY, 0);
               this.uiFont.draw(this.currentGraphics, "Menu", softX + 30, softY + (this.softKeyImage.getHeight() - this.uiFont.imageHeight >> 1), 2);
               break;
            }
            default:
               break;
         }

         // The offer of five more lives appears once, on any screen but the map, when lives reach
         // 0 and no other form is open. Handlers for dialogs 3, 12 to 14, 18 and 64 clear
         // lostLifeShown again.
         if (screenState != 1 && this.lives <= 0 && !this.lostLifeShown && this.shown && !this.game.hasCurrentForm()) {
            this.lostLifeShown = true;
            this.game.showMenu("You have lost all lives :( Do you want another 5?", M.confirmOptions, (byte)3);
         } else if (this.popup != null) {
            // The lock together with a second null check guards against onMessage clearing popup
            // between the check and the paint.
            synchronized(this.popupLock) {
               if (this.popup != null) {
                  this.popup.fullRedraw = true;
                  this.popup.render(this.now, this.currentGraphics);
               }
            }

            // The highlight toggles only while a popup is open, every 250 ms of screen time.
            if (highlightBlinkTime <= this.now) {
               highlightBlinkTime = this.now + 250L;
               highlightOn = !highlightOn;
            }
         }
      } catch (Exception e) {
         // A paint error drops this frame. The finally block still ends the render and clears
         // painting, so writeState does not wait in vain.
         return true;
      } finally {
         this.endRender();
         this.painting = false;
      }

      return true;
   }

   /**
    * While a popup is open it receives every key. Otherwise key presses move the cursor on the
    * level grid or the power screen, or close the ending screen.
    */
   public final boolean handleKey(int type, int keyCode) {
      if (this.popup != null) {
         this.popup.handleKey(type, keyCode);
         // On the tutorial page that frames the Play key (highlight 2), pressing that key also
         // starts closing the popup.
         if (screenState == 2 && highlight == 2 && keyCode == -7) {
            this.popup.setOpen(false, 0);
         }

         return false;
      } else {
         switch(type) {
            case 0:
               if (this.shown) {
                  switch(screenState) {
                     case 2:
                        // Key codes -1 to -4 move the cursor and -5 or -7 activate it. -6 is the
                        // left soft key drawn as Powers.
                        this.view.cancelKeyRepeat();
                        switch(keyCode) {
                           case -7:
                           case -5:
                              if (!this.game.hasCurrentForm()) {
                                 // On the right arrow, the stage's last level must be finished
                                 // (state 2 to 6), or dialog 21 offers to finish one. With enough
                                 // gold the stage advances; otherwise dialog 5 offers a medal and
                                 // reports the count.
                                 if (this.selectedLevel == this.levelsPerStage[this.stage]) {
                                    if (this.levelStates[this.stage][this.selectedLevel - 1] != 2 && this.levelStates[this.stage][this.selectedLevel - 1] != 3 && this.levelStates[this.stage][this.selectedLevel - 1] != 4 && this.levelStates[this.stage][this.selectedLevel - 1] != 5 && this.levelStates[this.stage][this.selectedLevel - 1] != 6) {
                                       this.game.showDialog("You must complete all the levels to continue playing. Do you want to complete another level?", M.confirmOptions, (byte)21);
                                    } else if (this.stage < this.stageCount - 1) {
                                       int gold;
                                       if ((gold = this.countGoldMedals()) >= this.requiredGold[this.stage]) {
                                          this.advanceStage();
                                       } else {
                                          this.game.showDialog(new StringBuffer("To complete this level,  you need ").append(this.requiredGold[this.stage]).append(" gold medals, and you have only ").append(gold).append(". Do you want to earn another gold medal?").toString(), M.confirmOptions, (byte)5);
                                       }
                                    }
                                 } else if (this.selectedLevel == -1) {
                                    if (this.stage >= 0) {
                                       // Animation 4 steps back one stage after two seconds on the
                                       // map and moves the cursor to that stage's last level.
                                       this.mapAnimation = 4;
                                       this.animTime = 0.0F;
                                       this.changeScreen((byte)1);
                                    }
                                 } else if (this.levelStates[this.stage][this.selectedLevel] == 0) {
                                    // Locked levels cannot be played; dialog 20 offers to finish
                                    // the first unfinished one instead.
                                    this.game.showDialog("You need to complete all the levels before you pley this level. Do you want to end another level?", M.confirmOptions, (byte)20);
                                 } else {
                                    this.enterLevel();
                                 }
                              }
                              break;
                           case -6:
                              if (this.mapMode == 2) {
                                 this.changeScreen((byte)3);
                              }
                              break;
                           case -4:
                              // Moving right from the left arrow goes to the right arrow, or to
                              // level 0 on the last stage, which has no right arrow. Elsewhere the
                              // cursor advances until the right arrow, or until the last level on
                              // the last stage.
                              if (this.selectedLevel < 0) {
                                 if (this.stage < this.stageCount - 1) {
                                    this.selectedLevel = this.levelsPerStage[this.stage];
                                 } else {
                                    this.selectedLevel = 0;
                                 }
                              } else if (this.selectedLevel < this.levelsPerStage[this.stage] && (this.stage != this.stageCount - 1 || this.selectedLevel < this.levelsPerStage[this.stage] - 1)) {
                                 ++this.selectedLevel;
                              }
                              break;
                           case -3:
                              // Moving left from the right arrow goes to the left arrow, or to the
                              // last level on stage 0. From level 0 the cursor goes to the left
                              // arrow when one exists, and otherwise, like from the left arrow
                              // itself, wraps to the last level.
                              if (this.selectedLevel == this.levelsPerStage[this.stage]) {
                                 if (this.stage <= 0) {
                                    this.selectedLevel = (byte)(this.levelsPerStage[this.stage] - 1);
                                 } else {
                                    this.selectedLevel = -1;
                                 }
                              } else if (this.selectedLevel >= 0 && (this.selectedLevel != 0 || this.stage != 0)) {
                                 --this.selectedLevel;
                              } else {
                                 this.selectedLevel = (byte)(this.levelsPerStage[this.stage] - 1);
                              }
                              break;
                           case -2:
                              // Moving down adds 4 within the grid. From the bottom row the cursor
                              // goes to the right arrow, or to the left arrow on the last stage.
                              // With 16 levels, level 13 gives 17, which is not below 16, so the
                              // arrow is chosen.
                              if (this.selectedLevel >= 0 && this.selectedLevel < this.levelsPerStage[this.stage]) {
                                 if (this.selectedLevel + 4 < this.levelsPerStage[this.stage]) {
                                    this.selectedLevel += 4;
                                 } else if (this.stage >= this.stageCount - 1) {
                                    this.selectedLevel = -1;
                                 } else {
                                    this.selectedLevel = this.levelsPerStage[this.stage];
                                 }
                              }
                              break;
                           case -1:
                              // Moving up subtracts 4 when a row above exists; from either arrow
                              // it jumps to the last level.
                              if (this.selectedLevel >= 0 && this.selectedLevel < this.levelsPerStage[this.stage]) {
                                 if (this.selectedLevel >= 4) {
                                    this.selectedLevel -= 4;
                                 }
                              } else {
                                 this.selectedLevel = (byte)(this.levelsPerStage[this.stage] - 1);
                              }
                              break;
                           default:
                              break;
                        }
                        break;
                     case 3:
                        this.handlePowerScreenKey(keyCode);
                        break;
                     case 4:
                        if (keyCode == -7) {
                           this.game.showDialog("Game completed!\nCongratulations!\nYou can learn about other game modes.", M.defaultOptions, (byte)61);
                        }
                        break;
                     default:
                        break;
                  }
               }
               break;
            default:
               break;
         }

         return false;
      }
   }

   /**
    * Handles the selected option of a form closed by the player. Which action runs depends on
    * screenState, the options array (compared by identity) and the dialog id kept in
    * M.getDifficulty. The id is set to -1 while the handler runs, and the finally block resets it
    * to 0 only if it is still -1. An id stored meanwhile by a dialog opened in the handler
    * survives.
    */
   public final void handleDialogResult(Object source) {
      if (this.game.hasCurrentForm()) {
         switch(screenState) {
            case 1:
               M.setDifficulty(0);
               this.game.disposeMenu();
               return;
            case 2: {
               int dialogId = M.getDifficulty();
               M.setDifficulty(-1);
               try {
                  String[] options = this.game.currentOptions;
                  int choice = this.game.currentForm.getSelectedIndex();
                  this.game.disposeMenu();
                  switch(choice) {
                     case 0:
                        // A single-option form (emptyOptions) with id 19 follows the medal from
                        // dialog 18 and advances the stage once there is enough gold. Any other
                        // id, such as game-over dialog 58, leaves the map through game state 3.
                        if (options == M.emptyOptions) {
                           switch(dialogId) {
                              case 19:
                                 this.lostLifeShown = false;
                                 if (this.countGoldMedals() >= this.requiredGold[this.stage]) {
                                    this.advanceStage();
                                 }
                                 break;
                              default:
                                 this.view.pendingTransition = 0;
                                 this.game.enterState(3);
                                 break;
                           }
                           break;
                        }

                        // Accepting one of these ids starts a payment request; the outcome comes
                        // back to onDialogAction with the same id.
                        if (options == M.confirmOptions) {
                           switch(dialogId) {
                              case 3:
                              case 5:
                              case 12:
                              case 13:
                              case 14:
                              case 18:
                              case 20:
                              case 21:
                                 this.game.requestPayment(dialogId);
                                 break;
                              default:
                                 break;
                           }
                           break;
                        }

                        if (options == M.defaultOptions && dialogId == 64) {
                           this.lostLifeShown = false;
                        }
                        break;
                     // The second option of a yes/no form declines, which for dialog 3 ends the
                     // game.
                     case 1:
                        if (options == M.confirmOptions) {
                           this.handleMapDecline(dialogId);
                        }
                        break;
                     default:
                        break;
                  }
               } finally {
                  if (M.getDifficulty() == -1) {
                     M.setDifficulty(0);
                  }
               }
               return;
            }
            case 3: {
               int dialogId = M.getDifficulty();
               M.setDifficulty(-1);
               try {
                  String[] options = this.game.currentOptions;
                  int choice = this.game.currentForm.getSelectedIndex();
                  this.game.disposeMenu();
                  switch(choice) {
                     case 0:
                        if (options == M.emptyOptions) {
                           this.view.pendingTransition = 0;
                           this.game.enterState(3);
                           break;
                        }

                        if (options == M.confirmOptions) {
                           switch(dialogId) {
                              case 3:
                              case 11:
                              case 12:
                              case 13:
                              case 14:
                                 this.game.requestPayment(dialogId);
                                 break;
                              // Pays an affordable upgrade from the bubbles. Each counter drops by
                              // its share of upgradeCost, and total collects the new values for
                              // the power screen. Then the power goes up one level, its costs
                              // reload for the next level and the blink mask is rebuilt.
                              case 17: {
                                 // pay for the upgrade with the bubbles shown in the dialog
                                 long total = 0L;
                                 for(int i = 0; i < 7; ++i) {
                                    total += this.bubbles[i] -= (long)upgradeCost[i];
                                 }

                                 if (screenState == 3) {
                                    this.totalBubblesText = Long.toString(total);
                                 }

                                 upgradeCost = null;
                                 powerLevels[selectedPower]++;
                                 powerCosts[selectedPower] = GameScreen.getStageThresholds(selectedPower, powerLevels[selectedPower], this.mapMode);
                                 checkUpgrades(this.bubbles, null);
                                 break;
                              }
                              default:
                                 break;
                           }
                           break;
                        }

                        if (options == M.defaultOptions && dialogId == 64) {
                           this.lostLifeShown = false;
                        }
                        break;
                     case 1:
                        if (options == M.confirmOptions) {
                           this.handleSaveEvent(dialogId);
                        }
                        break;
                     default:
                        break;
                  }
               } finally {
                  if (M.getDifficulty() == -1) {
                     M.setDifficulty(0);
                  }
               }
               return;
            }
            case 4:
               // Closing the completion dialog (61) on the ending screen applies setting 0 and
               // leaves the map through state 3.
               if (M.getDifficulty() == 61) {
                  try {
                     this.game.disposeMenu();
                     this.game.applySetting((byte)0, true);
                     this.view.pendingTransition = 0;
                     this.game.enterState(3);
                  } finally {
                     M.setDifficulty(0);
                  }
                  return;
               }
               break;
            default:
               break;
         }
      }
   }

   /**
    * Takes the id of the open dialog, marks it as in use with -1 and passes the outcome to
    * onDialogAction.
    */
   public final void handleBack(boolean accepted) {
      int dialogId = M.getDifficulty();
      M.setDifficulty(-1);
      this.onDialogAction(dialogId, accepted);
   }

   /**
    * Applies the outcome of a dialog that offered an extra, with the dialog's id. The ids
    * returning early save the state their own way. 12, 13 and 14 fall through to the shared save
    * and the "Game saved!" style message below the switch. A declined offer is routed to the
    * handler of the current screen. Unknown ids do nothing.
    */
   public final void onDialogAction(int dialogId, boolean accepted) {
      try {
         if (accepted) {
            String message = null;
            switch(dialogId) {
               case 3:
                  // Five lives are added to what is left, and the state is stored at once with
                  // loadState(2, ...).
                  this.setLives((byte)(this.lives + 5));
                  this.game.loadState(2, M.currentMode);
                  this.lostLifeShown = false;
                  return;
               case 5:
               case 18: {
                  StringBuffer buffer = new StringBuffer("Gold medal awarded for ");
                  // The first level of the stage that is not gold becomes gold. The message names
                  // it counting from 1, so level index 3 reads "4 level.".
                  for(int level = 0; level < this.levelsPerStage[this.stage]; ++level) {
                     if (this.levelStates[this.stage][level] != 5) {
                        this.levelStates[this.stage][level] = 5;
                        buffer.append(level + 1).append(" level.");
                        break;
                     }
                  }

                  this.game.loadState(2, M.currentMode);
                  // Id 18 came from the gold shortage on the last level; the single-option dialog
                  // 19 then lets handleDialogResult advance the stage.
                  if (dialogId == 18) {
                     this.game.showDialog(buffer.toString(), M.emptyOptions, (byte)19);
                  } else {
                     this.game.showDialog(buffer.toString(), M.defaultOptions, (byte)1);
                  }
                  return;
               }
               case 11:
                  // A paid upgrade: the power rises one level without spending bubbles, and its
                  // costs and the blink mask are recomputed.
                  powerLevels[selectedPower]++;
                  powerCosts[selectedPower] = GameScreen.getStageThresholds(selectedPower, powerLevels[selectedPower], this.mapMode);
                  checkUpgrades(this.bubbles, null);
                  this.game.loadState(2, M.currentMode);
                  return;
               case 12:
                  break;
               case 14: {
                  message = "You win another gold medal and extra bubbles :) Game saved!";
                  long total = 0L;
                  for(int i = 0; i < 7; ++i) {
                     // Adds the bonus from computeBonus to every counter and keeps the new total
                     // for the power screen. Then falls through to also award the gold medal.
                     total += this.bubbles[i] += (long)this.bonusBubbles[i];
                  }

                  if (screenState == 3) {
                     this.totalBubblesText = Long.toString(total);
                  }
               }
               // falls through
               case 13:
                  if (message == null) {
                     message = "The gold medal is yours :) Game saved!";
                  }

                  // Gold goes to the level whose silver or bronze result started dialog 13 or 14;
                  // -1 means there is none to upgrade.
                  if (this.pendingGoldLevel != -1) {
                     this.levelStates[this.stage][this.pendingGoldLevel] = 5;
                     this.pendingGoldLevel = -1;
                  }
                  break;
               case 20:
               case 21: {
                  int level;
                  // Finds the first level that is still open or locked, which is the one the
                  // player has not finished yet.
                  for(level = 0; level < this.levelsPerStage[this.stage] && this.levelStates[this.stage][level] != 1 && this.levelStates[this.stage][level] != 0; ++level) {
                  }

                  switch(M.currentMode) {
                     case 1:
                        this.game.showDialog(new StringBuffer("I will award the gold medal from level ").append(level + 1).toString(), M.defaultOptions, (byte)1);
                        break;
                     case 2: {
                        new LevelData();
                        long[] reward = new long[7];
                        // In bubble mode the reward is the stored bubble set of that level,
                        // counted across stages by levelIndex. Only positive amounts are added,
                        // and the legend shows all seven.
                        LevelData.loadBubbles(this.levelIndex(this.stage, level), reward);
                        long total = 0L;
                        for(int i = 0; i < 7; ++i) {
                           if (reward[i] > 0L) {
                              this.bubbles[i] += reward[i];
                           }

                           total += this.bubbles[i];
                        }

                        if (screenState == 3) {
                           this.totalBubblesText = Long.toString(total);
                        }

                        int[] counts = new int[reward.length];
                        for(int i = 0; i < reward.length; ++i) {
                           counts[i] = (int)reward[i];
                        }

                        GameView currentView = this.view;
                        int width = ChoiceDialog.contentWidth();
                        this.game.showTabs(M.defaultOptions, new BaseScreen[]{new TextItem(this.view, 0, 0, width, new StringBuffer("I will award the gold medal and the bubbles from level ").append(level + 1).toString(), this.game.smallFont), IconLegend.create(this.view, width, this.smallBubbleImage == null ? M.loadImage("bubm") : this.smallBubbleImage, counts)}, (byte)1, true);
                        break;
                     }
                     default:
                        break;
                  }

                  // The found level becomes gold and the next one opens if it was locked. Then the
                  // state is saved synchronously.
                  this.levelStates[this.stage][level] = 5;
                  if (level < this.levelsPerStage[this.stage] - 1 && this.levelStates[this.stage][level + 1] == 0) {
                     this.levelStates[this.stage][level + 1] = 1;
                  }

                  this.saveProgress(false);
                  this.game.loadState(2, M.currentMode);
                  return;
               }
               default:
                  return;
            }

            if (message == null) {
               message = "Game saved!";
            }

            // Accepting the save offer (12) turns on autoSave for all later results.
            if (dialogId == 12) {
               this.autoSave = true;
            }

            this.saveProgress(false);
            this.game.showDialog(message, M.defaultOptions, (byte)1);
            this.lostLifeShown = false;
         } else {
            switch(screenState) {
               case 2:
                  this.handleMapDecline(dialogId);
                  break;
               case 3:
                  this.handleSaveEvent(dialogId);
                  break;
               default:
                  break;
            }
         }
      } finally {
         if (M.getDifficulty() == -1) {
            M.setDifficulty(0);
         }
      }
   }

   /**
    * Lives never go below 0; a negative count, such as the decrement after the last life, is
    * stored as 0.
    */
   private void setLives(byte count) {
      if (count < 0) {
         this.lives = 0;
      } else {
         this.lives = count;
      }
   }

   /**
    * Marks which powers the given bubble counts can pay for, setting upgradeAvailable and one
    * blink bit per power. Each of counts 3 to 6 must cover its own cost entry. Whatever those
    * leave, plus counts 0 to 2, must cover entry 0. With cost {10, 2, 0, 0, 0} and counts {3, 0,
    * 0, 5, 0, 0, 0}, the rest is 3+3 = 6 < 10, so the power is not affordable; with counts[0] = 7
    * it is 10 and it is. If reached is given, powers already set there are skipped and newly
    * affordable ones are set.
    */
   public static void checkUpgrades(long[] counts, boolean[] reached) {
      upgradeAvailable = false;
      upgradeBlinkMask = 0;
      upgradeBlinkCount = 0;

      for(int i = 0; i < 4; ++i) {
         try {
            if (reached == null || !reached[i]) {
               int[] cost = powerCosts[i];
               long rest6 = counts[6] - (long)cost[4];
               long rest5 = counts[5] - (long)cost[3];
               long rest4 = counts[4] - (long)cost[2];
               long rest3 = counts[3] - (long)cost[1];
               if (rest6 >= 0L && rest5 >= 0L && rest4 >= 0L && rest3 >= 0L && counts[2] + counts[1] + counts[0] + rest3 + rest4 + rest5 + rest6 >= (long)cost[0]) {
                  upgradeAvailable = true;
                  upgradeBlinkMask |= 1 << i;
                  if (reached != null) {
                     reached[i] = true;
                  }
               }
            }
         } catch (Exception e) {
            // costs of this power are not loaded
         }
      }
   }

   /**
    * Switches screenState, first dropping the images and arrays of the old state and then loading
    * those of the new one. While it runs the state is 0. Calling it with 0 only releases;
    * showGameOver uses 0 followed by the old state to rebuild a screen.
    */
   private void changeScreen(byte newState) {
      byte oldState = screenState;
      screenState = 0;
      switch(oldState) {
         case 2:
            this.goldMedalImage = null;
            this.silverMedalImage = null;
            this.bronzeMedalImage = null;
            this.medalShadowImage = null;
            this.levelPassedImage = null;
            this.levelLockedImage = null;
            this.levelSelectedImage = null;
            this.arrowImage = null;
            this.arrowActiveImage = null;
            this.levelLabels = null;
            this.stageTitle = null;
            System.gc();
            break;
         case 3:
            for(int i = 0; i < 4; ++i) {
               this.powerImages[i] = null;
               powerCosts[i] = null;
            }

            this.bubblesImage = null;
            this.smallBubbleImage = null;
            this.bubbleImage = null;
            this.powerSelectImage = null;
            this.totalBubblesText = null;
            System.gc();
            break;
         case 4:
            this.smallBubbleImage = null;
            this.endingImage = null;
            this.flyerStartX = null;
            this.flyerStartY = null;
            this.flyerStartTime = null;
            this.flyerPosition = null;
            if (this.flyerParamsX != null) {
               for(int i = 0; i < this.flyerParamsX.length; ++i) {
                  this.flyerParamsX[i] = null;
               }

               this.flyerParamsX = null;
            }

            if (this.flyerParamsY != null) {
               for(int i = 0; i < this.flyerParamsY.length; ++i) {
                  this.flyerParamsY[i] = null;
               }

               this.flyerParamsY = null;
            }

            if (this.flyerFrames != null) {
               for(int i = 0; i < this.flyerFrames.length; ++i) {
                  this.flyerFrames[i] = null;
               }
            }

            System.gc();
            break;
         default:
            break;
      }

      switch(newState) {
         case 2:
            this.goldMedalImage = M.loadImage("s_mg");
            this.silverMedalImage = M.loadImage("s_ms");
            this.bronzeMedalImage = M.loadImage("s_mb");
            this.medalShadowImage = M.loadImage("s_mshadow");
            this.levelPassedImage = M.loadImage("s_pass");
            this.levelLockedImage = M.loadImage("s_nopass");
            this.levelSelectedImage = M.loadImage("s_sel");
            this.arrowActiveImage = M.loadImage("ara");
            this.arrowImage = M.loadImage("arb");
            // The title counts stages from 1, for example "Level 3 of 8" for stage 2. The level
            // labels are "1" to levelsPerStage[stage].
            this.stageTitle = new StringBuffer(20).append("Level ").append(this.stage + 1).append(" of ").append(this.stageCount).toString();
            this.levelLabels = new String[this.levelsPerStage[this.stage]];

            for(int i = 0; i < this.levelLabels.length; ++i) {
               this.levelLabels[i] = Integer.toString(i + 1);
            }
            break;
         case 3: {
            for(int i = 0; i < 4; ++i) {
               // Icons are loaded as "m0" to "m3". Each power's costs are taken for its current
               // level, so checkUpgrades and drawPowerScreen have them on the first frame.
               this.powerImages[i] = M.loadImage(new StringBuffer("m").append(i).toString());
               powerCosts[i] = GameScreen.getStageThresholds(i, powerLevels[i], this.mapMode);
            }

            this.bubblesImage = M.loadImage("bubs");
            this.smallBubbleImage = M.loadImage("bubm");
            this.bubbleImage = M.loadImage("bub");
            this.powerSelectImage = M.loadImage("sel");
            checkUpgrades(this.bubbles, null);
            long total = 0L;

            for(int i = 0; i < 7; ++i) {
               total += this.bubbles[i];
            }

            this.totalBubblesText = Long.toString(total);
            break;
         }
         // Both endings use 40 flyers with 7 animation frames each. Mode 2 throws them up in arcs
         // (flyer mode 0), mode 1 sends them straight out (flyer mode 1).
         case 4: {
            this.smallBubbleImage = M.loadImage("bubm");
            long start = this.toScreenTime(this.view.midlet.now());
            if (this.mapMode == 2) {
               int[][] frames = new int[40][];
               for(int i = 0; i < 40; ++i) {
                  frames[i] = new int[]{0, 7};
               }

               this.endingImage = M.loadImage("e1");
               this.initFlyers(0, start, frames);
               break;
            }

            int[][] frames = new int[40][];
            for(int i = 0; i < 40; ++i) {
               frames[i] = new int[]{0, 7};
            }

            this.endingImage = M.loadImage("e0");
            this.initFlyers(1, start, frames);
            break;
         }
         default:
            break;
      }

      screenState = newState;
   }

   /**
    * Draws the map image, the stage markers and the path dots for the current map animation, and
    * advances that animation by frameTime. With animate false it shows the finished map under the
    * frame overlay, as a backdrop for the level grid and power screen.
    */
   private void drawMapPath(boolean animate) {
      this.currentGraphics.drawImage(this.mapImage, 0, 0, 0);
      this.blinkPhase += this.frameTime;
      // Keeps only the fractional part: 1.3 becomes 0.3.
      this.blinkPhase -= (int)this.blinkPhase;
      byte animation;
      if (animate) {
         animation = this.mapAnimation;
         this.animTime += this.frameTime;
      } else {
         animation = 1;
      }

      switch(animation) {
         case 0: {
            // the path is revealed stage by stage
            int steps = (int)(this.animTime * 14.0F);
            this.animTime -= steps / 14.0F;

            while(steps > 0) {
               --steps;
               // Once the reveal reaches the last stage, animation 5 takes over.
               if (this.introStage >= this.stageCount - 1) {
                  this.mapAnimation = 5;
                  this.animTime = 0.0F;
                  break;
               }

               ++this.pathStep;
               if (this.pathStep >= this.pathX[this.introStage].length) {
                  this.pathStep = 0;
                  ++this.introStage;
               }
            }

            for(int s = 0; s < this.stageCount; ++s) {
               // Stages up to introStage are shown. Earlier paths are drawn whole, the current one
               // up to pathStep.
               if (s <= this.introStage) {
                  this.currentGraphics.drawImage(this.stageImage, this.stageX[s], this.stageY[s], 0);
                  if (s < this.pathX.length) {
                     for(int p = 0; p < this.pathX[s].length; ++p) {
                        if (p <= this.pathStep || s < this.introStage) {
                           this.currentGraphics.drawImage(this.pathDotImage, this.pathX[s][p], this.pathY[s][p], 0);
                        }
                     }
                  }
               }
            }
            break;
         }
         case 1:
            this.drawStageNodes(this.stageX, this.stageY, this.pathX, this.pathY, animate);
            break;
         case 2: {
            // walking along the path to a newly opened stage
            int steps = (int)(this.animTime * 3.0F);
            this.animTime -= steps / 3.0F;

            while(steps > 0) {
               --steps;
               ++this.pathStep;
               if (this.pathStep < this.pathX[this.stage].length) {
                  continue;
               }

               this.pathStep = 0;
               this.mapAnimation = 5;
               this.animTime = 0.0F;
               ++this.stage;
               this.selectedLevel = 0;
               if (this.levelStates[this.stage][0] == 0) {
                  this.levelStates[this.stage][0] = 1;
                  this.saveProgress(true);
                  this.game.showMenu("Game saved!", M.defaultOptions, (byte)1);
               }
               break;
            }

            for(int s = 0; s < this.stageCount; ++s) {
               if (s <= this.stage) {
                  this.currentGraphics.drawImage(this.stageDoneImage, this.stageX[s], this.stageY[s], 20);
               } else {
                  this.currentGraphics.drawImage(this.stageImage, this.stageX[s], this.stageY[s], 20);
               }

               if (s < this.pathX.length) {
                  for(int p = 0; p < this.pathX[s].length; ++p) {
                     // Dots already walked, and all dots of earlier paths, use the done image; the
                     // rest stay plain.
                     if (s >= this.stage && (p >= this.pathStep || s != this.stage)) {
                        this.currentGraphics.drawImage(this.pathDotImage, this.pathX[s][p], this.pathY[s][p], 20);
                     } else {
                        this.currentGraphics.drawImage(this.pathDoneImage, this.pathX[s][p], this.pathY[s][p], 20);
                     }
                  }
               }
            }
            break;
         }
         case 3:
         case 4:
            // After two seconds the stage moves: 3 forward to level 0, 4 back to the last level of
            // the earlier stage.
            if (this.animTime > 2.0F) {
               switch(this.mapAnimation) {
                  case 3:
                     ++this.stage;
                     this.selectedLevel = 0;
                     break;
                  case 4:
                     --this.stage;
                     this.selectedLevel = (byte)(this.levelsPerStage[this.stage] - 1);
                     break;
                  default:
                     break;
               }

               this.mapAnimation = 5;
               this.animTime = 0.0F;
            }

            this.drawStageNodes(this.stageX, this.stageY, this.pathX, this.pathY, animate);
            break;
         case 5:
            // Animation 5 waits 2 seconds and saves before opening the level list, or before showing
            // the map hint the first time.
            if (this.animTime > 2.0F && this.popup == null) {
               this.animTime = 0.0F;
               // Queues saving the game before the level grid, or the first map hint (kind 1),
               // appears.
               this.game.queueAction(2, this.mapMode, 0);
               if (M.settings.mapHintShown) {
                  this.changeScreen((byte)2);
               } else {
                  TutorialDialog dialog;
                  (dialog = new TutorialDialog(this.view, this.screenWidth - 140, 0, 140, 230, new Integer(1))).setOpen(true, 140);
                  this.popup = dialog;
               }
            }

            this.drawStageNodes(this.stageX, this.stageY, this.pathX, this.pathY, animate);
            break;
         default:
            break;
      }

      if (!animate) {
         this.currentGraphics.drawImage(this.frameImage, 0, 0, 0);
      }
   }

   /**
    * Draws every stage marker and the path into it. Stages reached (current, or first level no
    * longer locked) use the done images.
    */
   private void drawStageNodes(int[] xs, int[] ys, int[][] pathXs, int[][] pathYs, boolean animate) {
      for(int s = 0; s < this.stageCount; ++s) {
         boolean reached;
         if (this.stage == s) {
            // When animated, the current marker alternates each half second: blinkPhase below 0.5
            // shows the done image, the rest of the second shows the selected one.
            if (animate && ((int)(this.blinkPhase * 2.0F) & 1) != 1) {
               this.currentGraphics.drawImage(this.stageDoneImage, xs[s], ys[s], 0);
            } else {
               this.currentGraphics.drawImage(this.stageSelectedImage, xs[s], ys[s], 0);
            }

            reached = true;
         } else if (this.levelStates[s][0] != 0) {
            this.currentGraphics.drawImage(this.stageDoneImage, xs[s], ys[s], 0);
            reached = true;
         } else {
            this.currentGraphics.drawImage(this.stageImage, xs[s], ys[s], 0);
            reached = false;
         }

         if (s > 0) {
            for(int p = 0; p < pathXs[s - 1].length; ++p) {
               if (reached) {
                  this.currentGraphics.drawImage(this.pathDoneImage, pathXs[s - 1][p], pathYs[s - 1][p], 0);
               } else {
                  this.currentGraphics.drawImage(this.pathDotImage, pathXs[s - 1][p], pathYs[s - 1][p], 0);
               }
            }
         }
      }
   }

   /**
    * Draws the four power icons; powers in upgradeBlinkMask blink every 0.3 s. Count values 0 to 5
    * each toggle the icon, so the blink stops with the mask cleared on the seventh tick. Outside
    * the blink, an icon is lit (source x 0) if its power has a level and dimmed (source x 407)
    * otherwise.
    */
   private void drawPowerIcons() {
      if (upgradeBlinkMask != 0 && (upgradeBlinkTimer += this.frameTime) >= 0.3F) {
         if (upgradeBlinkCount++ >= 6) {
            upgradeBlinkMask = 0;
         } else {
            // Subtracts whole 0.3 s periods, so a long frame does not cause extra toggles.
            upgradeBlinkTimer -= (int)(upgradeBlinkTimer / 0.3F) * 0.3F;
            upgradeBlinkOn = !upgradeBlinkOn;
         }
      }

      for(int i = 0; i < 4; ++i) {
         if ((upgradeBlinkMask & 1 << i) != 0 ? upgradeBlinkOn : powerLevels[i] > 0) {
            this.currentGraphics.drawRegion(this.powerImages[i], 0, 0, 37, 37, 0, this.powerIconX[i], this.powerIconY[i], 0);
         } else {
            this.currentGraphics.drawRegion(this.powerImages[i], 407, 0, 37, 37, 0, this.powerIconX[i], this.powerIconY[i], 0);
         }
      }
   }

   /**
    * Works out which bubbles an upgrade of the given power would take, filling upgradeCost. If the
    * counts are enough, it shows the cost with a yes/no form (dialog 17). Otherwise it stores the
    * power in GameScreen.pendingPower and offers a paid upgrade (dialog 11). Errors, such as costs
    * not loaded, show nothing.
    */
   public static void showUpgradeDialog(M game, int power, long[] counts, Image icon) {
      try {
         if (powerCosts == null) {
            return;
         }

         if (upgradeCost == null) {
            upgradeCost = new int[7];
         } else {
            for(int i = 0; i < 7; ++i) {
               upgradeCost[i] = 0;
            }
         }

         int[] cost = upgradeCost;
         long[] available = counts;
         boolean affordable;
         calculation: {
            if (cost != null && available != null) {
               boolean enough = true;
               // The shared part must fit in the total left after the four type-bound parts, and
               // each bound part must fit its own counter.
               if (powerCosts[power][0] > 0 && (long)powerCosts[power][0] > available[0] + available[1] + available[2] + available[3] + available[4] + available[5] + available[6] - (long)powerCosts[power][1] - (long)powerCosts[power][2] - (long)powerCosts[power][3] - (long)powerCosts[power][4]) {
                  enough = false;
               }

               if (powerCosts[power][1] > 0 && (long)powerCosts[power][1] > available[3]) {
                  enough = false;
               }

               if (powerCosts[power][2] > 0 && (long)powerCosts[power][2] > available[4]) {
                  enough = false;
               }

               if (powerCosts[power][3] > 0 && (long)powerCosts[power][3] > available[5]) {
                  enough = false;
               }

               if (powerCosts[power][4] > 0 && (long)powerCosts[power][4] > available[6]) {
                  enough = false;
               }

               if (!enough) {
                  affordable = false;
               } else {
                  cost[3] = powerCosts[power][1];
                  cost[4] = powerCosts[power][2];
                  cost[5] = powerCosts[power][3];
                  cost[6] = powerCosts[power][4];
                  int remaining;
                  // The shared part is spread over common bubbles 0 to 2 in rounds. Each round
                  // gives every counter with stock left an equal share, rounded up, or what it has
                  // left. With 10 to pay and {5, 1, 8}, round one takes 4, 1 and 4, leaving 1.
                  // Round two has two counters left, and the first takes the remaining 1, giving
                  // {5, 1, 4}.
                  if ((long)(remaining = powerCosts[power][0]) <= available[0] + available[1] + available[2]) {
                     // spread the free part of the cost evenly over the common bubbles
                     while(remaining > 0) {
                        int types = 0;
                        for(int t = 0; t < 3; ++t) {
                           if (available[t] - (long)cost[t] > 0L) {
                              ++types;
                           }
                        }

                        if (types == 0) {
                           affordable = false;
                           break calculation;
                        }

                        int share = remaining / types;
                        if (remaining % types > 0) {
                           ++share;
                        }

                        for(int t = 0; t < 3; ++t) {
                           if (available[t] - (long)cost[t] > 0L) {
                              if (available[t] - (long)cost[t] >= (long)share) {
                                 // The last counter of a round takes only what is still owed.
                                 if (remaining < share) {
                                    share = remaining;
                                 }

                                 cost[t] += share;
                                 remaining -= share;
                              } else if ((long)remaining < available[t] - (long)cost[t]) {
                                 cost[t] += remaining;
                                 remaining = 0;
                              } else {
                                 remaining = (int)((long)remaining - (available[t] - (long)cost[t]));
                                 cost[t] = (int)available[t];
                              }
                           }
                        }
                     }
                  } else {
                     // not enough common bubbles: use them all, the rest comes from the rare ones
                     for(int t = 0; t < 3; ++t) {
                        remaining = (int)((long)remaining - available[t]);
                        cost[t] = (int)available[t];
                     }

                     while(remaining > 0) {
                        int types = 0;
                        for(int t = 3; t < 7; ++t) {
                           if (available[t] - (long)cost[t] > 0L) {
                              ++types;
                           }
                        }

                        // No counter has stock left while cost remains, so the upgrade cannot be
                        // paid.
                        if (types == 0) {
                           affordable = false;
                           break calculation;
                        }

                        int share = remaining / types;
                        if (remaining % types > 0) {
                           ++share;
                        }

                        for(int t = 3; t < 7; ++t) {
                           if (available[t] - (long)cost[t] > 0L) {
                              if (available[t] - (long)cost[t] >= (long)share) {
                                 if (remaining < share) {
                                    share = remaining;
                                 }

                                 cost[t] += share;
                                 remaining -= share;
                              } else if ((long)remaining < available[t] - (long)cost[t]) {
                                 cost[t] += remaining;
                                 remaining = 0;
                              } else {
                                 remaining = (int)((long)remaining - (available[t] - (long)cost[t]));
                                 cost[t] = (int)available[t];
                              }
                           }
                        }
                     }
                  }

                  boolean fits = true;
                  // Final check that no counter is asked for more than it holds.
                  for(int t = 0; t < 7; ++t) {
                     if ((long)cost[t] > available[t]) {
                        fits = false;
                     }
                  }

                  affordable = fits;
               }
            } else {
               affordable = false;
            }
         }

         if (!affordable) {
            GameScreen.pendingPower = (byte)power;
            game.showDialog("You don't have enough bubbles. Do you still want to upgrade powers?", M.confirmOptions, (byte)11);
            return;
         }

         GameView currentView = game.view;
         int width = ChoiceDialog.contentWidth();
         game.showTabs(M.confirmOptions, new BaseScreen[]{new TextItem(game.view, 0, 0, width, "The cost of powers upgrade:", game.smallFont), IconLegend.create(game.view, width, icon, upgradeCost), new TextItem(game.view, 0, 0, width, "Do you want to upgrade?", game.smallFont)}, (byte)17, true);
      } catch (Exception e) {
      }
   }

   /**
    * Hands the selected level to the game screen through GameScreen's static fields. The level's
    * state goes in as difficulty, then game state 101 starts.
    */
   private final void enterLevel() {
      GameScreen.boardIndex = this.levelIndex(this.stage, this.selectedLevel);
      GameScreen.mapStage = this.stage;
      GameScreen.mapLevel = this.selectedLevel;
      GameScreen.difficulty = this.levelStates[this.stage][this.selectedLevel];
      this.view.pendingTransition = 0;
      this.game.enterState(101);
   }

   /**
    * Stores state groups 1 and 2 for this mode, either queued for later or at once.
    */
   private void saveProgress(boolean queued) {
      if (queued) {
         this.game.queueAction(1, this.mapMode, 0);
         this.game.queueAction(2, this.mapMode, 0);
      } else {
         this.game.loadState(1, this.mapMode);
         this.game.loadState(2, this.mapMode);
      }
   }

   /**
    * Paints the power screen: the map backdrop (or black if the map image is gone), the seven
    * bubble counters with their total, and the cost stack above each power's level label. Then the
    * selector, the blinking icons and the Map soft key follow, plus the power screen hint and
    * later the upgrade hint.
    */
   private void drawPowerScreen() {
      if (this.mapImage != null) {
         this.drawMapPath(false);
      } else {
         this.currentGraphics.setColor(-16777216);
         this.currentGraphics.fillRect(0, 0, 240, 320);
      }

      String title = "Get super powers for bubbles";
      BitmapFont titleFont;
      // The title falls back to the small font when it is wider than the screen.
      if ((titleFont = this.textFont).stringWidth(title) > this.screenWidth) {
         titleFont = this.view.midlet.smallFont;
      }

      titleFont.draw(this.currentGraphics, title, 120, 10, 2);
      this.textFont.draw(this.currentGraphics, "Collected bubbles", 120, 44, 2);
      int textOffset = 30 - this.textFont.imageHeight >> 1;

      int index;
      for(index = 0; index < 6; ++index) {
         // The first six counters form two rows of three, 77 px apart.
         int x = 8 + index % 3 * 77;
         int y = 63 + index / 3 * 35;
         this.currentGraphics.drawRegion(this.bubbleImage, index * 30, 0, 30, 30, 0, x, y, 0);
         this.textFont.draw(this.currentGraphics, GameScreen.formatCount(this.bubbles[index]), x + 34, y + textOffset, 0);
         if (highlightOn && highlight == 9) {
            this.currentGraphics.setColor(16711680);
            this.currentGraphics.drawArc(x, y, 30, 30, 0, 360);
            this.currentGraphics.drawArc(x + 1, y + 1, 28, 28, 0, 360);
         }
      }

      // The seventh counter is shifted 38 px to centre the third row: index 6 gives x = 8 + 38 =
      // 46 and y = 63 + 70 = 133, with the total one column further at x 123.
      int x = 8 + index % 3 * 77 + 38;
      int y = 63 + index / 3 * 35;
      this.currentGraphics.drawRegion(this.bubbleImage, index * 30, 0, 30, 30, 0, x, y, 0);
      this.textFont.draw(this.currentGraphics, GameScreen.formatCount(this.bubbles[index]), x + 34, y + textOffset, 0);
      x += 77;
      this.currentGraphics.drawImage(this.bubblesImage, x, y, 20);
      this.textFont.draw(this.currentGraphics, this.totalBubblesText, x + 34, y + textOffset, 0);
      if (highlightOn && highlight == 9) {
         this.currentGraphics.setColor(16711680);
         this.currentGraphics.drawArc(x, y, 30, 30, 0, 360);
         this.currentGraphics.drawArc(x + 1, y + 1, 28, 28, 0, 360);
         x -= 77;
         this.currentGraphics.drawArc(x, y, 30, 30, 0, 360);
         this.currentGraphics.drawArc(x + 1, y + 1, 28, 28, 0, 360);
      }

      int top = Integer.MAX_VALUE;

      for(int power = 0; power < 4; ++power) {
         int labelX = this.powerLabelX[power];
         int labelY = this.powerLabelY[power];
         this.uiFont.draw(this.currentGraphics, new StringBuffer().append(powerLevels[power]).append("/10").toString(), labelX, labelY, 0);
         labelX -= 3;
         labelY -= 17;
         if (powerCosts[power] != null) {
            // Cost entries are stacked upward 13 px apart, skipping zeros. Entry 0 uses frame 7 of
            // the small bubble strip, and entry k uses frame k+2, the same bubble kind (3 to 6)
            // that pays it.
            for(int item = 0; item < 5; ++item) {
               if (powerCosts[power][item] > 0) {
                  if (item == 0) {
                     this.currentGraphics.drawRegion(this.smallBubbleImage, 70, 0, 10, this.smallBubbleImage.getHeight(), 0, labelX, labelY + 2, 0);
                  } else {
                     this.currentGraphics.drawRegion(this.smallBubbleImage, (item + 2) * 10, 0, 10, this.smallBubbleImage.getHeight(), 0, labelX, labelY + 2, 0);
                  }

                  this.uiFont.draw(this.currentGraphics, Integer.toString(powerCosts[power][item]), labelX + 10, labelY, 0);
                  labelY -= 13;
               }
            }

            // top tracks the highest stack, so the "Upgrade powers" heading and the highlight
            // frame sit above all of them.
            if (labelY < top) {
               top = labelY;
            }
         }
      }

      if (top != Integer.MAX_VALUE) {
         top += 13;
         this.textFont.draw(this.currentGraphics, "Upgrade powers", 120, top - this.textFont.imageHeight, 2);
      }

      if (highlightOn) {
         this.currentGraphics.setColor(16711680);
         switch(highlight) {
            case 10: {
               int height;
               this.currentGraphics.drawRect(0, top, this.screenWidth, height = this.powerLabelY[0] - top);
               this.currentGraphics.drawRect(1, top + 1, this.screenWidth - 2, height - 2);
               break;
            }
            case 11:
               this.currentGraphics.drawRect(0, this.powerLabelY[0], this.screenWidth, this.uiFont.imageHeight);
               this.currentGraphics.drawRect(1, this.powerLabelY[0] + 1, this.screenWidth - 2, this.uiFont.imageHeight - 2);
               break;
            default:
               break;
         }
      }

      if (selectedPower >= 0 && selectedPower <= 3) {
         this.currentGraphics.drawImage(this.powerSelectImage, this.powerIconX[selectedPower] + this.selectorOffsetX[selectedPower], this.powerIconY[selectedPower] + this.selectorOffsetY[selectedPower], 0);
      }

      this.drawPowerIcons();
      int softX = 240 - this.softKeyImage.getWidth();
      int softY = 320 - this.softKeyImage.getHeight();
      this.currentGraphics.drawImage(this.softKeyImage, softX, softY, 0);
      this.uiFont.draw(this.currentGraphics, "Map", softX + 30, softY + (this.softKeyImage.getHeight() - this.uiFont.imageHeight >> 1), 2);
      // The power screen hint comes first. The upgrade hint waits until it has been seen and an
      // upgrade is affordable.
      if (!M.settings.powerScreenHintShown && this.shown && !this.lostLifeShown && this.popup == null) {
         TutorialDialog dialog;
         (dialog = new TutorialDialog(this.view, this.screenWidth - 140, 0, 140, 230, new Integer(5))).setOpen(true, 140);
         this.popup = dialog;
         return;
      }

      if (!M.settings.upgradeHintShown && this.shown && !this.lostLifeShown && this.popup == null && upgradeAvailable) {
         TutorialDialog dialog;
         (dialog = new TutorialDialog(this.view, this.screenWidth - 140, 0, 140, 230, new Integer(6))).setOpen(true, 140);
         this.popup = dialog;
      }
   }

   /**
    * Changes the power cursor with wrap-around, opens the upgrade offer, or returns to the level
    * grid. The loop lets the MIDP key codes for 7, *, # and 9 select power 0, 1, 2 or 3 and then
    * run again as the upgrade key (-5).
    */
   private void handlePowerScreenKey(int keyCode) {
      while(true) {
         this.view.cancelKeyRepeat();
         switch(keyCode) {
            case -7:
               this.changeScreen((byte)2);
               return;
            case -5:
               // The upgrade offer opens only when no other form is shown.
               if (!this.game.hasCurrentForm()) {
                  showUpgradeDialog(this.game, selectedPower, this.bubbles, this.smallBubbleImage);
                  return;
               }
               break;
            case -4:
               if (selectedPower < 3) {
                  ++selectedPower;
                  return;
               }

               selectedPower = 0;
               return;
            case -3:
               if (selectedPower > 0) {
                  --selectedPower;
                  return;
               }

               selectedPower = 3;
               return;
            // number keys pick a power and upgrade it at once
            case 35:
               selectedPower = 2;
               keyCode = -5;
               continue;
            case 42:
               selectedPower = 1;
               keyCode = -5;
               continue;
            case 55:
               selectedPower = 0;
               keyCode = -5;
               continue;
            case 57:
               selectedPower = 3;
               keyCode = -5;
               continue;
            default:
               break;
         }

         return;
      }
   }

   /**
    * Sets up the screen when it is shown. Coming back from a board, it applies the queued board
    * events in order, then picks the next screen: stage advance, gold shortage, ending, power
    * screen or level grid. Otherwise it starts the map intro, or skips to animation 5 when a saved
    * game was loaded.
    */
   public final void enterScreen(boolean returning) {
      this.powerIconX = new int[]{0, 46, 156, 202};
      this.powerIconY = new int[]{257, 257, 257, 257};
      this.selectorOffsetX = new int[]{7, 7, 6, 6};
      this.selectorOffsetY = new int[]{29, 29, 29, 29};
      this.powerLabelX = new int[]{7, 53, 163, 209};
      this.powerLabelY = new int[]{249, 249, 249, 249};
      this.mapImage = M.loadImage("map");
      this.pathDotImage = M.loadImage("mapp");
      this.pathDoneImage = M.loadImage("mappd");
      this.stageImage = M.loadImage("maps");
      this.stageSelectedImage = M.loadImage("mapss");
      this.stageDoneImage = M.loadImage("mapsd");
      this.frameImage = M.loadImage("bg");
      this.softKeyImage = M.loadImage("soft");
      this.heartImage = M.loadImage("heart");
      if (returning) {
         boolean saveNeeded = false;
         byte previousLevel = this.selectedLevel;
         int lastEvent = -1;

         // Event types: 0 music setting, 1 lost life, 2 level result, 3 power levels, 4 power
         // flags. Payloads are released after use.
         for(int index = 0; index < GameScreen.boardEvents.size(); ++index) {
            BoardEvent record;
            switch((record = (BoardEvent)GameScreen.boardEvents.elementAt(index)).type) {
               case 0:
                  musicOn = (Boolean)record.payload;
                  break;
               case 1:
                  lastEvent = 1;
                  this.setLives(--this.lives);
                  break;
               case 2: {
                  lastEvent = 2;
                  // Bubbles from the board are added for every result when the current game mode
                  // is 2.
                  if (M.currentMode == 2) {
                     for(int i = 0; i < 7; ++i) {
                        this.bubbles[i] += GameScreen.medalBubbles[i];
                     }
                  }

                  byte result = (Byte)record.payload;
                  if (this.autoSave) {
                     saveNeeded = true;
                  }

                  this.pendingResult = 0;
                  this.pendingGoldLevel = -1;
                  boolean improved;
                  // A better result than the stored one is kept, and it also picks a dialog. Mode
                  // 2 picks one even for an equal or worse result.
                  if ((improved = result > this.levelStates[this.stage][this.selectedLevel]) || this.mapMode == 2) {
                     switch(result) {
                        // Result codes map onto pendingResult, which onMessage turns into a
                        // dialog once the screen is shown: 2 to 4, 3 to 3, 4 to 2, and 5 to 1 (or
                        // 6 with autoSave).
                        case 2:
                           this.pendingGoldLevel = this.selectedLevel;
                           this.pendingResult = 4;
                           break;
                        case 3:
                           this.pendingGoldLevel = this.selectedLevel;
                           this.pendingResult = 3;
                           break;
                        case 4:
                           this.pendingGoldLevel = this.selectedLevel;
                           this.pendingResult = 2;
                           break;
                        case 5:
                           if (this.autoSave) {
                              this.pendingResult = 6;
                              break;
                           }

                           this.pendingResult = 1;
                           break;
                        default:
                           break;
                     }
                  }

                  if (improved) {
                     // Result 6 is stored as gold (5).
                     if (result == 6) {
                        this.levelStates[this.stage][this.selectedLevel] = 5;
                     } else {
                        this.levelStates[this.stage][this.selectedLevel] = result;
                     }
                  }

                  // The cursor moves to the next level and opens it. After the last level of a
                  // stage it rests on the right arrow, or stays on the last level in the final
                  // stage.
                  if (++this.selectedLevel < this.levelsPerStage[this.stage]) {
                     if (this.levelStates[this.stage][this.selectedLevel] == 0) {
                        this.levelStates[this.stage][this.selectedLevel] = 1;
                     }
                     break;
                  }

                  if (this.stage >= this.stageCount - 1) {
                     this.selectedLevel = (byte)(this.levelsPerStage[this.stage] - 1);
                  }
                  break;
               }
               case 3: {
                  byte[] levels = (byte[])record.payload;
                  for(int i = 0; i < levels.length; ++i) {
                     powerLevels[i] = levels[i];
                  }
                  break;
               }
               case 4: {
                  byte[] flags = (byte[])record.payload;
                  for(int i = 0; i < flags.length; ++i) {
                     powerFlags[i] = flags[i];
                  }
                  break;
               }
               default:
                  break;
            }

            record.payload = null;
         }

         GameScreen.boardEvents.removeAllElements();
         // A finished last level of the stage decides what comes next. With enough gold the next
         // stage opens. With too few, the grid shows with dialog 5 pending. In the final stage the
         // ending screen opens.
         if (lastEvent == 2 && previousLevel == this.levelsPerStage[this.stage] - 1 && this.levelStates[this.stage][previousLevel] > 1) {
            this.pendingResult = 0;
            this.pendingGoldLevel = -1;
            if (this.stage < this.stageCount - 1) {
               if (this.countGoldMedals() >= this.requiredGold[this.stage]) {
                  this.advanceStage();
               } else {
                  this.changeScreen((byte)2);
                  this.pendingResult = 5;
               }
            } else {
               this.changeScreen((byte)4);
            }
         } else if (this.mapMode == 2) {
            this.changeScreen((byte)3);
         } else {
            this.changeScreen((byte)2);
         }

         // State group 2 is stored after every return from a board; the full save follows only
         // with autoSave on.
         this.game.loadState(2, this.mapMode);
         if (saveNeeded) {
            this.saveProgress(false);
         }
      } else {
         this.changeScreen((byte)1);
         selectedPower = 0;
         this.introStage = 0;
         this.pathStep = 0;
         this.animTime = 0.0F;
         if (this.stateLoaded) {
            this.mapAnimation = 5;
         } else {
            this.mapAnimation = 0;
         }
      }

      this.stateLoaded = false;
   }

   /**
    * Walks the new path (animation 2) when the next stage's first level is still locked, which
    * also opens it. Otherwise it just steps over (animation 3).
    */
   private final void advanceStage() {
      if (this.levelStates[this.stage + 1][0] == 0) {
         this.mapAnimation = 2;
      } else {
         this.mapAnimation = 3;
      }

      this.animTime = 0.0F;
      this.changeScreen((byte)1);
   }

   /**
    * Drops the map images, layout arrays and the images of the current state. enterScreen has to
    * run again before the next paint.
    */
   public final void releaseImages() {
      this.mapImage = null;
      this.pathDotImage = null;
      this.pathDoneImage = null;
      this.stageImage = null;
      this.stageSelectedImage = null;
      this.stageDoneImage = null;
      this.softKeyImage = null;
      this.heartImage = null;
      this.powerIconX = null;
      this.powerIconY = null;
      this.selectorOffsetX = null;
      this.selectorOffsetY = null;
      this.powerLabelX = null;
      this.powerLabelY = null;
      this.bonusBubbles = null;
      this.stageX = null;
      this.stageY = null;
      if (this.pathX != null) {
         for(int i = 0; i < this.pathX.length; ++i) {
            this.pathX[i] = null;
         }

         this.pathX = null;
      }

      if (this.pathY != null) {
         for(int i = 0; i < this.pathY.length; ++i) {
            this.pathY[i] = null;
         }

         this.pathY = null;
      }

      this.changeScreen((byte)0);
   }

   /**
    * Turns a stage and level into one running index over all stages. In mode 1, stage 2 level 3
    * gives 16 + 16 + 3 = 35.
    */
   private int levelIndex(int stageIndex, int level) {
      int index = 0;

      for(int i = 0; i < stageIndex; ++i) {
         index += this.levelsPerStage[i];
      }

      return index + level;
   }

   /**
    * Counts gold medals in the current stage only.
    */
   private int countGoldMedals() {
      int gold = 0;

      for(int i = 0; i < this.levelsPerStage[this.stage]; ++i) {
         if (this.levelStates[this.stage][i] == 5) {
            ++gold;
         }
      }

      return gold;
   }

   /**
    * Writes the save record: two zero bytes, mode, flags (bit 0 music, bit 1 autoSave), stageCount
    * in 4 bytes, and per stage its level count, level states and required gold in 4 bytes. Then
    * come seven 8-byte bubble counts, stage, selected level, lives and four flag/level pairs.
    * readState reads the same order.
    */
   public final void writeState(ByteArrayOutputStream stream) {
      this.saving = true;
      int waits = 0;

      try {
         // give a running paint a moment to finish
         while(this.painting && waits++ < 20) {
            try {
               Thread.sleep(10L);
            } catch (InterruptedException e) {
            }

            Thread.yield();
         }

         stream.write(0);
         stream.write(0);
         stream.write(this.mapMode);
         stream.write((musicOn ? 1 : 0) | (this.autoSave ? 2 : 0));
         M.writeNumber(stream, this.stageCount, 4);

         for(int i = 0; i < this.stageCount; ++i) {
            stream.write(this.levelsPerStage[i]);

            for(int j = 0; j < this.levelsPerStage[i]; ++j) {
               stream.write(this.levelStates[i][j]);
            }

            M.writeNumber(stream, this.requiredGold[i], 4);
         }

         for(int i = 0; i < 7; ++i) {
            M.writeNumber(stream, this.bubbles[i], 8);
         }

         stream.write(this.stage);
         // write keeps the low 8 bits, so a cursor of -1 is stored as 255 and the byte cast in
         // readState turns it back into -1.
         stream.write(this.selectedLevel);
         stream.write(this.lives);

         for(int i = 0; i < 4; ++i) {
            stream.write(powerFlags[i]);
            stream.write(powerLevels[i]);
         }
      } finally {
         this.saving = false;
      }
   }

   /**
    * Loads a record from writeState. Returns 3 if the first byte is not 0, 2 if the second is
    * positive, 1 on any error and 0 on success. A record of another mode first rebuilds the layout
    * with initMap.
    */
   public final int readState(ByteArrayInputStream stream) {
      try {
         if (stream.read() != 0) {
            return 3;
         }

         if (stream.read() > 0) {
            return 2;
         }

         int mode;
         if ((mode = stream.read()) != this.mapMode) {
            this.initMap(mode);
         }

         int flags;
         musicOn = ((flags = stream.read()) & 1) != 0;
         this.autoSave = (flags & 2) != 0;
         int stages = (int)M.readNumber(stream, 4);

         for(int i = 0; i < stages; ++i) {
            int levels = stream.read();

            for(int j = 0; j < levels; ++j) {
               // Level states beyond the arrays of the current layout are not stored.
               if (i < this.stageCount && j < this.levelsPerStage[i]) {
                  this.levelStates[i][j] = (byte)stream.read();
               }
            }

            this.requiredGold[i] = (int)M.readNumber(stream, 4);
         }

         for(int i = 0; i < 7; ++i) {
            this.bubbles[i] = (int)M.readNumber(stream, 8);
         }

         this.stage = (byte)stream.read();
         this.selectedLevel = (byte)stream.read();
         this.setLives((byte)stream.read());

         for(int i = 0; i < 4; ++i) {
            powerFlags[i] = (byte)stream.read();
            powerLevels[i] = (byte)stream.read();
         }

         // Marks the game as loaded so the next enterScreen skips the intro animation.
         this.stateLoaded = true;
         return 0;
      } catch (Exception e) {
         return 1;
      }
   }

   /**
    * Handles a declined offer on the level grid: refusing more lives (3) ends the game. Other
    * listed refusals let the lives prompt appear again.
    */
   private void handleMapDecline(int dialogId) {
      M.setDifficulty(-1);

      try {
         switch(dialogId) {
            case 3:
               this.showGameOver();
               break;
            case 12:
            case 13:
            case 14:
            case 18:
               this.lostLifeShown = false;
               break;
            default:
               break;
         }
      } finally {
         if (M.getDifficulty() == -1) {
            M.setDifficulty(0);
         }
      }
   }

   /**
    * Same as handleMapDecline for the power screen, which has no dialog 18 to decline.
    */
   private void handleSaveEvent(int dialogId) {
      M.setDifficulty(-1);

      try {
         switch(dialogId) {
            case 3:
               this.showGameOver();
               break;
            case 12:
            case 13:
            case 14:
               this.lostLifeShown = false;
               break;
            default:
               break;
         }
      } finally {
         if (M.getDifficulty() == -1) {
            M.setDifficulty(0);
         }
      }
   }

   /**
    * Starts a new game. If a saved record of this mode opens, it is loaded and the current screen
    * is rebuilt. Otherwise the game is marked over, state groups 3, 2 and 1 are stored, setting 0
    * is applied and dialog 58 opens, whose confirmation leaves the map through state 3.
    */
   private void showGameOver() {
      this.initMap(this.mapMode);
      switch(this.mapMode) {
         case 1:
            if (this.game.openRecord(1, 1)) {
               this.game.loadState(2, 1);
               byte state = screenState;
               this.changeScreen((byte)0);
               this.changeScreen(state);
               this.game.showDialog("Game over :( Game loaded!", M.defaultOptions, (byte)1);
               break;
            }

            this.gameOver = true;
            this.game.saveState(3, 1);
            this.game.saveState(2, 1);
            this.game.saveState(1, 1);
            this.game.applySetting((byte)0, true);
            this.game.showDialog("Game over :(", M.emptyOptions, (byte)58);
            break;
         case 2:
            if (this.game.openRecord(1, 2)) {
               this.game.loadState(2, 2);
               byte state = screenState;
               this.changeScreen((byte)0);
               this.changeScreen(state);
               this.game.showDialog("Game over :( Game loaded!", M.defaultOptions, (byte)1);
               break;
            }

            this.gameOver = true;
            this.game.saveState(3, 2);
            this.game.saveState(2, 2);
            this.game.saveState(1, 2);
            this.game.applySetting((byte)0, true);
            this.game.showDialog("Game over :(", M.emptyOptions, (byte)58);
            break;
         default:
            break;
      }

      this.stateLoaded = false;
   }

   /**
    * Handles screen events. noArgs, received when the screen is shown, restarts the frame clock
    * and then shows the pending result dialog. The TutorialDialog tokens close the popup, record
    * seen hints and move the tutorial highlight. Other events go only to the base screen.
    */
   public final boolean onMessage(Object event) {
      if (event == noArgs) {
         this.lastFrameTime = this.toScreenTime(this.view.midlet.now());
         // A pending result keeps the lives prompt back until its own dialog has been handled.
         this.lostLifeShown = this.pendingResult != 0;
      } else {
         if (event == TutorialDialog.DISMISS_TOKEN) {
            this.popup.setOpen(false, 0);
            return true;
         }

         // Closing a hint marks it as seen and stores the settings. The popup is cleared under the
         // lock before its follow-up: the map hint opens the level grid, and the powers hint
         // starts the first level of the first stage.
         if (event == TutorialDialog.CLOSE_TOKEN) {
            highlight = 0;
            TutorialDialog dialog;
            switch((dialog = this.popup).kind) {
               case 1:
                  M.settings.mapHintShown = true;
                  break;
               case 2:
                  M.settings.levelsHintShown = true;
                  break;
               case 4:
                  M.settings.powersHintShown = true;
                  break;
               case 5:
                  M.settings.powerScreenHintShown = true;
                  break;
               case 6:
                  M.settings.upgradeHintShown = true;
                  break;
               default:
                  break;
            }

            this.game.loadState(0, 0);
            synchronized(this.popupLock) {
               this.popup = null;
            }

            highlightOn = false;
            switch(dialog.kind) {
               case 1:
                  this.animTime = 0.0F;
                  this.changeScreen((byte)2);
                  break;
               case 4:
                  this.stage = 0;
                  this.selectedLevel = 0;
                  this.enterLevel();
                  break;
               default:
                  break;
            }

            dialog.releaseImages();
            return true;
         }

         if (event == TutorialDialog.PREVIOUS_PAGE_TOKEN) {
            // Going back to page 2 of the upgrade hint rechecks the upgrades, so the affordable
            // icons blink again.
            if (this.popup.kind == 6 && this.popup.getPage() == 2) {
               checkUpgrades(this.bubbles, null);
            }

            return true;
         }

         if (event == TutorialDialog.NEXT_PAGE_TOKEN) {
            highlightBlinkTime = this.toScreenTime(this.game.now()) + 250L;
            // pick the element to frame for the current tutorial page
            switch(this.popup.kind) {
               case 2:
                  switch(this.popup.getPage()) {
                     case 0:
                        highlight = 3;
                        break;
                     case 1:
                        highlight = 4;
                        break;
                     case 2:
                        highlight = 5;
                        break;
                     case 3:
                        highlight = 6;
                        break;
                     case 4:
                        highlight = 7;
                        break;
                     case 5:
                        highlight = 8;
                        break;
                     default:
                        break;
                  }
                  break;
               case 4:
                  switch(this.popup.getPage()) {
                     case 3:
                        highlight = 1;
                        break;
                     case 4:
                        highlight = 2;
                        break;
                     default:
                        highlight = 0;
                        break;
                  }
                  break;
               case 5:
                  switch(this.popup.getPage()) {
                     case 2:
                        highlight = 9;
                        break;
                     case 3:
                        highlight = 10;
                        break;
                     case 5:
                        highlight = 11;
                        break;
                     default:
                        highlight = 0;
                        break;
                  }
                  break;
               case 6:
                  if (this.popup.getPage() == 2) {
                     checkUpgrades(this.bubbles, null);
                  }
                  break;
               default:
                  break;
            }

            return true;
         }
      }

      boolean handled = super.onMessage(event);
      if (event == noArgs) {
         if (!this.game.hasCurrentForm()) {
            // Mode 1 offers plain medal or save dialogs. Mode 2 also shows the bubbles still to
            // win through computeBonus, where silver pays a half share and bronze a quarter.
            if (this.mapMode == 1) {
               switch(this.pendingResult) {
                  case 1:
                     this.game.showDialog("You win a gold medal! Do you want to save the game? This way you will never have to start from the beginning of the map!", M.confirmOptions, (byte)12);
                     break;
                  case 2:
                     this.game.showDialog("You win a silver medal. Do you want a gold medal?", M.confirmOptions, (byte)13);
                     break;
                  case 3:
                     this.game.showDialog("You win a bronze medal. Do you want a gold medal?", M.confirmOptions, (byte)13);
                     break;
                  case 4:
                     this.game.showDialog("Map completed! Do you want a gold medal?", M.confirmOptions, (byte)13);
                     break;
                  case 5:
                     this.game.showDialog(new StringBuffer("To complete this level,  you need ").append(this.requiredGold[this.stage]).append(" gold medals, and you have only ").append(this.countGoldMedals()).append(". Do you want to earn another gold medal?").toString(), M.confirmOptions, (byte)18);
                     break;
                  case 6:
                     this.game.showDialog("Game saved!", M.defaultOptions, (byte)64);
                     break;
                  default:
                     break;
               }
            } else {
               GameView currentView = this.view;
               int width = ChoiceDialog.contentWidth();
               switch(this.pendingResult) {
                  case 1:
                     this.game.showDialog("You win a gold medal! Do you want to save the game? This way you will never have to start from the beginning of the map!", M.confirmOptions, (byte)12);
                     break;
                  case 2:
                     this.computeBonus(4);
                     this.game.showTabs(M.confirmOptions, new BaseScreen[]{new TextItem(this.view, 0, 0, width, "You win a silver medal. Win the gold medal and the rest of the collected bubbles!", this.uiFont), IconLegend.create(this.view, width, this.smallBubbleImage, this.bonusBubbles)}, (byte)14, true);
                     break;
                  case 3:
                     this.computeBonus(3);
                     this.game.showTabs(M.confirmOptions, new BaseScreen[]{new TextItem(this.view, 0, 0, width, "You win a bronze medal. Win the gold medal and the rest of the collected bubbles!", this.uiFont), IconLegend.create(this.view, width, this.smallBubbleImage, this.bonusBubbles)}, (byte)14, true);
                     break;
                  case 4:
                     this.computeBonus(2);
                     this.game.showTabs(M.confirmOptions, new BaseScreen[]{new TextItem(this.view, 0, 0, width, "Map completed! Win the gold medal and the rest of the collected bubbles!", this.uiFont), IconLegend.create(this.view, width, this.smallBubbleImage, this.bonusBubbles)}, (byte)14, true);
                     break;
                  case 5:
                     this.game.showDialog(new StringBuffer("To complete this level,  you need ").append(this.requiredGold[this.stage]).append(" gold medals, and you have only ").append(this.countGoldMedals()).append(". Do you want to earn another gold medal?").toString(), M.confirmOptions, (byte)18);
                     break;
                  case 6:
                     this.game.showDialog("Game saved!", M.defaultOptions, (byte)64);
                     break;
                  default:
                     break;
               }
            }
         }

         this.pendingResult = 0;
         return true;
      }

      return handled;
   }

   /**
    * Sets bonusBubbles to the bubbles collected on the board minus the share already given for the
    * medal. Silver (4) with 9 collected gives a share of 4 and a bonus of 5. For medal code 2 no
    * share is taken, so the bonus is everything collected.
    */
   private final void computeBonus(int medal) {
      int[] share = new int[7];
      medalShare(medal, GameScreen.collectedBubbles, share);

      for(int i = 0; i < 7; ++i) {
         this.bonusBubbles[i] = (int)(GameScreen.collectedBubbles[i] - (long)share[i]);
      }
   }

   /**
    * Share of the collected bubbles for a medal: bronze (3) a quarter, silver (4) a half, gold (5
    * or 6) all, rounded down by the shifts. Other codes leave share unchanged.
    */
   public static final void medalShare(int medal, long[] collected, int[] share) {
      switch(medal) {
         case 3:
            for(int i = 0; i < 7; ++i) {
               share[i] = (int)(collected[i] >> 2);
            }
            break;
         case 4:
            for(int i = 0; i < 7; ++i) {
               share[i] = (int)(collected[i] >> 1);
            }
            break;
         case 5:
         case 6:
            for(int i = 0; i < 7; ++i) {
               share[i] = (int)collected[i];
            }
            break;
         default:
            break;
      }
   }

   /**
    * Starts the 40 flyers of the ending at the given time. Each start is pushed back by a random
    * delay, up to M.randomInt(2500) ms in arc mode and M.randomInt(100) in straight mode. Mode 0
    * needs two Y parameters (height and speed), mode 1 one velocity per axis.
    */
   private void initFlyers(int mode, long start, int[][] frames) {
      this.flyerMode = mode;
      this.flyerCount = 40;
      this.flyerPosition = new int[2];
      this.flyerStartX = new int[40];
      this.flyerStartY = new int[40];
      this.flyerParamsX = new float[40][];
      this.flyerParamsY = new float[40][];
      this.flyerFrames = frames;
      this.flyerStartTime = new long[40];

      for(int i = 0; i < 40; ++i) {
         int delay = 0;
         switch(mode) {
            case 0:
               this.flyerParamsX[i] = new float[1];
               this.flyerParamsY[i] = new float[2];
               delay = M.randomInt(2500);
               break;
            case 1:
               this.flyerParamsX[i] = new float[1];
               this.flyerParamsY[i] = new float[1];
               delay = M.randomInt(100);
               break;
            default:
               break;
         }

         this.resetFlyer(i, start);
         this.flyerStartTime[i] += delay;
      }
   }

   /**
    * Gives a flyer a new start, path and animation frame. getFlyerPosition calls it when the flyer
    * leaves the screen, so each one keeps going around.
    */
   private void resetFlyer(int index, long time) {
      switch(this.flyerMode) {
         case 0:
            // thrown up in an arc from the middle of the screen
            this.flyerStartX[index] = 104 + M.randomInt(25);
            this.flyerStartY[index] = 137;
            this.flyerStartTime[index] = time;
            // Horizontal speed in px per second, with a random sign.
            this.flyerParamsX[index][0] = 20.0F + M.randomInt(30);
            if (M.randomInt(2) == 0) {
               this.flyerParamsX[index][0] = -this.flyerParamsX[index][0];
            }

            // Parameter 0 is the arc height in px, parameter 1 the arc speed used in
            // getFlyerPosition.
            this.flyerParamsY[index][0] = 33 + M.randomInt(94);
            this.flyerParamsY[index][1] = 90 + M.randomInt(20);
            break;
         case 1: {
            // flies straight out in a random direction
            this.flyerStartX[index] = 115;
            this.flyerStartY[index] = 155;
            this.flyerStartTime[index] = time + M.randomInt(100);
            // The speed in px per second is split into X and Y so the vector keeps that length:
            // speed 100 with vx 60 gives vy 80. Each part then gets a random sign.
            float speed = 50.0F + M.randomInt(100);
            this.flyerParamsX[index][0] = M.randomInt((int)speed);
            this.flyerParamsY[index][0] = (float)Math.sqrt(speed * speed - this.flyerParamsX[index][0] * this.flyerParamsX[index][0]);
            if (M.randomInt(2) == 0) {
               this.flyerParamsX[index][0] = -this.flyerParamsX[index][0];
            }

            if (M.randomInt(2) == 0) {
               this.flyerParamsY[index][0] = -this.flyerParamsY[index][0];
            }
            break;
         }
         default:
            return;
      }

      // A random frame from the flyer's frame count (7 here).
      this.flyerFrames[index][0] = M.randomInt(this.flyerFrames[index][1]);
   }

   /**
    * Returns the flyer's position at the given time, or null before its start or after it left the
    * screen. The returned array is shared and overwritten by the next call.
    */
   private int[] getFlyerPosition(int index, long time) {
      if (time < this.flyerStartTime[index]) {
         return null;
      }

      int x = 0;
      int y = 0;
      float elapsed = (time - this.flyerStartTime[index]) / 1000.0F;
      switch(this.flyerMode) {
         case 0: {
            x = this.flyerStartX[index] + (int)(this.flyerParamsX[index][0] * elapsed);
            // y follows phase*(phase-2)*height, which rises to -height at phase 1 and comes back
            // to the start at phase 2 before falling. With height 60 and speed 100, after one
            // second y is 137 - 60 = 77, the top of the arc.
            float phase = elapsed * this.flyerParamsY[index][1] / 100.0F;
            if ((y = this.flyerStartY[index] + (int)(phase * (phase - 2.0F) * this.flyerParamsY[index][0])) < 320 && x + 10 >= 0 && x < 320) {
               break;
            }

            this.resetFlyer(index, time);
            return null;
         }
         case 1:
            x = this.flyerStartX[index] + (int)(this.flyerParamsX[index][0] * elapsed);
            y = this.flyerStartY[index] + (int)(this.flyerParamsY[index][0] * elapsed);
            // A flyer counts as visible while any part of its 10 px frame is inside the 240 by 320
            // screen.
            if (x + 10 >= 0 && y + 10 >= 0 && x < 240 && y < 320) {
               break;
            }

            this.resetFlyer(index, time);
            return null;
         default:
            break;
      }

      this.flyerPosition[0] = x;
      this.flyerPosition[1] = y;
      return this.flyerPosition;
   }
}
