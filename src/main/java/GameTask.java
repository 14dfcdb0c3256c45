/*
 * Drives the game's screens one frame per call: run reads the canvas's state number, draws that
 * state's frame into the canvas's off-screen Graphics, may switch to another state when an
 * animation settles or a key arrives, and then flushes. The states chain through splash, menu,
 * credits, a paged help screen with a scripted demo, level intro, board reveal, play, tile slides,
 * line flashes and refills, a bonus tally, game over, name entry and the high-score table. Level,
 * score, timers, board, sprites, shift arrays and the scroll offset all live on the ScarabGame
 * canvas and are reached through its static accessors, while this task keeps only per-screen
 * counters, the score table and a few lazily loaded images. Most motion eases a coordinate toward
 * a target by one pixel plus a fifth of the remaining gap, and many transitions wait for that
 * coordinate to equal its target exactly.
 */
import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * A TimerTask whose run performs a single frame; because run returns after each frame, the fields
 * below carry counters and images across calls so that multi-frame animations can resume where
 * they stopped.
 */
final class GameTask
        extends TimerTask {
    /**
     * Every game value, sprite, sound player and the drawing Graphics are read from and written to
     * this one canvas; when it stops running, run cancels this task.
     */
    private final ScarabGame canvas;
    /**
     * Counter shared by several states: a countdown from 20 during the splash, the current page in
     * credits (6) and help (7), the flash countdown in state 14, the per-tick bonus step in state
     * 8, and a scratch cell value in state 11. Each state that reads it sets it first, because the
     * previous state leaves its own value here.
     */
    private int menuIndex;
    /**
     * Progress of the help-page demo: steps 0 to 20 index the cursor waypoint arrays, 21 to 32
     * flash the finished row, and 33 or more turns to the next page. It is reset to 0 whenever
     * page 4 is entered.
     */
    private int tutorialStep;
    /**
     * Names returned by loadHighScores, in the same order as highScores. Null means the table has
     * to be reread on the next high-score frame; both transitions into state 2 in this class, and
     * the exit from state 2, set it to null.
     */
    private String playerNames[];
    /**
     * Five scores filled in place by loadHighScores; in state 10 a score strictly above element 4
     * leads to name entry.
     */
    private int highScores[];
    /**
     * The splash logo until splash tick 51, then the title image drawn on the menu and at the end
     * of the splash.
     */
    private Image logoImage;
    /**
     * The splash tile image for ticks 20 to 50; released at tick 51 and reloaded on demand with
     * lose.png for menu screen 7.
     */
    private Image backgroundImage;
    /**
     * Both game-over sprites are built from the same sheet the first time state 16 sees the clock
     * run out, the bottom one showing frame 1. State 10 uses them without a null check, so it
     * depends on state 16 having built them first.
     */
    private Sprite gameOverTop;
    private Sprite gameOverBottom;
    /**
     * Frame counter of the current state; states that count reset it when they start or finish.
     * State 9 reads 0 as "start a level", and in state 8 the value is the bonus counted so far.
     */
    private int stateTicks;
    /**
     * Set in state 14 when a level is cleared and counted up to in state 8; state 12 also derives
     * the count-up step from it.
     */
    private int timeBonus;

    /**
     * Loads both splash images and the score table; a failed image load is only logged and leaves
     * that field null. When all five scores are 0 or less, entry 2 of the main menu gets a leading
     * '*', the same marker state 16 writes into the continue menu.
     */
    public GameTask(final ScarabGame canvas) {
        this.playerNames = null;
        this.highScores = new int[5];
        this.gameOverTop = null;
        this.gameOverBottom = null;
        this.logoImage = null;
        this.backgroundImage = null;
        // Starts at 20 because the splash decrements it once per frame during its first 19 frames.
        this.menuIndex = 20;
        this.canvas = canvas;
        try {
            this.logoImage = Image.createImage("/lg.png");
            this.backgroundImage = Image.createImage("/b.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The returned names are dropped here; only the scores are needed to decide the menu
        // label, and state 2 calls this again to get the names.
        this.canvas.loadHighScores(this.highScores);
        if (this.highScores[0] <= 0 && this.highScores[1] <= 0
                && this.highScores[2] <= 0 && this.highScores[3] <= 0
                && this.highScores[4] <= 0) {
            // Writes into the array getMainMenu returns, the same array state 0 and state 2 later
            // install with setMenuItems, so the changed label is what those menus show.
            ScarabGame.getMainMenu(canvas)[2] = "*HIGHSCORES";
        }
    }

    /**
     * Produces one frame for the current state and flushes it. While the canvas is hidden it
     * returns at once, so no counter advances and animations pause rather than skip ahead.
     */
    public final void run() {
        if (!this.canvas.isShown()) {
            return;
        }
        if (ScarabGame.isRunning(this.canvas)) {
            // Each case reads and advances shared canvas state; a case that changes the state
            // number has the new state drawn from the next call onward, except state 3, which has
            // no break and runs state 9's code in the same call.
            switch (ScarabGame.getState(this.canvas)) {
                // Splash: ticks 1 to 19 show the logo, ticks 20 to 50 a column of tiles, tick 51
                // swaps in the title image and parks the arrow sprite at the bottom edge, and
                // later ticks repaint the background and title while the arrow sprite's y eases up
                // to 20, at which point the main menu opens.
                case 0: {
                    this.stateTicks++;
                    if (this.stateTicks < 20) {
                        // Anchor 17 is Graphics.HCENTER | TOP, so the image is centred
                        // horizontally on the given x with its top at the given y; the same anchor
                        // is used for most centred drawing below.
                        ScarabGame.getDrawGraphics(this.canvas).drawImage(this.logoImage, ScarabGame.getScreenWidth(this.canvas) / 2, ScarabGame.getScreenHeight(this.canvas) / 3, 17);
                        --this.menuIndex;
                    } else if (this.stateTicks >= 20 && this.stateTicks <= 50) {
                        for (int i = 0; i < 5; ++i) {
                            // Five copies at y 30, 50, 70, 90 and 110, each centred on the screen.
                            ScarabGame.getDrawGraphics(this.canvas).drawImage(this.backgroundImage, ScarabGame.getScreenWidth(this.canvas) / 2, i * 20 + 30, 17);
                        }
                    } else if (this.stateTicks == 51) {
                        // Frees the splash tile; state 1 reloads this field with lose.png only
                        // when it finds it null, so clearing it here is what triggers that load.
                        this.backgroundImage = null;
                        try {
                            this.logoImage = Image.createImage("/tl.png");
                        } catch (IOException e) {
                            System.out.println("cant create titleImage " + e);
                            e.printStackTrace();
                        }
                        // The arrow sprite is positioned but never painted during the splash; its
                        // y only serves as the progress value of the closing phase, starting at
                        // the screen height.
                        ScarabGame.getArrowSprite(this.canvas).setPosition(0, ScarabGame.getScreenHeight(this.canvas));
                    } else {
                        // Eases y toward 20 by one pixel plus a twentieth of the gap, slower than
                        // the fifth used elsewhere. With a screen height of 160 the steps run 160,
                        // 152, 145, ... and the last 19 pixels are covered one at a time.
                        int y = ScarabGame.getArrowSprite(this.canvas).getY();
                        if (y < 20) {
                            y += 1 + (20 - y) / 20;
                        } else if (y > 20) {
                            y -= 1 + (y - 20) / 20;
                        }
                        ScarabGame.getBackgroundSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                        ScarabGame.getArrowSprite(this.canvas).setPosition(0, y);
                        ScarabGame.getDrawGraphics(this.canvas).drawImage(this.logoImage, ScarabGame.getScreenWidth(this.canvas) / 2, 20, 17);
                        // The step is never larger than the gap, so y reaches 20 exactly and this
                        // test is met. On arrival the counters are cleared, the main menu is
                        // installed on screen 0, the state becomes 1, and the pending key is
                        // cleared so a press made during the splash does not act on the menu.
                        if (y == 20) {
                            this.stateTicks = 0;
                            this.menuIndex = 0;
                            ScarabGame.setMenuItems(canvas,ScarabGame.getMainMenu(canvas));
                            canvas.menuScreen = 0;
                            ScarabGame.setState(canvas,1);
                            ScarabGame.clearPendingKey(canvas, 0);
                        }
                    }
                    break;
                }
                // Menu: repaints the background, then the title image, the screen-7 message or the
                // resume hint, and leaves drawing and handling of the menu itself to updateMenu,
                // which runs last so the menu lies on top.
                case 1: {
                    // Zeroing menuIndex here means credits (6) and help (7) start on page 0 when
                    // entered from this menu.
                    this.menuIndex = 0;
                    // Resets the clip to the whole screen, since states 13, 14 and 15 leave a
                    // 30x30 or board-sized clip on the shared Graphics.
                    ScarabGame.getDrawGraphics(this.canvas).setClip(0,0,ScarabGame.getScreenWidth(this.canvas), ScarabGame.getScreenHeight(this.canvas));
                    ScarabGame.getBackgroundSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                    // The title image is left out while a resumable game exists and on screen 7,
                    // where the message sprite takes its place.
                    if (!ScarabGame.isResumeAvailable(this.canvas) && this.canvas.menuScreen != 7) {
                        ScarabGame.getDrawGraphics(this.canvas).drawImage(this.logoImage, ScarabGame.getScreenWidth(this.canvas) / 2, 20, 17);
                    }
                    if (this.canvas.menuScreen == 7) {
                        // Eases the message sprite toward (10, 48). From x 60: gap 50 gives a step
                        // of 1 + 10 = 11, reaching 49; gap 39 gives 1 + 7 = 8, reaching 41; and so
                        // on until it lands exactly on 10.
                        int x2 = ScarabGame.getMessageSprite(this.canvas).getX();
                        if (x2 < 10) {
                            x2 += 1 + (10 - x2) / 5;
                        } else if (x2 > 10) {
                            x2 -= 1 + (x2 - 10) / 5;
                        }
                        int y;
                        if ((y = ScarabGame.getMessageSprite(this.canvas).getY()) < 48) {
                            y += 1 + (48 - y) / 5;
                        } else if (y > 48) {
                            y -= 1 + (y - 48) / 5;
                        }
                        ScarabGame.getMessageSprite(this.canvas).setPosition(x2, y);
                        // The lose.png image is shown on screen 7 only while a new game or a
                        // difficulty change has been requested.
                        if (ScarabGame.isNewGameRequested(this.canvas) || ScarabGame.isDifficultyChangeRequested(this.canvas)) {
                            // Loaded on first need and then kept for later visits; after the
                            // splash the field starts out null.
                            if (this.backgroundImage == null) {
                                try {
                                    this.backgroundImage = Image.createImage("/lose.png");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            ScarabGame.getDrawGraphics(this.canvas).drawImage(this.backgroundImage, ScarabGame.getScreenWidth(this.canvas) / 2, 25, 17);
                        }
                        // Frame 1 is the screen-7 message, frame 2 the resume hint, and frame 0
                        // the prompt used by the other states, each of which sets its frame before
                        // painting.
                        ScarabGame.getMessageSprite(this.canvas).setFrame(1);
                        ScarabGame.getMessageSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                    } else if (ScarabGame.isResumeAvailable(this.canvas)) {
                        int y;
                        // Resume hint: y eases toward 25 while x is pinned at 10.
                        if ((y = ScarabGame.getMessageSprite(this.canvas).getY()) < 25) {
                            y += 1 + (25 - y) / 5;
                        } else if (y > 25) {
                            y -= 1 + (y - 25) / 5;
                        }
                        ScarabGame.getMessageSprite(this.canvas).setPosition(10, y);
                        ScarabGame.getMessageSprite(this.canvas).setFrame(2);
                        ScarabGame.getMessageSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                    }
                    this.canvas.updateMenu();
                    break;
                }
                // High-score table: the first frame of a visit only loads the table, sets the text
                // colour and the title frame, and draws nothing; later frames ease the title
                // toward (20, 20), list the scores and slide the prompt to screenHeight - 30.
                case 2: {
                    if (this.playerNames == null) {
                        // loadHighScores refills highScores in place and returns the matching
                        // names; the null test makes this happen once per visit.
                        this.playerNames = this.canvas.loadHighScores(this.highScores);
                        // Text colour as a packed RGB int, set once on the loading frame and kept,
                        // because nothing else in this state changes the colour.
                        ScarabGame.getDrawGraphics(this.canvas).setColor(5576968);
                        ScarabGame.getTitleSprite(this.canvas).setFrame(1);
                        break;
                    }
                    ScarabGame.getBackgroundSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                    int x2 = ScarabGame.getTitleSprite(this.canvas).getX();
                    if (x2 < 20) {
                        x2 += 1 + (20 - x2) / 5;
                    } else if (x2 > 20) {
                        x2 -= 1 + (x2 - 20) / 5;
                    }
                    int y = ScarabGame.getTitleSprite(this.canvas).getY();
                    if (y < 20) {
                        y += 1 + (20 - y) / 5;
                    } else if (y > 20) {
                        y -= 1 + (y - 20) / 5;
                    }
                    // The title sprite is positioned in the same call that paints it, so each
                    // frame shows it one easing step closer.
                    ScarabGame.getTitleSprite(this.canvas).setPosition(x2, y);
                    ScarabGame.getTitleSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                    // Rows whose score is 0 or less are skipped, leaving a blank line at their y.
                    // Anchor 20 (TOP | LEFT) starts names at x 15, anchor 24 (TOP | RIGHT)
                    // right-aligns scores at x 100, and row i sits at y 50 + 10i.
                    for (int i = 0; i < 5; ++i) {
                        if (this.highScores[i] > 0) {
                            ScarabGame.getDrawGraphics(this.canvas).setFont(ScarabGame.getBoldFont(this.canvas));
                            ScarabGame.getDrawGraphics(this.canvas).drawString(this.playerNames[i], 15, 50 + i * 10, 20);
                            ScarabGame.getDrawGraphics(this.canvas).drawString("" + this.highScores[i], 100, 50 + i * 10, 24);
                        }
                    }
                    int y2 = ScarabGame.getMessageSprite(this.canvas).getY();
                    // Resting place of the prompt is 30 pixels above the bottom edge; state 10
                    // places it there before switching here.
                    int h = ScarabGame.getScreenHeight(this.canvas) - 30;
                    if (y2 < h) {
                        y2 += 1 + (h - y2) / 5;
                    } else if (y2 > h) {
                        y2 -= 1 + (y2 - h) / 5;
                    }
                    ScarabGame.getMessageSprite(this.canvas).setPosition(12, y2);
                    ScarabGame.getMessageSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                    // Leaving needs both the prompt at rest and pending key code -5. The selection
                    // goes back to item 0, the resume flag is cleared, the main menu is
                    // reinstalled, and playerNames is nulled so the next visit rereads the table.
                    if (y2 == h && ScarabGame.getPendingKey(this.canvas) == -5) {
                        this.canvas.selectedItem = 0;
                        ScarabGame.clearResumeAvailable(this.canvas, false);
                        ScarabGame.setMenuItems(canvas,ScarabGame.getMainMenu(canvas));
                        this.canvas.menuScreen = 0;
                        ScarabGame.setState(canvas,1);
                        this.playerNames = null;
                        ScarabGame.clearPendingKey(canvas, 0);
                        break;
                    }
                    // getKeyStates clears the latched key presses of GameCanvas, so presses made
                    // while the table is animating are discarded each frame.
                    this.canvas.getKeyStates();
                    break;
                }
                // New game: resets level, colour count and score and zeroes stateTicks, then,
                // having no break, continues into state 9's code, which sees stateTicks 0 and sets
                // up a level in the same call.
                case 3: {
                    ScarabGame.setLevel(canvas,0);
                    ScarabGame.resetColorCount(canvas,3);
                    ScarabGame.setScore(canvas,0);
                    this.stateTicks = 0;
                }
                // Level intro. With stateTicks 0 it starts a level: advances the level, computes
                // the time limit, clears the line count, builds a board, places the sprites and
                // makes 9 the current state. Later frames draw the intro panel until fire is
                // pressed, which starts the board reveal in state 11.
                case 9: {
                    // Starts music player 0 only when it is not already playing, so calling this
                    // every frame does not restart the track.
                    if (ScarabGame.getVolume(this.canvas) > 0 && ScarabGame.getPlayers(this.canvas)[0].getState() != Player.STARTED) {
                        try {
                            ScarabGame.getPlayers(this.canvas)[0].start();
                        } catch (MediaException e) {
                            e.printStackTrace();
                        }
                    }
                    if (this.stateTicks == 0) {
                        ScarabGame.incrementLevel(this.canvas);
                        // Time limit in seconds (state 11 adds it to the clock in seconds): 15 per
                        // level number plus one, then a quarter of that per difficulty step. For
                        // level 2 at difficulty 2: 15 * 3 = 45, plus 45 / 4 * 2 = 22 after integer
                        // division, so 67.
                        ScarabGame.setTimeLimit(this.canvas,15 * (ScarabGame.getLevel(this.canvas)+ 1));
                        ScarabGame.addTimeLimit(this.canvas,ScarabGame.getTimeLimit(this.canvas) / 4 * ScarabGame.getDifficulty(this.canvas));
                        ScarabGame.setLines(this.canvas,0);
                        // Bumped before the board is built so the next frame takes the intro
                        // branch instead of starting yet another level.
                        ++this.stateTicks;
                        this.canvas.newBoard();
                        // The title sprite starts at the screen centre and the prompt at the top
                        // edge; the intro branch then eases both to their resting places.
                        ScarabGame.getTitleSprite(this.canvas).setPosition(ScarabGame.getScreenWidth(this.canvas) / 2, ScarabGame.getScreenHeight(this.canvas) / 2);
                        ScarabGame.getTitleSprite(this.canvas).setFrame(0);
                        ScarabGame.getMessageSprite(this.canvas).setFrame(0);
                        ScarabGame.getMessageSprite(this.canvas).setPosition(ScarabGame.getScreenWidth(this.canvas) / 2, 0);
                        // Needed when this code was reached from state 3; levelComplete is cleared
                        // because state 4 reads it from the save to decide whether a resumed level
                        // was already finished.
                        ScarabGame.setState(canvas,9);
                        ScarabGame.setLevelComplete(canvas,false);
                        // Drops any key left over from the menu so it cannot act on the intro.
                        ScarabGame.clearPendingKey(canvas, 0);
                    } else {
                        ++this.stateTicks;
                        ScarabGame.getBackgroundSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                        int x2 = ScarabGame.getTitleSprite(this.canvas).getX();
                        if (x2 < 20) {
                            x2 += 1 + (20 - x2) / 5;
                        } else if (x2 > 20) {
                            x2 -= 1 + (x2 - 20) / 5;
                        }
                        int y = ScarabGame.getTitleSprite(this.canvas).getY();
                        if (y < 20) {
                            y += 1 + (20 - y) / 5;
                        } else if (y > 20) {
                            y -= 1 + (y - 20) / 5;
                        }
                        ScarabGame.getTitleSprite(this.canvas).setPosition(x2, y);
                        ScarabGame.getTitleSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                        // Labels go at x 10; the values are drawn beside the second line of each
                        // label.
                        ScarabGame.drawTextAt(this.canvas, "LEVEL", 10, 50, false, false);
                        ScarabGame.drawTextAt(this.canvas, "NO:", 10, 60, false, false);
                        ScarabGame.drawTextAt(this.canvas, "TIME", 10, 75, false, false);
                        ScarabGame.drawTextAt(this.canvas, "LIMIT", 10, 85, false, false);
                        ScarabGame.drawTextAt(this.canvas, "LINES", 10, 110, false, false);
                        ScarabGame.drawTextAt(this.canvas, "TOGO:", 10, 120, false, false);
                        // For levels above 300 the values move 10 pixels left, from x 70 to x 60.
                        if (ScarabGame.getLevel(this.canvas) > 300) {
                            ScarabGame.drawTextAt(this.canvas, "" + ScarabGame.getLevel(this.canvas), 60, 60, false, false);
                            ScarabGame.drawTextAt(this.canvas, "" + ScarabGame.getTimeLimit(this.canvas), 60, 85, false, false);
                            // Lines still to clear are level + 1 - lines, because state 14 ends
                            // the level once level == lines - 1. Level 3 with 1 line cleared shows
                            // 3.
                            ScarabGame.drawTextAt(this.canvas, "" + (ScarabGame.getLevel(this.canvas)+ 1 - ScarabGame.getLines(this.canvas)), 60, 120, false, false);
                        } else {
                            ScarabGame.drawTextAt(this.canvas, "" + ScarabGame.getLevel(this.canvas), 70, 60, false, false);
                            ScarabGame.drawTextAt(this.canvas, "" + ScarabGame.getTimeLimit(this.canvas), 70, 85, false, false);
                            ScarabGame.drawTextAt(this.canvas, "" + (ScarabGame.getLevel(this.canvas) + 1 - ScarabGame.getLines(this.canvas)), 70, 120, false, false);
                        }
                        int y2 = ScarabGame.getMessageSprite(this.canvas).getY();
                        // The prompt rests at screenHeight - 25, five pixels lower than on the
                        // high-score screen.
                        int h = ScarabGame.getScreenHeight(this.canvas) - 30 + 5;
                        if (y2 < h) {
                            y2 += 1 + (h - y2) / 5;
                        } else if (y2 > h) {
                            y2 -= 1 + (y2 - h) / 5;
                        }
                        ScarabGame.getMessageSprite(this.canvas).setPosition(12, y2);
                        ScarabGame.getMessageSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                        // Fire is read through getKeyStates rather than the pending key; that call
                        // also clears the latched presses, which is why the else branch calls it
                        // even though it ignores the result.
                        if (y2 == h && (this.canvas.getKeyStates() & GameCanvas.FIRE_PRESSED) != 0) {
                            try {
                                // The intro music stops before play begins.
                                ScarabGame.getPlayers(this.canvas)[0].stop();
                            } catch (MediaException e) {
                                e.printStackTrace();
                            }
                            // Sets the colour that state 11 uses for the cell squares it slides in
                            // and later frames use for their cell fills.
                            ScarabGame.getDrawGraphics(this.canvas).setColor(102,0,51);
                            ScarabGame.setState(canvas,11);
                            // State 11 counts its reveal from stateTicks 0.
                            this.stateTicks = 0;
                            ScarabGame.clearPendingKey(canvas, 0);
                        } else {
                            this.canvas.getKeyStates();
                        }
                    }
                    break;
                }
                // Resume: rebuilds level, lines, score and time limit from the saved bytes. A
                // saved level of 0 means there is nothing to resume, so a new game starts through
                // state 3; state 16 saves level 0 when time runs out, so a game lost that way is
                // not resumed.
                case 4: {
                    // Two bytes, low first: element 0 is the low byte and element 1 the high byte,
                    // and the masks keep exactly 8 bits from each, so a negative byte contributes
                    // 0xFF. Elements 0x2C and 0x01 give 0x012C, level 300.
                    ScarabGame.setLevel(canvas,(ScarabGame.getSaveData(this.canvas)[1] << 8 & 0xFF00) | (ScarabGame.getSaveData(this.canvas)[0] & 0xFF));
                    if (ScarabGame.getLevel(this.canvas) == 0) {
                        ScarabGame.setState(canvas,3);
                        break;
                    }
                    ScarabGame.setLines(this.canvas,(ScarabGame.getSaveData(this.canvas)[3] << 8 & 0xFF00) | (ScarabGame.getSaveData(this.canvas)[2] & 0xFF));
                    // Score (elements 4 to 6) and time limit (elements 7 to 9) are three bytes
                    // each, low byte first, so each can hold 0 to 16777215.
                    ScarabGame.setScore(this.canvas,(ScarabGame.getSaveData(this.canvas)[6] << 16 & 0xFF0000) | (ScarabGame.getSaveData(this.canvas)[5] << 8 & 0xFF00) | (ScarabGame.getSaveData(this.canvas)[4] & 0xFF));
                    ScarabGame.setTimeLimit(this.canvas,(ScarabGame.getSaveData(this.canvas)[9] << 16 & 0xFF0000) | (ScarabGame.getSaveData(this.canvas)[8] << 8 & 0xFF00) | (ScarabGame.getSaveData(this.canvas)[7] & 0xFF));
                    // The level counts as finished when bit 0x20 of element 10 is set or the saved
                    // line count already equals level + 1.
                    ScarabGame.setLevelComplete(this.canvas,(ScarabGame.getSaveData(this.canvas)[10] & 0x20) == 0x20 || ScarabGame.getLevel(this.canvas) == ScarabGame.getLines(this.canvas) - 1);
                    this.stateTicks = 0;
                    // Finished level: stateTicks 0 makes state 9 move on to the next level.
                    // Unfinished: stateTicks 1 keeps the saved level, lines and time limit and
                    // only builds a fresh board, so state 9 goes straight to its intro panel.
                    if (ScarabGame.isLevelComplete(this.canvas)) {
                        this.stateTicks = 0;
                    } else {
                        this.stateTicks = 1;
                        this.canvas.newBoard();
                    }
                    // Same sprite setup as state 9's level start, with the prompt placed at x 12
                    // instead of the screen centre.
                    ScarabGame.getTitleSprite(this.canvas).setPosition(ScarabGame.getScreenWidth(this.canvas) / 2, ScarabGame.getScreenHeight(this.canvas) / 2);
                    ScarabGame.getTitleSprite(this.canvas).setFrame(0);
                    ScarabGame.getMessageSprite(this.canvas).setFrame(0);
                    ScarabGame.getMessageSprite(this.canvas).setPosition(12, 0);
                    ScarabGame.setState(canvas,9);
                    if (ScarabGame.getVolume(this.canvas) > 0) {
                        try {
                            ScarabGame.getPlayers(this.canvas)[0].start();
                        } catch (MediaException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    break;
                }
                // Name entry: draws a heading whose colour changes every frame, the name
                // characters and an underline at the current position. This state does not edit
                // the name; it waits for isEnteringName to become false, then saves the score and
                // opens the high-score table.
                case 5: {
                    ScarabGame.getBackgroundSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                    ScarabGame.getDrawGraphics(this.canvas).setFont(ScarabGame.getPlainFont(this.canvas));
                    // Random.nextInt() % 30 lies in -29..29, so each channel lands in 11..69, a
                    // dark colour that changes every frame.
                    ScarabGame.getDrawGraphics(this.canvas).setColor(40 + ScarabGame.getRandom(this.canvas).nextInt() % 30, 40 + ScarabGame.getRandom(this.canvas).nextInt() % 30, 40 + ScarabGame.getRandom(this.canvas).nextInt() % 30);
                    ScarabGame.getDrawGraphics(this.canvas).drawString("*** ENTER YOUR NAME ***", ScarabGame.getScreenWidth(this.canvas) / 2, ScarabGame.getOffsetY(this.canvas), 17);
                    // The message sprite is painted only after at least one character has been
                    // entered.
                    if (ScarabGame.getNameIndex(this.canvas) > 0) {
                        ScarabGame.getMessageSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                    }
                    // The name starts 30 pixels left of centre at y 80.
                    ScarabGame.drawTextAt(this.canvas, new String(ScarabGame.getNameChars(this.canvas)), ScarabGame.getScreenWidth(this.canvas) / 2 - 30, 80, true, false);
                    // Anchor 36 (BOTTOM | LEFT): the underline's bottom sits at y 92, and it moves
                    // 10 pixels per character, so at nameIndex 2 it starts 10 pixels left of
                    // centre.
                    ScarabGame.getDrawGraphics(this.canvas).drawString("__", ScarabGame.getScreenWidth(this.canvas) / 2 - 30 + 10 * ScarabGame.getNameIndex(this.canvas), 92, 36);
                    if (!ScarabGame.isEnteringName(this.canvas)) {
                        // Runs once, because the state changes to 2 in the same call.
                        this.canvas.saveHighScore();
                        ScarabGame.setEnteringName(this.canvas,false);
                        // The title and prompt are placed where state 2 expects to ease them from,
                        // matching the setup state 10 uses for the same screen.
                        ScarabGame.getTitleSprite(this.canvas).setPosition(20, ScarabGame.getScreenHeight(this.canvas) / 2);
                        ScarabGame.getTitleSprite(this.canvas).setFrame(1);
                        ScarabGame.getMessageSprite(this.canvas).setPosition(12, 0);
                        ScarabGame.getMessageSprite(this.canvas).setFrame(0);
                        // Nulling playerNames makes state 2 reread the table, which now holds the
                        // new entry.
                        this.playerNames = null;
                        ScarabGame.setState(canvas,2);
                        ScarabGame.clearPendingKey(canvas, 0);
                    }
                    break;
                }
                // Credits: three pages laid side by side one screen width apart. The title
                // sprite's x (n) is eased toward the current page's target and used as the origin
                // of every string, so changing menuIndex scrolls the whole set; arrows and BACK
                // appear only once n has settled.
                case 6: {
                    // For a 128-pixel-wide screen, page 0 targets 64, page 1 targets -64 and page
                    // 2 targets -192; text for page k drawn at n + k * width then lands centred at
                    // 64.
                    final int xTarget = ScarabGame.getScreenWidth(this.canvas) / 2 - this.menuIndex * ScarabGame.getScreenWidth(this.canvas);
                    int n = ScarabGame.getTitleSprite(this.canvas).getX();
                    if (n < xTarget) {
                        n += 1 + (xTarget - n) / 5;
                    } else if (n > xTarget) {
                        n -= 1 + (n - xTarget) / 5;
                    }
                    ScarabGame.getBackgroundSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                    // The y is only stored; this state never paints the title sprite, whose x
                    // serves purely as the scroll position.
                    ScarabGame.getTitleSprite(this.canvas).setPosition(n, 100);
                    if (n == xTarget) {
                        ScarabGame.getDrawGraphics(this.canvas).setColor(153,193,204);
                        // A left triangle appears only when there is a previous page and a right
                        // one only when there is a next page, page 2 being the last.
                        if (this.menuIndex != 0) {
                            ScarabGame.getDrawGraphics(this.canvas).fillTriangle(15, 20 + ScarabGame.getScreenWidth(this.canvas) / 2, 20, 20 + ScarabGame.getScreenWidth(this.canvas) / 2 - 5, 20, 20 + ScarabGame.getScreenWidth(this.canvas) / 2 + 5);
                        }
                        if (this.menuIndex != 2) {
                            ScarabGame.getDrawGraphics(this.canvas).fillTriangle(ScarabGame.getScreenWidth(this.canvas) - 10 - 5, 20 + ScarabGame.getScreenWidth(this.canvas) / 2, ScarabGame.getScreenWidth(this.canvas) - 20, 20 + ScarabGame.getScreenWidth(this.canvas) / 2 - 5, ScarabGame.getScreenWidth(this.canvas) - 20, 20 + ScarabGame.getScreenWidth(this.canvas) / 2 + 5);
                        }
                        // BACK is drawn 30 pixels left of centre at y 132, with the cursor and
                        // arrow sprites placed on either side of it.
                        ScarabGame.drawTextAt(this.canvas, " BACK", ScarabGame.getScreenWidth(this.canvas) / 2 - 25 - 5, 132, true, false);
                        ScarabGame.getCursorSprite(this.canvas).setPosition(ScarabGame.getScreenWidth(this.canvas) / 2 - 25 - 5 + 2, 127);
                        ScarabGame.getCursorSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                        ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getScreenWidth(this.canvas) / 2 + 15 - 5, 127);
                        ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                    }
                    // The colour is set again after the arrows so the text is not drawn in the
                    // arrow colour.
                    ScarabGame.getDrawGraphics(this.canvas).setColor(5576968);
                    ScarabGame.getDrawGraphics(this.canvas).setFont(ScarabGame.getPlainFont(this.canvas));
                    // All page text uses anchor 17, centred on n plus the page's multiple of the
                    // screen width.
                    ScarabGame.getDrawGraphics(this.canvas).drawString("BAPPA MORYA VERSION", n, 20, 17);
                    ScarabGame.getDrawGraphics(this.canvas).drawString("1.0.0 ©"+" 2009 ALL", n, 30, 17);
                    ScarabGame.getDrawGraphics(this.canvas).drawString("RIGHTS RESERVED", n, 40, 17);
                    // The heading is drawn at the fixed centre, not at n, so it stays put while
                    // pages scroll; it is left out on page 0.
                    if (this.menuIndex > 0) {
                        ScarabGame.getDrawGraphics(this.canvas).drawString("CREDITS", ScarabGame.getScreenWidth(this.canvas) / 2, 20, 17);
                    }
                    // Headings use the bold underlined font and names the large font; fonts are
                    // switched in blocks so every string of one style is drawn together.
                    ScarabGame.getDrawGraphics(this.canvas).setFont(ScarabGame.getBoldUnderlineFont(this.canvas));
                    ScarabGame.getDrawGraphics(this.canvas).drawString("PUBLISHED BY", n, 60, 17);
                    ScarabGame.getDrawGraphics(this.canvas).drawString("DEVELOPED BY", n, 90, 17);
                    ScarabGame.getDrawGraphics(this.canvas).drawString("GAME DESIGN", n + ScarabGame.getScreenWidth(this.canvas), 40, 17);
                    ScarabGame.getDrawGraphics(this.canvas).drawString("PROGRAMMERS", n + ScarabGame.getScreenWidth(this.canvas), 80, 17);
                    ScarabGame.getDrawGraphics(this.canvas).drawString("ARTIST", n + (ScarabGame.getScreenWidth(this.canvas) << 1), 40, 17);
                    ScarabGame.getDrawGraphics(this.canvas).drawString("PRODUCER", n + (ScarabGame.getScreenWidth(this.canvas) << 1), 70, 17);
                    ScarabGame.getDrawGraphics(this.canvas).drawString("TESTER", n + (ScarabGame.getScreenWidth(this.canvas) << 1), 100, 17);
                    ScarabGame.getDrawGraphics(this.canvas).setFont(ScarabGame.getLargeFont(this.canvas));
                    ScarabGame.getDrawGraphics(this.canvas).drawString("BLUE KITE STUDIO", n, 70, 17);
                    ScarabGame.getDrawGraphics(this.canvas).drawString("BLUE KITE STUDIO", n, 100, 17);
                    ScarabGame.getDrawGraphics(this.canvas).drawString("ALEX", n + ScarabGame.getScreenWidth(this.canvas), 50, 17);
                    ScarabGame.getDrawGraphics(this.canvas).drawString("MORGAN", n + ScarabGame.getScreenWidth(this.canvas), 90, 17);
                    ScarabGame.getDrawGraphics(this.canvas).drawString("JORDAN", n + ScarabGame.getScreenWidth(this.canvas), 100, 17);
                    ScarabGame.getDrawGraphics(this.canvas).drawString("TAYLOR REED", n + (ScarabGame.getScreenWidth(this.canvas) << 1), 50, 17);
                    ScarabGame.getDrawGraphics(this.canvas).drawString("CASEY LANE", n + (ScarabGame.getScreenWidth(this.canvas) << 1), 80, 17);
                    ScarabGame.getDrawGraphics(this.canvas).drawString("ROBIN FOX", n + (ScarabGame.getScreenWidth(this.canvas) << 1), 110, 17);
                    // Pending key code -5 returns to the menu; codes 1 and -1 move one page within
                    // 0..2. The pending key is cleared every frame, so one press moves one page.
                    if (ScarabGame.getPendingKey(this.canvas) == -5) {
                        ScarabGame.setState(canvas,1);
                        this.menuIndex = 0;
                    } else if (ScarabGame.getPendingKey(this.canvas) == 1 && this.menuIndex < 2) {
                        this.menuIndex += ScarabGame.getPendingKey(this.canvas);
                    } else if (ScarabGame.getPendingKey(this.canvas) == -1 && this.menuIndex > 0) {
                        this.menuIndex += ScarabGame.getPendingKey(this.canvas);
                    }
                    ScarabGame.clearPendingKey(canvas, 0);
                    break;
                }
                // Help: six pages (menuIndex 0..5) scrolled the same way as the credits. Each text
                // block is drawn only while the current page is near it, since only then can it
                // scroll into view, and page 4 hosts a scripted demo that runs only while the
                // scroll is at rest there.
                case 7: {
                    final int xTarget = ScarabGame.getScreenWidth(this.canvas) / 2 - this.menuIndex * ScarabGame.getScreenWidth(this.canvas);
                    int n = ScarabGame.getTitleSprite(this.canvas).getX();
                    if (n < xTarget) {
                        n += 1 + (xTarget - n) / 5;
                    } else if (n > xTarget) {
                        n -= 1 + (n - xTarget) / 5;
                    }
                    // Unlike the credits, the sprite is moved before the background is painted; it
                    // is not painted here either, so the order has no visible effect.
                    ScarabGame.getTitleSprite(this.canvas).setPosition(n, 100);
                    ScarabGame.getBackgroundSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                    if (n == xTarget) {
                        ScarabGame.getDrawGraphics(this.canvas).setColor(153,193,204);
                        if (this.menuIndex != 0) {
                            // The triangles sit 70 pixels higher than on the credits pages, at y =
                            // width / 2 - 50.
                            ScarabGame.getDrawGraphics(this.canvas).fillTriangle(15, 20 + ScarabGame.getScreenWidth(this.canvas) / 2 - 70, 20, 20 + ScarabGame.getScreenWidth(this.canvas) / 2 - 5 - 70, 20, 20 + ScarabGame.getScreenWidth(this.canvas) / 2 + 5 - 70);
                        }
                        if (this.menuIndex != 5) {
                            ScarabGame.getDrawGraphics(this.canvas).fillTriangle(ScarabGame.getScreenWidth(this.canvas) - 10 - 5, 20 + ScarabGame.getScreenWidth(this.canvas) / 2 - 70, ScarabGame.getScreenWidth(this.canvas) - 20, 20 + ScarabGame.getScreenWidth(this.canvas) / 2 - 5 - 70, ScarabGame.getScreenWidth(this.canvas) - 20, 20 + ScarabGame.getScreenWidth(this.canvas) / 2 + 5 - 70);
                        }
                        ScarabGame.drawTextAt(this.canvas, " BACK", ScarabGame.getScreenWidth(this.canvas) / 2 - 25 - 5, 145, true, false);
                        // Frame 42 is drawn to the left of BACK and a mirrored copy to its right.
                        // The mirror remains set on the shared arrow sprite, which is why later
                        // drawing here and states 13 and 15 set TRANS_NONE before using it.
                        ScarabGame.getArrowSprite(this.canvas).setFrame(42);
                        ScarabGame.getArrowSprite(this.canvas).setTransform(Sprite.TRANS_NONE);
                        ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getScreenWidth(this.canvas) / 2 - 40 - 5 + 2, 133);
                        ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                        ScarabGame.getArrowSprite(this.canvas).setTransform(Sprite.TRANS_MIRROR);
                        ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getScreenWidth(this.canvas) / 2 + 20 - 5, 133);
                        ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                    }
                    ScarabGame.getDrawGraphics(this.canvas).setColor(0);
                    ScarabGame.getDrawGraphics(this.canvas).setFont(ScarabGame.getBoldFont(this.canvas));
                    // Page counter shows menuIndex + 1 out of 6.
                    ScarabGame.getDrawGraphics(this.canvas).drawString("HELP: " + (this.menuIndex + 1) + "/6", ScarabGame.getScreenWidth(this.canvas) / 2, 10, 17);
                    ScarabGame.getDrawGraphics(this.canvas).setFont(ScarabGame.getPlainFont(this.canvas));
                    // Text for page 0, drawn only while the current page is 0 or 1.
                    if (this.menuIndex == 0 || this.menuIndex == 1) {
                        ScarabGame.getDrawGraphics(this.canvas).drawString("Match the Bappa",n,30, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("Morya Images to",n,40, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("score points.Complete",n,50, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("the rows and columns",n,60, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("by moving the cursor",n,70, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("and pressing the",n,80, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("fire button before",n,90, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("time runs out.If",n,100, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("all cells of a row",n,110, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("or column are of same",n,120, 17);
                    }

                    // Text for page 1 at n + width, drawn while the current page is 0, 1 or 2.
                    if (this.menuIndex == 0 || this.menuIndex == 1 || this.menuIndex == 2){
                        ScarabGame.getDrawGraphics(this.canvas).drawString("Image, a chain is",n+ScarabGame.getScreenWidth(this.canvas),30, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("made and you will be",n+ScarabGame.getScreenWidth(this.canvas),40, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("awarded the score",n+ScarabGame.getScreenWidth(this.canvas),50, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("depending on points",n+ScarabGame.getScreenWidth(this.canvas),60, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("the Image holds.Faster",n+ScarabGame.getScreenWidth(this.canvas),70, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("you go the more you",n+ScarabGame.getScreenWidth(this.canvas),80, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("score as you get a",n+ScarabGame.getScreenWidth(this.canvas),90, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("time bonus after each",n+ScarabGame.getScreenWidth(this.canvas),100, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("level.Timebonus will",n+ScarabGame.getScreenWidth(this.canvas),110, 17);
                    }

                    // Text for page 2 at n + 2 * width, drawn while the current page is 1, 2 or 3.
                    if (this.menuIndex == 1 || this.menuIndex == 2 || this.menuIndex == 3){
                        ScarabGame.getDrawGraphics(this.canvas).drawString("depend on the time",n+(ScarabGame.getScreenWidth(this.canvas)*2),30, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("left and the difficulty",n+(ScarabGame.getScreenWidth(this.canvas)*2),40, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("level of your game.You",n+(ScarabGame.getScreenWidth(this.canvas)*2),50, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("will earn highest time",n+(ScarabGame.getScreenWidth(this.canvas)*2),60, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("bonus for difficulty set",n+(ScarabGame.getScreenWidth(this.canvas)*2),70, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("HARD and lowest for",n+(ScarabGame.getScreenWidth(this.canvas)*2),80, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("EASY. You should also",n+(ScarabGame.getScreenWidth(this.canvas)*2),90, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("go for high scoring ",n+(ScarabGame.getScreenWidth(this.canvas)*2),100,17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("chains in order to",n+(ScarabGame.getScreenWidth(this.canvas)*2),110, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("achieve higher scores.",n+(ScarabGame.getScreenWidth(this.canvas)*2),120, 17);
                    }

                    // Page 3 lists four tile frames (0 to 3) with their point numbers in two
                    // columns, positioned from n + 3 * width - width / 2, the left edge of page 3.
                    if (this.menuIndex == 4 || this.menuIndex == 3 || this.menuIndex == 2){
                        ScarabGame.getDrawGraphics(this.canvas).drawString("Following are the",n+(ScarabGame.getScreenWidth(this.canvas)*3),30, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("respective points for",n+(ScarabGame.getScreenWidth(this.canvas)*3),40, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("each Image",n+(ScarabGame.getScreenWidth(this.canvas)*3),50, 17);
                        // The dark boxes behind the columns use the fixed board offsets rather
                        // than n, so they appear only while page 3 is current and do not scroll
                        // with the text.
                        if (this.menuIndex == 3){
                            ScarabGame.getDrawGraphics(this.canvas).setColor(102,0,51);
                            ScarabGame.getDrawGraphics(this.canvas).fillRect(ScarabGame.getOffsetX(this.canvas) + 5, ScarabGame.getOffsetY(this.canvas) + 15 + 12, 27, 70);
                            ScarabGame.getDrawGraphics(this.canvas).fillRect(ScarabGame.getOffsetX(this.canvas) + 60, ScarabGame.getOffsetY(this.canvas) + 15 + 12, 27, 70);
                        }
                        // Black text again, and TRANS_NONE because BACK left the arrow sprite
                        // mirrored.
                        ScarabGame.getDrawGraphics(this.canvas).setColor(0);
                        ScarabGame.getArrowSprite(this.canvas).setTransform(Sprite.TRANS_NONE);
                        ScarabGame.getArrowSprite(this.canvas).setFrame(0);
                        // Left column: frames 0 and 1 at x + 5, at y 70 and 106, with their
                        // numbers at x + 50.
                        ScarabGame.getArrowSprite(this.canvas).setPosition(5+n+(ScarabGame.getScreenWidth(this.canvas)*3) - ScarabGame.getScreenWidth(this.canvas)/2, 70);
                        ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                        ScarabGame.getDrawGraphics(this.canvas).setFont(ScarabGame.getLargeFont(this.canvas));
                        ScarabGame.getDrawGraphics(this.canvas).drawString("5",50+n+(ScarabGame.getScreenWidth(this.canvas)*3) - ScarabGame.getScreenWidth(this.canvas)/2, 80, 17);
                        ScarabGame.getDrawGraphics(this.canvas).setFont(ScarabGame.getPlainFont(this.canvas));
                        ScarabGame.getDrawGraphics(this.canvas).drawString("points",50+n+(ScarabGame.getScreenWidth(this.canvas)*3)- ScarabGame.getScreenWidth(this.canvas)/2, 90, 17);
                        ScarabGame.getArrowSprite(this.canvas).setFrame(1);
                        ScarabGame.getArrowSprite(this.canvas).setPosition(5+n+(ScarabGame.getScreenWidth(this.canvas)*3) - ScarabGame.getScreenWidth(this.canvas)/2, 106);
                        ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                        ScarabGame.getDrawGraphics(this.canvas).setFont(ScarabGame.getLargeFont(this.canvas));
                        ScarabGame.getDrawGraphics(this.canvas).drawString("7",50+n+(ScarabGame.getScreenWidth(this.canvas)*3) - ScarabGame.getScreenWidth(this.canvas)/2, 112, 17);
                        ScarabGame.getDrawGraphics(this.canvas).setFont(ScarabGame.getPlainFont(this.canvas));
                        ScarabGame.getDrawGraphics(this.canvas).drawString("points",50+n+(ScarabGame.getScreenWidth(this.canvas)*3) - ScarabGame.getScreenWidth(this.canvas)/2, 123, 17);
                        ScarabGame.getArrowSprite(this.canvas).setFrame(2);
                        // Right column: frames 2 and 3 at x + 64, with their numbers at x + 110.
                        ScarabGame.getArrowSprite(this.canvas).setPosition(60+n+(ScarabGame.getScreenWidth(this.canvas)*3) - ScarabGame.getScreenWidth(this.canvas)/2+4, 70);
                        ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                        ScarabGame.getDrawGraphics(this.canvas).setFont(ScarabGame.getLargeFont(this.canvas));
                        ScarabGame.getDrawGraphics(this.canvas).drawString("10",110+n+(ScarabGame.getScreenWidth(this.canvas)*3) - ScarabGame.getScreenWidth(this.canvas)/2, 80, 17);
                        ScarabGame.getDrawGraphics(this.canvas).setFont(ScarabGame.getPlainFont(this.canvas));
                        ScarabGame.getDrawGraphics(this.canvas).drawString("points",110+n+(ScarabGame.getScreenWidth(this.canvas)*3) - ScarabGame.getScreenWidth(this.canvas)/2, 90, 17);
                        ScarabGame.getArrowSprite(this.canvas).setFrame(3);
                        ScarabGame.getArrowSprite(this.canvas).setPosition(60+n+(ScarabGame.getScreenWidth(this.canvas)*3) - ScarabGame.getScreenWidth(this.canvas)/2+4, 106);
                        ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                        ScarabGame.getDrawGraphics(this.canvas).setFont(ScarabGame.getLargeFont(this.canvas));
                        ScarabGame.getDrawGraphics(this.canvas).drawString("15",110+n+(ScarabGame.getScreenWidth(this.canvas)*3)- ScarabGame.getScreenWidth(this.canvas)/2, 112, 17);
                        ScarabGame.getDrawGraphics(this.canvas).setFont(ScarabGame.getPlainFont(this.canvas));
                        ScarabGame.getDrawGraphics(this.canvas).drawString("points",110+n+(ScarabGame.getScreenWidth(this.canvas)*3) - ScarabGame.getScreenWidth(this.canvas)/2, 123, 17);
                    }
                    
                    // Page 5 text at n + 5 * width, drawn while the current page is 3, 4 or 5.
                    if (this.menuIndex == 5 || this.menuIndex == 4 || this.menuIndex == 3){
                        ScarabGame.getDrawGraphics(this.canvas).drawString("You cannot move the",n+(ScarabGame.getScreenWidth(this.canvas)*5),30, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("Stone. It is",n+(ScarabGame.getScreenWidth(this.canvas)*5),40, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("an obstacle for you.",n+(ScarabGame.getScreenWidth(this.canvas)*5),50, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("If you want to pause",n+(ScarabGame.getScreenWidth(this.canvas)*5),100, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("the game anytime press",n+(ScarabGame.getScreenWidth(this.canvas)*5),110, 17);
                        ScarabGame.getDrawGraphics(this.canvas).drawString("RSK(Right Soft Key)",n+(ScarabGame.getScreenWidth(this.canvas)*5),120, 17);
                        ScarabGame.getArrowSprite(this.canvas).setTransform(Sprite.TRANS_NONE);
                        // Frame 43 is shown beside the text about the immovable stone; the demo on
                        // page 4 puts the same frame in its bottom row.
                        ScarabGame.getArrowSprite(this.canvas).setFrame(43);
                        ScarabGame.getArrowSprite(this.canvas).setPosition(-15+ScarabGame.getScreenWidth(this.canvas)/2+n+(ScarabGame.getScreenWidth(this.canvas)*5) - ScarabGame.getScreenWidth(this.canvas)/2, 70);
                        ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                    }
                    
                    // Page 4 demo: a 4-column grid of three rows at offsetY + 30, + 60 and + 90,
                    // taken from shiftFrames and shiftBuffer rows 0 and 1, where -1 marks an empty
                    // cell. These are the same arrays that states 13 to 15 use during play.
                    if (this.menuIndex == 6 || this.menuIndex == 5 || this.menuIndex == 4){
                        // While page 4 is current, a 120 x 90 box (4 columns by 3 rows of 30) is
                        // filled behind the demo, and the colour is then changed for the hint
                        // text.
                        if (this.menuIndex == 4){
                            ScarabGame.getDrawGraphics(this.canvas).setColor(102,0,51);
                            ScarabGame.getDrawGraphics(this.canvas).fillRect(ScarabGame.getOffsetX(this.canvas), ScarabGame.getOffsetY(this.canvas)+30, 120, 90);
                            ScarabGame.getDrawGraphics(this.canvas).setColor(5576968);
                        }
                        for (int i = 0; i < 4; ++i) {
                            // Top row from shiftFrames; cell positions include n, so the demo
                            // scrolls with the page.
                            if (ScarabGame.getShiftFrames(this.canvas)[i] != -1) {
                                ScarabGame.getArrowSprite(this.canvas).setFrame(ScarabGame.getShiftFrames(this.canvas)[i]);
                                ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getOffsetX(this.canvas) + i * 30 + n+(ScarabGame.getScreenWidth(this.canvas)*4) - ScarabGame.getScreenWidth(this.canvas)/2, ScarabGame.getOffsetY(this.canvas) + 30);
                                ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                            }
                        }
                        for (int i = 0; i < 4; ++i) {
                            // Middle row from shiftBuffer[0] and bottom row from shiftBuffer[1].
                            if (ScarabGame.getShiftBuffer(this.canvas)[0][i] != -1) {
                                ScarabGame.getArrowSprite(this.canvas).setFrame(ScarabGame.getShiftBuffer(this.canvas)[0][i]);
                                ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getOffsetX(this.canvas) + i * 30 + n+(ScarabGame.getScreenWidth(this.canvas)*4) - ScarabGame.getScreenWidth(this.canvas)/2, ScarabGame.getOffsetY(this.canvas) +60);
                                ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                            }
                            if (ScarabGame.getShiftBuffer(this.canvas)[1][i] != -1) {
                                ScarabGame.getArrowSprite(this.canvas).setFrame(ScarabGame.getShiftBuffer(this.canvas)[1][i]);
                                ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getOffsetX(this.canvas) + i * 30 + n+(ScarabGame.getScreenWidth(this.canvas)*4) - ScarabGame.getScreenWidth(this.canvas)/2, ScarabGame.getOffsetY(this.canvas) + 90);
                                ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                            }
                        }
                        // The demo advances only when the scroll has settled on page 4, that is
                        // when n equals width / 2 - 4 * width.
                        if (n == ScarabGame.getScreenWidth(this.canvas)/2-4*ScarabGame.getScreenWidth(this.canvas)){
                            // Cursor waypoints: step k sends the cursor to column actorX[k] and
                            // row actorY[k] of the demo grid. Both arrays have 21 entries, so
                            // steps 0 to 20 use them and later steps park the cursor at column 0,
                            // row 2.
                            final int actorX[] =  {3,2,1,1,2,3,3,2,1,0,0,0,1,1,1,0,0,3,3,3,3};
                            final int actorY[] =  {0,0,0,1,1,1,2,2,2,2,1,0,0,1,2,2,1,1,0,1,1};
                            int toX;
                            int toY;
                            int actualX = ScarabGame.getCursorSprite(this.canvas).getX();
                            if (this.tutorialStep < actorX.length) {
                                // Column c maps to offsetX + 30c; row r maps to offsetY + 30r + 30
                                // because the demo grid starts one cell below offsetY. Step 0
                                // targets (offsetX + 90, offsetY + 30).
                                toX = ScarabGame.getOffsetX(this.canvas) + actorX[this.tutorialStep] * 30;
                            } else {
                                toX = ScarabGame.getOffsetX(this.canvas);
                            }
                            if (actualX < toX) {
                                actualX += 1 + (toX - actualX) / 5;
                            } else if (actualX > toX) {
                                actualX -= 1 + (actualX - toX) / 5;
                            }
                            int actualY = ScarabGame.getCursorSprite(this.canvas).getY();
                            if (this.tutorialStep < actorX.length) {
                                toY = ScarabGame.getOffsetY(this.canvas) + actorY[this.tutorialStep] * 30 + 30;
                            } else {
                                toY = ScarabGame.getOffsetY(this.canvas) + 90;
                            }
                            if (actualY < toY) {
                                actualY += 1 + (toY - actualY) / 5;
                            } else if (actualY > toY) {
                                actualY -= 1 + (actualY - toY) / 5;
                            }
                            // Frame 41 is the cursor frame, the same one play restores after each
                            // slide.
                            ScarabGame.getCursorSprite(this.canvas).setFrame(41);
                            ScarabGame.getCursorSprite(this.canvas).setPosition(actualX, actualY);
                            ScarabGame.getCursorSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                            // Steps 12 to 20 have their own cases; the rest go to default. Each
                            // case shows a hint and, once the cursor rests on its waypoint, may
                            // run a six-frame slide using the canvas scroll offset (5 pixels per
                            // frame up to 30), then rewrites the demo arrays to the layout after
                            // the move and advances a step.
                            switch (this.tutorialStep){
                                // Step 12, cursor at column 1 of the top row: that tile (frame 2)
                                // slides right into the empty column 2. The source cell is emptied
                                // first so only the moving copy is drawn, and when the slide ends
                                // column 2 receives frame 2.
                                case 12: {
                                         ScarabGame.getDrawGraphics(this.canvas).drawString("To push the actors in", n+(ScarabGame.getScreenWidth(this.canvas)*4),30, 17);
                                         ScarabGame.getDrawGraphics(this.canvas).drawString("empty block press 5", n+(ScarabGame.getScreenWidth(this.canvas)*4),30+ScarabGame.getPlainFont(this.canvas).getHeight(), 17);
                                         if (actualY == toY && actualX == toX){
                                             ScarabGame.getShiftFrames(this.canvas)[1] = -1;
                                             ScarabGame.getArrowSprite(this.canvas).setFrame(2);
                                             ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getOffsetX(this.canvas) + 30 +ScarabGame.getScrollOffset(this.canvas), ScarabGame.getOffsetY(this.canvas) + 30);
                                             ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                                             ScarabGame.advanceScroll(this.canvas,5);
                                             if (ScarabGame.getScrollOffset(this.canvas)>=30){
                                                 ScarabGame.resetScroll(this.canvas, 0);
                                                 this.tutorialStep++;
                                                 ScarabGame.getShiftFrames(this.canvas)[2] = 2;
                                             }
                                         }
                                        break;
                                     }
                                
                                // Step 13 only moves the cursor on to column 1 of the middle row,
                                // advancing once it arrives.
                                case 13: {
                                         ScarabGame.getDrawGraphics(this.canvas).drawString("To push the actors in", n+(ScarabGame.getScreenWidth(this.canvas)*4),30, 17);
                                         ScarabGame.getDrawGraphics(this.canvas).drawString("empty block press 5", n+(ScarabGame.getScreenWidth(this.canvas)*4),30+ScarabGame.getPlainFont(this.canvas).getHeight(), 17);
                                         if (actualY == toY && actualX == toX){this.tutorialStep++;}
                                         break;
                                    }
                                // Step 14, cursor at column 1 of the bottom row: the two tiles
                                // below the empty top cell (frames 0 and 3) slide up one cell
                                // together. Afterwards the top cell holds 0, the middle cell 3 and
                                // the bottom cell is empty.
                                case 14: {
                                         ScarabGame.getDrawGraphics(this.canvas).drawString("Go to the final", n+(ScarabGame.getScreenWidth(this.canvas)*4),30, 17);
                                         ScarabGame.getDrawGraphics(this.canvas).drawString("actor and press 5", n+(ScarabGame.getScreenWidth(this.canvas)*4),30+ScarabGame.getPlainFont(this.canvas).getHeight(), 17);
                                         if (actualY == toY && actualX == toX){
                                             ScarabGame.getShiftBuffer(this.canvas)[0][1] = -1;
                                             ScarabGame.getShiftBuffer(this.canvas)[1][1] = -1;
                                             ScarabGame.getArrowSprite(this.canvas).setFrame(0);
                                             ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getOffsetX(this.canvas) + 30, ScarabGame.getOffsetY(this.canvas) + 60 - ScarabGame.getScrollOffset(this.canvas));
                                             ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                                             ScarabGame.getArrowSprite(this.canvas).setFrame(3);
                                             ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getOffsetX(this.canvas) + 30, ScarabGame.getOffsetY(this.canvas) + 90 - ScarabGame.getScrollOffset(this.canvas));
                                             ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                                             ScarabGame.advanceScroll(this.canvas,5);
                                             if (ScarabGame.getScrollOffset(this.canvas)>=30){
                                                 ScarabGame.resetScroll(this.canvas, 0);
                                                 this.tutorialStep++;
                                                 ScarabGame.getShiftFrames(this.canvas)[1] = 0;
                                                 ScarabGame.getShiftBuffer(this.canvas)[0][1] = 3;
                                             }
                                         }
                                        break;
                                     }
                                // Step 15, cursor at column 0 of the bottom row: that tile (frame
                                // 2) slides right into the empty bottom cell of column 1.
                                case 15: {
                                         ScarabGame.getDrawGraphics(this.canvas).drawString("Go to the final", n+(ScarabGame.getScreenWidth(this.canvas)*4),30, 17);
                                         ScarabGame.getDrawGraphics(this.canvas).drawString("actor and press 5", n+(ScarabGame.getScreenWidth(this.canvas)*4),30+ScarabGame.getPlainFont(this.canvas).getHeight(), 17);
                                         if (actualY == toY && actualX == toX){
                                             ScarabGame.getShiftBuffer(this.canvas)[1][0] = -1; 
                                             ScarabGame.getArrowSprite(this.canvas).setFrame(2);
                                             ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getOffsetX(this.canvas)+ScarabGame.getScrollOffset(this.canvas), ScarabGame.getOffsetY(this.canvas) + 90);
                                             ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                                             ScarabGame.advanceScroll(this.canvas,5);
                                             if (ScarabGame.getScrollOffset(this.canvas)>=30){
                                                 ScarabGame.resetScroll(this.canvas, 0);
                                                 this.tutorialStep++;
                                                 ScarabGame.getShiftBuffer(this.canvas)[1][1] = 2;
                                             }
                                         }
                                        break;
                                    }
                                // Step 16, cursor at column 0 of the middle row: that tile (frame
                                // 1) slides down into the bottom cell that step 15 emptied.
                                case 16: {
                                         ScarabGame.getDrawGraphics(this.canvas).drawString("Also move circular", n+(ScarabGame.getScreenWidth(this.canvas)*4),30, 17);
                                         ScarabGame.getDrawGraphics(this.canvas).drawString("to save time", n+(ScarabGame.getScreenWidth(this.canvas)*4),30+ScarabGame.getPlainFont(this.canvas).getHeight(), 17);
                                         if (actualY == toY && actualX == toX){
                                             ScarabGame.getShiftBuffer(this.canvas)[0][0] = -1;
                                             ScarabGame.getArrowSprite(this.canvas).setFrame(1);
                                             ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getOffsetX(this.canvas), ScarabGame.getOffsetY(this.canvas) + 60 +ScarabGame.getScrollOffset(this.canvas));
                                             ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                                             ScarabGame.advanceScroll(this.canvas,5);
                                             if (ScarabGame.getScrollOffset(this.canvas)>=30){
                                                 ScarabGame.resetScroll(this.canvas, 0);
                                                 this.tutorialStep++;
                                                 ScarabGame.getShiftBuffer(this.canvas)[1][0] = 1;
                                             }
                                         }
                                        break;
                                     }
                                // Step 17, cursor at column 3 of the middle row: the three frame-3
                                // tiles in columns 1 to 3 slide left together into the gap at
                                // column 0, leaving column 3 empty.
                                case 17: {
                                         ScarabGame.getDrawGraphics(this.canvas).drawString("Also move circular", n+(ScarabGame.getScreenWidth(this.canvas)*4),30, 17);
                                         ScarabGame.getDrawGraphics(this.canvas).drawString("to save time", n+(ScarabGame.getScreenWidth(this.canvas)*4),30+ScarabGame.getPlainFont(this.canvas).getHeight(), 17);
                                         if (actualY == toY && actualX == toX){
                                             ScarabGame.getShiftBuffer(this.canvas)[0][1] = -1;
                                             ScarabGame.getShiftBuffer(this.canvas)[0][2] = -1;
                                             ScarabGame.getShiftBuffer(this.canvas)[0][3] = -1;
                                             ScarabGame.getArrowSprite(this.canvas).setFrame(3);
                                             ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getOffsetX(this.canvas) + 30 -ScarabGame.getScrollOffset(this.canvas), ScarabGame.getOffsetY(this.canvas) + 60);
                                             ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                                             ScarabGame.getArrowSprite(this.canvas).setFrame(3);
                                             ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getOffsetX(this.canvas) + 60 -ScarabGame.getScrollOffset(this.canvas), ScarabGame.getOffsetY(this.canvas) + 60);
                                             ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                                             ScarabGame.getArrowSprite(this.canvas).setFrame(3);
                                             ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getOffsetX(this.canvas) + 90 -ScarabGame.getScrollOffset(this.canvas), ScarabGame.getOffsetY(this.canvas) + 60);
                                             ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                                             ScarabGame.advanceScroll(this.canvas,5);
                                             if (ScarabGame.getScrollOffset(this.canvas)>=30){
                                                 ScarabGame.resetScroll(this.canvas, 0);
                                                 this.tutorialStep++;
                                                 ScarabGame.getShiftBuffer(this.canvas)[0][0] = 3;
                                                 ScarabGame.getShiftBuffer(this.canvas)[0][1] = 3;
                                                 ScarabGame.getShiftBuffer(this.canvas)[0][2] = 3;
                                             }
                                         }
                                        break;
                                     }
                                // Step 18, cursor at column 3 of the top row: that tile (frame 3)
                                // slides down into column 3 of the middle row, which now holds
                                // four frame-3 tiles, a full row.
                                case 18: {
                                         ScarabGame.getDrawGraphics(this.canvas).drawString("Push multiple actors", n+(ScarabGame.getScreenWidth(this.canvas)*4),30, 17);
                                         ScarabGame.getDrawGraphics(this.canvas).drawString("to save time", n+(ScarabGame.getScreenWidth(this.canvas)*4),30+ScarabGame.getPlainFont(this.canvas).getHeight(), 17);
                                         if (actualY == toY && actualX == toX){
                                             ScarabGame.getShiftFrames(this.canvas)[3] = -1;
                                             ScarabGame.getArrowSprite(this.canvas).setFrame(3);
                                             ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getOffsetX(this.canvas) + 90, ScarabGame.getOffsetY(this.canvas) + 30 +ScarabGame.getScrollOffset(this.canvas));
                                             ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                                             ScarabGame.advanceScroll(this.canvas,5);
                                             if (ScarabGame.getScrollOffset(this.canvas)>=30){
                                                 ScarabGame.resetScroll(this.canvas, 0);
                                                 this.tutorialStep++;
                                                 ScarabGame.getShiftBuffer(this.canvas)[0][3] = 3;
                                             }
                                         }
                                        break;
                                     }
                                // Step 19 only moves the cursor on to column 3 of the middle row.
                                case 19: {
                                         ScarabGame.getDrawGraphics(this.canvas).drawString("Go to the final", n+(ScarabGame.getScreenWidth(this.canvas)*4),30, 17);
                                         ScarabGame.getDrawGraphics(this.canvas).drawString("actor and press 5", n+(ScarabGame.getScreenWidth(this.canvas)*4),30+ScarabGame.getPlainFont(this.canvas).getHeight(), 17);
                                         if (actualY == toY && actualX == toX){this.tutorialStep++;}
                                         break;
                                    }
                                // Step 20 moves no tile; the scroll counter serves as a six-frame
                                // pause before vibrating (when enabled) and starting sound player
                                // 1 (when volume is on).
                                case 20: {
                                         ScarabGame.getDrawGraphics(this.canvas).drawString("Plan, than move", n+(ScarabGame.getScreenWidth(this.canvas)*4),30, 17);
                                         ScarabGame.getDrawGraphics(this.canvas).drawString("time is very crucial", n+(ScarabGame.getScreenWidth(this.canvas)*4),30+ScarabGame.getPlainFont(this.canvas).getHeight(), 17);
                                         if (actualY == toY && actualX == toX){
                                             ScarabGame.advanceScroll(this.canvas,5);
                                             if (ScarabGame.getScrollOffset(this.canvas)>=30){
                                                 ScarabGame.resetScroll(this.canvas, 0);
                                                 this.tutorialStep++;
                                                 if (ScarabGame.isVibrationEnabled(this.canvas)) {ScarabGame.getMidlet(this.canvas).vibra(1000);}
                                                 if (ScarabGame.getVolume(this.canvas) > 0) {
                                                     try {
                                                         ScarabGame.getPlayers(this.canvas)[1].start();
                                                     } catch (MediaException e) {
                                                         e.printStackTrace();
                                                     }
                                                 }
                                             }
                                         }
                                        break;
                                     }
                                // Steps 0 to 11 choose a hint by range (0-2 left, 3-4 down, 5-7
                                // right, 8-9 up, 10-11 wrap-around) and advance when the cursor
                                // lands. Steps 21 to 29 add 4 to each middle-row frame and 30 to
                                // 32 subtract 4, flashing the full row in steps of 4 as state 14
                                // does; from step 33 on, the page turns to 5.
                                default: {
                                         if (this.tutorialStep<3){
                                            ScarabGame.getDrawGraphics(this.canvas).drawString("To move left press 4", n+(ScarabGame.getScreenWidth(this.canvas)*4),30, 17);
                                         }else if (this.tutorialStep<5){
                                            ScarabGame.getDrawGraphics(this.canvas).drawString("To move down press 8", n+(ScarabGame.getScreenWidth(this.canvas)*4),30, 17);
                                         }else if (this.tutorialStep<8){
                                            ScarabGame.getDrawGraphics(this.canvas).drawString("To move right press 6", n+(ScarabGame.getScreenWidth(this.canvas)*4),30, 17);
                                         }else if (this.tutorialStep<10){
                                            ScarabGame.getDrawGraphics(this.canvas).drawString("To move up press 2", n+(ScarabGame.getScreenWidth(this.canvas)*4),30, 17);
                                         }else if (this.tutorialStep<12){
                                            ScarabGame.getDrawGraphics(this.canvas).drawString("If u cross one edge you", n+(ScarabGame.getScreenWidth(this.canvas)*4),30, 17);
                                            ScarabGame.getDrawGraphics(this.canvas).drawString("will appear on other side", n+(ScarabGame.getScreenWidth(this.canvas)*4),30+ScarabGame.getPlainFont(this.canvas).getHeight(), 17);
                                         }else if (this.tutorialStep>20 && this.tutorialStep<30){
                                            ScarabGame.getDrawGraphics(this.canvas).drawString("Go for high scoring", n+(ScarabGame.getScreenWidth(this.canvas)*4),30, 17);
                                            ScarabGame.getDrawGraphics(this.canvas).drawString("Acotrs to set records", n+(ScarabGame.getScreenWidth(this.canvas)*4),30+ScarabGame.getPlainFont(this.canvas).getHeight(), 17);
                                            // Each pass here advances the step and the arrival
                                            // check below can advance it again, so the number of
                                            // passes depends on when the cursor reaches its
                                            // parking cell. If it is already parked at step 21,
                                            // steps run 21, 23, 25, 27, 29, giving five +4 passes,
                                            // then one -4 pass at 31.
                                            ScarabGame.getShiftBuffer(this.canvas)[0][0] += 4;
                                            ScarabGame.getShiftBuffer(this.canvas)[0][1] += 4;
                                            ScarabGame.getShiftBuffer(this.canvas)[0][2] += 4;
                                            ScarabGame.getShiftBuffer(this.canvas)[0][3] += 4;
                                            this.tutorialStep++;
                                        }else if (this.tutorialStep>=30 && this.tutorialStep<33){
                                            ScarabGame.getDrawGraphics(this.canvas).drawString("Be a topper set", n+(ScarabGame.getScreenWidth(this.canvas)*4),30, 17);
                                            ScarabGame.getDrawGraphics(this.canvas).drawString("unbreakable record", n+(ScarabGame.getScreenWidth(this.canvas)*4),30+ScarabGame.getPlainFont(this.canvas).getHeight(), 17);
                                            ScarabGame.getShiftBuffer(this.canvas)[0][0] -= 4;
                                            ScarabGame.getShiftBuffer(this.canvas)[0][1] -= 4;
                                            ScarabGame.getShiftBuffer(this.canvas)[0][2] -= 4;
                                            ScarabGame.getShiftBuffer(this.canvas)[0][3] -= 4;
                                            this.tutorialStep++;
                                        }else{this.menuIndex++;}
                                         // Arrival at the waypoint advances the step; for steps 21
                                         // and later the waypoint is the parking cell.
                                         if (actualY == toY && actualX == toX){this.tutorialStep++;}
                                        break;
                                     }
                            }
                                
                        }
                        
                    }
                    // Pending key code -5 leaves help and empties all twelve demo cells. Because
                    // these arrays are shared with play, visiting help overwrites whatever states
                    // 13 to 15 left in them.
                    if (ScarabGame.getPendingKey(this.canvas) == -5) {
                        ScarabGame.setState(canvas,1);
                        this.menuIndex = 0;
                        for (int i = 0; i < 4; ++i) {
                            ScarabGame.getShiftFrames(this.canvas)[i] = -1;
                            ScarabGame.getShiftBuffer(this.canvas)[0][i] = -1;
                            ScarabGame.getShiftBuffer(this.canvas)[1][i] = -1;
                        }
                    } else if (ScarabGame.getPendingKey(this.canvas) == 1 && this.menuIndex < 5) {
                        // Entering page 4 from page 3 restarts the demo at step 0 with scroll 0
                        // and this layout: top row frames 0, 2, empty, 3; middle row 1, 0, 3, 3;
                        // bottom row 2, 3, 43, 1.
                        this.menuIndex += ScarabGame.getPendingKey(this.canvas);
                        if (this.menuIndex == 4){
                            this.tutorialStep = 0;
                            ScarabGame.resetScroll(this.canvas, 0);
                            ScarabGame.getShiftFrames(this.canvas)[0] = 0;
                            ScarabGame.getShiftFrames(this.canvas)[1] = 2;
                            ScarabGame.getShiftFrames(this.canvas)[2] = -1;
                            ScarabGame.getShiftFrames(this.canvas)[3] = 3;
                            ScarabGame.getShiftBuffer(this.canvas)[0][0] = 1;
                            ScarabGame.getShiftBuffer(this.canvas)[0][1] = 0;
                            ScarabGame.getShiftBuffer(this.canvas)[0][2] = 3;
                            ScarabGame.getShiftBuffer(this.canvas)[0][3] = 3;
                            ScarabGame.getShiftBuffer(this.canvas)[1][0] = 2;
                            ScarabGame.getShiftBuffer(this.canvas)[1][1] = 3;
                            ScarabGame.getShiftBuffer(this.canvas)[1][2] = 43;
                            ScarabGame.getShiftBuffer(this.canvas)[1][3] = 1;

                        }
                    } else if (ScarabGame.getPendingKey(this.canvas) == -1 && this.menuIndex > 0) {
                        this.menuIndex += ScarabGame.getPendingKey(this.canvas);
                        // Same restart when coming back to page 4 from page 5.
                        if (this.menuIndex == 4){
                            this.tutorialStep = 0;
                            ScarabGame.resetScroll(this.canvas, 0);
                            ScarabGame.getShiftFrames(this.canvas)[0] = 0;
                            ScarabGame.getShiftFrames(this.canvas)[1] = 2;
                            ScarabGame.getShiftFrames(this.canvas)[2] = -1;
                            ScarabGame.getShiftFrames(this.canvas)[3] = 3;
                            ScarabGame.getShiftBuffer(this.canvas)[0][0] = 1;
                            ScarabGame.getShiftBuffer(this.canvas)[0][1] = 0;
                            ScarabGame.getShiftBuffer(this.canvas)[0][2] = 3;
                            ScarabGame.getShiftBuffer(this.canvas)[0][3] = 3;
                            ScarabGame.getShiftBuffer(this.canvas)[1][0] = 2;
                            ScarabGame.getShiftBuffer(this.canvas)[1][1] = 3;
                            ScarabGame.getShiftBuffer(this.canvas)[1][2] = 43;
                            ScarabGame.getShiftBuffer(this.canvas)[1][3] = 1;

                        }
                    }
                    // Cleared every frame so one key press turns at most one page.
                    ScarabGame.clearPendingKey(canvas, 0);
                    break;
                }
                // Bonus tally: shows the score, the bonus counted so far (stateTicks) and their
                // sum. While stateTicks is below timeBonus it grows by menuIndex per frame, or by
                // 1 when that step is 0; once reached, the prompt slides up and fire adds the
                // counted bonus and returns to state 9.
                case 8: {
                    if (ScarabGame.getVolume(this.canvas) > 0 && ScarabGame.getPlayers(this.canvas)[0].getState() != Player.STARTED) {
                        try {
                            ScarabGame.getPlayers(this.canvas)[0].start();
                        } catch (MediaException e) {
                            e.printStackTrace();
                        }
                    }
                    ScarabGame.getBackgroundSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                    int x2 = ScarabGame.getTitleSprite(this.canvas).getX();
                    if (x2 < 20) {
                        x2 += 1 + (20 - x2) / 5;
                    } else if (x2 > 20) {
                        x2 -= 1 + (x2 - 20) / 5;
                    }
                    int y = ScarabGame.getTitleSprite(this.canvas).getY();
                    if (y < 20) {
                        y += 1 + (20 - y) / 5;
                    } else if (y > 20) {
                        y -= 1 + (y - 20) / 5;
                    }
                    ScarabGame.getTitleSprite(this.canvas).setPosition(x2, y);
                    ScarabGame.getTitleSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                    ScarabGame.drawTextAt(this.canvas, "SCORE", 10, 50, false, false);
                    ScarabGame.drawTextAt(this.canvas, "" + ScarabGame.getScore(this.canvas), 10, 60, false, false);
                    ScarabGame.drawTextAt(this.canvas, "TIME BONUS", 10, 75, false, false);
                    // The bonus shown is stateTicks, the value counted so far, not timeBonus
                    // itself.
                    ScarabGame.drawTextAt(this.canvas, "" + this.stateTicks, 10, 85, false, false);
                    ScarabGame.drawTextAt(this.canvas, "TOTAL", 10, 110, false, false);
                    ScarabGame.drawTextAt(this.canvas, "" + (ScarabGame.getScore(this.canvas) + this.stateTicks), 10, 120, false, false);
                    // A timeBonus of 0 or below is met at once by stateTicks 0, so the prompt
                    // appears immediately and nothing is added.
                    if (this.stateTicks >= this.timeBonus) {
                        int y2 = ScarabGame.getMessageSprite(this.canvas).getY();
                        final int h = ScarabGame.getScreenHeight(this.canvas) - 30 + 5;
                        if (y2 < h) {
                            y2 += 1 + (h - y2) / 5;
                        } else if (y2 > h) {
                            y2 -= 1 + (y2 - h) / 5;
                        }
                        ScarabGame.getMessageSprite(this.canvas).setPosition(12, y2);
                        ScarabGame.getMessageSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                        // Fire counts only once the prompt has landed at screenHeight - 25.
                        if (y2 == h && (this.canvas.getKeyStates() & GameCanvas.FIRE_PRESSED) != 0) {
                            ScarabGame.getTitleSprite(this.canvas).setPosition(ScarabGame.getScreenWidth(this.canvas) / 2, ScarabGame.getScreenHeight(this.canvas) / 2);
                            ScarabGame.getTitleSprite(this.canvas).setFrame(1);
                            // stateTicks 0 makes state 9 start the next level on its next frame;
                            // menuIndex is cleared because it held the count-up step.
                            ScarabGame.setState(canvas,9);
                            // The counted value is what is added, so it can differ from timeBonus
                            // by up to one step.
                            ScarabGame.addScore(canvas,this.stateTicks);
                            this.stateTicks = 0;
                            this.menuIndex = 0;
                            this.canvas.getKeyStates();
                        } else {
                            this.canvas.getKeyStates();
                        }
                    } else {
                        // Example: timeBonus 120 gives a step of 6, finishing after 20 frames at
                        // exactly 120; timeBonus 130 also steps by 6 and stops at 132.
                        if (this.menuIndex > 0) {
                            this.stateTicks += this.menuIndex;
                        } else {
                            ++this.stateTicks;
                        }
                    }
                    break;
                }
                // Game over: both game-over sprites ease toward (10, 40) and (10, 80) from the
                // random start points state 16 chose, while the prompt slides to screenHeight -
                // 30. Fire, accepted once the bottom sprite has landed, leads to name entry or to
                // the score table.
                case 10: {
                    ScarabGame.getBackgroundSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                    int y2 = ScarabGame.getMessageSprite(this.canvas).getY();
                    int h = ScarabGame.getScreenHeight(this.canvas) - 30;
                    if (y2 < h) {
                        y2 += 1 + (h - y2) / 5;
                    } else if (y2 > h) {
                        y2 -= 1 + (y2 - h) / 5;
                    }
                    ScarabGame.getMessageSprite(this.canvas).setPosition(12, y2);
                    ScarabGame.getMessageSprite(this.canvas).setFrame(0);
                    ScarabGame.getMessageSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                    int topX = this.gameOverTop.getX();
                    if (topX < 10) {
                        topX += 1 + (10 - topX) / 5;
                    } else if (topX > 10) {
                        topX -= 1 + (topX - 10) / 5;
                    }
                    int topY = this.gameOverTop.getY();
                    if (topY < 40) {
                        topY += 1 + (40 - topY) / 5;
                    } else if (topY > 40) {
                        topY -= 1 + (topY - 40) / 5;
                    }
                    this.gameOverTop.setPosition(topX, topY);
                    this.gameOverTop.paint(ScarabGame.getDrawGraphics(this.canvas));
                    int bottomX = this.gameOverBottom.getX();
                    if (bottomX < 10) {
                        bottomX += 1 + (10 - bottomX) / 5;
                    } else if (bottomX > 10) {
                        bottomX -= 1 + (bottomX - 10) / 5;
                    }
                    int bottomY = this.gameOverBottom.getY();
                    if (bottomY < 80) {
                        bottomY += 1 + (80 - bottomY) / 5;
                    } else if (bottomY > 80) {
                        bottomY -= 1 + (bottomY - 80) / 5;
                    }
                    this.gameOverBottom.setPosition(bottomX, bottomY);
                    this.gameOverBottom.paint(ScarabGame.getDrawGraphics(this.canvas));
                    // Both bottom coordinates must equal their targets; the top sprite may still
                    // be moving when fire is accepted.
                    if (bottomY == 80 && bottomX == 10 && (this.canvas.getKeyStates() & GameCanvas.FIRE_PRESSED) != 0) {
                        // A score equal to element 4 does not qualify; only a strictly greater
                        // score opens name entry.
                        if (ScarabGame.getScore(this.canvas) > this.highScores[4]) {
                            // A blank six-character name at position 0, with name entry switched
                            // on; state 5 waits for that flag to go off.
                            ScarabGame.clearNameIndex(canvas, 0);
                            ScarabGame.getNameChars(this.canvas)[0] = ' ';
                            ScarabGame.getNameChars(this.canvas)[1] = ' ';
                            ScarabGame.getNameChars(this.canvas)[2] = ' ';
                            ScarabGame.getNameChars(this.canvas)[3] = ' ';
                            ScarabGame.getNameChars(this.canvas)[4] = ' ';
                            ScarabGame.getNameChars(this.canvas)[5] = ' ';
                            ScarabGame.setEnteringName(canvas,true);
                            ScarabGame.setState(canvas,5);
                            // The prompt is placed at its resting height so it does not slide on
                            // the next screen.
                            ScarabGame.getMessageSprite(this.canvas).setPosition(12, ScarabGame.getScreenHeight(this.canvas) - 30);
                            ScarabGame.getMessageSprite(this.canvas).setFrame(0);
                            ScarabGame.clearPendingKey(canvas, 0);
                            // The finished game can no longer be resumed from the menu.
                            ScarabGame.clearResumeAvailable(canvas,false);
                        } else {
                            // Same sprite setup as the exit from state 5, with playerNames nulled
                            // so state 2 reloads the table.
                            ScarabGame.getTitleSprite(this.canvas).setPosition(20, ScarabGame.getScreenHeight(this.canvas) / 2);
                            ScarabGame.getTitleSprite(this.canvas).setFrame(1);
                            ScarabGame.getMessageSprite(this.canvas).setPosition(12, ScarabGame.getScreenHeight(this.canvas) - 30);
                            ScarabGame.getMessageSprite(this.canvas).setFrame(0);
                            this.playerNames = null;
                            ScarabGame.setState(canvas,2);
                            ScarabGame.clearPendingKey(canvas, 0);
                            ScarabGame.clearResumeAvailable(canvas,false);
                        }
                    }
                    // The pending key is dropped every frame; this state reads fire through
                    // getKeyStates instead.
                    ScarabGame.clearPendingKey(canvas, 0);
                    break;
                }
                // Board reveal after the intro: ticks 1 to 19 ease each cell square from its
                // stored position toward its grid spot, ticks 21 to 26 lower each cell value by 4
                // and paint the board, and from tick 27 on, the end time is fixed, progress is
                // saved and the play HUD is drawn.
                case 11: {
                    ++this.stateTicks;
                    ScarabGame.getBackgroundSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                    if (this.stateTicks < 20) {
                        // Both loops run from 3 down to 0, so cells with lower indices are drawn
                        // last and end up on top where squares overlap.
                        for (int j = 3; j >= 0; --j) {
                            for (int i = 3; i >= 0; --i) {
                                // Cell positions are indexed [column][row][x or y]; stored back so
                                // the easing continues next frame, and state 12 later reads the
                                // same entries.
                                int x2 = ScarabGame.getCellPositions(this.canvas)[j][i][0];
                                final int xTarget = ScarabGame.getOffsetX(this.canvas) + j * 30;
                                if (x2 < xTarget) {
                                    x2 += 1 + (xTarget - x2) / 5;
                                } else if (x2 > xTarget) {
                                    x2 -= 1 + (x2 - xTarget) / 5;
                                }
                                int y2 = ScarabGame.getCellPositions(this.canvas)[j][i][1];
                                final int yTarget = ScarabGame.getOffsetY(this.canvas) + i * 30;
                                if (y2 < yTarget) {
                                    y2 += 1 + (yTarget - y2) / 5;
                                } else if (y2 > yTarget) {
                                    y2 -= 1 + (y2 - yTarget) / 5;
                                }
                                ScarabGame.getCellPositions(this.canvas)[j][i][0] = x2;
                                ScarabGame.getCellPositions(this.canvas)[j][i][1] = y2;
                                // Each square uses the colour state 9 set just before switching
                                // here.
                                ScarabGame.getDrawGraphics(this.canvas).fillRect(x2, y2, 30, 30);
                            }
                        }
                    } else if (this.stateTicks == 20) {
                        // one idle frame between sliding the cells in and revealing the board
                    } else if (this.stateTicks > 20 && this.stateTicks < 27) {
                        for (int i = 3; i >= 0; --i) {
                            for (int j = 3; j >= 0; --j) {
                                ScarabGame.getDrawGraphics(this.canvas).fillRect(ScarabGame.getOffsetX(this.canvas) + i * 30, ScarabGame.getOffsetY(this.canvas) + j * 30, 30, 30);
                                // menuIndex is borrowed to hold the cell value, discarding
                                // whatever it held before.
                                this.menuIndex = ScarabGame.getBoard(this.canvas).getCell(i, j);
                                // Only values 1 to 28 are lowered. Six steps of 4 take 27 through
                                // 23, 19, 15, 11 and 7 to 3.
                                if (this.menuIndex > 0 && this.menuIndex <= 28) {
                                    ScarabGame.getBoard(this.canvas).setCell(i, j, ScarabGame.getBoard(this.canvas).getCell(i, j) - 4);
                                }
                            }
                        }
                        // The board is painted after the values change, so each frame shows that
                        // frame's values.
                        ScarabGame.getBoard(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                    } else if (this.stateTicks >= 27) {
                        // End time in whole seconds: now plus the level's time limit. State 16
                        // counts down against it, and state 14 turns the seconds left into the
                        // bonus.
                        ScarabGame.setEndTime(canvas,(int) (System.currentTimeMillis() / 1000L)+ScarabGame.getTimeLimit(this.canvas));
                        this.canvas.saveProgress(true);
                        // The cursor returns to its normal frame before the HUD is drawn.
                        ScarabGame.getCursorSprite(this.canvas).setFrame(41);
                        ScarabGame.redrawHud(this.canvas);
                    }
                    break;
                }
                // Level cleared: every frame repaints the background and a square at each cell's
                // stored position. Ticks 1 to 6 paint the board and raise values up to 24 by 4,
                // the reverse of state 11; ticks 7 to 22 move one random cell per frame past the
                // right edge; tick 23 sets up the tally in state 8.
                case 12: {
                    ScarabGame.getBackgroundSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                    for (int i = 3; i >= 0; --i) {
                        for (int j = 3; j >= 0; --j) {
                            ScarabGame.getDrawGraphics(this.canvas).fillRect(ScarabGame.getCellPositions(this.canvas)[i][j][0], ScarabGame.getCellPositions(this.canvas)[i][j][1], 30, 30);
                        }
                    }
                    ++this.stateTicks;
                    if (this.stateTicks < 7) {
                        ScarabGame.getBoard(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                        for (int i = 3; i >= 0; --i) {
                            for (int j = 3; j >= 0; --j) {
                                // Six steps of 4 take a value of 3 up to 27; values above 24 stay
                                // as they are.
                                if (ScarabGame.getBoard(this.canvas).getCell(i, j) <= 24) {
                                    ScarabGame.getBoard(this.canvas).setCell(i, j, ScarabGame.getBoard(this.canvas).getCell(i, j) + 4);
                                }
                            }
                        }
                    } else if (this.stateTicks >= 7 && this.stateTicks <= 22) {
                        // Math.abs of Integer.MIN_VALUE stays negative, but that value is a
                        // multiple of 16, so the remainder is 0 and cell always lies in 0..15.
                        int cell = Math.abs(ScarabGame.getRandom(this.canvas).nextInt()) % 16;
                        // Steps to the next cell, wrapping 15 to 0, until one is found whose x is
                        // still on screen. Ticks 7 to 22 are 16 frames for 16 cells, so a cell is
                        // still on screen each time and the loop ends.
                        while (ScarabGame.getCellPositions(this.canvas)[cell / 4][cell % 4][0] > ScarabGame.getScreenWidth(this.canvas)) {
                            cell = (cell + 1) % 16;
                        }
                        // cell / 4 is the column and cell % 4 the row, the same [column][row]
                        // order state 11 uses; width + 5 places the square just past the right
                        // edge.
                        ScarabGame.getCellPositions(this.canvas)[cell / 4][cell % 4][0] = ScarabGame.getScreenWidth(this.canvas) + 5;
                    } else {
                        // The title and prompt are placed for the tally screen, which eases them
                        // in.
                        this.stateTicks = 0;
                        ScarabGame.getTitleSprite(this.canvas).setPosition(20, ScarabGame.getScreenHeight(this.canvas) / 2);
                        ScarabGame.getTitleSprite(this.canvas).setFrame(2);
                        ScarabGame.getMessageSprite(this.canvas).setFrame(0);
                        ScarabGame.getMessageSprite(this.canvas).setPosition(12, 0);
                        ScarabGame.setState(canvas,8);
                        ScarabGame.getBackgroundSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                        ScarabGame.clearPendingKey(canvas, 0);
                        // Count-up step for state 8: a twentieth of the bonus per frame, so the
                        // tally takes about 20 frames; a bonus under 20 gives 0, and state 8 then
                        // counts by 1.
                        this.menuIndex = this.timeBonus / 20;
                        // getKeyStates and the two clears drop any key pressed during the
                        // animation, so it cannot dismiss the tally before it is seen.
                        this.canvas.getKeyStates();
                        ScarabGame.clearPendingKey(canvas, 0);
                    }
                    break;
                }
                // Tile slide: the tiles between the cursor and the empty cell move toward the gap
                // by the scroll offset. After six frames (5 pixels each up to 30) finishSlide
                // commits the move, and checkWin chooses between a line clear (state 14) and going
                // back to play.
                case 13: {
                    ScarabGame.getArrowSprite(this.canvas).setTransform(Sprite.TRANS_NONE);
                    // Columns are compared first, so any column difference is a move along the
                    // cursor's row; rows are compared only when the columns match. With the cursor
                    // on the empty cell nothing is drawn, but the slide still runs to completion.
                    if (ScarabGame.getCursorX(this.canvas) < ScarabGame.getEmptyX(this.canvas)) {
                        // Cursor left of the gap: tiles from the one beside the gap back to the
                        // cursor move right. With the cursor at 0 and the gap at 3, tiles 2, 1 and
                        // 0 move.
                        for (int i = ScarabGame.getEmptyX(this.canvas) - 1; i >= ScarabGame.getCursorX(this.canvas); --i) {
                            // shiftFrames is read by position along the moving line, so it has to
                            // hold that line's frames before this state starts.
                            ScarabGame.getArrowSprite(this.canvas).setFrame(ScarabGame.getShiftFrames(this.canvas)[i]);
                            ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getOffsetX(this.canvas) + i * 30 + ScarabGame.getScrollOffset(this.canvas), ScarabGame.getOffsetY(this.canvas) + ScarabGame.getCursorY(this.canvas) * 30);
                            // Each tile is clipped to its own 30x30 square, filled with the
                            // current colour to erase the previous frame's image, then painted.
                            // The clip stays set afterwards, which is why state 1 and state 14 set
                            // their own.
                            ScarabGame.getDrawGraphics(this.canvas).setClip(ScarabGame.getOffsetX(this.canvas) + i * 30 + ScarabGame.getScrollOffset(this.canvas), ScarabGame.getOffsetY(this.canvas) + ScarabGame.getCursorY(this.canvas) * 30, 30, 30);
                            ScarabGame.getDrawGraphics(this.canvas).fillRect(ScarabGame.getOffsetX(this.canvas) + i * 30 + ScarabGame.getScrollOffset(this.canvas), ScarabGame.getOffsetY(this.canvas) + ScarabGame.getCursorY(this.canvas) * 30, 30, 30);
                            ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                        }
                    } else if (ScarabGame.getCursorX(this.canvas) > ScarabGame.getEmptyX(this.canvas)) {
                        // Cursor right of the gap: tiles from the one beside the gap out to the
                        // cursor move left.
                        for (int i = ScarabGame.getEmptyX(this.canvas) + 1; i <= ScarabGame.getCursorX(this.canvas); ++i) {
                            ScarabGame.getArrowSprite(this.canvas).setFrame(ScarabGame.getShiftFrames(this.canvas)[i]);
                            ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getOffsetX(this.canvas) + i * 30 - ScarabGame.getScrollOffset(this.canvas), ScarabGame.getOffsetY(this.canvas) + ScarabGame.getCursorY(this.canvas) * 30);
                            ScarabGame.getDrawGraphics(this.canvas).setClip(ScarabGame.getOffsetX(this.canvas) + i * 30 - ScarabGame.getScrollOffset(this.canvas), ScarabGame.getOffsetY(this.canvas) + ScarabGame.getCursorY(this.canvas) * 30, 30, 30);
                            ScarabGame.getDrawGraphics(this.canvas).fillRect(ScarabGame.getOffsetX(this.canvas) + i * 30 - ScarabGame.getScrollOffset(this.canvas), ScarabGame.getOffsetY(this.canvas) + ScarabGame.getCursorY(this.canvas) * 30, 30, 30);
                            ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                        }
                    } else if (ScarabGame.getCursorY(this.canvas) < ScarabGame.getEmptyY(this.canvas)) {
                        // Same along the cursor's column: the cursor above the gap moves tiles
                        // down, and below it moves them up.
                        for (int i = ScarabGame.getEmptyY(this.canvas) - 1; i >= ScarabGame.getCursorY(this.canvas); --i) {
                            ScarabGame.getArrowSprite(this.canvas).setFrame(ScarabGame.getShiftFrames(this.canvas)[i]);
                            ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getOffsetX(this.canvas) + ScarabGame.getCursorX(this.canvas) * 30, ScarabGame.getOffsetY(this.canvas) + i * 30 + ScarabGame.getScrollOffset(this.canvas));
                            ScarabGame.getDrawGraphics(this.canvas).setClip(ScarabGame.getOffsetX(this.canvas) + ScarabGame.getCursorX(this.canvas) * 30, ScarabGame.getOffsetY(this.canvas) + i * 30 + ScarabGame.getScrollOffset(this.canvas), 30, 30);
                            ScarabGame.getDrawGraphics(this.canvas).fillRect(ScarabGame.getOffsetX(this.canvas) + ScarabGame.getCursorX(this.canvas) * 30, ScarabGame.getOffsetY(this.canvas) + i * 30 + ScarabGame.getScrollOffset(this.canvas), 30, 30);
                            ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                        }
                    } else if (ScarabGame.getCursorY(this.canvas) > ScarabGame.getEmptyY(this.canvas)) {
                        for (int i = ScarabGame.getEmptyY(this.canvas) + 1; i <= ScarabGame.getCursorY(this.canvas); ++i) {
                            ScarabGame.getArrowSprite(this.canvas).setFrame(ScarabGame.getShiftFrames(this.canvas)[i]);
                            ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getOffsetX(this.canvas) + ScarabGame.getCursorX(this.canvas) * 30, ScarabGame.getOffsetY(this.canvas) + i * 30 - ScarabGame.getScrollOffset(this.canvas));
                            ScarabGame.getDrawGraphics(this.canvas).setClip(ScarabGame.getOffsetX(this.canvas) + ScarabGame.getCursorX(this.canvas) * 30, ScarabGame.getOffsetY(this.canvas) + i * 30 - ScarabGame.getScrollOffset(this.canvas), 30, 30);
                            ScarabGame.getDrawGraphics(this.canvas).fillRect(ScarabGame.getOffsetX(this.canvas) + ScarabGame.getCursorX(this.canvas) * 30, ScarabGame.getOffsetY(this.canvas) + i * 30 - ScarabGame.getScrollOffset(this.canvas), 30, 30);
                            ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                        }
                    }
                    ScarabGame.advanceScroll(this.canvas,5);
                    // finishSlide runs before checkWin so the check sees the board after the move.
                    if (ScarabGame.getScrollOffset(this.canvas) >= 30) {
                        this.canvas.finishSlide();
                        // stateTicks starts at 0 for state 14's flash.
                        this.stateTicks = 0;
                        ScarabGame.resetScroll(this.canvas, 0);
                        if (this.canvas.checkWin()) {
                            ScarabGame.setState(canvas,14);
                        } else {
                            // No completed line: the cursor frame is restored and the play HUD
                            // redrawn.
                            ScarabGame.getCursorSprite(this.canvas).setFrame(41);
                            ScarabGame.redrawHud(this.canvas);
                        }
                    }
                    break;
                }
                // Line clear: ten frames set the winning line to winValue + 4 * tick, then four
                // frames set winValue + 4 * menuIndex + 20 as menuIndex counts 4 down to 1, each
                // frame painting before changing values. Then the score and line count are updated
                // and either the level ends (state 12) or the line is refilled (state 15).
                case 14: {
                    if (this.stateTicks < 10) {
                        // Drawing is clipped to the 120 x 120 board, and the board area is cleared
                        // before painting.
                        ScarabGame.getDrawGraphics(this.canvas).setClip(ScarabGame.getOffsetX(this.canvas), ScarabGame.getOffsetY(this.canvas), 120, 120);
                        ScarabGame.getDrawGraphics(this.canvas).fillRect(ScarabGame.getOffsetX(this.canvas), ScarabGame.getOffsetY(this.canvas), 120, 120);
                        ScarabGame.getBoard(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                        // When isWinHorizontal is true the line is board column winLine (setCell's
                        // first index, which states 11 and 12 treat as x); otherwise it is row
                        // winLine.
                        if (ScarabGame.isWinHorizontal(this.canvas)) {
                            for (int i = 0; i < 4; ++i) {
                                // With winValue 3 the cells become 3, 7, 11, ... 39 over the ten
                                // frames; painting comes first, so each frame shows the previous
                                // frame's values.
                                ScarabGame.getBoard(this.canvas).setCell(ScarabGame.getWinLine(this.canvas), i, ScarabGame.getWinValue(this.canvas) + (this.stateTicks << 2));
                            }
                        } else {
                            for (int i = 0; i < 4; ++i) {
                                ScarabGame.getBoard(this.canvas).setCell(i, ScarabGame.getWinLine(this.canvas), ScarabGame.getWinValue(this.canvas) + (this.stateTicks << 2));
                            }
                        }
                        ++this.stateTicks;
                        // Leaves menuIndex at 4 for the second phase, which ends with it at 0.
                        this.menuIndex = 4;
                        break;
                    }
                    if (this.menuIndex > 0) {
                        ScarabGame.getDrawGraphics(this.canvas).setClip(ScarabGame.getOffsetX(this.canvas), ScarabGame.getOffsetY(this.canvas), 120, 120);
                        ScarabGame.getBoard(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                        if (ScarabGame.isWinHorizontal(this.canvas)) {
                            for (int i = 0; i < 4; ++i) {
                                // With winValue 3 and menuIndex 4 down to 1 the cells become 39,
                                // 35, 31 and 27.
                                ScarabGame.getBoard(this.canvas).setCell(ScarabGame.getWinLine(this.canvas), i, ScarabGame.getWinValue(this.canvas) + (this.menuIndex << 2) + 20);
                            }
                        } else {
                            for (int i = 0; i < 4; ++i) {
                                ScarabGame.getBoard(this.canvas).setCell(i, ScarabGame.getWinLine(this.canvas), ScarabGame.getWinValue(this.canvas) + (this.menuIndex << 2) + 20);
                            }
                        }
                        --this.menuIndex;
                        break;
                    }
                    // stateTicks stays 0 through state 15, so a chained clear restarts the flash
                    // from its first frame.
                    this.stateTicks = 0;
                    // The refill slide in state 15 counts the same scroll offset from 0.
                    ScarabGame.resetScroll(this.canvas,0);
                    // piecePoints is indexed by winValue - 1 and multiplied by 4; a piece worth 5
                    // adds 20.
                    ScarabGame.addScore(canvas,(ScarabGame.getPiecePoints(this.canvas)[ScarabGame.getWinValue(this.canvas) - 1] << 2));
                    ScarabGame.incrementLines(this.canvas);
                    // A level needs level + 1 lines: level 2 ends when the third line is cleared,
                    // since 2 == 3 - 1.
                    if (ScarabGame.getLevel(this.canvas) == ScarabGame.getLines(this.canvas) - 1) {
                        try {
                            // Stops the low-time sound (player 3) and, with volume on, starts
                            // music player 0.
                            ScarabGame.getPlayers(this.canvas)[3].stop();
                        } catch (MediaException e) {
                            e.printStackTrace();
                        }
                        if (ScarabGame.getVolume(this.canvas) > 0) {
                            try {
                                ScarabGame.getPlayers(this.canvas)[0].start();
                            } catch (MediaException e) {
                                e.printStackTrace();
                            }
                        }
                        ScarabGame.setState(canvas,12);
                        // Restores the full-screen clip for state 12, which draws outside the
                        // board.
                        ScarabGame.getDrawGraphics(this.canvas).setClip(0,0,ScarabGame.getScreenWidth(this.canvas), ScarabGame.getScreenHeight(this.canvas));
                        // Seconds left times 3, plus half of that per difficulty step: 20 seconds
                        // at difficulty 2 gives 60 + 60 * 2 / 2 = 120. No time left gives 0 or
                        // less, which state 8 counts as done at once.
                        this.timeBonus = (int) (ScarabGame.getEndTime(this.canvas)-(System.currentTimeMillis() / 1000));
                        this.timeBonus *= 3;
                        this.timeBonus += this.timeBonus * ScarabGame.getDifficulty(this.canvas) / 2;
                        // Marked complete before saving, so a resume through state 4 moves on to
                        // the next level instead of replaying this one.
                        ScarabGame.setLevelComplete(this.canvas,true);
                        this.canvas.saveProgress(true);
                        break;
                    }
                    for (int i = 0; i < 4; ++i) {
                        // Four random frames in 0..colorCount-1 for the incoming line; abs after %
                        // keeps them non-negative.
                        ScarabGame.getShiftFrames(this.canvas)[i] = Math.abs(ScarabGame.getRandom(this.canvas).nextInt() % ScarabGame.getColorCount(this.canvas));
                    }
                    // The first new frame shifts by one: 0 becomes 1 and any other value drops by
                    // 1. With colorCount 3, rolls 0, 1 and 2 give 1, 0 and 1.
                    if (ScarabGame.getShiftFrames(this.canvas)[0] == 0) {
                        ++ScarabGame.getShiftFrames(this.canvas)[0];
                    } else {
                        --ScarabGame.getShiftFrames(this.canvas)[0];
                    }
                    ScarabGame.setState(canvas,15);
                    if (ScarabGame.isWinHorizontal(this.canvas)) {
                        switch (ScarabGame.getWinLine(this.canvas)) {
                            case 1: {
                                for (int i = 0; i < 4; ++i) {
                                    ScarabGame.getShiftBuffer(this.canvas)[0][i] = ScarabGame.getBoard(this.canvas).getCell(0, i) - 1;
                                }
                                // Column 0 is emptied as a block one cell wide and four high.
                                ScarabGame.getBoard(this.canvas).fillCells(0, 0, 1, 4, 0);
                                break;
                            }
                            case 2: {
                                for (int i = 0; i < 4; ++i) {
                                    ScarabGame.getShiftBuffer(this.canvas)[0][i] = ScarabGame.getBoard(this.canvas).getCell(3, i) - 1;
                                }
                                ScarabGame.getBoard(this.canvas).fillCells(3, 0, 1, 4, 0);
                                break;
                            }
                        }
                        ScarabGame.getBoard(this.canvas).fillCells(ScarabGame.getWinLine(this.canvas), 0, 1, 4, 0);
                    } else {
                        switch (ScarabGame.getWinLine(this.canvas)) {
                            case 1: {
                                for (int i = 0; i < 4; ++i) {
                                    ScarabGame.getShiftBuffer(this.canvas)[0][i] = ScarabGame.getBoard(this.canvas).getCell(i, 0) - 1;
                                }
                                ScarabGame.getBoard(this.canvas).fillCells(0, 0, 4, 1, 0);
                                break;
                            }
                            case 2: {
                                for (int i = 0; i < 4; ++i) {
                                    ScarabGame.getShiftBuffer(this.canvas)[0][i] = ScarabGame.getBoard(this.canvas).getCell(i, 3) - 1;
                                }
                                ScarabGame.getBoard(this.canvas).fillCells(0, 3, 4, 1, 0);
                                break;
                            }
                        }
                        ScarabGame.getBoard(this.canvas).fillCells(0, ScarabGame.getWinLine(this.canvas), 4, 1, 0);
                    }
                    break;
                }
                case 15: {
                    // TRANS_NONE because the help screen can leave the arrow sprite mirrored.
                    ScarabGame.getArrowSprite(this.canvas).setTransform(Sprite.TRANS_NONE);
                    drawIncoming: {
                        if (ScarabGame.isWinHorizontal(this.canvas)) {
                            switch (ScarabGame.getWinLine(this.canvas)) {
                                case 0: {
                                    break;
                                }
                                case 1: {
                                    for (int i = 0; i < 4; ++i) {
                                        if (ScarabGame.getShiftBuffer(this.canvas)[0][i] != -1) {
                                            ScarabGame.getArrowSprite(this.canvas).setFrame(ScarabGame.getShiftBuffer(this.canvas)[0][i]);
                                            ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getOffsetX(this.canvas) + ScarabGame.getScrollOffset(this.canvas), ScarabGame.getOffsetY(this.canvas) + i * 30);
                                            ScarabGame.getDrawGraphics(this.canvas).setClip(ScarabGame.getOffsetX(this.canvas) + ScarabGame.getScrollOffset(this.canvas), ScarabGame.getOffsetY(this.canvas) + i * 30, 30, 30);
                                            ScarabGame.getDrawGraphics(this.canvas).fillRect(ScarabGame.getOffsetX(this.canvas) + ScarabGame.getScrollOffset(this.canvas), ScarabGame.getOffsetY(this.canvas) + i * 30, 30, 30);
                                            ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                                        }
                                    }
                                    break;
                                }
                                case 2: {
                                    for (int i = 0; i < 4; ++i) {
                                        if (ScarabGame.getShiftBuffer(this.canvas)[0][i] != -1) {
                                            ScarabGame.getArrowSprite(this.canvas).setFrame(ScarabGame.getShiftBuffer(this.canvas)[0][i]);
                                            ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getOffsetX(this.canvas) + 90 - ScarabGame.getScrollOffset(this.canvas), ScarabGame.getOffsetY(this.canvas) + i * 30);
                                            ScarabGame.getDrawGraphics(this.canvas).setClip(ScarabGame.getOffsetX(this.canvas) + 90 - ScarabGame.getScrollOffset(this.canvas), ScarabGame.getOffsetY(this.canvas) + i * 30, 30, 30);
                                            ScarabGame.getDrawGraphics(this.canvas).fillRect(ScarabGame.getOffsetX(this.canvas) + 90 - ScarabGame.getScrollOffset(this.canvas), ScarabGame.getOffsetY(this.canvas) + i * 30, 30, 30);
                                            ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                                        }
                                    }
                                }
                                case 3: {
                                    for (int i = 0; i < 4; ++i) {
                                        ScarabGame.getArrowSprite(this.canvas).setFrame(ScarabGame.getShiftFrames(this.canvas)[i]);
                                        ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getOffsetX(this.canvas) + 120 - ScarabGame.getScrollOffset(this.canvas), ScarabGame.getOffsetY(this.canvas) + i * 30);
                                        ScarabGame.getDrawGraphics(this.canvas).setClip(ScarabGame.getOffsetX(this.canvas) + 120 - ScarabGame.getScrollOffset(this.canvas), ScarabGame.getOffsetY(this.canvas) + i * 30, 30, 30);
                                        ScarabGame.getDrawGraphics(this.canvas).fillRect(ScarabGame.getOffsetX(this.canvas) + 120 - ScarabGame.getScrollOffset(this.canvas), ScarabGame.getOffsetY(this.canvas) + i * 30, 30, 30);
                                        ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                                    }
                                    break drawIncoming;
                                }
                                default: {
                                    break drawIncoming;
                                }
                            }
                            for (int i = 0; i < 4; ++i) {
                                ScarabGame.getArrowSprite(this.canvas).setFrame(ScarabGame.getShiftFrames(this.canvas)[i]);
                                ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getOffsetX(this.canvas) - 30 + ScarabGame.getScrollOffset(this.canvas), ScarabGame.getOffsetY(this.canvas) + i * 30);
                                ScarabGame.getDrawGraphics(this.canvas).setClip(ScarabGame.getOffsetX(this.canvas) - 30 + ScarabGame.getScrollOffset(this.canvas), ScarabGame.getOffsetY(this.canvas) + i * 30, 30, 30);
                                ScarabGame.getDrawGraphics(this.canvas).fillRect(ScarabGame.getOffsetX(this.canvas) - 30 + ScarabGame.getScrollOffset(this.canvas), ScarabGame.getOffsetY(this.canvas) + i * 30, 30, 30);
                                ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                            }
                        } else {
                            switch (ScarabGame.getWinLine(this.canvas)) {
                                case 0: {
                                    break;
                                }
                                case 1: {
                                    for (int i = 0; i < 4; ++i) {
                                        if (ScarabGame.getShiftBuffer(this.canvas)[0][i] != -1) {
                                            ScarabGame.getArrowSprite(this.canvas).setFrame(ScarabGame.getShiftBuffer(this.canvas)[0][i]);
                                            ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getOffsetX(this.canvas) + i * 30, ScarabGame.getOffsetY(this.canvas) + ScarabGame.getScrollOffset(this.canvas));
                                            ScarabGame.getDrawGraphics(this.canvas).setClip(ScarabGame.getOffsetX(this.canvas) + i * 30, ScarabGame.getOffsetY(this.canvas) + ScarabGame.getScrollOffset(this.canvas), 30, 30);
                                            ScarabGame.getDrawGraphics(this.canvas).fillRect(ScarabGame.getOffsetX(this.canvas) + i * 30, ScarabGame.getOffsetY(this.canvas) + ScarabGame.getScrollOffset(this.canvas), 30, 30);
                                            ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                                        }
                                    }
                                    break;
                                }
                                case 2: {
                                    for (int i = 0; i < 4; ++i) {
                                        if (ScarabGame.getShiftBuffer(this.canvas)[0][i] != -1) {
                                            ScarabGame.getArrowSprite(this.canvas).setFrame(ScarabGame.getShiftBuffer(this.canvas)[0][i]);
                                            ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getOffsetX(this.canvas) + i * 30, ScarabGame.getOffsetY(this.canvas) + 90 - ScarabGame.getScrollOffset(this.canvas));
                                            ScarabGame.getDrawGraphics(this.canvas).setClip(ScarabGame.getOffsetX(this.canvas) + i * 30, ScarabGame.getOffsetY(this.canvas) + 90 - ScarabGame.getScrollOffset(this.canvas), 30, 30);
                                            ScarabGame.getDrawGraphics(this.canvas).fillRect(ScarabGame.getOffsetX(this.canvas) + i * 30, ScarabGame.getOffsetY(this.canvas) + 90 - ScarabGame.getScrollOffset(this.canvas), 30, 30);
                                            ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                                        }
                                    }
                                }
                                case 3: {
                                    for (int i = 0; i < 4; ++i) {
                                        ScarabGame.getArrowSprite(this.canvas).setFrame(ScarabGame.getShiftFrames(this.canvas)[i]);
                                        ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getOffsetX(this.canvas) + i * 30, ScarabGame.getOffsetY(this.canvas) + 120 - ScarabGame.getScrollOffset(this.canvas));
                                        ScarabGame.getDrawGraphics(this.canvas).setClip(ScarabGame.getOffsetX(this.canvas) + i * 30, ScarabGame.getOffsetY(this.canvas) + 120 - ScarabGame.getScrollOffset(this.canvas), 30, 30);
                                        ScarabGame.getDrawGraphics(this.canvas).fillRect(ScarabGame.getOffsetX(this.canvas) + i * 30, ScarabGame.getOffsetY(this.canvas) + 120 - ScarabGame.getScrollOffset(this.canvas), 30, 30);
                                        ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                                    }
                                    break drawIncoming;
                                }
                                default: {
                                    break drawIncoming;
                                }
                            }
                            for (int i = 0; i < 4; ++i) {
                                ScarabGame.getArrowSprite(this.canvas).setFrame(ScarabGame.getShiftFrames(this.canvas)[i]);
                                ScarabGame.getArrowSprite(this.canvas).setPosition(ScarabGame.getOffsetX(this.canvas) + i * 30, ScarabGame.getOffsetY(this.canvas) - 30 + ScarabGame.getScrollOffset(this.canvas));
                                ScarabGame.getDrawGraphics(this.canvas).setClip(ScarabGame.getOffsetX(this.canvas) + i * 30, ScarabGame.getOffsetY(this.canvas) - 30 + ScarabGame.getScrollOffset(this.canvas), 30, 30);
                                ScarabGame.getDrawGraphics(this.canvas).fillRect(ScarabGame.getOffsetX(this.canvas) + i * 30, ScarabGame.getOffsetY(this.canvas) - 30 + ScarabGame.getScrollOffset(this.canvas), 30, 30);
                                ScarabGame.getArrowSprite(this.canvas).paint(ScarabGame.getDrawGraphics(this.canvas));
                            }
                        }
                    }
                    // Finishes after six frames on the same counter state 13 uses; state 14 resets
                    // it to 0 before switching here.
                    ScarabGame.advanceScroll(this.canvas,5);
                    if (ScarabGame.getScrollOffset(this.canvas) >= 30) {
                        storeIncoming: {
                            if (ScarabGame.isWinHorizontal(this.canvas)) {
                                switch (ScarabGame.getWinLine(this.canvas)) {
                                    case 0: {
                                        break;
                                    }
                                    case 1: {
                                        for (int i = 0; i < 4; ++i) {
                                            if (ScarabGame.getShiftBuffer(this.canvas)[0][i] != -1) {
                                                // Stored values are frame + 1, undoing the - 1
                                                // applied in state 14; entries of -1 are skipped, so
                                                // those cells stay empty.
                                                ScarabGame.getBoard(this.canvas).setCell(1, i, ScarabGame.getShiftBuffer(this.canvas)[0][i] + 1);
                                            }
                                        }
                                        break;
                                    }
                                    case 2: {
                                        for (int i = 0; i < 4; ++i) {
                                            if (ScarabGame.getShiftBuffer(this.canvas)[0][i] != -1) {
                                                ScarabGame.getBoard(this.canvas).setCell(2, i, ScarabGame.getShiftBuffer(this.canvas)[0][i] + 1);
                                            }
                                        }
                                    }
                                    case 3: {
                                        for (int i = 0; i < 4; ++i) {
                                            ScarabGame.getBoard(this.canvas).setCell(3, i, ScarabGame.getShiftFrames(this.canvas)[i] + 1);
                                        }
                                        break storeIncoming;
                                    }
                                    default: {
                                        break storeIncoming;
                                    }
                                }
                                for (int i = 0; i < 4; ++i) {
                                    ScarabGame.getBoard(this.canvas).setCell(0, i, ScarabGame.getShiftFrames(this.canvas)[i] + 1);
                                }
                            } else {
                                switch (ScarabGame.getWinLine(this.canvas)) {
                                    case 0: {
                                        break;
                                    }
                                    case 1: {
                                        for (int i = 0; i < 4; ++i) {
                                            if (ScarabGame.getShiftBuffer(this.canvas)[0][i] != -1) {
                                                ScarabGame.getBoard(this.canvas).setCell(i, 1, ScarabGame.getShiftBuffer(this.canvas)[0][i] + 1);
                                            }
                                        }
                                        break;
                                    }
                                    case 2: {
                                        for (int i = 0; i < 4; ++i) {
                                            if (ScarabGame.getShiftBuffer(this.canvas)[0][i] != -1) {
                                                ScarabGame.getBoard(this.canvas).setCell(i, 2, ScarabGame.getShiftBuffer(this.canvas)[0][i] + 1);
                                            }
                                        }
                                    }
                                    case 3: {
                                        for (int i = 0; i < 4; ++i) {
                                            ScarabGame.getBoard(this.canvas).setCell(i, 3, ScarabGame.getShiftFrames(this.canvas)[i] + 1);
                                        }
                                        break storeIncoming;
                                    }
                                    default: {
                                        break storeIncoming;
                                    }
                                }
                                for (int i = 0; i < 4; ++i) {
                                    ScarabGame.getBoard(this.canvas).setCell(i, 0, ScarabGame.getShiftFrames(this.canvas)[i] + 1);
                                }
                            }
                        }
                        ScarabGame.resetScroll(this.canvas, 0);
                        // A refill can itself complete a line, chaining into another clear.
                        if (this.canvas.checkWin()) {
                            ScarabGame.setState(canvas,14);
                        } else {
                            ScarabGame.getCursorSprite(this.canvas).setFrame(41);
                            ScarabGame.redrawHud(this.canvas);
                        }
                    }
                    break;
                }
                // Play: updateGame handles the board each frame; this state draws the remaining
                // seconds, starts the warning sound in the last 10 seconds, and on time-out saves
                // level 0, scatters the game-over sprites and switches to state 10.
                case 16: {
                    this.canvas.updateGame();
                    // Above level 300 the timer is drawn at x 40 instead of x 80; once the clock
                    // has passed the end time it shows 0.
                    if (ScarabGame.getLevel(this.canvas) > 300) {
                        int timeLeft;
                        if ((timeLeft = (int) (ScarabGame.getEndTime(this.canvas)-(System.currentTimeMillis() / 1000))) < 0) {
                            ScarabGame.drawTextAt(this.canvas, "0 ", 40, 29, false, false);
                        } else {
                            ScarabGame.drawTextAt(this.canvas, timeLeft + " ", 40, 29, false, false);
                        }
                    } else {
                        int timeLeft;
                        if ((timeLeft = (int) (ScarabGame.getEndTime(this.canvas)-(System.currentTimeMillis() / 1000))) < 0) {
                            ScarabGame.drawTextAt(this.canvas, "0 ", 80, 29, false, false);
                        } else {
                            ScarabGame.drawTextAt(this.canvas, timeLeft + " ", 80, 29, false, false);
                        }
                    }
                    // The remaining time is recomputed from the clock for each test; at 10 seconds
                    // or less the warning sound starts, and below 0 the game ends.
                    if (ScarabGame.getEndTime(this.canvas)-(System.currentTimeMillis() / 1000) <= 10L) {
                        if (ScarabGame.getEndTime(this.canvas)-(System.currentTimeMillis() / 1000) < 0L) {
                            // Level 0 is saved so that state 4 treats the save as having no game
                            // to resume.
                            ScarabGame.setLevel(canvas,0);
                            this.canvas.saveProgress(true);
                            try {
                                // Stops the warning sound.
                                ScarabGame.getPlayers(this.canvas)[3].stop();
                            } catch (MediaException e) {
                                e.printStackTrace();
                            }
                            // Built once and kept; each frame of the go.png sheet is 110 x 40
                            // pixels.
                            if (this.gameOverTop == null) {
                                try {
                                    this.gameOverTop = new Sprite(Image.createImage("/go.png"), 110, 40);
                                    this.gameOverBottom = new Sprite(Image.createImage("/go.png"), 110, 40);
                                    this.gameOverBottom.setFrame(1);
                                } catch (Exception e) {
                                    System.out.println("cant create game over Sprite" + e);
                                }
                            }
                            // Random.nextInt() % 5 ranges over -4..4; each value picks start
                            // corners or edges for the two sprites, and 0 reaches the default,
                            // which matches case 2.
                            switch (ScarabGame.getRandom(this.canvas).nextInt() % 5) {
                                case 1: {
                                    this.gameOverBottom.setPosition(0, 0);
                                    this.gameOverTop.setPosition(ScarabGame.getScreenWidth(this.canvas), ScarabGame.getScreenHeight(this.canvas));
                                    break;
                                }
                                case 2: {
                                    this.gameOverBottom.setPosition(ScarabGame.getScreenWidth(this.canvas) / 2, 0);
                                    this.gameOverTop.setPosition(ScarabGame.getScreenWidth(this.canvas) / 2, ScarabGame.getScreenHeight(this.canvas));
                                    break;
                                }
                                case 3: {
                                    this.gameOverTop.setPosition(ScarabGame.getScreenWidth(this.canvas), 0);
                                    this.gameOverBottom.setPosition(0, ScarabGame.getScreenHeight(this.canvas));
                                    break;
                                }
                                case 4: {
                                    this.gameOverTop.setPosition(ScarabGame.getScreenWidth(this.canvas), ScarabGame.getScreenHeight(this.canvas) / 2);
                                    this.gameOverBottom.setPosition(0, ScarabGame.getScreenHeight(this.canvas) / 2);
                                    break;
                                }
                                case -1: {
                                    this.gameOverTop.setPosition(0, 0);
                                    this.gameOverBottom.setPosition(ScarabGame.getScreenWidth(this.canvas), ScarabGame.getScreenHeight(this.canvas));
                                    break;
                                }
                                case -2: {
                                    this.gameOverTop.setPosition(ScarabGame.getScreenWidth(this.canvas) / 2, 0);
                                    this.gameOverBottom.setPosition(ScarabGame.getScreenWidth(this.canvas) / 2, ScarabGame.getScreenHeight(this.canvas));
                                    break;
                                }
                                case -3: {
                                    this.gameOverBottom.setPosition(ScarabGame.getScreenWidth(this.canvas), 0);
                                    this.gameOverTop.setPosition(0, ScarabGame.getScreenHeight(this.canvas));
                                    break;
                                }
                                case -4: {
                                    this.gameOverBottom.setPosition(ScarabGame.getScreenWidth(this.canvas), ScarabGame.getScreenHeight(this.canvas) / 2);
                                    this.gameOverTop.setPosition(0, ScarabGame.getScreenHeight(this.canvas));
                                    break;
                                }
                                default: {
                                    this.gameOverBottom.setPosition(ScarabGame.getScreenWidth(this.canvas) / 2, 0);
                                    this.gameOverTop.setPosition(ScarabGame.getScreenWidth(this.canvas) / 2, ScarabGame.getScreenHeight(this.canvas));
                                    break;
                                }
                            }
                            // Marks continue-menu entry 1 with '*', the marker the constructor
                            // also uses on the high-score entry.
                            ScarabGame.getContinueMenu(canvas)[1] = "*CONTINUE";
                            ScarabGame.setState(canvas,10);
                            ScarabGame.getMessageSprite(this.canvas).setFrame(0);
                            // The prompt starts at screenHeight - 20, and state 10 eases it up to
                            // screenHeight - 30.
                            ScarabGame.getMessageSprite(this.canvas).setPosition(12, ScarabGame.getScreenHeight(this.canvas) - 20);
                        } else if (ScarabGame.getVolume(this.canvas) > 0 && ScarabGame.getPlayers(this.canvas)[3].getState() != Player.STARTED) {
                            try {
                                ScarabGame.getPlayers(this.canvas)[3].start();
                            } catch (MediaException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                }
                // Any state number not handled above starts a new game.
                default: {
                    ScarabGame.setState(canvas,3);
                    break;
                }
            }
            // Copies this frame's off-screen drawing to the display; it runs after every state,
            // including frames that drew nothing.
            this.canvas.flushGraphics();
        } else {
            // A cancelled TimerTask never runs again, so once the canvas stops running this task
            // is finished for good.
            this.cancel();
        }
    }
}
