/*
 * Plays a Canfield-style patience game as an AWT applet. It loads a card sheet and a back sheet,
 * crops them into one image per card, and deals a shuffled deck into a foundation, four tableau
 * columns, a thirteen-card reserve and a hand; the player moves cards by clicking or dragging.
 * Mouse handlers shift applet coordinates into play-area coordinates and hit-test them with
 * mouseplace. They then change the shared int arrays and counters, call cardcheck, and call
 * playgame, which redraws everything into an off-screen image that paint copies to the screen. A
 * background thread first waits for the images and later spells out the win message one letter at
 * a time; mtnum records which phase is current. Cards are numbered 1 to 52 with rank (n-1)%13+1
 * and suit (n-1)/13, and 0 means no card.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;

/**
 * Game state sits in fields shared by the AWT event handlers and the thread in run; restart and
 * the letter loop in run synchronize on this object.
 */
public class canfield extends Applet implements ActionListener,MouseListener,MouseMotionListener,Runnable{

	private static final long serialVersionUID = 1L;
	/** イメージ **/
	Image cardimg[] = new Image[54];
	/**
	 * Card faces and their darkened copies are indexed by card number 1 to 52, so slot 0 stays
	 * unused; a darkened face marks the current selection or hint.
	 */
	Image darkimg[] = new Image[54];
	static Image backimg[] = new Image[13];

	/**
	 * The card sheet is cropped as 13 columns by 4 rows; dkimg is its darkened copy, from which
	 * darkimg is cropped.
	 */
	Image cdimg,bkimg,dkimg;

	/** Graphics **/
	Graphics gfix, gbf, gdr;

	/** イメージ **/
	Image imgfix,imgbf,imgdr;

	/** MediaTracker **/
	MediaTracker mt;

	/** Thread **/
	Thread th = null;

	/**
	 * Phase counter: 0 while the sheets load, 1 while the cropped images load, 2 once play can
	 * start, and above 2 once the win message has begun, where mtnum - 2 is the number of letters
	 * shown.
	 */
	int mtnum;

	/** カード **/
	int te[] = new int[52]; //手札
	/**
	 * Foundations by column 0 to 3: row 0 holds the suit, row 1 the rank and row 2 the card number
	 * of the top card; a zero rank or card marks an empty foundation.
	 */
	int di[][] = new int[3][4]; //台
	/**
	 * Tableau by column: ba[0][i] is the card count and ba[1..count][i] the cards from the one
	 * drawn highest to the bottom card, which is the playable one; 31 rows allow at most 30 cards,
	 * hence the checks against 30.
	 */
	int ba[][] = new int[31][4]; //場
	/**
	 * Cards turned up from the hand; st[stnum-1] is the playable top card.
	 */
	int st[] = new int[52]; //ストック
	/**
	 * Reserve of 13 dealt cards; only sk[sknum-1] is shown face up, and it refills tableau columns
	 * that become empty.
	 */
	int sk[] = new int[52]; //捨て札

	/**
	 * Card width and height, derived in run from the sheet size.
	 */
	static int cdw,cdh;
	/**
	 * w is the horizontal gap between card columns and h the vertical step between fanned cards,
	 * both set in cardini.
	 */
	int cw,ch,w,h;
	/**
	 * Card counts for hand, stock, foundations and reserve, plus difst, the rank every foundation
	 * must start with, taken from the card dealt to foundation 0.
	 */
	int tenum,stnum,dinum,sknum,difst;

	/** Button **/
	Button trybt,setbt;

	/**
	 * Top-left corners of hand, stock, reserve, foundations and tableau in play-area coordinates;
	 * disth is the height a tableau column may spread over below its first card, dsh the step used
	 * for the column being handled, and dspm how many cards fit at step h before a column is
	 * squeezed.
	 */
	int stx,sty,tex,tey,bax,bay,dix,diy,skx,sky,disth,dsh,dspm = 16;
	static int backmax,backnum;
	/**
	 * Place codes used throughout are 1 hand, 2 stock, 3 reserve, 4 tableau, 5 foundation and 0
	 * nothing; pos, msx, msy hold the latest hit and prspl, chox, choy the hit at press.
	 */
	int prspl,pos,chox,choy,msx,msy;
	boolean drgst;
	/**
	 * drx, dry are where the dragged cards are drawn, distx, disty the grab offset inside the card
	 * at press, sax, say the offset found by mouseplace, and dr1stx, dr1sty the press point.
	 */
	int drx,dry,distx,disty,sax,say,dr1stx,dr1sty;

	/** フラグ **/
	boolean dspfl,finishfl;
	/**
	 * msgfl false makes cardcheck always report a move; chngfl is cleared before the settings
	 * dialog is shown and read after it returns.
	 */
	static boolean msgfl,chngfl;
	/**
	 * stpnum is how many hand cards one click turns over; stfl and sqfl select the colour rule in
	 * checkset and whether a part of a column may move.
	 */
	static int stpnum,stfl,sqfl;
	/**
	 * bafl picks which card checkset lets onto an empty tableau column, using the codes noted in
	 * init.
	 */
	int bafl;

	/**
	 * Click selection: source place bfpl (2 stock, 3 reserve, 4 tableau) and, for the tableau,
	 * column bfx and first row bfy; meaningful only while chofl is true.
	 */
	int bfx,bfy,bfpl;
	/**
	 * hntfl makes cardcheck turn the first move it finds into a selection so playgame darkens it;
	 * hntcnt counts right clicks in the hint corner.
	 */
	boolean chofl,hntfl;
	int hntcnt;

	/**
	 * Offset of the play area inside the applet; mouse coordinates are shifted by these before
	 * hit-testing, and paint copies the play image to this position.
	 */
	final int zx = 8;
	final int zy = 38;

	/**
	 * Play-area size, the applet size minus the frame margins, and the size of imgbf and imgdr.
	 */
	int allx;
	int ally;

	Font f1 = new Font("TimesRoman",Font.BOLD,30);
	String kans = "CONGRATULATION!";
	/**
	 * Width of the win message in f1, used to centre it.
	 */
	int kanlen = getFontMetrics(f1).stringWidth(kans);

	/**
	 * Canfieldを初期化します
	 */
	public void init(){
		// Absolute layout lets the two buttons be placed with setBounds.
		setLayout(null);

		// Example: a 640 by 480 applet gives a 624 by 419 play area.
		allx = getSize().width - (zx * 2);
		ally = getSize().height - (zy + 23);

		setBackground(new Color(208,158,0));
		setForeground(Color.black);

		imgfix = createImage(getSize().width ,getSize().height);
		gfix = imgfix.getGraphics();

		// The green set here is what getBackground returns afterwards, so each play-area redraw
		// fills with it.
		setBackground(new Color(0,128,0));
		setForeground(Color.black);

		imgbf = createImage(allx ,ally);
		gbf = imgbf.getGraphics();

		imgdr = createImage(allx ,ally);
		gdr = imgdr.getGraphics();

		dspfl = true;
		mtnum = 0;

		bafl = 2; //空いた場に置けるカード 1:K 2:任意 3:台の最初のカードの1つ前
		stfl = 1; //1:異なる色続き 2:同じ色 3:同じ色でも異なる色でも兼用
		sqfl = 1; //0:最上枚も可能 1:シークエンス全体

		add(trybt = new Button("開　始"));
		trybt.setBounds(50, 10, 60, 20);
		add(setbt = new Button("設　定"));
		setbt.setBounds(130, 10, 60, 20);

		trybt.addActionListener(this);
		setbt.addActionListener(this);

		addMouseListener(this);
		addMouseMotionListener(this);

		// Both sheets are tracked under ID 0, which run waits on before measuring them; getImage
		// does not block, so init returns while they still load.
		mt = new MediaTracker(this);
		cdimg = getImage(getCodeBase(),"trump.gif");
		mt.addImage(cdimg, 0);

		bkimg = getImage(getCodeBase(), "back.gif");
		mt.addImage(bkimg, 0);

		backnum = 1;
		stpnum = 3; //手札から一度にめくる枚数
		msgfl = true;
		// The frame, title and footer are drawn once into imgfix; paint only overlays the play
		// area on it.
		dspset(gfix); //画面表示
	}

	/**
	 * カードを初期化します
	 */
	public void cardini(){
		// Runs on the loader thread once cdw and cdh are known: crops each face and back, tracks
		// them under ID 1 so run can wait, computes the table layout and deals the first game.
		mt = new MediaTracker(this);

		ImageFilter filter = new DarkFilter();

		ImageProducer producer = new FilteredImageSource(cdimg.getSource(), filter);
		dkimg = createImage(producer);
		mt.addImage(dkimg, 1);

		// k runs from 1 to 52: sheet row i is the suit and column j the rank minus one, matching
		// the rank and suit formulas used elsewhere.
		for(int i=0;i<4;i++){
			for(int j=0;j<13;j++){
				int k = i * 13 + j + 1;
				cardimg[k] = createImage(new FilteredImageSource(cdimg.getSource(), new CropImageFilter(j * cdw, i * cdh, cdw, cdh)));
				darkimg[k] = createImage(new FilteredImageSource(dkimg.getSource(), new CropImageFilter(j * cdw, i * cdh, cdw, cdh)));
				mt.addImage(cardimg[k], 1);
				mt.addImage(darkimg[k], 1);
			}
		}

		for(int i=0;i<backmax;i++){
			backimg[i] = createImage(new FilteredImageSource(bkimg.getSource(), new CropImageFilter(i * cdw, 0, cdw, cdh)));
			mt.addImage(backimg[i], 1);
		}

		// Six card widths plus seven gaps fill allx, capped at 40 pixels. Example: allx 624 and
		// cdw 71 give (624 - 426) / 7 = 28.
		w = (allx -(6 * cdw)) / 7;
		if(w > 40){
			w = 40;
		}

		h = (ally - (2 * cdh) - 30) / 12;
		// Sizes h so 16 fanned cards (the starting dspm) fit below two card rows and a 10-pixel
		// margin, then clamps it to between cdh/6.4 and cdh/5 + 1. Example: ally 419, cdh 96 give
		// 217 / 15 = 14, raised to 15.
		h =  (ally - (cdh * 2) - 10) / (dspm - 1);
		if(h < (int)(cdh / 6.4)){
			h = (int)(cdh / 6.4);
		}else if(h > (cdh / 5) + 1){
			h = (cdh / 5) + 1;
		}

		// Recomputes how many cards fit at the clamped step; with the numbers above, 217 / 15 + 1
		// = 15.
		dspm = (ally - (cdh * 2) - 10) / h + 1;

		// Centres six columns and five gaps horizontally, and two card rows plus a full fan
		// vertically. Example: (624 - 426 - 140) / 2 = 29.
		tex = (allx - (6 * cdw) - (5 * w)) / 2;
		tey = (ally - (2 * cdh) - ((dspm - 1) * h) - 5) / 2;

		// Hand top left with the stock under it, reserve to its right fanning down, foundations in
		// the other four columns of the top row and the tableau under them at the stock's height.
		stx = tex;
		sty = tey + cdh + h;
		skx = tex + cdw + w;
		sky = tey;

		dix = tex + (2 * (cdw + w));
		diy = tey;

		bax = dix;
		bay = sty;

		// Columns longer than dspm use step disth / (count - 1) + 1, which puts their bottom card
		// near the lower edge of the play area.
		disth = ally - bay - cdh;

		restart();
	}

	/**
	 * 再開始します
	 */
	public synchronized void restart(){
		// Synchronized with the letter loop in run, so no letter is drawn while the table is being
		// reset.
		for(int i=0;i<4;i++){
			for(int j=0;j<31;j++){
				ba[j][i] = 0;
			}

			for(int j=0;j<3;j++){
				di[j][i] = 0;
			}
		}

		finishfl = true;
		// stop drops th, which ends a running win animation before the new deal is drawn.
		stop();
		// Setting mtnum back to 2 lets the next completed game start the animation again in
		// playgame.
		mtnum = 2;

		chofl = false;
		hntfl = false;
		hntcnt = 0;

		// With msgfl false cardcheck always returns true, so the first deal is kept.
		do{
			cardset(); //カードをセットする
		}while(!cardcheck()); //場にあわすものがなかった場合、最初からやり直す
	}

	/**
	 * カードをセットします
	 */
	public void cardset(){
		// Shuffles card numbers 1 to 52 and deals them: one to foundation 0, which fixes difst,
		// four to the tableau, thirteen to the reserve and thirty-four to the hand. Relies on
		// restart having zeroed ba and di.
		int rd[] = new int[52];

		for(int i=0;i<52;i++){
			rd[i] = i + 1;
		}

		// Fisher-Yates swap: position i takes a card chosen uniformly from positions i to 51.
		for(int i=0;i<51;i++){
			int num = (int)(Math.random() * (52 - i));
			int es = rd[num+i];
			rd[num+i] = rd[i];
			rd[i] = es;
		}

		dinum = 1;      //台(1枚たす)
		tenum = 0;      //手札
		stnum = 0;      //ストック
		sknum = 0;      //捨て札

		int es = 0;
		int num = rd[0]; //台にするカード(ランダム)

		di[2][0] = num;
		// Example: card 18 gives rank 17 % 13 + 1 = 5 and suit 17 / 13 = 1, so every foundation
		// must begin with a 5.
		difst = ((num - 1) % 13) + 1;
		di[1][0] = difst;
		di[0][0] = (num - 1) / 13;

		for(int i=1;i<52;i++){
			if(i < 5){
				ba[1][es] = rd[i];
				ba[0][es] = 1;
				es++;
			}else if(i < 18){  //捨て札
				sk[sknum] = rd[i];
				sknum++;
			}else{           //手札
				te[tenum] = rd[i];
				tenum++;
			}
		}
	}

	/**
	 * 画面を描画します
	 */
	public void paint(Graphics g){
		// The framed image covers the whole applet, so drawing it replaces everything shown.
		gfix.drawImage(imgbf, zx, zy ,this);
		g.drawImage(imgfix, 0, 0 ,this);
	}

	/**
	 * 再描画します
	 */
	public void update(Graphics g){
		// Calling paint directly skips the default clearing of the applet before each repaint.
		paint(g);
	}

	/**
	 * 画面を再開始します。
	 */
	public void start(){
		// Only the first start loads the art; after that th is used by the win animation alone.
		if(th == null && mtnum == 0){
			th = new Thread(this);
			th.start();
		}
		repaint();
	}

	/**
	 * 画面をストップします
	 */
	public void stop(){
		// Only clears the reference; the letter loop in run ends when it sees th no longer names
		// its own thread, and nothing interrupts the thread.
		if(th != null){
			th = null;
		}
	}

	/***
	 * Appletを破棄します
	 */
	public void destroy(){
		gfix.dispose();
		gbf.dispose();
		gdr.dispose();

		removeMouseListener(this);
		removeMouseMotionListener(this);
	}

	/**
	 * スレッドを実行します
	 */
	public void run(){
		// mtnum selects the job: before loading completes the thread loads images and shows the
		// first deal; at 2 it is a thread started by playgame to spell out the win message.
		if(mtnum != 2){
			dspfl = true;

			// Polls tracker ID 0 every 500 ms; each openwait call toggles the Loading text, so it
			// blinks.
			while(mt.checkID(0, true)==false){
				openwait(gbf);
				try{
					Thread.sleep(500);
				}catch(InterruptedException e){}
			}

			// Example: a 923 by 383 sheet gives cdw (923 + 1) / 13 = 71 and cdh (383 + 1) / 4 =
			// 96.
			cdw =  (cdimg.getWidth(this) + 1)/13;
			cdh = (cdimg.getHeight(this) + 1)/4;
			// Counts whole card widths across the back sheet, capped at 13 because backimg has 13
			// slots.
			backmax = (bkimg.getWidth(this) + 1)/cdw;

			if(backmax > 13){
				backmax = 13;
			}

			openwait(gbf);

			mtnum =1;
			cardini();

			while(mt.checkID(1, true)==false){
				openwait(gbf);
				try{
					Thread.sleep(500);
				}catch(InterruptedException e){}
			}

			// mtnum 2 marks loading done, after which a new thread runs the win animation. stop
			// only drops the reference, so a later win can create a fresh thread.
			mtnum = 2;
			stop();

			playgame(gbf);
		}else{
			if(mtnum == 2){
				// Adds one letter every 150 ms, the letter count being mtnum - 2 after the
				// increment, up to 15; the identity check inside the lock ends the loop once
				// restart or stop has cleared th.
				for(int i=0;i<kans.length();i++){
					synchronized(this){
						if(th != Thread.currentThread()){
							break;
						}
						mtnum += 1;
						kansei(gbf);
					}
					try{
						Thread.sleep(150);
					}catch(InterruptedException e){}
				}

				// mtnum stays above 2, so later playgame calls draw the whole message instead of
				// starting another animation.
				stop();
			}
		}
	}

	/**
	 * OpenWaitを行います
	 * @param g - イメージ
	 */
	public void openwait(Graphics g){
		// Clears the play area on every call but draws the text only on alternate calls, toggling
		// dspfl; the text says Loading in phase 0 and Setting afterwards.
		g.setColor(getBackground());
		g.fillRect(0, 0, allx, ally);
		g.setFont(new Font("TimesRoman",Font.BOLD,26));
		g.setColor(new Color(255,255,0));

		if(dspfl == false){
			dspfl = true;
		}else{
			dspfl = false;
			if(mtnum == 0){
				g.drawString("Loading .....", (allx-130) / 2, (ally-120) / 2);
			}else{
				g.drawString("Setting .....", (allx-130) / 2, (ally-120) / 2);
			}
		}

		repaint();
	}

	/**
	 * 完成メッセージを1文字ずつ表示します。
	 * @param g - イメージ
	 */
	public void kansei(Graphics g){
		// Draws the first mtnum - 2 letters at the centre over the table; earlier letters are
		// redrawn in the same place, so the text grows left to right.
		g.drawString(kans.substring(0,mtnum-2) ,(allx - kanlen)/2 ,ally /2);
		repaint();
	}

	/**
	 * 画面の表示設定をします
	 * @param g - イメージ
	 */
	public void dspset(Graphics g){
		// Paints the fixed frame: background, border, title, footer text, and a two-pixel bevel
		// just outside the play area, darker green top and left, lighter green bottom and right.
		g.setColor(new Color(208,158,0));
		g.fillRect(0, 0, getSize().width, getSize().height);
		g.setColor(Color.black);
		g.drawRect(zx - 3,zx - 3,getSize().width - zx - 3,getSize().height - 26);
		g.drawLine(zx - 3,zy - 3,allx + zx + 2,zy - 3);

		g.setFont(new Font("TimesRoman",Font.BOLD,26));
		g.drawString("C  A  N  F  I  E  L  D",allx - 485, 30);

		g.setFont(new Font("TimesRoman",Font.PLAIN,12));
		g.drawString("CANFIELD  Ver1.6",zx + 7,ally + zy + 16);
		g.drawString("Copyright (c) 2001- Aoba  All rights reserved",allx - 235,ally + zy + 16);

		g.setColor(new Color(0,96,0));
		g.drawLine(zx - 2,zy - 2,allx + zx + 1,zy - 2);
		g.drawLine(zx - 2,zy - 1,allx + zx,zy - 1);
		g.drawLine(zx - 2,zy,zx - 2,ally + zy + 1);
		g.drawLine(zx - 1,zy,zx - 1,ally + zy);

		g.setColor(new Color(0,158,0));
		g.drawLine(allx + zx + 1,zy - 1,allx + zx + 1,ally + zy + 1);
		g.drawLine(allx + zx,zy,allx + zx,ally + zy + 1);
		g.drawLine(zx,ally + zy,allx + zx - 1,ally + zy);
		g.drawLine(zx -1,ally + zy + 1,allx + zx - 1,ally + zy + 1);
	}

	/**
	 * ゲームを行います
	 * @param g - イメージ
	 */
	public void playgame(Graphics g){
		// Redraws the whole table from the arrays, darkening the selection held in chofl, bfpl,
		// bfx and bfy; the button and mouse handlers call it after changing state.
		g.setColor(getBackground());
		g.fillRect(0, 0, allx, ally);

		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman",Font.BOLD,14));
		g.drawString("残り枚数",tex, sty + cdh + 30);
		// dinum starts at 1 for the dealt base card, so 51 remain after the deal.
		g.drawString("：　" + (52 - dinum),tex, sty + cdh + 50);

		g.setColor(new Color(0,158,0));
		for(int i=0;i<4;i++){
			int prx = dix + (i * (cdw + w));

			int num = di[2][i];
			if(num == 0){
				g.drawRect(prx, diy, cdw, cdh);
			}else{
				g.drawImage(cardimg[di[2][i]], prx, diy, this);
			}
		}

		// While the hand has cards it shows a back; otherwise an outline with the ring from maru
		// is drawn, and clicking that slot with cards in the stock moves them back into the hand.
		if(tenum != 0 && dinum !=52){
			g.drawImage(backimg[backnum], tex, tey, this);
		}else{
			g.drawRect(tex, tey, cdw, cdh);
			maru(g);
		}

		if(stnum == 0){
			g.drawRect(stx, sty, cdw, cdh);
		}else{
			if(chofl == true && bfpl == 2){
				g.drawImage(darkimg[st[stnum - 1]], stx, sty, this);
			}else{
				g.drawImage(cardimg[st[stnum - 1]], stx, sty, this);
			}
		}

		// The reserve fans down by h and every card but the last shows a back.
		if(sknum != 0){
			for(int i=0;i<sknum;i++){
				int pry = sky + (i * h);
				if(i < sknum - 1){
					g.drawImage(backimg[backnum], skx, pry, this);
				}else{
					if(chofl == true && bfpl == 3){
						g.drawImage(darkimg[sk[i]], skx, pry, this);
					}else{
						g.drawImage(cardimg[sk[i]], skx, pry, this);
					}
				}
			}
		}else{
			g.drawRect(skx, sky, cdw, cdh);
		}

		for(int i=0;i<4;i++){
			int prx = bax + (i * (cdw + w));

			int num = ba[0][i];
			if(num != 0){
				// Example: disth 227 and a 20-card column give a step of 227 / 19 + 1 = 12.
				dsh = h;
				if(num > dspm){
					dsh = (disth / (num - 1)) + 1;
				}

				// For a tableau selection every card from row bfy down is darkened, showing the
				// run that would move.
				if(chofl == true && bfpl == 4 && bfx == i){
					for(int j=1;j<=num;j++){
						int pry = bay + (j * dsh) - dsh;
						if(j >= bfy){
							g.drawImage(darkimg[ba[j][i]], prx, pry, this);
						}else{
							g.drawImage(cardimg[ba[j][i]], prx, pry, this);
						}
					}
				}else{
					for(int j=1;j<=num;j++){
						int pry = bay + (j * dsh) - dsh;

						g.drawImage(cardimg[ba[j][i]], prx, pry, this);
					}
				}
			}else{
				g.drawRect(prx, bay, cdw, cdh);
			}
		}

		// finishfl holds the cardcheck result stored by mouseReleased; restart sets it true. False
		// shows the no-moves message.
		if(finishfl == false){
			g.setColor(Color.red);
			g.setFont(new Font("TimesRoman",Font.BOLD,14));
			g.drawString("これ以上、",tex, sty + cdh + 80);
			g.drawString("置けません。",tex, sty + cdh + 100);
		}

		// At 52 a new thread spells the message when mtnum is 2; since that thread raises mtnum,
		// later redraws draw the full text directly, and finishfl true hides the no-moves message.
		if(dinum == 52){
			g.setColor(Color.black);
			g.setFont(f1);
			if(mtnum == 2){
				th = new Thread(this);
				th.start();
			}else{
				g.drawString(kans,(allx - kanlen)/2 ,ally /2);
			}
			finishfl = true;
		}

		repaint();
	}

	/**
	 * まるを書きます
	 * @param g - イメージ
	 */
	public void maru(Graphics g){
		// Draws a green ring centred in the hand slot as two filled circles; the last setColor
		// restores the outline colour the callers keep using.
		g.setColor(new Color(0,255,0));
		g.fillOval(tex + 10, tey + 10 + (cdh / 2) - (cdw / 2), cdw - 20, cdw - 20);
		g.setColor(new Color(0,128,0));
		g.fillOval(tex + 15, tey + 15 + (cdh / 2) - (cdw / 2), cdw - 30, cdw - 30);
		g.setColor(new Color(0,158,0));
	}

	/**
	 * 捨て札以外の場所を書きます
	 * @param g - イメージ
	 */
	public void dragimgfix(Graphics g){
		// Builds into the drag image the parts that stay still during a drag; the dragimg methods
		// add stock, reserve and tableau without the lifted cards, and the dragame methods copy
		// this image to the play area and draw the lifted cards on top at each motion event.
		g.setColor(getBackground());
		g.fillRect(0, 0, allx, ally);

		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman",Font.BOLD,14));
		g.drawString("残り枚数",tex, sty + cdh + 30);
		g.drawString("：　" + (52 - dinum),tex, sty + cdh + 50);

		g.setColor(new Color(0,158,0));

		if(tenum == 0){
			g.drawRect(tex, tey, cdw, cdh);
			maru(g);
		}else{
			g.drawImage(backimg[backnum], tex, tey, this);
		}

		for(int i=0;i<4;i++){
			int prx = dix + (i * (cdw + w));

			int num = di[2][i];
			if(num == 0){
				g.drawRect(prx, diy, cdw, cdh);
			}else{
				g.drawImage(cardimg[di[2][i]], prx, diy, this);
			}
		}

		if(finishfl == false){
			g.setColor(Color.red);
			g.drawString("これ以上、",tex, sty + cdh + 80);
			g.drawString("置けません。",tex, sty + cdh + 100);
		}
	}

	/**
	 * ストックを描画します
	 * @param g - イメージ
	 */
	public void dragimgst(Graphics g){
		// Shows the stock with its top lifted: the card beneath, or an outline when only one card
		// is there; mouseDragged calls it only with stnum above 0.
		g.setColor(new Color(0,158,0));

		if(stnum==1){
			g.drawRect(stx, sty, cdw, cdh);
		}else{
			g.drawImage(cardimg[st[stnum - 2]], stx, sty, this);
		}

		if(sknum != 0){
			for(int i=0;i<sknum;i++){
				int pry = sky + (i * h);
				if(i < sknum-1){
					g.drawImage(backimg[backnum], skx, pry, this);
				}else{
					g.drawImage(cardimg[sk[i]], skx, pry, this);
				}
			}
		}else{
			g.drawRect(skx, sky, cdw, cdh);
		}

		for(int i=0;i<4;i++){
			int prx = bax + (i * (cdw + w));

			int num = ba[0][i];
			if(num != 0){
				dsh = h;
				if(num > dspm){
					dsh = (disth / (num - 1)) + 1;
				}

				for(int j=1;j<=num;j++){
					int pry = bay + (j * dsh) - dsh;

					g.drawImage(cardimg[ba[j][i]], prx, pry, this);
				}
			}else{
				g.drawRect(prx, bay, cdw, cdh);
			}
		}
	}

	/**
	 * 捨て札を描画します
	 * @param g - イメージ
	 */
	public void dragimgsk(Graphics g){
		// Shows the reserve with its top lifted: sknum - 1 backs, or an outline when it held a
		// single card.
		g.setColor(new Color(0,158,0));

		if(stnum==0){
			g.drawRect(stx, sty, cdw, cdh);
		}else{
			g.drawImage(cardimg[st[stnum - 1]], stx, sty, this);
		}

		if(sknum > 1){
			for(int i=0;i<sknum-1;i++){
				int pry = sky + (i * h);
				g.drawImage(backimg[backnum], skx, pry, this);
			}
		}else{
			g.drawRect(skx, sky, cdw, cdh);
		}

		for(int i=0;i<4;i++){
			int prx = bax + (i * (cdw + w));

			int num = ba[0][i];
			if(num != 0){
				dsh = h;
				if(num > dspm){
					dsh=(disth / (num - 1)) + 1;
				}

				for(int j=1;j<=num;j++){
					int pry = bay + (j * dsh) - dsh;

					g.drawImage(cardimg[ba[j][i]], prx, pry, this);
				}
			}else{
				g.drawRect(prx, bay, cdw, cdh);
			}
		}
	}

	/**
	 * 場を描画します
	 * @param g - イメージ
	 */
	public void dragimgba(Graphics g){
		// Column chox is drawn only to row choy - 1, leaving out the lifted run, or as an outline
		// when the run starts at row 1.
		g.setColor(new Color(0,158,0));

		if(stnum == 0){
			g.drawRect(stx, sty, cdw, cdh);
		}else{
			g.drawImage(cardimg[st[stnum - 1]], stx, sty, this);
		}

		if(sknum != 0){
			for(int i=0;i<sknum;i++){
				int pry = sky + (i * h);
				if(i < sknum-1){
					g.drawImage(backimg[backnum], skx, pry, this);
				}else{
					g.drawImage(cardimg[sk[i]], skx, pry, this);
				}
			}
		}else{
			g.drawRect(skx, sky, cdw, cdh);
		}

		for(int i=0;i<4;i++){
			int prx = bax + (i * (cdw + w));

			int num = ba[0][i];
			if(num == 0){
				g.drawRect(prx, bay, cdw, cdh);
			}else{
				dsh = h;
				if(num >dspm){
					dsh = (disth / (num - 1)) + 1;
				}

				if(i != chox){
					for(int j=1;j<=num;j++){
						int pry = bay + (j * dsh) - dsh;

						g.drawImage(cardimg[ba[j][i]], prx, pry, this);
					}
				}else{
					if(choy != 1){
						for(int j=1;j<choy;j++){
							int pry = bay + (j * dsh) - dsh;

							g.drawImage(cardimg[ba[j][i]], prx, pry, this);
						}
					}else{
						g.drawRect(prx, bay, cdw, cdh);
					}
				}
			}
		}
	}

	/**
	 * ストックを動かします
	 * @param g - イメージ
	 */
	public void dragamest(Graphics g){
		// Restores the prepared background, then draws the top stock card at the pointer.
		g.drawImage(imgdr, 0, 0, this);
		g.drawImage(cardimg[st[stnum - 1]], drx, dry, this);
	}

	/**
	 * 捨て札を動かします
	 * @param g - イメージ
	 */
	public void dragamesk(Graphics g){
		g.drawImage(imgdr, 0, 0, this);
		g.drawImage(cardimg[sk[sknum - 1]], drx, dry, this);
	}

	/**
	 * バーを動かします
	 * @param g - イメージ
	 */
	public void dragameba(Graphics g){
		// Draws the run from row choy to the bottom of column chox at the pointer with the
		// column's own step, so a squeezed column drags squeezed.
		g.drawImage(imgdr, 0, 0, this);

		int num = ba[0][chox];
		dsh = h;
		if(num > dspm){
			dsh = (disth / (num - 1)) + 1;
		}

		for(int i=choy;i<=num;i++){
			g.drawImage(cardimg[ba[i][chox]], drx, dry + ((i - choy) * dsh), this);
		}
	}

	/**
	 * コマンドボタンにの動作を設定します
	 * @param e - ActionEvent
	 */
	public void actionPerformed(ActionEvent e){
		// Start deals a new game; Settings deals again only if chngfl is true once setVisible
		// returns, otherwise the current game continues.
		if(e.getSource() == trybt){
			restart();
			playgame(gbf);
		}else if(e.getSource() == setbt){
			// 設定
			chngfl = false;
			CanfSet setei = new CanfSet(getFrame(),"設　　定　　変　　更",true);
			setei.setVisible(true);

			if(chngfl == true){
				chngfl = false;
				restart();
				playgame(gbf);
			}
		}
	}

	/**
	 * マウスのあるところを探します
	 * @param x - マウスのx座標
	 * @param y - マウスのy座標
	 */
	public void mouseplace(int x,int y){
		// Hit-tests a play-area point: pos gets the place code, msx the column, msy the tableau
		// row (0 for an empty column), and sax, say the point's offset inside the card hit. The
		// first matching region wins.
		int siteny,sitenx = 0;

		pos = 0;
		msx = 0;
		msy = 0;
		sax = x;
		say = y;

		if(x >= tex && x < tex + cdw && y >= tey && y < tey + cdh){
			pos = 1;   //手札
			sax = x - tex;
			say = y - tey;
		}else if(x >= stx && x < stx + cdw && y >= sty && y < sty + cdh + (h * 2)){
			// Only the top stock card counts; with an empty stock the band starts h above sty, so
			// only y from sty up to sty + cdh - h is accepted.
			if(stnum > 0){
				siteny = sty;
			}else{
				siteny = sty + (stnum * h) - h;
			}

			if(y >= siteny && y < siteny + cdh){
				pos = 2;   //ストック
				sax = x - stx;
				say = y - siteny;
			}
		}else if(x >= skx && x < skx + cdw && y >= sky && y < sky + (cdh + (h * 12))){
			// The outer band allows a fan of up to 13 cards; only the last card, at sky + (sknum -
			// 1) * h, is a hit.
			if(sknum == 0){ //捨て札
				siteny = sky;
			}else{
				siteny = sky + (sknum * h) - h;
			}

			if(y >= siteny && y < siteny + cdh){
				pos = 3;   //捨て札
				sax = x - skx;
				say = y - siteny;
			}
		}else if(x >= dix && x < dix + (4 * cdw) + (3 * w) && y >= diy && y < diy + cdh){
			for(int i=0;i<4;i++){
				sitenx = dix + (i * (cdw + w));
				if(x >= sitenx && x < sitenx + cdw){
					pos = 5;   //山
					msx = i;
					return;
				}
			}
		}else{
			// Each tableau card owns a band dsh high except the last, which is a full card high.
			// Example: bay 100, dsh 20 and three cards give rows 1, 2, 3 at y 100-119, 120-139 and
			// from 140.
			for(int i=0;i<4;i++){
				sitenx = bax + (i * (cdw + w));
				int num = ba[0][i];
				if(x >= sitenx && x < sitenx + cdw && y >= bay){
					if(num != 0){
						dsh = h;
						if(num > dspm){
							dsh = (disth / (num - 1)) + 1;
						}

						for(int j=1;j<=num;j++){
							int pry=bay + (j * dsh) - dsh;
							int tax = dsh;
							if(j == num){
								tax = cdh;
							}

							siteny = pry;

							if(y >= siteny && y < siteny + tax){
								pos = 4;   //場
								msx = i;
								msy = j;
								sax = x - sitenx;
								say = y - siteny;
								return;
							}
						}
					}else{
						// An empty column is hit only inside its outline.
						if(y < bay + cdh){
							pos = 4;   //場(何もなし)
							msx = i;
							msy = 0;
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * マウスのボタンを押したときの動作をします
	 * @param e - MouseEvent
	 */
	public void mousePressed(MouseEvent e){
		// Clearing hntfl keeps the cardcheck in mouseReleased from marking a hint; drgst makes the
		// first drag event build the background image.
		dr1stx = e.getX() - zx;
		dr1sty = e.getY() - zy;
		drgst = true;
		hntfl = false;
		mouseplace(dr1stx,dr1sty);
		prspl = pos;
		chox = msx;
		choy = msy;
		distx = sax;
		disty = say;
	}

	/**
	 * クリックで実行されるコマンド
	 * @param e - MouseEvent
	 */
	public void mouseReleased(MouseEvent e){
		// A release within 6 pixels of the press on the same place, column and row is a click: it
		// acts on that place or moves an existing selection there. Any other release is a drop of
		// what was pressed onto the release point.
		int x = e.getX() - zx;
		int y = e.getY() - zy;
		mouseplace(x,y);
		int sitenx = Math.abs(x - dr1stx);
		int siteny = Math.abs(y - dr1sty);
		int mai,nxnum,i,k,num,sa;
		boolean fl;
		if((sitenx < 7 && siteny < 7) && pos > 0 && pos == prspl && chox == msx && choy == msy){
			switch(pos){
			case 0:
				break;

			case 1:  //手札

				// With no selection, a click turns hand cards over or, with an empty hand, moves
				// the stock back; with a selection it only cancels it.
				if(chofl == false){
					if(tenum==0 && stnum > 0){
						// Reverses the stock so the card that reached it first is dealt first
						// again. Example: stock 5, 9, 2 with 2 on top becomes hand 2, 9, 5, and
						// the next turn takes 5 first.
						for(i=0;i<stnum;i++){
							te[i] = st[stnum - i - 1];
						}

						tenum = stnum;
						stnum = 0;

					}else{
						// Turns min(stpnum, tenum) cards from the end of te; the last one moved
						// ends on top. Example: stpnum 3 and tenum 10 move te[9], te[8], te[7],
						// leaving te[7] on top and tenum 7.
						if(tenum > stpnum){
							k = stpnum;
						}else{
							k = tenum;
						}

						for(i=0;i<k;i++){
							st[stnum+i] = te[tenum - i - 1]; //ストックに加える場合
						}

						stnum = stnum + k;       //ストック(k枚増やす)
						tenum = tenum - k;       //手札(k枚減らす)
					}
				}

				chofl = false;
				break;

			case 2: //ストック

				// daiken places the top card on a foundation if one fits; only when none does does
				// the card become the selection.
				if(chofl == false){
					if(stnum > 0){
						if(!daiken(st[stnum-1],2,0,true,0)){
							bfpl = 2;
							chofl = true;
						}
					}
				}else{
					chofl = false;
				}

				break;


			case 3: //捨て札

				if(chofl == false){
					if(sknum > 0){
						if(!daiken(sk[sknum - 1], 3, 0, true, 0)){
							bfpl = 3;
							chofl = true;
						}
					}
				}else{
					chofl = false;
				}

				break;

			case 4:  //場
				mai = ba[0][msx];
				if(chofl == false){
					if(mai > 0){
						// The bottom card tries the foundations first, and if that empties the
						// column the reserve top refills it; otherwise it is selected, under sqfl
						// 1 only when it is the whole column.
						if(mai == msy){
							num = ba[mai][msx];
							if(!daiken(num,4,msx,true,0)){
								if(sqfl == 1){
									if(mai == 1){
										bfpl = 4;
										bfx = msx;
										bfy = msy;
										chofl = true;
									}
								}else if(sqfl == 0){
									bfpl = 4;
									bfx = msx;
									bfy = msy;
									chofl = true;
								}
							}else{
								if(mai == 1 && sknum > 0){
									sknum--;
									ba[1][msx] = sk[sknum];
									sk[sknum] = 0;
									ba[0][msx] = 1;
								}
							}
						}else if(msy == 1){
							bfpl = 4;
							bfx = msx;
							bfy = msy;
							chofl = true;
						}
					}
				}else{
					// The selection is cancelled first, so a move that breaks a rule is skipped
					// and nothing stays selected.
					chofl = false;

					mai = ba[0][msx];
					// An empty target accepts cards only once the reserve is empty; then the stock
					// top is placed without a checkset test, and a tableau run moves if sqfl
					// allows its start row.
					if(mai == 0){
						if(sknum == 0){
							switch(bfpl){  //手持ちカードチェック
							case 0:
								break;

							case 2: //ストック
								stnum--;
								ba[0][msx] = 1;
								ba[1][msx] = st[stnum];
								st[stnum] = 0;
								break;

							case 3: //捨て札
								break;

							case 4: //場
								num = ba[0][bfx];
								fl = false;
								if(sqfl == 0){
									if(bfy == num || bfy == 1){
										fl = true;
									}
								}else if(sqfl == 1){
									if(bfy == 1){
										fl = true;
									}
								}

								if(fl == true){
									// Example: num 6 and bfy 4 move rows 4, 5 and 6, so sa is 3.
									sa = num - bfy + 1;
									for(i=0;i<sa;i++){
										ba[mai+i+1][msx] = ba[bfy+i][bfx];
										ba[bfy+i][bfx] = 0;
									}

									ba[0][msx] = ba[0][msx] + sa;
									ba[0][bfx] = ba[0][bfx] - sa;
									if(bfy == 1 && sknum > 0){
										sknum--;
										ba[1][bfx] = sk[sknum];
										sk[sknum] = 0;
										ba[0][bfx] = 1;
									}
								}

								break;
							}
						}
					}else{
						// On a non-empty column the moving card must pass checkset against the
						// bottom card nxnum.
						nxnum = ba[mai][msx];
						switch(bfpl){  //手持ちカードチェック
						case 0:
							break;

						case 2: //ストック
							if(checkset(nxnum,st[stnum-1],0,true)){
								if(mai < 30){
									ba[0][msx]++;
									stnum--;
									ba[mai+1][msx] = st[stnum];
									st[stnum] = 0;
								}
							}
							break;

						case 3: //返し用カード
							if(checkset(nxnum,sk[sknum-1],0,true)){
								if(mai < 30){
									ba[0][msx]++;
									sknum--;
									ba[mai+1][msx] = sk[sknum];
									sk[sknum] = 0;
								}
							}
							break;

						case 4: //場
							num = ba[0][bfx];
							fl = false;
							if(sqfl == 0){
								if(bfy == num || bfy == 1){
									fl = true;
								}
							}else if(sqfl == 1){
								if(bfy == 1){
									fl = true;
								}
							}

							if(fl == true){
								int bfnum = ba[bfy][bfx];
								if(checkset(nxnum,bfnum,0,true)){
									// The target ends with mai + num - bfy + 1 cards, kept at 30
									// or fewer. Example: mai 20, num 12, bfy 3 give 29, under 30,
									// and 30 cards after the move.
									if(mai + num - bfy < 30){
										sa = num - bfy + 1;
										ba[0][msx] = ba[0][msx] + sa;
										ba[0][bfx] = ba[0][bfx] - sa;
										for(i=0;i<sa;i++){
											ba[mai+i+1][msx] = ba[bfy+i][bfx];
											ba[bfy+i][bfx] = 0;
										}

										// A run taken from row 1 empties its column, which the
										// reserve top refills.
										if(bfy == 1){
											if(sknum > 0){
												sknum--;
												ba[1][bfx] = sk[sknum];
												sk[sknum] = 0;
												ba[0][bfx] = 1;
											}
										}
									}
								}
							}
							break;
						}
					}
				}

				break;

			case 5:  //山(クリックでは何もしない)
				break;
			}

		}else{
			// A drop: pos, msx and msy describe the release point, prspl, chox and choy the press
			// point; drops on hand, stock or reserve do nothing.
			switch(pos){
			case 0:
				break;

			case 1:  //手札
			case 2:  //ストック
			case 3:  //捨て札
				break;

			case 4:  //場
				mai = ba[0][msx];

				if(mai == 0){
					if(sknum == 0){
						switch(prspl){  //手持ちカードチェック
						case 0:
						case 1: //手札
							break;

						case 2: //ストック
							if(stnum > 0){
								stnum--;
								ba[0][msx] = 1;
								ba[1][msx] = st[stnum];
								st[stnum] = 0;
							}
							break;

						case 3: //捨て札
							break;

						case 4: //場
							num = ba[0][chox];
							fl = false;
							if(num > 0){
								if(sqfl == 0){
									if(choy == num || choy == 1){
										fl = true;
									}
								}else if(sqfl == 1){
									if(choy == 1){
										fl = true;
									}
								}
							}

							int bfnum = ba[choy][chox];

							if(fl == true && bfnum > 0){
								sa = num - choy + 1;
								for(i=0;i<sa;i++){
									ba[mai+i+1][msx] = ba[choy+i][chox];
									ba[choy+i][chox] = 0;
								}

								ba[0][msx] = ba[0][msx] + sa;
								ba[0][chox] = ba[0][chox] - sa;
								if(bfy == 1 && sknum > 0){
									sknum--;
									ba[1][chox] = sk[sknum];
									sk[sknum] = 0;
									ba[0][chox] = 1;
								}
							}

							break;
						}
					}
				}else{
					nxnum = ba[mai][msx];
					// Same rules as a click move, with the source taken from the press point and
					// checked for being non-empty first.
					switch(prspl){  //手持ちカードチェック
					case 0:
					case 1:  //手札
						break;

					case 2: //ストック
						if(stnum > 0){
							if(checkset(nxnum,st[stnum-1],0,true)){
								if(mai < 30){
									ba[0][msx]++;
									stnum--;
									ba[mai+1][msx] = st[stnum];
									st[stnum] = 0;
								}
							}
						}

						break;

					case 3: //返し用カード
						if(sknum > 0){
							if(checkset(nxnum,sk[sknum-1],0,true)){
								if(mai < 30){
									ba[0][msx]++;
									sknum--;
									ba[mai+1][msx] = sk[sknum];
									sk[sknum] = 0;
								}
							}
						}

						break;

					case 4: //場
						num = ba[0][chox];
						fl = false;
						if(num > 0){
							if(sqfl == 0){
								if(choy == num || choy == 1){
									fl = true;
								}
							}else if(sqfl == 1){
								if(choy == 1){
									fl = true;
								}
							}
						}

						int bfnum = ba[choy][chox];

						if(fl == true && bfnum > 0){
							if(checkset(nxnum,bfnum,0,true)){
								if(mai + num - choy < 30){
									sa = num - choy + 1;
									ba[0][msx] = ba[0][msx] + sa;
									ba[0][chox] = ba[0][chox] - sa;
									for(i=0;i<sa;i++){
										ba[mai+i+1][msx] = ba[choy+i][chox];
										ba[choy+i][chox] = 0;
									}

									if(choy == 1){
										if(sknum > 0){
											sknum--;
											ba[1][chox] = sk[sknum];
											sk[sknum] = 0;
											ba[0][chox] = 1;
										}
									}
								}
							}
						}

						break;
					}
				}

				break;

			// Tries only the foundation dropped on (dp = msx + 1); a tableau card qualifies only
			// if its bottom card was pressed, and an emptied column is refilled from the reserve.
			case 5:  //山
				switch(prspl){  //手持ちカードチェック
				case 0:
					break;

				case 2: //ストック
					if(stnum > 0){
						daiken(st[stnum-1],2,0,true,msx+1);
					}
					break;

				case 3: //返し用カード
					if(sknum > 0){
						daiken(sk[sknum-1], 3, 0, true, msx+1);
					}
					break;

				case 4:  //場
					mai = ba[0][chox];
					if(ba[mai][chox] > 0){
						if(mai == choy){
							int bfnum = ba[mai][chox];
							if(daiken(bfnum, 4, chox, true, msx+1)){
								if(mai == 1){
									if(sknum > 0){
										sknum--;
										ba[1][chox] = sk[sknum];
										sk[sknum] = 0;
										ba[0][chox] = 1;
									}
								}
							}
						}
					}
					break;
				}

				break;
			}
		}

		// Recomputed after every release, so the no-moves message matches the table just changed.
		finishfl = cardcheck();
		playgame(gbf);
	}

	/**
	 * 右上隅の右ボタン2回クリックでヒントを表示します
	 * @param e - MouseEvent
	 */
	public void mouseClicked(MouseEvent e){
		// Two right clicks in the top-right corner of the applet, beyond allx + 10 and above y 10,
		// show a hint if the mouse does not move in between; cardcheck with hntfl set stores the
		// first move it finds as the selection.
		int x = e.getX();
		int y = e.getY();
		int p = e.getButton();
		if(x > allx + 10 && y < 10 && p == MouseEvent.BUTTON3){
			hntcnt += 1;
			if(hntcnt == 2){
				hntcnt = 0;
				hntfl = true;
				chofl = false;
				bfpl = 0;
				bfx = 0;
				bfy = 0;

				cardcheck(); //ヒントチェック

				playgame(gbf);
			}
		}
	}

	/**
	 * マウスを動かしらた実行されます
	 * @param e - MouseEvent
	 */
	public void mouseMoved(MouseEvent e){
		// Any plain movement restarts the hint click count and clears hntfl.
		hntcnt = 0;
		hntfl = false;
		return;
	}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}

	/**
	 * マウスをドラックしたときに実行されます
	 * @param e
	 */
	public void mouseDragged(MouseEvent e){
		// Drags start only from stock, reserve or tableau and never while a click selection is
		// active; the move itself happens in mouseReleased.
		int x = e.getX() - zx;
		int y = e.getY() - zy;

		if(prspl > 1 && chofl == false){
			drx = x - distx;
			dry = y - disty;

			if(drgst){ // ドラッグ開始時
				drgst = false;
				dragimgfix(gdr); // ドラッグ用の背景を描画する

				switch(prspl){
				case 2: // ストック
					if(stnum > 0){
						dragimgst(gdr);
					}
					break;

				case 3: // 捨て札
					if(sknum > 0){
						dragimgsk(gdr);
					}
					break;

				case 4: // 場
					if(ba[choy][chox] > 0){
						dragimgba(gdr);
					}
					break;
				}
			}

			switch(prspl){
			case 2: // ストック
				if(stnum > 0){
					dragamest(gbf);
				}
				break;

			case 3: // 捨て札
				if(sknum > 0){
					dragamesk(gbf);
				}
				break;

			case 4: // 場
				if(ba[choy][chox] > 0){
					dragameba(gbf);
				}
				break;
			}

			repaint();
		}
	}

	/**
	 * 重ねられるカードかを判定します
	 * @param nn - バーのカード
	 * @param bn - 手のカード
	 * @param ud - 昇順か降順か
	 * @param akfl - AをKと一緒にする
	 * @return boolean
	 */
	public boolean checkset(int nn,int bn,int ud,boolean akfl){
		// Decides whether card bn may go under card nn in a tableau column, nn 0 meaning an empty
		// column; bn 0 gives false. bafl rules empty columns; otherwise the rank step chosen by ud
		// must hold, then the stfl colour rule. akfl lets ranks wrap between King and Ace.
		boolean flg = false;
		boolean ofl = false;

		int nc,bs,nst , bc;
		if(bn > 0){
			nc = ((nn - 1) % 13) + 1;
			nst = (nn - 1) / 13;            //バーのカード

			bc = ((bn - 1) % 13) + 1;
			bs = (bn - 1) / 13;             //手持ち

			// Under bafl 3 the card must rank one below difst, or be a King when difst is an Ace.
			// Example: difst 5 admits only 4s.
			if(nn == 0){
				switch(bafl){
				case 1:  // Kなら重ねられる
					if(bc == 13){
						flg = true;
					}
					break;

				case 2:  // 何でも重ねられる
					flg = true;
					break;

				case 3:
					if(difst == 1){
						if(bc == 13){
							flg = true;
						}
					}else{
						if(bc == difst -1){
							flg = true;
						}
					}
					break;
				}
			}else{
				if(bc > 0){
					switch(ud){
					// Every call here uses ud 0: bn must rank one below nn, with an Ace as nn
					// counted as 14 so a King may go on an Ace. Example: a Jack takes a 10.
					case 0:  //昇順
						if(akfl == true){
							if(nc == 1){
								nc = 14;
							}
						}

						if(bc + 1 == nc){
							ofl = true;
						}
						break;

					// ud 1 is the reverse, with a King as nn counted as 0 so an Ace may go on it;
					// ud 2 accepts either step.
					case 1:  //降順
						if(akfl == true){
							if(nc == 13){
								nc = 0;
							}
						}

						if(bc - 1 == nc){
							ofl = true;
						}
						break;

					case 2:
						if(akfl == true){
							if((bc == 1 && nc == 13) || (bc == 13 && nc == 1)){
								ofl = true;
							}
						}
						if(ofl == false){
							if(bc - 1 == nc || bc + 1 == nc){
								ofl = true;
							}
						}
						break;
					}

					if(ofl == true){
						// Suit rule on suit indexes: 0 same suit, 1 different parity, 2 same
						// parity, 3 any. Example with stfl 1: nn 12 (Queen, suit 0) and bn 24
						// (Jack, suit 1) pass.
						switch(stfl){
						case 0:   //同じマーク
							if(bs == nst){
								flg = true;
							}
							break;

						case 1:   //異なる色続き
							if(bs % 2 != nst % 2){
								flg = true;
							}
							break;

						case 2:   //続き同じ色
							if(bs % 2 == nst % 2){
								flg = true;
							}
							break;

						case 3:
							flg = true;
							break;
						}
					}
				}
			}
		}

		return flg;
	}

	/**
	 * 台にカードを取ったかチェックします
	 * @param num - カード
	 * @param pl - 行場所
	 * @param xx - バーの左右座標
	 * @param ff - 置く
	 * @param dp - 置く位置
	 * @return boolean
	 */
	public boolean daiken(int num,int pl,int xx,boolean ff,int dp){
		// Tests whether card num fits a foundation and, with ff true, places it and removes it
		// from source pl (2 stock, 3 reserve, 4 bottom of column xx); every pl 1 call passes ff
		// false. dp 0 searches foundations 0 to 3 in order, otherwise only foundation dp - 1.
		boolean sfl = false;
		int ncd,bst,bcd,nst;
		if(num > 0){
			ncd=((num - 1) % 13) + 1;
			nst=(num - 1) / 13;

			int stn=0;
			if(dp <= 0){
				for(int i=0;i<4;i++){
					bst = di[0][i];
					bcd = di[1][i];

					stn = i;
					// An empty foundation takes only rank difst; a filled one takes the same suit
					// one rank higher, King wrapping to Ace. Example: difst 5 builds 5 to King,
					// then Ace to 4.
					if(bcd == 0){
						if(ncd == difst){

							sfl = true;
							break;
						}
					}else{
						bcd++;
						if(bcd > 13){
							bcd = 1;
						}
						if(bcd == ncd && bst == nst){
							sfl = true;
							break;
						}
					}
				}
			}else{ //置く場所を教える場合
				dp--;
				stn = dp;

				bst = di[0][dp];
				bcd = di[1][dp];

				if(bcd == 0){
					if(ncd == difst){
						sfl = true;
					}
				}else{
					bcd++;
					if(bcd > 13){
						bcd = 1;
					}
					if(bcd == ncd && bst == nst){
						sfl = true;
					}
				}
			}

			// Reaching dinum 52 makes playgame show the win.
			if(sfl == true && ff == true){
				di[1][stn] = ncd;
				di[2][stn] = num;
				dinum++;
				di[0][stn] = nst;
				switch(pl){
				case 2:  //ストック
					stnum--;
					st[stnum] = 0;
					break;

				case 3: //捨て札カード
					sknum--;
					sk[sknum] = 0;
					break;

				case 4: //場
					int mai = ba[0][xx];
					ba[mai][xx] = 0;
					ba[0][xx]--;
					break;
				}
			}
		}

		return sfl;
	}

	/**
	 * 台に置くカードがあるかをチェックします。
	 * @return boolean
	 */
	public boolean cardcheck(){
		// Reports whether a move seems available, testing in order: tableau to foundation or
		// tableau, cards the hand would show as turned, the stock top and cards a later stock pass
		// would show, then the reserve top. An empty column with any hand, stock or reserve cards
		// left counts at once. With hntfl set, several tests store the found move as the
		// selection.
		int num,mai,i,j;
		boolean chkfl = false;

		//場と場のカードをチェック
		loop: for(i=0;i<4;i++){
			mai = ba[0][i];
			int bfnum = ba[mai][i];
			if(mai > 0){
				if(daiken(bfnum, 4, i, false, 0)){
					if(hntfl == true){
						bfx = i;
						bfy = mai;
						bfpl = 4;
						chofl = true;
					}
					chkfl = true;
					break loop;
				}

				// Under sqfl 1 only whole columns move, so column j's first card is tested under
				// column i's bottom card; otherwise moving j's bottom card counts only if it
				// uncovers a card daiken can place.
				for(j=0;j<4;j++){
					if(i != j){
						num = ba[0][j];
						if(num > 0){
							if(sqfl == 1){ //空いているバーにおく場合
								int nxnum = ba[1][j];
								if(checkset(bfnum,nxnum,0,true)){
									if(mai < 30){
										if(hntfl == true){
											bfx = j;
											bfy = 1;
											bfpl = 4;
											chofl = true;
										}
										chkfl = true;
										break loop;
									}
								}
							}else if(num > 1){ //空いているバーにおけない場合
								int nxnum = ba[num][j];
								if(checkset(bfnum,nxnum,0,true)){
									if(mai < 30){
										if(daiken(ba[num-1][j], 4, j, false, 0)){
											if(hntfl == true){
												bfx = j;
												bfy = num;
												bfpl = 4;
												chofl = true;
											}
											chkfl = true;
											break loop;
										}
									}
								}
							}
						}
					}
				}
			}else{
				if(tenum>0 || sknum > 0 || stnum > 0){ //誰かが空いている場合
					chkfl = true;
					break loop;
				}
			}
		}

		if(chkfl == false && tenum > 0){ //ストック手札から置くカードをチェック
			int bfnum;

			// Simulates turning the hand stpnum at a time, testing te[i - stpnum] after each turn.
			// Example: tenum 10 and stpnum 3 test te[7], te[4], te[1], and te[0] is tested below.
			loop: for(i=tenum;i > 0;){
				if(i - stpnum < 0){
					i = i - stpnum;
				}else{
					bfnum = te[i - stpnum];
					if(!daiken(bfnum,1,0,false,0)){  //置くカードがあるかチェック

						for(j=0;j<4;j++){ //バーをチェック
							num = ba[0][j];
							int nxnum = ba[num][j];
							if(num > 0 && checkset(nxnum,bfnum,0,true)){
								if(num < 30){
									chkfl = true;
									break loop;
								}
							}
						}

						i = i - stpnum;
					}else{
						chkfl = true;
						break loop;
					}
				}
			}

			if(chkfl == false){ //手札の最後のカードをチェック
				bfnum = te[0];
				if(daiken(bfnum,1,0,false,0)){  //置くカードがあるかチェック
					chkfl = true;
				}else{
					for(j=0;j<4;j++){ //バーをチェック
						num = ba[0][j];
						int nxnum = ba[num][j];
						if(num > 0 && checkset(nxnum,bfnum,0,true)){
							if(num < 30){
								chkfl = true;
								break;
							}
						}
					}
				}
			}
		}

		// Then tests st[stpnum - 1], st[2 * stpnum - 1] and so on, the cards shown when the stock
		// is turned back and dealt again, since the reversal deals st[0] first.
		if(chkfl == false && stnum > 0){ //ストック、返しカードから置くカードをチェック
			int bfnum,nxnum;
			bfnum = st[stnum - 1];

			if(!daiken(bfnum,2,0,false,0)){  //ストックから置くカードがあるかチェック
				for(i=0;i<4;i++){ //バーをチェック
					num = ba[0][i];
					nxnum = ba[num][i];
					if(num > 0 && checkset(nxnum,bfnum,0,true)){
						if(num < 30){
							if(hntfl == true){
								bfpl = 2;
								chofl = true;
							}
							chkfl = true;
							break;
						}
					}
				}
			}else{
				if(hntfl == true){
					bfpl = 2;
					chofl = true;
				}

				chkfl = true;
			}

			if(chkfl == false){ //ストックをチェック 1,2,3...
				int zan;
				loop: for(j=0;j<stnum;){
					if(j + stpnum - 1 < stnum){
						bfnum = st[j + stpnum - 1];
						if(!daiken(bfnum,1,0,false,0)){
							for(i=0;i<4;i++){ //バーをチェック
								num = ba[0][i];
								nxnum = ba[num][i];
								if(num > 0 && checkset(nxnum,bfnum,0,true)){
									if(num < 30){
										chkfl = true;
										break loop;
									}
								}
							}

							j = j + stpnum;
						}else{
							chkfl = true;
							break loop;
						}
					}else{
						j = j + stpnum;
					}
				}

				if(chkfl == false){ //ストックを手札に戻した後にめくるカードをチェック

					// Hand cards are then tested at positions counted back from tenum + zan, in
					// steps of stpnum.
					zan = stnum % stpnum; //ストックの端数

					if(tenum + zan > stpnum || zan > 0){
						loop: for(j=tenum + zan;j > 0;){
							if(j - stpnum < 0){
								break;
							}else{
								bfnum = te[j - stpnum];
								if(daiken(bfnum,1,0,false,0)){
									chkfl = true;
									break;
								}else{
									//場をチェック
									for(i=0;i<4;i++){ //バーをチェック
										num = ba[0][i];
										nxnum = ba[num][i];
										if(num > 0 && checkset(nxnum,bfnum,0,true)){
											if(num < 30){
												chkfl = true;
												break loop;
											}
										}
									}
									j -= stpnum;
								}
							}
						}
					}
				}
			}
		}

		// Reserve top: foundation first, then each tableau bottom card.
		if(chkfl == false && sknum > 0){ //捨て札カードから置くカードをチェック
			int bfnum;
			bfnum = sk[sknum - 1];
			if(daiken(bfnum,3,0,false,0)){  //置くカードがあるかチェック
				if(hntfl == true){
					bfpl = 3;
					chofl = true;
				}
				chkfl = true;
			}

			if(chkfl == false){
				for(i=0;i<4;i++){  //バーをチェック
					num = ba[0][i];
					int nxnum = ba[num][i];
					if(num > 0 && checkset(nxnum,bfnum,0,true)){
						if(num < 30){
							if(hntfl == true){
								bfpl = 3;
								chofl = true;
							}
							chkfl = true;
							break;
						}
					}
				}
			}
		}

		// msgfl false or a finished game always reports a move, which hides the no-moves message.
		if(msgfl == false || dinum == 52){
			chkfl = true;
		}

		return chkfl;
	}

	/**
	 * Parentからすべて取り出します
	 * @return Frame
	 */
	public Frame getFrame(){
    // Walks up the container chain to the nearest Frame, which becomes the settings dialog's
    // owner; returns null when there is none.
    Container parent = getParent();
    while (!(parent instanceof Frame)&& parent != null)
    	parent = parent.getParent();
    return (Frame)parent;
	}
}
