/*
 * Runs one job on a worker thread. setCommand picks the job and run dispatches it, then clears
 * both the command and the running flag. Each job queues a GUIcontroller state on the Swing event
 * thread before and after its blocking work, so the window is only touched on that thread while
 * the work runs here.
 */
package hal8999.cmt8001;

import javax.swing.SwingUtilities;

public final class GUIcommander implements Runnable {

	/*
	 * 実行クラス
	 */
	private cmt8001GUI gui;

	/*
	 * コマンド
	 */
	private int execMode;

	/*
	 * 録音クラス
	 */
	private Recorder80 rec;

	/*
	 * アプリケーション実行フラグ
	 */
	private boolean running;

	/**
	 * コンストラクタ
	 */
	public GUIcommander(final cmt8001GUI gui) {
		this.gui = gui;
	}

	/**
	 * コマンドセット
	 */
	public void setCommand(final int execMode) {
		this.execMode = execMode;
	}

	/**
	 * 録音を停止
	 */
	public void stopREC() {
		// rec stays null until the first recording job, so a stop request before then does
		// nothing.
		if (rec != null) {
			rec.close();
		}
	}

	/**
	 * アプリケーション実行フラグ
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * スレッドRUN
	 */
	public void run() {
		this.running = true;
		switch (execMode) {
		case 1:
			execREC();
			break;
		case 2:
			execWAV();
			break;
		case 3:
			execCMT();
			break;
		default:
		}
		// Clearing the command means a second run without a new setCommand falls to the default
		// branch and does nothing.
		execMode = 0;
		this.running = false;
		return;
	}

	/**
	 * 録音
	 */
	private void execREC() {
		SwingUtilities.invokeLater(new GUIcontroller(gui, 11));
		rec = new Recorder80(gui.getCurrentFile());
		rec.execute();
		// State 0 is queued only after execute returns, so the idle display follows the end of
		// recording.
		SwingUtilities.invokeLater(new GUIcontroller(gui, 0));
	}

	/**
	 * 正規化
	 */
	private void execWAV() {
		SwingUtilities.invokeLater(new GUIcontroller(gui, 2));
		cmt8001.execute(gui.getCurrentFile(), gui.getNoizy(),
				gui.getBase());
		SwingUtilities.invokeLater(new GUIcontroller(gui, 3));
	}

	/**
	 * WAV2CMT
	 */
	private void execCMT() {
		SwingUtilities.invokeLater(new GUIcontroller(gui, 2));
		cmt8001.execute(gui.getCurrentFile(), gui.getCurrentMode(),
				gui.getNoizy(), gui.getBase(), gui.getPhase(),
				gui.getLevel(), gui.getUSART());
		SwingUtilities.invokeLater(new GUIcontroller(gui, 3));
	}

}
