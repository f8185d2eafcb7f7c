/*
 * Drives the fuel-log MIDlet end to end through its own command handler, forms and fields, then
 * checks the screens, computed values and record store that result. Each test starts the MIDlet in
 * the headless host, waits for the main form, and builds its input from helpers. Entry goes
 * through openEntryForm, submit and refuel, lists through openList and openDetails. Every screen
 * change is awaited by polling the display, because the host shows displayables asynchronously.
 * Dates are whole days after a fixed noon base, so expected list lines can be rebuilt with date().
 */
package MiviFen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import unnamed.StoredRecord;

/**
 * Drives the MIDlet in MicroEmulator's headless host, as ../shared/JOBS.md describes: each test
 * starts it anew, with an empty record store in memory.
 */
public class FuelCalcMidletTest
{
	/**
	 * Milliseconds in a day; day offsets are multiplied by it and added to day0.
	 */
	private static final long DAY=86400000L;
	private FuelCalcMidlet midlet;
	private long day0;

	@Before
	public void start() throws Exception
	{
		// The system class loader puts the MIDlet in the test's own loader, so the cast on the
		// next line succeeds.
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "MiviFen.FuelCalcMidlet" });
		midlet=(FuelCalcMidlet) MIDletBridge.getCurrentMIDlet();
		await(midlet.mainForm);
		Calendar c=Calendar.getInstance();
		c.set(2007, Calendar.MARCH, 5, 12, 0, 0);
		// Noon keeps day0 plus whole days on the intended calendar date even across a one-hour
		// daylight-saving shift.
		day0=c.getTime().getTime();
	}

	/**
	 * Ends the MIDlet, so that it saves into its own host and not into the next test's: starting
	 * a MIDlet makes the host destroy the one before.
	 */
	@After
	public void end()
	{
		midlet.notifyDestroyed();
	}

	/** The host's own second start of the MIDlet, with the record store it kept. */
	private void restart() throws Exception
	{
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		midlet=(FuelCalcMidlet) MIDletBridge.getCurrentMIDlet();
		await(midlet.mainForm);
	}

	private Displayable current()
	{
		return Display.getDisplay(midlet).getCurrent();
	}

	private void await(Displayable expected) throws InterruptedException
	{
		// Polls for up to 500 × 10 ms, about five seconds, then lets assertSame report the screen
		// actually shown.
		for (int i=0;i<500 && current()!=expected;i++)
			Thread.sleep(10);
		assertSame(expected, current());
	}

	/** Checks the alert shown, dismisses it as the user would and expects the entry form back. */
	private void expectAlert(String message) throws InterruptedException
	{
		for (int i=0;i<500 && !(current() instanceof Alert);i++)
			Thread.sleep(10);
		Alert alert=(Alert) current();
		assertEquals(message, alert.getString());
		// Dismisses through the host's display access, the same route a key press takes, so the
		// MIDlet's own dismissal handling runs.
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, alert);
		await(midlet.entryForm);
	}

	private void type(TextField field, String text)
	{
		field.setString(text);
		// Programmatic setString does not notify the item listener under MIDP, so the listener
		// call is made by hand to trigger the form's recalculation.
		midlet.itemStateChanged(field);
	}

	private void openEntryForm() throws InterruptedException
	{
		midlet.commandAction(midlet.openCommand, midlet.refuelItem);
		await(midlet.entryForm);
	}

	/** Fills the entry form and presses OK, leaving the form or an alert on screen. */
	private void submit(int day, String km, String liters, String price, String note) throws InterruptedException
	{
		openEntryForm();
		midlet.dateField.setDate(new Date(day0+day*DAY));
		type(midlet.odometerField, km);
		type(midlet.priceField, price);
		// Liters are typed after price, so the sum is recomputed with both values already set.
		type(midlet.litersField, liters);
		type(midlet.noteField, note);
		midlet.commandAction(midlet.okCommand, midlet.entryForm);
	}

	private void refuel(int day, String km, String liters, String price) throws InterruptedException
	{
		submit(day, km, liters, price, "");
		await(midlet.mainForm);
	}

	/** Two refuels, days 0 and 3, the second with a note; the lines they give are {@link #twoLines()}. */
	private void refuelTwiceWithNote() throws InterruptedException
	{
		refuel(0, "10000", "40", "50");
		submit(3, "10500", "33.3", "50", "АИ-95");
		await(midlet.mainForm);
	}

	private String[] twoLines()
	{
		// Matches refuelTwiceWithNote: each line is the date in dd.MM.yy followed by the odometer
		// reading.
		return new String[] { date(0)+" 10000", date(3)+" 10500" };
	}

	private List openList() throws InterruptedException
	{
		midlet.commandAction(midlet.openCommand, midlet.listItem);
		await(midlet.refuelList);
		return midlet.refuelList;
	}

	private void openDetails(List list, int index) throws InterruptedException
	{
		list.setSelectedIndex(index, true);
		midlet.commandAction(midlet.openCommand, list);
		await(midlet.tripForm);
	}

	private String[] lines(List list)
	{
		String[] s=new String[list.size()];
		for (int i=0;i<s.length;i++)
			s[i]=list.getString(i);
		return s;
	}

	private String date(int day)
	{
		return new SimpleDateFormat("dd.MM.yy").format(new Date(day0+day*DAY));
	}

	@Test
	public void startShowsTheMainMenu()
	{
		Form menu=midlet.mainForm;
		assertEquals("Расход топлива", menu.getTitle());
		String[] expected={ "Новая заправка", "Список", "Статистика", "Настройки", "Выход" };
		assertEquals(expected.length, menu.size());
		for (int i=0;i<expected.length;i++)
			assertEquals(expected[i], ((StringItem) menu.get(i)).getText());
	}

	@Test
	public void newRefuelIsPrefilledComputedAndChecked() throws Exception
	{
		// an empty odometer fails to parse: the alert is shown and the form stays
		submit(0, "", "40", "50", "");
		expectAlert("Ошибка данных!");
		type(midlet.odometerField, "10000");
		midlet.commandAction(midlet.okCommand, midlet.entryForm);
		await(midlet.mainForm);

		openEntryForm();
		// The prefilled odometer is derived from the stored refuels, not copied from the last
		// reading of 10000.
		assertEquals("10", midlet.odometerField.getString());
		assertEquals("40.0", midlet.litersField.getString());
		assertEquals("50.0", midlet.priceField.getString());
		assertEquals("2000.0", midlet.sumField.getString());
		// liters times price, truncated to hundredths
		type(midlet.priceField, "3.33");
		type(midlet.litersField, "10.5");
		// 3.33 × 10.5 = 34.965, which becomes 34.96 rather than rounding up to 34.97.
		assertEquals("34.96", midlet.sumField.getString());
		// liters emptied: a typed sum divided by the price, truncated to tenths
		type(midlet.priceField, "3");
		type(midlet.litersField, "");
		type(midlet.sumField, "100");
		// 100 / 3 = 33.333…, kept as 33.3.
		assertEquals("33.3", midlet.litersField.getString());
		type(midlet.odometerField, "10500");
		midlet.commandAction(midlet.okCommand, midlet.entryForm);
		await(midlet.mainForm);

		openEntryForm();
		// (10500 + 500 / 1) / 100: the average step between the two refuels
		assertEquals("110", midlet.odometerField.getString());
	}

	@Test
	public void entryChecksTheValuesAgainstTheLastRefuel() throws Exception
	{
		refuel(1, "10000", "40", "50");
		// Each rejected submit reuses the form with one bad value against the day-1, 10000 km
		// refuel. The values are an odometer not above 10000, a day before day 1, a zero price and
		// zero liters.
		submit(2, "10000", "30", "50", "");
		expectAlert("Пробег неверный!");
		submit(0, "10500", "30", "50", "");
		expectAlert("Неверная дата!");
		submit(2, "10500", "30", "0", "");
		expectAlert("Неверная стоимость!");
		submit(2, "10500", "0", "50", "");
		expectAlert("Литры не верны!");
		refuel(2, "10500", "30", "50");
		// None of the four rejected entries was stored, so only the two accepted refuels are
		// listed.
		assertEquals(2, openList().size());
	}

	@Test
	public void listShowsEachRefuelAndItsDetails() throws Exception
	{
		refuelTwiceWithNote();
		List list=openList();
		assertArrayEquals(twoLines(), lines(list));

		openDetails(list, 0);
		assertEquals("40.0*50.0=2000.0", midlet.costItem.getText());
		// The first refuel has no earlier one to measure a trip from, so its trip line is empty.
		assertEquals("", midlet.tripItem.getText());

		midlet.commandAction(midlet.backCommand, midlet.tripForm);
		await(list);
		openDetails(list, 1);
		assertEquals(date(3)+" 10500", midlet.dateKmItem.getText());
		assertEquals("33.3*50.0=1665.0", midlet.costItem.getText());
		assertEquals("АИ-95", midlet.noteItem.getText());
		// 500 km on 33.3 l gives 33.3 / 500 × 100 = 6.66 l/100km, and 33.3 × 50 gives the 1665.0
		// cost.
		assertEquals("500км, 6.66 л/100км", midlet.tripItem.getText());
	}

	@Test
	public void deleteLastAsksAndRemovesOnlyOnOk() throws Exception
	{
		refuel(0, "10000", "40", "50");
		refuel(1, "10500", "30", "50");
		List list=openList();
		midlet.commandAction(midlet.deleteLastCommand, list);
		await(midlet.deleteLastForm);
		// Cancel returns to the list with both refuels intact; only OK on the second pass removes
		// the newer, day-1 one.
		midlet.commandAction(midlet.cancelCommand, midlet.deleteLastForm);
		await(list);
		assertEquals(2, list.size());

		midlet.commandAction(midlet.deleteLastCommand, list);
		await(midlet.deleteLastForm);
		midlet.commandAction(midlet.okCommand, midlet.deleteLastForm);
		await(list);
		midlet.commandAction(midlet.backCommand, list);
		await(midlet.mainForm);
		assertArrayEquals(new String[] { date(0)+" 10000" }, lines(openList()));
	}

	@Test
	public void statisticsLeaveTheLastRefuelOutOfTheTotals() throws Exception
	{
		refuel(0, "10000", "40", "50");
		refuel(5, "10500", "30", "60");
		refuel(10, "11000", "35", "55");
		midlet.commandAction(midlet.openCommand, midlet.statsItem);
		await(midlet.statsForm);
		// The distance runs from 10000 to 11000, but fuel and money count only the first two
		// refuels. That gives 40 + 30 = 70 l and 40×50 + 30×60 = 3800.
		assertEquals("1000", midlet.distanceItem.getText());
		assertEquals(date(0)+"-"+date(10), midlet.periodItem.getText());
		assertEquals("70.0", midlet.totalFuelItem.getText());
		assertEquals("3800.0", midlet.spentItem.getText());
		// The averages follow from those totals. 70 / 1000 × 100 = 7.0 l/100km. 3800 / 70 =
		// 54.2857… is shown cut to 54.28. 3800 / 1000 = 3.8 per km, and 1000 km over 10 days is
		// 100.0.
		assertEquals("7.0", midlet.avgConsumptionItem.getText());
		assertEquals("54.28", midlet.avgPriceItem.getText());
		assertEquals("3.8", midlet.avgCostItem.getText());
		assertEquals("100.0", midlet.avgDailyItem.getText());
	}

	@Test
	public void settingsShowAboutAndClearAllAfterConfirmation() throws Exception
	{
		refuel(0, "10000", "40", "50");
		// Saving first makes a record store exist, so the later null from listRecordStores shows
		// that clearing removed it.
		midlet.saveFills();
		midlet.commandAction(midlet.openCommand, midlet.settingsItem);
		await(midlet.settingsForm);
		midlet.commandAction(midlet.openCommand, midlet.aboutItem);
		await(midlet.aboutForm);
		assertEquals("Статистика заправок v1.0", midlet.versionItem.getText());
		midlet.commandAction(midlet.backCommand, midlet.aboutForm);
		await(midlet.settingsForm);

		midlet.commandAction(midlet.openCommand, midlet.clearAllItem);
		await(midlet.clearForm);
		midlet.commandAction(midlet.cancelCommand, midlet.clearForm);
		await(midlet.settingsForm);
		midlet.commandAction(midlet.openCommand, midlet.clearAllItem);
		await(midlet.clearForm);
		midlet.commandAction(midlet.okCommand, midlet.clearForm);
		await(midlet.settingsForm);
		assertNull(RecordStore.listRecordStores());
		midlet.commandAction(midlet.backCommand, midlet.backItem);
		await(midlet.mainForm);
		assertEquals(0, openList().size());
	}

	@Test
	public void refuelsAreKeptWhenTheHostClosesTheMidlet() throws Exception
	{
		refuelTwiceWithNote();
		// The host-side destroy with unconditional true stands in for the host closing the MIDlet,
		// not the user choosing Exit.
		MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
		restart();
		List list=openList();
		assertArrayEquals(twoLines(), lines(list));
		openDetails(list, 1);
		assertEquals("АИ-95", midlet.noteItem.getText());
	}

	@Test
	public void exitSavesAndEndsTheMidlet() throws Exception
	{
		refuel(0, "10000", "40", "50");
		FuelCalcMidlet ended=midlet;
		midlet.commandAction(midlet.exitCommand, midlet.exitItem);
		// After the exit command a different MIDlet, or none, is current, showing the old one
		// ended itself.
		assertNotSame(ended, MIDletBridge.getCurrentMIDlet());
		RecordStore rs=RecordStore.openRecordStore("Refuels.dat", false);
		StoredRecord rec=new StoredRecord();
		assertTrue(rec.load(1, rs));
		assertEquals(10000, rec.odometer);
		// Only one refuel was entered, so record 2 does not load.
		assertFalse(new StoredRecord().load(2, rs));
		rs.closeRecordStore();
	}

	@Test
	public void pausingAndResumingKeepsTheLoadedList() throws Exception
	{
		refuel(0, "10000", "40", "50");
		refuel(1, "10500", "30", "50");
		midlet.saveFills();
		restart();
		// Pause and resume on the restarted MIDlet must keep the list loaded at start, in date
		// order.
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		MIDletBridge.getMIDletAccess(midlet).startApp();
		await(midlet.mainForm);
		assertArrayEquals(new String[] { date(0)+" 10000", date(1)+" 10500" }, lines(openList()));
	}

	@Test
	public void storedRecordLoadsEveryFieldSaved() throws Exception
	{
		refuel(0, "10000", "40", "50");
		// record 1, then the empty record that stops loading
		midlet.saveFills();
		RecordStore rs=RecordStore.openRecordStore("Refuels.dat", false);
		// Overwrites record 1 with values unlike the refuel's, so each field read back proves it
		// came from this save.
		StoredRecord saved=new StoredRecord(12000, day0, 40.5f, 50.25f, "АИ-95");
		saved.volume=92;
		saved.flags=3;
		assertTrue(saved.save(1, rs));
		StoredRecord read=new StoredRecord();
		assertTrue(read.load(1, rs));
		assertEquals(12000, read.odometer);
		assertEquals(day0, read.timestamp);
		assertEquals(40.5f, read.liters, 0.0f);
		assertEquals(50.25f, read.price, 0.0f);
		assertEquals("АИ-95", read.note);
		assertEquals(92, read.volume);
		assertEquals(3, read.flags);
		// Loading stops at the record after the last saved refuel.
		assertFalse(new StoredRecord().load(2, rs));
		rs.closeRecordStore();
		// a store that can no longer be written: the save is reported as failed
		assertFalse(new StoredRecord().save(1, rs));
	}
}
