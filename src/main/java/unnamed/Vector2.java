/*
 * Holds two mutable float coordinates, zero at construction and assigned together by set.
 */
package unnamed;

public final class Vector2 {
	public float x;
	public float y;

	public Vector2() {
		x = 0.0F;
		y = 0.0F;
	}

	public final void set(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
