/*
 * Keeps the ticket-sale basket as a single Swing table model whose rows tie a show, a price
 * category, a count and, when the hall has a seat map, concrete seats, an optional reservation and
 * its reservation details. Rows are added by count, by picked seats or from a stored reservation,
 * and seats are locked in the database through SeatTransaction before they appear. doTransaction
 * turns the included rows into sold tickets in three phases: mark seats sold or check capacity,
 * create ticket records, then print or email them. A failing phase undoes earlier ones through
 * rollbackStage1, rollbackStage2 and rollbackReservation, and the finished sale stays in
 * lastTransaction so rollbackLastTransaction can credit it. Keyboard seat moves are held per show
 * in ChangeTracker objects and committed later by LockSeatTask.
 */
package com.dx.ebillett.seats;

import com.dx.common.ContentType;
import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.InvokeLaterThread;
import com.dx.common.Logger;
import com.dx.common.Settings;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.RegistrationDialog;
import com.dx.ebillett.connection.AccessToken;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Kunde;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Purchase;
import com.dx.ebillett.models.PurchaseItem;
import com.dx.ebillett.models.Reservation;
import com.dx.ebillett.models.ReservationDetail;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.SoldSeat;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrintException;
import com.dx.ebillett.printer.Printable;
import com.dx.ebillett.printer.Printer;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.seats.db.SeatTransaction;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.seats.gui.SalModelListener;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.util.ActivityLog;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.Supplier;
import com.dx.mail.Address;
import com.dx.mail.Attachment;
import com.dx.mail.Mail;
import com.dx.mail.MailClient;
import com.dx.mail.MailClientDialog;
import com.dx.mail.MailClientListener;
import com.dx.mail.MailSender;
import com.dx.net.RemoteHttpProxy;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The table shows one row per element of categories in the same order, so every add or remove on
 * that list is paired with the matching fireTableRows call. Seat-map events arrive through
 * seatsChanged, a dropped connection through disconnect, and the mail dialog reports back through
 * sendMail and cancel.
 */
public class ShoppingBasket extends AbstractTableModel implements SalModelListener, ConnectionListener, MailClientListener {

	/**
	 * Ticket entries of the most recently completed sale. They are replaced on the Swing thread
	 * after a sale succeeds and read by fireTransactionCompleted, rollbackLastTransaction and
	 * getLastTransactionShows.
	 */
	private ArrayList<TransactionEntry> lastTransaction = new ArrayList<TransactionEntry>();
	/**
	 * Basket rows in table order, so a row index from the table is an index into this list.
	 */
	private ArrayList<Entry> categories = new ArrayList<Entry>();
	private ArrayList<ShoppingBasketListener> listeners = new ArrayList<ShoppingBasketListener>();
	private ArrayList<TransactionListener> transactionListeners = new ArrayList<TransactionListener>();
	private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
	private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
	/**
	 * Shared empty list passed to listeners when a change involves no seats. This class never
	 * fills it.
	 */
	private final ArrayList<Seat> EMPTY_LIST = new ArrayList<Seat>();
	/**
	 * Created on the first getInstance call; isInitialized reports whether that has happened yet.
	 */
	private static ShoppingBasket instance;
	/**
	 * Runner that move hands lockSeatTask to while seat moves are pending, and null once none are
	 * left.
	 */
	private InvokeLaterThread invokeLater = new InvokeLaterThread(2000);
	/**
	 * Pending seat moves per show, not yet locked in the database. move, isSeatsLocked and
	 * LockSeatTask synchronize on this map itself.
	 */
	private HashMap<Show, ChangeTracker> changeTracks = new HashMap<Show, ChangeTracker>();
	private LockSeatTask lockSeatTask = new LockSeatTask();
	/**
	 * Customer for a credit sale, set by setCustomer or chosen in doTransaction, and cleared at
	 * the end of a doTransaction that runs to completion.
	 */
	private Kunde kunde;
	/**
	 * Payment transaction created by the last doTransaction. getLastTransaction returns it, and
	 * rollbackLastTransaction sets it back to null.
	 */
	private SaleTransaction transaction;
	private MailClientDialog mailDialog;
	/**
	 * When true, doTransaction mails the tickets instead of printing them. setSendEmail or the
	 * customer dialog sets it, and it is reset only after the mail phase succeeds.
	 */
	private boolean sendEmail = false;

	/**
	 * Registers for connection events so that disconnect empties the basket. The seat-map listener
	 * is added only if SalModel already exists; otherwise this constructor registers nothing with
	 * it.
	 */
	private ShoppingBasket() {
		Connection.getInstance().addConnectionListener(this);
		if (SalModel.isInitialized()) {
			SalModel.getInstance().addModelListener(this);
		}
	}

	public static boolean isInitialized() {
		return instance != null;
	}

	public static ShoppingBasket getInstance() {
		if (instance == null) {
			instance = new ShoppingBasket();
		}

		return instance;
	}

	/**
	 * Adds antall units of the show's first category, in the order InternalModel returns them. A
	 * show without categories adds nothing, and the boolean result of the inner update is dropped.
	 */
	public void update(Show show, int antall) throws SQLException, DatabaseException {
		List<Category> list = InternalModel.getInstance().getCategories(show, false);
		if (list != null && list.size() > 0) {
			update(list.get(0), antall);
		}
	}

	/**
	 * Prints the seats locked in the basket as unsold-seat printables, one batch per show, and
	 * then clears the basket. If any row comes from a reservation, it shows an error and returns
	 * before printing anything; the finally block still closes the loading page. Rows without
	 * seats are left out of the printout.
	 */
	public void printEmpty() {
		LoadingPage.getInstance().showLoading("Skriver ut...");
		try {
			HashMap<Show, List<Seat>> shows = new HashMap<Show, List<Seat>>();
			for (int i = 0; i < categories.size(); i++) {
				Entry e = categories.get(i);
				if (e.reservation != null) {
					JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), "Det ligger reservasjoner i handlekurven, kan ikke skrive ut tomme", "Reservasjoner i handlekurven", JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (e.seats.size() > 0) {
					List<Seat> list = shows.get(e.show);
					if (list == null) {
						list = new ArrayList<Seat>();
						shows.put(e.show, list);
					}

					list.addAll(e.seats);
				}
			}

			if (shows.size() > 0) {
				Set<Show> keys = shows.keySet();
				Iterator<Show> it = keys.iterator();
				while (it.hasNext()) {
					Show show = it.next();
					List<Seat> list = shows.get(show);
					// Builds an SQL list of seat ids such as "(12,15,16)". The list is never
					// empty, because only shows that have seats were put in the map.
					StringBuffer buf = new StringBuffer("(");
					for (int i = 0; i < list.size(); i++) {
						Seat s = list.get(i);
						buf.append(s.getId());
						if (i < list.size() - 1) {
							buf.append(",");
						}
					}
					buf.append(")");

					// Joins show, hall version, section, seat, seat group, sale info and seat-sale
					// rows, and keeps only this show's seats still in LOCKED status. Ordering by
					// section, group name and seat number makes the printout follow the hall
					// layout.
					List<NotSoldSeatPrintable> nodes = DataObject.load(NotSoldSeatPrintable.class, "select ixshow.frs_id, ixshow.tittel, ixshow.salversjon_id, ixshow.heading, ixshow.kl, ixshow.dato, ixshow.ferdig_dato, ixshow.ferdig_kl, Sal.navn as salnavn, Seksjon.description as seksjonnavn, ixshow_sale.info_bsalg, Sete.id, Sete.number, Seatgroup.name as gruppenavn \n" + "from ixshow, salversjon, Seksjon, Sete, Seatgroup, ixshow_sale, sete_salg, Sal\n"
							+ "where ixshow.frs_id = ?\n" + "and ixshow.frs_id = ixshow_sale.ixshow_id\n" + "and Sal.id = salversjon.sal_id and ixshow.salversjon_id = salversjon.id\n" + "and Seksjon.sal_versjon_id = salversjon.id\n" + "and Seksjon.id = Sete.seksjon_id\n" + "and Sete.group_id = Seatgroup.id\n" + "and ixshow.frs_id = sete_salg.show_id\n" + "and Sete.id = sete_salg.sete_id\n"
							+ "and sete_salg.status = ? and Sete.id in " + buf.toString() + " order by Seksjon.description, Seatgroup.name, Sete.number", show.getShowID(), SoldSeat.mapStatus(SeatStatus.LOCKED));

					PrinterManager.getInstance().getPrinter().print(nodes);

					// deleteAllRows empties the whole basket and unlocks its seats on this thread.
					// The call sits inside the per-show loop.
					deleteAllRows();
				}
			}
		} catch (DatabaseException e) {
			GuiUtil.showError(e);
		} catch (Exception e) {
			GuiUtil.showError(e);
		} finally {
			LoadingPage.getInstance().dispose();
		}
	}
	
	/**
	 * Adds seats picked on the seat map, working on a background thread. The list is copied first,
	 * so later changes by the caller do not reach the worker. All seats must lock as LOCKED before
	 * any row is made; if the lock returns false, nothing is added and no message appears. Seats
	 * are grouped by seat group, giving one row per group plus one for seats with no group, all in
	 * the show's first category. For example, A1 and A2 in group A, B5 in group B and one seat
	 * without a group give three rows with counts 2, 1 and 1.
	 */
	public void update(final Show show, List<Seat> seats) {
		final ArrayList<Seat> list = new ArrayList<Seat>(seats);
		new Thread(new Runnable() {
			
			public void run() {
				try {

					LoadingPage.getInstance().showLoading("Låser seter");
					List<Category> l = InternalModel.getInstance().getCategories(show, false);
					// The lock is attempted only when the show has at least one category, because
					// of the short-circuit &&.
					if (l != null && l.size() > 0 && SeatTransaction.lockSeats(list, show.getShowID(), SeatStatus.LOCKED, null)) {
						HashMap<SeatGroup, List<Seat>> groupMap = new HashMap<SeatGroup, List<Seat>>();
						ArrayList<Seat> noGroups = new ArrayList<Seat>();;
						for (int i = 0; i < list.size(); i++) {
							Seat s = list.get(i);
							SeatGroup sg = SectionInternalModel.getInstance().getGroup(s);
							if (sg != null) {
								List<Seat> sel = groupMap.get(sg);
								if (sel == null) {
									sel = new ArrayList<Seat>();
									groupMap.put(sg, sel);
								}
								sel.add(s);
							} else {
								noGroups.add(s);
							}
						}
						
						// The rows are added on the Swing thread because categories backs the
						// table. This runnable may run after the finally below has already closed
						// the loading page.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								if (noGroups.size() > 0) {
									Entry e = new Entry(show, l.get(0), noGroups.size());
									e.seats.addAll(noGroups);
									categories.add(e);
									fireShoppingBasketChanged(show, noGroups);
									fireTableRowsInserted(categories.size() - 1, categories.size() - 1);
								}
						
								Collection<List<Seat>> values = groupMap.values();
								Iterator<List<Seat>> it = values.iterator();
								while (it.hasNext()) {
									List<Seat> sl = it.next();
									Entry e = new Entry(show, l.get(0), sl.size());
									e.seats.addAll(sl);
									categories.add(e);
									fireShoppingBasketChanged(show, sl);
									fireTableRowsInserted(categories.size() - 1, categories.size() - 1);
								}
							}
						});
					}
					
				} catch (Exception e) {
					GuiUtil.showError(e);
				} finally {
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();
	}

	public boolean update(Category category, int antall) throws SQLException, DatabaseException {
		return update(category, antall, false);
	}

	/**
	 * Adds antall units of a category and returns false when no room is found. Database reloading
	 * is paused for the whole call and resumed in the finally block, early returns included. Halls
	 * with sections take the seated path: this show's existing rows without a reservation are
	 * seated again together with the new units. Halls without sections take the count-only path.
	 */
	public boolean update(Category category, int antall, boolean inEdit) throws SQLException, DatabaseException {
		try {
			DatabaseWatcher.getInstance().stopReloading();
			Show s = InternalModel.getInstance().getShow(category);
			SalVersjon salVersjon = SectionInternalModel.getInstance().getSalVersjon(s);
			List<Section> sections = SectionInternalModel.getInstance().getSections(salVersjon);
			if (salVersjon != null && sections != null && sections.size() != 0) {
				List<Entry> entries = getEntries(s);
				// The request covers every unit of this show that has no reservation. For example,
				// rows of 2 and 3 plus antall 4 ask tryToSelect for 9 seats together.
				int totAntall = antall;
				List<Seat> selected = null;
				ArrayList<Seat> origSelectedSeats = new ArrayList<Seat>();
				for (int i = 0; i < entries.size(); i++) {
					Entry se = entries.get(i);
					if (se.reservation == null) {
						totAntall += se.antall;
						origSelectedSeats.addAll(se.seats);
					}
				}
				// Stays true when a block for all units was locked, which means the existing rows
				// get new seats. It becomes false when only the new units could be placed, and
				// then the existing rows keep their seats.
				boolean awayFromOrig = true;
				ArrayList<Seat> nullSelects = new ArrayList<Seat>();
				// Repeats until some selection locks. A failed lock of the combined block adds
				// those seats to nullSelects, so the next tryToSelect avoids them. If even the
				// separate placement finds nothing, the method returns false.
				while (selected == null) {
					selected = SalModel.getInstance().tryToSelect(s, totAntall, origSelectedSeats, nullSelects);
					if (selected == null) {
						/*
						 * Ikke plass til alle samlet, prøv å plassere de nye alene
						 */
						
						selected = SalModel.getInstance().tryToSelect(s, antall, null, nullSelects);
						if (selected == null) {
							return false;
						}
						
						if (!SeatTransaction.lockSeats(selected, s.getShowID(), SeatStatus.LOCKED, null)) {
							selected = null;
							continue;
						}
						awayFromOrig = false;
						// A null value skips the later release of the old seats, because in this
						// case the original rows keep them.
						origSelectedSeats = null;
					} else {
						if (!SeatTransaction.lockSeats(selected, s.getShowID(), SeatStatus.LOCKED, origSelectedSeats)) {
							nullSelects.addAll(selected);
							selected = null;
						}
					}
				}

				// Collects both the old and the new seats, so listeners repaint every seat whose
				// state changed.
				ArrayList<Seat> changed = new ArrayList<Seat>();
				if (awayFromOrig) {
					Entry e = new Entry(s, category, antall);
					categories.add(e);
					fireTableRowsInserted(categories.size() - 1, categories.size() - 1);

					// Cuts the selected seats into slices in row order. Each row without a
					// reservation takes its next antall seats, and the new row takes the rest.
					// With rows of 2 and 3, a new count of 4 and seats s0 to s8, the rows get
					// s0-s1 and s2-s4 and the new row gets s5-s8. Reservation rows keep their
					// seats and take no slice.
					int startPos = 0;
					for (int i = 0; i < entries.size(); i++) {
						Entry se = entries.get(i);
						changed.addAll(se.seats);
						if (se.reservation == null) {
							se.seats.clear();
							se.seats.addAll(selected.subList(startPos, startPos + se.antall));
							startPos += se.antall;
						}
					}
					e.seats.addAll(selected.subList(startPos, startPos + antall));
					e.antall = antall;

					// A second update event follows, because the row was inserted before its seats
					// were filled in and the location column depends on them.
					fireTableRowsUpdated(categories.size() - 1, categories.size() - 1);
				} else {
					Entry e = new Entry(s, category, antall);
					categories.add(e);
					int index = categories.indexOf(e);
					fireTableRowsInserted(index, index);
					e.antall = antall;
					e.seats.addAll(selected);
					fireTableRowsUpdated(index, index);
				}

				changed.addAll(selected);
				fireShoppingBasketChanged(s, changed);

				// The previous seats are released only after the new block is locked and the rows
				// are seated again, so the rows always hold locked seats. The new selection is
				// passed along to unlockSeats, and the seat map is reloaded afterwards.
				if (origSelectedSeats != null && origSelectedSeats.size() > 0) {
					SeatTransaction.unlockSeats(origSelectedSeats, s.getShowID(), selected, true);
					SalModel.getInstance().reload(s);
				}
				return true;
			} else {
				// Count-only path: the request fails when the show's free count is smaller than
				// antall.
				if (s.getLedig() < antall) {
					return false;
				}
				List<Entry> entries = getEntries(s);
				Entry theEntry = null;
				// In edit mode the first row of this show with the same category is reused instead
				// of a new row being appended.
				if (inEdit) {
					int index = -1;
					for (int i = 0; i < entries.size(); i++) {
						Entry e = entries.get(i);
						if (e.category.equals(category)) {
							theEntry = e;
							index = i;
							break;
						}
					}

					if (theEntry == null) {
						theEntry = new Entry(s, category, antall);
						categories.add(theEntry);
						fireTableRowsInserted(categories.size() - 1, categories.size() - 1);
					} else {
						// A count of zero removes the row later, on the Swing thread, and returns
						// before listeners are notified.
						if (inEdit && antall == 0) {
							final int theIndex = index;
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									deleteRows(new int[] { theIndex }, true, false, false);
								}
							});
							return true;
						} else {
							theEntry.antall = antall;
							fireTableRowsUpdated(index, index);
						}
					}
				} else {
					theEntry = new Entry(s, category, antall);
					categories.add(theEntry);
					fireTableRowsInserted(categories.size() - 1, categories.size() - 1);
				}

				// Listeners get the empty list, because no seats are involved on the count-only
				// path.
				fireShoppingBasketChanged(s, EMPTY_LIST);

				return true;
			}
		} finally {
			DatabaseWatcher.getInstance().continueReloading();
		}
	}

	/**
	 * Marks every row as included again and redraws the whole table.
	 */
	public void resetIncluded() {
		for (int i = 0; i < categories.size(); i++) {
			Entry entry = categories.get(i);
			entry.included = true;
		}
		fireTableDataChanged();
	}
	
	/**
	 * Returns a new list of this show's rows in basket order. Removing items from it does not
	 * change the basket.
	 */
	private List<Entry> getEntries(Show show) {
		ArrayList<Entry> list = new ArrayList<Entry>();
		for (int i = 0; i < categories.size(); i++) {
			Entry se = categories.get(i);
			if (se.show.equals(show)) {
				list.add(se);
			}
		}

		return list;
	}

	/**
	 * Removes only the first row with this category. No seats are unlocked here.
	 */
	public void remove(Category category) {
		Entry se = getEntry(category);
		if (se != null) {
			int index = categories.indexOf(se);
			categories.remove(index);
			fireTableRowsDeleted(index, index);
		}
	}

	private Entry getEntry(Category category) {
		for (int i = 0; i < categories.size(); i++) {
			Entry e = categories.get(i);
			if (e.category.equals(category)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Reads the count of the first row with this category only; other rows of the same category
	 * are not added. Returns 0 when there is none.
	 */
	public int getAntall(Category category) {
		Entry se = getEntry(category);
		return se == null ? 0 : se.antall;
	}

	public int getRowCount() {
		return categories.size();
	}

	/**
	 * Count times unit price, cut to an int, so 3 × 99.5 = 298.5 gives 298.
	 */
	public int getPrice(int row) {
		Entry se = categories.get(row);
		return (int) (se.antall * se.category.getPrice());
	}

	/**
	 * Returns null when the row is out of range. The show is looked up through the row's category,
	 * not taken from Entry.show.
	 */
	public Show getShow(int row) {
		if (row >= 0 && row < categories.size()) {
			Entry se = categories.get(row);
			if (se != null) {
				return InternalModel.getInstance().getShow(se.category);
			}
		}

		return null;
	}

	/**
	 * Returns the row's live seat list, so changes to it change the basket. A bad index throws
	 * from List.get.
	 */
	public List<Seat> getSeats(int row) {
		Entry se = categories.get(row);
		if (se != null) {
			return se.seats;
		}

		return null;
	}

	/**
	 * Eight columns, matching cases 0 to 7 of getValueAt.
	 */
	public int getColumnCount() {
		return 8;
	}

	/**
	 * Column 0 is the only editable one, so the value is the included checkbox's Boolean. No
	 * change event is fired here.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		categories.get(rowIndex).included = (Boolean)aValue;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Columns in order: included flag, show title, date, time, count, category text, seat
	 * location, and line price with a ",-" suffix.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		Entry se = categories.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return se.included;
		case 1:
			return InternalModel.getInstance().getShow(se.category).getTittel();
		case 2:
			return dateFormat.format(se.show.getDato());
		case 3:
			return timeFormat.format(se.show.getTidspunkt());
		case 4:
			return se.antall;
		case 5:
			return se.category.getTekst();
		case 6:
			return getSeatLocation(se);
		case 7:
			return TextUtil.format(se.antall * se.category.getPrice()) + ",-";
		}

		return null;
	}

	private Object getSeatLocation(Entry se) {
		return getSeatLocation(se.show, se.seats);
	}

	/**
	 * Builds a label from the lowest and highest seat number, so gaps do not show: seats 5, 6 and
	 * 8 give "S5-8" and a single seat 7 gives "S7". A section name and ", " go first only when the
	 * hall version has more than one section. The group code comes from the first seat alone; a
	 * group named "row 12" in section Main gives "Main, R12, S5-8". Empty or null lists give "".
	 */
	public String getSeatLocation(Show show, List<Seat> seats) {
		if (seats != null && seats.size() > 0) {
			// -1 marks that no seat number has been read yet.
			int lowest = -1;
			int highest = -1;
			
			for (int i = 0; i < seats.size(); i++) {
				Seat s = seats.get(i);
				if (lowest < 0 || s.getNumber() < lowest) {
					lowest = s.getNumber();
				}
				if (highest < 0 || s.getNumber() > highest) {
					highest = s.getNumber();
				}
			}

			Section s = SectionInternalModel.getInstance().getSection(seats);
			String sectionDesc = "";
			SalVersjon salVersjon = SectionInternalModel.getInstance().getSalVersjon(show);
			if (SectionInternalModel.getInstance().getSections(salVersjon).size() > 1) {
				sectionDesc = s.getDescription() + ", ";
			}

			SeatGroup sg = SectionInternalModel.getInstance().getSeatGroup(seats.get(0));
			if (sg != null) {
				String galdel = getGroupShort(sg);
				return sectionDesc + galdel + ", S" + (lowest != highest ? (lowest + "-" + highest) : lowest);
			} else {
				return sectionDesc + "S" + (lowest != highest ? (lowest + "-" + highest) : lowest);
			}
		} else {

			return "";
		}
	}

	/**
	 * Takes the first character of the group name plus its last word, in upper case: "row 12"
	 * gives "R12", and a one-word name "Balcony" gives "B" + "Balcony", which is "BBALCONY".
	 */
	private String getGroupShort(SeatGroup sg) {
		String name = sg.getName();
		name = name.charAt(0) + getRowNumber(name);
		return name.toUpperCase();
	}

	/**
	 * Returns the text after the last space. With no space, or a space only at position 0, the
	 * whole name comes back.
	 */
	private String getRowNumber(String name) {
		int index = name.lastIndexOf(" ");
		if (index > 0) {
			return name.substring(index + 1);
		} else {
			return name;
		}
	}

	public void addShoppingBasketListener(ShoppingBasketListener l) {
		listeners.add(l);
	}

	public void removeShoppingBasketListener(ShoppingBasketListener l) {
		listeners.remove(l);
	}

	/**
	 * Calls every listener at once on the caller's thread, which may be a background thread.
	 */
	private void fireShoppingBasketChanged(Show show, List<Seat> changed) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).shoppingBasketChanged(show, changed);
		}
	}

	/**
	 * True when no seat moves are waiting for LockSeatTask to lock them.
	 */
	public boolean isSeatsLocked() {
		synchronized (changeTracks) {
			return changeTracks.size() == 0;
		}
	}

	/**
	 * Sells every included row. The steps run in this order: pick a customer for a credit sale,
	 * split registration rows, run the registration dialog, take payment, then phases 1 to 3. A
	 * cancelled dialog or payment returns before anything is written. A failure in a phase undoes
	 * what was done before and throws TransactionException.
	 */
	public void doTransaction() throws SQLException, DatabaseException, TransactionException {
		Partner p = Connection.getInstance().getPartner();
		AccessToken at = Connection.getInstance().getAccessToken();
		// The class is compared exactly, so only CreditPayment itself, not a subclass, asks for a
		// customer. Closing the dialog without a customer ends the sale silently.
		if (PaymentManager.getInstance().getCurrentPaymentMethod().getClass() == CreditPayment.class && kunde == null) {
			VelgKundeDialog dlg = new VelgKundeDialog(true);
			dlg.display();
			if (dlg.getKunde() == null) {
				return;
			}
			
			kunde = dlg.getKunde();
			
			sendEmail = dlg.sendEmail();
		}

		boolean registrationContinue = false;
		
		//Del opp rader med påmelding slik at hver billett får sin egen rad.
		while (!registrationContinue) {
			// The scan starts over after each breakRow, because that call rebuilds the list. It
			// ends when no registration row has a count above 1; for example, a row of 3 becomes
			// three rows of 1 appended at the end.
			registrationContinue = true;
			for (int i = 0; i < categories.size(); i++) {
				Entry e = categories.get(i);
				if (e.show.hasRegistration() && e.antall > 1) {
					registrationContinue = false;
					breakRow(e);
					break;
				}
			}
		}
		
		//Finn rader som krever påmelding
		ArrayList<Entry> registration = new ArrayList<Entry>();
		for (int i = 0; i < categories.size(); i++) {
			Entry se = categories.get(i);
			if (se.show.hasRegistration()) {
				registration.add(se);
			} else {
				// Shows flagged through the configuration table also need registration. Only rows
				// found this way get the registration flag that makes phase 2 create Person
				// records; rows whose show reports hasRegistration go to the dialog without the
				// flag.
				int c = Database.count("select count(*) from ixshow_konfigurasjon_verdier where partner_id = ? and arr_nr = ? and ixshow_konfigurasjon_id = 'paamelding' and verdi = '1'", Connection.getInstance().getPartner().getPartnerID(), se.show.getShowID());
				if (c > 0) {
					se.registration = true;
					registration.add(se);
				}
			}
		}
			
		if (registration.size() > 0) {
			RegistrationDialog rd = new RegistrationDialog(registration);
			if (rd.display()) {
			} else {
				Logger.log(Logger.LogType.DEBUG, "Avbryter!!");
				return;
			}
		}
		
		try {
			// Takes payment for the included total amount and count. A null result means the user
			// cancelled, and the method returns with nothing changed; any exception becomes a
			// TransactionException.
			transaction = PaymentManager.getInstance().createTransaction(getTotalAmount(), getTotalNumber());
			if (transaction == null) {
				return;
			}
		} catch (Exception e) {
			throw new TransactionException("Feil oppstod under betaling: " + e.getMessage(), e);
		}

		/* 
		 * Fase 1:
		 * Lock seats as sold, or verify the counts for entries without seats.
		 */

		ArrayList<Entry> handled = new ArrayList<Entry>();
		ArrayList<Show> shows = new ArrayList<Show>();
		// Phase 1 goes through each included row. Seats change to SOLD, naming LOCKED and RESERVED
		// as the accepted prior statuses, in the same way rollbackStage1 passes its old status.
		// The show's sold counter goes up, and for reservation rows its reserved counter goes
		// down. The row is added to handled only after this, so a rollback covers earlier rows
		// only.
		for (int i = 0; i < categories.size(); i++) {
			Entry e = categories.get(i);
			if (e.included) {
				if (!shows.contains(e.show)) {
					shows.add(e.show);
				}
				if (e.seats.size() > 0) {
					if (!SeatTransaction.lockSeats(e.seats, e.show.getShowID(), SeatStatus.SOLD, null, SeatStatus.LOCKED, SeatStatus.RESERVED)) {
						rollbackStage1(handled, SeatStatus.LOCKED, SeatStatus.SOLD, transaction);
						throw new TransactionException("Kunne ikke låse alle setene");
					}
					e.show.updateSolgtAntall(e.antall);
					if (e.reservation != null) {
						e.show.updateReservertAntall(-e.antall);
					}
					handled.add(e);
				} else {
					// Rows without seats need a capacity check in the database, unless they come
					// from a reservation that is already counted.
					if (e.reservation == null && !verifyAntall(e.show, e.antall)) {
						rollbackStage1(handled, SeatStatus.LOCKED, SeatStatus.SOLD, transaction);
						throw new TransactionException(String.format("Det er ikke nok ledige igjen på %s, tell solgt/reserverte", e.show.getTittel()));
					}
					e.show.updateSolgtAntall(e.antall);
					if (e.reservation != null) {
						e.show.updateReservertAntall(-e.antall);
					}
					handled.add(e);

					// The oversale check comes after the row joins handled, so the rollback also
					// reverses this row's counters.
					if (e.show.isOversold()) {
						rollbackStage1(handled, SeatStatus.LOCKED, SeatStatus.SOLD, transaction);
						throw new TransactionException("Oversalg for " + e.show.getTittel());
					}
				}
			}
		}

		/*
		 * Fase 2. 
		 * Create all tickets and rollback if failed.
		 */
		ArrayList<TransactionEntry> te = new ArrayList<TransactionEntry>();
		ArrayList<Printable> tickets = new ArrayList<Printable>();
		ArrayList<ReservationDetail> resDetails = new ArrayList<ReservationDetail>();
		// Database time, used to mark the reservation details as used.
		Date now = Database.getDate();
		try {
			for (int i = 0; i < categories.size(); i++) {
				Entry e = categories.get(i);
				if (e.included) {
					// One purchase item per row, created before the tickets so that each ticket
					// can point to it.
					PurchaseItem pi = e.createPurchaseItem(transaction.getPurchase());
					
					// Seated rows get one ticket per seat. A reservation row must have a detail
					// for every seat; otherwise the whole phase is undone.
					if (e.seats.size() > 0) {
						for (int j = 0; j < e.seats.size(); j++) {
							Seat s = e.seats.get(j);
							ReservationDetail resDetail = null;
							if (e.reservation != null) {
								resDetail = e.getDetail(s);
								if (resDetail == null) {
									throw new Exception("Fant ikke detailj for reservasjon");
								}
							}
							
							TicketVar t = new TicketVar(e.show, e.category, at.getUserID(), s, e.name, e.phone, e.email, resDetail, transaction, kunde);
							t.create(p.getPartnerID(), at.getLocationPos());
							if (e.supplier != null) {
								t.setSupplierID(e.supplier.getId());
								t.save();
							}
							t.setPurchaseItemID(pi.getID());
							t.save();
							
							// For registration rows, a person is stored and linked to the ticket.
							// The name is split by getNames, and a blank name leaves both name
							// fields unset. rollbackStage2 archives the person through the
							// ticket's person id.
							if (e.registration) {
								Person person = DataObject.create(Person.class);
								String[] names = getNames(e.getName());
								if (names != null) {
									switch (names.length) {
									case 1:
										person.setFirstName(names[0]);
										break;
									case 2:
										person.setFirstName(names[0]);
										person.setLastName(names[1]);
										break;
									default:	
										break;
									}
								}
								
								person.setCategoryID(e.show.getCategoryID());
								person.setMobilePhone(e.getPhone());
								person.setEmail(e.getEmail());
								person.save();
								
								t.setPersonID(person.getId());
								t.save();
							}
							
							te.add(new TransactionEntry(t, s, e.show, e.category, e.reservation, e.getDetail(s)));
							tickets.add(t);
							if (resDetail != null) {
								resDetail.setUsed(now);
								resDetail.save();
								resDetails.add(resDetail);
							}
						}
					} else {
						// Rows without seats get one ticket per counted unit. For a reservation
						// row, each ticket takes the first unused detail without a seat. That
						// detail is saved as used right away, so the next pass of the loop no
						// longer finds it.
						for (int j = 0; j < e.antall; j++) {
							ReservationDetail resDetail = null;
							if (e.reservation != null) {
								resDetail = getReservationDetail(e.reservation, e.show, e.category, null);
								if (resDetail == null) {
									throw new Exception("Fant ikke detailj for reservasjon");
								}
							}
							TicketVar t = new TicketVar(e.show, e.category, at.getUserID(), e.name, e.phone, e.email, resDetail, transaction, kunde);
							t.create(p.getPartnerID(), at.getLocationPos());
							
							if (e.supplier != null) {
								t.setSupplierID(e.supplier.getId());
								t.save();
							}
							t.setPurchaseItemID(pi.getID());
							t.save();
							
							if (e.registration) {
								Person person = DataObject.create(Person.class);
								String[] names = getNames(e.getName());
								if (names != null) {
									switch (names.length) {
									case 1:
										person.setFirstName(names[0]);
										break;
									case 2:
										person.setFirstName(names[0]);
										person.setLastName(names[1]);
										break;
									default:	
										break;
									}
								}
								
								person.setCategoryID(e.show.getCategoryID());
								person.setMobilePhone(e.getPhone());
								person.setEmail(e.getEmail());
								person.save();
								
								t.setPersonID(person.getId());
								t.save();
							}
							te.add(new TransactionEntry(t, e.show, e.category, e.reservation, resDetail));
							tickets.add(t);
							
							if (resDetail != null) {
								resDetail.setUsed(now);
								resDetail.save();
								resDetails.add(resDetail);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure in phase 2 credits the tickets made so far, reverses phase 1 including
			// its refund, clears the used mark on details, reloads show counters and rethrows.
			rollbackStage2(tickets);
			rollbackStage1(handled, SeatStatus.LOCKED, SeatStatus.SOLD, transaction);
			rollbackReservation(resDetails, null);
			InternalModel.getInstance().reloadShows();
			e.printStackTrace();
			throw new TransactionException(e);
		}

		// Reloads the shows so their counters match the database after the writes.
		InternalModel.getInstance().reloadShows();
		
		/*
		 * Fase 3
		 * Send tickets by email or print them
		 */
		if (sendEmail) {
			// Phase 3 by mail: the ticket PDF for this transaction and partner is fetched over
			// HTTP and attached. For a credit sale, a credit-sale report is attached too, and the
			// customer's mail address is added when it is not blank.
			final long transID = transaction.getID();

			mailDialog = new MailClientDialog(this, Connection.getInstance().getPartner().getEpost());
			
			try {
				LoadingPage.getInstance().setText("Genererer billetter");
				mailDialog.getMailClient().addAttachment(new Attachment("Billetter.pdf", ContentType.getContentType("pdf"), IOUtil.openConnection(new URL(String.format("https://pay.tickets.example/tickets.php?trans_id=%d&p_id=%d", transID, Connection.getInstance().getPartner().getPartnerID()))).getInputStream()));
				if (PaymentManager.getInstance().getCurrentPaymentMethod().getClass() == CreditPayment.class) {
					mailDialog.getMailClient().addAttachment(new Attachment("Kredittsalg.pdf", ContentType.getContentType("pdf"), IOUtil.openConnection(new URL(String.format("%s/reports/kredittsalg.xml?trans_id=%d&p_id=%d&kunde_id=%d", IOUtil.getDXJavaHost(), transID, Connection.getInstance().getPartner().getPartnerID(), kunde.getId()))).getInputStream()));
					String email = kunde.getEmail();
					if (email != null && email.trim().length() > 0) {
						mailDialog.getMailClient().addTo(email);
					}
				}
				mailDialog.display();
	
				// On the Swing thread, the tickets become lastTransaction, included rows leave the
				// basket, listeners hear of the completed sale and all remaining rows are included
				// again.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						lastTransaction.clear();
						lastTransaction.addAll(te);
						Iterator<Entry> it = categories.iterator();
						while (it.hasNext()) {
							Entry e = it.next();
							if (e.included) {
								it.remove();
							}
						}
						fireTransactionCompleted();
						fireTableDataChanged();
						resetIncluded();
					}
				});
				SalModel.getInstance().reload(shows);
				
				sendEmail = false;
			} catch (IOException e) {
				rollbackStage2(tickets);
				rollbackStage1(handled, SeatStatus.LOCKED, SeatStatus.SOLD, null);
				rollbackReservation(resDetails, null);
				InternalModel.getInstance().reloadShows();
				e.printStackTrace();
				throw new TransactionException(e);
			}
		} else {
			// Printing happens only when the boolean setting dorsalg is off, which is the default.
			if (!Settings.getInstance().getValueAsBoolean("dorsalg", false)) {
				Printer printer = PrinterManager.getInstance().getPrinter();
				try {
					printer.print(tickets);
					// resetIncluded runs here, before the queued runnable, so by the time that
					// runnable runs every row is included and the whole basket is removed.
					resetIncluded();
					LoadingPage.getInstance().setText("Ferdig");
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							lastTransaction.clear();
							lastTransaction.addAll(te);
							Iterator<Entry> it = categories.iterator();
							while (it.hasNext()) {
								Entry e = it.next();
								if (e.included) {
									it.remove();
								}
							}
							fireTransactionCompleted();
							fireTableDataChanged();
						}
					});
					SalModel.getInstance().reload(shows);
				} catch (Exception e) {
					printer.cancel();
					MainFrame.showError(PrinterManager.getInstance().createErrorMessage(e), "Feil under utskrift", e);
					LoadingPage.getInstance().setText("Ruller tilbake");
					// With a PrintException, only the last notPrinted tickets are undone. Out of 5
					// tickets with 2 not printed, tickets 3 and 4 (0-based) are credited, and the
					// first 3 stay as lastTransaction. The unprinted entries are rebuilt into
					// basket rows; their seats go from SOLD back to LOCKED, or RESERVED for
					// reservation rows, and their details become unused again.
					if (e instanceof PrintException) {
						int notPrinted = ((PrintException)e).getNotPrinted();
						List<Printable> toBeDeleted = tickets.subList(tickets.size() - notPrinted, tickets.size());
						rollbackStage2(toBeDeleted);
						List<TransactionEntry> toDelete = te.subList(tickets.size() - notPrinted, tickets.size());
						List<TransactionEntry> toKeep = te.subList(0, te.size() - notPrinted);
						if (toKeep.size() > 0) {
							lastTransaction.clear();
							lastTransaction.addAll(toKeep);
						}
						// No transaction is passed to rollbackStage1, so no refund by count is
						// made for the rebuilt rows.
						final List<Entry> newShoppingBasket = buildShoppingBasket(toDelete);
						rollbackStage1(newShoppingBasket, SeatStatus.LOCKED, SeatStatus.SOLD, null);
						rollbackReservation(resDetails, toDelete);
						// Replaces the included rows with the rebuilt, unprinted ones. A completed
						// sale is announced only if some ticket was printed.
						SwingUtilities.invokeLater(new Runnable() {
	
							public void run() {
								Iterator<Entry> it = categories.iterator();
								while (it.hasNext()) {
									Entry e = it.next();
									if (e.included) {
										it.remove();
									}
								}
								categories.addAll(newShoppingBasket);
								if (lastTransaction.size() > 0) {
									fireTransactionCompleted();
								}
								fireTableDataChanged();
							}
						});
						SalModel.getInstance().reload(shows);
						
					} else {
						rollbackStage2(tickets);
						List<Entry> toDelete = buildShoppingBasket(te);
						rollbackStage1(toDelete, SeatStatus.LOCKED, SeatStatus.SOLD, null);
						rollbackReservation(resDetails, null);
					}
					InternalModel.getInstance().reloadShows();
				}
			} else {
				// No-print mode: the sale is finished in the basket without printing anything.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						lastTransaction.clear();
						lastTransaction.addAll(te);
						Iterator<Entry> it = categories.iterator();
						while (it.hasNext()) {
							Entry e = it.next();
							if (e.included) {
								it.remove();
							}
						}
						fireTransactionCompleted();
						fireTableDataChanged();
						resetIncluded();
					}
				});
				SalModel.getInstance().reload(shows);				
			}
		}
		
		// Reached only when no earlier return or throw happened, so in those cases the chosen
		// customer stays set for the next call.
		kunde = null;
	}

	/**
	 * Splits at the first space: "Ann Lee Smith" gives "Ann" and "Lee Smith". A name without a
	 * space gives one part, a blank name an empty array, and null gives null.
	 */
	private static String[] getNames(String name) {
		if (name == null) {
			return null;
		}
		
		if (name.trim().length() == 0) {
			return new String[0];
		}
		
		int index = name.indexOf(' ');
		if (index >= 0) {
			String firstName = name.substring(0, index);
			String lastName = name.substring(index + 1);
			return new String[] { firstName, lastName };
		} else {
			return new String[] { name};
		}
	}

	/**
	 * Reads fresh counts from the database, not the cached show counters. The sum of sold ticket
	 * quantities, plus open reservation details (unused, not deleted, cleared or dropped), plus
	 * antall must not exceed the show total. With total 100, sold 90 and reserved 5, antall 5
	 * passes (100 ≤ 100) and antall 6 fails.
	 */
	public static boolean verifyAntall(Show show, int antall) throws DatabaseException, SQLException {
		ResultSet rs = null;
		try {
			int soldAntall = Database.count("select sum(antall) from ixshow_tickets where show_id = ?", show.getShowID());
			int reservedAntall = Database.count("select count(*) from reservasjon_detaljer where show_id = ? and brukt is null and deleted is null and not cleared and not dropped", show.getShowID());

			if (soldAntall + reservedAntall + antall <= show.getTotalt()) {
				return true;
			} else {
				return false;
			}
		} finally {
			Database.release(rs);
		}
	}

	/**
	 * Clears the used mark on reservation details. With null toDelete every detail is reset;
	 * otherwise only details matching an entry of toDelete are reset. The list is copied because
	 * contains removes each matched entry, so one entry matches at most one detail.
	 */
	private void rollbackReservation(ArrayList<ReservationDetail> resDetails, List<TransactionEntry> toDelete) throws DatabaseException {
		if (toDelete != null) {
			toDelete = new ArrayList<TransactionEntry>(toDelete);
		}
		
		for (int i = 0; i < resDetails.size(); i++) {
			ReservationDetail rd = resDetails.get(i);
			boolean hit = true;
			if (toDelete != null) {
				hit = contains(rd, toDelete);
			}
			if (hit) {
				rd.setUsed(null);
				rd.save();
			}
		}
	}

	/**
	 * Removes the first entry whose detail equals rd and reports whether one was found.
	 */
	private boolean contains(ReservationDetail rd, List<TransactionEntry> toDelete) {
		Iterator<TransactionEntry> it = toDelete.iterator();
		while (it.hasNext()) {
			TransactionEntry te = it.next();
			if (te.getDetail() != null && te.getDetail().equals(rd)) {
				it.remove();
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Returns the first unused, undeleted detail for this reservation, show and price. A null seat
	 * searches for seat id -1, the value reserve stores for details without a seat. Returns null
	 * when none matches.
	 */
	public ReservationDetail getReservationDetail(Reservation reservation, Show show, Category category, Seat seat) throws DatabaseException {
		List<ReservationDetail> nodes = DataObject.load(ReservationDetail.class, "select * from reservasjon_detaljer where reservasjon_id = ? and show_id = ? and price_id = ?  and seat_id = ? and brukt is null and deleted is null", 
			reservation.getId(), show.getShowID(), category.getPriceID(), (seat != null ? seat.getId() : -1L));
		if (nodes != null && nodes.size() != 0) {
			return nodes.get(0);
		}
		return null;
	}

	/**
	 * Groups transaction entries back into rows per show and category. Seated entries go in
	 * through addSeat, which also raises the count; others only raise the count. Three entries of
	 * one show and category, two of them with seats, give one row with count 3 and two seats. The
	 * reservation comes from the group's first entry, and the order of the result follows HashMap
	 * iteration.
	 */
	private List<Entry> buildShoppingBasket(List<TransactionEntry> toKeep) {
		HashMap<Show, HashMap<Category, Entry>> buildMap = new HashMap<Show, HashMap<Category, Entry>>();
		for (int i = 0; i < toKeep.size(); i++) {
			TransactionEntry te = toKeep.get(i);
			HashMap<Category, Entry> map = buildMap.get(te.show);
			if (map == null) {
				map = new HashMap<Category, Entry>();
				buildMap.put(te.show, map);
			}
			Entry e = map.get(te.category);
			if (e == null) {
				e = new Entry(te.show, te.category, 0);
				e.reservation = te.reservation;
				map.put(te.category, e);
			}

			if (te.seat != null) {
				e.addSeat(te.seat);
			} else {
				e.antall++;
			}
			
			if (te.detail != null) {
				e.addReservationDetail(te.detail);
			}
		}

		ArrayList<Entry> newCategories = new ArrayList<Entry>();
		Collection<HashMap<Category, Entry>> c = buildMap.values();
		Iterator<HashMap<Category, Entry>> it = c.iterator();
		while (it.hasNext()) {
			HashMap<Category, Entry> map = it.next();
			newCategories.addAll(map.values());
		}
		return newCategories;
	}

	/**
	 * Refunds the given tickets through the payment manager. Each ticket then gets a credit ticket
	 * in the refund transaction, which points to one credit purchase item per original purchase
	 * item, cached in the map. The original is linked through its ref id and given status "A",
	 * which isRolledBack checks for. A linked person is archived, and every failure is wrapped in
	 * a DatabaseException.
	 */
	private void rollbackStage2(List<Printable> tickets) throws DatabaseException {
		ArrayList<TicketVar> t = new ArrayList<TicketVar>();
		for (int i = 0; i < tickets.size(); i++) {
			Printable pp = tickets.get(i);
			// Every Printable built in doTransaction is a TicketVar, which this cast depends on.
			t.add((TicketVar)pp);
		}
		try {
			SaleTransaction refundTransaction = PaymentManager.getInstance().refundTransaction(t);
			HashMap<Long, PurchaseItem> purchaseItemCreditMap = new HashMap<Long, PurchaseItem>();
			for (int i = 0; i < t.size(); i++) {
				TicketVar tv = t.get(i);
				AccessToken at = Connection.getInstance().getAccessToken();
				TicketVar creditTicket = new TicketVar(tv, at.getUserID(), refundTransaction);
				creditTicket.create(Connection.getInstance().getPartner().getPartnerID(), at.getLocationPos());
				
				PurchaseItem creditPurchaseItem = purchaseItemCreditMap.get(tv.getPurchaseItemID());
				if (creditPurchaseItem == null) {
					creditPurchaseItem = PurchaseItem.createCreditItem(tv.getPurchaseItemID());
					purchaseItemCreditMap.put(tv.getPurchaseItemID(), creditPurchaseItem);
				}
				if (creditPurchaseItem != null) {
					creditTicket.setPurchaseItemID(creditPurchaseItem.getID());
					creditTicket.save();
				}
				
				tv.setRefID(creditTicket.getID());
				tv.setStatus("A");
				tv.save();
			
				long personID = tv.getPersonID();
				if (personID > 0) {
					Database.execute("update person set status = 'arkiv' where id = ?", personID);
				}
			}
		} catch (Exception e) {
			throw new DatabaseException(e);
		}
	}

	/**
	 * Refunds the rows' total count on trans when one is given. Their seats then go from oldSTatus
	 * to newStatus, with reservation rows going to RESERVED when newStatus is LOCKED, and the show
	 * counters are reversed. A reservation row of 2 seats goes from SOLD to RESERVED, with sold -2
	 * and reserved +2.
	 */
	private void rollbackStage1(List<Entry> handeled, SeatStatus newStatus, SeatStatus oldSTatus, SaleTransaction trans) throws SQLException, DatabaseException {
		int antall = 0;
		for (int i = 0; i < handeled.size(); i++) {
			Entry e = handeled.get(i);
			antall += e.antall;
		}

		if (trans != null) {
			try {
				PaymentManager.getInstance().refundTransaction(trans, antall);
			} catch (Exception e) {
				throw new DatabaseException(e);
			}
		}

		for (int i = 0; i < handeled.size(); i++) {
			Entry e = handeled.get(i);
			if (e.seats.size() > 0) {
				SeatStatus status = e.reservation != null && newStatus == SeatStatus.LOCKED ? SeatStatus.RESERVED : newStatus;
				SeatTransaction.lockSeats(e.seats, e.show.getShowID(), status, null, oldSTatus);
			}
			e.show.updateSolgtAntall(-e.antall);
			if (e.reservation != null) {
				e.show.updateReservertAntall(e.antall);
			}
		}
	}
	
	/**
	 * Adds one category price per ticket into an int. Each compound addition cuts the fraction, so
	 * two tickets at 99.5 give 99 and then 198.
	 */
	private void fireTransactionCompleted() {
		int totPrice = 0;
		for (int i = 0; i < lastTransaction.size(); i++) {
			TransactionEntry e = lastTransaction.get(i);
			totPrice += e.category.getPrice();
		}
		
		for (int i = 0; i < transactionListeners.size(); i++) {
			transactionListeners.get(i).transactionCompleted(totPrice);
		}
	}

	public void addTransactionListener(TransactionListener l) {
		transactionListeners.add(l);
	}

	public void removeTransactionListener(TransactionListener l) {
		transactionListeners.remove(l);
	}

	/*
	 * 1. Credit all tickets (copy most fields)
	 */
	public void rollbackLastTransaction() throws DatabaseException, SQLException {
		HashMap<Show, List<Seat>> unlock = new HashMap<Show, List<Seat>>();
		HashMap<Show, List<Seat>> reserve = new HashMap<Show, List<Seat>>();
		HashMap<Show, Integer> antall = new HashMap<Show, Integer>();
		HashMap<Show, Integer> reserved = new HashMap<Show, Integer>();
		ArrayList<Show> shows = new ArrayList<Show>();
		SaleTransaction refundTransaction;
		try {
			ArrayList<TicketVar> tickets = new ArrayList<TicketVar>();
			for (int i = 0; i < lastTransaction.size(); i++) {
				TransactionEntry te = lastTransaction.get(i);
				tickets.add((TicketVar)te.ticket);
			}
			refundTransaction = PaymentManager.getInstance().refundTransaction(tickets);
		} catch (Exception e) {
			GuiUtil.showError(e);
			return;
		}
		
		HashMap<Long, PurchaseItem> purchaseItemCreditMap = new HashMap<Long, PurchaseItem>();
		for (int i = 0; i < lastTransaction.size(); i++) {
			TransactionEntry te = lastTransaction.get(i);
			if (!isRolledBack(te)) {
				if (!shows.contains(te.show)) {
					shows.add(te.show);
				}
				if (te.seat != null) {
					if (te.reservation == null) {
						List<Seat> list = unlock.get(te.show);
						if (list == null) {
							list = new ArrayList<Seat>();
							unlock.put(te.show, list);
						}
						list.add(te.seat);
					} else {
						List<Seat> list = reserve.get(te.show);
						if (list == null) {
							list = new ArrayList<Seat>();
							reserve.put(te.show, list);
						}
						list.add(te.seat);
					}
				}
				// Counts the reservation tickets per show, so the reserved counter can be raised
				// again below.
				if (te.reservation != null) {
					Integer reserv = reserved.get(te.show);
					if (reserv == null) {
						reserved.put(te.show, 1);
					} else {
						reserved.remove(te.show);
						reserved.put(te.show, reserv + 1);
					}
				}
				Integer a = antall.get(te.show);
				if (a == null) {
					antall.put(te.show, 1);
				} else {
					antall.remove(te.show);
					antall.put(te.show, a + 1);
				}
				
				TicketVar originalTiecket = te.getTicket();	

				AccessToken at = Connection.getInstance().getAccessToken();
				TicketVar creditTicket = new TicketVar(originalTiecket, at.getUserID(), refundTransaction);
				creditTicket.create(Connection.getInstance().getPartner().getPartnerID(), at.getLocationPos());

				PurchaseItem creditPurchaseItem = purchaseItemCreditMap.get(originalTiecket.getPurchaseItemID());
				if (creditPurchaseItem == null) {
					creditPurchaseItem = PurchaseItem.createCreditItem(originalTiecket.getPurchaseItemID());
					purchaseItemCreditMap.put(originalTiecket.getPurchaseItemID(), creditPurchaseItem);
				}
				if (creditPurchaseItem != null) {
					creditTicket.setPurchaseItemID(creditPurchaseItem.getID());
					creditTicket.save();
				}
				
				originalTiecket.setRefID(creditTicket.getID());
				originalTiecket.setStatus("A");
				originalTiecket.save();
				
				ReservationDetail detail = te.getDetail();
				if (detail != null) {
					detail.setUsed(null);
					detail.save();
				}
				
			} else {
				MainFrame.showInfo("Billett " + te.getTicket().getBillettID() + " er allerede annulert", "Allerede annulert");
			}
		}

		Set<Show> keys = unlock.keySet();
		Iterator<Show> it = keys.iterator();

		while (it.hasNext()) {
			Show s =  it.next();
			SeatTransaction.unlockSeats(unlock.get(s), s.getShowID(), null, false);
		}

		keys = reserve.keySet();
		it = keys.iterator();
		while (it.hasNext()) {
			Show s =  it.next();
			SeatTransaction.lockSeats(reserve.get(s), s.getShowID(), SeatStatus.RESERVED, null, SeatStatus.SOLD);
		}

		keys = antall.keySet();
		it = keys.iterator();
		while (it.hasNext()) {
			Show s =  it.next();
			s.updateSolgtAntall(-antall.get(s));
		}

		keys = reserved.keySet();
		it = keys.iterator();
		while (it.hasNext()) {
			Show s =  it.next();
			s.updateReservertAntall(reserved.get(s));
		}
		
		ActivityLog.getInstance().add("Angret transaksjon");

		SalModel.getInstance().reload(shows);
		// After the rollback, getLastTransaction returns null.
		transaction = null;
		fireTransactionRolledBack();
	}

	private double getLastTransactionAmount() {
		double tot = 0;
		for (int i = 0; i < lastTransaction.size(); i++) {
			TransactionEntry te = lastTransaction.get(i);
			tot += te.category.getPrice();
		}

		return tot;
	}

	/**
	 * Loads the ticket again from the database by id and treats status "A" as credited. If the
	 * ticket row is missing, it throws.
	 */
	private boolean isRolledBack(TransactionEntry te) throws DatabaseException {
		TicketVar ticket = te.getTicket();
		List<TicketVar> nodes = DataObject.load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_tickets.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, purchase_item.purchase_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  and ixshow_tickets.id = " + ticket.getID());
		if (nodes != null && nodes.size() != 0) {
			String status = nodes.get(0).getStatus();
			return status != null && status.equals("A");
		} else {
			throw new DatabaseException("Billett " + ticket.getBillettID() + " er ikke registrert");
		}
	}

	private void fireTransactionRolledBack() {
		for (int i = 0; i < transactionListeners.size(); i++) {
			transactionListeners.get(i).transactionRolledBack();
		}
	}

	/**
	 * Tells seated rows from count-only rows; a bad index throws from List.get.
	 */
	public boolean hasSeats(int row) {
		Entry e = categories.get(row);
		if (e != null) {
			return e.seats.size() > 0;
		}

		return false;
	}

	public void connect() throws Exception {
	}

	/**
	 * A dropped connection empties the basket and unlocks its seats on this thread, asking about
	 * any reservation rows.
	 */
	public void disconnect() {
		deleteAllRows();
	}

	public String getDescription() {
		return null;
	}

	public void deleteAllRows() {
		deleteAllRows(true);
	}

	/**
	 * Passes indexes 0 to n-1 in ascending order, which deleteRows needs because it subtracts the
	 * number of rows already removed. waitForLock is true, so unlocking finishes before this
	 * returns.
	 */
	public void deleteAllRows(boolean askSave) {
		if (getRowCount() > 0) {
			int[] rows = new int[getRowCount()];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = i;
			}
			deleteRows(rows, true, false, askSave);
		}
	}

	public boolean isUnderSale(Show show, Seat seat) {
		for (int i = 0; i < categories.size(); i++) {
			Entry e = categories.get(i);
			if (e.show.equals(show)) {
				if (e.seats.contains(seat)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * toggle is the new selection state, not a request to flip it. Listeners repaint the row's
	 * seats.
	 */
	public void selectRow(int row, boolean toggle) {
		if (row >= 0 && row < categories.size()) {
			Entry e = categories.get(row);
			e.selected = toggle;

			fireShoppingBasketChanged(e.show, e.seats);
		}
	}

	/**
	 * True for a seat that is among the original seats of a pending move but not among its
	 * targets.
	 */
	public boolean isOnTheMove(Show show, Seat s) {
		ChangeTracker tracker = changeTracks.get(show);
		if (tracker != null) {
			return tracker.isMoving(s);
		}
		return false;
	}

	public boolean isSelected(Show show, Seat s) {
		List<Entry> list = getEntries(show);
		for (int i = 0; i < list.size(); i++) {
			Entry e = list.get(i);
			if (e.show.equals(show) && e.selected) {
				if (e.seats.contains(s)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Breaks only the first selected row into rows of one.
	 */
	public void breakSelectedRow() {
		Entry selected = null;
		for (int i = 0; i < categories.size(); i++) {
			Entry e = categories.get(i);
			if (e.selected) {
				selected = e;
				break;
			}
		}
		
		if (selected != null) {
			breakRow(selected);
		}
	}

	/**
	 * Replaces the row with rows of count 1 appended at the end. Each new row carries the
	 * reservation and the matching detail: seated rows match details by seat, unseated rows by
	 * position, so a count-3 row with details d0, d1 and d2 gives three rows holding d0, d1 and
	 * d2. Name, phone, mail, supplier and the registration flag are not carried over.
	 */
	private void breakRow(Entry selected) {
		int index = categories.indexOf(selected);
		categories.remove(index);
		fireTableRowsDeleted(index, index);
		if (selected.seats.size() > 0) {
			for (int i = 0; i < selected.seats.size(); i++) {
				Seat s = selected.seats.get(i);
				Entry entry = new Entry(selected.show, selected.category, 1);
				entry.seats.add(s);
				entry.reservation = selected.reservation;
				if (selected.reservation != null) {
					entry.addReservationDetail(selected.getDetail(s));
				}
				categories.add(entry);
			}
			fireTableRowsInserted(categories.size() - selected.seats.size(), categories.size() - 1);
		} else {
			for (int i = 0; i < selected.antall; i++) {
				Entry newEntry = new Entry(selected.show, selected.category, 1);
				newEntry.reservation = selected.reservation;
				if (selected.reservation != null) {
					newEntry.addReservationDetail(selected.getDetail(i));
				}
				categories.add(newEntry);
			}
			fireTableRowsInserted(categories.size() - selected.antall, categories.size() - 1);
		}
	}
	
	/**
	 * Splits the first selected row into a row of antall units and a row with the rest, both
	 * appended at the end. A count of 5 with antall 2 gives rows of 2 and 3. Seats are split by
	 * position and their details follow them; without seats, details are split by index.
	 */
	public void breakSelectedRow(int antall) {
		Entry selected = null;
		for (int i = 0; i < categories.size(); i++) {
			Entry e = categories.get(i);
			if (e.selected) {
				selected = e;
				break;
			}
		}
		
		if (selected != null) {
			int index = categories.indexOf(selected);
			categories.remove(index);
			fireTableRowsDeleted(index, index);
			ArrayList<Seat> e1Seats = new ArrayList<Seat>();
			ArrayList<Seat> e2Seats = new ArrayList<Seat>();
			ArrayList<ReservationDetail> e1Details = new ArrayList<ReservationDetail>();
			ArrayList<ReservationDetail> e2Details = new ArrayList<ReservationDetail>();
			if (selected.seats.size() > 0) {
				for (int i = 0; i < selected.seats.size(); i++) {
					Seat s = selected.seats.get(i);
					if (i < antall) {
						e1Seats.add(s);
						ReservationDetail detail = selected.getDetail(s);
						if (detail != null) {
							e1Details.add(detail);
						}
					} else {
						e2Seats.add(s);
						ReservationDetail detail = selected.getDetail(s);
						if (detail != null) {
							e2Details.add(detail);
						}
					}
				}
			}
			Entry e1 = new Entry(selected.show, selected.category, antall);
			Entry e2 = new Entry(selected.show, selected.category, selected.antall - antall);
			
			categories.add(e1);
			categories.add(e2);
			
			if (selected.seats.size() > 0) {
				e1.seats.addAll(e1Seats);
				e2.seats.addAll(e2Seats);
				e1.addReservationDetails(e1Details);
				e2.addReservationDetails(e2Details);
			} else {
				for (int i = 0; i < selected.antall; i++) {
					if (i < antall) {
						e1.addReservationDetail(selected.getDetail(i));
					} else {
						e2.addReservationDetail(selected.getDetail(i));
					}
				}
			}
			e1.reservation = selected.reservation;
			e2.reservation = selected.reservation;
			
			fireTableRowsInserted(categories.size() - 2, categories.size() - 1);
		}
	}

	public List<Seat> getSelectedSeats() {
		ArrayList<Seat> list = new ArrayList<Seat>();
		for (int i = 0; i < categories.size(); i++) {
			Entry e = categories.get(i);
			if (e.selected) {
				list.addAll(e.seats);
			}
		}

		return list;
	}

	public Show getSelectedShow() {
		for (int i = 0; i < categories.size(); i++) {
			Entry e = categories.get(i);
			if (e.selected) {
				return e.show;
			}
		}

		return null;
	}

	/**
	 * A single row, or an empty array, counts as the same category.
	 */
	public boolean isSameCategory(int[] rows) {
		if (rows.length == 1) {
			return true;
		}
		Category c = null;
		for (int i = 0; i < rows.length; i++) {
			int row = rows[i];
			Entry e = categories.get(row);
			if (c == null) {
				c = e.category;
			} else {
				if (!c.equals(e.category)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Merges the rows into one appended row. Show, category and reservation come from the first
	 * selected row, and counts, seats and details are added together. selectedRows must be
	 * ascending, because removal uses row - i: rows 1 and 3 remove index 1 and then index 2, the
	 * former row 3.
	 */
	public void join(int[] selectedRows) {
		ArrayList<Entry> list = new ArrayList<Entry>();
		int antall = 0;
		Category c = null;
		Show s = null;
		for (int i = 0; i < selectedRows.length; i++) {
			int row = selectedRows[i];
			Entry e = categories.get(row);
			list.add(e);

			antall += e.antall;
			if (c == null) {
				c = e.category;
			}
			if (s == null) {
				s = e.show;
			}
		}

		Entry newEntry = new Entry(s, c, antall);

		for (int i = 0; i < selectedRows.length; i++) {
			int row = selectedRows[i];
			categories.remove(row - i);
			newEntry.seats.addAll(list.get(i).seats);
			newEntry.addReservationDetails(list.get(i).resDet);
		}
		newEntry.reservation = list.get(0).reservation;

		categories.add(newEntry);

		fireTableDataChanged();
	}

	/**
	 * Seat-map callback. On the Swing thread, it drops any seat of this show's rows that SalModel
	 * now shows as available, which means its lock was lost. Then it removes every row of the show
	 * left without seats, which includes rows that never had seats, and warns the user once.
	 */
	public void seatsChanged(final Show show, final List<Seat> seats) {
		// Created on the calling thread, so ExceptionHandler gets the caller's stack when a seat
		// is dropped.
		Throwable stack = new Throwable("SETER FJERNET");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				boolean handled = false;
				ArrayList<Seat> changed = new ArrayList<Seat>();
				List<Entry> entries = getEntries(show);
				if (entries != null) {
					for (int i = 0; i < entries.size(); i++) {
						Entry e = entries.get(i);
						for (int j = 0; j < seats.size(); j++) {
							Seat s = seats.get(j);
							if (e.seats.contains(s)) {
								if (SalModel.getInstance().isAvailable(show, s)) {
									ExceptionHandler.handle(stack);
									e.seats.remove(s);
									handled = true;
									changed.add(s);
								}
							}
						}
						if (e.seats.size() == 0) {
							removeEntry(show, e);
						}
					}
				}
				if (handled) {
					fireShoppingBasketChanged(show, changed);
					MainFrame.showWarning("Noen av de låste setene i handlekurven ble frigitt", "Seter frigitt");
				}
			}
		});
	}

	private void removeEntry(Show show, Entry e) {
		int index = categories.indexOf(e);
		if (index >= 0) {
			categories.remove(index);
			fireTableRowsDeleted(index, index);
		}
	}

	/**
	 * Changes the row's category and notifies the table and listeners first. The reservation
	 * details then get the new price id on a background thread, working on a copy of the row's
	 * detail list.
	 */
	public void changeCategory(int selectedRow, Category c) {
		Entry e = categories.get(selectedRow);
		e.category = c;
		final ArrayList<ReservationDetail> details = new ArrayList<ReservationDetail>(e.resDet);
		fireTableRowsUpdated(selectedRow, selectedRow);
		fireShoppingBasketChanged(e.show, e.seats);
		
		if (details.size() > 0) {
			new Thread(new Runnable() {

				public void run() {
					try {
						LoadingPage.getInstance().showLoading("Lagrer...");
						for (int i = 0; i < details.size(); i++) {
							ReservationDetail rd = details.get(i);
							rd.setCategoryID(c.getPriceID());
							rd.save();
						}
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					} finally {
						LoadingPage.getInstance().dispose();
					}
				}
				
			}).start();
		}
	}

	/**
	 * Float total of count times price over included rows only; doTransaction charges this amount.
	 */
	public float getTotalAmount() {
		float tot = 0;
		for (int i = 0; i < categories.size(); i++) {
			Entry e = categories.get(i);
			if (e.included) {
				tot += (e.antall * e.category.getPrice());
			}
		}

		return tot;
	}
	
	public int getTotalNumber() {
		int tot = 0;
		for (int i = 0; i < categories.size(); i++) {
			Entry e = categories.get(i);
			if (e.included) {
				tot += e.antall;
			}
		}

		return tot;
	}
	
	/**
	 * Acts only when the last row belongs to this show, and then changes that row alone.
	 */
	public void changeCategory(Show show, Category category) {
		if (categories.size() > 0 && categories.get(categories.size() - 1).show.equals(show)) {
			changeCategory(categories.size() - 1, category);
		}
	}

	/**
	 * Loads the reservation's unused, undeleted details whose joined seat-sale row is in RESERVED
	 * status for the same show. Details with no seat-sale match are compared through the ifnull
	 * defaults. Shows a message and returns null when neither query finds anything.
	 */
	private List<ReservationDetail> loadReservationDetails(Reservation reservation) throws DatabaseException {
		/*
		 * Load unused details with reserved seats; if none, fall back to all unused details that are not dropped.
		 */
		
		List<ReservationDetail> nodes = DataObject.load(ReservationDetail.class, "select reservasjon_detaljer.* from reservasjon_detaljer left outer join sete_salg on seat_id = sete_id where reservasjon_id = ? and ifnull(sete_salg.status, 1) = ? and ifnull(sete_salg.show_id, reservasjon_detaljer.show_id) = reservasjon_detaljer.show_id and deleted is null and brukt is null order by show_id, price_id, seat_id", reservation.getId(), SoldSeat.mapStatus(SeatStatus.RESERVED));
		if (nodes == null || nodes.size() == 0) {
			nodes = DataObject.load(ReservationDetail.class, "select * from reservasjon_detaljer where reservasjon_id = ? and brukt is null and deleted is null and not dropped", reservation.getId());
			if (nodes == null || nodes.size() == 0) {
				MainFrame.showInfo("Ingen uavhentede billetter på denne reservasjonen", "Fant ingen billetter");
				return null;
			}
		}
		
		return nodes;
	}

	public Reservation getReservation() {
		for (int i = 0; i < categories.size(); i++) {
			Entry e = categories.get(i);
			if (e.reservation != null) {
				return e.reservation;
			}
		}
		return null;
	}

	/**
	 * Groups the details per show and category: seated details as seat lists, unseated ones as
	 * counts. If any show, category or seat cannot be found, an error is shown and nothing is
	 * added. Rows are built on the Swing thread, seated rows first, and the table is refreshed
	 * once at the end.
	 */
	public void loadReservation(final Reservation reservation) throws DatabaseException {
		List<ReservationDetail> nodes = loadReservationDetails(reservation);
		final HashMap<Show, HashMap<Category, List<Seat>>> seated = new HashMap<Show, HashMap<Category,List<Seat>>>();
		final HashMap<Show, HashMap<Category, Integer>> unseated = new HashMap<Show, HashMap<Category,Integer>>();
		for (int i = 0; nodes != null && i < nodes.size(); i++) {
			ReservationDetail rd = nodes.get(i);
			Show show = InternalModel.getInstance().getShow(rd.getShowID());
			if (show == null) {
				MainFrame.showError("Fant ikke forestilling for reservasjon", "Fant ikke forestilling");
				return;
			}
			Category category = InternalModel.getInstance().getCategory(rd.getCategoryID());
			if (category == null) {
				MainFrame.showError("Fant ikke kategori i reservasjon", "Fant ikke kategori");
				return;
			}
			if (rd.getSeatID() > 0) {
				HashMap<Category, List<Seat>> map = seated.get(show);
				if (map == null) {
					map = new HashMap<Category, List<Seat>>();
					seated.put(show, map);
				}

				List<Seat> list = map.get(category);
				if (list == null) {
					list = new ArrayList<Seat>();
					map.put(category, list);
				}
				
				Seat s = SectionInternalModel.getInstance().getSeat(rd.getSeatID());
				if (s == null) {
					MainFrame.showError("Fant ikke sete i reservasjon", "Fant ikke sete");
					return;
				}
				list.add(s);
			} else {
				HashMap<Category, Integer> map = unseated.get(show);
				if (map == null) {
					map = new HashMap<Category, Integer>();
					unseated.put(show, map);
				}

				// Counts the unseated details; three details of one category give a row of count
				// 3.
				Integer antall = map.get(category);
				if (antall != null) {
					map.remove(category);
				} else {
					antall = 0;
				}
				
				antall++;
				map.put(category, antall);
			}
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Set<Show> shows = seated.keySet();
				Iterator<Show> it = shows.iterator();
				while (it.hasNext()) {
					Show show = it.next();
					HashMap<Category, List<Seat>> map = seated.get(show);
					Set<Category> cats = map.keySet();
					Iterator<Category> it1 = cats.iterator();
					while (it1.hasNext()) {
						Category c = it1.next();
						List<Seat> list = map.get(c);
						Entry e = new Entry(show, c, list.size());
						e.reservation = reservation;
						categories.add(e);
						e.seats.addAll(list);
						ArrayList<ReservationDetail> addThisCall = new ArrayList<ReservationDetail>();
						for (int i = 0; i < list.size(); i++) {
							Seat s = list.get(i);
							// Attaches the details matching show and seat id. Each match is
							// removed from nodes, so a detail is attached to one row only.
							Iterator<ReservationDetail> it2 = nodes.iterator();
							while (it2.hasNext()) {
								ReservationDetail n = it2.next();
								if (n.getShowID() == show.getShowID() && n.getSeatID() == s.getId()) {
									addThisCall.add(n);
									it2.remove();
								}
							}
						}
						e.addReservationDetails(addThisCall);
						e.antall = list.size();
						fireShoppingBasketChanged(show, list); 
					}
				}

				shows = unseated.keySet();
				it = shows.iterator();
				while (it.hasNext()) {
					Show show = it.next();
					HashMap<Category, Integer> map = unseated.get(show);
					Set<Category> cats = map.keySet();
					Iterator<Category> it1 = cats.iterator();
					while (it1.hasNext()) {
						Category c = it1.next();
						Entry e = new Entry(show, c, map.get(c));
						ArrayList<ReservationDetail> addThisCall = new ArrayList<ReservationDetail>();
						// Unseated rows take every remaining detail of the same show and price id.
						Iterator<ReservationDetail> it2 = nodes.iterator();
						while (it2.hasNext()) {
							ReservationDetail n = it2.next();
							if (n.getShowID() == show.getShowID() && n.getCategoryID() ==  c.getPriceID()) {
								addThisCall.add(n);
								it2.remove();
							}
						}
						
						e.addReservationDetails(addThisCall);
						categories.add(e);
						e.reservation = reservation;
						fireShoppingBasketChanged(show, EMPTY_LIST);
					}
				}

				fireTableDataChanged();
			}
		});
	}

	/**
	 * Keeps the seats whose seat-map status is anything other than AVAILABLE.
	 */
	public List<Seat> getActiveSeats(Show show, List<Seat> list) {
		ArrayList<Seat> active = new ArrayList<Seat>();
		for (int i = 0; i < list.size(); i++) {
			Seat s = list.get(i);
			SeatStatus status = SalModel.getInstance().getStatus(show, s);
			if (status != SeatStatus.AVAILABLE) {
				active.add(s);
			}
		}

		return active;
	}

	/**
	 * Adds counts per category across all rows, whatever the show, and checks each total against
	 * the category minimum. With a minimum of 4, rows of 2 and 1 in the same category give false.
	 */
	public boolean isValid() {
		HashMap<Category, Integer> antall = new HashMap<Category, Integer>();
		for (int i = 0; i < categories.size(); i++) {
			Entry e = categories.get(i);
			Integer antallInHashMap = antall.get(e.category);
			if (antallInHashMap == null) {
				antall.put(e.category, e.antall);
			} else {
				antall.remove(e.category);
				antall.put(e.category, antallInHashMap + e.antall);
			}
		}
		
		Set<Category> set = antall.keySet();
		Iterator<Category> it = set.iterator();
		while (it.hasNext()) {
			Category category = it.next();
			if (antall.get(category) < category.getMinimum()) {
				return false;
			}
		}
		
		return true;
	}

	public boolean isReserved(int row) {
		return categories.get(row).reservation != null;
	}

	/**
	 * Flips the row's included flag and repaints its seats.
	 */
	public void switchEntryInlucded(int row) {
		Entry e = categories.get(row);
		e.included = !e.included;
		fireTableRowsUpdated(row, row);
		fireShoppingBasketChanged(e.show, e.seats);
	}

	public boolean isIncluded(int row) {
		return categories.get(row).included;
	}

	public boolean hasIncludedEntries() {
		for (int i = 0; i < categories.size(); i++) {
			Entry e = categories.get(i);
			if (e.included) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Moves the included rows into the reservation. Rows not yet in a reservation lock their seats
	 * from LOCKED to RESERVED and get one detail per seat, or, without seats, one detail per unit
	 * with seat id -1; the show's reserved counter goes up. Rows already in a reservation just
	 * leave the basket. The finally block reloads the touched shows on a background thread, even
	 * after a failure, and rows handled before a failure stay removed.
	 */
	public void reserve(Reservation reservation) throws DatabaseException, SQLException, TransactionException {
		ArrayList<Show> shows = new ArrayList<Show>();
		try {
			// Tracks the table index, which advances only for rows that stay, because each removal
			// shifts the following rows up.
			int row = 0;
			Iterator<Entry> it = categories.iterator();
			while (it.hasNext()) {
				Entry entry = it.next();
				if (entry.included) {
					if (entry.reservation == null) {
						if (entry.seats.size() > 0) {
							if (!SeatTransaction.lockSeats(entry.seats, entry.show.getShowID(), SeatStatus.RESERVED, null, SeatStatus.LOCKED)) {
								throw new TransactionException("Kunne ikke låse alle seter");
							}
							for (int i = 0; i < entry.seats.size(); i++) {
								Seat s = entry.seats.get(i);
								DataObject.create(ReservationDetail.class, entry.show.getShowID(), entry.category.getPriceID(), s.getId(), reservation.getId());
							}
						} else {
							for (int i = 0; i < entry.antall; i++) {
								DataObject.create(ReservationDetail.class, entry.show.getShowID(), entry.category.getPriceID(), -1, reservation.getId());
							}
						}
						entry.show.updateReservertAntall(entry.antall);
					}
					
					if (!shows.contains(entry.show)) {
						shows.add(entry.show);
					}
					
					it.remove();
					fireTableRowsDeleted(row, row);
				} else {
					row++;
				}
			}
		} finally {
			new Thread(new Runnable() {
				public void run() {
					try {
						SalModel.getInstance().reload(shows);
					} catch (DatabaseException e) {
						MainFrame.showError(e);
					}
				}
			}).start();
		}
	}

	public int getIndexFor(Show show) {
		for (int i = 0; i < categories.size(); i++) {
			Entry e = categories.get(i);
			if (e.show.equals(show)) {
				return i;
			}
		}
		
		return -1;
	}

	/**
	 * Every row's show must accept reservations, and per show the basket count plus the already
	 * reserved count must not exceed the maximum. With a maximum of 50, 45 reserved and 6 in the
	 * basket, the result is false. An empty basket gives true.
	 */
	public boolean canReservate() {
		HashMap<Show, Integer> toReservate = new HashMap<Show, Integer>();
		for (int i = 0; i < categories.size(); i++) {
			Entry e = categories.get(i);
			if (!e.show.isReservations()) {
				return false;
			}
			
			Integer a = toReservate.get(e.show);
			if (a == null) {
				toReservate.put(e.show, e.antall);
			} else {
				toReservate.remove(e.show);
				toReservate.put(e.show, a + e.antall);
			}
		}
		
		Set<Show> keys = toReservate.keySet();
		Iterator<Show> it = keys.iterator();
		while (it.hasNext()) {
			Show s = it.next();
			if (toReservate.get(s) + s.getReservert() > s.getMaxReservations()) {
				return false;
			}
		}
		
		return true;
	}

	public List<Show> getLastTransactionShows() {
		ArrayList<Show> list = new ArrayList<Show>();
		for (int i = 0; i < lastTransaction.size(); i++) {
			TransactionEntry te = lastTransaction.get(i);
			if (!list.contains(te.show)) {
				list.add(te.show);
			}
		}

		return list;
	}

	public List<Show> getShows() {
		ArrayList<Show> list = new ArrayList<Show>();
		for (int i = 0; i < categories.size(); i++) {
			Entry e = categories.get(i);
			if (!list.contains(e.show)) {
				list.add(e.show);
			}
		}

		return list;
	}

	public void setCustomer(Kunde kunde2) {
		kunde = kunde2;
	}

	public SaleTransaction getLastTransaction() {
		return transaction;
	}
	
	/**
	 * Commits the pending moves. For each show whose seats are not back in place, the new seats
	 * are locked and the old ones released; if the lock fails, rollback puts the original seats
	 * back into the rows. Every tracker is removed whatever the outcome, listeners get old and new
	 * seats, and the seat map is reloaded. The map lock is held through the database work, so move
	 * waits until this finishes.
	 */
	private class LockSeatTask extends TimerTask {

		public void run() {
			synchronized (changeTracks) {
				try {
					LoadingPage.getInstance().showLoading("Låser seter");
					Set<Show> set = changeTracks.keySet();
					Iterator<Show> it = set.iterator();
					while (it.hasNext()) {
						Show show = it.next();
						ChangeTracker tracker = changeTracks.get(show);
						ArrayList<Seat> changed = new ArrayList<Seat>();
						if (!tracker.isInOriginalPlace()) {
							if (SeatTransaction.lockSeats(tracker.movedTo, show.getShowID(), SeatStatus.LOCKED, tracker.origSeats)) {
								SeatTransaction.unlockSeats(tracker.origSeats, show.getShowID(), tracker.movedTo, true);
							} else { 
								rollback(show, tracker.origSeats, tracker.movedTo);
							}
						}
						changed.addAll(tracker.movedTo);
						changed.addAll(tracker.origSeats);
						it.remove();
						fireShoppingBasketChanged(show, changed);
						SalModel.getInstance().reload(show);
					}
				} catch (Exception e) {
					MainFrame.showError(e);
				} finally {
					LoadingPage.getInstance().dispose();
				}
			}
		}
	}

	/**
	 * origSeats is fixed at the first move of a show, while movedTo is replaced on every further
	 * move, so repeated moves are always measured against the seats first locked.
	 */
	private class ChangeTracker {

		ArrayList<Seat> origSeats = new ArrayList<Seat>();
		ArrayList<Seat> movedTo = new ArrayList<Seat>();

		public ChangeTracker(List<Seat> origSears, List<Seat> movedTo) {
			origSeats.addAll(origSears);
			this.movedTo.addAll(movedTo);
		}

		public void update(List<Seat> move) {
			movedTo.clear();
			movedTo.addAll(move);
		}

		public boolean isMoving(Seat s) {
			return origSeats.contains(s) && !movedTo.contains(s);
		}

		/**
		 * True when all original seats are among the targets again, for example after one step
		 * right and one step left.
		 */
		public boolean isInOriginalPlace() {
			return movedTo.containsAll(origSeats);
		}
	}

	/**
	 * Ctrl plus an arrow key moves seats by one step. With Alt held, only the selected rows' seats
	 * move; without it, every seat of the show in the basket moves. Any reserved seat stops the
	 * move with false. True means the key was handled.
	 */
	public boolean move(KeyEvent e, Show show) {
		int keyCode = e.getKeyCode();
		if (e.isControlDown()) {
			if ((keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN)) {
				if (show != null) {
					List<Seat> selected;
					if (e.isAltDown()) {
						selected = getSelectedSeats();
					} else {
						selected = getAllSaleSeats(show);
					}
					for (int i = 0; i < selected.size(); i++) {
						Seat s = selected.get(i);
						if (SalModel.getInstance().isReserved(show, s)) {
							return false;
						}
					}
					if (selected != null && selected.size() > 0) {
						Section section = SectionInternalModel.getInstance().getSection(selected);
						SectionModel sm = SalModel.getInstance().getModel(section);
						switch (keyCode) {
						case KeyEvent.VK_LEFT:
							List<Seat> moved = sm.move(selected, SectionModel.Orientation.LEFT);
							move(show, selected, moved);
							return true;
						case KeyEvent.VK_RIGHT:
							moved = sm.move(selected, SectionModel.Orientation.RIGHT);
							move(show, selected, moved);
							return true;
						case KeyEvent.VK_UP:
							moved = sm.move(selected, SectionModel.Orientation.UP);
							move(show, selected, moved);
							return true;
						case KeyEvent.VK_DOWN:
							moved = sm.move(selected, SectionModel.Orientation.DOWN);
							move(show, selected, moved);
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Looks for as many seats in the target section as are being moved. A null result leaves the
	 * rows as they are, because move ignores it.
	 */
	public void moveToSection(Section next, Show show, boolean moveAll) {
		List<Seat> moveThese;
		if (moveAll) {
			moveThese = getAllSaleSeats(show);
		} else {
			moveThese = getSelectedSeats();
		}
		
		if (next != null) {
			SectionModel sm = SalModel.getInstance().getModel(next);
			List<Seat> moved = sm.tryToSelect(moveThese.size(), null, null);
			move(show, moveThese, moved);
		}
	}

	/**
	 * Records the move: a new tracker on the first move, an update on later ones, and removal once
	 * the seats are back in place. Nothing is locked here; the runner schedules LockSeatTask while
	 * trackers remain. The affected rows then take slices of moved, in the order the rows were
	 * first found among selected: rows of 2 and 1 with targets m0, m1 and m2 get m0-m1 and m2.
	 */
	public void move(final Show show, List<Seat> selected, List<Seat> moved) {
		if (moved != null) {
			ArrayList<Seat> changed = null;

			synchronized (changeTracks) {
				ChangeTracker tracker = changeTracks.get(show);
				if (tracker != null) {
					tracker.update(moved);
					if (tracker.isInOriginalPlace()) {
						changeTracks.remove(show);
					}
				} else {
					tracker = new ChangeTracker(selected, moved);
					changeTracks.put(show, tracker);
				}
			}

			if (changeTracks.size() > 0) {
				invokeLater.addTask(lockSeatTask);
			} else {
				invokeLater.addTask(null);
			}

			ArrayList<Entry> entries = new ArrayList<Entry>();
			int startPos = 0;
			for (int i = 0; i < selected.size(); i++) {
				Seat seat = selected.get(i);
				Entry e = getEntry(show, seat);

				if (!entries.contains(e)) {
					entries.add(e);
				}
			}

			changed = new ArrayList<Seat>();
			for (int i = 0; i < entries.size(); i++) {
				Entry e = entries.get(i);
				changed.addAll(e.seats);
				e.seats.clear();
				e.seats.addAll(moved.subList(startPos, startPos + e.antall));
				changed.addAll(e.seats);
				startPos += e.antall;
				int index = categories.indexOf(e);
				fireTableRowsUpdated(index, index);
			}

			fireShoppingBasketChanged(show, changed);
			new Thread(new Runnable() {
				public void run() {
					try {
						SalModel.getInstance().reload(show);
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}).start();
		}
	}

	/**
	 * Goes through the rows and replaces each seat found in newPos with the next seat of oldPos,
	 * in turn. Replaced seats are removed and appended, so the order of seats within a row
	 * changes. No event is fired here; LockSeatTask notifies listeners afterwards.
	 */
	private void rollback(Show show, List<Seat> oldPos, List<Seat> newPos) {
		List<Entry> list = getEntries(show);
		int origIndex = 0;
		for (int i = 0; i < list.size(); i++) {
			Entry e = list.get(i);
			for (int j = 0; j < newPos.size(); j++) {
				Seat s = newPos.get(j);
				if (e.seats.contains(s)) {
					e.seats.remove(s);
					e.seats.add(oldPos.get(origIndex++));
				}
			}
		}
	}

	private Entry getEntry(Show show, Seat seat) {
		for (int i = 0; i < categories.size(); i++) {
			Entry e = categories.get(i);
			if (e.show.equals(show)) {
				if (e.seats.contains(seat)) {
					return e;
				}
			}
		}

		return null;
	}

	/**
	 * The section model of the rows' seats decides; without a model the answer is false.
	 */
	public boolean isSameGroup(int[] rows) {
		ArrayList<Seat> seats = new ArrayList<Seat>();
		for (int i = 0; i < rows.length; i++) {
			int row = rows[i];
			seats.addAll(categories.get(row).seats);
		}

		SectionModel sm =  SalModel.getInstance().getModel(SectionInternalModel.getInstance().getSection(seats));
		return sm != null ? sm.isSameGroup(seats) : false;
		
	}

	public boolean isSameSection(int[] rows) {
		Section section = null;
		for (int i = 0; i < rows.length; i++) {
			Entry e = categories.get(rows[i]);
			Section s = SectionInternalModel.getInstance().getSection(e.seats);
			if (section == null) {
				section = s;
			} else {
				if (!section.equals(s)) {
					return false;
				}
			}
		}
		
		return true;
	}

	public boolean isSameShow(int[] rows) {
		Show show = null;
		for (int i = 0; i < rows.length; i++) {
			Entry e = categories.get(rows[i]);
			if (show == null) {
				show = e.show;
			} else {
				if (!show.equals(e.show)) {
					return false;
				}
			}
		}
		
		return true;
	}

	public List<Seat> getAllSaleSeats(Show show) {
		ArrayList<Seat> seats = new ArrayList<Seat>();
		for (int i = 0; i < categories.size(); i++) {
			Entry e  = categories.get(i);
			if (e.show.equals(show)) {
				seats.addAll(e.seats);
			}
		}
		
		return seats;
	}

	/**
	 * Removes rows given in ascending order, because each removal uses row - i. Seats of rows
	 * without a reservation are collected per show for unlocking. Reservation rows are removed
	 * from their reservation only when askOnReservations is set and the user answers No.
	 * forceDelete fires no events, shows no loading page and leaves the reservations unchanged.
	 * With waitForLock the unlocking runs on this thread; otherwise it runs on a new thread.
	 */
	public void deleteRows(int[] selectedRows, boolean waitForLock, boolean forceDelete, boolean askOnReservations) {
		HashMap<Show, List<Seat>> shows = new HashMap<Show, List<Seat>>();
		ArrayList<Entry> reservations = new ArrayList<Entry>();
		for (int i = 0; i < selectedRows.length; i++) {
			int row = selectedRows[i];
			Entry e = categories.remove(row - i);
			if (e.reservation == null) {
				List<Seat> list = shows.get(e.show);
				if (list == null) {
					list = new ArrayList<Seat>();
					shows.put(e.show, list);
				}
				list.addAll(e.seats);
			} else {
				if (!forceDelete) {
					reservations.add(e);
				}
			}
			
			if (!forceDelete) {
				fireShoppingBasketChanged(e.show, e.seats);
				fireTableRowsDeleted(row - i, row - i);
			}
		}
		
		if (!askOnReservations) {
			reservations.clear();
		} else {
			if (!forceDelete && reservations.size() > 0) {
				int answer = JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), "Noen av de valgte radene ligger i en reservasjon, vil du beholde dem i reservasjonen?", "Reservasjon", JOptionPane.YES_NO_OPTION);
				/*
				 * Only remove the rows from the reservation when the user chose not to keep them.
				 */
				if (answer != JOptionPane.NO_OPTION) {
					reservations.clear();
				}
			}
		}
		
		if (forceDelete) {
			reservations.clear();
		}
			
		/*
		 * Remove the chosen reserved rows from the reservation before the seats are unlocked.
		 */

		Runnable r = new Runnable() {
			// Reservation rows first: matching details are marked deleted, by seat and show for
			// seated rows or from the row's own details otherwise, and the reserved counter goes
			// down. Their seats are gathered for a separate unlock. An error here returns before
			// any seat is unlocked.
			public void run() {
				HashMap<Show, List<Seat>> reservedSeats = new HashMap<Show, List<Seat>>();
				if (reservations.size() > 0) {
					ArrayList<Show> reloadShows = new ArrayList<Show>();
					LoadingPage.getInstance().showLoading("Fjerner fra reservasjon");
					try {
						Date now = Database.getDate();
						for (int i = 0; i < reservations.size(); i++) {
							Entry e = reservations.get(i);
							if (!reloadShows.contains(e.show)) {
								reloadShows.add(e.show);
							}
							
							List<ReservationDetail> list = loadReservationDetails(e.reservation);
							if (e.seats.size() > 0) {
								List<Seat> l = reservedSeats.get(e.show);
								if (l == null) {
									l = new ArrayList<Seat>();
									reservedSeats.put(e.show, l);
								}
								
								l.addAll(e.seats);
							
								for (int j = 0; j < e.seats.size(); j++) {
									Seat s = e.seats.get(j);
									for (int k = 0; k < list.size(); k++) {
										ReservationDetail n = list.get(k);
										if (n.getSeatID() == s.getId() && n.getShowID() == e.show.getShowID()) {
											n.setDeleted(now);
											n.save();
										}
									}
								}
							} else {
								for (int j = 0; j < e.resDet.size(); j++) {
									ReservationDetail n = e.resDet.get(j);
									n.setDeleted(now);
									n.save();
								}
							}
							e.show.updateReservertAntall(-e.antall);
						}
	
						InternalModel.getInstance().reloadShows(reloadShows);						
					} catch (Exception e) {
						MainFrame.showError(e);
						return;
					} finally {
						LoadingPage.getInstance().dispose();
					}
				}
				
				try {			
					if (!forceDelete) {
						LoadingPage.getInstance().showLoading("Låser opp seter");
					}
					Set<Show> set = shows.keySet();
					Iterator<Show> it = set.iterator();
					while (it.hasNext()) {
						Show show = it.next();
						long start = System.currentTimeMillis();
						// The plain basket seats are unlocked with true as the last argument, and
						// the seats taken from reservations below with false. Without forceDelete,
						// each show is reloaded and listeners repaint.
						SeatTransaction.unlockSeats(shows.get(show), show.getShowID(), null, true);
						Logger.log(Logger.LogType.DEBUG, String.format("Unlocked seats in %dms\n", System.currentTimeMillis() - start));
						if (!forceDelete) {
							if (SalModel.isInitialized()) {
								SalModel.getInstance().reload(show);
							}
							InternalModel.getInstance().reloadShow(show);
							fireShoppingBasketChanged(show, shows.get(show));
						}
					}
					
					set = reservedSeats.keySet();
					it = set.iterator();
					while (it.hasNext()) {
						Show show = it.next();
						SeatTransaction.unlockSeats(reservedSeats.get(show), show.getShowID(), null, false);
						if (!forceDelete) {
							SalModel.getInstance().reload(show);
							InternalModel.getInstance().reloadShow(show);
							fireShoppingBasketChanged(show, reservedSeats.get(show));
						}
					}
				} catch (Exception e) {
					MainFrame.showError(e);
				} finally {
					if (!forceDelete) {
						LoadingPage.getInstance().dispose();
					}
				}
			}
		};
		if (waitForLock) {
			r.run();
		} else {
			new Thread(r).start();
		}
	}

	public int getAntall(int rowIndex) {
		return categories.get(rowIndex).antall;
	}

	public Category getCategory(int rowIndex) {
		return categories.get(rowIndex).category;
	}

	/**
	 * Returns the live row object, so changes to it show in the basket.
	 */
	public Entry getEntry(int i) {
		return categories.get(i);
	}

	/**
	 * Read by the next doTransaction to choose mail instead of printing.
	 */
	public void setSendEmail(boolean sendEmail) {
		this.sendEmail = sendEmail;
	}

	/**
	 * Mail dialog callback. It builds the mail from the dialog, sets the sender and reply-to names
	 * to the partner description, and sends it through the remote proxy. The dialog is closed and
	 * released only on success; a failure shows an error and leaves the dialog open.
	 */
	public void sendMail(MailClient source) {
		Mail result = new Mail();
		result.configure(source);
		Address from = result.getFrom();
		String partner = Connection.getInstance().getPartner().getPartnerDescription();
		from.setName(partner);
		result.setFrom(from);
		Address replyTo = result.getReplyTo();
		replyTo.setName(partner);
		try {
			RemoteHttpProxy.getInstance(MailSender.class).sendMail(result); 
			mailDialog.dispose();
			mailDialog = null;
		} catch (Exception e) {
			GuiUtil.showError(e);
		} 
	}
	
	/**
	 * Closes the dialog but keeps the reference in mailDialog.
	 */
	public void cancel(MailClient source) {
		mailDialog.dispose();
	}
	
	/**
	 * One basket row. The included flag decides whether totals, doTransaction and reserve use the
	 * row. Name, phone, mail and supplier are copied onto each ticket made from the row.
	 */
	public class Entry {
		public Category category;
		/**
		 * For seated rows, callers keep this equal to the number of seats; addSeat raises both
		 * together.
		 */
		int antall;
		public Show show;
		public ArrayList<Seat> seats = new ArrayList<Seat>();
		public boolean selected;
		Reservation reservation;
		boolean included = true;
		/**
		 * Reservation details of the row: matched to seats by seat id, or by position for rows
		 * without seats.
		 */
		ArrayList<ReservationDetail> resDet = new ArrayList<ReservationDetail>();
		private String name;
		private String phone;
		private String email;
		private Supplier supplier;
		public boolean registration = false;
		
		public Entry(Show show2, Category category2, int antall2) {
			show = show2;
			category = category2;
			antall = antall2;
		}

		public void addSeat(Seat seat) {
			seats.add(seat);
			antall++;
		}

		/**
		 * Returns null for a null seat or when no detail has that seat id.
		 */
		public ReservationDetail getReservationDetail(Seat seat) {
			for (int i = 0; i < resDet.size(); i++) {
				ReservationDetail rd = resDet.get(i);
				if (seat != null && rd.getSeatID() == seat.getId()) {
					return rd;
				}
			}
			return null;
		}

		/**
		 * Stores the unit price in hundredths, rounded, so 99.5 becomes 9950. The count is the
		 * row's antall, and the category's standard price id is used.
		 */
		public PurchaseItem createPurchaseItem(Purchase purchase) throws DatabaseException {
			PurchaseItem p = DataObject.create(PurchaseItem.class);
			p.setShowID(show.getShowID());
			p.setCount(antall);
			p.setText(category.getTekst());
			p.setItemPriceInt(Math.round(category.getPrice() * 100));
			p.setPurchaseID(purchase.getId());
			p.setPriceCategoryID(category.getStandardPriceID());
			p.save();
			
			return p;
		}

		public Reservation getReservation() {
			return reservation;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public Supplier getSupplier() {
			return supplier;
		}

		public void setSupplier(Supplier supplier) {
			this.supplier = supplier;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public ReservationDetail getDetail(Seat seat) {
			for (int i = 0; i < resDet.size(); i++) {
				ReservationDetail rd = resDet.get(i);
				if (rd != null && rd.getSeatID() == seat.getId()) {
					return rd;
				}
			}
			return null;
		}
		
		/**
		 * Returns null outside the list, and addReservationDetail ignores null, so rows with fewer
		 * details than units split without error.
		 */
		public ReservationDetail getDetail(int index) {
			if (index >= 0 && index < resDet.size()) {
				return resDet.get(index);
			}
			
			return null;
		}

		public void addReservationDetail(ReservationDetail detail) {
			if (detail != null) {
				resDet.add(detail);
			}
		}
		
		public void addReservationDetails(List<ReservationDetail> details) {
			if (details != null && details.size() > 0) {
				resDet.addAll(details);
			}
		}

	}

	/**
	 * One sold ticket with its show, category, reservation and detail. The seat stays null for
	 * tickets without seats, and buildShoppingBasket relies on that to rebuild rows.
	 */
	private class TransactionEntry {
		Printable ticket;
		Seat seat;
		Show show;
		Category category;
		Reservation reservation;
		ReservationDetail detail;
		
		public TransactionEntry(Printable t, Seat s, Show show2, Category category2, Reservation reservation2, ReservationDetail resD) {
			ticket = t;
			seat = s;
			show = show2;
			category = category2;
			reservation = reservation2;
			detail = resD;
		}

		public TransactionEntry(Printable t, Show show2, Category c, Reservation r, ReservationDetail resD) {
			ticket = t;
			show = show2;
			category = c;
			reservation = r;
			detail = resD;
		}

		public TicketVar getTicket() {
			return (TicketVar)ticket;
		}

		public ReservationDetail getDetail() {
			return detail;
		}
	}
}
