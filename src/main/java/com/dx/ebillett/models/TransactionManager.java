/*
 * Holds the one sale in progress for the cash register GUI and lets registered listeners know when
 * its categories change or the sale is reset, completed or rolled back. Category and show events
 * are forwarded into the current Transaction. Every query answers 0, false or a shared empty list
 * while no sale is open, and setAntall opens one on demand. returnTickets annuls sold tickets. It
 * loads them, checks their status and ownership, asks the user to confirm, then either refunds
 * online or writes return rows, credit purchase items, seat unlocks and sold-count changes.
 */
package com.dx.ebillett.models;

import com.dx.common.GuiUtil;
import com.dx.common.Reference;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.connection.AccessToken;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.seats.PaymentManager;
import com.dx.ebillett.seats.db.SeatTransaction;
import com.dx.ebillett.server.RemoteRefund;
import com.dx.net.RemoteHttpProxy;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class TransactionManager implements CategoryListener, ShowListener {
	/**
	 * Created on first getInstance call and reused after that, so every caller shares the same
	 * current and last transaction.
	 */
	private static TransactionManager instance = null;
	private ArrayList<CategoryChangeListener> categoryChangeListeners =
			new ArrayList<CategoryChangeListener>();
	private ArrayList<TransactionListener> transactionListeners =
			new ArrayList<TransactionListener>();
	private Transaction currentTransaction = null;
	private Transaction lastTransaction = null;
	/**
	 * Returned from getShows and getCategories while no transaction is open, so every caller gets
	 * this same list instance.
	 */
	private static final ArrayList<Show> EMPTY_SHOW_LIST = new ArrayList<Show>();
	private static final ArrayList<Category> EMPTY_CATEGORY_LIST = new ArrayList<Category>();
	private static boolean refreshing = false;
	public static final Object mutex = new Object();

	private TransactionManager() {
	}

	public static TransactionManager getInstance() {
		if (instance == null) instance = new TransactionManager();
		return instance;
	}

	public void addCategoryChangeListener(CategoryChangeListener l) {
		categoryChangeListeners.add(l);
	}

	public void removeCategoryChangeListener(CategoryChangeListener l) {
		categoryChangeListeners.remove(l);
	}

	public void addTransactionListener(TransactionListener l) {
		transactionListeners.add(l);
	}

	public void removeTransactionListener(TransactionListener l) {
		transactionListeners.remove(l);
	}

	public static boolean isRefreshing() {
		return refreshing;
	}

	public static void setRefreshing(boolean refreshing) {
		TransactionManager.refreshing = refreshing;
	}

	public Collection<Show> getShows() {
		if (currentTransaction == null) return EMPTY_SHOW_LIST;
		return currentTransaction.getShows();
	}

	public List<Category> getCategories(Show show) {
		if (currentTransaction == null) return EMPTY_CATEGORY_LIST;
		return currentTransaction.getCategories(show);
	}

	/**
	 * Expects a current transaction. setAntall creates one before it calls this method.
	 */
	public void categoryChanged(Show show, Category category, int antall) {
		currentTransaction.categoryChanged(show, category, antall);
		fireCategoryChanged(category);
	}

	/**
	 * Listeners are called in registration order. size() is read again on each pass, so a listener
	 * added during dispatch is also called in this round.
	 */
	public void fireCategoryChanged(Category category) {
		CategoryChangeEvent event = new CategoryChangeEvent(category);
		for (int i = 0; i < categoryChangeListeners.size(); i++) {
			CategoryChangeListener l = categoryChangeListeners.get(i);
			l.categoryChanged(event);
		}
	}

	public float getTotalPrice() {
		if (currentTransaction == null) return 0F;
		return currentTransaction.getTotalPrice();
	}

	public int getTotalTickets() {
		if (currentTransaction == null) return 0;
		return currentTransaction.getTotalTickets();
	}

	public int getTotalTickets(Show show) {
		if (currentTransaction == null) return 0;
		return currentTransaction.getTotalTickets(show);
	}

	public boolean isOverSold() {
		if (currentTransaction == null) return false;
		return currentTransaction.isOverSold();
	}

	public boolean isBelowMinimum() {
		if (currentTransaction == null) return false;
		return currentTransaction.isBelowMinimum();
	}

	public boolean isOverSold(Show show) {
		if (currentTransaction == null) return false;
		return currentTransaction.isOverSold(show);
	}

	/**
	 * Discards the open sale without keeping it as lastTransaction, unlike transactionCompleted.
	 */
	public void transactionReset() {
		currentTransaction = null;
		for (int i = 0; i < transactionListeners.size(); i++) {
			TransactionListener transactionListener = transactionListeners.get(i);
			transactionListener.transactionReset();
		}
	}

	/**
	 * The finished sale is kept so getLastTransaction can return it until
	 * lastTransactionRolledBack clears it or another completion replaces it.
	 */
	public void transactionCompleted() {
		lastTransaction = currentTransaction;
		currentTransaction = null;

		fireTransactionCompleted();
	}

	private void fireTransactionCompleted() {
		for (int i = 0; i < transactionListeners.size(); i++) {
			TransactionListener transactionListener = transactionListeners.get(i);
			transactionListener.transactionCompleted();
		}
	}

	public Transaction getLastTransaction() {
		return lastTransaction;
	}

	/**
	 * Only clears the reference and notifies listeners. Any undoing of the sale is left to the
	 * callers.
	 */
	public void lastTransactionRolledBack() {
		lastTransaction = null;
		for (int i = 0; i < transactionListeners.size(); i++) {
			TransactionListener transactionListener = transactionListeners.get(i);
			transactionListener.lastTransactionRolledBack();
		}
	}

	public Transaction getCurrentTransaction() {
		return currentTransaction;
	}

	public int getAntall(Category entry) {
		// This local shadows the field with the same value.
		Transaction currentTransaction = getCurrentTransaction();
		return currentTransaction == null ? 0 : currentTransaction.getAntall(entry);
	}

	public void setAntall(Show show, Category category, int antall) {
		// Lager ny transaction hvis det er først
		if (currentTransaction == null) currentTransaction = new Transaction();
		categoryChanged(show, category, antall);
	}

	@Override
	public void categoryAdded(Show show, Category category) {
	}

	@Override
	public void categoryRemoved(Show show, Category category) {
		// A removed category goes through setAntall with count 0, so the transaction drops it and
		// category listeners are notified. This also opens a transaction if none exists.
		setAntall(show, category, 0);
	}

	@Override
	public void categoryChanged(Show show, Category category) {
	}

	@Override
	public void showAdded(Partner partner, Show show) {
	}

	@Override
	public void showRemoved(Partner partner, Show show) {
		// A removed show is forwarded only when a sale is open. With no transaction there is
		// nothing to update.
		if (currentTransaction != null) currentTransaction.showRemoved(show);
	}

	@Override
	public void showChanged(Partner partner, Show show) {
	}

	public List<Long> returnTickets(List<Long> billettNumre, Reference<Boolean> success,
																	List<Show> shows) throws DatabaseException {
		// Always asks for confirmation (noConfirm false) and fills the caller's show list.
		return returnTickets(billettNumre, false, success, shows);
	}


	public List<Long> returnTickets(List<Long> billettNumre, Reference<Boolean> success)
			throws DatabaseException {
		// Passes a null show list, so the shows involved are not reported back.
		return returnTickets(billettNumre, false, success, null);
	}

	/**
	 * Annuls the given tickets. Returns null when all of them were handled or when it stops early.
	 * It returns the ids not yet annulled when a database error occurs after local annulment has
	 * begun. The result is reported through success.ref.
	 */
	public List<Long> returnTickets(List<Long> billettNumre, boolean noConfirm, Reference<Boolean> success,
																	List<Show> showList) throws DatabaseException {
		ArrayList<Long> annulert = null;
		try {
			// The same array feeds the placeholder list built by createMultipleFieldList and the
			// bound parameters, so both have one entry per id.
			Long[] billettreferanser = billettNumre.toArray(new Long[billettNumre.size()]);
			// The first lookup matches the public ticket_id column, limited to tickets of the
			// logged-in partner.
			List<TicketVar> ticketVars = DataObject
					.load(TicketVar.class,
							"select ixpartner.navn, ixshow_prices.text, ixshow.sal," +
									" ixshow.tittel, ixshow.kl, ixshow_tickets.id," +
									" ixshow.ferdig_kl, ixshow.dato," +
									" ixpartner.billettreklame," +
									" ixshow_tickets.price, ixshow_tickets.date_time_sold," +
									" ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way," +
									" ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed," +
									" ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id," +
									" ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato," +
									" ixshow_tickets.sete_id, ixshow_tickets.user_id," +
									" ixshow_tickets.ticket_id, ixshow_tickets.ref_id," +
									" ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost," +
									" used_date_time," +
									" ixshow_tickets.reservasjon_detail_id," +
									" ixshow_tickets.transaksjons_id," +
									" ixshow_tickets.row, ixshow_tickets.seat," +
									" Sete.description as seat_description, Seatgroup.name as group_name," +
									" Sete.number as seat_number, ixshow_prices.mva_tekst," +
									" ixshow_prices.mva_belop, ixshow_prices.mva_sats," +
									" ixshow_tickets.dato_utgaar, Seksjon.description as saldel," +
									" ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id," +
									" ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, purchase_item.purchase_id" +
									" from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id," +
									" ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id)" +
									" left join Seksjon on Sete.seksjon_id = Seksjon.id)" +
									" left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id" +
									" left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id" +
									" where ixshow_tickets.p_id = ixpartner.partner_id and" +
									" ixshow_tickets.show_id = ixshow.frs_id and" +
									" ixshow_tickets.price_id = ixshow_prices.price_id " +
									" and ixshow_tickets.ticket_id in (" +
									TextUtil.createMultipleFieldList(billettreferanser) + ")" +
									" and ixshow_tickets.p_id = " +
									Connection.getInstance().getPartner().getPartnerID(),
							(Object[]) billettreferanser);
			// If some ids did not match ticket_id, a second query tries them against the row id
			// column and appends the results. After that the row count must equal the number of
			// ids exactly, or the method stops before changing anything.
			if (ticketVars.size() < billettreferanser.length) {
				ticketVars.addAll(DataObject
						.load(TicketVar.class,
								"select ixpartner.navn, ixshow_prices.text, ixshow.sal," +
										" ixshow.tittel, ixshow.kl, ixshow_tickets.id," +
										" ixshow.ferdig_kl, ixshow.dato," +
										" ixpartner.billettreklame," +
										" ixshow_tickets.price, ixshow_tickets.date_time_sold," +
										" ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way," +
										" ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed," +
										" ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id," +
										" ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato," +
										" ixshow_tickets.sete_id, ixshow_tickets.user_id," +
										" ixshow_tickets.ticket_id, ixshow_tickets.ref_id," +
										" ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost," +
										" used_date_time," +
										" ixshow_tickets.reservasjon_detail_id," +
										" ixshow_tickets.transaksjons_id," +
										" ixshow_tickets.row, ixshow_tickets.seat," +
										" Sete.description as seat_description, Seatgroup.name as group_name," +
										" Sete.number as seat_number, ixshow_prices.mva_tekst," +
										" ixshow_prices.mva_belop, ixshow_prices.mva_sats," +
										" ixshow_tickets.dato_utgaar, Seksjon.description as saldel," +
										" ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id," +
										" ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, purchase_item.purchase_id" +
										" from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id," +
										" ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id)" +
										" left join Seksjon on Sete.seksjon_id = Seksjon.id)" +
										" left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id" +
										" left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id" +
										" where ixshow_tickets.p_id = ixpartner.partner_id and" +
										" ixshow_tickets.show_id = ixshow.frs_id and" +
										" ixshow_tickets.price_id = ixshow_prices.price_id " +
										" and ixshow_tickets.id in (" +
										TextUtil.createMultipleFieldList(billettreferanser) + ")" +
										" and ixshow_tickets.p_id = " +
										Connection.getInstance().getPartner().getPartnerID(),
								(Object[]) billettreferanser));
				if (ticketVars.size() != billettreferanser.length) {
					ArrayList<Long> funnet = new ArrayList<Long>();
					for (int i = 0; i < ticketVars.size(); i++) {
						TicketVar ticketVar = ticketVars.get(i);
						funnet.add(ticketVar.getBillettID());
					}
					// This is the caller's own list, so removeAll strips the found ids from it
					// before they are listed in the message.
					List<Long> ikkefunnet = billettNumre;
					ikkefunnet.removeAll(funnet);
					throw new DatabaseException("Fant ikke disse billettene: " +
							TextUtil.list(ikkefunnet) + ". Ingen billetter annulert");
				}
			}
			boolean onlineRefund = false;
			boolean showOver = false;
			// Only the first web-sold ticket is examined. Its event date, compared with database
			// time, decides showOver for the whole batch.
			for (int i = 0; i < ticketVars.size(); i++) {
				TicketVar ticketVar = ticketVars.get(i);
				if (ticketVar.isSoldOnWeb()) {
					onlineRefund = true;
					if (ticketVar.getDato().getTime() < Database.now().getTime())
						showOver = true;
					break;
				}
			}
			// Answering no here treats the batch as a normal return: the online refund branch is
			// skipped and local annulment proceeds.
			if (onlineRefund) {
				if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(),
						"Vil du denne skal refunderes?", "Refundere??",
						JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
					onlineRefund = false;
			}

			ArrayList<Long> allreadyReturned = new ArrayList<Long>();
			// Counts rows per show id for the later sold-count change. For example, two rows for
			// show 7 give {7=2}, and the later step calls updateSolgtAntall(-2).
			HashMap<Long, Integer> shows = new HashMap<Long, Integer>();
			for (int i = 0; i < ticketVars.size(); i++) {
				TicketVar ticketVar = ticketVars.get(i);
				// Status "A" marks an annulled ticket. A single one aborts the whole batch before
				// any write.
				if (ticketVar.getStatus().equals("A")) allreadyReturned.add(ticketVar.getBillettID());
				Integer count = shows.get(ticketVar.getShowID());
				if (count == null) {
					count = 0;
					shows.put(ticketVar.getShowID(), count);
				}
				shows.put(ticketVar.getShowID(), count + 1);
			}

			if (allreadyReturned.size() > 0) {
				throw new DatabaseException("Disse billetten er allerede annulert: " +
						TextUtil.list(allreadyReturned) + ". Annulering avbrutt");
			}

			if (onlineRefund) {
				// When the event has not yet happened, the refund goes through the remote
				// RemoteRefund service and the method returns at once. It does no local annulment
				// here. success becomes true on remote success and false on an exception, and
				// stays unchanged if the warning is declined.
				if (!showOver) {
					String message = "<html><body>Noen av billettene er solgt på nett og " +
							"<b>beløpet vil bli refundert kjøpers kort</b>. " +
							"Det skal <b>ikke utbetales kontanter</b>. " +
							"Vil du fortsette?</body></html>";
					if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(),
							message, "eBilletter", JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
						try {
							RemoteRefund remoteProxy = RemoteHttpProxy
									.getInstance(RemoteRefund.class);
							remoteProxy.refund(ticketVars, Connection.getInstance().getAccessToken()
											.getUserID(),
									CashRegisterManager.getInstance().getCashRegisterNumber());
						} catch (Exception e) {
							GuiUtil.showError(e);
							success.ref = false;
							return null;
						}
						success.ref = true;
						return null;
					}
					return null;
				} else {
					// When the event is over, the user must accept a cash payout. Only a yes falls
					// through to the local annulment below.
					String message =
							"<html><body><font color=\"red\">OBS OBS OBS!!!</font><br>" +
									"<b>Dette arrangementet har funnet sted.</b> " +
									"Dermed vil beløpet <b>IKKE</b> bli refundert kjøpers kort " +
									"og må <b>utbetales kontant</b>. " +
									"Vil du fortsette?</body></html>";
					if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(),
							message, "eBilletter", JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
						success.ref = false;
						return null;
					}
				}
			}

			// Starts as every requested id. Each processed ticket is removed, so after a failure
			// it holds exactly the ids still not annulled.
			annulert = new ArrayList<Long>(billettNumre);

			HashMap<Long, List<Long>> toUnlockSeats = new HashMap<Long, List<Long>>(); // showID, List<seteID>
			HashMap<Show, Integer> ticketMap = new HashMap<Show, Integer>();
			for (int i = 0; i < ticketVars.size(); i++) {
				TicketVar ticketVar = ticketVars.get(i);
				Show show = null;
				// Finds an already loaded Show with the same id by a linear search over the map
				// keys, so each show is loaded from the database once.
				Iterator<Show> iterator = ticketMap.keySet().iterator();
				while (iterator.hasNext()) {
					Show next = iterator.next();
					if (next.getShowID() == ticketVar.getShowID()) {
						show = next;
						break;
					}
				}
				if (show == null) {
					List<Show> shows1 =
							DataObject.load(Show.class, "select * from ixshow left join ixshow_sale on" +
									" ixshow.frs_id = ixshow_sale.ixshow_id" +
									" where ixshow.frs_id = ?", Long
									.valueOf(ticketVar.getShowID()));
					if (shows1 == null || shows1.size() == 0)
						throw new DatabaseException("Fant ikke igjen forestillingen " +
								ticketVar.getShow() + ". Annulering avbrutt");
					show = shows1.get(0);
					// A show belonging to another partner may only be annulled by the user who
					// sold the ticket.
					if (show.getPartnerID() != Connection.getInstance().getPartner().getPartnerID()
							&&
							ticketVar.getUser_id() != Connection.getInstance().getAccessToken()
									.getUserID())
						throw new DatabaseException("Du kan ikke annullere billetter til en annen " +
								"partner med mindre du har solgt den selv");
					ticketMap.put(show, 0);
				}
				int soldCount = ticketMap.get(show);
				// Sums the antall field per show for the confirmation text. The per-show count in
				// shows counts rows instead.
				ticketMap.put(show, soldCount + ticketVar.getAntall());
				if (showList != null) {
					// Collects distinct shows for the caller, keeping any that were already in the
					// list.
					if (!showList.contains(show)) showList.add(show);
				}
			}
			// One show gets a simple yes/no question, which noConfirm can skip. Several shows
			// always open the list dialog, even when noConfirm is set.
			if (ticketMap.size() == 1) {
				Iterator<Show> iterator = ticketMap.keySet().iterator();
				Show show = iterator.next();
				int antall = ticketMap.get(show);
				if (!noConfirm && JOptionPane.showConfirmDialog(MainFrame.getMainFrame(),
						String.format("Fant %d %s til %s. Vil du annulere disse?",
								antall, TextUtil.multi("billett", antall), show.getTittel()), "Annulere",
						JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					success.ref = false;
					LoadingPage.getInstance().setText("Avbryter");
					return null;
				}
			} else {
				if (!(new ConfirmAnnulationDialog(ticketMap)).display()) {
					success.ref = false;
					LoadingPage.getInstance().setText("Avbryter");
					return null;
				}
			}

			SaleTransaction transaction;
			try {
				// A single refund SaleTransaction covers all tickets. Any failure is wrapped so
				// the outer handler treats it like a database error.
				transaction = PaymentManager.getInstance().refundTransaction(ticketVars);
			} catch (Exception e) {
				throw new DatabaseException(e);
			}

			HashMap<Long, PurchaseItem> purchaseItemMap = new HashMap<Long, PurchaseItem>();
			for (int i = 0; i < ticketVars.size(); i++) {
				TicketVar ticketVar = ticketVars.get(i);

				AccessToken token = Connection.getInstance().getAccessToken();
				// A new return row is built from the original ticket, the current user and the
				// refund transaction, and created for the partner at the token's location.
				TicketVar returnedTicket = new TicketVar(ticketVar, token.getUserID(), transaction);
				returnedTicket.create(Connection.getInstance().getPartner().getPartnerID(),
						token.getLocationPos());
				// Legg til negativt item for å balansere purchase_item.
				PurchaseItem creditPurchaseItem = purchaseItemMap.get(ticketVar.getPurchaseItemID());
				// One credit item is shared by every ticket from the same original purchase item.
				// Its count goes down by one per ticket, so two tickets from the same item leave
				// it at -2.
				if (creditPurchaseItem == null) {
					creditPurchaseItem = PurchaseItem.createCreditItem(ticketVar.getPurchaseItemID());
					creditPurchaseItem.setCount(0);
					purchaseItemMap.put(ticketVar.getPurchaseItemID(), creditPurchaseItem);
				}

				// If createCreditItem gives null, this step is skipped and the return row keeps no
				// purchase item link.
				if (creditPurchaseItem != null) {
					creditPurchaseItem.setCount(creditPurchaseItem.getCount() - 1);
					creditPurchaseItem.save();
					returnedTicket.setPurchaseItemID(creditPurchaseItem.getID());
					returnedTicket.save();
				}

				// Clears the payment method on the new return row.
				Database.execute("update ixshow_tickets set pay_way = null where id = ?",
						returnedTicket.getID());

				annulert.remove(ticketVar.getBillettID());

				// Links the original to its return row and marks it annulled, which the status
				// check above relies on for later attempts.
				ticketVar.setRefID(returnedTicket.getID());
				ticketVar.setStatus("A");
				ticketVar.save();

				// A negative seat id means the ticket has no seat. Seated tickets are grouped per
				// show so each show is unlocked in one call.
				if (ticketVar.getSeatID() >= 0) {
					List<Long> seatIDs = toUnlockSeats.get(ticketVar.getShowID());
					if (seatIDs == null) {
						seatIDs = new ArrayList<Long>();
						toUnlockSeats.put(ticketVar.getShowID(), seatIDs);
					}
					seatIDs.add(ticketVar.getSeatID());
				}
			}

			if (toUnlockSeats.size() > 0) {
				Iterator<Long> iterator = toUnlockSeats.keySet().iterator();
				while (iterator.hasNext()) {
					Long showID = iterator.next(); // Ikke unboxe
					List<Long> seatIDs = toUnlockSeats.get(showID);
					// Builds a literal id list such as (4,9,15) from the numeric seat ids for the
					// IN clause.
					StringBuffer buf = new StringBuffer("(");
					for (int i = 0; i < seatIDs.size(); i++) {
						Long seatID = seatIDs.get(i);
						buf.append(seatID);
						if (i < seatIDs.size() - 1) buf.append(",");
					}
					buf.append(")");
					List<Seat> seats = DataObject.load(Seat.class, "select * from Sete where id in " +
							buf.toString());
					SeatTransaction.unlockSeats(seats, showID, null, false);
				}
			}

			// Lowers each show's sold count by its number of ticket rows, using the counts
			// gathered before confirmation.
			Iterator<Long> iterator = shows.keySet().iterator();
			while (iterator.hasNext()) {
				Long showID = iterator.next();
				List<Show> shows1 =
						DataObject.load(Show.class,
								"select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale" +
										".ixshow_id" +
										" where frs_id = ?",
								showID);
				if (shows1.size() == 0) throw new DatabaseException("Finner ikke forestilling: "
						+ showID);
				Show show = shows1.get(0);
				show.updateSolgtAntall(-shows.get(showID));
			}
		} catch (DatabaseException e) {
			// Once annulment has started, an error does not propagate. The unprocessed ids are
			// returned with success set to true. Before that point the exception is rethrown.
			if (annulert != null) {
				success.ref = true;
				return annulert;
			}
			throw e;
		} catch (SQLException e) {
			if (annulert != null) {
				success.ref = true;
				return annulert;
			}
			// A SQLException raised before annulment started is wrapped in a DatabaseException
			// with a seat-unlock message.
			throw new DatabaseException("Kunne ikke låse opp seter", e);
		}

		// Full local annulment ends with success and a null result.
		success.ref = true;
		return null;
	}

	/**
	 * The completed part becomes lastTransaction and the remainder becomes current. Listeners hear
	 * a completion first, then get one category event per remaining category so views show the
	 * leftover counts. nextTransaction must be non-null.
	 */
	public void transactionPartiallyCompleted(Transaction transaction, Transaction nextTransaction) {
		lastTransaction = transaction;
		currentTransaction = nextTransaction;

		fireTransactionCompleted();

		List<Category> categories = currentTransaction.getCategories();
		for (int i = 0; i < categories.size(); i++) {
			Category entry = categories.get(i);
			fireCategoryChanged(entry);
		}
	}

	/**
	 * Copies the map into two parallel lists in the map's iteration order, so index i pairs a show
	 * with its ticket count.
	 */
	private class ListModel extends AbstractListModel {
		ArrayList<Show> shows = new ArrayList<Show>();
		ArrayList<Integer> antall = new ArrayList<Integer>();

		public ListModel(HashMap<Show, Integer> ticketMap) {
			Set<Show> shows = ticketMap.keySet();
			Iterator<Show> iterator = shows.iterator();
			while (iterator.hasNext()) {
				Show show = iterator.next();
				this.shows.add(show);
				this.antall.add(ticketMap.get(show));
			}
		}

		@Override
		public int getSize() {
			return shows.size();
		}

		@Override
		public Object getElementAt(int index) {
			Integer antall = this.antall.get(index);
			// Shows the show title and its count followed by the word from TextUtil.multi for that
			// count.
			return (shows.get(index)).getTittel() + ", " + antall + " " + TextUtil.multi("billett", antall);
		}
	}

	/**
	 * A modal dialog listing tickets per show. doAnnuler becomes true only through the Ja button,
	 * so closing the window counts as no.
	 */
	private class ConfirmAnnulationDialog extends JDialog implements ActionListener {

		private JButton btnOK;
		private boolean doAnnuler = false;
		private JButton btnCancel;

		public ConfirmAnnulationDialog(HashMap<Show, Integer> ticketMap)
				throws HeadlessException {
			super(MainFrame.getMainFrame(), "Annulere", true);
			JPanel content = new JPanel(new BorderLayout());
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(content, BorderLayout.CENTER);
			ListModel model = new ListModel(ticketMap);
			JList list = new JList(model);
			content.setBorder(new EmptyBorder(3, 3, 3, 3));
			content.add(new JScrollPane(list));
			JPanel pnlButtons = new JPanel(new FlowLayout());
			btnOK = new JButton("Ja");
			btnCancel = new JButton("Nei");
			pnlButtons.add(btnOK);
			pnlButtons.add(btnCancel);
			btnCancel.addActionListener(this);
			btnOK.addActionListener(this);
			content.add(pnlButtons, BorderLayout.SOUTH);
			content.add(new JLabel(
							"<html><body>Fant disse billettene.<br> Vil du annulere dem?</body></html>"),
					BorderLayout.NORTH);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == btnOK) doAnnuler = true;
			// Either button closes the dialog, which lets the blocking setVisible call in display
			// return.
			dispose();
		}

		/**
		 * Blocks until the modal dialog is closed, then reports the choice.
		 */
		public boolean display() {
			setSize(400, 300);
			GuiUtil.center(this);
			setVisible(true);
			return doAnnuler;
		}
	}
}
