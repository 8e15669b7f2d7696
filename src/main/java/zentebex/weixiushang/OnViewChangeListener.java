/*
 * Declares one callback, OnViewChange, which hands an int to the implementer.
 */
package zentebex.weixiushang;

public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
