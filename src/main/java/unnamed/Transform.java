/*
 * Declares a byte-array transformation step and a result callback that receives a Listener.
 */
package unnamed;

public interface Transform {
	int transform(byte[] src, int srcOff, byte[] dst, int dstOff);

	void onResult(boolean success, Listener batch);
}
