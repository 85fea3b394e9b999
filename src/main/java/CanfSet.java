/*
 * Shows a modal-capable settings dialog that lets the user browse card back images, pick options
 * from three radio groups, and pick a count of 1 to 3. The constructor copies the current values
 * from static fields of canfield into the widgets and into bango and stp. Paging through backs and
 * changing the count only touch this dialog's state until a button closes it. The OK button writes
 * every choice back to canfield, the default button writes fixed values, and cancel or the window
 * close box discards all changes.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CanfSet extends Dialog implements ActionListener, ItemListener {
    private static final long serialVersionUID = 1L;

	canfield parent;               // 親
	private Button btok, btcan, btkt; // 実行、キャンセル、既定値ボタン
	private Button btnx, btbf;     // カード選択のための進む、戻るボタン

	private CheckboxGroup sqgrp;   // 場内移動のラジオボタングループ
	private Checkbox cbsq0, cbsq1;

	private CheckboxGroup stgrp;   // 場札シークエンスのラジオボタングループ
	private Checkbox cbst0, cbst1, cbst2, cbst3;

	private CheckboxGroup msgrp;   // 終了判定表示
	private Checkbox msgno, msgys;

	private Dimension stdsz;
	private Graphics stgbf;
	private Image stimgbf;

	private int bango;             // カードの絵番号 0から
  private int picw, pich;        // カードの幅、高さ
	private Choice chnum;          // 捨て札の枚数選択
	private int stp;                   // 捨て札の枚数

	public CanfSet(Frame oya, String str, boolean modal) {
		super(oya, str, modal);
		setSize(440, 370);
		setResizable(false);

		// Working copies: bango and stp change while the dialog is open and reach canfield only
		// when OK is pressed.
		picw = canfield.cdw;
		pich = canfield.cdh;
		bango = canfield.backnum;
		stp = canfield.stpnum;

		setBackground(Color.lightGray);
		setForeground(Color.black);
		setLayout(null);

	// 場札シークエンスのチェックボックス、ラジオボタン
		stgrp = new CheckboxGroup();

		cbst0 = new Checkbox("同スート数下がり", stgrp, true);
		add(cbst0); cbst0.setBounds(170, 190, 115, 20);
		cbst1 = new Checkbox("赤黒数下がり", stgrp, false);
		add(cbst1); cbst1.setBounds(300, 190, 110, 20);
		cbst2 = new Checkbox("同色数下がり", stgrp, false);
		add(cbst2); cbst2.setBounds(170, 220, 115, 20);
		cbst3 = new Checkbox("数下がりのみ", stgrp, false);
		add(cbst3); cbst3.setBounds(300, 220, 110, 20);

		cbst0.addItemListener(this);
		cbst1.addItemListener(this);
		cbst2.addItemListener(this);
		cbst3.addItemListener(this);

	// 場内移動のチェックボックス、ラジオボタン
		sqgrp = new CheckboxGroup();

		cbsq0 = new Checkbox("最上枚も可能", sqgrp, true);
		add(cbsq0); cbsq0.setBounds(300, 250, 100, 20);
		cbsq1 = new Checkbox("シークエンス全体", sqgrp, false);
		add(cbsq1); cbsq1.setBounds(170, 250, 120, 20);

		cbsq0.addItemListener(this);
		cbsq1.addItemListener(this);

	// 終了判定表示のチェックボックス、ラジオボタン
		msgrp = new CheckboxGroup();

		msgno = new Checkbox("表示しない", msgrp, true);
		add(msgno); msgno.setBounds(170, 280, 100, 20);
		msgys = new Checkbox("表示する", msgrp, false);
		add(msgys); msgys.setBounds(300, 280, 100, 20);

		msgno.addItemListener(this);
		msgys.addItemListener(this);

	// コマンドボタンの表示
		add(btok = new Button("実　　　行"));
		btok.setBounds(300, 60, 80, 20);
		add(btkt = new Button("既定値"));
		btkt.setBounds(300, 95, 80, 20);
		add(btcan = new Button("キャンセル"));
		btcan.setBounds(300, 130, 80, 20);

		btok.addActionListener(this);
		btkt.addActionListener(this);
		btcan.addActionListener(this);

	// 捨て札の枚数
		chnum = new Choice();
		for(int i = 0; i < 3; i++) {
			chnum.addItem( Integer.toString(i+1));
		}
		add(chnum);
		chnum.setBounds(170, 308, 45, 16);
		chnum.addItemListener(this);
		// Maps the stored count 1..3 to the list index 0..2. The stored count must lie in that
		// range, because Choice.select throws on an index outside the list.
		chnum.select(stp-1);

	// カード選択のための進む、戻るボタン
			add(btnx = new Button("進　む"));
			// Both paging buttons are placed from the card size so that they sit beside the back
			// image, which paint centres on x=150.
			btnx.setBounds(170 + picw / 2, pich / 2 + 60, 60, 20);
			add(btbf = new Button("戻　る"));
			btbf.setBounds(70 - picw / 2, pich / 2 + 60, 60, 20);
			btnx.addActionListener(this);
			btbf.addActionListener(this);

	// 設定
		if(canfield.stfl == 0) {
			cbst0.setState(true);
		} else if(canfield.stfl == 1) {
			cbst1.setState(true);
		} else if(canfield.stfl == 2) {
			cbst2.setState(true);
		} else if(canfield.stfl == 3) {
			cbst3.setState(true);
		}

		if(canfield.sqfl == 0) {
			cbsq0.setState(true);
		} else if(canfield.sqfl == 1) {
			cbsq1.setState(true);
		}

		if(!canfield.msgfl) {
			msgno.setState(true);
		} else if(canfield.msgfl) {
			msgys.setState(true);
		}

	// イベント処理
		addWindowListener(new DlDispose());

	// 中央配置
		stdsz = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the dialog on the screen, for example (1920 - 440) / 2 = 740 on a screen 1920
		// pixels wide.
		setLocation((stdsz.width - getSize().width) / 2
					, (stdsz.height - getSize().height) / 2);
	}

	// paint()
	public void paint(Graphics gg) {
		stdsz = getSize();
        // Draw everything into an offscreen image first and copy it in one step, to avoid flicker.
        // The dialog is not resizable, so the image made by the first paint serves every later one.
        if(stimgbf == null) {
            stimgbf = createImage(stdsz.width, stdsz.height);
            stgbf = stimgbf.getGraphics();
        }

	//	メイン画面　--------------------		

		stgbf.setColor(Color.lightGray);
		stgbf.fillRect(0, 0, stdsz.width, stdsz.height);

		stgbf.setColor(Color.white);
		stgbf.drawRect(6, 30, stdsz.width-13, stdsz.height-60);
		stgbf.drawRect(25, 242, 396, 1);
		stgbf.drawRect(25, 272, 396, 1);
		stgbf.drawRect(25, 302, 396, 1);
		stgbf.drawRect(25, 332, 396, 1);

		stgbf.setColor(new Color(128, 128, 128));
		stgbf.drawLine(160, 212, 420, 212);

		stgbf.setColor(Color.black);

		stgbf.setFont(new Font("TimesRoman", Font.BOLD, 14));
		stgbf.drawString("裏 面 選 択", 110, 50);

		stgbf.setFont(new Font("TimesRoman", Font.PLAIN, 13));

		stgbf.drawString("場札シークエンス", 35, 220);
		stgbf.drawString("場 　内 　移 　動", 35, 265);
		stgbf.drawString("終 了 判 定 表 示", 35, 295);
		stgbf.drawString("捨 　札 　枚 　数", 35, 325);
		stgbf.drawString("枚", 220, 325);

		// Draws the back currently selected by bango, centred horizontally on x=150, so paging
		// with the buttons changes the picture after repaint.
		stgbf.drawImage(canfield.backimg[bango], 150 - picw / 2, 60, this);

		gg.drawImage(stimgbf, 0, 0, this);
	}

	// update()
	public void update(Graphics gg) {
		// Skips the default clear-then-paint, because paint already covers the whole area from its
		// buffer.
		paint(gg);
	}

	public void destroy() {
		// Only works after paint has created stgbf at least once.
		stgbf.dispose();
	}

	// actionPerformed()
	public void actionPerformed(ActionEvent e) {
		// Only the OK, default and cancel buttons set this, so paging keeps the dialog open and
		// just repaints it.
		boolean endfl = false;

		if(e.getSource() == btok) {	// 実行  ----------------------------------------------------------
			canfield.backnum = bango;
			endfl = true;
			canfield.chngfl = true;
			canfield.stpnum = stp;
			// The radio groups are read only here rather than tracked in itemStateChanged, so
			// their states are applied only when OK is pressed.
			if(cbst0.getState()) {  // 場札シークエンスセット---------------
				canfield.stfl = 0;
			} else if(cbst1.getState()) {
				canfield.stfl = 1;
			} else if(cbst2.getState()) {
				canfield.stfl = 2;
			} else if(cbst3.getState()) {
				canfield.stfl = 3;
			}
			if(cbsq0.getState()) {  // 場内移動セット---------------
				canfield.sqfl = 0;
			} else if(cbsq1.getState()) {
				canfield.sqfl = 1;
			}
			if(msgno.getState()) {  // 終了表示セット---------------
				canfield.msgfl = false;
			} else if(msgys.getState()) {
				canfield.msgfl = true;
			}
		} else if(e.getSource() == btkt) {	// 既定値  ----------------------------------------------------------
			// Uses fixed values regardless of what is shown in the dialog, and sets chngfl just as
			// OK does.
			canfield.backnum = 1;
			endfl = true;
			canfield.chngfl = true;
			canfield.stpnum = 3;
			canfield.msgfl = true;
			canfield.sqfl = 1;
			canfield.stfl = 1;
		} else if(e.getSource() == btcan) {	// キャンセル  ----------------------------------------------------------
			endfl = true;
		} else if(e.getSource() == btnx) {
			// Wraps forward. For example, with backmax 4, index 3 goes to 0.
			bango++;
			if(bango == canfield.backmax) {
				bango = 0;
			}
		} else if(e.getSource() == btbf) {
			// Wraps backward. For example, with backmax 4, index 0 goes to 3.
			bango--;
			if(bango < 0) {
				bango = canfield.backmax - 1;
			}
		}
		if(endfl) {
			setVisible(false);
			dispose();
		} else {
			repaint();
		}
	}

	public void itemStateChanged(ItemEvent e) {
		if(e.getSource() == chnum) {
			// Only the count list is tracked on change. Index 2 gives stp 3.
			stp = chnum.getSelectedIndex() + 1;
		}
	}

	/**
	 * Closing the window disposes the dialog without writing anything to canfield, which is the
	 * same as cancel.
	 */
	class DlDispose extends WindowAdapter {        // 終了
		public void windowClosing(WindowEvent e) {
			dispose();
		}
	}

}
