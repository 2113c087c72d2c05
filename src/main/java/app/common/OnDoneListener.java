/*
 * Callback interface with one no-argument method, onDone, that returns no result.
 */
package app.common;

public interface OnDoneListener {
	void onDone();
}
