/*
 * Shows a sliding tutorial panel whose pages depend on an integer kind. initContent turns an
 * Integer token into images, text styling and the page lines for that kind. setOpen hides the
 * content and starts a 500 ms horizontal slide. Each later update moves the panel along the ease
 * table until the time is up, then either settles it at its origin and shows the content again, or
 * posts CLOSE_TOKEN for the host to close it. A slide only progresses while the host keeps calling
 * update.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TutorialDialog extends Panel {
	/**
	 * Posted through postEvent once the slide-out finishes; compared by identity, so only this
	 * exact instance closes the dialog.
	 */
	public static final Object CLOSE_TOKEN = new Object();

	/**
	 * 0 means idle, 1 sliding in and 2 sliding out; update returns it to 0 once 500 ms have
	 * passed.
	 */
	private int slideState;
	private long slideStartTime;
	/**
	 * Resting x taken from the constructor; slides are measured from here, and y stays at originY.
	 */
	private int originX;
	/**
	 * Must hold at least one entry before a slide runs, since update indexes it by elapsed time
	 * scaled to its length.
	 */
	public static int[] easeTable;
	/**
	 * Pixels covered by a slide-in; only setOpen(true, ...) sets it, so a slide-out reuses the
	 * last slide-in distance.
	 */
	private int slideDistance;
	/**
	 * Set from the token in initContent; kinds with no case, such as 3, fall through to the
	 * introductory default pages.
	 */
	public int kind;

	public TutorialDialog(GameView view, int x, int y, int w, int h, Object token) {
		super(view, x, y, w, h, token, view.midlet.font);
		originX = x;
	}

	/**
	 * Loads the same title, header and two page images for every kind; only the lines, and for
	 * kind 4 the highlights, differ.
	 */
	protected final void initContent(Object token) {
		titleImage = AppState.loadImage("tuta");
		titleY = 18;

		headerImage = AppState.loadImage("tut0");
		pageImages = new Image[] {
				AppState.loadImage("tut1"),
				AppState.loadImage("tut2")};
		pageColors = new int[][] {
				{50, 58, 120},
				{50, 58, 120}};
		contentY = 50;
		selected = -1;
		skipKey = '*';
		skipLabel = " - skip";
		textColor = -13947091;
		argument = data;
		scrollY = 0;
		lineHeight = 24;
		// A token that is not an Integer throws ClassCastException here.
		switch (kind = ((Integer)token).intValue()) {
			default:
				lines = (new String[] { "Hello! I'm Monkey and I will help you become the Bubble Master :) " +
						"For starters, select the arrow key under this tex to view the next page. ", 
					"Very good! If you want to read the previous page again, select the left arrow. " +
						"Now go to the next page (remember, it's the right arrow)", 
					"Perfect! Now, a few words about how to play. It's easy! Shoot the bubbles to gather 3 or more " +
						"of the same color in order to pop them. The bubbles cannot reach the line on the bottom!", 
					"That's all for now. Choose the right arrow to pick the game mode. Different modes have different " +
						"rules, but that's for later. Bye!" });
				break;
			case 1:
				lines = (new String[] { "The map has 8 levels. If you complete them all, you're in for a " +
						"surprise - A BUBBLE EXPLOSION! :)" });
				break;
			case 2:
				lines = (new String[] { "Now you see the boards you have to finish to complete a level. " , 
					"You can start playing on the boards that are yellow.", 
					"Unfinished boards are displayed in grey. With each finished board, the grey ones will " +
						"change to yellow and you will be able to start playing on them. ", 
					"The active board is marked with red. ", 
					"After finishing all the boards you can go to the next level by clicking an arrow in this area. ", 
					"To play the chosen board, press 'Play'. Good luck!" });
				break;
			case 4:
				lines = (new String[] { "Wait up! That's not all! In this game mode you can use super powers!", 
					"Super powers can help you get out safe from any danger. But in order to use them you must " +
						"buy them first!", 
					"You will pay for the powers and upgrades by using bubbles collected during the game. ", 
					"You can display the power screen by choosing option 'Powers'. For now, you don't have any " +
						"bubbles so there's no need to look there.", 
					"Well then, game on! (select shown option)" });
				// One flag per page, set only for the last of the five.
				highlights = (new boolean[] { false, false, false, false, true });
				break;
			case 5:
				lines = (new String[] { "Here you can upgrade your powers. Super powers are very important because " +
						"they makes your game easier.", 
					"You pay for the power upgrade by using the bubbles collected during the game.", 
					"You can see all your collected bubbles here...", 
					"... and the cost of power upgrade here.", 
					"(pssst... a grey bubble means you can use any bubble to upgrade the power)", 
					"Any power can be upgraded 10 times. The more times you upgrade it, the more efficient it will " +
						"be. ", 
					"How do the super powers work? I can't tell you that. You will have to find out on your own.", 
					"That's all for now!" });
				break;
			case 6:
				lines = (new String[] { "Oh! I see that you have enough bubbles for a power upgrade :)", 
					"If one of the icons blinks...", 
					"... just like that ...", 
					"... it means you can upgrade this power.", 
					"Try to upgrade the power now (and choose the power with left/right arrows) or save the " +
						"bubbles now to upgrade other powers. " });
				break;
			case 7:
				lines = (new String[] { "Watch out! There's a skull on the board!", 
					"It looks like this and it's deadly.", 
					"If there's an explosion next to it, it's over :(", 
					"But there are ways to get rid of it safely. I'm sure you will hanle this. Good luck!" });
				break;
			case 8:
				lines = (new String[] { "Now you have plenty of bubbles and you can upgrade the power.", 
					"See? The power icons are blinking.", 
					"Go to the power screen to upgrade it. " });
				break;
			case 9:
				lines = (new String[] { "You can play forever in this mode. Your task is to pop as many bubbles " +
						"as possible. ", 
					"Here you can see all the bubbles you collected. ", 
					"When you finish the game, you can enter your name into the Ranking list and see the ranking " +
						"of other players (you need network connection).", 
					"The bubbles cannot go past the line, or you lose!", 
					"Navigation: You can modify the direction by left/right arrows. Press FIRE to release the " +
						"bubble. You can use keys 4, 5 and 6.", 
					"Important! You can use super powers in this game mode!", 
					"To use the powers and press the shortcut key: 7, *, # or 9.", 
					"But before you use the powers, you must first upgrade them and then they must load.", 
					"You can do all this in the power screen.", 
					"That's all. Have fun!" });
				break;
			case 10:
				lines = (new String[] { "In this game mode you must pop all the bubbles to finish the board.", 
					"You can see how much time you have to win a medal for this board on the clock.", 
					"If you do it before the time runs out, you will see a medal next to the clock.", 
					"The bubbles cannot go past the line, or you lose!", 
					"Navigation: You can modify the direction by left/right arrows. Press FIRE to release the " +
						"bubble. You can use keys 4, 5 and 6.", 
					"That's all. Have fun!" });
				break;
			case 11:
				lines = (new String[] { "In this game mode you must pop a certain amount of the bubbles to " +
						"finish the board.", 
					"Here you can see how many of them you need to collect and how many of them you already " +
						"have.", 
					"You can see on the clock how many time you have left to finish the board and win a medal.", 
					"If you do it before the time runs out, you will see a medal next to the clock.", 
					"The bubbles cannot go past the line, or you lose!", 
					"Navigation: You can modify the direction by left/right arrows. Press FIRE to release the " +
						"bubble. You can use keys 4, 5 and 6.", 
					"Important! You can use the super powers in this game mode!", 
					"To use the powers and press the shortcut key: 7, *, # or 9.", 
					"JBut before you use the powers, you must first upgrade them and then they must load.", 
					"You can upgrade the powers when you have finished the board.", 
					"That's all. Have fun!" });
		}
	}

	public final boolean update() {
		if (slideState != 0) {
			long time = view.midlet.now();
			if (slideStartTime + 500L <= time) {
				if (slideState == 1) {
					// Snapping to originX makes the end position independent of the final table
					// entry.
					setPosition(originX, originY);
					if (isHidden()) {
						showContent();
					}
				} else {
					// The slide-out leaves the panel where the last frame put it; the host closes
					// it when it receives CLOSE_TOKEN.
					view.midlet.postEvent(17, CLOSE_TOKEN);
				}
				slideState = 0;
			} else {
				// 500 ms slide; the ease table holds fixed-point factors (1024 = full distance)
				int index;
				// Elapsed time below 500 ms keeps the index below the length; a clock that steps
				// back would give a negative index, hence the clamp. With 20 entries, 250 ms gives
				// index 10.
				if ((index = easeTable.length * (int)(time - slideStartTime) / 500) < 0) {
					index = 0;
				}
				// With slideDistance 160 and an entry of 512, value is 160 * 512 >> 10 = 80.
				int value = (slideDistance * easeTable[index]) >> 10;
				if (slideState == 1) {
					// Sliding in moves from originX + distance toward originX as value grows, and
					// sliding out moves the other way, so at value 80 both sit at originX + 80.
					setPosition(originX + slideDistance - value, originY);
				} else {
					setPosition(originX + value, originY);
				}
			}
		}
		// Any exception from the base update is swallowed and reported as true.
		try {
			return super.update();
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Calls made while a slide is running are ignored. open true slides in by distance pixels;
	 * false slides out, and distance is ignored.
	 */
	public final void setOpen(boolean open, int distance) {
		if (slideState == 0) {
			// Hiding during the slide means the content reappears only when a slide-in finishes;
			// after a slide-out it stays hidden until the panel is closed.
			slideStartTime = view.midlet.now();
			slideState = open ? 1 : 2;
			if (open) {
				slideDistance = distance;
			}
			if (!isHidden()) {
				hide();
			}
		}
	}

	public final int getPanelHeight() {
		return panelHeight;
	}
}
