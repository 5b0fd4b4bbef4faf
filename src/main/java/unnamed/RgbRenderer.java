package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RgbRenderer {
	private static boolean useFallback;

	/**
	 * drawRGB wrapper. It checks bounds before drawing, and after any drawRGB failure it switches
	 * to a clipped, row-split path for all later calls.
	 */
	public static final void drawRgbRegion(Graphics graphics, int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
		if (width <= 0 || height <= 0) {
			if (rgbData == null) {
				throw new NullPointerException();
			}
			return;
		}
		// The last pixel read sits at offset + (width-1) + (height-1)*scanlength, so the full
		// region must fit inside the array.
		if (offset < 0 || offset + (width - 1) + (height - 1) * scanlength >= rgbData.length) {
			throw new ArrayIndexOutOfBoundsException();
		}
		int translateX = graphics.getTranslateX();
		int translateY = graphics.getTranslateY();
		int absX = x + translateX;
		int absY = y + translateY;
		// Works in absolute coordinates; the finally block restores the original translation.
		graphics.translate(-translateX, -translateY);
		try {
			if (useFallback) {
				// clamp the region to the screen and draw the last row on its own,
				// so the scan never runs past the end of the array
				if (absX + width <= 0 || absY + height <= 0) {
					return;
				}
				int clipX = graphics.getClipX();
				int clipY = graphics.getClipY();
				int clipW = graphics.getClipWidth();
				int clipH = graphics.getClipHeight();
				graphics.clipRect(absX, absY, width, height);
				if (absX < 0) {
					offset -= absX;
					width += absX;
					absX = 0;
				}
				if (absY < 0) {
					offset -= absY * scanlength;
					height += absY;
					absY = 0;
				}
				int bottomStart = offset + scanlength * (height - 1);
				try {
					if (height > 1) {
						graphics.drawRGB(rgbData, offset, scanlength, absX, absY, width, height - 1, processAlpha);
					}
					// The bottom row's scan length only reaches to the end of the array, so it
					// cannot extend past it.
					graphics.drawRGB(rgbData, bottomStart, rgbData.length - bottomStart, absX, absY + height - 1, width, 1, processAlpha);
				} catch (Exception e) {
				}
				graphics.setClip(clipX, clipY, clipW, clipH);
			} else {
				try {
					graphics.drawRGB(rgbData, offset, scanlength, absX, absY, width, height, processAlpha);
				} catch (Exception e) {
					useFallback = true;
					// The recursion takes the caller's coordinates and removes the translation again,
					// so the one removed above is restored first.
					graphics.translate(translateX, translateY);
					drawRgbRegion(graphics, rgbData, offset, scanlength, x, y, width, height, processAlpha);
					graphics.translate(-translateX, -translateY);
				}
			}
		} finally {
			graphics.translate(translateX, translateY);
		}
	}
}
