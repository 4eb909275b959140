/*
 * Modal dialog whose single button starts and then stops a Recorder80. The first press clears the
 * cancel flag, relabels the button STOP and runs the recorder on a new thread. The second press
 * closes the recorder and hides the dialog. Closing the window also closes the recorder, and
 * isCanceled stays true unless START was pressed.
 */
package hal8999.cmt8001;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * ●Recorder用ダイアログ
 */
public final class RecorderGUI extends JDialog implements ActionListener {

	/*
	 * 録音クラス
	 */
	private Recorder80 rec;

	/*
	 * コマンドボタン
	 */
	private JButton Command;
	/**
	 * False until START is pressed, so the same button starts on the first press and stops on the
	 * second.
	 */
	private boolean execSW = false;
	private boolean cancelFL = true;

	/**
	 * -----------------------------------------------------------------
	 * コンストラクタ
	 * -----------------------------------------------------------------
	 */
	public RecorderGUI(final JFrame parent, final Recorder80 rec) {
		super(parent, "Recorder", true);
		this.rec = rec;

		// コマンドボタン
		Command = new JButton("START");
		Command.setForeground(Color.red);
		Command.setActionCommand("Command");
		Command.setEnabled(false);
		Command.addActionListener(this);
		getContentPane().add(Command, BorderLayout.SOUTH);
		pack();
		Command.setEnabled(true);

		// Window設定
		this.setLocationRelativeTo(parent);
		// The dialog is modal, so this call blocks until the dialog is hidden, and the caller can
		// read isCanceled as soon as the constructor returns.
		this.setVisible(true);
		return;
	}

	/**
	 * Cancel判定
	 */
	public boolean isCanceled() {
		return cancelFL;
	}

	/**
	 * WindowEvent
	 */
	@Override
	protected void processWindowEvent(final WindowEvent e) {
		// Closing the window closes the recorder, then hides the dialog.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			rec.close();
		}
		super.processWindowEvent(e);
	}

	/**
	 * ActionListener
	 */
	public void actionPerformed(final ActionEvent e) {

		// Command
		if (e.getActionCommand().equals("Command")) {
			if (execSW) {
				rec.close();
				this.setVisible(false);
			} else {
				execSW = true;
				cancelFL = false;
				Command.setText("STOP");
				Command.setForeground(null);
				new Thread(rec).start();
			}
		}
		return;
	}

}
