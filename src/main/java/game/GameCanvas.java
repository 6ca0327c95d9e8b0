package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import z.playw.AnimalCircus.Mid;

public final class GameCanvas extends Canvas {

	// ===================================
	public Dialog dialog = null;
	// ===================================
	public static int animCount = 0;
	// ===================================
	public static byte pageIndex = 0;
	public static byte panelGroup = 0;
	public static byte type = 0;
	public static byte stage = 0;
	public int offset;
	public int offsetResult;
	public long offsetStartTime;
	public static byte overlayCount = 0;
	public static byte menuPage = 0;
	public static byte preMenuPage = 0;
	public static Image logo;
	public static int logoX;
	public static int logoY;
	public static int logoH;
	public static int logoW = 126;
	public static long stageStartTime;
	public static int sceneIndex = 0;
	public static String[] textStrings;
	public static KeyInput input = new KeyInput("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");
	public static BitmapFont font;
	public static Image bg2;
	// ===================================
	public static Animation ladning;
	public static Animation softAnim;
	public static Animation animModel;
	// ===================================
	public static Image mapBgScaled;
	public static Image mapBgScaled2;
	public static Image mapBgScaled3;
	public static Image mapBgScaled4;
	public static Image imgShadow;
	public static Image imgShadow2;
	// ===================================
	public Animation mapAnim;
	public Animation panelAnim;
	public Animation subAnim;
	public static Animation animNumber;
	public static Animation scoreBgAnim;
	// half height of the score table
	public int offsetY;
	public Image scoreCanvas1;
	public Image scoreCanvas2;
	// ===================================
	public static int loadIndex = 0;
	public static int loadTotal = 0;
	public static boolean pending = false;
	public static int curIndexRand = 0;
	public static int tipVariant = 0;
	// first text index of the loading tips for each loading icon
	public static final int[] languages = { 59, 65, 61, 57, 63 };
	public static byte softkeyID = 0;
	public static short[][] menuTables = { { 7, 10, 8, 11, 12, 13 }, { 15, 14 }, { 17, 18 }, Mid.sequence, { 19, 20 }, { 23, 24 }, { 21, 22 }, { 29, 46, 17, 11, 30 } };
	public short[] menuItems;
	// stack of previous menus, 10 bytes per entry
	public byte[] menuHistory = new byte[100];
	public int historyTop = -1;
	public int[] listBounds = new int[4];
	private int tallyBig = 0;
	private int tallySmall = 0;
	private int tallyBonus = 0;
	private int tallyTime = 0;
	private int tallyTotal = 0;
	public static boolean showRecord;
	public int[] rowOffsets = new int[7];
	public int savedProgress = -1;
	public int saveReserved = -1;
	private LevelScene curScene;
	private long startTime = 0L;
	public boolean mapExist = false;
	public boolean isResultExist = false;
	public boolean isMapExist = false;
	public static boolean isShowHint = true;
	// saved clip
	public static int x0 = 0;
	public static int y0 = 0;
	public static int w0 = 0;
	public static int h0 = 0;
	public static byte[] indexAuto = { 5, 1, 2, 3, 4 };
	public static byte[] cSlot;
	public static byte unlockedCount;
	public static Score[] scoreBook;
	public static Score scoreData;
	// ===================================
	// list view
	private int arrowSpace = 10;
	private int arrowMargin = 2;
	private int arrowSize = arrowSpace - (arrowMargin << 1);
	private int hintHeight = 12;
	private int listType;
	private int listX;
	private int listY;
	private int listW;
	private int visibleHeight;
	private int[] sizeList;
	private int overH;
	private int margin2;
	private short[] extras;
	private int align;
	private int viewID = -1;
	private long subTime0;
	private boolean showFocus;
	private int focusID;
	private int start;
	private int end;
	private int scrollBarStartPosition = -1;
	// ===================================
	public static int offsetX;
	public static int introSpeed;
	public static long resultStartTime;
	public static int fadeOffset;
	public static int slideOffset;
	public static int slideDistance;
	public static int slideIndex;
	public static int slideSpeed;
	public static int slideShift;
	public static boolean showBounce;
	public static boolean needToRunMiddle;
	public static int waveFrame;
	public static final int[][] waveTable;
	public static long time;
	public static final byte[][] route;
	public static int mapScrollX;
	public static int mapScrollY;
	public static int vtnLevel;
	public static int[] cloudX;
	public static int[] cloudY;
	public static final int[] cloudSpeedX;
	public static final int[] cloudSpeedY;
	public int cheatIndex = 0;
	public boolean cheatActive = false;
	public char[] cheatCode = { '9', '7', '1', '0', '3' };
	public static boolean running;
	public static boolean updated;
	public static long totalTime;
	public static long lastTime;
	public static int accumulator;
	public static long picPlayTime;
	public static final short[][] mapPoints;

	static {
		byte[] sequence = { 1, 1, 2, 2, 3, 3, 1, 2, 3, 2, 1, 2, 3, 3, 1, 1, 2, 3, 2, 1, 2, 3, 0, 0, 0 };
		cSlot = new byte[] { -11, 10, -12, 10, -16, 0, -15, 3, 7, 1 };
		unlockedCount = 1;
		scoreBook = new Score[25];
		offsetX = 0;
		introSpeed = 0;
		resultStartTime = 0L;
		fadeOffset = 0;
		slideOffset = 0;
		slideDistance = 0;
		slideIndex = 0;
		slideSpeed = 0;
		slideShift = 0;
		needToRunMiddle = false;
		waveTable = new int[][] { { 0, -15, -20, -15, 0, 15, 20, 15 }, { 0, -13, -18, -13, 0, 13, 18, 13 }, { 0, -10, -15, -10, 0, 10, 15, 10 }, { 0, -7, -13, -7, 0, 7, 13, 7 }, { 0, -5, -10, -5, 0, 5, 10, 5 },
				{ 0, -4, -8, -4, 0, 4, 8, 4 }, { 0, -1, -2, -1, 0, 1, 2, 1 }, { 0, -1, -1, -1, 0, 1, 1, 1 } };
		time = 0L;
		route = new byte[][] { { 2, 1 }, { 0, 1 }, { 3, 1 }, { 1, 1 }, { 3, 2 }, { 4, 1 }, { 0, 2 }, { 2, 2 }, { 0, 3 }, { 1, 2 }, { 3, 3 }, { 4, 2 }, { 3, 4 }, { 2, 3 }, { 1, 3 }, { 0, 4 }, { 4, 3 }, { 2, 4 }, { 1, 4 },
				{ 3, 5 }, { 4, 4 }, { 0, 5 }, { 1, 5 }, { 2, 5 }, { 4, 5 } };
		mapScrollX = 0;
		mapScrollY = 0;
		vtnLevel = 0;
		cloudX = new int[] { 100, 150, 220, 50 };
		cloudY = new int[] { 200, 400, 300, 80 };
		cloudSpeedX = new int[] { 2, 1, 3, 4 };
		cloudSpeedY = new int[] { 4, 2, 6, 8 };
		running = false;
		updated = false;
		totalTime = 0L;
		picPlayTime = -1L;
		mapPoints = new short[][] { { 26, 416 }, { 65, 436 }, { 112, 414 }, { 161, 412 }, { 204, 421 }, { 269, 460 }, { 296, 426 }, { 330, 400 }, { 364, 380 }, { 402, 372 }, { 356, 324 }, { 272, 327 },
				{ 182, 308 }, { 133, 280 }, { 140, 232 }, { 103, 199 }, { 72, 155 }, { 66, 106 }, { 107, 140 }, { 170, 185 }, { 264, 186 }, { 306, 193 }, { 340, 207 }, { 370, 218 }, { 402, 208 } };
	}

	public GameCanvas() {
		setFullScreen(true);
		sceneIndex = 0;
		menuPage = 0;
		pageIndex = 0;
		panelGroup = 0;
		savedProgress = -1;
		saveReserved = -1;
	}

	private void setFullScreen(boolean b) {
		super.setFullScreenMode(b);
	}

	private void doImportantActionOnLoading() {
		if (pending) {
			if (loadIndex == 0) {
				startTime = System.currentTimeMillis();
			}
			// keep the last loading screen for at least three seconds
			if (loadIndex == loadTotal && animModel != null && font != null && textStrings != null) {
				while (System.currentTimeMillis() - startTime < 3000L) {
					repaint();
					serviceRepaints();
				}
			}
			getFrameDelta();
			repaint();
			serviceRepaints();
			loadIndex++;
			picPlayTime = System.currentTimeMillis();
			input.release();
		}
	}

	private void loadLevelMsg() {
		// ***************
		pending = true;
		loadTotal = 3;
		loadIndex = 0;
		doImportantActionOnLoading();
		// ***************

		// logo image
		logo = ResourceLoader.getInstance().loadImage("zed.png");
		// Load splash ajo
		ladning = new Animation(ResourceLoader.getInstance().loadBytes("splash.ajo"), 0, 0);

		// set pos logo
		logoH = logo.getHeight();
		logoX = 120 - (logoW >> 1);
		logoY = 216 - (logoH >> 1);
		// ***************
		doImportantActionOnLoading();
		// ***************
		pending = false;
	}

	private static void unLoadLevelMsg() {
		logo = null;
	}

	private void loadLevel() {
		pending = true;
		loadTotal = 7;
		loadIndex = 0;
		mapAnim = new Animation(ResourceLoader.getInstance().loadBytes("mapst.ajo"), 0, 0);
		// ***********
		doImportantActionOnLoading();
		// ***********
		for (int i = 0; i < scoreBook.length; i++) {
			scoreBook[i] = new Score();
		}
		LoadData();
		isShowHint = true;
		String[] fonts = { "f1.pifont" };
		ResourceLoader.getInstance().preload(fonts);
		doImportantActionOnLoading();

		panelAnim = new Animation(ResourceLoader.getInstance().loadBytes("menuBar.ajo"), 0, 0);
		doImportantActionOnLoading();

		doImportantActionOnLoading();

		font = BitmapFont.load(ResourceLoader.getInstance().loadBytes("font_big.pifont"));
		font.charSpacing = 0;
		doImportantActionOnLoading();

		softAnim = new Animation(ResourceLoader.getInstance().loadBytes("softkey.ajo"), 0, 0);
		doImportantActionOnLoading();

		// ***************
		loadIndex = loadTotal;
		doImportantActionOnLoading();
		// ***************
		pending = false;
	}

	private void unloadLevel() {
		SaveData();
		scoreBook = null;
		panelAnim = null;
		font = null;
		mapAnim = null;
		softAnim = null;
		Animation.outCached();
		System.gc();
	}

	private static void unLoadMsg() {
		ladning = null;
		Animation.outCached();
		System.gc();
	}

	private void loadMiddleMenu() {
		if (mapExist) {
			return;
		}
		// ***************
		// ** init info
		curIndexRand = LevelScene.randomRange(0, 4);
		tipVariant = LevelScene.randomRange(0, 1);
		// ***************
		pending = true;
		loadTotal = 5;
		loadIndex = 0;
		doImportantActionOnLoading();
		// ***************
		// ** load manage resource for music
		String[] t = { "m_bg.png", "m_title.mid", "sfx_menu_scroll.mid", "sfx_menu_confirm.mid", "sfx_bonus.mid" };
		ResourceLoader.getInstance().preload(t);
		doImportantActionOnLoading();
		// **************
		// Menu music
		SoundManager.getInstance();
		SoundManager.load("m_title.mid", SoundManager.TRACK_FIRST);
		ResourceLoader.getInstance().release("m_title.mid");
		// Menu select
		SoundManager.getInstance();
		SoundManager.load("sfx_menu_scroll.mid", SoundManager.TRACK_LOOPING);
		ResourceLoader.getInstance().release("sfx_menu_scroll.mid");
		// Select key OK
		SoundManager.getInstance();
		SoundManager.load("sfx_menu_confirm.mid", SoundManager.TRACK_ONCE);
		ResourceLoader.getInstance().release("sfx_menu_confirm.mid");
		// Bonus point
		SoundManager.getInstance();
		SoundManager.load("sfx_bonus.mid", SoundManager.TRACK_MUSIC);
		ResourceLoader.getInstance().release("sfx_bonus.mid");
		// ***************
		doImportantActionOnLoading();
		// ***************
		if (bg2 == null)
			bg2 = ResourceLoader.getInstance().loadImage("m_bg.png");
		ResourceLoader.getInstance().release("m_bg.png");
		doImportantActionOnLoading();
		// ***************
		subAnim = new Animation(ResourceLoader.getInstance().loadBytes("menuMankey.ajo"), 0, 0);
		doImportantActionOnLoading();
		// ***************
		vtnLevel = 0;
		// ***************

		loadIndex = loadTotal;
		doImportantActionOnLoading();
		mapExist = true;
		pending = false;
	}

	private void unLoadMiddleMenu() {
		if (Mid.soundFlagSet) {
			SoundManager.getInstance();
			SoundManager.stopPlayer();
		}
		bg2 = null;
		subAnim = null;
		Animation.outCached();
		mapExist = false;
	}

	private void loadMap() {
		if (isMapExist) {
			return;
		}
		// ***************
		curIndexRand = LevelScene.randomRange(0, 4);
		tipVariant = LevelScene.randomRange(0, 1);
		pending = true;
		loadTotal = 4;
		loadIndex = 0;
		// ***************
		// ** load icon
		animModel = new Animation(ResourceLoader.getInstance().loadBytes("bigicon.ajo"), 0, 0);
		doImportantActionOnLoading();
		// ***************
		// ** load map data
		mapBgScaled = ResourceLoader.getInstance().loadImage("map_1.png");
		mapBgScaled2 = ResourceLoader.getInstance().loadImage("map_2.png");
		doImportantActionOnLoading();
		// ***************
		// ** load clouds
		mapBgScaled3 = ResourceLoader.getInstance().loadImage("map_3.png");
		mapBgScaled4 = ResourceLoader.getInstance().loadImage("map_4.png");
		imgShadow = ResourceLoader.getInstance().loadImage("TestCloud.png");
		imgShadow2 = ResourceLoader.getInstance().loadImage("TestCloud2.png");
		doImportantActionOnLoading();
		// ***************
		clipOffset();

		loadIndex = loadTotal;
		doImportantActionOnLoading();
		isMapExist = true;
		pending = false;
	}

	private void loadResult() {
		if (isResultExist) {
			return;
		}
		// **************
		// Init value
		curIndexRand = LevelScene.randomRange(0, 4);
		tipVariant = LevelScene.randomRange(0, 1);
		// ***************
		pending = true;
		loadTotal = 7;
		loadIndex = 0;
		doImportantActionOnLoading();
		// ***************
		// ** init manage resource music
		String[] t = { "sfx_bonus.mid" };
		ResourceLoader.getInstance().preload(t);
		doImportantActionOnLoading();
		// *******
		// Bonus point
		SoundManager.getInstance();
		SoundManager.load("sfx_bonus.mid", SoundManager.TRACK_MUSIC);
		ResourceLoader.getInstance().release("sfx_bonus.mid");
		doImportantActionOnLoading();
		// ***************
		// ** load icon
		animNumber = new Animation(ResourceLoader.getInstance().loadBytes("UI.ajo"), 0, 0);
		doImportantActionOnLoading();
		// ***************
		// ** load score background
		scoreBgAnim = new Animation(ResourceLoader.getInstance().loadBytes("SBG.ajo"), 0, 0);
		doImportantActionOnLoading();
		// ***************
		createScenes(route[vtnLevel]);
		// ******************
		curScene.loadLevel(vtnLevel, this);
		doImportantActionOnLoading();
		// ***************
		scoreCanvas1 = ResourceLoader.getInstance().loadImage("ScoreTableTop.png");
		scoreCanvas2 = ResourceLoader.getInstance().loadImage("ScoreTableBottom.png");
		// ***************
		loadIndex = loadTotal;
		doImportantActionOnLoading();
		isResultExist = true;
		pending = false;
	}

	private void unloadResult() {
		if (Mid.soundFlagSet) {
			SoundManager.getInstance();
			SoundManager.stopPlayer();
		}
		LevelScene.mode = -1;
		curScene.unload();
		curScene = null;
		animNumber = null;
		scoreBgAnim = null;
		scoreCanvas1 = null;
		scoreCanvas2 = null;
		System.gc();
		isResultExist = false;
		Animation.outCached();
	}

	private void unloadMap() {
		mapBgScaled = null;
		mapBgScaled2 = null;
		mapBgScaled3 = null;
		mapBgScaled4 = null;
		imgShadow = null;
		imgShadow2 = null;
		Animation.outCached();
		System.gc();
		isMapExist = false;
	}

	private static void loadLanguage(int language) {
		Mid.languageIndex = language;
		Mid.saveSettings();
		textStrings = loadMessages("lang" + Mid.languageCodes[Mid.languageIndex] + ".dat");

		// put the web address in place of its placeholder
		if (Mid.gmgUrl != null && !Mid.gmgUrl.equals("")) {

			int par = textStrings[36].indexOf("$MGINFOURL");

			textStrings[36] = textStrings[36].substring(0, par)
					+ " "
					+ Mid.gmgUrl.substring(0, 14).toUpperCase()
					+ " "
					+ Mid.gmgUrl.substring(14).toUpperCase();

		}

	}

	private static String[] loadMessages(String path) {
		String msg[] = null;
		try {

			byte msgBytes[] = ResourceLoader.getInstance().loadBytes(path);

			Vector v = new Vector();

			ByteArrayInputStream is = new ByteArrayInputStream(msgBytes);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			int ch;
			while ((ch = is.read()) != -1) {
				if (ch != '\n')
					bos.write(ch);
				if (ch == '\n') {
					byte b[] = bos.toByteArray();
					String s = new String(b, "UTF-8");
					v.addElement(s);
					bos.reset();
				}
			}
			if (bos.size() > 0) {
				v.addElement(new String(bos.toByteArray(), "UTF-8"));
			}

			String ss;
			msg = new String[v.size()];
			for (int i = 0; i < v.size(); i++) {
				ss = (String) v.elementAt(i);

				msg[i] = replaceAll(ss, "^", "\n");

				if (msg[i].endsWith("\r")) {
					msg[i] = msg[i].substring(0, msg[i].length() - 1);
				}
			}

			return msg;
		} catch (Exception e) {}
		return (null);
	}

	public final void showNotify() {
		Dialog.pendingAction = -1;
		input.release();
		LevelScene.resetEffects();
		viewID = -1;
	}

	public final void hideNotify() {
		if (Mid.soundFlagSet) {
			SoundManager.getInstance();
			SoundManager.stopPlayer();
		}
		autoPause();
		input.release();
		Dialog.pendingAction = -1;
		LevelScene.resetEffects();
		viewID = -1;
	}

	private void autoPause() {
		// // pause
		if (pageIndex == 2 && menuPage == 0 && dialog == null && (!pending)) {
			preMenuPage = menuPage;
			changeMenuListBox((byte) 7, (byte) 1);
			changeDeviceFSM((byte) 2);
			changeSceneOrSub((byte) 1, 0L);
		}
	}

	private void resume() {
		// // resume
		changeSceneOrSub(preMenuPage, 0L);
	}

	public final void paint(Graphics g) {
		long deltaTime = System.currentTimeMillis() - picPlayTime;

		// the canvas was not painted for a while, treat it as hidden
		if (deltaTime > 4000L && picPlayTime != -1L && (!pending)) {
			hideNotify();
		}

		picPlayTime = System.currentTimeMillis();
		if (!running) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 432);
			return;
		}
		if (pending) {
			drawLoading(g);
			return;
		}
		if (dialog != null) {
			dialog.paint(g);
			return;
		}
		switch (pageIndex) {
			case 0:
				g.setColor(0);
				g.fillRect(0, 0, 240, 432);
				if (logo != null)
					g.drawImage(logo, logoX, logoY, 20);
				break;
			case 1:
				if (needToRunMiddle)
					return;
				drawMiddleMenu(g);
				break;
			case 2:
				switch (menuPage) {
					case 0:
						if (curScene.phase != 0)
							curScene.paint(g);
						break;
					case 1:
						if (needToRunMiddle)
							return;
						curScene.paint(g);
						drawDarkOverlay(g, 0, 0, 240, 432);
						drawMiddleMenu(g);
						break;
					case 2:
					case 3:
						curScene.paint(g);
						drawSoftKeys(g, softkeyID);
						break;
					case 4:
						scoreTable(g);
						drawScoreRows(g, scoreData);
						drawSoftKeys(g, softkeyID);
						break;
					case 5:
						scoreTable(g);
						drawScoreRows(g, scoreData);
						drawSoftKeys(g, softkeyID);
						break;
					case 6:
						scoreTable(g);
						break;
					default:
						break;
				}
				break;
			case 3:
				drawBackground(g);
				g.setClip(0, 0, 240, 432);
				switch (stage) {
					case 0:
						ladning.draw(g, offset, time, 120, offsetX, true);
						break;
					case 1:
						offsetResult = ladning.draw(g, offset, time, 120, offsetX, false);
						break;
					case 2:
						offsetResult = ladning.draw(g, offset, time, 120, offsetX, false);
						break;
					case 3:
						offsetResult = ladning.draw(g, offset, time, 120, offsetX, true);
						if (animCount % 3 != 0)
							font.drawText(g, textStrings[43], 0, 382, 240, 20, 3);
						break;
					case 4:
						ladning.draw(g, offset, time, 120, offsetX, true);
						break;
					case 5:
						offsetResult = ladning.draw(g, offset, time, 120, offsetX, true);
						break;
					default:
						break;
				}
				break;
			case 4:
				drawWorld(g);
				break;
			default:
				break;
		}

		animCount++;
		animCount %= 500;
		if (cheatActive) {
			g.setClip(0, 0, 240, 432);
			g.setColor(16711680);
		}
	}

	private void scoreTable(Graphics g) {
		/* Table */
		int top = 216 - offsetY;
		int bottom = 216 + offsetY;
		g.setColor(2045242);
		g.fillRect(0, top, 240, offsetY << 1);
		g.setColor(151080);
		g.drawLine(0, top, 0, bottom);
		g.drawLine(239, top, 239, bottom);
		g.setColor(14941811);
		g.drawLine(1, top, 1, bottom);
		g.drawLine(238, top, 238, bottom);
		g.setColor(10674722);
		g.drawLine(2, top, 2, bottom);
		g.drawLine(237, top, 237, bottom);
		g.setColor(8371459);
		g.drawLine(3, top, 3, bottom);
		g.drawLine(236, top, 236, bottom);
		g.drawLine(4, top, 4, bottom);
		g.drawLine(235, top, 235, bottom);
		g.drawLine(5, top, 5, bottom);
		g.drawLine(234, top, 234, bottom);
		g.setColor(10674722);
		g.drawLine(6, top, 6, bottom);
		g.drawLine(233, top, 233, bottom);
		g.setColor(5746944);
		g.drawLine(7, top, 7, bottom);
		g.drawLine(232, top, 232, bottom);
		g.setColor(4428032);
		g.drawLine(8, top, 8, bottom);
		g.drawLine(231, top, 231, bottom);
		g.drawLine(9, top, 9, bottom);
		g.drawLine(230, top, 230, bottom);
		g.setColor(221982);
		g.drawLine(10, top, 10, bottom);
		g.drawLine(229, top, 229, bottom);
		g.drawLine(11, top, 11, bottom);
		g.drawLine(228, top, 228, bottom);

		// draw bound image for score table
		g.drawImage(scoreCanvas1, 0, top, 20);
		g.drawImage(scoreCanvas2, 0, bottom, 36);
	}

	private void drawMiddleMenu(Graphics g) {
		// ***************
		// **	draw background
		if (pageIndex != 2) {
			drawBackground(g);
		}
		g.setClip(0, 0, 240, 432);
		// ***************
		// ** draw header
		if (panelGroup == 3) {
			font.drawText(g, Mid.languageKeys[Mid.languageIndex], 0, 3, 240, 20, 3);
		} else if (!isShowHint && panelGroup != 0 && panelGroup != 7) {
			font.drawText(g, textStrings[panelGroup], 0, 3, 240, 20, 3);
		}
		if (panelGroup != 3 && isShowHint) {
			font.drawText(g, textStrings[54], 0, 70, 240, 20, 3);
		}
		g.setClip(0, 0, 240, 432);
		// ***************
		// ** draw menu
		switch (type) {
			case 0:
				drawShiftLeft(g);
				return;
			case 1:
				drawStaticShift(g);
				drawSoftKeys(g, softkeyID);
				return;
			case 2:
				drawShiftRight(g);
				break;
			default:
				break;
		}
	}

	public static void drawBackground(Graphics g) {
		if (bg2 == null) {
			drawGradient(g);
			return;
		}
		clearOverlay(g);
		g.setClip(0, 0, 240, 432); // disable clip
		g.setColor(54, 177, 254);
		g.fillRect(0, 0, 240, 432);
		g.drawImage(bg2, 0, 432 - bg2.getHeight(), 20);
		restoreOverlay(g);
	}

	// saves the current clip
	private static void clearOverlay(Graphics g) {
		x0 = g.getClipX();
		y0 = g.getClipY();
		w0 = g.getClipWidth();
		h0 = g.getClipHeight();
	}

	private static void restoreOverlay(Graphics g) {
		g.setClip(x0, y0, w0, h0);
	}

	public static void drawSoftKeys(Graphics g, int keys) {
		clearOverlay(g);
		g.setClip(0, 0, 240, 432); // disable clip
		font.setFrame(0);
		if ((keys & 1) == 1)
			softAnim.draw(g, 1, time, (softAnim.getWidth(1, 0) >> 1) + 1, 431, true);
		if ((keys & 2) == 2)
		{
			softAnim.draw(g, 2, time, 240 - (softAnim.getWidth(2, 0) >> 1) - 1, 431, true);
		}
		else if ((keys & 2) == 2)
		{
			softAnim.draw(g, 2, time, 240 - (softAnim.getWidth(2, 0) >> 1) - 1, 431, true);
		}
		else if ((keys & 8) == 8)
		{
			softAnim.draw(g, 3, time, 240 - (softAnim.getWidth(3, 0) >> 1) - 1, 431, true);
		}
		// restore clip
		restoreOverlay(g);
	}

	private void drawWorld(Graphics g) {
		g.setClip(0, 0, 240, 432);
		// ** draw map
		g.drawImage(mapBgScaled4, 0 - mapScrollX, 0 - mapScrollY + 66, 20);
		g.drawImage(mapBgScaled3, 0 - mapScrollX, mapBgScaled.getHeight() - mapScrollY + 66, 20);
		g.drawImage(mapBgScaled2, 0 - mapScrollX, mapBgScaled.getHeight() * 2 - mapScrollY + 66, 20);
		g.drawImage(mapBgScaled, 0 - mapScrollX, mapBgScaled.getHeight() * 3 - mapScrollY + 66, 20);
		// **************
		// ** draw level points
		drawMapPoints(g);
		// **************
		// ** draw cloud
		for (int r = 0; r < cloudX.length; r++) {
			g.drawImage(imgShadow2, cloudX[r] - mapScrollX + imgShadow2.getWidth() / 3, cloudY[r] - mapScrollY + imgShadow2.getWidth() / 3 + 66, 20);
			g.drawImage(imgShadow, cloudX[r] - mapScrollX, cloudY[r] - mapScrollY + 66, 20);
		}
		// **************
		// ** draw menu bar
		g.setColor(1909296);
		g.fillRect(0, 0, 240, 67);
		g.setColor(851712);
		g.drawLine(0, 1, 240, 1);
		g.drawLine(0, 65, 240, 65);
		g.setColor(15793920);
		g.drawLine(0, 2, 240, 2);
		g.drawLine(0, 64, 240, 64);
		g.setColor(21352);
		g.drawLine(0, 3, 240, 3);
		g.drawLine(0, 4, 240, 4);
		g.drawLine(0, 63, 240, 63);
		g.drawLine(0, 62, 240, 62);
		// **************
		// ** draw map icon
		int mapIcon_x = (animModel.getWidth(0, 0) >> 1) + 1;
		if (mapIcon_x < 30)
			mapIcon_x = 30;
		animModel.draw(g, route[vtnLevel][0], time, mapIcon_x, 5 + (56 + animModel.getHeight(0, 0) >> 1), true);
		// **************
		// ** draw map content
		int delta = mapIcon_x + ((animModel.getWidth(0, 0) >> 1) + 2);
		if (vtnLevel > unlockedCount - 1) {
			font.drawText(g, textStrings[67], delta, 0, 240 - delta, 56, 3);
		} else {
			font.drawText(g, textStrings[94], delta, 1, 240 - delta, 56, 3);
			font.drawText(g, "" + scoreBook[vtnLevel].bestScore, delta, 40, 240 - delta, 28, 3);
		}
		// **************
		// ** draw softkey
		drawSoftKeys(g, (vtnLevel > unlockedCount - 1) ? 2 : softkeyID);
	}

	private void drawMapPoints(Graphics g) {
		for (int r = 0; r < mapPoints.length; r++) {
			if (r == vtnLevel) {
				drawCurrentPoint(g, mapPoints[r][0] - mapScrollX, mapPoints[r][1] - mapScrollY + 66);
			} else if (r < unlockedCount) {
				drawPointIcon(g, mapPoints[r][0] - mapScrollX, mapPoints[r][1] - mapScrollY + 66, scoreBook[r].rank);
			} else {
				// locked level
				drawPointIcon(g, mapPoints[r][0] - mapScrollX, mapPoints[r][1] - mapScrollY + 66, 4);
			}
		}
	}

	private void drawCurrentPoint(Graphics g, int x, int y) {
		mapAnim.draw(g, 0, System.currentTimeMillis(), x, y, true);
	}

	private void drawPointIcon(Graphics g, int x, int y, int icon) {
		mapAnim.draw(g, indexAuto[icon], System.currentTimeMillis(), x, y, true);
	}

	// counts the shown scores up towards the final values
	private void tallyScore(Score s) {
		if (rowOffsets[0] == 0 && tallyBig < s.tierOnePoints) {
			tallyBig += s.tierOnePoints / 15;
			if (tallyBig >= s.tierOnePoints) {
				tallyBig = s.tierOnePoints;
			}
		}
		if (rowOffsets[1] == 0 && tallySmall < s.tierTwoPoints) {
			tallySmall += s.tierTwoPoints / 15;
			if (tallySmall >= s.tierTwoPoints) {
				tallySmall = s.tierTwoPoints;
			}
		}
		if (rowOffsets[2] == 0 && rowOffsets[3] == 0 && tallyBonus < s.tierThreePoints) {
			tallyBonus += s.tierThreePoints / 15;
			if (tallyBonus >= s.tierThreePoints) {
				tallyBonus = s.tierThreePoints;
			}
		}
		if (rowOffsets[4] == 0 && tallyTime < s.timePoints) {
			tallyTime += s.timePoints / 15;
			if (tallyTime >= s.timePoints) {
				tallyTime = s.timePoints;
			}
		}
		if (tallyBig == s.tierOnePoints && tallySmall == s.tierTwoPoints && tallyBonus == s.tierThreePoints && tallyTime == s.timePoints) {
			overlayCount = 1;
		}
		if (animCount % 2 == 0) {
			for (int i = rowOffsets.length - 1; i > 0; i--) {
				rowOffsets[i] = rowOffsets[i - 1];
			}
		}
		if (rowOffsets[0] < 0) {
			rowOffsets[0] += 40;
		}
		if (rowOffsets[0] > 0) {
			rowOffsets[0] = 0;
		}
	}

	private void drawScoreRows(Graphics g, Score s) {
		g.setClip(0, 0, 240, 432);
		int rowY = scoreCanvas1.getHeight();
		int textX = animNumber.getWidth(0, 0) + 2;
		int rowH = (432 - (scoreCanvas1.getHeight() << 1)) / 9;
		font.setFrame(0);
		font.drawText(g, textStrings[48], 0, rowY, 240, rowH, 3);
		rowY += rowH;
		animNumber.draw(g, 0, time, 14 + rowOffsets[0] + animNumber.getWidth(0, 0) / 2, rowY + (animNumber.getHeight(0, 0) >> 1) + (rowH >> 1), true);
		font.drawText(g, "500X" + s.tierOneCount, 14 + rowOffsets[0] + textX, rowY, 240, rowH, 6);
		if (rowOffsets[0] == 0) {
			font.drawText(g, "" + tallyBig, -14, rowY, 240, rowH, 10);
		}
		rowY += rowH;
		animNumber.draw(g, 1, time, 14 + rowOffsets[1] + animNumber.getWidth(1, 0) / 2, rowY + (animNumber.getHeight(1, 0) >> 1) + (rowH >> 1), true);
		font.drawText(g, "200X" + s.tierTwoCount, 14 + rowOffsets[1] + textX, rowY, 240, rowH, 6);
		if (rowOffsets[1] == 0) {
			font.drawText(g, "" + tallySmall, -14, rowY, 240, rowH, 10);
		}
		rowY += rowH;
		if (curScene.player.bonusItems) {
			animNumber.draw(g, 2, time, 14 + rowOffsets[3] + animNumber.getWidth(2, 0) / 2, rowY + (animNumber.getHeight(2, 0) >> 1) + (rowH >> 1), true);
			font.drawText(g, "500X" + s.tierThreeCount, 14 + rowOffsets[3] + textX, rowY, 240, rowH, 6);
			if (rowOffsets[3] == 0) {
				font.drawText(g, "" + tallyBonus, -14, rowY, 240, rowH, 10);
			}
			rowY += rowH;
		}
		if (curScene.player.timeBonus) {
			animNumber.draw(g, 7, time, 14 + rowOffsets[4] + animNumber.getWidth(7, 0) / 2, rowY + (animNumber.getHeight(7, 0) >> 1) + (rowH >> 1), true);
			font.drawText(g, "20X" + s.elapsedMillis / 1000L, 14 + rowOffsets[4] + textX, rowY, 240, rowH, 6);
			if (rowOffsets[4] == 0) {
				font.drawText(g, "" + tallyTime, -14, rowY, 240, rowH, 10);
			}
			rowY += rowH;
		}
		scoreBgAnim.draw(g, 3, time, rowOffsets[5] + 120, rowY + (scoreBgAnim.getHeight(3, 0) >> 1) + (rowH >> 1), true);
		rowY += rowH;
		font.drawText(g, textStrings[48], 14 + rowOffsets[6], rowY - 15, 240, rowH, 6);
		if (overlayCount == 1) {
			font.drawText(g, "" + s.totalScore, -14, rowY, 240, rowH, 10);
			if (showRecord) {
				if (s.isNewBest) {
					rowY += rowH;
					if (animCount % 5 != 0) {
						font.drawText(g, textStrings[50], 14, rowY - 9, 240, rowH, 6);
					}
					if (s.rank != 0) {
						drawPointIcon(g, 210, rowY + (rowH >> 1) + (mapAnim.getHeight(indexAuto[s.rank], 0) >> 1), s.rank);
					}
				}
				rowY += rowH;
			}
		}
		if (menuPage == 5) {
			font.drawText(g, textStrings[49], 14, rowY - 5, 240, rowH, 6);
			font.drawText(g, "" + tallyTotal, -14, rowY + 9, 240, rowH, 10);
		}
	}

	private void drawLoading(Graphics g) {
		g.setClip(0, 0, 240, 432);
		// ***************
		// **	alternating offset of the progress icons
		int bufferOffset = 10;
		// ***************
		// **	Find ratio
		int ratio = 7 * loadIndex / loadTotal;

		if (mapAnim == null) {
			return;
		}
		drawGradient(g);

		// **************
		// **	draw tip
		if (animModel != null && font != null && textStrings != null) {
			animModel.draw(g, curIndexRand, time, 120, 1 + animModel.getHeight(0, 0), true);
			font.drawText(g, textStrings[languages[curIndexRand] + tipVariant], 4, 1 + animModel.getHeight(0, 0), 232, 412 - mapAnim.getHeight(1, 0) - (1 + animModel.getHeight(0, 0)), 3);
		}
		// **************
		// **	draw progress
		for (int i = 0; i < 7; i++) {
			if (i < ratio)
				drawPointIcon(g, 34 * (i + 1) - 10, 422 + bufferOffset, 1);
			else if (i == ratio)
				drawCurrentPoint(g, 34 * (i + 1) - 10, 422 + bufferOffset);
			else
				drawPointIcon(g, 34 * (i + 1) - 10, 422 + bufferOffset, 4);
			bufferOffset = -bufferOffset;
		}
	}

	private static void drawGradient(Graphics g) {
		clearOverlay(g);
		g.setClip(0, 0, 240, 432); // disable clip
		for (int r = 0; r <= 21; r++) {
			g.setColor(125 + r * -2, 133 + r * 4, 229 + r * 0);
			g.fillRect(0, r * 21, 240, 21);
		}
		restoreOverlay(g);
	}

	// darkens the area with diagonal lines
	public static void drawDarkOverlay(Graphics g, int x, int y, int w, int h) {
		g.setClip(0, 0, w, h);
		g.setColor(-16777216);
		int x1 = x;
		int y1 = y - w;
		int x2 = x + w + h;
		int y2 = y + h;
		while (y1 < y + h) {
			g.drawLine(x1, y1, x2, y2);
			y1 += 2;
			x2 -= 2;
		}
	}

	// *****************************************************
	// list view
	// *****************************************************
	private void initList(int listKind, int[] bounds, int count, int itemHeight, int spacing, boolean fit, int mode, short[] hints) {
		initListAt(listKind, bounds, count, itemHeight, spacing, fit, mode, 0, -1, hints);
	}

	private void initListAt(int listKind, int[] bounds, int count, int itemHeight, int spacing, boolean fit, int mode, int focus, int scrollPos, short[] hints) {
		int[] sizes = new int[count];
		for (int i = 0; i < sizes.length; i++) {
			sizes[i] = itemHeight;
		}
		initListNe(listKind, bounds, sizes, spacing, fit, mode, focus, scrollPos, hints);
	}

	private void initListNe(int listKind, int[] bounds, int[] sizes, int spacing, boolean fit, int mode, int focus, int scrollPos, short[] hints) {
		listType = listKind;
		listX = bounds[0];
		listY = bounds[1] + arrowSpace;
		listW = bounds[2];
		visibleHeight = bounds[3] - (arrowSpace << 1);
		extras = hints;
		if (extras != null) {
			listY += hintHeight;
			visibleHeight -= hintHeight << 1;
		}
		sizeList = sizes;
		margin2 = spacing;
		align = mode;
		showFocus = true;
		if (align == 1) {
			showFocus = false;
		}
		focusID = focus;
		start = 0;
		scrollBarStartPosition = scrollPos;
		overH = getSizeList(sizes.length - 1, true);
		boolean sameSize = true;
		int firstSize = sizes[0];
		for (int i = 1; i < sizes.length && sameSize; i++) {
			if (firstSize != sizes[i]) {
				sameSize = false;
			}
		}
		if (overH <= visibleHeight) {
			scrollBarStartPosition = listY + (visibleHeight - overH >> 1);
		} else {
			if (fit && sameSize) {
				// shrink the view to a whole number of items
				int fitHeight = visibleHeight / (sizes[0] + spacing) * (sizes[0] + spacing);
				fitHeight = fitHeight + sizes[0] <= visibleHeight ? fitHeight + sizes[0] : fitHeight - spacing;
				listY += visibleHeight - fitHeight >> 1;
				visibleHeight = fitHeight;
			}
			if (scrollBarStartPosition == -1) {
				scrollBarStartPosition = listY - getSizeList(start - 1, true);
			}
		}
		calculatePosition();
	}

	private void calculatePosition() {
		start = -1;
		end = sizeList.length - 1;

		int pos = scrollBarStartPosition;
		for (int i = 0; i < sizeList.length; i++) {
			if (start == -1 && pos + sizeList[i] > listY) {
				start = i;
			}
			if (pos >= listY + visibleHeight) {
				end = i - 1;
				return;
			}
			pos += sizeList[i] + margin2;
		}
	}

	private int getSizeList(int last, boolean withMargin) {
		int size = 0;
		for (int i = 0; i <= last && i < sizeList.length; i++) {
			size += sizeList[i];
			if (i < sizeList.length - 1 && (i < last || withMargin)) {
				size += margin2;
			}
		}
		return size;
	}

	// repeats the scroll while a direction key is held
	private void run() {
		if (viewID == -1)
			return;
		if (align == 0 && time - subTime0 > 400L || align == 1)
			removeFade(viewID);
	}

	private void removeFade(int direction) {
		subTime0 = time;
		viewID = direction;
		if (align == 0) {
			if (viewID == 0) {
				if (focusID < sizeList.length - 1)
					focusID++;
				if (overH > visibleHeight && focusID >= end) {
					end = focusID + 1;
					if (end > sizeList.length - 1)
						end = sizeList.length - 1;
				} else if (focusID < end - 1 || scrollBarStartPosition + getSizeList(end, false) <= listY + visibleHeight) {
					return;
				}
				scrollBarStartPosition = listY + visibleHeight - getSizeList(end, false);
				int focusTop = getSizeList(focusID - 1, true);
				if (scrollBarStartPosition + focusTop < listY) {
					scrollBarStartPosition = listY - focusTop;
				}
				if (scrollBarStartPosition > listY) {
					scrollBarStartPosition = listY;
				}
			} else if (viewID == 1) {
				if (focusID > 0)
					focusID--;
				if (overH > visibleHeight && focusID <= start) {
					start = focusID - 1;
					if (start < 0)
						start = 0;
				} else if (focusID != start + 1 || scrollBarStartPosition + getSizeList(start - 1, false) >= listY) {
					return;
				}
				scrollBarStartPosition = listY - getSizeList(start - 1, true);
				int focusBottom = getSizeList(focusID, false);
				if (scrollBarStartPosition + focusBottom > listY + visibleHeight) {
					scrollBarStartPosition = listY + visibleHeight - focusBottom;
				}
				if (scrollBarStartPosition + overH < listY + visibleHeight) {
					scrollBarStartPosition = listY;
				}
			}
		} else if (align == 1 && overH > visibleHeight) {
			if (viewID == 0) {
				scrollBarStartPosition -= 2;
				if (scrollBarStartPosition + overH < listY + visibleHeight) {
					scrollBarStartPosition = listY + visibleHeight - overH;
				}
			} else if (viewID == 1) {
				scrollBarStartPosition += 2;
				if (scrollBarStartPosition > listY) {
					scrollBarStartPosition = listY;
				}
			}
		}
		calculatePosition();
	}

	private void drawShiftLeft(Graphics g) {
		int pos = scrollBarStartPosition;
		for (int i = start; i < end; i++) {
			pos += sizeList[i] + margin2;
		}
		int mascotY = pos + panelAnim.getAnimHeight(0) / 2;
		g.setClip(0, 0, 240, 432);
		drawListItem(g, slideIndex, slideOffset + slideShift - 14, false);
		for (int i = sizeList.length - 1; i >= 0; i--) {
			if (i > slideIndex) {
				drawListItem(g, i, pos + slideShift, false);
				pos -= sizeList[i] + margin2;
			}
		}
		if (showBounce) {
			panelAnim.draw(g, 2, System.currentTimeMillis(), 120 - panelAnim.getAnimWidth(0) / 2, pos + slideShift + (sizeList[0] + margin2) * 2, true);
			if (panelAnim.drawOnce(g, 3, System.currentTimeMillis(), 120 + panelAnim.getAnimWidth(0) / 2, pos + slideShift + (sizeList[0] + margin2) * 2, (byte) 0, true) == -1) {
				showBounce = false;
			}
		}
		if (end > 2) {
			g.setClip(0, 0, 240, 432);
			if (pageIndex != 2) {
				subAnim.draw(g, 0, System.currentTimeMillis(), 120, mascotY + slideShift + 10 + subAnim.getAnimHeight(0), true);
			}
		}
	}

	private void drawShiftRight(Graphics g) {
		int pos = scrollBarStartPosition;
		for (int i = end; i > start; i--) {
			pos += sizeList[i] + margin2;
		}
		int mascotY = pos + panelAnim.getAnimHeight(0) / 2;
		g.setClip(0, 0, 240, 432);
		for (int i = end; i >= start; i--) {
			drawListItem(g, i, pos - slideOffset, showFocus ? i == focusID : false);
			pos -= sizeList[i] + margin2;
		}
		if (end > 2) {
			g.setClip(0, 0, 240, 432);
			if (pageIndex != 2) {
				subAnim.draw(g, 1, System.currentTimeMillis(), 120, mascotY + 10 + subAnim.getAnimHeight(1), true);
			}
		}
	}

	private void drawStaticShift(Graphics g) {
		g.setClip(listX, listY, listW, visibleHeight);
		int pos = scrollBarStartPosition;
		for (int i = 0; i < end; i++) {
			pos += sizeList[i] + margin2;
		}
		int mascotY = pos + panelAnim.getAnimHeight(0) / 2;
		for (int i = end; i >= start; i--) {
			drawListItem(g, i, pos, showFocus ? i == focusID : false);
			pos -= sizeList[i] + margin2;
		}
		if (end > 2 && listType == 0) {
			g.setClip(0, 0, 240, 432);
			if (pageIndex != 2) {
				subAnim.draw(g, 2, System.currentTimeMillis(), 120, mascotY + 10 + subAnim.getAnimHeight(2), true);
			}
		}
		g.setClip(0, 0, 240, 432);
		// ** arrows and hints for hidden items
		if (start > 0 || scrollBarStartPosition < listY) {
			drawArrow(g, listX + (listW >> 1), listY - arrowSpace + arrowMargin, arrowSize, true, 0);
			if (extras != null && start > 0) {
				font.drawLine(g, textStrings[extras[start - 1]], listX + (listW >> 1), listY - arrowSpace - (hintHeight >> 1), 3);
			}
		}
		if (end < sizeList.length - 1 || scrollBarStartPosition + (sizeList[0] + margin2) * sizeList.length - margin2 > listY + visibleHeight) {
			drawArrow(g, listX + (listW >> 1), listY + visibleHeight + arrowMargin, arrowSize, false, 0);
			if (extras != null && end < extras.length - 1) {
				font.drawLine(g, textStrings[extras[end + 1]], listX + (listW >> 1), listY + visibleHeight + arrowSpace + (hintHeight >> 1), 3);
			}
		}
		g.setClip(0, 0, 240, 432);
	}

	private void drawListItem(Graphics g, int index, int y, boolean focused) {
		switch (listType) {
			case 0:
				drawMenuItem(g, index, y, focused);
				break;
			default:
				break;
		}
	}

	private void drawMenuItem(Graphics g, int index, int y, boolean focused) {
		int frame = 0;
		int itemY = y + panelAnim.getAnimHeight(0);
		if (focused) {
			frame = 1;
		}
		int wave = waveTable[index][waveFrame];
		if (end <= 2) {
			wave = 0;
		}
		int itemX = 120 + (0 + wave) + cSlot[index];
		panelAnim.draw(g, frame, System.currentTimeMillis(), itemX, itemY, true);
		font.setFrame(0);
		if (panelGroup == 3) {
			font.drawLine(g, Mid.languageNames[menuItems[index]], itemX, itemY - panelAnim.getAnimHeight(0) / 2, 3);
			return;
		}
		font.drawLine(g, textStrings[menuItems[index]], itemX, itemY - panelAnim.getAnimHeight(0) / 2, 3);
	}

	private static void drawArrow(Graphics g, int x, int y, int size, boolean up, int color) {
		g.setColor(color);
		int width = 0;
		if (!up) {
			width = size - 1;
		}
		for (int i = 0; i < size; i++) {
			g.drawLine(x - (width - i), y + i, x + (width - i), y + i);
		}
	}

	private void updateSlideIn() {
		if (needToRunMiddle) {
			resetSlide();
			needToRunMiddle = false;
		}
		if (listType != 0) {
			slideIndex = 0;
			type = 1;
			return;
		}
		slideOffset += slideSpeed;
		slideSpeed = slideSpeed >= 60 ? 60 : slideSpeed + 15;
		slideShift = 0;
		if (slideOffset >= slideDistance + margin2) {
			if (slideIndex < sizeList.length - 1) {
				showBounce = true;
			}
			slideOffset = 0;
			slideSpeed = 0;
			calcSlideDistance();
			slideIndex--;
			slideShift = slideIndex - 1 <= 1 ? 1 : slideIndex - 1;
			if (slideIndex < 0) {
				slideIndex = 0;
				type = 1;
			}
		}
	}

	private static void updateWave() {
		if (animCount % 5 == 0) {
			waveFrame++;
		}
		waveFrame %= 8;
	}

	private void updateSlideOut() {
		slideOffset += slideSpeed;
		slideSpeed = slideSpeed <= 30 ? 60 : slideSpeed - 2;
		if (slideOffset > slideDistance + 40) {
			selectMenuItem(menuItems[focusID]);
		}
	}

	// one logic step of 80 ms
	private void update() {
		time += 80L;
		processKeys();
		switch (pageIndex) {
			case 0:
				updateSplash();
				return;
			case 1:
				switch (type) {
					case 0:
						updateSlideIn();
						break;
					case 1:
						updateMenuList();
						updateWave();
						break;
					case 2:
						updateSlideOut();
						break;
					default:
						break;
				}
				return;
			case 2:
				switch (menuPage) {
					case 0: {
						byte nextPage;
						switch (curScene.update()) {
							case 3:
								// level cleared
								softkeyID = 1;
								if (unlockedCount < 25) {
									if (vtnLevel == unlockedCount - 1) {
										unlockedCount = (byte) (unlockedCount + 1);
									}
								} else if (unlockedCount >= 25) {
									unlockedCount = 25;
								}
								scoreData = scoreBook[vtnLevel];
								scoreData.finish();
								SaveData();
								resultStartTime = time;
								fadeOffset = 0;
								nextPage = 2;
								break;
							case 4:
								// level failed
								softkeyID = 3;
								fadeOffset = 0;
								nextPage = 3;
								break;
							default:
								return;
						}
						menuPage = nextPage;
						return;
					}
					case 1:
						switch (type) {
							case 0:
								updateSlideIn();
								break;
							case 1:
								updateWave();
								break;
							case 2:
								updateSlideOut();
								break;
							default:
								break;
						}
						return;
					case 2:
						curScene.update();
						fadeOffset += 15;
						if (fadeOffset >= 108) {
							fadeOffset = 108;
						}
						if (time - resultStartTime >= 10000L) {
							resetTally();
							menuPage = 6;
							offsetY = scoreCanvas1.getHeight();
							softkeyID = 1;
							nextLevel();
							return;
						}
						break;
					case 3:
						fadeOffset += 15;
						if (fadeOffset >= 108) {
							fadeOffset = 108;
							return;
						}
						break;
					case 4:
						switch (overlayCount) {
							case 0:
								tallyScore(scoreData);
								resultStartTime = time;
								break;
							case 1:
								tallyBig = scoreData.tierOnePoints;
								tallySmall = scoreData.tierTwoPoints;
								tallyBonus = scoreData.tierThreePoints;
								tallyTime = scoreData.timePoints;
								if (time - resultStartTime >= 5000L) {
									showRecord = true;
								}
								for (int i = 0; i < rowOffsets.length; i++) {
									rowOffsets[i] = 0;
								}
								break;
							default:
								break;
						}
						return;
					case 5:
						tallyBig = scoreData.tierOnePoints;
						tallySmall = scoreData.tierTwoPoints;
						tallyBonus = scoreData.tierThreePoints;
						tallyTime = scoreData.timePoints;
						showRecord = true;
						for (int i = 0; i < rowOffsets.length; i++) {
							rowOffsets[i] = 0;
						}
						break;
					case 6:
						// open the score table
						if (offsetY < 216) {
							offsetY += 27;
							return;
						}
						offsetY = 216;
						menuPage = 4;
						return;
					default:
						break;
				}
				break;
			case 3:
				switch (stage) {
					case 0:
						offsetX += introSpeed;
						introSpeed += 15;
						if (offsetX >= 246) {
							offsetX = 246;
							setIntroState((byte) 5, time, 0);
						}
						break;
					case 1:
						offsetX = 236;
						if (offsetResult == -1 && time - offsetStartTime >= 500L) {
							setIntroState((byte) 2, time, 2);
						}
						break;
					case 2:
						offsetX = 236;
						if (offsetResult == -1) {
							setIntroState((byte) 3, time, 3);
						}
						break;
					case 3:
						offsetX = 236;
						offset = 3;
						if (time - offsetStartTime > 5000L) {
							setIntroState((byte) 4, time, 3);
							introSpeed = 0;
						}
						break;
					case 4:
						introSpeed += 15;
						offsetX -= introSpeed;
						if (offsetX < -300) {
							changeMenuListBox((byte) 0, (byte) 1);
							unLoadMsg();
							pageIndex = 1;
						}
						break;
					case 5:
						offsetX = 236;
						if (time - offsetStartTime >= 500L) {
							setIntroState((byte) 1, time, 1);
						}
						break;
					default:
						break;
				}
				return;
			case 4:
				clipOffset();
				// ** move clouds
				for (int i = 0; i < cloudX.length; i++) {
					cloudX[i] = cloudX[i] + cloudSpeedX[i];
					cloudY[i] = cloudY[i] + (mapBgScaled.getHeight() * 4 + imgShadow.getHeight()) - cloudSpeedY[i];
					cloudX[i] %= mapBgScaled.getWidth() + imgShadow.getWidth();
					cloudY[i] %= mapBgScaled.getHeight() * 4 + imgShadow.getHeight();
				}
				return;
			default:
				break;
		}
	}

	private static void nextSplashStep(int step) {
		stageStartTime = time;
		sceneIndex += step;
	}

	private void updateSplash() {
		switch (sceneIndex) {
			case 0:
				loadLevelMsg();
				nextSplashStep(1);
				return;
			case 1:
				if (time - stageStartTime > 3000L) {
					sceneIndex = 7;
					return;
				}
				break;
			case 7:
				unLoadLevelMsg();
				loadLevel();
				loadMiddleMenu();
				if (Mid.languageIndex != -1) {
					loadLanguage(Mid.languageIndex);
					changeMenuListBox((byte) 4, (byte) 1);
				} else {
					// no language chosen yet: show the language menu
					Mid.languageIndex = 0;
					loadLanguage(Mid.languageIndex);
					changeMenuListBox((byte) 3, (byte) 1);
					pageIndex = 1;
				}
				pageIndex = 1;
				break;
			default:
				break;
		}
	}

	private void updateMenuList() {
		run();
	}

	private static void changeDeviceFSM(byte page) {
		pageIndex = page;
	}

	private void changeSceneOrSub(byte page, long when) {
		menuPage = page;
	}

	private void resetIntro() {
		stage = 0;
		offsetX = 0;
		introSpeed = 0;
		offset = 0;
		offsetResult = 0;
		offsetStartTime = 0L;
	}

	private void setIntroState(byte state, long stateTime, int anim) {
		stage = state;
		offsetStartTime = stateTime;
		offset = anim;
		offsetResult = 0;
		ladning.setAnimation(offset);
	}

	private void changeMenuListBox(byte menu, byte softkeys) {
		if (menu == 0) {
			historyTop = -1;
		}
		if (menu == 7) {
			historyTop = -1;
		}
		if (menu != panelGroup && (softkeys & 2) == 2) {
			pushMenu();
		}
		panelGroup = menu;
		softkeyID = softkeys;
		setupMenuItems();
		initList(0, listBounds, menuItems.length, panelAnim.getAnimHeight(0), 0, true, 0, null);
		resetSlide();
	}

	private void resetSlide() {
		type = 0;
		slideIndex = sizeList.length - 1;
		slideOffset = 0;
		slideSpeed = 20;
		waveFrame = 0;
		if (subAnim != null) {
			subAnim.setAnimation(2);
		}
		calcSlideDistance();
		showBounce = false;
	}

	private void calcSlideDistance() {
		slideDistance = 0;
		for (int i = 0; i <= slideIndex; i++) {
			slideDistance += sizeList[i] + margin2;
		}
	}

	private void calcVisibleDistance() {
		slideDistance = 0;
		for (int i = start; i <= end; i++) {
			slideDistance += sizeList[i] + margin2;
		}
	}

	private void popMenu() {
		int pos = historyTop * 10;
		panelGroup = menuHistory[pos];
		pos++;
		softkeyID = menuHistory[pos];
		pos++;
		focusID = readInt(menuHistory, pos);
		scrollBarStartPosition = readInt(menuHistory, pos + 4);
		historyTop--;
		setupMenuItems();
		initListAt(0, listBounds, menuItems.length, panelAnim.getAnimHeight(0), 0, true, 0, focusID, scrollBarStartPosition, null);
		resetSlide();
	}

	private void setupMenuItems() {
		switch (panelGroup) {
			case 3:
				menuItems = Mid.sequence;
				break;
			default:
				menuItems = menuTables[panelGroup];
				break;
		}
		listBounds[0] = 0;
		listBounds[1] = 23;
		listBounds[2] = 240;
		listBounds[3] = 389;
	}

	private void pushMenu() {
		if (historyTop >= 9) {
			return;
		}
		historyTop++;
		int pos = historyTop * 10;
		menuHistory[pos] = panelGroup;
		pos++;
		menuHistory[pos] = softkeyID;
		pos++;
		writeInt(menuHistory, pos, focusID);
		writeInt(menuHistory, pos + 4, scrollBarStartPosition);
	}

	private static void writeInt(byte[] data, int pos, int value) {
		data[pos] = (byte) ((value & ~0xffffff) >> 24);
		data[pos + 1] = (byte) ((value & 0xff0000) >> 16);
		data[pos + 2] = (byte) ((value & 0xff00) >> 8);
		data[pos + 3] = (byte) (value & 0xff);
	}

	private static int readInt(byte[] data, int pos) {
		return (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8 | data[pos + 3] & 0xff;
	}

	public static void playSound(int sound) {
		playSoundTimes(sound, 1);
	}

	private static void playSoundTimes(int sound, int times) {
		if (Mid.soundFlagSet) {
			SoundManager.getInstance().play(sound);
		}
	}

	private void startLevel() {
		loadResult();
		changeDeviceFSM((byte) 2);
		changeSceneOrSub((byte) 0, time);
	}

	// data holds pairs of scene type and difficulty
	private void createScenes(byte[] data) {
		for (int i = 0; i < data.length / 2; i++) {
			switch (data[i * 2]) {
				case 0:
					curScene = new FirstScene();
					break;
				case 1:
					curScene = new BalanceGame();
					break;
				case 2:
					curScene = new Level();
					break;
				case 3:
					curScene = new BattleStage();
					break;
				case 4:
					curScene = new FifthScene();
					break;
				default:
					curScene = new FirstScene();
					break;
			}
			LevelScene.setStage(data[i * 2 + 1]);
		}
	}

	private void openMap() {
		unLoadMiddleMenu();
		loadMap();
		changeDeviceFSM((byte) 4);
	}

	public final void keyPressed(int keyCode) {
		input.keyPressed(keyCode);
	}

	public final void keyReleased(int keyCode) {
		input.keyReleased(keyCode);
	}

	private void processKeys() {
		if (input == null) {
			return;
		}
		while (input.changed) {
			char key = input.readChar();
			switch (input.currentType) {
				case 0:
					checkCheat(key);
					handleKeyPress(key);
					break;
				case 1:
					handleKeyRelease(key);
					break;
				default:
					continue;
			}
			input.currentType = -100;
		}
	}

	private void handleKeyRelease(char key) {
		switch (pageIndex) {
			case 1:
				resetViewKey();
				return;
			case 2:
				handleGameKeyRelease(key);
				break;
			case 3:
				if (curScene != null) {
					LevelScene.resetEffects();
					return;
				}
				break;
			case 4:
				viewID = -1;
				return;
			default:
				break;
		}
	}

	private void resetViewKey() {
		viewID = -1;
	}

	private void handleGameKeyRelease(char key) {
		LevelScene.resetEffects();
	}

	private void handleKeyPress(char key) {
		switch (pageIndex) {
			case 0:
				skipSplash();
				return;
			case 1:
				switch (type) {
					case 0:
						return;
					case 1:
						viewID = -1;
						handleMenuKey(key);
						break;
					default:
						break;
				}
				return;
			case 2:
				switch (menuPage) {
					case 0:
						break;
					case 1:
						switch (type) {
							case 0:
								return;
							case 1:
								viewID = -1;
								handleMenuKey(key);
								break;
							default:
								break;
						}
						return;
					case 2:
					case 3:
					case 4:
					case 5:
						break;
					default:
						return;
				}
				handleGameKey(key);
				break;
			case 3:
				handleIntroKey(key);
				return;
			case 4:
				handleMapKey(key);
				return;
			default:
				break;
		}
	}

	private static void skipSplash() {
		sceneIndex = 7;
	}

	private void handleIntroKey(char key) {
		switch (key) {
			case '\u0002':
			case '5':
				switch (stage) {
					case 3:
						setIntroState((byte) 4, time, 3);
						introSpeed = 0;
						return;
					default:
						return;
				}
			default:
				break;
		}
	}

	private void handleMenuKey(char key) {
		switch (key) {
			case '\0':
			case '\u0002':
			case '5':
				if (menuItems[focusID] != 20) {
					playSound(SoundManager.TRACK_ONCE);
				}
				slideOffset = 0;
				slideSpeed = 15;
				calcVisibleDistance();
				type = 2;
				break;
			case '\u0001':
				switch (pageIndex) {
					case 1:
						if (historyTop >= 0) {
							break;
						}
						return;
					case 2:
						switch (menuPage) {
							case 1:
								if (historyTop >= 0) {
									popMenu();
									return;
								}
								return;
							default:
								return;
						}
					default:
						return;
				}
				popMenu();
				return;
			case '\u0003':
			case '4':
				return;
			case '\u0004':
			case '6':
				return;
			case '\u0005':
			case '2':
				removeFade(1);
				return;
			case '\u0006':
			case '8':
				removeFade(0);
				return;
			default:
				break;
		}
	}

	private static void prevLevel() {
		vtnLevel--;
		if (vtnLevel < 0) {
			vtnLevel = 0;
		}
	}

	private static void nextLevel() {
		vtnLevel++;
		if (vtnLevel >= 24) {
			vtnLevel = 24;
		}
		if (vtnLevel >= mapPoints.length - 1) {
			vtnLevel = mapPoints.length - 1;
		}
	}

	// moves along the path of the map, the direction depends on the part of the path
	private void handleMapKey(char key) {
		switch (key) {
			case '\0':
			case '\u0002':
			case '5':
				if (vtnLevel > unlockedCount - 1) {
					return;
				}
				unloadMap();
				startLevel();
				return;
			case '\u0001':
				unloadMap();
				loadMiddleMenu();
				changeMenuListBox((byte) 0, (byte) 1);
				pageIndex = 1;
				break;
			case '\u0003':
			case '4':
				if (vtnLevel >= 0 && vtnLevel <= 9 || vtnLevel >= 18 && vtnLevel <= 24) {
					prevLevel();
					return;
				}
				if (vtnLevel >= 10 && vtnLevel <= 12 || vtnLevel == 14 || vtnLevel == 15 || vtnLevel == 16) {
					nextLevel();
					return;
				}
				break;
			case '\u0004':
			case '6':
				if (vtnLevel >= 11 && vtnLevel <= 13) {
					prevLevel();
					return;
				}
				if (vtnLevel >= 0 && vtnLevel <= 8 || vtnLevel >= 17 && vtnLevel <= 24) {
					nextLevel();
					return;
				}
				break;
			case '\u0005':
			case '2':
				if (vtnLevel != 18 && vtnLevel != 19) {
					if (vtnLevel >= 5 && vtnLevel <= 16) {
						nextLevel();
						return;
					}
					break;
				}
				prevLevel();
				return;
			case '\u0006':
			case '8':
				if (vtnLevel >= 6 && vtnLevel <= 17) {
					prevLevel();
					return;
				}
				if (vtnLevel != 18 && vtnLevel != 20 && vtnLevel != 21) {
					break;
				}
				nextLevel();
				return;
			default:
				break;
		}
	}

	// scrolls the map to the selected level
	private static void clipOffset() {
		if (mapBgScaled == null) {
			return;
		}
		mapScrollX = mapPoints[vtnLevel][0] - 183;
		if (mapScrollX > mapBgScaled.getWidth() - 240) {
			mapScrollX = mapBgScaled.getWidth() - 240;
		}
		if (mapScrollX < 0) {
			mapScrollX = 0;
		}
		mapScrollY = mapPoints[vtnLevel][1] - 183;
		if (mapScrollY < 0) {
			mapScrollY = 0;
		}
		if (mapScrollY > 4 * mapBgScaled.getHeight() - 366) {
			mapScrollY = 4 * mapBgScaled.getHeight() - 366;
		}
	}

	private void selectMenuItem(int item) {
		if (panelGroup == 3) {
			loadLanguage(focusID);
			if (historyTop < 0) {
				changeMenuListBox((byte) 4, (byte) 1);
				return;
			}
			popMenu();
			return;
		}
		switch (item) {
			case 7:
				if (savedProgress != -1 && scoreBook[0].bestScore != 0) {
					changeMenuListBox((byte) 1, (byte) 3);
					return;
				}
				openMap();
				softkeyID = 3;
				return;
			case 8:
				changeMenuListBox((byte) 2, (byte) 3);
				return;
			case 9:
				changeMenuListBox((byte) 6, (byte) 3);
				return;
			case 10:
				if (Mid.gmgEnabled) {
					try {
						if (Dialog.show(1, 1, textStrings[35].toCharArray(), textStrings[10].toCharArray(), font, this, 3) == 1) {
							openMoreGames();
							return;
						}
						changeMenuListBox((byte) 0, (byte) 1);
						return;
					} catch (Exception e) {
						break;
					}
				}
				return;
			case 11:
				changeMenuListBox((byte) 5, (byte) 3);
				return;
			case 12:
				Dialog.show(0, 1, (textStrings[27] + " V." + Mid.version + textStrings[28]).toCharArray(), textStrings[12].toCharArray(), font, this, 2);
				return;
			case 13:
				if (Dialog.show(1, 1, textStrings[37].toCharArray(), textStrings[13].toCharArray(), font, this, 3) == 1) {
					running = false;
					return;
				}
				break;
			case 14:
				if (Dialog.show(1, 1, textStrings[16].toCharArray(), textStrings[14].toCharArray(), font, this, 3) == 1) {
					resetData();
					SaveData();
					vtnLevel = 0;
					openMap();
					softkeyID = 3;
					return;
				}
				changeMenuListBox((byte) 1, (byte) 3);
				return;
			case 15:
				vtnLevel = unlockedCount - 1;
				openMap();
				softkeyID = 3;
				return;
			case 17:
				changeMenuListBox((byte) 4, (byte) 3);
				return;
			case 18:
				changeMenuListBox((byte) 3, (byte) 3);
				return;
			case 19:
				Mid.soundFlagSet = true;
				if (historyTop >= 0) {
					popMenu();
					return;
				}
				isShowHint = false;
				resetIntro();
				changeDeviceFSM((byte) 3);
				playSoundTimes(SoundManager.TRACK_FIRST, -1);
				return;
			case 20:
				Mid.soundFlagSet = false;
				if (historyTop >= 0) {
					popMenu();
					return;
				}
				isShowHint = false;
				resetIntro();
				changeDeviceFSM((byte) 3);
				return;
			case 21:
				return;
			case 22:
				return;
			case 23:
				Dialog.show(0, 1, textStrings[25].toCharArray(), textStrings[23].toCharArray(), font, this, 2);
				return;
			case 24:
				Dialog.show(0, 1, textStrings[26].toCharArray(), textStrings[24].toCharArray(), font, this, 2);
				return;
			case 29:
				resume();
				return;
			case 30:
				if (Dialog.show(1, 1, textStrings[98].toCharArray(), textStrings[13].toCharArray(), font, this, 3) == 1) {
					unloadResult();
					loadMiddleMenu();
					pageIndex = 1;
					changeMenuListBox((byte) 0, (byte) 1);
					return;
				}
				return;
			case 46:
				unloadResult();
				startLevel();
				return;
			default:
				return;
		}
		changeMenuListBox((byte) 0, (byte) 1);
	}

	private void handleGameKey(char key) {
		switch (menuPage) {
			case 0:
				LevelScene.setFlag(key);
				switch (key) {
					case '\u0001':
						LevelScene.resetEffects();
						autoPause();
						break;
					default:
						break;
				}
				return;
			case 2:
				switch (key) {
					case '\0':
					case '\u0002':
					case '5':
						resetTally();
						menuPage = 6;
						offsetY = scoreCanvas1.getHeight();
						softkeyID = 1;
						nextLevel();
						break;
					case '\u0001':
						break;
					default:
						break;
				}
				return;
			case 3: {
				byte page;
				switch (key) {
					case '\0':
						unloadResult();
						startLevel();
						menuPage = 0;
						page = 2;
						break;
					case '\u0001':
						unloadResult();
						loadMiddleMenu();
						changeMenuListBox((byte) 0, (byte) 1);
						page = 1;
						break;
					default:
						return;
				}
				pageIndex = page;
				return;
			}
			case 4:
				switch (key) {
					case '\0':
					case '\u0002':
					case '5':
						if (overlayCount == 0) {
							overlayCount = 1;
							showRecord = true;
							break;
						}
						menuPage = 5;
						break;
					case '\u0001':
						break;
					default:
						break;
				}
				return;
			case 5:
				switch (key) {
					case '\0':
					case '\u0002':
					case '5':
						if (vtnLevel < 25) {
							unloadResult();
							loadMap();
							changeDeviceFSM((byte) 4);
							softkeyID = 3;
							return;
						}
						unloadResult();
						loadMiddleMenu();
						changeMenuListBox((byte) 0, (byte) 1);
						pageIndex = 1;
						break;
					case '\u0001':
						return;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	private void checkCheat(char key) {
		if (!Mid.pending) {
			return;
		}
		if (key == cheatCode[cheatIndex]) {
			cheatIndex++;
			if (cheatIndex == cheatCode.length) {
				cheatActive = true;
				cheatIndex = 0;
				if (pageIndex == 4) {
					unlockedCount = 25;
					savedProgress = unlockedCount;
					return;
				}
				if (pageIndex == 2) {
					curScene.phase = 3;
					return;
				}
			}
		} else {
			cheatIndex = 0;
		}
	}

	public final void gameLoop() {
		input.release();
		lastTime = System.currentTimeMillis();
		accumulator = 0;
		running = true;
		while (running) {
			updated = false;
			int elapsed = (int) (accumulator + getFrameDelta());
			// run as many 80 ms steps as the elapsed time allows
			while (true) {
				accumulator = elapsed;
				if (accumulator < 80 || !running) {
					break;
				}
				updated = true;
				update();
				elapsed = accumulator - 80;
			}
			if (updated) {
				repaint();
				serviceRepaints();
			}
			try {
				Thread.sleep(5L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		unloadLevel();
		input.release();
	}

	// time since the last call, at most 160 ms
	public static long getFrameDelta() {
		long now = System.currentTimeMillis();
		long delta = now - lastTime;
		lastTime = now;
		totalTime += delta;
		if (delta < 160L) {
			return delta;
		}
		return 160L;
	}

	private static String replaceAll(String source, String from, String to) {
		if (source.length() == 0) {
			return source;
		}
		int fl = from.length();
		if (fl == 0) {
			return source;
		}
		StringBuffer bResult = new StringBuffer();
		int index;
		while ((index = source.indexOf(from)) != -1) {
			if (index != 0)
				bResult.append(source.substring(0, index - fl + from.length()) + to);
			else
				bResult.append(to);
			source = source.substring(index + fl);
		}

		bResult.append(source);
		return bResult.toString();
	}

	// empty parts become null
	public static String[] split(String s, char separator) {
		Vector parts = new Vector();
		int from = 0;
		int index = s.indexOf(separator);
		while (index >= 0) {
			String part = s.substring(from, index);
			if (part.equals("")) {
				part = null;
			}
			parts.addElement(part);
			from = index + 1;
			index = s.indexOf(separator, from);
		}
		String part = s.substring(from, s.length());
		if (part.equals("")) {
			part = null;
		}
		parts.addElement(part);
		String[] result = new String[parts.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (String) parts.elementAt(i);
		}
		return result;
	}

	private static void openMoreGames() throws Exception {
		((MIDlet) Mid.instance).platformRequest(Mid.gmgUrl);
		running = false;
	}

	private void resetTally() {
		tallyBig = 0;
		tallySmall = 0;
		tallyBonus = 0;
		tallyTime = 0;
		tallyTotal = 0;
		showRecord = false;
		for (int i = 0; i < scoreBook.length; i++) {
			tallyTotal += scoreBook[i].bestScore;
		}
		// rows slide in from the left
		for (int i = 0; i < rowOffsets.length; i++) {
			rowOffsets[i] = -200;
		}
		overlayCount = 0;
	}

	private void SaveData() {
		try {
			savedProgress = unlockedCount;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeByte(savedProgress);
			dos.writeInt(saveReserved);
			dos.writeByte(unlockedCount);
			for (int r = 0; r < scoreBook.length; r++) {
				scoreBook[r].save(dos);
			}
			Mid.writeRecord("willis_gl", bos);
			dos.close();
			bos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void LoadData() {
		try {
			DataInputStream dis = Mid.openRecord("willis_gl");
			savedProgress = dis.readByte();
			saveReserved = dis.readInt();
			unlockedCount = dis.readByte();
			for (int r = 0; r < scoreBook.length; r++) {
				scoreBook[r].load(dis);
			}
		} catch (Exception ex) {
			resetData();
		}
	}

	private void resetData() {
		savedProgress = -1;
		saveReserved = 0;
		unlockedCount = 1;
		for (int r = 0; r < scoreBook.length; r++) {
			scoreBook[r].clearAll();
		}
	}
}
