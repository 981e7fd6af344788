/*
 * Shows the logged history of every seat in one show as a tree table, and lets a user reprint or
 * return the ticket behind a seat's newest entry. The constructor loads the log rows for the show
 * and groups them per seat, newest first. It then builds the Model, whose constructor reads that
 * map once, so the map has to be filled first. Each seat's newest entry becomes a top-level row
 * and its older entries become that row's children. Both toolbar actions follow the table
 * selection and act only on a top-level SOLD row, loading the live ticket for that show and seat.
 * A return then swaps the seat's newest AVAILABLE log row into the tree and reloads the shows.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.common.Reference;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingDialog;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.SeatLog;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.SoldSeat;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.models.TransactionManager;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.util.ActivityLog;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.ToolbarPanel;
import com.dx.treetable.AbstractTreeTableModel;
import com.dx.treetable.JTreeTable;
import com.dx.treetable.TreeTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class SeatLogPanel extends JPanel
{
	/**
	 * Seats keep the order in which they first appear in the query result, which is group name
	 * then seat number. Each list is newest first, and index 0 is read as the seat's current
	 * state. Rows for one seat share a key only if getSeat returns equal Seat objects for the same
	 * id.
	 */
	private LinkedHashMap<Seat, List<SeatLog>> map = new LinkedHashMap<Seat, List<SeatLog>>();
	/**
	 * Short date style with medium time style, in the default locale.
	 */
	private DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.MEDIUM);
	private Show show;
	private Model treeTableModel;
	private JTree tree;
	private JTreeTable treeTable;

	public SeatLogPanel(final Show show) throws DatabaseException
	{
		this(show, null);
	}

	/**
	 * A null or empty toView shows every logged seat of the show; otherwise only those seats are
	 * shown.
	 */
	public SeatLogPanel(final Show show, final ArrayList<Seat> toView) throws DatabaseException
	{
		this.show = show;

		StringBuffer buf = new StringBuffer();

		// For seats with ids 3, 7 and 9 this builds " and sete_log.sete_id in (3,7,9) ", with a
		// comma after every id except the last.
		if( toView != null && toView.size() > 0 )
		{
			buf.append(" and sete_log.sete_id in (");
			for( int i = 0; i < toView.size(); i++ )
			{
				final Seat seat = toView.get(i);
				buf.append(seat.getId());
				if( i < toView.size() - 1 )
					buf.append(",");
			}
			buf.append(") ");
		}

		// The show id is bound as a parameter, while the seat ids are written into the SQL text.
		// Sorting on tidspunkt descending inside each seat is what puts the newest entry at index
		// 0.
		List<SeatLog> list = DataObject.load(
			SeatLog.class,
			"select sete_log.* from sete_log, Sete, Seatgroup where " +
				"sete_log.show_id = ? and " +
				"sete_log.sete_id = Sete.id and Sete.group_id = Seatgroup.id " +
				buf.toString() +
				"order by Seatgroup.name, Sete.number, tidspunkt desc",
			show.getShowID()
		);

		for( int i = 0; i < list.size(); i++ )
		{
			SeatLog log = list.get(i);

			final Seat seat = SectionInternalModel.getInstance().getSeat(log.getSeatID());
			List<SeatLog> seatList = map.get(seat);
			// A list is created only when a row for that seat arrives, so no list in the map is
			// ever empty, which Model relies on when it reads index 0.
			if( seatList == null )
			{
				seatList = new ArrayList<SeatLog>();
				map.put(seat, seatList);
			}

			seatList.add(log);
		}

		setLayout(new BorderLayout());
				
		treeTableModel = new Model();
		treeTable = new JTreeTable(treeTableModel, false);
		// Turning off automatic column creation keeps the widths set below if the model fires a
		// structure change. There is one width for each of the model's four columns.
		treeTable.setAutoCreateColumnsFromModel(false);
		treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		treeTable.getColumnModel().getColumn(0).setPreferredWidth(120);
		treeTable.getColumnModel().getColumn(1).setPreferredWidth(120);
		treeTable.getColumnModel().getColumn(2).setPreferredWidth(60);
		treeTable.getColumnModel().getColumn(3).setPreferredWidth(70);

		tree = treeTable.getTree();
		tree.setShowsRootHandles(true);
		// With the root hidden and its handles shown, each visible top-level row is one seat with
		// an expandable history.
		tree.setRootVisible(false);
		((BasicTreeUI)tree.getUI()).setCollapsedIcon(ImageLoader.loadImageIcon("dx", "add.png"));
		((BasicTreeUI)tree.getUI()).setExpandedIcon(ImageLoader.loadImageIcon("dx", "remove.png"));
		tree.setCellRenderer(new TreeRenderer());

		// The actions are created after treeTable exists because their constructors register on
		// its selection model.
		ToolbarPanel panel = new ToolbarPanel(new StripedScrollPane(treeTable));
		panel.add(new ReprintAction());
		panel.add(new ReturnAction());
		add(panel, BorderLayout.CENTER);
	}

	/**
	 * Printing runs on a new thread behind a loading dialog, which the finally block disposes
	 * whether printing succeeds or throws. The print count is raised and saved only after the
	 * print call returns normally.
	 */
	private void printTicket(final long seteID)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				LoadingDialog dlg = new LoadingDialog("Skriver ut billetter");
				try
				{
					final TicketVar var = getTicketVar(seteID);
					if( var == null )
						MainFrame.showError("Fant ikke billettene", "Fant ikke billettene");
					else
					{
						SectionInternalModel.getInstance().getSeat(var.getSeatID());
						PrinterManager.getInstance().getPrinter().print(Arrays.asList(var));

						var.updateTimesPrinted();
						var.save();
					}
				}
				catch( Exception e )
				{
					MainFrame.showError(e);
				}
				finally
				{
					dlg.dispose();
				}
			}
		}).start();
	}

	/**
	 * The return runs as a task inside a RunnableDialog, and any exception is shown as an error.
	 */
	private void returnTicket(final SeatLog entry)
	{
		new RunnableDialog("Annullerer", "Annulerer billetter", new RunnableTask()
		{
			@Override
			public void run()
			{
				try
				{
					final long seteID = entry.getSeatID();
					final TicketVar var = getTicketVar(seteID);
					if( var == null )
						MainFrame.showError("Fant ikke billettene", "Fant ikke billettene");
					else
					{
						Reference<Boolean> paymentError = new Reference<Boolean>(false);

						// The single ticket number is copied into an ArrayList because the list
						// from Arrays.asList has a fixed size and removeAll below may shrink it.
						List<Long> ticketNumbers = new ArrayList<Long>(Arrays.asList(var.getBillettID()));

						List<Long> failed = TransactionManager.getInstance().returnTickets(
							ticketNumbers,
							true,
							paymentError,
							null
						);

						// Tickets the transaction manager reports as failed are removed, so the
						// activity log names only the tickets that were returned.
						if( failed != null && failed.size() > 0 )
						{
							ticketNumbers.removeAll(failed);
							MainFrame.showError("Disse billettene ble ikke annulert: " + TextUtil.list(failed), "Feil under annulering");
						}

						ActivityLog.getInstance().add("Annullerte billettene " + TextUtil.list(ticketNumbers));

						// The newest "available" entry becomes the seat's top entry in the tree
						List<SeatLog> list = DataObject.load(
							SeatLog.class,
							"select * from sete_log where show_id = ? and sete_id = ? and status = ? order by id desc",
							entry.getShowID(),
							entry.getSeatID(),
							SoldSeat.mapStatus(SeatStatus.AVAILABLE)
						);
						// The tree changes only when at least one ticket was returned and an
						// AVAILABLE row exists. The clicked entry is the seat's top node, because
						// the action is enabled only on top-level rows.
						if( !ticketNumbers.isEmpty() && !list.isEmpty() )
							treeTableModel.insert(entry, list.get(0));

						// The shows are reloaded, and the seat map model is reloaded for this show
						// only if it has already been created.
						InternalModel.getInstance().reloadShows();
						if( SalModel.isInitialized() )
							SalModel.getInstance().reload(show);
					}
				}
				catch( Exception e )
				{
					MainFrame.showError(e);
				}
			}
		}, true);
	}

	/**
	 * Finds the seat's current ticket for this show: status null and antall above zero. The inner
	 * joins also require matching partner, price and show rows. The first row found is returned,
	 * or null if there is none.
	 */
	private TicketVar getTicketVar(final long seteID) throws DatabaseException
	{
		final List<TicketVar> list = DataObject.load(
			TicketVar.class,
			"select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, " +
				"ixshow.dato,  ixpartner.billettreklame, ixshow_tickets.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, " +
				"ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, " +
				"ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, " +
				"ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, " +
				"ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, " +
				"ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, " +
				"Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, " +
				"ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, " +
				"Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, " +
				"ixshow_tickets.purchase_item_id, purchase_item.purchase_id " +
				"from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, " +
				"(((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) " +
				"left join Seatgroup on Sete.group_id = Seatgroup.id) " +
				"left join Seksjon on Sete.seksjon_id = Seksjon.id) " +
				"left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id " +
				"left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id " +
				"where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and " +
				"ixshow_tickets.price_id = ixshow_prices.price_id  and ixshow_tickets.show_id = ? and ixshow_tickets.status is null and " +
				"ixshow_tickets.antall > 0 and ixshow_tickets.sete_id = ?",
			show.getShowID(),
			seteID
		);

		if( list == null || list.size() == 0 )
			return null;
		return list.get(0);
	}

	/**
	 * Returns the map's own key set, not a copy.
	 */
	public Set<Seat> getSeats()
	{
		return map.keySet();
	}

	/**
	 * True only for the seat's newest entry when that entry is SOLD. The seat must be a key of the
	 * map, or the lookup returns null and indexOf throws.
	 */
	public boolean canPrint(final Seat seat, final SeatLog logEntry)
	{
		final List<SeatLog> list = map.get(seat);
		return list.indexOf(logEntry) == 0 && logEntry.getStatus() == SoldSeat.mapStatus(SeatStatus.SOLD);
	}

	public List<SeatLog> getLogEntries(final Seat seat)
	{
		return map.get(seat);
	}

	public String formatDate(final SeatLog logEntry)
	{
		return dateFormat.format(logEntry.getTime());
	}

	/**
	 * Gives "Sete" plus the seat number when the seat has no group, otherwise the group name and
	 * the seat's description.
	 */
	public String getSeatDescription(final SeatLog entry)
	{
		final Seat seat = SectionInternalModel.getInstance().getSeat(entry.getSeatID());
		SeatGroup g = SectionInternalModel.getInstance().getGroup(seat);
		if( g == null )
			return "Sete " + seat.getNumber();
		return g.getName() + ", " + seat.getSeatDescription();
	}

	/**
	 * The same test as canPrint, but the caller supplies the entry list.
	 */
	public boolean shouldEntryHaveLinks(final List<SeatLog> entries, final SeatLog logEntry)
	{
		return SoldSeat.mapStatus(logEntry.getStatus()) == SeatStatus.SOLD && entries.indexOf(logEntry) == 0;
	}

	private class TreeRenderer extends DefaultTreeCellRenderer
	{
		/**
		 * The icon is cleared and the text is taken from column 0, so only a top-level row shows
		 * the seat description. The root has no user object and keeps the default text.
		 */
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			setIcon(null);
			if( node.getUserObject() != null )
				setText(treeTableModel.getValueAt(value, 0).toString());
			return this;
		}
	}

	/**
	 * The tree mirrors the map as it was at construction: one top node per seat holding its newest
	 * entry, with the older entries as children, newest first.
	 */
	private class Model extends AbstractTreeTableModel
	{
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();

		public Model()
		{
			setRoot(root);

			Set<Seat> seats = map.keySet();
			Iterator<Seat> it = seats.iterator();
			while( it.hasNext() )
			{
				Seat seat = it.next();
				List<SeatLog> entries = map.get(seat);

				DefaultMutableTreeNode n = new DefaultMutableTreeNode(entries.get(0));
				root.add(n);
				for( int i = 1; i < entries.size(); i++ )
				{
					SeatLog entry = entries.get(i);
					n.add(new DefaultMutableTreeNode(entry));
				}
			}
		}

		public int getColumnCount()
		{
			return 4;
		}

		/**
		 * Only top-level rows whose entry is SOLD report themselves as editable.
		 */
		public boolean isCellEditable(Object node, int column)
		{
			DefaultMutableTreeNode n = (DefaultMutableTreeNode)node;
			return n.getParent() == root && ((SeatLog)n.getUserObject()).getStatus() == SoldSeat.mapStatus(SeatStatus.SOLD);
		}

		public String getColumnName(int column)
		{
			switch( column )
			{
				case 0:
					return "Plassering";
				case 1:
					return "Dato";
				case 2:
					return "Bruker";
				default:
					return "Status";
			}
		}

		public Class getColumnClass(int column)
		{
			// Declaring column 0 as TreeTableModel marks it as the column that draws the tree.
			return column == 0 ? TreeTableModel.class : String.class;
		}

		public Object getValueAt(Object node, int column)
		{
			DefaultMutableTreeNode n = (DefaultMutableTreeNode)node;
			// The hidden root yields an empty string for every column.
			if( n == root )
				return "";

			SeatLog seatLog = (SeatLog)n.getUserObject();
			switch( column )
			{
				case 0:
					// Child rows leave the location blank, so each seat's name appears once, on
					// its top row.
					return n.getParent() == root ? getSeatDescription(seatLog) : "";
				case 1:
					return formatDate(seatLog);
				case 2:
					return seatLog.getUsername();
				default:
					return getStatus(seatLog);
			}
		}

		// Puts the new entry on the seat's top node and moves the old one down as its first child
		public void insert(final SeatLog entryToInsertAfter, final SeatLog entry)
		{
			for( int i = 0; i < root.getChildCount(); i++ )
			{
				DefaultMutableTreeNode n = (DefaultMutableTreeNode)root.getChildAt(i);
				if( n.getUserObject().equals(entryToInsertAfter) )
				{
					Object obj = n.getUserObject();
					n.setUserObject(entry);

					DefaultMutableTreeNode nn = new DefaultMutableTreeNode(obj);
					n.insert(nn, 0);
					this.fireTreeNodesInserted(this, new Object[]{root, n}, new int[]{0}, new Object[]{nn});
					this.fireTreeNodesChanged(this, new Object[]{root}, new int[]{i}, new Object[]{n});
				}
			}
		}
	}

	/**
	 * Turns an entry's status into a label. An AVAILABLE entry is labelled by the entry just older
	 * than it: "Annullert" after SOLD, "Frigitt" after RESERVED, and otherwise "Ledig". An
	 * unmatched status gives "Ukjent".
	 */
	public String getStatus(final SeatLog logEntry)
	{
		List<SeatLog> entries = map.get(SectionInternalModel.getInstance().getSeat(logEntry.getSeatID()));

		switch( SoldSeat.mapStatus(logEntry.getStatus()) )
		{
			case AVAILABLE:
				// Entries are newest first, so the next one in the list is the previous state
				int index = entries.indexOf(logEntry);
				// The last entry in the list is the oldest, so it has no earlier state. An entry
				// that is not in the map gives index -1. The newest mapped entry then counts as
				// its predecessor; for a row added by insert after a return, that is the returned
				// SOLD entry, giving "Annullert".
				if( index + 1 == entries.size() )
					return "Ledig";
				
				final SeatLog prev = entries.get(index + 1);
				if( SoldSeat.mapStatus(prev.getStatus()) == SeatStatus.SOLD )
					return "Annullert";
				else if( SoldSeat.mapStatus(prev.getStatus()) == SeatStatus.RESERVED )
					return "Frigitt";
				return "Ledig";

			case SOLD:
				return "Solgt";

			case REMOVED:
				return "Fjernet";

			case RESERVED:
				return "Reservert";
		}

		return "Ukjent";
	}

	private class ReprintAction extends GenericAction implements ListSelectionListener
	{
		public ReprintAction()
		{
			super("Skriv ut", "Skriv ut billett p\u00e5 nytt", ImageLoader.loadImageIcon("dx", "print.png"));
			setEnabled(false);
			treeTable.getSelectionModel().addListSelectionListener(this);
		}

		public void actionPerformed(final ActionEvent e)
		{
			// The table row is turned into a tree node through the tree's row path, since the
			// table rows follow the tree's visible rows.
			final DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getPathForRow(treeTable.getSelectedRow()).getLastPathComponent();
			if( node != null )
				printTicket(((SeatLog)node.getUserObject()).getSeatID());
		}

		public void valueChanged(ListSelectionEvent e)
		{
			// Events sent while the selection is still adjusting are ignored, and the enabled
			// state is set once the selection settles.
			if( !e.getValueIsAdjusting() )
				setEnabled(canReprintOrReturn(treeTable.getSelectedRow()));
		}
	}

	private class ReturnAction extends GenericAction implements ListSelectionListener
	{
		public ReturnAction()
		{
			super("Annuller", "Annuller billett", ImageLoader.loadImageIcon("dx", "undo.png"));
			setEnabled(false);
			treeTable.getSelectionModel().addListSelectionListener(this);
		}

		public void actionPerformed(final ActionEvent e)
		{
			// Passes the whole selected entry, which returnTicket uses for its show and seat ids
			// and as the node to swap in the tree.
			final DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getPathForRow(treeTable.getSelectedRow()).getLastPathComponent();
			if( node != null )
				returnTicket((SeatLog)node.getUserObject());
		}

		public void valueChanged(ListSelectionEvent e)
		{
			if( !e.getValueIsAdjusting() )
				setEnabled(canReprintOrReturn(treeTable.getSelectedRow()));
		}
	}

	/**
	 * True only when the row maps to a top-level node whose entry is SOLD. An out-of-range row,
	 * including -1 when nothing is selected, gives a null path and so false.
	 */
	public boolean canReprintOrReturn(int row)
	{
		TreePath path = tree.getPathForRow(row);
		if( path != null )
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
			if( node != null && node.getParent() == treeTableModel.getRoot() )
			{
				SeatLog logEntry = (SeatLog)node.getUserObject();
				return logEntry.getStatus() == SoldSeat.mapStatus(SeatStatus.SOLD);
			}
		}

		return false;
	}
}
