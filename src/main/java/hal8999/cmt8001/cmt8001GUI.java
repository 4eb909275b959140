/*
 * Builds the main cmt8001 window and keeps it in step with one chosen file: a .wav or .fsk path
 * arrives through the Open dialog, the REC dialog or a drop onto any registered component, is
 * stored in currentSrc, and GUIupdate(0) derives currentMode from it and enables the matching
 * controls. Every button, menu and popup action arrives in actionPerformed as a command string.
 * REC, W2W and Convert hand a command number to the shared GUIcommander and start it on a new
 * thread, and are ignored while it is still running. GUIupdate with other state numbers switches
 * the controls between idle, waiting, recording-target and stop-ready layouts. The getters at the
 * end expose the file, mode, filter options and USART code for building those commands.
 */
package hal8999.cmt8001;

import hal8999.util.SwingUtil80;
import hal8999.util.Utilities80;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

/**
 *        cmt8001のGUI
 * == JFrame,コンポーネントオブジェクト定義
 * == ダイアログを開くメソッド郡
 * == コマンド実行メソッド(コマンド後画面更新)
 * == GUI更新メソッド郡
 * == コマンド用パラメータ取得メソッド郡
 */

public final class cmt8001GUI
extends JFrame implements DropTargetListener,ActionListener,MouseListener{
//ファイル用定数
private static final String[] SUFFIX_OPEN=
	{".wav",".fsk"};
/**
 * This is the wave suffix, SUFFIX_OPEN[0]; the save filter and the mode tests in GUIfileChanged
 * both rely on it, while .fsk is accepted only for opening.
 */
private static final String SUFFIX_SAVE=
	SUFFIX_OPEN[0];
//FileFilter用静的メンバ
private static FileFilter FILTER_OPEN=
	SwingUtil80.createFileFilter("wav,fsk - CassetteTape Image",SUFFIX_OPEN);
private static FileFilter FILTER_SAVE=
	SwingUtil80.createFileFilter("wav - Wave File",SUFFIX_SAVE);
//コマンド実行用のメンバ
private GUIcommander command;
//GUIコンポーネント
private DropTarget[] DropArea;
private JMenu Fmnu;
private JMenuItem SaveItem;
private JButton CommandBtn;
/**
 * Option[0] holds Low Pass Filter and High Pass Filter, and Option[1] holds Wave Phase and BLANK
 * Level; the getters and setGUIstate read them by these positions.
 */
private JCheckBox[][] Option;
/**
 * There is one radio button per offered rate, and the last slot is the custom FSK button paired
 * with the Custom text field.
 */
private JRadioButton[] Baud;
private JTextField Custom;
private JCheckBox Parity;
//アイコン用メンバ
private ImageIcon[] icon;
//パラメータ用メンバ
private int noizy,baud;
//カスタムFSK用ポップアップメニュー
private JPopupMenu Pmnu;
//カスタムFSK用テーブル
private String[][] fsk;
//「REC」ボタン選択時のダイアログ設定
private boolean recDialog;
//選択ファイルの状態
private File currentSrc;//最後に選択したファイル
/**
 * -1 means no usable file (a directory, a missing path or another suffix), 0 an .fsk file, 1 an
 * existing .wav, and 2 a .wav recording target; only GUIfileChanged sets it.
 */
private int currentMode;//選択ファイルに適したモード

/**
 *        コンストラクタ
 * == 引数はcmt8001の設定ファイルを参照
 */
public cmt8001GUI(cmt8001cfg config){
	//Look&Feelをcmt8001の設定項目に合わせる
	SwingUtil80.setLookAndFeel(this,config.LandF);
	//設定値の取り込み
	recDialog=config.recDialog;
	// Element 0 of config.noizy and config.baud holds the current value; config.baud[1..] lists
	// the rates offered as buttons.
	noizy=config.noizy[0];
	baud=config.baud[0];
	fsk=config.fsk;
	currentSrc=config.currentSrc;
	// A remembered path naming some other file type falls back to its directory, so the dialogs
	// start there and GUIfileChanged reports mode -1.
	if(currentSrc.isFile()){
		String nm=currentSrc.getName().toLowerCase();
		if((!nm.endsWith(SUFFIX_OPEN[1]))
		&&(!nm.endsWith(SUFFIX_OPEN[0]))
		&& currentSrc.isFile())
			currentSrc=currentSrc.getParentFile();
	}
	//コマンド実行用のスレッドを用意する
	command=new GUIcommander(this);
	//アイコン選択変化型コンポーネント用パラメータ
	String[][][] chkICN={{//コンポーネントの配列(サイズ＆コンストラクタ用パラメータ)
		{"Low Pass Filter",//JCheckBoxコンストラクタ用パラメータ
		"/res/noizy0.png",//アイコンの素材指定
		"/res/noizy1.png",
		"/res/noizy2.png"},
		{"High Pass Filter",
		"/res/base0.png",
		"/res/base1.png"}
	},{
		{"Wave Phase",
		"/res/inv0.png",
		"/res/inv1.png"},
		{"BLANK Level",
		"/res/level0.png",
		"/res/level1.png"}
	}};
	// Low Pass Filter always starts unchecked; the other three boxes take their state from the
	// configuration.
	boolean[][] initSEL={{false,config.base},{config.inv,config.level}};
	int[][] initICN=
		{{noizy,0},{0,0}};//通常時に配置されるアイコン
	// The selected icon shows the next noise level, wrapping 2 to 0; for noizy=1 the box shows
	// noizy1 unchecked and noizy2 checked.
	int[][] onSelICN=
		{{(noizy==2)?0:(noizy+1),1},{1,1}};//選択時に配置されるアイコン
	//アイコン選択変化型コンポーネントの生成
	Option=new JCheckBox[chkICN.length][];
	// icon gets three slots, the icon count of the first checkbox, which is the largest set.
	icon=new ImageIcon[chkICN[0][0].length-1];
	// The loops run backwards so that Low Pass Filter at [0][0] is built last and its three noizy
	// icons stay in icon. The "Noizy" branch of actionPerformed indexes icon later, and forward
	// order would leave BLANK Level's icons there instead.
	for(int i=chkICN.length-1;i>=0;--i){
		Option[i]=new JCheckBox[chkICN[i].length];
		for(int j=chkICN[i].length-1;j>=0;--j){
			//アイコン初期化
			for(int k=0;k<chkICN[i][j].length-1;++k)
				icon[k]=new ImageIcon(getClass().getResource(chkICN[i][j][k+1]));
			//チェックボックス初期化
			Option[i][j]=new JCheckBox(
				" : "+chkICN[i][j][0],icon[initICN[i][j]],initSEL[i][j]);
			Option[i][j].setSelectedIcon(icon[onSelICN[i][j]]);
			Option[i][j].setOpaque(false);
		}
	}
	// Only the Low Pass Filter box reports clicks; the other boxes are read on demand through the
	// getters.
	Option[0][0].setActionCommand("Noizy");
	Option[0][0].addActionListener(this);
	Component Space01=Box.createVerticalStrut(12);//Space between line
	//Baud設定のラジオボタン
	ButtonGroup bg=new ButtonGroup();
	// Slot i holds rate config.baud[i+1], preselected when it equals config.baud[0]. For example,
	// {600,300,600,1200} gives 300, 600 and 1200 with 600 checked, and the last slot is left for
	// the custom button.
	Baud=new JRadioButton[config.baud.length];
	for(int i=0;i<config.baud.length-1;++i){
		int n=config.baud[i+1];
		Baud[i]=new JRadioButton(n+" baud",(n==config.baud[0]));
		Baud[i].setActionCommand("Baud="+n);
		Baud[i].addActionListener(this);
		Baud[i].setBackground(Color.white);
		bg.add(Baud[i]);
	}
	//Baud設定
	Component Space1=Box.createHorizontalStrut(8);//Space between Baud & Split Bar
	JSeparator Splitter=new JSeparator(SwingConstants.VERTICAL);
	Component Space2=Box.createHorizontalStrut(8);//Space between Split Bar & Parity
	Parity=new JCheckBox("Parity Bit",config.parity);
	Parity.setOpaque(false);
	Component Space3=Box.createGlue();//Demand to fill bottom space
	//ユーザー設定値
	int i=config.baud.length-1;
	Baud[i]=new JRadioButton();
	Baud[i].setActionCommand("FSK_CHECK");//カスタムFSK用
	Baud[i].addActionListener(this);//カスタムFSK用
	Baud[i].setBackground(Color.white);
	bg.add(Baud[i]);
	Custom=new JTextField();
	Custom.addMouseListener(this);
	Custom.setActionCommand("FSK_CODE");
	Custom.addActionListener(this);
	Custom.setOpaque(false);
	Custom.enableInputMethods(false);//IMEを使わせない
	// The strut height matches the custom radio button's top inset.
	Component Space4=Box.createVerticalStrut(
		Baud[i].getInsets().top);
	//全体: [Wav2Fsk]-[Fsk2Cmt] を横に並べる
	JPanel WavPanel=new JPanel();
	WavPanel.setBorder(BorderFactory.createTitledBorder(
		BorderFactory.createEtchedBorder(),"Wav2Fsk (Wav2Wav > Fsk)"));
	WavPanel.setBackground(Color.white);
	Box WavBox=Box.createVerticalBox();
	for(int j=0;j<Option[0].length;++j)
		WavBox.add(Option[0][j]);
	WavBox.add(Space01);
	for(int j=0;j<Option[1].length;++j)
		WavBox.add(Option[1][j]);
	WavPanel.add(WavBox);
	JPanel FixPanel=new JPanel();
	FixPanel.setBackground(Color.white);
	FixPanel.setBorder(BorderFactory.createTitledBorder(
		BorderFactory.createEtchedBorder(),"Fsk2Cmt"));
	Box FixBox=Box.createVerticalBox();
	Box Usart=Box.createHorizontalBox();
	Box Baudt=Box.createVerticalBox();
	for(int j=0;j<Baud.length-1;++j)
		Baudt.add(Baud[j]);
	Usart.add(Baudt);
	Usart.add(Space1);
	Usart.add(Splitter);
	Usart.add(Space2);
	Box Pbit=Box.createVerticalBox();
	Pbit.add(Parity);
	Pbit.add(Space3);
	Usart.add(Pbit);
	FixBox.add(Usart);
	FixBox.add(Space4);
	Box F=Box.createHorizontalBox();
	F.add(Baud[Baud.length-1]);
	F.add(Custom);
	FixBox.add(F);
	FixPanel.add(FixBox);
	Box AllPanel=Box.createHorizontalBox();
	AllPanel.add(WavPanel);
	AllPanel.add(FixPanel);
	//一番下に配置されるコマンド実行ボタン
	CommandBtn=new JButton("init");
	CommandBtn.setEnabled(false);
	CommandBtn.setActionCommand("NoAction");
	CommandBtn.addActionListener(this);
	//メニューバーの設定
	JMenuBar jmb=new JMenuBar();
	Fmnu=new JMenu("File"); Fmnu.setMnemonic('F');
		SwingUtil80.addJMenuItem(this,Fmnu,"Open...","+Open",null);
		Fmnu.addSeparator();
		SwingUtil80.addJMenuItem(this,Fmnu,"REC...","+REC",Color.red);
		Fmnu.addSeparator();
		SaveItem=
			SwingUtil80.addJMenuItem(this,Fmnu,"Save 'mod.wav'","W2W",null);
		Fmnu.addSeparator();
		SwingUtil80.addJMenuItem(this,Fmnu,"Exit","Exit",null);
	jmb.add(Fmnu);
	JMenu hmnu=new JMenu("Help"); hmnu.setMnemonic('H');
		SwingUtil80.addJMenuItem(this,hmnu,"About...","+About",null);
	jmb.add(hmnu);
	Pmnu=new JPopupMenu();
	// Each item keeps its row index in "FSK=i" even when earlier rows are skipped for a null code,
	// so actionPerformed reads the matching fsk[idx][0]. fsk[i][1] is only the label.
	for(i=0;i<fsk.length;++i)
		if(fsk[i][0]!=null)
			addJPopupMenuItem(this,Pmnu,fsk[i][1],"FSK="+i);
	//ドロップエリア登録
	DropArea=new DropTarget[Option[0].length+Option[1].length+Baud.length+15];
	i=0;
	DropArea[i++]=new DropTarget(WavPanel,this);
	DropArea[i++]=new DropTarget(FixPanel,this);
	DropArea[i++]=new DropTarget(WavBox,this);
	DropArea[i++]=new DropTarget(FixBox,this);
	DropArea[i++]=new DropTarget(Usart,this);
	DropArea[i++]=new DropTarget(Baudt,this);
	DropArea[i++]=new DropTarget(Pbit,this);
	DropArea[i++]=new DropTarget(F,this);
	for(int j=0;j<Option[0].length;++j) DropArea[i++]=new DropTarget(Option[0][j],this);
	DropArea[i++]=new DropTarget(Space01,this);
	for(int j=0;j<Option[1].length;++j) DropArea[i++]=new DropTarget(Option[1][j],this);
	for(int j=0;j<Baud.length;++j) DropArea[i++]=new DropTarget(Baud[j],this);
	DropArea[i++]=new DropTarget(Space1,this);
	DropArea[i++]=new DropTarget(Splitter,this);
	DropArea[i++]=new DropTarget(Space2,this);
	DropArea[i++]=new DropTarget(Parity,this);
	DropArea[i++]=new DropTarget(Space4,this);
	DropArea[i++]=new DropTarget(Custom,this);
	//ウインドウステータスの設定
	setTitle("cmt8001");
	Toolkit tk=Toolkit.getDefaultToolkit();
	setIconImage(tk.getImage(getClass().getResource("/res/cmt8001.png")));
	setJMenuBar(jmb);
	//components add
	Container cp=getContentPane();
	cp.add(AllPanel,BorderLayout.CENTER);
	cp.add(CommandBtn,BorderLayout.SOUTH);
	//Frame配置/GUIコンポーネント更新
	setResizable(false);//-- don't have resizer
	// The size is read after pack so that the window can be centred horizontally and placed one
	// third of the way down the screen.
	pack();//-- optimize size
	Dimension s=tk.getScreenSize();
	Dimension p=getPreferredSize();//pack()後の実サイズを取得
	setLocation((s.width-p.width)/2,(s.height-p.height)/3);
	// This sets the title, mode and enabled controls from the currentSrc loaded from the
	// configuration.
	GUIupdate(0);//-- GUI状態更新
}
/**
 * Popup items use the same ActionListener, so choices arrive in actionPerformed like menu
 * commands.
 */
public static JMenuItem addJPopupMenuItem(
	ActionListener al,JPopupMenu menu,String txt,String ac){
	JMenuItem i=new JMenuItem(txt);
	i.setActionCommand(ac);
	i.addActionListener(al);
	menu.add(i);
	return i;
}
/**
 * Closing the window goes through exit(), so a running recording is stopped before the process
 * ends.
 */
protected void processWindowEvent(WindowEvent e){
	if(e.getID()==WindowEvent.WINDOW_CLOSING) exit();
}
  //////////////////////////////////////////////////////////////////////////////
 //mouse listener (for customFSK table
/////////////////////////////////////////////////////////////////////////////
public void mouseClicked(MouseEvent m){ }
/**
 * The popup is checked on both press and release because the popup-trigger event differs by
 * platform. Any press on the enabled field also selects Baud[3], which is the custom button when
 * config.baud has four entries.
 */
public void mousePressed(MouseEvent m){
	if(!Custom.isEnabled())
		return;
	Baud[3].setSelected(true);
	if(m.isPopupTrigger()){
		JComponent jc=(JComponent)m.getSource();
		Pmnu.show(jc,m.getX(),m.getY());
		m.consume();
	}
}
public void mouseReleased(MouseEvent m){
	if(!Custom.isEnabled())
		return;
	Baud[3].setSelected(true);
	if(m.isPopupTrigger()){
		JComponent jc=(JComponent)m.getSource();
		Pmnu.show(jc,m.getX(),m.getY());
		m.consume();
	}
}
public void mouseEntered(MouseEvent m){ }
public void mouseExited(MouseEvent m){ }
  //////////////////////////////////////////////////////////////////////////////
 //drag&drop
/////////////////////////////////////////////////////////////////////////////
public void dragEnter(DropTargetDragEvent e){ }
public void dragOver(DropTargetDragEvent e){ }
public void dropActionChanged(DropTargetDragEvent e){ }
public void dragExit(DropTargetEvent e){ }
/**
 * The first dropped entry that is an existing file accepted by FILTER_OPEN becomes currentSrc and
 * the rest are ignored. If none matches, the state is unchanged, and the drop is reported complete
 * either way.
 */
public void drop(DropTargetDropEvent e) {
  e.acceptDrop(DnDConstants.ACTION_COPY);
  try{
    Transferable dt=e.getTransferable();
    if(dt.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
      Iterator itr=
        ((java.util.List)dt.getTransferData(DataFlavor.javaFileListFlavor)).iterator();
      while(itr.hasNext()){
        File f=(File)itr.next();
        if(f.isFile() && FILTER_OPEN.accept(f)){
          currentSrc=f;
          GUIupdate(0);
          break;
        }
      }
    }
  }catch(UnsupportedFlavorException x){
	  Utilities80.abend(x);
  }catch(IOException x){
	  Utilities80.abend(x);
  }
  e.dropComplete(true);
}
  //////////////////////////////////////////////////////////////////////////////
 //sync all actions (options/buttons
/////////////////////////////////////////////////////////////////////////////
public void actionPerformed(ActionEvent evt){
  String ac=evt.getActionCommand();
	// Commands starting with "+" open dialogs, including the About box.
	if(ac.startsWith("+")){/*ダイアログ表示--include:about*/	openDialog(ac);
	}else if(ac.equals("Exit")) { exit();
	}else if(ac.equals("Noizy")){ noizy=++noizy%3;
		int i=(noizy+1)%3;//icon
		if(Option[0][0].isSelected())
			Option[0][0].setIcon(icon[i]);
		else
			Option[0][0].setSelectedIcon(icon[i]);
	}else if(ac.startsWith("Baud=")) { baud=SwingUtil80.getInt(ac); //bps
	}else if(ac.equals("FSK_CHECK")){//USER FSK
		// The custom text field takes focus only when its button has just been selected.
		if(Baud[3].isSelected())
			Custom.requestFocus();
	}else if(ac.equals("FSK_CODE")){ Baud[3].setSelected(true);//FSK Set & Select
	}else if(ac.startsWith("FSK=")){//popup
		int idx=SwingUtil80.getInt(ac);//popupmenu item index
		Custom.setText(fsk[idx][0]);
		Baud[3].setSelected(true);
	/*以下コマンド実行*/
	}else if(ac.equals("REC")) { if(command.isRunning()) return;
					 command.setCommand(1);//COMMAND
					 (new Thread(command)).start();
	}else if(ac.equals("STOP")) {//STOP
					 command.stopREC();
	}else if(ac.equals("W2W")){//WAVE MODULATION
					 if(command.isRunning()) return;
					 command.setCommand(2);
					 (new Thread(command)).start();
	}else if(ac.equals("Convert")){//CONVERT
					 if(command.isRunning()) return;
					 command.setCommand(3);
					 (new Thread(command)).start();
	}else if(ac.equals("NoAction")){//disabled
	}
}   
private void openDialog(String ac){
  if(ac.equals("+Open")){
		File f=SwingUtil80.chooseOpenFile(this,null,FILTER_OPEN,false,currentSrc);
		if(f!=null){
			currentSrc=f;
			GUIupdate(0);
		}
  }else if(ac.equals("+REC")){
		// The file is not required to exist yet; recording creates it.
		File f=SwingUtil80.chooseSaveFile(this,null,FILTER_SAVE,true,currentSrc,SUFFIX_SAVE);
		if(f!=null){
			// The chosen file is selected during the recorder dialog (the title shows no file until
			// it is written), and the previous selection comes back if it is canceled.
			if(recDialog){//REC一時ダイアログの表示有
				File prev=currentSrc;
				currentSrc=f;
				GUIupdate(0);
				RecorderGUI gui
					=new RecorderGUI(this,new Recorder80(f));
				if(gui.isCanceled())
					currentSrc=prev;
				GUIupdate(0);
			}else{//ダイアログ表示無の場合はREC待ち状態にする
				currentSrc=f;
				// Without the dialog, the chosen file becomes a recording target: a .wav name
				// gives mode 2, a red REC button, disabled options and no Save item.
				GUIupdate(10);
			}
		}
  }else if(ac.equals("+About")){
		SwingUtil80.showAboutDialog(this,cmt8001.VERSION
			,"Copyright (c)1998-2011 Example Author"
			,cmt8001.TITLE);
  }
	repaint();
}
/**
 * stopREC is called even when idle. The loop polls every millisecond until the command thread
 * reports that it has finished, then ends the process.
 */
public void exit(){
	//録音停止を待って終了
	if(command.isRunning())
		setTitle("closing...");
	command.stopREC();
	try{
		while(command.isRunning())
			Thread.sleep(1);
	}catch(InterruptedException x){Utilities80.abend(x);}
	System.exit(0);
}
/**
 * s selects a layout: 0 re-reads the file and then behaves like 3 (idle, "Convert"), 2 disables
 * everything, 10 marks a recording target, and 11 leaves only a STOP button. Other values change
 * nothing.
 */
public void GUIupdate(int s){
  switch(s){
	// Case 0 falls through into case 3 after recomputing the mode from currentSrc.
	case 0 : GUIfileChanged(false);
	case 3 :
		setGUIstate(true,true,true,"Convert",null);
		break;
	case 2 : setGUIstate(false,false,false,"Wait...",null); break;
	case 10 : GUIfileChanged(true);
		setGUIstate(true,false,true,"REC",Color.red);
		break;
	case 11 : setGUIstate(false,false,true,"STOP",null); break;
	default : break;
  }
}
/**
 * When b is true, currentSrc is a recording target that need not exist, so only its suffix is
 * tested.
 */
private void GUIfileChanged(boolean b){
	if(currentSrc.isDirectory()){//ディレクトリ
		currentMode=-1;
	}else if(b){
	//録音先ファイル
		if(currentSrc.getName().toLowerCase().endsWith(SUFFIX_SAVE))
			currentMode=2;
		else
			currentMode=-1;
	}else{
	//選択ファイルの種類でモードを決める
		if(currentSrc.isFile()){
			String nm=currentSrc.getName().toLowerCase();
			if(nm.endsWith(SUFFIX_SAVE))
				//無加工wav→ModWav処理可
				currentMode=1;
			else if(nm.endsWith(SUFFIX_OPEN[1]))
				//Fsk選択→CMT化可
				currentMode=0;
			else//.fsk,.wav以外へのパス
				currentMode=-1;
		}else//存在しないファイル
			currentMode=-1;
	}
	//状態変化に伴う画面処理
	if(currentMode==-1)
		setTitle("cmt8001 [-- No File --]");
	else
		setTitle("cmt8001 ["+currentSrc.getName()+"]");
}
private void setGUIstate(boolean a,boolean b,boolean c,String cm,Color col){
  /* 画面変化(状態)の指定
   *   a  : ドロップエリア/ファイルメニュー有効
   *   b  : オプション設定有効
   *   c  : コマンドボタン有効
   *   cm : CMDbtnAlias
   *   col: CMDbtnColor
   */
boolean Opt=b&&(currentMode>0);
boolean List=b&&(currentMode>-1);
boolean Cmd=c&&(currentMode>-1);
for(int i=0;i<DropArea.length;++i)
    DropArea[i].setActive(a);
  Fmnu.setEnabled(a);
  for(int i=0;i<Option[0].length;++i)
    Option[0][i].setEnabled(Opt);
  for(int i=0;i<Option[1].length;++i)
    Option[1][i].setEnabled(Opt);
  for(int i=0;i<Baud.length;++i)
    Baud[i].setEnabled(List);
  Parity.setEnabled(List);
  Custom.setEnabled(List);
  CommandBtn.setText(cm);
  CommandBtn.setForeground(col);
  // When enabled, the command equals the label, so a click reaches the actionPerformed branch of
  // the same name. Otherwise it maps to the empty NoAction branch.
  if(Cmd)
    CommandBtn.setActionCommand(cm);
  else
    CommandBtn.setActionCommand("NoAction");
  CommandBtn.setEnabled(Cmd);
  SaveItem.setEnabled(Opt);
}
  //////////////////////////////////////////////////////////////////////////////
 //common routine
/////////////////////////////////////////////////////////////////////////////
//コマンド作成のために一時的に画面から値を取得するメソッド
public File getCurrentFile(){
	return currentSrc;
}
public int getCurrentMode(){
	return currentMode;
}
//wave modulation routine
public int getNoizy(){
	return noizy;
}
public boolean getBase(){
	return Option[0][1].isSelected();
}
public boolean getPhase(){
	return Option[1][0].isSelected();
}
public boolean getLevel(){
	return Option[1][1].isSelected();
}
//FSK USART
public String getUSART(){
	// With the custom button selected, the typed text is returned as is. Otherwise, parity off at
	// 1200 baud gives 0xc0|0xe=0xce, parity on at 300 baud gives 0xdc, and any other rate leaves
	// the low nibble zero.
	if(Baud[3].isSelected())
		return Custom.getText();
	int e=Parity.isSelected()?0xd0:0xc0;
	switch(baud){
	case 300 : e|=0xc; break;
	case 600 : e|=0xd; break;
	case 1200 : e|=0xe; break;
	}
	return Utilities80.toHex(e,1);
}
}
