/*
 * Draws a vertical legend with one row for each positive entry of an int array: a 10-pixel slice
 * of an icon strip, then the number as text. create turns the values into labels, leaving null for
 * zero or negative values, and sizes the screen to fit only the rows shown. update draws those
 * rows, and releaseImages clears the image, font and label references.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class IconLegend extends BaseScreen {
	private Image iconStrip;
	private String[] labels;
	private BitmapFont font;

	public static IconLegend create(GameView view, int width, Image iconStrip, int[] values) {
		BitmapFont font = view.midlet.font;
		String[] labels = new String[values.length];
		int count = 0;
		for (int i = 0; i < labels.length; i++) {
			if (values[i] > 0) {
				labels[i] = Integer.toString(values[i]);
				count++;
			}
		}
		// Each row is the font height plus 3 px above and below, plus 6 px in total; font height
		// 12 with two positive values gives 18 * 2 + 6 = 42.
		int height = (font.imageHeight + 3 + 3) * count + 6;
		return new IconLegend(view, width, height, iconStrip, font, labels);
	}

	private IconLegend(GameView view, int width, int height, Image iconStrip, BitmapFont font, String[] labels) {
		super(view, width, height);
		this.font = font;
		this.iconStrip = iconStrip;
		this.labels = labels;
	}

	public final boolean update() {
		int rowHeight = font.imageHeight + 3 + 3;
		int y = 3;
		int x = 0;
		// one 10px icon per entry in the strip; rows are only drawn for non-empty labels
		for (int i = 0; i < labels.length; i++) {
			if (labels[i] != null) {
				currentGraphics.drawRegion(iconStrip, x, 0, 10, iconStrip.getHeight(), Sprite.TRANS_NONE, 10,
						y + (rowHeight - iconStrip.getHeight() >> 1), 20);
				font.draw(currentGraphics, labels[i], 25, y + (rowHeight - font.imageHeight >> 1), 0);
				y += rowHeight;
			}
			x += 10;
		}
		return true;
	}

	public final void releaseImages() {
		iconStrip = null;
		font = null;
		if (labels != null) {
			for (int i = 0; i < labels.length; i++) {
				labels[i] = null;
			}
			labels = null;
		}
	}
}
