/*
 * Carries one state number to gui.GUIupdate, so a worker thread can pass that call to the Swing
 * event thread through invokeLater.
 */
package hal8999.cmt8001;

public final class GUIcontroller implements Runnable {

	/*
	 * 実行クラス
	 */
	private cmt8001GUI gui;

	/*
	 * 実行オプション
	 */
	private int state;

	/**
	 * GUIcontroller
	 */
	public GUIcontroller(final cmt8001GUI gui, final int state) {
		super();
		this.gui = gui;
		this.state = state;
	}

	/**
	 * スレッドRUN
	 */
	public void run() {
		// GUI更新
		gui.GUIupdate(state);
	}

}
