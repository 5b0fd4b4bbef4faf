package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 *  Class representing a dialog containing a custom user interface,
 *  and one of useful types of classical dialogs (alert for simple message,
 *  or two confirm / choice dialogs).
 */
public final class ChoiceDialog extends BaseScreen {
	/** Dialog with a single "OK" button. */
	public static final String[] okButtons = new String[] { "OK" };
	/** Standard dialog with "yes" and "no" buttons. */
	public static final String[] yesNoButtons;
	
	static {
		yesNoButtons = new String[] { "Yes", "No" };
	}
	
	/* Configuration */
	
	/** Kind of the dialog, to be returned if new state needs to be adjusted. */
	public final int kind;
	
	/* Layout */
	private final BaseScreen[] items;
	private final String[] labels;
	private final int viewHeight, contentHeight, viewWidth, innerWidth;
	private final boolean scrollable;
	
	/* / Captions */
	private final int[] labelWidths;
	/* / Screen choice */
	private int selected;
	private volatile int pendingIndex = -1;
	private long selectAnimEnd = 0;
	private boolean pulseUp;
	private long pulseEnd;
	public static int[] pulseCurve;
	
	/* / Scroll */
	private Object scrollLock = new Object();
	private int scrollOffset;
	private long scrollEndTime = 0;
	private boolean scrollUp;
	
	/* Resources */
	private static Image[] borderTiles;
	private static int[] framePixels;
	private static int frameSliceWidth, frameHeight;
	private static Image arrowImage;
	private static int arrowWidth, arrowHeight;
	
	private static int[][] shadowPixels;
	private final BitmapFont font;
	
	/* Derived constants */
	private static int borderSize, tileSize;
	private final int fontHeight, labelAreaHeight;
	
	private int arrowY;
	private final int labelOffsetY;
	
	/**
	 *  Creates dialog of the given kind with the given bounds, items and buttons.
	 *
	 *  @param view The manager responsible for this dialog
	 *  @param type Kind of the dialog
	 *  @param viewH Height of the visible part of the content area
	 *  @param scrollable Whether the content is higher than its visible area
	 *  @param labels The labels for dialog buttons, or null for none
	 *  @param selected Initial index of the selected button
	 *  @param buttonFont Font of the button labels
	 *  @param items Items placed in the dialog's content area
	 *  @param contentHeight Total height of the items
	 * */
	private ChoiceDialog(GameView view, int type, int x, int y, int w, int h, int viewH, boolean scrollable, String[] labels, int selected, BitmapFont buttonFont, BaseScreen[] items, int contentHeight) {
		super(view, x, y, w, h);
		kind = type;
		viewHeight = viewH;
		// The content area is the dialog width minus a border on each side; for example, w = 216
		// and borderSize = 8 give 200.
		viewWidth = innerWidth = w - (borderSize << 1);
		this.scrollable = scrollable;
		this.items = items;
		this.contentHeight = contentHeight;
		/* Ensure we can safely compute sizes */
		if (labels == null || labels.length == 0) {
			this.labels = null;
			labelWidths = null;
			font = null;
			fontHeight = 0;
			labelAreaHeight = labelOffsetY = 0;
		}
		else {
			this.labels = labels;
			labelWidths = new int[labels.length];
			this.selected = selected;
			/* Store button fonts */
			font = buttonFont;
			fontHeight = font.imageHeight;
			// Subtraction binds tighter than the shift, so this centres the text in the button
			// frame; for example, frameHeight 20 and fontHeight 12 give 4.
			labelOffsetY = frameHeight - fontHeight >> 1;
			// The frame is drawn 4 pixels down, so this leaves 4 pixels above it and 4 below it.
			labelAreaHeight = frameHeight + 8;
			// This centres the pulsing arrows vertically in the button area.
			arrowY = labelAreaHeight - arrowHeight >> 1;
			for (int i = 0, len = labelWidths.length; i < len; ++i)
				labelWidths[i] = font.stringWidth(labels[i]);
			/* Start effect immediately to speed it up */
			if (labels.length > 1) pulseEnd = 0;
		}
	}
	
	/**
	 *  Compute the dialog width by replacing the default value with
	 *  its width in pixels.
	 *
	 *  @param size Width in pixels, or -1 for the default.
	 *
	 *  @return the width in pixels.
	 *
	 * */
	private static int resolveWidth(int size) {
		// -1 stands for the default width of 216; any other value is used as it is.
		return size == -1 ? 216 : size;
	}
	
	public static int contentWidth() {
		/* Leave 4 pixels of padding on each side */
		return resolveWidth(-1) - (borderSize << 1) - 8; 
	}
	
	/**
	 *  Creates a dialog of the given kind with the given items and buttons,
	 *  loading the shared resources first if needed.
	 *  A width or height of -1 selects the default size; the height is
	 *  reduced when the items need less space.
	 *  Without a view an empty dialog is returned.
	 *
	 *  @return the created dialog.
	 *
	 * */
	public static ChoiceDialog create(GameView view, int type, int w, int h, BaseScreen[] items, String[] buttons, int selectedIndex) {
		int viewHeight;
		{
			/* Load resources if not done yet */
			if (borderTiles == null) {
				// Resources are static, shared by all dialogs, and loaded only once. A border tile
				// repeats every two border widths.
				borderTiles = AppState.splitTiles(AppState.loadImage("dc"));
				borderSize = borderTiles[0].getWidth();
				tileSize = borderSize << 1;
			}
			if (framePixels == null) {
				Image frameImage = AppState.loadImage("db");
				int width = frameImage.getWidth();
				// The image holds three slices of equal width: the frame's left end, its repeated
				// middle and its right end, in that order.
				frameSliceWidth = width / 3;
				frameHeight = frameImage.getHeight();
				framePixels = new int[width * frameHeight];
				frameImage.getRGB(framePixels, 0, width, 0, 0, width, frameHeight);
			}
			if (arrowImage == null) {
				arrowImage = AppState.loadImage("da");
				arrowWidth = arrowImage.getWidth();
				arrowHeight = arrowImage.getHeight();
			}
			// This runs on every call, unlike the loads above, so the dialog always uses the
			// current shadow table.
			shadowPixels = AppState.getShadowPixels();
		}
		if (view == null) {
			// Without a view the dialog has no buttons, no items and zero size, so nothing touches
			// the font or the view.
			return new ChoiceDialog(null, type, 0, 0, 0, 0, 0, false, null, 0, null, null, 0);
		}
		w = resolveWidth(w);
		h = h == -1 ? 288 : h;
		/* Sum up the height of the items */
		int itemsHeight = 0;
		if (items != null)
			for (int i = 0; i < items.length; ++i) {
				itemsHeight += items[i] == null ? 0 : items[i].screenHeight;
			}
		
		/* Check if space has to be reduced */
		BitmapFont font = view.midlet.buttonFont;
		// This is the spare height after the borders, the 4-pixel top pad, the button area (or a
		// 4-pixel pad) and the items. For example, h 288, border 8, frameHeight 20 and 100 pixels
		// of items give 288-16-4-28-100 = 140, so h shrinks to 148. When the result is negative,
		// the view keeps the space available, the items scroll, and the dialog keeps its full
		// height.
		int reduceY = (h - (borderSize << 1)) - 4 - (buttons != null ? frameHeight + 8 : 4) - itemsHeight;
		if (reduceY > 0) {
			h -= reduceY;
			viewHeight = (h - (borderSize << 1)) - 4 - (buttons != null ? frameHeight + 8 : 4);
		}
		else viewHeight = reduceY + itemsHeight;
		
		// The dialog is centred on a 240x320 screen; a default width of 216 gives x = 12.
		return new ChoiceDialog(view, type, (240 - w) >> 1, (320 - h) >> 1, w, h, viewHeight, reduceY < 0, buttons, selectedIndex, font, items != null ? items : new BaseScreen[] { }, itemsHeight);
	}
	
	private static ChoiceDialog createMessage(GameView view, int kind, String message, String[] buttons, int selected) {
		BitmapFont textFont = view.midlet.textFont;
		return create(view, kind, -1, -1, message == null ? null : new BaseScreen[] { new TextItem(view, 0, 0, contentWidth(), message, textFont) }, buttons, selected);
	}
	public static ChoiceDialog createChoice(GameView view, String message, String[] buttons, int selected) {
		return createMessage(view, 4, message, buttons, selected);
	}
	public static ChoiceDialog createOfKind(GameView view, int kind, String message, String[] buttons) {
		return createMessage(view, kind, message, buttons, 0);
	}
	/** Returns a simple dialog with a message and no buttons. */
	public static ChoiceDialog createSimple(GameView view, String message) {
		return createMessage(view, 0, message, null, 0);
	}
	
	/**
	 *  Returns index of the button which is considered selected. 
	 * */
	public final int getSelectedIndex() {
		// While the selection animation runs, the target button counts as selected, so confirming
		// mid-animation uses the button the user moved to.
		return pendingIndex != -1 ? pendingIndex : selected;
	}
	
	/**
	 *  Processes keys. Moving up and down scrolls the content,
	 *  left-right movement moves between buttons and fire confirms
	 *  the dialog.
	 * */
	public final boolean handleKey(int type, int code) {
		switch (code) {
			case -3: // left
				// Events of type 1 are ignored. A dialog without buttons has nothing to select.
				if (type == 1 || labels == null) break;
				changeToken = new Object();
				// Adding the length keeps the modulo non-negative, so the selection wraps; from 0
				// of 2 it goes to 1.
				pendingIndex = (selected + labels.length - 1) % labels.length;
				break;
			case -4: // right
				if (type == 1 || labels == null) break;
				changeToken = new Object();
				pendingIndex = (selected + 1) % labels.length;
				break;
			case -5: // fire
				// Only type 0 confirms, and only when buttons exist.
				if (type == 0 && labels != null)
					view.midlet.postEvent(18, null);
				break;
			case -1: // up
				if (type != 1) synchronized (scrollLock) {
					// The offset is always between viewHeight - contentHeight and 0. A new scroll
					// step starts only after the previous 200 ms step has ended.
					if (scrollOffset < 0 && scrollEndTime == 0) {
						changeToken = new Object();
						scrollEndTime = resolveWidth((int) view.midlet.now()) + 200;
						scrollUp = true;
					}
				}
				break;
			case -2: // down
				if (type != 1) synchronized (scrollLock) {
					// This moves down only while content remains below the view.
					if (scrollOffset > viewHeight - contentHeight && scrollEndTime == 0) {
						changeToken = new Object();
						scrollEndTime = resolveWidth((int) view.midlet.now()) + 200;
						scrollUp = false;
					}
				}
				break;
		}
		return false;
	}
	
	/**
	 *  Draws currently visible part of the dialog.
	 * */
	public final boolean update() {
		boolean update = false;
		beginRender();
		{
			if (fullRedraw) {
				Graphics g = currentGraphics;
				/* Compute actual positions / sizes */
				int width = this.screenWidth, height = this.screenHeight;
				int w = width - borderSize, h = height - borderSize;
				int cw = width - tileSize, ch = height - tileSize;
				/* Draw corners */
				g.drawImage(borderTiles[0], 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(borderTiles[2], w, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(borderTiles[6], 0, h, Graphics.TOP | Graphics.LEFT);
				g.drawImage(borderTiles[8], w, h, Graphics.TOP | Graphics.LEFT);
				/* Draw horizontal borders */
				g.setClip(borderSize, 0, cw, borderSize);
				for (int i = borderSize; i < w; i += tileSize)
					g.drawImage(borderTiles[1], i, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(borderSize, h, cw, borderSize);
				for (int i = borderSize; i < w; i += tileSize)
					g.drawImage(borderTiles[7], i, h, Graphics.TOP | Graphics.LEFT);
				/* Draw vertical borders */
				g.setClip(0, borderSize, borderSize, ch);
				for (int i = borderSize; i < h; i += tileSize)
					g.drawImage(borderTiles[3], 0, i, Graphics.TOP | Graphics.LEFT);
				g.setClip(w, borderSize, borderSize, ch);
				for (int i = borderSize; i < h; i += tileSize)
					g.drawImage(borderTiles[5], w, i, Graphics.TOP | Graphics.LEFT);
				/* Draw center */
				g.setClip(borderSize, borderSize, cw, ch);
				for (int i = borderSize; i < w; i += tileSize)
					for (int j = borderSize; j < h; j += tileSize)
						g.drawImage(borderTiles[4], i, j, Graphics.TOP | Graphics.LEFT);
			}
		}
		/* Draw items clipped to the view area */
		currentGraphics.translate(borderSize, borderSize + 4);
		currentGraphics.setClip(0, 0, viewWidth, viewHeight);
		int effY;
		synchronized (scrollLock) {
			/* Perform scrolling */
			if (scrollEndTime != 0) {
				update = true;
				/* Scrolling action ended */
				if (now > scrollEndTime) {
					scrollEndTime = 0;
					/* Move the offset down to a valid offset */
					effY = scrollOffset + 40 * (scrollUp ? 1 : -1);
					if (effY < viewHeight - contentHeight)
						effY = viewHeight - contentHeight;
					if (effY > 0) effY = 0;
					scrollOffset = effY;
				}
				else {
					/* Move the current offset */
					effY = scrollOffset + 40 * (int) (200 - scrollEndTime + now) / 200 * (scrollUp ? 1 : -1);
					/* Clamp, ending the scroll early at the edges */
					if (effY < viewHeight - contentHeight) {
						effY = viewHeight - contentHeight;
						// Setting the end time to now finishes the step on the next frame, where
						// the final offset is clamped again.
						scrollEndTime = now;
					}
					else if (effY > 0) {
						effY = 0;
						scrollEndTime = now;
					}
				}
			}
			else effY = scrollOffset;
		}
		if (fullRedraw) {
			int y = effY;
			currentGraphics.translate(4, 0);
			for (int index = 0, len = items.length; index < len; ++index) {
				BaseScreen child = items[index];
				/* Render only visible children */
				if (effY + child.top + child.screenHeight > 0 && effY + child.top < viewHeight) {
					currentGraphics.translate(0, y);
					/* Force a full redraw; the flag left set afterwards
					 * reports an update */
					child.fullRedraw = true;
					child.render(now, currentGraphics);
					// A child that clears the flag while painting does not report an update.
					update |= child.fullRedraw;
					currentGraphics.translate(0, -y);
				}
				/* Compute next child's position */
				y += child.screenHeight;
			}
			currentGraphics.translate(-4, 0);
			if (scrollable) AppState.drawScrollbar(currentGraphics, contentHeight, viewHeight, -effY, viewWidth - 4 - 1, shadowPixels);
		}
		// This moves the origin below the view area, to the button row.
		currentGraphics.translate(0, viewHeight);
		
		if (labels != null) {
			currentGraphics.setClip(0, 0, innerWidth, labelAreaHeight);

			int midWidth;
			if (fullRedraw) {
				/* Perform selected screen change on demand */
				int pendingIndex = this.pendingIndex;
				if (pendingIndex != -1) {
					update = true;
					/* Start the changing animation */
					if (selectAnimEnd == 0) {
						selectAnimEnd = now + 200;
						midWidth = labelWidths[selected];
					}
					/* Perform the animation */
					else if (now <= selectAnimEnd) {
						int dt = (int) (selectAnimEnd - now);
						// This blends the two label widths over 200 ms; widths 40 and 80 with 100
						// ms left give 60.
						midWidth = (labelWidths[selected] * dt + labelWidths[pendingIndex] * (200 - dt)) / 200;
					}
					else {
						/* Finish the animation */
						this.pendingIndex = -1;
						selected = pendingIndex;
						selectAnimEnd = 0;
						midWidth = labelWidths[selected];
					}
				}
				else midWidth = labelWidths[selected];
			}
			else midWidth = labelWidths[selected];
			// The frame is the label plus 8 pixels of padding on each side, centred in the inner
			// width.
			int midX = innerWidth - (midWidth + 16) >> 1;
			/* Update flashing arrows */
			if (labels.length > 1) {
				int dx;
				/* Update the animation */
				if (pulseEnd == 0) {
					pulseEnd = now + 500;
				}
				else if (pulseEnd <= now) {
					// This loop catches up on every missed 500 ms half-period when frames are
					// late, so the pulse keeps its phase.
					do {
						pulseUp = !pulseUp;
						pulseEnd += 500;
					} while (pulseEnd <= now);
				}
				
				/* Choose arrow position */
				dx = 15 * pulseCurve[(pulseCurve.length - 1) * (int) (pulseEnd - now) / 500 * (pulseUp ? -1 : 1) + (pulseUp ? pulseCurve.length - 1 : 0)] >> 10;
				
				/* Redraw the background behind the arrows */
				if (!fullRedraw) {
					final Graphics g = currentGraphics;
					int start = midX - (arrowWidth << 1) - 15;
					for (int tx = Math.max(-borderSize, start), tendX = tx + 15 + arrowWidth; tx < tendX; tx += tileSize) {
						for (int ty = arrowY, tendY = arrowY + arrowHeight; ty < tendY; ty += tileSize)
							g.drawImage(borderTiles[4], tx, ty, Graphics.TOP | Graphics.LEFT); 
					}
					start = midX + midWidth + 16 + arrowWidth;
					for (int tx = Math.min(screenWidth - (15 + arrowWidth) - borderSize, start), tendX = tx + 15 + arrowWidth; tx < tendX; tx += tileSize) {
						for (int ty = arrowY, tendY = arrowY + arrowHeight; ty < tendY; ty += tileSize)
							g.drawImage(borderTiles[4], tx, ty, Graphics.TOP | Graphics.LEFT); 
					}
				}
				currentGraphics.drawRegion(arrowImage, 0, 0, arrowWidth, arrowHeight, Sprite.TRANS_NONE, midX - (arrowWidth << 1) - dx, arrowY, Graphics.TOP | Graphics.LEFT);
				currentGraphics.drawRegion(arrowImage, 0, 0, arrowWidth, arrowHeight, Sprite.TRANS_MIRROR, midX + midWidth + 16 + arrowWidth + dx, arrowY, Graphics.TOP | Graphics.LEFT);
			}
			if (fullRedraw) {
				/* Draw left part of the frame */
				RgbRenderer.drawRgbRegion(currentGraphics, framePixels, 0, frameSliceWidth * 3, midX, 4, frameSliceWidth, frameHeight, true);
				/* Draw right part of the frame */
				RgbRenderer.drawRgbRegion(currentGraphics, framePixels, frameSliceWidth << 1, frameSliceWidth * 3, midX + midWidth + 16 - frameSliceWidth, 4, frameSliceWidth, frameHeight, true);
				/* Draw middle part of the frame */
				currentGraphics.setClip(midX + frameSliceWidth, 4, midWidth + 16 - (frameSliceWidth << 1), labelAreaHeight);
				for (int j = 0, endJ = midWidth + 16 - (frameSliceWidth << 1); j < endJ; j += frameSliceWidth)
					RgbRenderer.drawRgbRegion(currentGraphics, framePixels, frameSliceWidth, frameSliceWidth * 3, midX + frameSliceWidth + j, 4, frameSliceWidth, frameHeight, true);
				// Draw text
				currentGraphics.setClip(midX + 8, 4 + labelOffsetY, midWidth, fontHeight);
				/* Draw the middle element */
				font.draw(currentGraphics, labels[selected], innerWidth - labelWidths[selected] >> 1, 4 + labelOffsetY, 0);
			}
		}
		currentGraphics.translate(-borderSize, -(borderSize + 4 + viewHeight));
		endRender();
		return update;
	}
}
