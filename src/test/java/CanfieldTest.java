/*
 * Starts the game through CanfMain once, then drives the live canfield on the event thread,
 * through its own listeners or by setting its fields directly. Each test begins from a fresh deal
 * with default settings, which newDeal restores because canfield's static settings outlive a test.
 * Most tests then lay out a table, send mouse events in board coordinates through mouse(), and
 * check the arrays and counters that hold the cards. Cards are coded suit * 13 + rank, from 1 to
 * 52, and 0 marks an empty slot.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CanfMain で起動したゲームを、canfield 自身のリスナーを通して動かします
 */
public class CanfieldTest {

	static canfield c;
	static int[] startDeal;

	@BeforeClass
	public static void startProgram() throws Exception {
		// main only queues the frame's construction, so the empty on() after it waits until that
		// runnable has run and the frame is showing.
		CanfMain.main(new String[0]);
		// main が積んだ起動処理が済むと、th は画像を読み込むスレッドです。
		on(() -> {});
		c = frame().applet;
		c.th.join();
		on(() -> startDeal = layout());
	}

	@Before
	public void newDeal() throws Exception {
		// These are the values that the default-settings button restores, as the settings test
		// shows.
		on(() -> {
			canfield.stfl = 1;
			canfield.sqfl = 1;
			canfield.msgfl = true;
			canfield.stpnum = 3;
			canfield.backnum = 1;
			c.restart();
		});
	}

	// ---- 操作 ----

	@Test
	public void startOpensTheWindowAndDeals() {
		assertTrue(frame().isShowing());
		assertEquals(720, c.getWidth());
		assertEquals(71, canfield.cdw);
		assertEquals(96, canfield.cdh);
		assertEquals(4, canfield.backmax);
		assertDealt(startDeal);
	}

	@Test
	public void startButtonDealsANewGame() throws Exception {
		// Setting dinum to 20 makes assertDealt's check for one foundation card prove that the
		// button redealt.
		on(() -> c.dinum = 20);
		on(() -> c.trybt.dispatchEvent(new ActionEvent(c.trybt, ActionEvent.ACTION_PERFORMED, "")));
		assertDealt(layout());
		assertTrue(c.cardcheck());
	}

	@Test
	public void handClickTurnsCardsAndTakesTheStockBack() throws Exception {
		// stpnum is 3, so each click turns three cards from the hand to the stock; the 34th card
		// is turned alone by the twelfth click.
		int[] hand = Arrays.copyOf(c.te, 34);
		click(c.tex + 5, c.tey + 5);
		assertEquals(31, c.tenum);
		assertEquals(3, c.stnum);
		assertEquals(hand[31], c.st[2]);
		while (c.tenum > 0) {
			click(c.tex + 5, c.tey + 5);
		}
		assertEquals(34, c.stnum);
		// A click on the empty hand takes the whole stock back, in the hand's order.
		click(c.tex + 5, c.tey + 5);
		assertEquals(0, c.stnum);
		assertArrayEquals(hand, Arrays.copyOf(c.te, c.tenum));
	}

	@Test
	public void clickPlaysToTheFirstFoundationThatFits() throws Exception {
		table(5, a(card(3, 10), card(2, 5)), a(card(1, 5)), a(card(0, 6)), a(card(3, 12)));
		up(0, card(0, 5));
		// The stock's 5 goes to foundation 1, the first empty one, since foundation 0 already
		// holds a 5.
		click(c.stx + 5, c.sty + 5);
		assertEquals(card(1, 5), c.di[2][1]);
		click(reserveX(), reserveY());
		assertEquals(card(2, 5), c.di[2][2]);
		click(colX(0), rowY(1));
		assertEquals(card(0, 6), c.di[2][0]);
		// Column 0, now empty, is refilled from the reserve, which leaves sknum at 0.
		assertEquals(card(3, 10), c.ba[1][0]);
		assertEquals(0, c.sknum);
		assertEquals(48, 52 - c.dinum);
	}

	@Test
	public void clickSelectsDarkensAndMoves() throws Exception {
		table(1, a(card(2, 3)), a(card(3, 7)), a(card(0, 9)), a(card(1, 10)));
		click(colX(0), rowY(1));
		assertTrue(c.chofl);
		// A white pixel, halved per channel by DarkFilter, reads back as 0xff7f7f7f.
		assertEquals(0xff7f7f7f, ((BufferedImage) c.imgbf).getRGB(colX(0), rowY(1)));
		click(colX(1), rowY(1));
		assertEquals(2, c.ba[0][1]);
		assertEquals(card(0, 9), c.ba[2][1]);
		assertEquals(card(2, 3), c.ba[1][0]);

		click(c.stx + 5, c.sty + 5);
		assertTrue(c.chofl);
		click(c.stx + 5, c.sty + 5);
		assertFalse(c.chofl);
		assertEquals(1, c.stnum);

		// The reserve is empty now, so an empty column takes the stock's top card by hand.
		click(c.stx + 5, c.sty + 5);
		// rowY(0) equals rowY(1), so this also hits the top of an empty column.
		click(colX(2), rowY(0));
		assertEquals(card(3, 7), c.ba[1][2]);
		assertEquals(0, c.stnum);
	}

	@Test
	public void dragAndDropMovesAndIsDrawn() throws Exception {
		table(5, a(), a(card(1, 5)), a(card(0, 9)), a(card(1, 10)));
		mouse(MouseEvent.MOUSE_PRESSED, colX(0), rowY(1), MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_DRAGGED, colX(0), c.ally - 30, MouseEvent.BUTTON1);
		// The pixel above the column is white because the dragged card is drawn at the pointer.
		assertEquals(0xffffffff, ((BufferedImage) c.imgbf).getRGB(colX(0), c.ally - 30));
		mouse(MouseEvent.MOUSE_RELEASED, colX(1), rowY(1), MouseEvent.BUTTON1);
		assertEquals(card(0, 9), c.ba[2][1]);

		// A drop goes to the foundation under the pointer, here 2, and not to the first empty one
		// as a click does.
		drag(c.stx + 5, c.sty + 5, foundX(2), c.diy + 5);
		assertEquals(card(1, 5), c.di[2][2]);
		assertEquals(0, c.di[2][0]);
	}

	@Test
	public void twoRightClicksInTheCornerMarkAHint() throws Exception {
		table(1, a(), a(), a(card(1, 9)), a(card(2, 1)));
		rightClick();
		mouse(MouseEvent.MOUSE_MOVED, c.allx + 12, 5, MouseEvent.NOBUTTON);
		rightClick();
		assertFalse(c.chofl);
		// The move comes before the second click, which marks nothing; the third follows it
		// directly and marks the hint.
		rightClick();
		assertTrue(c.chofl);
		assertEquals(4, c.bfpl);
		assertEquals(1, c.bfx);
	}

	@Test
	public void noMoveNoticeShowsAfterARelease() throws Exception {
		table(1, a(), a(), a(card(0, 5)), a(card(1, 5)), a(card(2, 9)), a(card(3, 9)));
		click(c.stx + 5, c.sty + 5);
		assertFalse(c.finishfl);
		canfield.msgfl = false;
		// With msgfl true the same release left finishfl unset; with it false the release sets it.
		click(c.stx + 5, c.sty + 5);
		assertTrue(c.finishfl);
	}

	@Test
	public void the52ndCardShowsCongratulation() throws Exception {
		table(1, a(), a(), a(card(0, 13)));
		up(0, card(0, 12));
		for (int s = 1; s < 4; s++) {
			up(s, card(s, 13));
		}
		// up() has counted 4 cards; setting 51 makes the King's move the 52nd.
		c.dinum = 51;
		click(colX(0), rowY(1));
		assertEquals(52, c.dinum);
		// The game is over once mtnum reaches 17 and th is cleared.
		waitFor(() -> c.mtnum == 17 && c.th == null);
	}

	@Test
	public void settingsDialogWritesBackOnlyOnOkOrDefault() throws Exception {
		on(() -> c.dinum = 20);
		CanfSet d = openSettings();
		press(d, "戻　る");
		press(d, "戻　る");
		on(() -> {
			check(d, "同スート数下がり");
			check(d, "最上枚も可能");
			check(d, "表示しない");
			Choice ch = (Choice) find(d, Choice.class, null);
			ch.select(0);
			ch.dispatchEvent(new ItemEvent(ch, ItemEvent.ITEM_STATE_CHANGED, "1", ItemEvent.SELECTED));
		});
		press(d, "実　　　行");
		waitFor(() -> c.dinum == 1);
		assertEquals(3, canfield.backnum);
		assertEquals(0, canfield.stfl);
		assertEquals(0, canfield.sqfl);
		assertFalse(canfield.msgfl);
		assertEquals(1, canfield.stpnum);

		on(() -> c.dinum = 20);
		CanfSet d2 = openSettings();
		press(d2, "進　む");
		press(d2, "キャンセル");
		CanfSet d3 = openSettings();
		press(d3, "進　む");
		// Closing the window, like キャンセル, keeps both the current deal and the settings.
		on(() -> d3.dispatchEvent(new WindowEvent(d3, WindowEvent.WINDOW_CLOSING)));
		waitFor(() -> !d3.isShowing());
		on(() -> {});
		assertEquals(20, c.dinum);
		assertEquals(3, canfield.backnum);

		CanfSet d4 = openSettings();
		press(d4, "進　む");
		press(d4, "既定値");
		waitFor(() -> c.dinum == 1);
		assertEquals(1, canfield.backnum);
		assertEquals(3, canfield.stpnum);
		assertTrue(canfield.msgfl);
		assertEquals(1, canfield.sqfl);
		assertEquals(1, canfield.stfl);
	}

	@Test
	public void harmlessMistakesMoveNothing() throws Exception {
		table(1, a(), a(), a(card(0, 9)), a(card(1, 9)));
		int[] before = layout();
		click(c.stx + 5, c.sty + 5);
		click(reserveX(), reserveY());
		click(colX(2), rowY(0));
		drag(colX(0), rowY(1), colX(1), rowY(1));
		drag(colX(0), rowY(1), foundX(0), c.diy + 5);
		assertArrayEquals(before, layout());
		assertFalse(c.chofl);
	}

	// ---- 規則 ----

	@Test
	public void checksetFollowsStfl() {
		// Each laid card is a 9 under card(0,10); suits 0 and 2 count as one colour, as the stfl 2
		// row shows.
		int[] laid = {card(0, 9), card(1, 9), card(2, 9)}; // same suit, other colour, same colour
		boolean[][] fits = {{true, false, false}, {false, true, false}, {true, false, true}, {true, true, true}};
		for (int stfl = 0; stfl < 4; stfl++) {
			canfield.stfl = stfl;
			for (int k = 0; k < 3; k++) {
				assertEquals("stfl " + stfl + " card " + k, fits[stfl][k], c.checkset(card(0, 10), laid[k], 0, true));
			}
			// An 8 under a 10 never fits, whatever stfl is.
			assertFalse(c.checkset(card(0, 10), card(0, 8), 0, true));
		}
		canfield.stfl = 1;
		// Wrapping: a King may lie under an Ace.
		assertTrue(c.checkset(card(0, 1), card(1, 13), 0, true));
	}

	@Test
	public void daikenUsesTheBaseRankAndWrapsKingToAce() {
		table(5, a(), a(), a());
		// With base 5 an empty foundation takes only a 5.
		assertFalse(c.daiken(card(0, 6), 2, 0, false, 0));
		assertTrue(c.daiken(card(0, 5), 2, 0, false, 0));
		up(1, card(2, 13));
		assertTrue(c.daiken(card(2, 1), 2, 0, false, 2));
		assertFalse(c.daiken(card(3, 1), 2, 0, false, 2));
		// The suit and the last argument both decide the Ace's fit; di[2][0] stays 0, so none of
		// these calls places a card.
		assertFalse(c.daiken(card(2, 1), 2, 0, false, 1));
		assertEquals(0, c.di[2][0]);
	}

	@Test
	public void cardcheckFindsMovesAndHintsTheFirst() {
		// An empty column is a move while a card remains in the hand, the reserve or the stock.
		table(1, a(), a(), a(card(0, 5)), a(card(1, 5)), a(card(2, 9)), a());
		assertFalse(c.cardcheck());
		c.tenum = 1;
		c.te[0] = card(3, 9);
		assertTrue(c.cardcheck());

		// sqfl 0: the exposed 4 of column 1 goes on column 0's 5 and uncovers an Ace; column 3's Ace
		// could go up too, but the hint marks the first move found.
		canfield.sqfl = 0;
		table(1, a(), a(), a(card(0, 5)), a(card(2, 1), card(1, 4)), a(card(2, 9)), a(card(3, 1)));
		c.hntfl = true;
		assertTrue(c.cardcheck());
		assertEquals(1, c.bfx);
		assertEquals(2, c.bfy);
	}

	@Test
	public void sqflDecidesWhatAColumnMoves() throws Exception {
		canfield.stfl = 3;
		table(1, a(), a(), a(card(0, 10), card(1, 9)), a(card(2, 11)), a(card(3, 10)));
		// With sqfl 1 the column's second card cannot be picked; the first is picked and moves
		// with the 9 on it, so column 1 grows to 3.
		click(colX(0), rowY(2));
		assertFalse(c.chofl);
		click(colX(0), rowY(1));
		click(colX(1), rowY(1));
		assertEquals(3, c.ba[0][1]);

		canfield.sqfl = 0;
		// With sqfl 0 a card lower down can be picked too: the 9 moves alone and the Jack moves
		// with its 10.
		click(colX(1), rowY(3));
		click(colX(2), rowY(1));
		assertEquals(card(1, 9), c.ba[2][2]);
		click(colX(1), rowY(1));
		click(colX(0), rowY(0));
		assertEquals(2, c.ba[0][0]);
		assertEquals(card(2, 11), c.ba[1][0]);
	}

	// ---- 補助 ----

	static CanfMain frame() {
		// Returns null when no CanfMain is showing.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof CanfMain && f.isShowing()) {
				return (CanfMain) f;
			}
		}
		return null;
	}

	static void on(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	static void waitFor(BooleanSupplier ok) throws Exception {
		// Polls up to 500 times at 20 ms, about ten seconds, then asserts the condition once more
		// so that a timeout fails.
		for (int i = 0; i < 500 && !ok.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue(ok.getAsBoolean());
	}

	static int card(int suit, int rank) {
		// Example: card(3, 10) is 49; card(0, 1) is 1.
		return suit * 13 + rank;
	}

	static int[] a(int... cards) {
		return cards;
	}

	/** 台を空にして、捨て札、ストック、場(4列まで)を並べます */
	static void table(int base, int[] reserve, int[] stock, int[]... cols) {
		// Rows 1 to 30 of ba hold a column's cards and row 0 its count; di rows 0 to 2 hold each
		// foundation's suit, rank and card.
		c.difst = base;
		c.dinum = 0;
		c.tenum = 0;
		c.chofl = false;
		c.hntfl = false;
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 31; j++) {
				c.ba[j][i] = i < cols.length && j > 0 && j <= cols[i].length ? cols[i][j - 1] : 0;
			}
			c.ba[0][i] = i < cols.length ? cols[i].length : 0;
			for (int j = 0; j < 3; j++) {
				c.di[j][i] = 0;
			}
		}
		c.sknum = reserve.length;
		// The last element of reserve and stock is their top card.
		System.arraycopy(reserve, 0, c.sk, 0, reserve.length);
		c.stnum = stock.length;
		System.arraycopy(stock, 0, c.st, 0, stock.length);
	}

	static void up(int i, int card) {
		// Example: card 18 gives suit 1 and rank 5.
		c.di[0][i] = (card - 1) / 13;
		c.di[1][i] = (card - 1) % 13 + 1;
		c.di[2][i] = card;
		c.dinum++;
	}

	/** 台の上、場、捨て札、ストック、手札にあるカードを並べて返します */
	static int[] layout() {
		int[] all = new int[56];
		int n = 0;
		for (int i = 0; i < 4; i++) {
			// The four foundation tops are always listed, 0 when empty, so a fresh deal gives 4 +
			// 4 + 13 + 34 = 55 entries.
			all[n++] = c.di[2][i];
			for (int j = 1; j <= c.ba[0][i]; j++) {
				all[n++] = c.ba[j][i];
			}
		}
		for (int i = 0; i < c.sknum; i++) {
			all[n++] = c.sk[i];
		}
		for (int i = 0; i < c.stnum; i++) {
			all[n++] = c.st[i];
		}
		for (int i = 0; i < c.tenum; i++) {
			all[n++] = c.te[i];
		}
		return Arrays.copyOf(all, n);
	}

	static void assertDealt(int[] deal) {
		assertEquals(51, 52 - c.dinum);
		assertEquals(c.difst, (c.di[2][0] - 1) % 13 + 1);
		for (int i = 0; i < 4; i++) {
			assertEquals(1, c.ba[0][i]);
		}
		assertEquals(13, c.sknum);
		assertEquals(34, c.tenum);
		assertEquals(0, c.stnum);
		int[] sorted = Arrays.copyOf(deal, deal.length);
		Arrays.sort(sorted);
		// The sorted deal must be three zeros, for the empty foundations, followed by 1 to 52,
		// each card once.
		int[] codes = new int[55];
		for (int k = 3; k < 55; k++) {
			codes[k] = k - 2;
		}
		assertArrayEquals(codes, sorted);
	}

	static int colX(int i) {
		// Example: column 2 is at bax + 2 * (71 + w) + 5, a few pixels into the card.
		return c.bax + i * (canfield.cdw + c.w) + 5;
	}

	static int rowY(int j) {
		// Row j's card starts (j - 1) rows of h below bay; rows 0 and 1 share one point, so row 0
		// serves an empty column.
		return c.bay + Math.max(j - 1, 0) * c.h + 3;
	}

	static int foundX(int i) {
		return c.dix + i * (canfield.cdw + c.w) + 5;
	}

	static int reserveX() {
		return c.skx + 5;
	}

	static int reserveY() {
		// Points at the reserve's top card, or at its empty slot when sknum is 0.
		return c.sky + Math.max(c.sknum - 1, 0) * c.h + 5;
	}

	/** 台の座標でマウスのイベントを送ります */
	static void mouse(int id, int x, int y, int button) throws Exception {
		// zx and zy turn board coordinates into component coordinates.
		on(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x + c.zx, y + c.zy, 1, false, button)));
	}

	static void click(int x, int y) throws Exception {
		// A click is a press, a drag and a release at one point.
		drag(x, y, x, y);
	}

	static void drag(int x1, int y1, int x2, int y2) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x1, y1, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2, MouseEvent.BUTTON1);
	}

	/** アプレットの右上隅を右クリックします */
	static void rightClick() throws Exception {
		// Subtracting the offsets that mouse() adds puts the event at component point (allx + 12,
		// 5).
		int x = c.allx + 12 - c.zx;
		int y = 5 - c.zy;
		mouse(MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON3);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON3);
		mouse(MouseEvent.MOUSE_CLICKED, x, y, MouseEvent.BUTTON3);
	}

	static CanfSet openSettings() throws Exception {
		// invokeLater rather than on(), so the test thread does not wait on whatever the button's
		// handler opens; waitFor then polls for the dialog.
		EventQueue.invokeLater(() -> c.setbt.dispatchEvent(new ActionEvent(c.setbt, ActionEvent.ACTION_PERFORMED, "")));
		waitFor(() -> settings() != null);
		return settings();
	}

	static CanfSet settings() {
		for (Window w : Window.getWindows()) {
			if (w instanceof CanfSet && w.isShowing()) {
				return (CanfSet) w;
			}
		}
		return null;
	}

	static Component find(CanfSet d, Class<?> type, String label) {
		for (Component k : d.getComponents()) {
			// Components that match the type but are not Buttons are read as Checkboxes; a label
			// of null takes the first one of the type.
			if (type.isInstance(k) && (label == null || label.equals(k instanceof Button ? ((Button) k).getLabel() : ((Checkbox) k).getLabel()))) {
				return k;
			}
		}
		throw new AssertionError(label);
	}

	static void check(CanfSet d, String label) {
		((Checkbox) find(d, Checkbox.class, label)).setState(true);
	}

	/** ダイアログのボタンを押して、それが呼んだ処理が終わるまで待ちます */
	static void press(CanfSet d, String label) throws Exception {
		Component b = find(d, Button.class, label);
		on(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label)));
		// The empty on() waits for any events the button's handler queued.
		on(() -> {});
	}
}
