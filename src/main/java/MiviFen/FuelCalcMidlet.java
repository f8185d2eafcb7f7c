package MiviFen;

import java.util.Calendar;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.StoredRecord;

public class FuelCalcMidlet extends MIDlet implements CommandListener, 
                                        ItemCommandListener, ItemStateListener,
										RecordComparator
{
	private RecordStore recordStore = null;
    private Display display;
	// хранилище для заправок
	private Vector refuels=null;
	
    /**
     * The FuelCalcMidlet constructor.
     */
    public FuelCalcMidlet() 
	{
        display = Display.getDisplay(this);
		refuels=new Vector();
		this.loadFills();
    }
	
	/**
	 * True when the UNEDITABLE bit is clear; that bit is what marks the computed one of liters and
	 * sum.
	 */
	public final boolean isEditable(TextField field)
	{
		return (field.getConstraints() & TextField.UNEDITABLE) == 0;
	}
	
	public void itemStateChanged(Item item) 
	{
		TextField tsum=getSumField();
		TextField tliters=getLitersField();
		String l,s;
		// Only the sum, liters and price fields drive the recalculation; date, odometer and note
		// changes are ignored.
		if (item==tsum || item==tliters || item==getPriceField())
		{
			l=tliters.getString();
			s=tsum.getString();
			// если изменилось кол-во литров - пересчитать сумму
			if (isEditable(tliters))
			{
				if (l.length()!=0)
				{
					// перейти в read-only режим
					int flags=tsum.getConstraints() | TextField.UNEDITABLE;
					try
					{
						tsum.setConstraints(flags);
					} 
					catch (Exception e)
					{
					}
					// The sum is cleared before parsing, so when liters or price fail to parse or
					// the result is not positive the field stays empty.
					tsum.setString("");
					try
					{
						// высчитать сумму
						float liters=Float.parseFloat(l);
						float price=Float.parseFloat(getPriceField().getString());
						float sum=liters*price;
						// Truncates the sum to whole hundredths, e.g. 10.5 l at 3.33 gives 34.965,
						// shown as 34.96.
						int tmp=(int) (100*sum);
						sum=tmp;
						sum=sum/100;
						if (sum>0)
							tsum.setString(Float.toString(sum));
					} 
					catch (Exception e)
					{
					}
				} 
				else
				{
					// перейти в read-write режим
					int flags=tsum.getConstraints() & ~TextField.UNEDITABLE;
					try
					{
						tsum.setConstraints(flags);
					} 
					catch (Exception e)
					{
					}
					// сумма ни при чем
					if (item==tliters)
					{
						tsum.setString("");
						return;
					}
				}
			}
			// если изменилось сумма - пересчитать литры
			if (isEditable(tsum))
			{
				// Liters are always cleared first, so they stay empty when the sum or price fails
				// to parse or the price is zero.
				tliters.setString("");
				if (s.length()!=0)
				{
					// перейти в read-only режим
					int flags=tliters.getConstraints() | TextField.UNEDITABLE;
					try
					{
						tliters.setConstraints(flags);
					} 
					catch (Exception e)
					{
					}
					try
					{
						// высчитать литры
						float price=Float.parseFloat(getPriceField().getString());
						// A zero or negative price would make the division meaningless, so liters
						// are left empty.
						if (price>0)
						{
							float sum=Float.parseFloat(s);
							// Liters are truncated to one decimal, e.g. sum 100 at price 3 gives
							// 333.33/10 = 33.3.
							sum=sum*10/price;
							int tmp=(int) sum;
							sum=tmp;
							sum=sum/10;
							if (sum>0)
								tliters.setString(Float.toString(sum));
						}
					} 
					catch (Exception e)
					{
					}
				} 
				else
				{
					// перейти в read-write режим
					int flags=tliters.getConstraints() & ~TextField.UNEDITABLE;
					try
					{
						tliters.setConstraints(flags);
					} 
					catch (Exception e)
					{
					}
				}
			}
		}
	}
	
    public void errorMsg(String s)
	{
		Alert alert=new Alert("Ошибка:", s, null, AlertType.ERROR);
		alert.setTimeout(3000);
		display.setCurrent(alert);
	}
	
    /**
     * Reads the entry form into a new record and appends it; returns false and shows an alert when
     * a number fails to parse or the data does not follow the last record, so the form stays open.
     */
    private boolean addRefuel()
	{
		int odometer=0;
		float liters=0.0f;
		long timestamp=0;
		float price=0.0f;
		String note=null;
		try
		{
			TextField todometer=getOdometerField();
			odometer=Integer.parseInt(todometer.getString());
			Date date=getDateField().getDate();
			timestamp=date.getTime();
			TextField tprice=getPriceField();
			price=Float.parseFloat(tprice.getString());
			TextField tnote=getNoteField();
			note=tnote.getString();
			TextField tliters=getLitersField();
			liters=Float.parseFloat(tliters.getString());
		} catch (NumberFormatException e)
		{
			// данные некорректны
			errorMsg("Ошибка данных!");
			return false;
		}
		// проверить на коррект данные
		if (refuels.size()>0)
		{
			StoredRecord prev=(StoredRecord)refuels.lastElement();
			// пробег?
			if (prev.odometer>=odometer)
			{
				errorMsg("Пробег неверный!");
				return false;
			}
			// Dates may repeat but must not go backwards.
			if (prev.timestamp>timestamp)
			{
				errorMsg("Неверная дата!");
				return false;
			}
			if (price<=0)
			{
				errorMsg("Неверная стоимость!");
				return false;
			}
			if (liters<=0)
			{
				errorMsg("Литры не верны!");
				return false;
			}
		}
		// Liters are truncated (not rounded) to one decimal before storing, e.g. 37.46 becomes
		// 37.4; the price is stored as entered.
		liters=(int) (10.0f*liters);
		liters/=10.0f;
		StoredRecord record=new StoredRecord(odometer,timestamp,liters,price,note);
		refuels.addElement(record);
		return true;
	}
	
	private void prefillFromLast()
	{
		// дата всегда сегодняшняя
		getDateField().setDate(new Date());
		try
		{
			// lastElement throws NoSuchElementException on an empty list; the catch below skips
			// all prefill except the date, leaving the fields as they were.
			StoredRecord last=(StoredRecord)refuels.lastElement();
			// цена такая же, как последняя
			TextField tprice=getPriceField();
			tprice.setString(Float.toString(last.price));
			
			// колво как в последней записи
			TextField tliters=getLitersField();
			tliters.setString(Float.toString(last.liters));

			// сумма ни при чем
			getSumField().setString("");
			
			int odometerEstimate;
			// далее вычислить примерное число показаний одометра
			int count=refuels.size();
			if (count>1)
			{
				// продлить последние показания на средний шаг между заправками, в сотнях км
				StoredRecord first=(StoredRecord)refuels.firstElement();
				// The estimate is last reading plus the average step between refuels, divided by
				// 100, so the field gets only the leading digits and the user types the rest. E.g.
				// first 10000, last 12000, count 4: (12000+666)/100 = 126.
				odometerEstimate=(last.odometer+(last.odometer-first.odometer)/(count-1))/100;
			} 
			else
			{
				// в тысячах км
				odometerEstimate=last.odometer/1000;
			}
			TextField todometer=getOdometerField();
			todometer.setString(Integer.toString(odometerEstimate));
		} catch (NoSuchElementException e)
		{
		}
		// Recomputes the sum from the prefilled liters and price and sets the read-only state of
		// the sum and liters fields to match.
		itemStateChanged(getPriceField());
	}
	
	/**
	 * Every pair compares as equivalent, so enumeration order would not change; records are loaded
	 * by id instead.
	 */
	public int compare(byte[] r1, byte[] r2) 
	{
		// можно и не сравнивать
		return RecordComparator.EQUIVALENT;
	}

	/**
	 * Reads records by id starting at 1 until the first id that fails to load; the store is not
	 * created if absent, leaving the list empty.
	 */
	public void loadFills()
	{
		try
		{
			// A missing store throws here, which simply means there is no saved data yet.
			recordStore=RecordStore.openRecordStore("Refuels.dat",false);
		} catch (RecordStoreException e)
		{
			recordStore=null;
			return;
		}
		if (recordStore!=null)
		{
			int i=1;
			boolean avail=true;
			while (avail)
			{
				StoredRecord rec=new StoredRecord();
				avail=rec.load(i,recordStore);
				if (avail)
					refuels.addElement(rec);
				i++;
			}
			// закрываем базу
			try
			{
				recordStore.closeRecordStore();
			} catch (RecordStoreException e)
			{
			}
			recordStore=null;
		}
	}
	
	/**
	 * Writes every record to ids 1..n in list order, then one empty record after them as a
	 * terminator.
	 */
	public void saveFills()
	{
		// открываем базу данных
		try
		{
			recordStore=RecordStore.openRecordStore("Refuels.dat",true);
  			// Called only so a store that failed to open throws here and reaches the handlers
  			// below.
  			recordStore.getNumRecords();
		} catch (RecordStoreFullException e)
		{
			errorMsg("Нет места для сохранения данных");
			recordStore=null;
			return;
		} catch (RecordStoreNotOpenException e)
		{
			errorMsg("Не могу открыть данные");
			recordStore=null;
			return;
		} catch (RecordStoreException e)
		{
			errorMsg("Ошибка работы с данными");
			recordStore=null;
			return;
		}
		if (recordStore!=null)
		{
			int count=refuels.size();
			int i;
			for (i=0;i<count;i++)
			{
				StoredRecord sr=(StoredRecord)refuels.elementAt(i);
				if (!sr.save(i+1,recordStore))
				{
					errorMsg("Ошибка 2 при сохранении данных !");
					break;
				}
			}
			// The empty record at id n+1 is written even after a failed save, marking where
			// loading stops; after a break it overwrites the failed slot.
			StoredRecord ending=new StoredRecord();
			ending.save(i+1,recordStore);
			// закрываем базу
			try
			{
				recordStore.closeRecordStore();
			} catch (RecordStoreException e)
			{
			}
			recordStore=null;
		}
	}
	
	/**
	 * Pads single digits with a leading zero, e.g. 7 becomes "07"; negative values are not padded.
	 */
	public String twoDigits(int n)
	{
		if (n<10)
			return "0"+n;
		return Integer.toString(n);
	}
	
	private String formatDate(long timestamp)
	{
		Calendar c=Calendar.getInstance();
		Date d=new Date(timestamp);
		c.setTime(d);
		// Formats as dd.mm.yy by subtracting 2000 from the year, e.g. 5 March 2007 gives
		// "05.03.07"; the month is zero-based, hence the +1.
		return twoDigits(c.get(Calendar.DATE))+"."+twoDigits(c.get(Calendar.MONTH)+1)+"."+twoDigits(c.get(Calendar.YEAR)-2000);
	}
	
	/**
	 * Rebuilds the list from the stored records so list index i always matches refuels index i,
	 * which detail view and delete-last rely on.
	 */
	private void fillRefuelList()
	{
		List list;
		list=getRefuelList();
		list.deleteAll();
		int num=refuels.size();
		int i;
		StoredRecord rec;
		String s="";
		for (i=0;i<num;i++)
		{
			rec=(StoredRecord) refuels.elementAt(i);
			s=formatDate(rec.timestamp);
			s+=" "+Integer.toString(rec.odometer);
			list.append(s,null);
		}
	}
	
	private void showRefuelDetails()
	{
		List list=getRefuelList();
		int index=list.getSelectedIndex();
		if (index>=0)
		{
			// Uses the list selection as an index into refuels, valid because the list was filled
			// from it in the same order.
			StoredRecord rec=(StoredRecord) refuels.elementAt(index);
			String s=formatDate(rec.timestamp);
			s+=" "+Integer.toString(rec.odometer);
			getDateKmItem().setText(s);
			// цена
			float cost=rec.price*rec.liters;
			// The cost is truncated to hundredths, e.g. 40.5 l at 2.99 gives 121.095, shown as
			// 121.09.
			int t=(int) (cost*100);
			cost=t;
			cost=cost/100;
			s=Float.toString(rec.liters)+"*"+Float.toString(rec.price)+"="+Float.toString(cost);
			getCostItem().setText(s);
			getNoteItem().setText(rec.note);
			if (index>0)
			{
				StoredRecord prev=(StoredRecord) refuels.elementAt(index-1);
				// вычертим пробег
				int tripdelta=rec.odometer-prev.odometer;
				// вычертим расход
				float consumption=10000*rec.liters/tripdelta;
				t=(int) consumption;
				consumption=t;
				consumption=consumption/100;
				s=Integer.toString(tripdelta)+"км, "+Float.toString(consumption)+" л/100км";
			} 
			else
			{
				s="";
			}
			getTripItem().setText(s);
		}
	}
	
	/**
	 * Empties the list in memory and deletes the store; saveFills on exit then writes only the
	 * terminator.
	 */
	private void clearAll()
	{
		refuels.removeAllElements();
		try
		{
			RecordStore.deleteRecordStore("Refuels.dat");
		}
		catch (Exception e)
		{
		}
		return;
	}
	
	/**
	 * Needs at least two records; with fewer the stats items keep their previous text.
	 */
	private void computeStats()
	{
		int num=refuels.size();
		if (num<2)
			return;
		int i;
		double litersTotal=0.0;
		double costTotal=0.0;
		int distance=0;
		double litersPer100=0.0;
		StoredRecord aRec;
		// последняя заправка в итоги не входит
		for (i=0,num--;i<num;i++)
		{
			aRec=(StoredRecord) refuels.elementAt(i);
			litersTotal+=aRec.liters;
			costTotal+=aRec.price*aRec.liters;
		}
		costTotal*=100;
		long truncated=(long) costTotal;
		costTotal=truncated;
		costTotal/=100;
		
		litersTotal*=10;
		truncated=(long) litersTotal;
		litersTotal=truncated;
		litersTotal/=10;
		
		StoredRecord first;
		StoredRecord last;
		first=(StoredRecord)refuels.firstElement();
		last=(StoredRecord)refuels.lastElement();
		distance=last.odometer-first.odometer;
		
		// Liters per 100 km, truncated to hundredths, e.g. 80 l over 1000 km gives 8.0.
		litersPer100=10000*litersTotal/distance;
		truncated=(int) litersPer100;
		litersPer100=truncated;
		litersPer100/=100; 
		
		// Cost per km and average price are truncated to hundredths.
		int t=(int) (100*costTotal/distance);
		float costPerKm=t;
		costPerKm/=100;
		
		t=(int) (100*costTotal/litersTotal);
		float priceAvg=t;
		priceAvg/=100;
		
		// Whole days between first and last fill, with at least 1 so a same-day history does not
		// divide by zero.
		long days=(last.timestamp-first.timestamp)/86400000;
		if (days==0) days=1;
		// Integer division is done before the float conversion, so the daily distance loses its
		// fraction, e.g. 10*1005/4 = 2512, shown as 251.2.
		float dailyDistance=10*distance/days;
		t=(int) dailyDistance;
		dailyDistance=t;
		dailyDistance=dailyDistance/10;
		
		// заполняем
		StringItem item;
		item=getDistanceItem();
		item.setText(Integer.toString(distance));
		// форматировать
		String s=formatDate(first.timestamp)+"-"+formatDate(last.timestamp);
		item=getPeriodItem();
		item.setText(s);
		item=getTotalFuelItem();
		item.setText(Double.toString(litersTotal));
		item=getAvgConsumptionItem();
		item.setText(Double.toString(litersPer100));
		item=getSpentItem();
		item.setText(Double.toString(costTotal));
		item=getAvgPriceItem();
		item.setText(Float.toString(priceAvg));
		item=getAvgCostItem();
		item.setText(Float.toString(costPerKm));
		item=getAvgDailyItem();
		item.setText(Float.toString(dailyDistance));
	}
	
	/**
	 * Deletes by the list's last index, so the refuel list must be filled from refuels when this
	 * runs.
	 */
	private void deleteLast()
	{
		List list=getRefuelList();
		int num=list.size()-1;
		if (num>=0)
		{
			list.delete(num);
			refuels.removeElementAt(num);
		}
	}
	
	private void showMainForm()
	{
		display.setCurrent(getMainForm());
	}
	
	public void commandAction(Command command, Displayable displayable) 
	{
		if (displayable == aboutForm) 
		{
			if (command == backCommand) 
			{
				Display.getDisplay(this).setCurrent(getSettingsForm());
			}
			return;
		}
		if (displayable == clearForm) 
		{
			if (command == cancelCommand) 
			{
				Display.getDisplay(this).setCurrent(getSettingsForm());
			}
			if (command == okCommand) 
			{
				clearAll();
				Display.getDisplay(this).setCurrent(getSettingsForm());
			}
			return;
		}
		if (displayable == deleteLastForm) 
		{
			if (command == cancelCommand) 
			{
				Display.getDisplay(this).setCurrent(getRefuelList());
			}
			if (command == okCommand) 
			{
				deleteLast();
				Display.getDisplay(this).setCurrent(getRefuelList());
			}
			return;
		}
		if (displayable == tripForm) 
		{
			if (command == backCommand) 
			{
				Display.getDisplay(this).setCurrent(getRefuelList());
			}
			return;
		}
		if (displayable == entryForm) 
		{
			if (command == cancelCommand) 
			{
				Display.getDisplay(this).setCurrent(getMainForm());
			}
			if (command == okCommand) 
			{
				if (addRefuel())
					Display.getDisplay(this).setCurrent(getMainForm());
			}
			return;
		}
		if (displayable == statsForm) 
		{
			if (command == backCommand) 
			{
				Display.getDisplay(this).setCurrent(getMainForm());
			}
			return;
		}
		if (displayable == refuelList) 
		{
			if (command == backCommand) 
			{
				// Clearing the list on leaving means it is always refilled from refuels before it
				// is shown again.
				List list=getRefuelList();
				list.deleteAll();
				Display.getDisplay(this).setCurrent(getMainForm());
				return;
			}
			if (command == deleteLastCommand) 
			{
				List list=getRefuelList();
				// The confirmation only opens when there is a record to delete.
				if (list.size()>0)
					Display.getDisplay(this).setCurrent(getDeleteLastForm());
				return;
			}
			if (command == openCommand) 
			{
				showRefuelDetails();
				Display.getDisplay(this).setCurrent(getTripForm());
				return;
			}
		}
	}
	
	public void commandAction(Command command, Item item) 
	{
		if (item == exitItem) 
		{
			if (command == exitCommand) 
			{
				// Clears the screen, saves through destroyApp, then tells the platform the MIDlet
				// has ended.
				Display.getDisplay(this).setCurrent(null);
				destroyApp(true);
				notifyDestroyed();
			}
			return;
		}
		if (item == refuelItem) 
		{
			if (command == openCommand) 
			{
				// Prefill runs before the form is shown so the computed fields are already in
				// place.
				prefillFromLast();
				Display.getDisplay(this).setCurrent(getEntryForm());
				Display.getDisplay(this).setCurrentItem(getOdometerField());
			}
			return;
		}
		if (item == aboutItem) 
		{
			if (command == openCommand) 
			{
				Display.getDisplay(this).setCurrent(getAboutForm());
			}
			return;
		}
		if (item == backItem) 
		{
			if (command == backCommand) 
			{
				Display.getDisplay(this).setCurrent(getMainForm());
			}
			return;
		}
		if (item == clearAllItem) 
		{
			if (command == openCommand) 
			{
				Display.getDisplay(this).setCurrent(getClearForm());
			}
			return;
		}
		if (item == settingsItem) 
		{
			if (command == openCommand) 
			{
				Display.getDisplay(this).setCurrent(getSettingsForm());
			}
			return;
		}
		if (item == listItem) 
		{
			if (command == openCommand) 
			{
				fillRefuelList();
				Display.getDisplay(this).setCurrent(getRefuelList());
			}
			return;
		}
		if (item == statsItem) 
		{
			if (command == openCommand) 
			{
				computeStats();
				Display.getDisplay(this).setCurrent(getStatsForm());
			}
			return;
		}
	}
	 
	/**
	 * Главное меню
	 * Returns an initiliazed instance of mainForm component.
	 * @return the initialized component instance
	 */
	public Form mainForm;
	private Form getMainForm() 
	{
		if (mainForm == null) 
		{
			mainForm = new Form("Расход топлива", new Item[] { getRefuelItem(), getListItem(), getStatsItem(), getSettingsItem(), getExitItem() });
									  
		}
		return mainForm;
	}
	
	/**
	 * Returns an initiliazed instance of refuelItem component.
	 * @return the initialized component instance
	 */
	public StringItem refuelItem;
	private StringItem getRefuelItem() 
	{
		if (refuelItem == null) 
		{
			refuelItem = new StringItem("", "Новая заправка");
			refuelItem.addCommand(getOpenCommand());
			refuelItem.setItemCommandListener(this);
			refuelItem.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_VSHRINK );
		}
		return refuelItem;
	}
	
	/**
	 * Returns an initiliazed instance of exitCommand component.
	 * @return the initialized component instance
	 */
	public Command exitCommand;
	private Command getExitCommand() 
	{
		if (exitCommand == null) 
		{
			exitCommand = new Command("Выход", "Выход", Command.EXIT, 1);
		}
		return exitCommand;
	}
	
	/**
	 * Окно ввода заправки
	 * Returns an initiliazed instance of entryForm component.
	 * @return the initialized component instance
	 */
	public Form entryForm;
	private Form getEntryForm() 
	{
		if (entryForm == null) 
		{
			entryForm = new Form("новая заправка:", new Item[] { 
							getDateField(),
							getOdometerField(),
							getLitersField(),
													 getPriceField(),
														getSumField(),
								  						 getNoteField() });
			entryForm.addCommand(getOkCommand());
			entryForm.addCommand(getCancelCommand());
			entryForm.setCommandListener(this);
			entryForm.setItemStateListener(this);
		}
		return entryForm;
	}
	
	/**
	 * Returns an initiliazed instance of odometerField component.
	 * @return the initialized component instance
	 */
	public TextField odometerField;
	private TextField getOdometerField() 
	{
		if (odometerField == null) 
		{
			odometerField = new TextField("Одометр:", "", 6, TextField.NUMERIC);
			odometerField.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_EXPAND);
			// An empty mode string selects no particular input mode.
			odometerField.setInitialInputMode("");
		}
		return odometerField;
	}
	
	/**
	 * Returns an initiliazed instance of okCommand component.
	 * @return the initialized component instance
	 */
	public Command okCommand;
	private Command getOkCommand() 
	{
		if (okCommand == null) 
		{
			okCommand = new Command("ОК", "ОК", Command.OK, 1);
		}
		return okCommand;
	}
	
	/**
	 * Returns an initiliazed instance of cancelCommand component.
	 * @return the initialized component instance
	 */
	public Command cancelCommand;
	private Command getCancelCommand() 
	{
		if (cancelCommand == null) 
		{
			cancelCommand = new Command("Отмена", Command.CANCEL, 1);
		}
		return cancelCommand;
	}

	/**
	 * Returns an initiliazed instance of litersField component.
	 * @return the initialized component instance
	 */
	public TextField litersField;
	private TextField getLitersField() 
	{
		if (litersField == null) 
		{
			litersField = new TextField("Литры:", "", 6, TextField.DECIMAL);
			litersField.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_EXPAND);
			litersField.setInitialInputMode("");
		}
		return litersField;
	}

	/**
	 * Returns an initiliazed instance of exitItem component.
	 * @return the initialized component instance
	 */
	public StringItem exitItem;
	private StringItem getExitItem() 
	{
		if (exitItem == null) 
		{
			exitItem = new StringItem("", "Выход");
			exitItem.addCommand(getExitCommand());
			exitItem.setItemCommandListener(this);
			exitItem.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_VSHRINK );
			exitItem.setDefaultCommand(getExitCommand());
		}
		return exitItem;
	}

	/**
	 * Returns an initiliazed instance of priceField component.
	 * @return the initialized component instance
	 */
	public TextField priceField;
	private TextField getPriceField() 
	{
		if (priceField == null) 
		{
			priceField = new TextField("Цена:", "", 6, TextField.DECIMAL);
			priceField.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_EXPAND);
		}
		return priceField;
	}
	
	/**
	 * Returns an initiliazed instance of dateField component.
	 * @return the initialized component instance
	 */
	public DateField dateField;
	private DateField getDateField() 
	{
		if (dateField == null) 
		{
			dateField = new DateField("Дата:", DateField.DATE);
			dateField.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_VCENTER | Item.LAYOUT_EXPAND);
		}
		return dateField;
	}

	/**
	 * Returns an initiliazed instance of noteField component.
	 * @return the initialized component instance
	 */
	public TextField noteField;
	private TextField getNoteField() 
	{
		if (noteField == null) 
		{
			noteField = new TextField("Примечание", "", 120, TextField.ANY);
			noteField.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_EXPAND);
			noteField.setInitialInputMode("");
		}
		return noteField;
	}

	/**
	 * Окно списка заправок
	 * Returns an initiliazed instance of refuelList component.
	 * @return the initialized component instance
	 */
	public List refuelList;
	private List getRefuelList() 
	{
		if (refuelList == null) 
		{
			refuelList = new List("все заправки", Choice.IMPLICIT, new String[] {}, new Image[] {});
			refuelList.addCommand(getOpenCommand());
			refuelList.addCommand(getBackCommand());
			refuelList.addCommand(getDeleteLastCommand());
			refuelList.setCommandListener(this);
			refuelList.setSelectedFlags(new boolean[] {});
			refuelList.setSelectCommand(getOpenCommand());
			refuelList.setFitPolicy(Choice.TEXT_WRAP_OFF);
		}
		return refuelList;
	}
	
	/**
	 * Returns an initiliazed instance of listItem component.
	 * @return the initialized component instance
	 */
	public StringItem listItem;
	private StringItem getListItem() 
	{
		if (listItem == null) 
		{
			listItem = new StringItem("", "Список");
			listItem.addCommand(getOpenCommand());
			listItem.setItemCommandListener(this);
			listItem.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_VSHRINK);
		}
		return listItem;
	}

	/**
	 * Returns an initiliazed instance of statsItem component.
	 * @return the initialized component instance
	 */
	public StringItem statsItem;
	private StringItem getStatsItem() 
	{
		if (statsItem == null) 
		{
			statsItem = new StringItem("", "Статистика");
			statsItem.addCommand(getOpenCommand());
			statsItem.setItemCommandListener(this);
			statsItem.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_VSHRINK);
		}
		return statsItem;
	}

	/**
	 * Returns an initiliazed instance of deleteLastCommand component.
	 * @return the initialized component instance
	 */
	public Command deleteLastCommand;
	private Command getDeleteLastCommand() 
	{
		if (deleteLastCommand == null) 
		{
			deleteLastCommand = new Command("Уд. посл.", "Удалить последний", Command.ITEM, 7);
		}
		return deleteLastCommand;
	}

	/**
	 * Окно подтверждения очистки данных
	 * Returns an initiliazed instance of clearForm component.
	 * @return the initialized component instance
	 */
	public Form clearForm;
	private Form getClearForm() 
	{
		if (clearForm == null) 
		{
			clearForm = new Form("Подверждение", new Item[] { getClearWarningItem() });
			clearForm.addCommand(getOkCommand());
			clearForm.addCommand(getCancelCommand());
			clearForm.setCommandListener(this);
		}
		return clearForm;
	}
	
	/**
	 * Returns an initiliazed instance of clearWarningItem component.
	 * @return the initialized component instance
	 */
	public StringItem clearWarningItem;
	private StringItem getClearWarningItem() 
	{
		if (clearWarningItem == null) 
		{
			clearWarningItem = new StringItem("", "Все данные о заправках будут удалены. Продолжить?");
			clearWarningItem.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_VCENTER | Item.LAYOUT_VEXPAND);
		}
		return clearWarningItem;
	}
	 
	/**
	 * Окно сведений о заправке
	 * Returns an initiliazed instance of tripForm component.
	 * @return the initialized component instance
	 */
	public Form tripForm;
	private Form getTripForm() 
	{
		if (tripForm == null) 
		{
			tripForm = new Form("", new Item[] {
										getDateKmItem(),
									getCostItem(),
									getNoteItem(),
									getTripItem() });
			tripForm.addCommand(getBackCommand());
			tripForm.setCommandListener(this);
		}
		return tripForm;
	}

	/**
	 * Returns an initiliazed instance of backCommand component.
	 * @return the initialized component instance
	 */
	public Command backCommand;
	private Command getBackCommand() 
	{
		if (backCommand == null) 
		{
			backCommand = new Command("Назад", "Назад", Command.BACK, 8);
		}
		return backCommand;
	}
	
	/**
	 * Returns an initiliazed instance of dateKmItem component.
	 * @return the initialized component instance
	 */
	public StringItem dateKmItem;
	private StringItem getDateKmItem() 
	{
		if (dateKmItem == null) 
		{
			dateKmItem = new StringItem("Дата/км", " ");
			dateKmItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		}
		return dateKmItem;
	}
	
	/**
	 * Returns an initiliazed instance of costItem component.
	 * @return the initialized component instance
	 */
	public StringItem costItem;
	private StringItem getCostItem() 
	{
		if (costItem == null) 
		{
			costItem = new StringItem("Цена*литры=сумма", "0");
			costItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		}
		return costItem;
	}

	/**
	 * Returns an initiliazed instance of noteItem component.
	 * @return the initialized component instance
	 */
	public StringItem noteItem;
	private StringItem getNoteItem() 
	{
		if (noteItem == null) 
		{
			noteItem = new StringItem("", "Примечание");
			noteItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		}
		return noteItem;
	}

	/**
	 * Returns an initiliazed instance of tripItem component.
	 * @return the initialized component instance
	 */
	public StringItem tripItem;
	private StringItem getTripItem() 
	{
		if (tripItem == null) 
		{
			tripItem = new StringItem("Пробег, расход", "0");
		}
		return tripItem;
	}
	
	
	/**
	 * Окно статистики
	 * Returns an initiliazed instance of statsForm component.
	 * @return the initialized component instance
	 */
	public Form statsForm;
	private Form getStatsForm() 
	{
		if (statsForm == null) 
		{
			statsForm = new Form("статистика", new Item[] { getDistanceItem(),getPeriodItem(),getTotalFuelItem(),getSpentItem(),getAvgConsumptionItem(),getAvgPriceItem(),getAvgCostItem(),getAvgDailyItem() });
			statsForm.addCommand(getBackCommand());
			statsForm.setCommandListener(this);
		}
		return statsForm;
	}

	/**
	 * Returns an initiliazed instance of distanceItem component.
	 * @return the initialized component instance
	 */
	public StringItem distanceItem;
	private StringItem getDistanceItem() 
	{
		if (distanceItem == null) 
		{
			distanceItem = new StringItem("Пробег", "");
		}
		return distanceItem;
	}

	/**
	 * Returns an initiliazed instance of periodItem component.
	 * @return the initialized component instance
	 */
	public StringItem periodItem;
	private StringItem getPeriodItem() 
	{
		if (periodItem == null) 
		{
			periodItem = new StringItem("За период", "");
		}
		return periodItem;
	}

	/**
	 * Returns an initiliazed instance of totalFuelItem component.
	 * @return the initialized component instance
	 */
	public StringItem totalFuelItem;
	private StringItem getTotalFuelItem() 
	{
		if (totalFuelItem == null) 
		{
			totalFuelItem = new StringItem("Всего горючего", "0");
		}
		return totalFuelItem;
	}

	/**
	 * Returns an initiliazed instance of avgConsumptionItem component.
	 * @return the initialized component instance
	 */
	public StringItem avgConsumptionItem;
	private StringItem getAvgConsumptionItem() 
	{
		if (avgConsumptionItem == null) 
		{
			avgConsumptionItem = new StringItem("Ср. расход", "0");
		}
		return avgConsumptionItem;
	}

	/**
	 * Returns an initiliazed instance of spentItem component.
	 * @return the initialized component instance
	 */
	public StringItem spentItem;
	private StringItem getSpentItem() 
	{
		if (spentItem == null) 
		{
			spentItem = new StringItem("Истрачено", "0");
		}
		return spentItem;
	}


	/**
	 * Returns an initiliazed instance of openCommand component.
	 * @return the initialized component instance
	 */
	public Command openCommand;
	private Command getOpenCommand() 
	{
		if (openCommand == null) 
		{
			openCommand = new Command("Откр.", "Открыть", Command.OK, 1);
		}
		return openCommand;
	}
	
	/**
	 * Returns an initiliazed instance of settingsItem component.
	 * @return the initialized component instance
	 */
	public StringItem settingsItem;
	private StringItem getSettingsItem() 
	{
		if (settingsItem == null) 
		{
			settingsItem = new StringItem("", "Настройки");
			settingsItem.addCommand(getOpenCommand());
			settingsItem.setItemCommandListener(this);
			settingsItem.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_EXPAND | Item.LAYOUT_VSHRINK | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER);
		}
		return settingsItem;
	}
	 
	/**
	 * Форма настроек
	 * Returns an initiliazed instance of settingsForm component.
	 * @return the initialized component instance
	 */
	public Form settingsForm;
	private Form getSettingsForm() 
	{
		if (settingsForm == null) 
		{
			settingsForm = new Form("настройки", new Item[] { getClearAllItem(),getAboutItem(),getBackItem() });
		}
		return settingsForm;
	}

	/**
	 * Returns an initiliazed instance of clearAllItem component.
	 * @return the initialized component instance
	 */
	public StringItem clearAllItem;
	private StringItem getClearAllItem() 
	{
		if (clearAllItem == null) 
		{
			clearAllItem = new StringItem("", "Стереть все записи.");
			clearAllItem.addCommand(getOpenCommand());
			clearAllItem.setItemCommandListener(this);
			clearAllItem.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_VSHRINK);
		}
		return clearAllItem;
	}

	/**
	 * Returns an initiliazed instance of backItem component.
	 * @return the initialized component instance
	 */
	public StringItem backItem;
	private StringItem getBackItem() 
	{
		if (backItem == null) 
		{
			backItem = new StringItem("", "Назад");
			backItem.addCommand(getBackCommand());
			backItem.setItemCommandListener(this);
			backItem.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_VSHRINK);
		}
		return backItem;
	}

	/**
	 * Returns an initiliazed instance of avgPriceItem component.
	 * @return the initialized component instance
	 */
	public StringItem avgPriceItem;
	private StringItem getAvgPriceItem() 
	{
		if (avgPriceItem == null) 
		{
			avgPriceItem = new StringItem("Ср. цена литра", "0");
		}
		return avgPriceItem;
	}

	/**
	 * Returns an initiliazed instance of avgCostItem component.
	 * @return the initialized component instance
	 */
	public StringItem avgCostItem;
	private StringItem getAvgCostItem() 
	{
		if (avgCostItem == null) 
		{
			avgCostItem = new StringItem("Ср. стоим 1 км", "0");
		}
		return avgCostItem;
	}

	/**
	 * Предупреждение удаления
	 * Returns an initiliazed instance of deleteLastForm component.
	 * @return the initialized component instance
	 */
	public Form deleteLastForm;
	private Form getDeleteLastForm() 
	{
		if (deleteLastForm == null) 
		{
			deleteLastForm = new Form("Подтверждение", new Item[] { getDeleteWarningItem() });
			deleteLastForm.addCommand(getOkCommand());
			deleteLastForm.addCommand(getCancelCommand());
			deleteLastForm.setCommandListener(this);
		}
		return deleteLastForm;
	}

	/**
	 * Returns an initiliazed instance of deleteWarningItem component.
	 * @return the initialized component instance
	 */
	public StringItem deleteWarningItem;
	private StringItem getDeleteWarningItem() 
	{
		if (deleteWarningItem == null) 
		{
			deleteWarningItem = new StringItem("", "Последняя запись будет удалена из списка. Продолжить?");
			deleteWarningItem.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_VCENTER | Item.LAYOUT_VEXPAND);
		}
		return deleteWarningItem;
	}

	/**
	 * Returns an initiliazed instance of sumField component.
	 * @return the initialized component instance
	 */
	public TextField sumField;
	private TextField getSumField() 
	{
		if (sumField == null) 
		{
			// Null initial text gives an empty field; the sum is either typed or computed from
			// liters and price.
			sumField = new TextField("Сумма:", null, 8, TextField.DECIMAL);
			sumField.setLayout(Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_EXPAND | Item.LAYOUT_VSHRINK);
		}
		return sumField;
	}

	/**
	 * Returns an initiliazed instance of avgDailyItem component.
	 * @return the initialized component instance
	 */
	public StringItem avgDailyItem;
	private StringItem getAvgDailyItem() 
	{
		if (avgDailyItem == null) 
		{
			avgDailyItem = new StringItem("Ср. дневной пробег", "0");
		}
		return avgDailyItem;
	}
	
	
	/**
	 * О программе
	 * Returns an initiliazed instance of aboutForm component.
	 * @return the initialized component instance
	 */
	public Form aboutForm;
	private Form getAboutForm() 
	{
		if (aboutForm == null) 
		{
			aboutForm = new Form("О Программе", new Item[] { getVersionItem(), getAuthorItem(), getEmailItem() });
			aboutForm.addCommand(getBackCommand());
			aboutForm.setCommandListener(this);
		}
		return aboutForm;
	}
	 
	/**
	 * Returns an initiliazed instance of versionItem component.
	 * @return the initialized component instance
	 */
	public StringItem versionItem;
	private StringItem getVersionItem() 
	{
		if (versionItem == null) 
		{
			versionItem = new StringItem("", "Статистика заправок v1.0");
			versionItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		}
		return versionItem;
	}
	
	/**
	 * Returns an initiliazed instance of authorItem component.
	 * @return the initialized component instance
	 */
	public StringItem authorItem;
	private StringItem getAuthorItem() 
	{
		if (authorItem == null) 
		{
			authorItem = new StringItem("Сделано в studio.example", "(c) Пётр Петров, 2006");
		}
		return authorItem;
	}
	
	/**
	 * Returns an initiliazed instance of emailItem component.
	 * @return the initialized component instance
	 */
	public StringItem emailItem;
	private StringItem getEmailItem() 
	{
		if (emailItem == null) 
		{
			emailItem = new StringItem("", " author@studio.example");
		}
		return emailItem;
	}
	
	
	/**
	 * Returns an initiliazed instance of aboutItem component.
	 * @return the initialized component instance
	 */
	public StringItem aboutItem;
	private StringItem getAboutItem() 
	{
		if (aboutItem == null) 
		{
			aboutItem = new StringItem("", "О программе");
			aboutItem.addCommand(getOpenCommand());
			aboutItem.setItemCommandListener(this);
			aboutItem.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_VSHRINK);
		}
		return aboutItem;
	}
	
    /**
     * Shows the main form; the records were loaded once by the constructor, so resuming does not
     * load them again.
     */
    public void startApp() 
	{
        showMainForm();
    }

	/**
     * Called when FuelCalcMidlet has been paused.
     */
    public void pauseApp() 
	{
    }

    /**
     * Called to signal the FuelCalcMidlet to terminate.
     * @param unconditional if true, then the FuelCalcMidlet has to be
     *        unconditionally killed
     */
    public void destroyApp(boolean unconditional) 
	{
		// Every exit writes the whole list back, as the in-memory records are only persisted here.
		this.saveFills();
    }
}
