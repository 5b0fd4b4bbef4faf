/*
 * Runs the animated title menu. Each update draws the background, 15 small floaters, the title
 * label, five rising bubbles, three centred menu icons, a bonus bubble while it is in flight and,
 * when present, the tutorial panel. Every animated item moves by the time elapsed since the
 * previous frame. The other handlers route dialog results, back presses and tutorial messages into
 * mode selection, and treat the value of M.getDifficulty as a pending menu id: it is set to -1
 * while a choice is handled and put back to 0 afterwards only if it is still -1.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import pl.calmetix.bubble.M;

public final class TitleScreen extends MenuForm {
	private M game;
	private int spawnCounter;
	private volatile Image background;
	private Image[][] menuIcons;
	private Image label;
	private Image bubbleImage;
	/**
	 * Each row holds frame, duration, base x, remaining time, sine index and the countdown to the
	 * next sine step; row 0 is the bonus bubble and rows 1 to 5 are the regular ones.
	 */
	private int[][] bubbles;
	private Image bubbleMask;
	private int[][] floaters;
	private long lastTime;
	/**
	 * Must be assigned before construction, since the constructor divides by its length; an entry
	 * e gives a sideways offset of 10 * e >> 10 pixels.
	 */
	public static int[] sineTable;
	/**
	 * When set, the next createDialog that finds no other dialog shows the load-failure chooser
	 * once.
	 */
	public boolean loadFailed;
	private TutorialDialog tutorial;
	private Object tutorialLock;

	public TitleScreen(GameView view, M midlet) {
		super(view, new int[] { 0, 1, 4 });
		game = midlet;
		menuIcons = (new Image[][] {
				M.settings.level == 0 ? (new Image[] {
					M.loadImage("mo00a"), M.loadImage("mo00b") }) : (new Image[] {
				M.loadImage("mo01a"), M.loadImage("mo01b") }),
				new Image[] { M.loadImage("mo1a"), M.loadImage("mo1b") },
				new Image[] { M.loadImage("mo3a"), M.loadImage("mo3b") } });
		background = M.loadImage("mob");
		label = M.loadImage("mol");
		bubbleMask = M.loadImage("bubm");
		floaters = new int[15][6];
		for (int i = 0; i < 15; i++) {
			floaters[i][1] = M.randomInt(4000) + 10000;
			floaters[i][3] = M.randomInt(floaters[i][1]);
			floaters[i][0] = M.randomInt(7);
			floaters[i][2] = M.randomInt(230);
			floaters[i][4] = M.randomInt(sineTable.length);
			// The sine index advances once every 5000 / length ms; a 100-entry table gives one
			// step per 50 ms.
			floaters[i][5] = 5000 / sineTable.length;
		}
		bubbleImage = M.loadImage("bub");
		bubbles = new int[6][6];
		for (int i = 1; i < 6; i++) {
			bubbles[i][1] = M.randomInt(3000) + 7000;
			bubbles[i][3] = M.randomInt(bubbles[i][1]);
			bubbles[i][0] = M.randomInt(7);
			bubbles[i][2] = M.randomInt(210);
			bubbles[i][4] = M.randomInt(sineTable.length);
			bubbles[i][5] = 4000 / sineTable.length;
		}
		// bubble 0 only appears after every 15 regular bubbles have surfaced
		bubbles[0][1] = 3000;
		bubbles[0][3] = 0;
		bubbles[0][5] = 500 / sineTable.length;
		bubbles[0][0] = M.randomInt(7);
		bubbles[0][2] = M.randomInt(210);
		bubbles[0][4] = M.randomInt(sineTable.length);
		lastTime = toScreenTime(midlet.now());
		// Starting at 10 lets the first bonus launch after five regular respawns.
		spawnCounter = 10;
		tutorialLock = new Object();
	}

	public final void releaseImages() {
		background = null;
		label = null;
		bubbleImage = null;
		bubbles = null;
		bubbleMask = null;
		floaters = null;
		menuIcons = null;
		super.releaseImages();
	}

	public final boolean update() {
		Image[][] icons = menuIcons;
		Image bubble = bubbleImage;
		int[][] bubbles = this.bubbles;
		Image mask = bubbleMask;
		int[][] floaters = this.floaters;
		Image label = this.label;
		Image bg;
		// After releaseImages the background is null, so update draws nothing and returns false.
		if ((bg = background) == null) {
			return false;
		} else {
			super.update();
			int dt = (int)(now - lastTime);
			lastTime = now;
			beginRender();
			try {
				currentGraphics.clipRect(0, 0, screenWidth, screenHeight);
				currentGraphics.drawImage(bg, 0, 0, 20);
				for (int i = 0; i < floaters.length; i++) {
					int[] wave = floaters[i];
					// Height maps remaining time linearly from just below 320 to just above the
					// top: with a 30-pixel image, full time gives 350, half gives 160 and zero
					// gives -30.
					int y = (320 + (mask.getHeight() << 1)) * wave[3] / wave[1] - mask.getHeight();
					// Abs is needed because the index wraps to -(length - 1) and climbs back up,
					// so the sway retraces the table in reverse.
					int x = (10 * sineTable[Math.abs(wave[4])]) >> 10;
					currentGraphics.drawRegion(mask, wave[0] * 10, 0, 10, mask.getHeight(), 0, wave[2] + x, y, 20);
					if (wave[3] < 0) {
						wave[2] = M.randomInt(230);
						wave[3] = wave[1] = M.randomInt(4000) + 10000;
						wave[0] = M.randomInt(7);
					}
					if ((wave[5] -= dt) <= 0) {
						wave[5] = 5000 / sineTable.length;
						if (++wave[4] >= sineTable.length) {
							wave[4] = -sineTable.length + 1;
						}
					}
					wave[3] -= dt;
				}
				currentGraphics.drawImage(label, 5, 0, 20);
				for (int i = 1; i < bubbles.length; i++) {
					int[] b = bubbles[i];
					int y = (320 + (bubble.getHeight() << 1)) * b[3] / b[1] - bubble.getHeight();
					int x = (10 * sineTable[Math.abs(b[4])]) >> 10;
					currentGraphics.drawRegion(bubble, b[0] * 30, 0, 30, bubble.getHeight(), 0, b[2] + x, y, 20);
					if (b[3] <= 0) {
						b[2] = M.randomInt(210);
						b[0] = M.randomInt(7);
						b[3] = b[1] = M.randomInt(3000) + 7000;
						// Every 15 regular respawns relaunch the bonus bubble, but only if it is
						// not already rising.
						if (++spawnCounter >= 15) {
							spawnCounter = 0;
							if (bubbles[0][3] <= 0) {
								bubbles[0][3] = bubbles[0][1];
							}
						}
					}
					if ((b[5] -= dt) <= 0) {
						b[5] = 4000 / sineTable.length;
						if (++b[4] >= sineTable.length) {
							b[4] = -sineTable.length + 1;
						}
					}
					b[3] -= dt;
				}
				int rowHeight = 8 + icons[0][0].getHeight();
				int rowY = 110;
				for (int i = 0; i < icons.length; rowY += rowHeight) {
					// The row equal to cursor draws its second frame, which marks the highlighted
					// entry.
					Image icon = icons[i][i == cursor ? 1 : 0];
					currentGraphics.drawImage(icon, screenWidth - icon.getWidth() >> 1, rowY, 20);
					i++;
				}
				// Drawn after the menu so it passes over the icons; on reaching zero it only picks
				// a new x and frame, and stays hidden until the next relaunch.
				if (bubbles[0][3] > 0) {
					int[] b = bubbles[0];
					int y = (320 + (bubble.getHeight() << 1)) * b[3] / b[1] - bubble.getHeight();
					int x = (10 * sineTable[Math.abs(b[4])]) >> 10;
					currentGraphics.drawRegion(bubble, b[0] * 30, 0, 30, bubble.getHeight(), 0, b[2] + x, y, 20);
					if ((b[5] -= dt) <= 0) {
						b[5] = 500 / sineTable.length;
						if (++b[4] >= sineTable.length) {
							b[4] = -sineTable.length + 1;
						}
					}
					b[3] -= dt;
					if (b[3] <= 0) {
						b[2] = M.randomInt(210);
						b[0] = M.randomInt(7);
					}
				}
				// The unlocked check skips locking when no tutorial is shown; the recheck under
				// tutorialLock covers onMessage clearing the field in between.
				if (tutorial != null) {
					synchronized (tutorialLock) {
						if (tutorial != null) {
							tutorial.fullRedraw = true;
							tutorial.render(now, currentGraphics);
						}
					}
				}
			} finally {
				endRender();
			}
			return true;
		}
	}

	public final void handleDialogResult(Object data) {
		if (dialog != null) {
			switch (dialog.kind) {
				case 100:
					view.setBackground(null);
					break;
				default:
					super.handleDialogResult(data);
					break;
			}
		} else if (game.hasCurrentForm()) {
			int state = M.getDifficulty();
			// The value is put back to 0 only if it is still -1, so a value stored while
			// dispatching survives; the catch applies the same reset before rethrowing.
			M.setDifficulty(-1);
			int selected = game.currentForm.getSelectedIndex();
			game.disposeMenu();
			try {
				switch (state) {
					case 50:
						// The selection maps to pending modes as follows: 0 to 2, 1 to 3 unless
						// confirmUnlock returns true, and 2 to 1.
						switch (selected) {
							case 0:
								game.pendingMode = 2;
								game.applySetting((byte)2, true);
								view.pendingTransition = 0;
								game.enterState(102);
								break;
							case 1:
								if (!game.confirmUnlock()) {
									game.pendingMode = 3;
									game.applySetting((byte)3, true);
									view.pendingTransition = 0;
									game.enterState(102);
								}
								break;
							case 2:
								game.pendingMode = 1;
								game.applySetting((byte)1, true);
								view.pendingTransition = 0;
								game.enterState(102);
						}
						break;
					case 53:
						switch (selected) {
							case 0:
								game.requestPayment(state);
								break;
							case 1:
								M.currentMode = 0;
								game.showDialog("Choose the game type", new String[] { "Dynamic", "Neverending", "Easy-peasy" }, (byte)50);
						}
				}
			} catch (Throwable e) {
				if (M.getDifficulty() == -1) {
					M.setDifficulty(0);
				}
				throw e;
			}
			if (M.getDifficulty() == -1) {
				M.setDifficulty(0);
			}
		}
	}

	public final void handleBack(boolean cancel) {
		int menu;
		if ((menu = M.getDifficulty()) != 0) {
			M.setDifficulty(-1);
			handleMenuAction(menu, cancel);
		} else {
			super.handleBack(cancel);
		}
	}

	/**
	 * Only menu 53 acts: yes sets stage 9, reloads state and enters state 102 with pending mode 3,
	 * while no reopens the game-type chooser.
	 */
	public final void handleMenuAction(int menu, boolean yes) {
		try {
			switch (menu) {
				case 53:
					if (yes) {
						M.settings.stage = 9;
						game.loadState(0, 0);
						game.pendingMode = 3;
						view.pendingTransition = 0;
						game.enterState(102);
					} else {
						M.currentMode = 0;
						game.showDialog("Choose the game type", new String[] { "Dynamic", "Neverending", "Easy-peasy" }, (byte)50);
					}
			}
		} catch (Throwable e) {
			if (M.getDifficulty() == -1) {
				M.setDifficulty(0);
			}
			throw e;
		}
		if (M.getDifficulty() == -1) {
			M.setDifficulty(0);
		}
	}

	public final ChoiceDialog createDialog() {
		ChoiceDialog screen;
		// Clearing loadFailed first makes the failure chooser appear only once; handleDialogResult
		// answers its kind 100 result by clearing the view background.
		if ((screen = super.createDialog()) == null && loadFailed) {
			loadFailed = false;
			M.currentMode = 0;
			game.applySetting((byte)0, true);
			screen = ChoiceDialog.createOfKind(view, 100, "The game failed to load.\nChoose the game type",
					M.modeNames);
		}
		return screen;
	}

	public final boolean onMessage(Object data) {
		if (data == TutorialDialog.DISMISS_TOKEN) {
			tutorial.setOpen(false, 0);
			return true;
		} else if (data == TutorialDialog.CLOSE_TOKEN) {
			M.settings.tutorialDone = true;
			game.loadState(0, 0);
			TutorialDialog dialog = tutorial;
			synchronized (tutorialLock) {
				tutorial = null;
			}
			// tutorialDone is now true, so onDialogDone goes straight to the level-based mode
			// choice.
			onDialogDone();
			dialog.releaseImages();
			return true;
		} else if (data == TutorialDialog.NEXT_PAGE_TOKEN || data == TutorialDialog.PREVIOUS_PAGE_TOKEN) {
			return true;
		} else {
			return super.onMessage(data);
		}
	}

	public final boolean handleKey(int keyCode, int action) {
		if (tutorial != null) {
			tutorial.handleKey(keyCode, action);
			return false;
		} else {
			return super.handleKey(keyCode, action);
		}
	}

	public final void onDialogDone() {
		if (!M.settings.tutorialDone) {
			// The 160 by 260 panel sits at the right edge, vertically centred: on a 240 by 320
			// screen it is at x 80, y 30, and it slides in over 160 pixels.
			TutorialDialog dialog = new TutorialDialog(view, screenWidth - 160, screenHeight - 260 >> 1, 160, 260, new Integer(0));
			dialog.setOpen(true, 160);
			tutorial = dialog;
		} else {
			switch (M.settings.level) {
				case 0:
					M.currentMode = 0;
					game.showDialog("Choose the game type", new String[] { "Dynamic", "Neverending", "Easy-peasy" }, (byte)50);
					break;
				case 1:
					game.pendingMode = 1;
					view.pendingTransition = 0;
					game.enterState(102);
					break;
				case 2:
					game.pendingMode = 2;
					view.pendingTransition = 0;
					game.enterState(102);
					break;
				case 3:
					if (!game.confirmUnlock()) {
						game.pendingMode = 3;
						view.pendingTransition = 0;
						game.enterState(102);
					}
			}
		}
	}
}
