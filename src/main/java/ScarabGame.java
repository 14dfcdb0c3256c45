/*
 * Runs a 4x4 sliding-tile puzzle on a fixed 128x160 canvas, along with its menus, HUD text, sound,
 * vibration and saved progress. The constructor loads sprites, reads settings from the "scarabsDB"
 * record store and seeds five empty high-score records. startGameLoop then hands repeated work to
 * a GameTask on a timer, which reaches this object's private fields through the static accessors
 * at the end. keyPressed and keyReleased only record a pending key or a name character; updateMenu
 * and updateGame consume pendingKey on a later tick and clear it. newBoard and resolveMatches
 * build a board with no complete line, updateGame starts a slide by stashing tiles in shiftFrames,
 * and finishSlide writes them back one cell toward the gap, while the integer state field records
 * the current mode and is parked in savedState during the pause menu.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class ScarabGame extends GameCanvas
{
	 //global
	private int piecePoints[] = { 5, 7, 10, 15};
	/**
	 * True while a game is paused by hideNotify or key -7; it makes BACK from the sound, vibration
	 * and confirm menus return to the pause menu instead of settings or the main menu.
	 */
	private boolean resumeAvailable=false;
	private boolean levelComplete=false;
	private int level = 1;
	private int lines;
	private int score;
	private boolean vibrationEnabled = true;
	private boolean newGameRequested;
	private boolean difficultyChangeRequested;
	private int timeLimit;
	/**
	 * Absolute deadline in whole seconds since the epoch (currentTimeMillis / 1000); the HUD shows
	 * endTime minus now, and resuming from pause pushes it later by the paused seconds.
	 */
	private int endTime;
	private int state;
	/**
	 * Holds state while the pause menu (state 1) is up; RESUME copies it back, or redraws the HUD
	 * when it was 16.
	 */
	private int savedState;
	/**
	 * Modulus for random tile values in newBoard, which forces it to 3 once level passes 6.
	 */
	private int colorCount = 3;
	/**
	 * One of 1, 0 or -1; the EASY row sets 1, and saveProgress stores 1 as bit 8 and -1 as bit 16
	 * of saveData[10].
	 */
	private int difficulty;
	/**
	 * Only 0, 33, 66 or 100 are set by the sound menu, so volume / 33 gives the menu row, e.g. 66
	 * / 33 = 2 selects MEDIUM.
	 */
	private int volume = 66;
	/**
	 * Which menu is shown, set together with menuItems in updateMenu: 0 main, 1 pause, 2 continue,
	 * 3 settings, 4 sound, 5 on/off, 6 difficulty, 7 yes/no.
	 */
	public int menuScreen;
	private BappaMorya160 midlet;


	 //menu
	public int selectedItem;
	/**
	 * Points at one of the arrays below; an entry whose first char is '*' is drawn inactive and
	 * skipped by selection, and continueMenu[1] and mainMenu[2] are rewritten in place to switch
	 * that mark on and off.
	 */
	private String[] menuItems;
	private String[] mainMenu =
		{
			" START",
			" OPTIONS",
			" HIGHSCORES",
			" HELP",
			" CREDITS",
			" EXIT"
		};
	private String[] continueMenu =
		{
			" NEW GAME",
			" CONTINUE",
			" BACK"
		};
	private String[] settingsMenu =
		{
			" SOUNDS",
			" VIBRATIONS",
			" DIFFICULTY",
			" BACK"
		};
	private String[] soundMenu =
		{
			" OFF",
			" LOW",
			" MEDIUM",
			" HIGH",
			" BACK"
		};
	private String[] onOffMenu =
		{
			" ON",
			" OFF",
			" BACK"
		};
	/**
	 * NO comes first, so the default selection of 0 on a confirm screen cancels.
	 */
	private String[] yesNoMenu =
		{
			" NO",
			" YES"
		};

	private String[] difficultyMenu =
		{
			" EASY",
			" NORMAL",
			" HARD",
			" BACK"
		};
	private String[] pauseMenu =
		{
			" RESUME",
			" SOUNDS",
			" VIBRATIONS",
			" MAIN MENU"
		};
	
	private TiledLayer board;
	private Sprite backgroundSprite;
	private Sprite cursorSprite;
	private Sprite arrowSprite;
	private Sprite fontSprite;
	private Sprite titleSprite;
	private Sprite messageSprite;
	/**
	 * Indexed [x][y][0 or 1], holding a random on-screen x and y for each cell, filled by
	 * newBoard.
	 */
	private int cellPositions[][][];
	private int offsetX;
	private int offsetY;
	private int scrollOffset;
	/**
	 * Cell value shared by the complete line that checkWin last found.
	 */
	private int winValue;
	private int screenWidth = 128;
	private int screenHeight = 160;
	private int cursorX;
	private int cursorY;
	private int emptyX;
	private int emptyY;
	/**
	 * Index of the complete line checkWin found, or -1 when none; winHorizontal is true when the
	 * match was a column (x fixed, y varying).
	 */
	private int winLine = -1;
	private boolean winHorizontal;
	/**
	 * Indexed by position along the sliding row or column; a slide stores each moved tile's value
	 * minus one here for finishSlide to restore.
	 */
	private int shiftFrames[] = { -1, -1, -1, -1};
	private int shiftBuffer[][] = {{ -1, -1, -1, -1}, {-1, -1, -1, -1}};
	private Graphics drawGraphics;
	private boolean running;
	private Random random;
	private Font plainFont;
	private Font boldFont;
	private Font boldUnderlineFont;
	private Font largeFont;
	/**
	 * Until this time updateMenu ignores held keys; each accepted key moves it 300 ms ahead.
	 */
	private long keyRepeatTime = -1;

	private RecordStore recordStore;
	/**
	 * Eleven-byte progress record: bytes 0-1 level, 2-3 lines, 4-6 score, 7-9 time left, all
	 * little-endian, and byte 10 holding volume and option flags.
	 */
	private byte saveData[] = new byte[11];
	
  //keypress
	private int pendingKey;

//name entry
	private boolean enteringName;
	/**
	 * Six-character name buffer written as bytes 0-5 of a high-score record by saveHighScore.
	 */
	private char[] nameChars =
		{
			' ',
			' ',
			' ',
			' ',
			' ',
			' '
		};
	/**
	 * Next free position in nameChars; nameRepeatIndex counts repeated presses of lastKey made
	 * before nameKeyTime.
	 */
	private int nameIndex;
	private int nameRepeatIndex;
	private int lastKey = -1;
	/**
	 * Multi-tap deadline: a repeat of the same key before this time rewrites the previous
	 * character; each press sets it to now plus timeout (2000 ms).
	 */
	private long nameKeyTime;
	private static long timeout = 2000;
	private static int maxNameLength = 6;

	/*sound */
	private String soundFiles[] =
		{
			"/tts.mid", //theme
			"/scr.mid",
			"/err.mid",
			"/wrn.mid"
		};
	/**
	 * Indexes follow soundFiles: 0 loops, 1 plays when checkWin finds a line, 2 plays when a slide
	 * is refused, 3 is only ever stopped together with 0.
	 */
	private Player players[];
	/**
	 * Content type passed to Manager.createPlayer for any sound file whose name does not end with
	 * midiExtension.
	 */
	private String mediaType = "audio/X-wav";
	private String midiExtension = "mid";
	/**
	 * Millisecond timestamp taken on pause; RESUME adds the elapsed whole seconds to endTime so
	 * paused time is not counted.
	 */
	private long pauseTime;

	public ScarabGame(BappaMorya160 midlet)
	{
		
		// Passing false keeps keyPressed and keyReleased callbacks firing alongside getKeyStates
		// polling, which the menus and name entry both rely on.
		super(false);
		this.midlet = midlet;
		setFullScreenMode(true);
		// Every method draws through this one Graphics, so a clip or color left by one method
		// carries into the next; several reset the clip to the full screen for that reason.
		this.drawGraphics = getGraphics();
		drawGraphics.setColor(0x000000);
		drawGraphics.fillRect(0, 0, screenWidth, screenHeight);
		
		random = new Random();

		keyRepeatTime = System.currentTimeMillis();

		this.plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		boldUnderlineFont = Font.getFont(Font.FACE_SYSTEM, (Font.STYLE_BOLD
								| Font.STYLE_UNDERLINED), Font.SIZE_SMALL);
		largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        drawGraphics.setFont(plainFont);

		// With the 128x160 screen and 30-pixel cells, offsetX = (128 - 120) / 2 = 4 and offsetY =
		// (160 - 150) / 2 + 35 = 40, so the 120x120 board spans x 4..124 and y 40..160.
		offsetX = (screenWidth - (4 * 30)) / 2;
		offsetY = (screenHeight - (4 * 30 + 30)) / 2;

		
		offsetY+=35;
		try
		{
			// The cursor and arrow sprites cut the same 30x30 sheet that newBoard uses for tiles;
			// updateMenu shows frame 42 on both.
			cursorSprite = new Sprite(Image.createImage("/img.png"), 30, 30);
			fontSprite = new Sprite(Image.createImage("/font.png"), 10, 10);
			arrowSprite = new Sprite(Image.createImage("/img.png"), 30, 30);
			backgroundSprite = new Sprite(Image.createImage("/splash.png"), screenWidth, screenHeight);
			titleSprite = new Sprite(Image.createImage("/tt.png"), 80, 25);
			titleSprite.setPosition(screenWidth / 2, screenHeight / 2);
			messageSprite = new Sprite(Image.createImage("/msg.png"), 103, 11);
			messageSprite.setPosition(screenWidth / 2, 0);
		}
		catch (IOException ioe)
		{
			// On failure the sprites stay null and later painting would fail, so the image files
			// are required.
			System.out.println("cant find art assets" + ioe);
			ioe.printStackTrace();
		}
		
		//reading saved settings from record
		boolean settingsLoaded = true;
		try
		{
			// Record 1 holds saveData; on a fresh store getRecord(1) throws, which lands in the
			// catch and marks CONTINUE inactive.
			recordStore = RecordStore.openRecordStore("scarabsDB", true);

			saveData = recordStore.getRecord(1);
			recordStore.closeRecordStore();
		}
		catch (Exception e)
		{
			System.out.println("cant open recordStore for reading" + e);
			continueMenu[1] = "*CONTINUE";
			settingsLoaded = false;
			try
			{
				// Closing here can itself fail, for example when the open failed and recordStore
				// is null or already closed, so errors are swallowed.
				recordStore.closeRecordStore();
			}
			catch (Exception ce)
			{}
		}
		if (settingsLoaded)
		{
			// Level is a little-endian 16-bit value, e.g. bytes 5 and 1 give 5 | 256 = 261; 0
			// means no saved game, so CONTINUE is disabled.
			level = (saveData[0] & 0xFF) | ((saveData[1] << 8) & 0xFF00);
			if (level == 0)
			{
				continueMenu[1] = "*CONTINUE";
			}
			// Low two bits hold volume / 33; a saved 100 becomes 3 and reloads as 99, while 66
			// round-trips as 2 and back to 66.
			volume = ( (saveData[10] & 3) * 33);
			if ( (saveData[10] & 4) == 0)
			{
				vibrationEnabled = false;
			}
			else
			{
				vibrationEnabled = true;
			}
			// Bit 8 means difficulty 1 and bit 16 means -1; neither set gives 0.
			difficulty = 0;
			if ( (saveData[10] & 8) == 8)
			{
				difficulty = 1;
			}
			else if ( (saveData[10] & 16) == 16)
			{
				difficulty = -1;
			}
		}

		//create highscore records if not created

		try
		{
			// Five zeroed 14-byte records with IDs 1 to 5 are created once, so loadHighScores and
			// saveHighScore can address IDs 1-5 directly.
			recordStore = RecordStore.openRecordStore("SscoresDB", true);

			if (recordStore.getNumRecords() > 0)
			{
				recordStore.closeRecordStore();
			}
			else
			{
				byte[] buffer = new byte[14];
				recordStore.addRecord(buffer, 0, 14);
				recordStore.addRecord(buffer, 0, 14);
				recordStore.addRecord(buffer, 0, 14);
				recordStore.addRecord(buffer, 0, 14);
				recordStore.addRecord(buffer, 0, 14);
				recordStore.closeRecordStore();

			}
		}
		catch (Exception e)
		{
			System.out.println("cant write into rs : " + e);
		}

		// Runs after the settings load so the stored volume is applied to the new players.
		initSounds();
	}

	protected void startGameLoop() //schedules the game loop every 30 ms
	{

		running = true;

		// GameTask runs on the Timer thread every 30 ms after a 30 ms delay, separate from the key
		// callback thread; running is set first so the task sees it on its first run.
		new Timer().schedule(new GameTask(this), 30, 30);
    }
	
	/**
	 * Handles one board-screen key: fire tries to slide the tiles between the cursor and the gap,
	 * arrows move the cursor with wrap-around, and only the old and new cursor cells are
	 * repainted.
	 */
	public void updateGame()
	{

		int keyPressed = pendingKey;

		// Returns at once without a key, so the board is not repainted on idle ticks.
		if (pendingKey == 0)
			return;

		// Erases the old cursor cell with the current color and repaints the board under a 30x30
		// clip before the cursor moves.
		drawGraphics.setClip(offsetX + cursorX * 30, offsetY + cursorY * 30, 30, 30);
		drawGraphics.fillRect(offsetX + cursorX * 30, offsetY + cursorY * 30, 30, 30);

		board.paint(drawGraphics);

		// Fire does nothing on an empty cell (0) or a cell holding 5.
		if ( (keyPressed & FIRE_PRESSED) != 0 && board.getCell(cursorX, cursorY) != 5
			 && board.getCell(cursorX, cursorY) != 0)
		{
			boolean canSlide = false;

			// The cursor's row is searched for the gap first; the column is searched only when the
			// row has none.
			for (int i = 0; i < 4; i++)
			{
				if (board.getCell(i, cursorY) == 0)
				{
					canSlide = true;
					emptyX = i;
					emptyY = cursorY;
					break;
				}
			}

			if (canSlide)
			{
				// Gap left of the cursor: every cell from just right of the gap up to the cursor
				// must be free of 44, or the whole move is refused.
				if (emptyX < cursorX)
				{
					for (int k = emptyX + 1; k <= cursorX; k++)
					{
						if (board.getCell(k, cursorY) == 44)
						{ //can't slide the block
							canSlide = false;
							break;
						}
					}
					if (canSlide)
					{ //no blockades then
						for (int k = emptyX + 1; k <= cursorX; k++)
						{
							// Example: gap at x 0, cursor at x 2 stores cells 1 and 2 minus one
							// into shiftFrames[1] and [2] and clears both cells.
							shiftFrames[k] = board.getCell(k, cursorY) - 1;
							board.setCell(k, cursorY, 0);
						}

					}
				}
				else
				{

					for (int k = emptyX - 1; k >= cursorX; k--)
					{
						if (board.getCell(k, cursorY) == 44)
						{ //can't slide the block
							canSlide = false;
							break;
						}
					}
					if (canSlide)
					{ //no blockades then
						for (int k = emptyX - 1; k >= cursorX; k--)
						{
							shiftFrames[k] = board.getCell(k, cursorY) - 1;
							board.setCell(k, cursorY, 0);
						}

					}
				}
			}
			else
			{

				for (int i = 0; i < 4; i++) //vertical scan
				{
					if (board.getCell(cursorX, i) == 0)
					{
						canSlide = true;
						emptyX = cursorX;
						emptyY = i;
						break;
					}
				}

				if (canSlide)
				{
					if (emptyY < cursorY)
					{ //bottom to top
						for (int k = emptyY + 1; k <= cursorY; k++)
						{
							if (board.getCell(cursorX, k) == 44)
							{ //can't slide the block
								canSlide = false;
								break;
							}
						}
						if (canSlide)
						{ //no blockades then
							for (int k = emptyY + 1; k <= cursorY; k++)
							{
								shiftFrames[k] = board.getCell(cursorX, k) - 1;
								board.setCell(cursorX, k, 0);
							}

						}
					}
					else
					{
						for (int k = emptyY - 1; k >= cursorY; k--)
						{
							if (board.getCell(cursorX, k) == 44)
							{ //can't slide the block
								canSlide = false;
								break;
							}
						}
						if (canSlide)
						{ //no blockades then
							for (int k = emptyY - 1; k >= cursorY; k--)
							{
								shiftFrames[k] = board.getCell(cursorX, k) - 1;
								board.setCell(cursorX, k, 0);
							}

						}
					}
				}
			}
			if (canSlide)
			{
				// The cursor cell is already cleared by the loop above; state 13 waits for
				// finishSlide to put the tiles back.
				board.setCell(cursorX, cursorY, 0); //hide the moving square
				state = 13; //sliding animation
			}
			else
			{
				// A refused slide plays players[2] unless sound is off.
				if (volume > 0)
					try
					{
						players[2].start();
					}
					catch (MediaException e)
					{
						e.printStackTrace();
					}
			}
		}

		//one direction per key press
		else if ( (keyPressed & UP_PRESSED) != 0)
		{
			if (cursorY == 0)
			{
				// Cursor rows and columns wrap, so up from row 0 goes to row 3.
				cursorY = 3;
			}
			else
			{
				cursorY--;
			}
		}
		else if ( (keyPressed & DOWN_PRESSED) != 0)
		{
			if (cursorY == 3)
			{
				cursorY = 0;
			}
			else
			{
				cursorY++;
			}
		}
		else if ( (keyPressed & LEFT_PRESSED) != 0)
		{
			if (cursorX == 0)
			{
				cursorX = 3;
			}
			else
			{
				cursorX--;
			}
		}
		else if ( (keyPressed & RIGHT_PRESSED) != 0)
		{
			if (cursorX == 3)
			{
				cursorX = 0;
			}
			else
			{
				cursorX++;
			}
		}

		drawGraphics.setClip(offsetX + cursorX * 30, offsetY + cursorY * 30, 30, 30);
		drawGraphics.fillRect(offsetX + cursorX * 30, offsetY + cursorY * 30, 30, 30);

		board.paint(drawGraphics);
		// Draws the cursor over the freshly repainted cell at its new position.
		cursorSprite.setPosition(offsetX + cursorX * 30, offsetY + cursorY * 30);
		cursorSprite.paint(drawGraphics);

		drawGraphics.setClip(0, 0, screenWidth, screenHeight);

		// Clearing the key makes each press move or slide once.
		pendingKey = 0;
    }

	/**
	 * Repaints the whole play screen: background, remaining count, score and time text, the board
	 * on a solid backdrop and the cursor, then sets state 16.
	 */
	private void updateHud()
	{
		drawGraphics.setClip(0, 0, screenWidth, screenHeight);
		backgroundSprite.paint(drawGraphics);
		// TOGO shows 1 + level - lines, e.g. level 3 with 1 line done shows TOGO3.
		drawText("TOGO" + (1 + level - lines), 0, 4, false, false);
		drawText("SCORE" + (score), 0, 17, false, false);
		// Above level 300 the label is TIME, otherwise TIMELEFT; in both, a deadline already past
		// shows 0 instead of a negative count.
		if(level>300){
		int time;
		if ( (time = (int) (endTime - (System.currentTimeMillis() / 1000))) < 0)
		{
			drawText("TIME0", 0, 29, false, false);
		}
		else
		{
			drawText("TIME" + time, 0, 29, false, false);
		}
		}else{
		int time;
		if ( (time = (int) (endTime - (System.currentTimeMillis() / 1000))) < 0)
		{
			drawText("TIMELEFT0", 0, 29, false, false);
		}
		else
		{
			drawText("TIMELEFT" + time, 0, 29, false, false);
		}}
		
		// Fills the 120x120 board area with RGB (102, 0, 51) so empty cells show this color.
		drawGraphics.setColor(102,0,51);
		drawGraphics.setClip(offsetX, offsetY, 120, 120);
		drawGraphics.fillRect(offsetX, offsetY, 120, 120);
		board.paint(drawGraphics);
		drawGraphics.setClip(offsetX + cursorX * 30, offsetY + cursorY * 30, 30, 30);

		cursorSprite.setPosition(offsetX + cursorX * 30, offsetY + cursorY * 30);
		cursorSprite.paint(drawGraphics);

		// drawText treats spaces specially while state is 16, so this state also affects later
		// text drawing.
		state = 16;
	}

	/**
	 * Writes stashed tiles back shifted one cell toward the old gap, leaving the cursor cell as
	 * the new gap; it depends on emptyX, emptyY, cursor and shiftFrames from the slide that
	 * updateGame accepted. Example: gap x 0, cursor x 2 sets cell 0 to shiftFrames[1] + 1 and cell
	 * 1 to shiftFrames[2] + 1, and cell 2 stays 0.
	 */
	public void finishSlide()
	{
		if (cursorX < emptyX)
		{ //scan from right to left ->
			for (int j = emptyX - 1; j >= cursorX; j--)
			{
				board.setCell(j + 1, cursorY, shiftFrames[j] + 1);
			}
		}
		else if (cursorX > emptyX)
		{ //scan from left to right<-
			for (int j = emptyX + 1; j <= cursorX; j++)
			{
				board.setCell(j - 1, cursorY, shiftFrames[j] + 1);
			}
		}
		else if (cursorY < emptyY)
		{
			for (int j = emptyY - 1; j >= cursorY; j--)
			{
				board.setCell(cursorX, j + 1, shiftFrames[j] + 1);
			}
		}
		else if (cursorY > emptyY)
		{
			for (int j = emptyY + 1; j <= cursorY; j++)
			{
				board.setCell(cursorX, j - 1, shiftFrames[j] + 1);
			}
		}
	}

	/**
	 * Reports the first complete line, scanning columns before rows; as a side effect it vibrates
	 * for 1000 ms when enabled and plays players[1] when sound is on.
	 */
	public boolean checkWin()
	{
		boolean won = false;

		for (int i = 0; i < 4; i++) //vertical check 4 times
		{
			// This loop fixes x at i and compares the four y positions, and records the match with
			// winHorizontal set to true.
			if (board.getCell(i, 0) == board.getCell(i, 1) &&
				board.getCell(i, 0) == board.getCell(i, 2) &&
				board.getCell(i, 0) == board.getCell(i, 3))
			{
				won = true;
				winHorizontal = true;
				winLine = i;
				winValue = board.getCell(i, 0);
				
				if(vibrationEnabled)midlet.vibra(1000);
				if (volume > 0)
					try
					{
						players[1].start();
					}
					catch (MediaException e)
					{
						e.printStackTrace();
					}
				return won;
			}
		}

		
		for (int i = 0; i < 4; i++) //horizontal check 4 times
		{
			if (board.getCell(0, i) == board.getCell(1, i) &&
				board.getCell(0, i) == board.getCell(2, i) &&
				board.getCell(0, i) == board.getCell(3, i))
			{
				won = true;
				winHorizontal = false;

				winLine = i;
				winValue = board.getCell(0, i);
				if(vibrationEnabled)midlet.vibra(1000);
				if (volume > 0)
					try
					{
						players[1].start();
					}
					catch (MediaException e)
					{
						e.printStackTrace();
					}
				return won;
			}
		}
		// No line found, so winLine goes back to -1.
		winLine = -1;
		return won;
	}

	/**
	 * Builds a random board with a gap, places obstacles by level, removes ready-made lines, then
	 * prepares cell start positions and shifts tile values for display.
	 */
	public void newBoard()
	{
		int temp = 0;
		try
		{
			// The layer is created once and reused; later calls only rewrite its cells.
			if (board == null)
			{
				Image img = Image.createImage("/img.png");
				board = new TiledLayer(4, 4, img, 30, 30);
				board.setPosition(offsetX, offsetY);
				
				cellPositions = new int[4][4][2];
			}
		}
		catch (Exception e)
		{}

		if (level > 6)
		{
			colorCount = 3;
		}
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
			{
				// Gives values 1 to 4 with colorCount 3: nextInt() % 3 lies in -2..2, plus 1 is
				// -1..3, abs is 0..3, plus 1 is 1..4; e.g. -2 gives abs(-1) + 1 = 2.
				board.setCell(i, j, Math.abs( (random.nextInt() % colorCount) + 1) + 1);
			}
		emptyX = 0;
		emptyY = 0;
		board.setCell(0, 0, 0);

		// Placement attempts per level: 4 gives 0, 5 gives 1, 6 gives 2; levels 10-12 repeat that
		// pattern, and every level above 12 gets 2; other levels get none.
		if (level >= 4 && level <=6)
		{ //first obstruction appears
			for (int i = 3; i < level - 1; i++)
			{
				int tempX = Math.abs(random.nextInt() % 4);
				int tempY = Math.abs(random.nextInt() % 4);
				// At this point only (0,0) is empty, so a pick landing on the gap puts the
				// obstacle at (1,1) instead.
				if (board.getCell(tempX, tempY) == 0)
				{
					board.setCell(tempX + 1, tempY + 1, 44);
				}
				else
					board.setCell(tempX, tempY, 44);
			}
		}
		else if (level >= 10 && level <=12)
		{
			for (int i = 9; i < level - 1; i++)
			{
				int tempX = Math.abs(random.nextInt() % 4);
				int tempY = Math.abs(random.nextInt() % 4);
				if (board.getCell(tempX, tempY) == 0)
				{
					board.setCell(tempX + 1, tempY + 1, 44);
				}
				else
					board.setCell(tempX, tempY, 44);
			}
		}else if(level>12 && level<=25){
			for(int i=0;i<2;i++){
			int tempX = Math.abs(random.nextInt() % 4);
			int tempY = Math.abs(random.nextInt() % 4);
			if(board.getCell(tempX,tempY)==0){
				board.setCell(tempX+1,tempY+1,44);}
				else board.setCell(tempX,tempY,44);
		}}else if(level>25){
			for(int i=0;i<2;i++){
			int tempX = Math.abs(random.nextInt() % 4);
			int tempY = Math.abs(random.nextInt() % 4);
			if(board.getCell(tempX,tempY)==0){
				board.setCell(tempX+1,tempY+1,44);}
				else board.setCell(tempX,tempY,44);
		}
	}
		
		 //move the gap if obstacles wall in the empty corner
		if (board.getCell(1, 0) == 44 && board.getCell(0, 1) == 44)
			if (board.getCell(2, 3) == 44 && board.getCell(3, 2) == 44)
		{
			// Reached only when (1,0), (0,1), (2,3) and (3,2) all hold 44; the else below pairs
			// with this inner test, so the gap moves to (0,3) when only the first pair is walled,
			// and nothing moves otherwise.
			board.setCell(0, 0, board.getCell(3, 3));
			board.setCell(3, 3, 0);
			emptyX = 3;
			emptyY = 3;
		}
		else
		{
			board.setCell(0, 0, board.getCell(0, 3));
			board.setCell(0, 3, 0);
			emptyX = 0;
			emptyY = 3;
		}

		// Can call newBoard again, so the steps below run on whichever board survives.
		resolveMatches();

		//setup animation code
		for (int j = 3; j >= 0; j--)
			for (int k = 3; k >= 0; k--)
				try
				{
				// Each cell gets a random start point inside the 128x160 screen, stored for the
				// animation code that reads cellPositions.
				cellPositions[j][k][0] = Math.abs(random.nextInt() %screenWidth);
				cellPositions[j][k][1] = Math.abs(random.nextInt() %screenHeight);
				if ( (temp = board.getCell(j, k)) > 0)
				{
					// Values 1 to 24 move up by 24 into a second range of tile frames; 0 and
					// values above 24, such as 44, are left as they are.
					if (temp <= 24) board.setCell(j, k, temp + 24);
				}
				}
				catch (IndexOutOfBoundsException e)
				{
					System.out.println("big trouble temp : " + temp);
				}

	}

	/**
	 * Breaks any complete column by changing its top cell and any complete row by changing its
	 * left cell, then regenerates the whole board if checkWin still finds a line.
	 */
	private void resolveMatches()
	{

		for (int i = 0; i < 4; i++) //vertical check
		{
			int value;

			if ( (value = board.getCell(i, 0)) == board.getCell(i, 1) &&
				value == board.getCell(i, 2) && value == board.getCell(i, 3))
			{

				// The rightmost column has no right neighbour, so its top cell trades with column
				// 2's top cell instead.
				if (i == 3)
				{ //rightmost column

					if (value == board.getCell(2, 0))
					{
						// When the neighbour already matches, a swap would change nothing, so the
						// cell becomes 2 if it was 1 and 1 otherwise.
						board.setCell(3, 0, (value == 1) ? 2 : 1);
					}
					else
					{
						board.setCell(3, 0, board.getCell(2, 0));
						board.setCell(2, 0, value);
					}
				}
				else
				{
					if (value == board.getCell(i + 1, 0))
					{
						board.setCell(i, 0, (value == 1) ? 2 : 1);
					}
					else
					{
						board.setCell(i, 0, board.getCell(i + 1, 0));
						board.setCell(i + 1, 0, value);
					}
				}
			}
		}
		for (int i = 0; i < 4; i++) //horizontal check
		{
			// Rows repeat the column logic on the left cell, trading with the next row down, or
			// with row 2 for the bottom row.
			int value = board.getCell(0, i);
			if (board.getCell(0, i) == board.getCell(1, i) &&
				board.getCell(0, i) == board.getCell(2, i) &&
				board.getCell(0, i) == board.getCell(3, i))
			{
				if (i == 3)
				{ //bottom row
					if (value == board.getCell(0, 2))
					{
						board.setCell(0, 3, (value == 1) ? 2 : 1);
					}
					else
					{
						board.setCell(0, 3, board.getCell(0, 2));
						board.setCell(0, 2, value);
					}
				}
				else
				{
					if (value == board.getCell(0, i + 1))
					{
						board.setCell(0, i, (value == 1) ? 2 : 1);
					}
					else
					{
						board.setCell(0, i, board.getCell(0, i + 1));
						board.setCell(0, i + 1, value);
					}
				}
			}
		}

		// Regeneration repeats until a board has no complete line; checkWin's sound and vibration
		// also fire on each rejected board.
		if (checkWin())
		{ //regenerate while a line is still complete
			newBoard();
		}
		else if (board.getCell(1, 0) == 3 && board.getCell(0, 1) == 3)
		{
			// Applied only when both (1,0) and (0,1) hold 3: (0,0) becomes 1 and (3,3) becomes the
			// gap, without updating emptyX and emptyY.
			board.setCell(0, 0, 1);
			board.setCell(3, 3, 0);
		}
	}

	/**
	 * Drives every menu screen on each tick: it polls keys with a 300 ms repeat delay, acts on
	 * fire according to menuScreen and selectedItem, moves the selection past inactive rows, draws
	 * the items and eases the two selection sprites toward the selected row.
	 */
	public void updateMenu() //for menu main loop
	{
		// Before the delay expires getKeyStates is still called so its latched presses are drained
		// and not acted on later.
		if (keyRepeatTime < System.currentTimeMillis())
		{
			int keyState = getKeyStates();

			if ( (keyState & FIRE_PRESSED) != 0)
			{
				pendingKey = -5;
				keyRepeatTime = System.currentTimeMillis() + 300L;
			}
			else if ( (keyState & UP_PRESSED) != 0)
			{
				pendingKey = -1;
				keyRepeatTime = System.currentTimeMillis() + 300L;
			}
			else if ( (keyState & DOWN_PRESSED) != 0)
			{
				pendingKey = 1;
				keyRepeatTime = System.currentTimeMillis() + 300L;
			}
			else
				pendingKey = 0;
		}
		else
			//reset key buffer if less than timedelay
			getKeyStates();
			
		arrowSprite.setFrame(42);
		arrowSprite.setTransform(Sprite.TRANS_MIRROR);
        
		cursorSprite.setFrame(42);

		// Fire handling may switch menuItems and menuScreen or set state to leave the menu; the
		// selection is reset afterwards.
		if (pendingKey == -5)
		{
			pendingKey = 0;

			switch (menuScreen)
			{
				case 0:
					// Any choice on the main menu ends the paused-game context.
					resumeAvailable=false;
					switch (selectedItem)
					{
						case 0:
							menuItems = continueMenu;
							menuScreen = 2;

							break;
						case 1:
							menuItems = settingsMenu;
							menuScreen = 3;
							break;
						case 2:
							// HIGHSCORES resets the title and message sprites before setting state
							// 2.
							titleSprite.setPosition(screenWidth / 2, screenHeight / 2);
							titleSprite.setFrame(1);
							messageSprite.setPosition(screenWidth / 2,0);
							messageSprite.setFrame(0);

							state = 2;
							break;

						case 3:
							// The board is built here if it does not exist yet, before state 7 is
							// set.
							if (board == null)
							{
								newBoard();
							}
							titleSprite.setPosition(screenWidth + screenWidth / 2, 100);

							state = 7;
							break;

						case 4:
							titleSprite.setPosition(screenWidth + screenWidth / 2, 100);

							state = 6;
							break;

						// The last row (EXIT) opens the yes/no screen with no request flag set, so
						// YES there ends the application.
						default:
							selectedItem = 0;
							menuItems = yesNoMenu;
							menuScreen = 7;
							messageSprite.setPosition(screenWidth / 2,0);
							break;
					}
					break;

				case 1:
					//game paused
					switch (selectedItem)
					{
						case 0:
							resumeAvailable=false;
							cursorSprite.setFrame(41);
							// A paused HUD (savedState 16) is redrawn by updateHud, which also
							// restores state 16, and the deadline is extended.
							if (savedState == 16)
							{
								updateHud();
								// Example: 12,500 ms paused adds 12 seconds to endTime (integer
								// division).
								endTime = (int) (endTime + (System.currentTimeMillis() - pauseTime) / 1000);
								return;
							}
							state = savedState;

							// Only states of 12 or more have their deadline shifted; state 12 also
							// restarts the looping players[0].
							if (state >= 12)
							{
								endTime = (int) (endTime + (System.currentTimeMillis() - pauseTime) / 1000);
								if (state == 12)
								{
									if (volume > 0)
										try
										{
											players[0].start();
										}
										catch (MediaException e)
										{
											e.printStackTrace();
										}
								}
							}

							pendingKey = 0;
							break;
						case 1:
							// Opening the sound or vibration menu preselects the current value,
							// which survives because screens 4 and 5 skip the reset at the end.
							selectedItem = volume / 33;
							menuItems = soundMenu;
							menuScreen = 4;
							break;
						case 2:
							if (vibrationEnabled)
							{
								selectedItem = 0;
							}
							else
							{
								selectedItem = 1;
							}

							menuItems = onOffMenu;
							menuScreen = 5;
							break;

						case 3:
							selectedItem = 0;
							menuItems = yesNoMenu;
							menuScreen = 7;
							break;
						default:
							break;
					}
					break;
				case 2: //cont curr menu

					switch (selectedItem)
					{
						case 0:
							// With no saved game (CONTINUE marked '*') NEW GAME starts at once
							// with state 3; otherwise overwriting the save needs a YES.
							if (continueMenu[1].charAt(0) == '*')
							{
								state = 3;
							}
							else
							{
								newGameRequested = true;
								selectedItem = 0;
								menuItems = yesNoMenu;
								menuScreen = 7;
								messageSprite.setPosition(screenWidth/2,0);
							}
							break;

						case 1:
							state = 4;
							break;
						default:
							menuItems = mainMenu;
							menuScreen = 0;
							break;
					}
					break;
				case 3: //settings menu

					switch (selectedItem)
					{
						case 0:
							selectedItem = volume / 33;
							menuItems = soundMenu;
							menuScreen = 4;
							break;
						case 1:
							if (vibrationEnabled)
							{
								selectedItem = 0;
							}
							else
							{
								selectedItem = 1;
							}
							menuItems = onOffMenu;
							menuScreen = 5;
							break;
						case 2:
							// Difficulty can be changed freely without a saved game; with one, a
							// confirm screen comes first because the change clears progress.
							if (continueMenu[1].charAt(0) == '*')
							{
								if (difficulty == 1)
								{
									selectedItem = 0;
								}
								else if (difficulty == 0)
								{
									selectedItem = 1;
								}
								else
								{
									selectedItem = 2;
								}

								menuItems = difficultyMenu;
								menuScreen = 6;
							}
							else
							{
								difficultyChangeRequested = true;
								selectedItem = 0;
								menuItems = yesNoMenu;
								menuScreen = 7;
								messageSprite.setPosition(screenWidth/2,0);
							}
							break;

						case 3:
							if(resumeAvailable){
								menuItems = pauseMenu;
								menuScreen = 1;
							}else{
							menuItems = mainMenu;
							menuScreen = 0;
							
						}
							break;
						default:
							break;
					}
					break;
				case 4: //sound menu

					switch (selectedItem)
					{
						case 0:
							// Each volume choice is saved (settings byte only) and applied through
							// initSounds right away.
							volume = 0;
							saveProgress(false);
							initSounds();
							break;
						case 1:
							volume = 33;
							saveProgress(false);
							initSounds();
							break;
						case 2:
							volume = 66;
							saveProgress(false);
							initSounds();
							break;
						case 3:
							volume = 100;
							saveProgress(false);
							initSounds();
							break;
						default:
							break;

					}

					// Returns to the pause menu during a paused game, otherwise to settings.
					if (resumeAvailable)
					{
						menuItems = pauseMenu;
						menuScreen = 1;
					}
					else
					{
						menuItems = settingsMenu;
						menuScreen = 3;
					}

					break;
				case 5: //on/off

					switch (selectedItem)
					{
						case 0:
							vibrationEnabled = true;
							// Turning vibration on gives a 1000 ms sample vibration.
							midlet.vibra(1000);
							saveProgress(false);
							break;
						case 1:
							vibrationEnabled = false;
							saveProgress(false);
							break;
						default:
							break;
					}
					if (resumeAvailable)
					{
						menuItems = pauseMenu;
						menuScreen = 1;
					}
					else
					{
						menuItems = settingsMenu;
						menuScreen = 3;
					}
					break;
				case 6: //difficulty submenu

					switch (selectedItem)
					{
						case 0:
							difficulty = 1;
							// Level 0 marks the saved game as gone; saveProgress(true) stores it
							// along with the new difficulty.
							level = 0;
							saveProgress(true);
							break;
						case 1:
							difficulty = 0;
							level = 0;
							saveProgress(true);
							break;
						case 2:
							difficulty = -1;
							level = 0;
							saveProgress(true);
							break;
						default:
							break;
					}
					menuItems = settingsMenu;
					menuScreen = 3;
					break;
				case 7:

					switch (selectedItem)
					{
						// NO returns to whichever screen raised the question, checked in the order
						// difficulty change, new game, pause, main menu.
						case 0:
							//no
							if (difficultyChangeRequested)
							{
								selectedItem = 0;
								menuItems = settingsMenu;
								menuScreen = 3;
								difficultyChangeRequested = false;
							}
							else if (newGameRequested)
							{
								selectedItem = 0;
								menuItems = continueMenu;
								menuScreen = 2;
								newGameRequested = false;
							}
							else if (resumeAvailable)
							{
								selectedItem = 0;
								menuItems = pauseMenu;
								menuScreen = 1;
							}
							else
							{
								selectedItem = 0;
								menuItems = mainMenu;
								menuScreen = 0;
							}
							break;
						case 1:

							// YES on a difficulty change disables CONTINUE, clears the level and
							// opens the difficulty list with the current value preselected.
							if (difficultyChangeRequested)
							{
								difficultyChangeRequested = false;
								if (difficulty == 1)
								{
									selectedItem = 0;
								}
								else if (difficulty == 0)
								{
									selectedItem = 1;
								}
								else
								{
									selectedItem = 2;
								}
								menuItems = difficultyMenu;
								menuScreen = 6;
								continueMenu[1] = "*CONTINUE";
								level = 0;
								saveProgress(true);
								
							}
							else if (newGameRequested)
							{
								continueMenu[1] = "*CONTINUE";
								state = 3;
								newGameRequested = false;
							}
							else if (resumeAvailable)
							{
								continueMenu[1] = " CONTINUE";
								resumeAvailable=false;
								menuItems = mainMenu;
								menuScreen = 0;
							}
							else
							{
								// Stopping running before destroyApp lets the loop task stop; the
								// two long-running players are stopped first.
								running = false;
								try{
								players[3].stop();
								players[0].stop();
					}catch(MediaException e){
					e.printStackTrace();
					}

								midlet.destroyApp(true);
								midlet.notifyDestroyed();
							}
							break;

						default:
							break;
					}
					break;
				default:
					break;
			}
			// The sound, vibration and difficulty screens keep their preselected row; every other
			// screen starts at the top.
			if (!(menuScreen == 6 || menuScreen == 4 || menuScreen == 5))
			{
				selectedItem = 0;
			}
		}

		// Applies the pending step with wrap-around and keeps stepping in the same direction while
		// the row is inactive; with no step (0) it only moves off an inactive row when the step
		// would move.
		do
		{
			selectedItem += pendingKey;

			if (selectedItem == -1)
			{
				selectedItem = menuItems.length - 1;
			}
			else if (selectedItem == menuItems.length)
			{
				selectedItem = 0;
			}
		}
		while (menuItems[selectedItem].charAt(0) == '*');

		for (int i = 0; i < menuItems.length; i++)
		{
			// Centers each item: x = 64 - length * 5 - 5, e.g. " START" (6 chars) starts at 29;
			// rows are 17 pixels apart from y 55, or 80 on the yes/no screen.
			drawText(menuItems[i],
					(screenWidth) / 2 - (menuItems[i].length() * 10) / 2 - 5,
					i * 17 + ( (menuScreen == 7) ? 80 : 55),
					(i == selectedItem), menuItems[i].charAt(0) == '*');

		}
		pendingKey = 0;

		int tx = cursorSprite.getX();
		int ttx = screenWidth / 2 - (menuItems[selectedItem].length()) * 10 / 2 - 20;
		if (tx < ttx)
		{
			// Moves a third of the remaining distance plus one each tick without overshooting:
			// from 0 to 30 the x goes 11, 18, 23, 26, 28, 29, 30.
			tx += (ttx - tx) / 3 + 1;
		}
		else if (tx > ttx)
		{
			tx -= (tx - ttx) / 3 + 1;
		}

		int ty = cursorSprite.getY();
		int tty = selectedItem * 17 + ( (menuScreen == 7) ? 70 : 45);
		if (ty < tty)
		{
			ty += (tty - ty) / 3 + 1;
		}
		else if (ty > tty)
		{
			ty -= (ty - tty) / 3 + 1;
		}
		cursorSprite.setPosition(tx, ty);

		cursorSprite.paint(drawGraphics);

		// The mirrored arrow eases to the right end of the selected text and shares the cursor's
		// target row.
		int tx2 = arrowSprite.getX();
		int ttx2 = screenWidth / 2 +
				 (menuItems[selectedItem].length()) * 10 / 2 - 10;
		if (tx2 < ttx2)
		{
			tx2 += (ttx2 - tx2) / 3 + 1;
		}
		else if (tx2 > ttx2)
		{
			tx2 -= (tx2 - ttx2) / 3 + 1;
		}

		int ty2 = arrowSprite.getY();

		if (ty2 < tty)
		{
			ty2 += (tty - ty2) / 3 + 1;
		}
		else if (ty2 > tty)
		{
			ty2 -= (ty2 - tty) / 3 + 1;
		}
		arrowSprite.setPosition(tx2, ty2);

		arrowSprite.paint(drawGraphics);
	}

	/**
	 * Draws text from the 10x10 font sheet: for each supported character it paints a backing frame
	 * chosen by reversed and inactive, then the glyph over it; other characters leave their slot
	 * undrawn.
	 */
	private void drawText(String text, int x, int y, boolean reversed, boolean inactive)
	{
		int ox = 0;
		for (int i = 0; i < text.length(); i++)
		{
			char c;

			// Characters 'A' through '\\' map to frames 0 to 27 by c - 'A', so only upper-case
			// letters render.
			if ( (c = text.charAt(i)) >= 'A' && c <= '\\')
			{
				if (reversed)
				{
					fontSprite.setFrame(38);
				}
				else if (inactive)
				{
					fontSprite.setFrame(36);
				}
				else
				{
					fontSprite.setFrame(37);
				}

				drawGraphics.setClip(x + i * 10, y, 10, 10);
				fontSprite.setPosition(x + i * 10, y);
				fontSprite.paint(drawGraphics);
				fontSprite.setFrame(c - 'A');

				fontSprite.paint(drawGraphics);

			}
			else if (c >= '0' && c <= ';')
			{
				if (reversed)
				{
					fontSprite.setFrame(38);
				}
				else if (inactive)
				{
					fontSprite.setFrame(37);
				}
				else
				{
					fontSprite.setFrame(36);
				}
				drawGraphics.setClip(x + i * 10, y, 10, 10);

				fontSprite.setPosition(x + i * 10, y);
				fontSprite.paint(drawGraphics);

				// Digits map as '0' to frame 35 and '1'..'9' to c - 23, e.g. '1' (49) uses frame
				// 26 and '9' (57) frame 34; ':' and ';' use c - 22.
				if (c == '0')
				{
					fontSprite.setFrame(35);
				}
				else if (c > '9')
				{
					fontSprite.setFrame(c - 22);
				}
				else
				{
					fontSprite.setFrame(c - 23);
				}

				fontSprite.paint(drawGraphics);

			}
			// A colon gets a backing frame and frame 41 painted on top.
			if (c == ':')
			{
				if (reversed)
				{
					fontSprite.setFrame(38);
				}
				else if (inactive)
				{
					fontSprite.setFrame(36);
				}
				else
				{
					fontSprite.setFrame(37);
				}
				drawGraphics.setClip(x + i * 10, y, 10, 10);

				fontSprite.setPosition(x + i * 10, y);
				fontSprite.paint(drawGraphics);

				fontSprite.setFrame(41);
				fontSprite.paint(drawGraphics);
			}
			else if (c == ' ' && state == 16)
			{ //complete animation
				// While state is 16, a space repaints the background under its cell so old text
				// there is cleared.
				drawGraphics.setClip(x + i * 10, y, 10, 10);
				backgroundSprite.paint(drawGraphics);
			}
		}
		drawGraphics.setClip(0, 0, screenWidth, screenHeight);

	}

	/**
	 * Called when the canvas is hidden: it saves a game in progress, stops the looping sounds and,
	 * in game states of 10 or more, opens the pause menu with the current state kept in
	 * savedState.
	 */
	protected void hideNotify()
	{
		if (state >= 13)
		{
			saveProgress(true);
		}

		try{
			players[3].stop();
			players[0].stop();
		}catch(MediaException e){e.printStackTrace();}
			
		if(state>=10){
			selectedItem=0;
			resumeAvailable=true;
			savedState=state;
			menuItems = pauseMenu;
			menuScreen = 1;
			state = 1;
			pauseTime = System.currentTimeMillis();
			
		}
	}
	
	/**
	 * Nothing is restored on show; the pause menu set by hideNotify stays until the player picks
	 * RESUME.
	 */
	protected void showNotify(){
	}

	/**
	 * Writes the progress record; with withGame false only the settings byte 10 is rebuilt and
	 * bytes 0-9 keep their last values.
	 */
	public void saveProgress(boolean withGame)
	{
		int leftTime;

		if (withGame)
		{
			// When the deadline has passed, a fresh time is computed: level 3, timeLimit 80,
			// difficulty 1 gives 4 * 15 + 20 * 1 = 80.
			if ( (leftTime = (int) (endTime - (System.currentTimeMillis() / 1000))) < 0
				&& level != 0)
			{
				leftTime = (level + 1) * 15;
				leftTime += (timeLimit / 4) * difficulty;
			}

			//level,lines,score,timeleft
			saveData[0] = (byte) level;
			saveData[1] = (byte) (level >>> 8);
			saveData[2] = (byte) lines;
			saveData[3] = (byte) (lines >>> 8);
			saveData[4] = (byte) this.score;
			saveData[5] = (byte) (this.score >>> 8);
			saveData[6] = (byte) (this.score >>> 16);
			// Time left is kept in three bytes, little-endian like the other fields.
			saveData[7] = (byte) leftTime;
			saveData[8] = (byte) (leftTime >>> 8);
			saveData[9] = (byte) (leftTime >>> 16);

		}
		saveData[10] = 0;

		// Flags: bits 0-1 volume / 33, bit 4 vibration, bit 8 difficulty 1, bit 16 difficulty -1,
		// bit 32 levelComplete; e.g. volume 66 with vibration gives 2 | 4 = 6.
		saveData[10] = (byte) (volume / 33);
		if (vibrationEnabled)
		{
			saveData[10] = (byte) (saveData[10] | 4);
		}
		if (difficulty == 1)
		{
			saveData[10] = (byte) (saveData[10] | 8);
		}
		else if (difficulty == -1)
		{
			saveData[10] = (byte) (saveData[10] | 16);
		}
		if (levelComplete)
		{
			saveData[10] = (byte) (saveData[10] | 32);
		}

		try
		{
			recordStore = RecordStore.openRecordStore("scarabsDB", true);
			// Record 1 is overwritten when the store has records, otherwise it is created as the
			// first record.
			if (recordStore.getNumRecords() > 0)
			{
				recordStore.setRecord(1, saveData, 0, 11);
			}
			else
			{
				recordStore.addRecord(saveData, 0, 11);
			}
			recordStore.closeRecordStore();

		}
		catch (Exception e)
		{
			System.out.println("cant write into rs : " + e);
		}
	}

	/**
	 * Fills the caller's array with five scores (it needs room for five) and returns the five
	 * 6-byte names from records 1 to 5; on failure HIGHSCORES is marked inactive and the names
	 * stay null.
	 */
	public String[] loadHighScores(int[] highScore)
	//highscore hud
	{
		String[] names = new String[5];
		try
		{
			recordStore = RecordStore.openRecordStore("SscoresDB", true);
			byte[] buff = recordStore.getRecord(1);
			names[0] = new String(buff, 0, 6);
			// Score is three little-endian bytes at offsets 6-8; each byte is masked so sign
			// extension cannot leak into higher bits.
			highScore[0] = (buff[6] & 0xFF) | ( (buff[7] << 8) & 0xFF00) | ( (buff[8] << 16) & 0xFF0000);
			buff = recordStore.getRecord(2);
			names[1] = new String(buff, 0, 6);
			highScore[1] = (buff[6] & 0xFF) | ( (buff[7] << 8) & 0xFF00) | ( (buff[8] << 16) & 0xFF0000);
			buff = recordStore.getRecord(3);
			names[2] = new String(buff, 0, 6);
			highScore[2] = (buff[6] & 0xFF) | ( (buff[7] << 8) & 0xFF00) | ( (buff[8] << 16) & 0xFF0000);
			buff = recordStore.getRecord(4);
			names[3] = new String(buff, 0, 6);
			highScore[3] = (buff[6] & 0xFF) | ( (buff[7] << 8) & 0xFF00) | ( (buff[8] << 16) & 0xFF0000);
			buff = recordStore.getRecord(5);
			names[4] = new String(buff, 0, 6);
			highScore[4] = (buff[6] & 0xFF) | ( (buff[7] << 8) & 0xFF00) | ( (buff[8] << 16) & 0xFF0000);
			recordStore.closeRecordStore();
		}
		catch (Exception e)
		{
			System.out.println("cant open scores recordStore " + e);
			mainMenu[2] = "*HIGHSCORES";
		}
		
		return names;
	}

	/**
	 * Inserts the current score and nameChars into the five-entry table at the first slot it
	 * beats, pushing lower entries down and dropping the last; a score of 0 or less is never
	 * stored.
	 */
	public void saveHighScore()
	{
		if (score <= 0)
		{
			return;
		}
		int rank = -1;
		int[] scores = new int[5];
		byte[][] buff = new byte[14][5];

		try
		{
			recordStore = RecordStore.openRecordStore("SscoresDB", true);
			buff[0] = recordStore.getRecord(1);
			scores[0] = ( (buff[0][6] & 0xFF) | ( (buff[0][7] << 8) & 0xFF00) | ( (buff[0][8] << 16) & 0xFF0000));
			buff[1] = recordStore.getRecord(2);
			scores[1] = ( (buff[1][6] & 0xFF) | ( (buff[1][7] << 8) & 0xFF00) | ( (buff[1][8] << 16) & 0xFF0000));
			buff[2] = recordStore.getRecord(3);
			scores[2] = ( (buff[2][6] & 0xFF) | ( (buff[2][7] << 8) & 0xFF00) | ( (buff[2][8] << 16) & 0xFF0000));
			buff[3] = recordStore.getRecord(4);
			scores[3] = ( (buff[3][6] & 0xFF) | ( (buff[3][7] << 8) & 0xFF00) | ( (buff[3][8] << 16) & 0xFF0000));
			buff[4] = recordStore.getRecord(5);
			scores[4] = ( (buff[4][6] & 0xFF) | ( (buff[4][7] << 8) & 0xFF00) | ( (buff[4][8] << 16) & 0xFF0000));

			// Scanning from slot 4 up leaves rank at the smallest index the score beats, e.g.
			// scores 90, 70, 50, 30, 10 and score 60 give rank 2.
			for (int i = 4; i >= 0; i--)
			{
				if (score > scores[i])
				{
					rank = i;
				}
			}
			if (rank != -1)
			{
				// Copies from the bottom up (3 into 4, then 2 into 3 and so on) so each entry
				// moves before its slot is overwritten; the slot at rank is then overwritten with
				// the new entry.
				for (int i = 4; i > rank - 1; i--)
				{
					System.arraycopy(buff[i - 1], 0, buff[i],
									 0, 14);
					if (i - 1 == 0)
					{
						break;
					}
				}
				buff[rank][0] = (byte) nameChars[0];
				buff[rank][1] = (byte) nameChars[1];
				buff[rank][2] = (byte) nameChars[2];
				buff[rank][3] = (byte) nameChars[3];
				buff[rank][4] = (byte) nameChars[4];
				buff[rank][5] = (byte) nameChars[5];
				buff[rank][6] = (byte) score;
				buff[rank][7] = (byte) (score >>> 8);
				buff[rank][8] = (byte) (score >>> 16);

				// Only records from rank down to 5 changed, so only those are written back.
				for (int j = rank; j < 5; j++)
				{
					recordStore.setRecord(j + 1, buff[j],
										  0, 14);
				}
				mainMenu[2] = " HIGHSCORES";
			} //updating highscores
			recordStore.closeRecordStore();
		}
		catch (Exception e)
		{
			System.out.println("cant open scores recordStore for updation" + e);
			mainMenu[2] = "*HIGHSCORES";
		}

	}

	/**
	 * Turns raw key codes into pendingKey values for the current state; code -7 in any state of 10
	 * or more pauses the game just as hideNotify does.
	 */
	public void keyPressed(int keyCode)
	{
		if (keyCode == -7 && state >= 10)
		{
			try{
				players[3].stop();
				players[0].stop();
			}catch(MediaException e){
				e.printStackTrace();
			}
			if (state >= 13)
			{
				saveProgress(true);
			}
			menuItems = pauseMenu;
			menuScreen = 1;
			selectedItem=0;
			savedState=state;
			state = 1;
			pauseTime = System.currentTimeMillis();
				
			resumeAvailable=true;
		}
		else if (state == 1) //menu state
		{
			// In menus, -1 or 2 steps up, -2 or 8 steps down and -5 or 5 fires, matching the
			// values updateMenu adds to selectedItem.
			if (keyCode == -1 || keyCode == KEY_NUM2)
			{
				pendingKey = -1;
			}
			else if (keyCode == -2 || keyCode == KEY_NUM8)
			{
				pendingKey = 1;
			}
			else if (keyCode == -5 || keyCode == KEY_NUM5)
			{
				pendingKey = -5;
			}
		}
		else if (state == 6 || state == 7 || state == 2)
		{
			if (keyCode == -3 || keyCode == KEY_NUM4)
			{
				pendingKey = -1;
			}
			else if (keyCode == -4 || keyCode == KEY_NUM6)
			{
				pendingKey = 1;
			}
			else if (keyCode == -5 || keyCode == KEY_NUM5)
			{
				pendingKey = -5;
				keyRepeatTime = System.currentTimeMillis() + 300L;
			}
		}
		else if (state == 16)
		{
			// On the board screen the whole key-state bitmask is stored, so updateGame can test
			// the FIRE_PRESSED and direction bits.
			pendingKey = getKeyStates();

		}

	}

	/**
	 * Name entry by multi-tap on keys 2 to 9: a first press appends the key's first letter, and
	 * pressing the same key again within timeout rewrites that character with the next letter and
	 * then the digit itself before cycling.
	 */
	public void keyReleased(int keyCode)
	{
		if (enteringName)
		{
			if (keyCode > KEY_NUM1 && keyCode <= KEY_NUM9)
			{
				// A repeat steps back one position so the rewrite below replaces the last
				// character instead of adding one.
				if (lastKey == keyCode && nameKeyTime > System.currentTimeMillis() && nameIndex > 0)
				{
					nameIndex--;

					nameRepeatIndex++;
					nameKeyTime = System.currentTimeMillis() + timeout;
					lastKey = keyCode;
					switch (keyCode)
					{
						case KEY_NUM8:
							if (nameRepeatIndex < 3)
							{
								// Key 8 cycles T, U, V (84 + 0..2), then '8', then back to T.
								nameChars[nameIndex] = (char) (84 + nameRepeatIndex);
								nameIndex++;
							}
							else if (nameRepeatIndex == 3)
							{
								nameChars[nameIndex] = (char) keyCode;
								nameIndex++;
							}
							else
							{
								nameRepeatIndex = 0;

								nameChars[nameIndex] = 'T';
								nameIndex++;
							}
							break;
						case KEY_NUM7:
							if (nameRepeatIndex < 4)
							{
								// Key 7 has four letters: 15 + 55 + 2 * 5 = 80 gives P, Q, R, S,
								// then '7'.
								nameChars[nameIndex] = (char) (15 + lastKey + 2 * (lastKey - KEY_NUM2) + nameRepeatIndex);
								nameIndex++;
							}
							else if (nameRepeatIndex == 4)
							{
								nameChars[nameIndex] = (char) keyCode;
								nameIndex++;
							}
							else
							{
								nameRepeatIndex = 0;
								nameChars[nameIndex] = (char) (15 + lastKey + 2 * (lastKey - KEY_NUM2));
								nameIndex++;
							}
							break;
						case KEY_NUM9:
							if (nameRepeatIndex < 4)
							{
								nameChars[nameIndex] = (char) (87 + nameRepeatIndex);
								nameIndex++;
							}
							else if (nameRepeatIndex == 4)
							{
								nameChars[nameIndex] = (char) keyCode;
								nameIndex++;
							}
							else
							{
								nameRepeatIndex = 0;
								nameChars[nameIndex] = 'W';
								nameIndex++;
							}
							break;
						default:
							if (nameRepeatIndex < 3)
							{
								nameChars[nameIndex] = (char) (15 + lastKey + 2 * (lastKey - KEY_NUM2) + nameRepeatIndex);
								nameIndex++;
							}
							else if (nameRepeatIndex == 3)
							{
								nameChars[nameIndex] = (char) keyCode;
								nameIndex++;
							}
							else
							{
								nameRepeatIndex = 0;
								nameChars[nameIndex] = (char) (15 + lastKey + 2 * (lastKey - KEY_NUM2));
								nameIndex++;
							}
							break;
					}
				}

				else if (nameIndex < maxNameLength)
				{
					nameRepeatIndex = 0;
					nameKeyTime = System.currentTimeMillis() + timeout;
					lastKey = keyCode;

					switch (keyCode)
					{
						case KEY_NUM8:
							nameChars[nameIndex] = 'T';
							nameIndex++;
							break;
						case KEY_NUM9:
							nameChars[nameIndex] = 'W';
							nameIndex++;
							break;

						case KEY_NUM1:
							nameChars[nameIndex] = '-';
							nameIndex++;
							break;
						default:
							// Key 2 gives 15 + 50 + 0 = 65 ('A') and key 3 gives 15 + 51 + 2 = 68
							// ('D'); repeats add nameRepeatIndex, so 2 pressed twice yields 'B'.
							nameChars[nameIndex] = (char) (15 + keyCode + 2 * (keyCode - KEY_NUM2));
							nameIndex++;
							break;
					}
				}
			}
			else if ( (keyCode == -8 || keyCode == -6) && nameIndex > 0)
			{
				// Deletes the last character and expires the multi-tap window so the next key
				// starts a fresh character.
				nameIndex--;
				nameChars[nameIndex] = ' ';
				nameKeyTime = System.currentTimeMillis();
			}
			else if (keyCode == -4)
			{
				// Expires the multi-tap window, letting the same key start a new character.
				nameKeyTime = System.currentTimeMillis();
			}
			else if ( (keyCode == -5 || keyCode == -7) && nameIndex >= 1)
			{
				// Entry ends only with at least one character.
				enteringName = false;
			}
		}
	}

	/**
	 * Creates and realizes the players once, then applies volume to players 0 to 3, or stops all
	 * four when volume is 0; each menu volume change comes through here.
	 */
	private void initSounds()
	{

		if (players == null)
		{

			players = new Player[4 + 2];
			InputStream is;
			for (int i = 0; i < players.length; i++)
			{
				try
				{
					is = getClass().getResourceAsStream(soundFiles[i]);
					if (soundFiles[i].endsWith(midiExtension))
					{
						players[i] = Manager.createPlayer(is, "audio/midi");
					}
					else
					{
						players[i] = Manager.createPlayer(is, mediaType);
					}
					players[i].realize();
				}
				catch (Exception e)
				{
					System.out.println(" " + e.getMessage());
				}
			}
			// A loop count of -1 repeats players[0] until stopped.
			players[0].setLoopCount(-1);
		}

		if (volume > 0)
		{
			VolumeControl com;
			com = (VolumeControl) players[0].getControl("VolumeControl");
			com.setLevel(volume);
			com = (VolumeControl) players[0].getControl("VolumeControl");
			com.setLevel(volume);
			com = (VolumeControl) players[1].getControl("VolumeControl");
			com.setLevel(volume);
			com = (VolumeControl) players[2].getControl("VolumeControl");
			com.setLevel(volume);
			com = (VolumeControl) players[3].getControl("VolumeControl");
			com.setLevel(volume);
		}
		else
			try
			{
				players[0].stop();
				players[1].stop();
				players[2].stop();
				players[3].stop();

			}
			catch (MediaException e)
			{

				e.printStackTrace();
			}
	}

	//members that the game loop (GameTask) reads and sets

	static int[] getPiecePoints(ScarabGame game)
	{
		return game.piecePoints;
	}

	static boolean isResumeAvailable(ScarabGame game)
	{
		return game.resumeAvailable;
	}

	static boolean isLevelComplete(ScarabGame game)
	{
		return game.levelComplete;
	}

	static int getLevel(ScarabGame game)
	{
		return game.level;
	}

	static int getLines(ScarabGame game)
	{
		return game.lines;
	}

	static int getScore(ScarabGame game)
	{
		return game.score;
	}

	static boolean isVibrationEnabled(ScarabGame game)
	{
		return game.vibrationEnabled;
	}

	static boolean isNewGameRequested(ScarabGame game)
	{
		return game.newGameRequested;
	}

	static boolean isDifficultyChangeRequested(ScarabGame game)
	{
		return game.difficultyChangeRequested;
	}

	static int getTimeLimit(ScarabGame game)
	{
		return game.timeLimit;
	}

	static int getEndTime(ScarabGame game)
	{
		return game.endTime;
	}

	static int getState(ScarabGame game)
	{
		return game.state;
	}

	static int getColorCount(ScarabGame game)
	{
		return game.colorCount;
	}

	static int getDifficulty(ScarabGame game)
	{
		return game.difficulty;
	}

	static int getVolume(ScarabGame game)
	{
		return game.volume;
	}

	static BappaMorya160 getMidlet(ScarabGame game)
	{
		return game.midlet;
	}

	static String[] getMainMenu(ScarabGame game)
	{
		return game.mainMenu;
	}

	static String[] getContinueMenu(ScarabGame game)
	{
		return game.continueMenu;
	}

	static TiledLayer getBoard(ScarabGame game)
	{
		return game.board;
	}

	static Sprite getBackgroundSprite(ScarabGame game)
	{
		return game.backgroundSprite;
	}

	static Sprite getCursorSprite(ScarabGame game)
	{
		return game.cursorSprite;
	}

	static Sprite getArrowSprite(ScarabGame game)
	{
		return game.arrowSprite;
	}

	static Sprite getTitleSprite(ScarabGame game)
	{
		return game.titleSprite;
	}

	static Sprite getMessageSprite(ScarabGame game)
	{
		return game.messageSprite;
	}

	static int[][][] getCellPositions(ScarabGame game)
	{
		return game.cellPositions;
	}

	static int getOffsetX(ScarabGame game)
	{
		return game.offsetX;
	}

	static int getOffsetY(ScarabGame game)
	{
		return game.offsetY;
	}

	static int getScrollOffset(ScarabGame game)
	{
		return game.scrollOffset;
	}

	static int getWinValue(ScarabGame game)
	{
		return game.winValue;
	}

	static int getScreenWidth(ScarabGame game)
	{
		return game.screenWidth;
	}

	static int getScreenHeight(ScarabGame game)
	{
		return game.screenHeight;
	}

	static int getCursorX(ScarabGame game)
	{
		return game.cursorX;
	}

	static int getCursorY(ScarabGame game)
	{
		return game.cursorY;
	}

	static int getEmptyX(ScarabGame game)
	{
		return game.emptyX;
	}

	static int getEmptyY(ScarabGame game)
	{
		return game.emptyY;
	}

	static int getWinLine(ScarabGame game)
	{
		return game.winLine;
	}

	static boolean isWinHorizontal(ScarabGame game)
	{
		return game.winHorizontal;
	}

	static int[] getShiftFrames(ScarabGame game)
	{
		// Returns the field's own array, so writes through it change the state that finishSlide
		// reads.
		return game.shiftFrames;
	}

	static int[][] getShiftBuffer(ScarabGame game)
	{
		return game.shiftBuffer;
	}

	static Graphics getDrawGraphics(ScarabGame game)
	{
		return game.drawGraphics;
	}

	static boolean isRunning(ScarabGame game)
	{
		return game.running;
	}

	static Random getRandom(ScarabGame game)
	{
		return game.random;
	}

	static Font getPlainFont(ScarabGame game)
	{
		return game.plainFont;
	}

	static Font getBoldFont(ScarabGame game)
	{
		return game.boldFont;
	}

	static Font getBoldUnderlineFont(ScarabGame game)
	{
		return game.boldUnderlineFont;
	}

	static Font getLargeFont(ScarabGame game)
	{
		return game.largeFont;
	}

	static byte[] getSaveData(ScarabGame game)
	{
		return game.saveData;
	}

	static int getPendingKey(ScarabGame game)
	{
		return game.pendingKey;
	}

	static boolean isEnteringName(ScarabGame game)
	{
		return game.enteringName;
	}

	static char[] getNameChars(ScarabGame game)
	{
		return game.nameChars;
	}

	static int getNameIndex(ScarabGame game)
	{
		return game.nameIndex;
	}

	static Player[] getPlayers(ScarabGame game)
	{
		return game.players;
	}

	/**
	 * Despite the name, the passed value is stored as given.
	 */
	static void clearResumeAvailable(ScarabGame game, boolean value)
	{
		game.resumeAvailable = value;
	}

	static void setLevelComplete(ScarabGame game, boolean value)
	{
		game.levelComplete = value;
	}

	static void setLevel(ScarabGame game, int value)
	{
		game.level = value;
	}

	static void setLines(ScarabGame game, int value)
	{
		game.lines = value;
	}

	static void setScore(ScarabGame game, int value)
	{
		game.score = value;
	}

	static void addScore(ScarabGame game, int value)
	{
		game.score += value;
	}

	static void setTimeLimit(ScarabGame game, int value)
	{
		game.timeLimit = value;
	}

	static void addTimeLimit(ScarabGame game, int value)
	{
		game.timeLimit += value;
	}

	static void setEndTime(ScarabGame game, int value)
	{
		game.endTime = value;
	}

	static void setState(ScarabGame game, int value)
	{
		game.state = value;
	}

	static void resetColorCount(ScarabGame game, int value)
	{
		game.colorCount = value;
	}

	static void setMenuItems(ScarabGame game, String[] value)
	{
		game.menuItems = value;
	}

	/**
	 * Adds to the current offset; resetScroll replaces it.
	 */
	static void advanceScroll(ScarabGame game, int value)
	{
		game.scrollOffset += value;
	}

	static void resetScroll(ScarabGame game, int value)
	{
		game.scrollOffset = value;
	}

	static void clearPendingKey(ScarabGame game, int value)
	{
		game.pendingKey = value;
	}

	static void setEnteringName(ScarabGame game, boolean value)
	{
		game.enteringName = value;
	}

	static void clearNameIndex(ScarabGame game, int value)
	{
		game.nameIndex = value;
	}

	static void incrementLevel(ScarabGame game)
	{
		game.level++;
	}

	static void incrementLines(ScarabGame game)
	{
		game.lines++;
	}

	static void drawTextAt(ScarabGame game, String text, int x, int y, boolean reversed, boolean inactive)
	{
		game.drawText(text, x, y, reversed, inactive);
	}

	static void redrawHud(ScarabGame game)
	{
		// Besides redrawing, updateHud sets state to 16.
		game.updateHud();
	}
}
