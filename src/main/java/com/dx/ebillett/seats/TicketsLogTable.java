/*
 * Shows every ticket of one show in a sortable, searchable Swing table, one row per ticket with
 * its seat, price, seller, sale time, annulment, card, reservation, print count, e-mail and use
 * time. The constructor creates the inner Model, whose own constructor starts a background query
 * and hands the rows to the event thread. It then sets up 18 column headers that must line up with
 * the indexes in Model.getValueAt. The model is passed to DataObject.load as its
 * DataObjectContainer, so DatabaseWatcher can push later changes into objectsChanged. Selected
 * view rows are mapped back to model rows, and getSelectedTicketVars loads fuller records for them
 * with a second query.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.Ticket;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.gui.SearchAndSortTable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class TicketsLogTable extends SearchAndSortTable {
  /**
   * Short, locale-dependent formats: the date and time formats split the sale time (columns 6 and
   * 7) and the annulment time (columns 9 and 10), and the combined format is used for the use time
   * in column 17.
   */
  private DateFormat dateFormat = SimpleDateFormat.getDateInstance(java.text.DateFormat.SHORT);
  private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(java.text.DateFormat.SHORT);
  private DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT);
  /**
   * Holds the loaded tickets; getSelectedTickets reads its data list directly.
   */
  private Model model;
  private Show          show;
  
  public TicketsLogTable(Show show) {
    // Must be assigned before the Model is built, because the Model's loader thread reads show to
    // pick the query and the show ID.
    this.show = show;
    model = new Model();
    setModel(model);
    // Column indexes here match the cases in Model.getValueAt. Columns 5 to 7 are the seller and
    // sale date and time, and columns 8 to 10 are the annuller and annulment date and time.
    configureColumn(0, "Rad", 40);
    configureColumn(1, "Sete", 40);
    configureColumn(2, "Seksjon", 60);
    configureColumn(3, "Kat", 70);
    configureColumn(4, "Pris", 40);
    configureColumn(5, "Av", 50);
    configureColumn(6, "Dato", 50);
    configureColumn(7, "Kl", 35);
    configureColumn(8, "Av", 50);
    configureColumn(9, "Dato", 50);
    configureColumn(10, "Kl", 35);
    configureColumn(11, "Billett ID", 65);
    configureColumn(12, "", 10);
    configureColumn(13, "Kort", 100);
    configureColumn(14, "Res", 40);
    configureColumn(15, "", 10);
    configureColumn(16, "epost", 100);
    configureColumn(17, "Brukt", 85);
  }
  
  /**
   * Selected rows are view indexes, which sorting or searching can reorder, so getOrigRow turns
   * each into a model index before it is looked up in model.data. With no selection the list is
   * empty.
   */
  public List<Ticket> getSelectedTickets() {
    ArrayList<Ticket> selected = new ArrayList<>();
    int[] rows = getSelectedRows();
    for (int i=0; i<rows.length; i++) {
      int row = rows[i];
      selected.add(model.data.get(getOrigRow(row)));
    }
    return selected;
  }
  
  public void refresh() {
    // The reload runs on a new thread so the GUI does not wait on the database; a failure is shown
    // with GuiUtil.showError from that thread.
    new Thread(new Runnable() {
      public void run() {
        try {
          DatabaseWatcher.getInstance().reload(model);
        }
        catch (DatabaseException e) {
          GuiUtil.showError(e);
        }
      }
    }).start();
  }
  
  public void release() {
    DatabaseWatcher.getInstance().release(model);
  }
  
  public List<TicketVar> getSelectedTicketVars() throws DatabaseException {
    ArrayList<TicketVar> ticketVars = new ArrayList<>();
    List<Ticket>         tickets = getSelectedTickets();
    // Builds an SQL IN list from the ticket IDs; for example, IDs 5, 8 and 13 give "(5,8,13)". The
    // size check avoids sending an empty "()", so with no selection an empty list is returned.
    if (tickets.size() > 0) {
      StringBuffer buf = new StringBuffer("(");
      for (int i=0; i<tickets.size(); i++) {
        Ticket ticket = tickets.get(i);
        buf.append(ticket.getID());
        // Adds a comma only between IDs, never after the last one.
        if (i < tickets.size()-1) buf.append(",");
      }
      buf.append(")");
      // No container is passed here, unlike the loads in Model, so these records are not tied to
      // the table model.
      ticketVars.addAll(DataObject.load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_tickets.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, purchase_item.purchase_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id left join purchase_item on ixshow_tickets.purchase_item_id = purchase_item.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  and ixshow_tickets.id in " + buf.toString()));
    }
    return ticketVars;
  }
  
  private class Model extends AbstractTableModel implements DataObjectContainer {
    /**
     * Empty until the loader thread's result is added on the event thread; after that,
     * objectsChanged updates rows in place.
     */
    private ArrayList<Ticket> data = new ArrayList<Ticket>();

    public Model() {
      new Thread(new Runnable() {
        public void run() {
          try {
            final List<Ticket> tickets = new ArrayList<Ticket>();
            // Picks one of two queries. The first joins through ebreceipt and fills the columns it
            // lacks with constants (seat_id -1, null status and users) so Ticket sees the same
            // column names. The second joins seat, seat group, users, reservation and the
            // annulling ticket (i2, via ref_id), keeps only rows with antall > 0, and sorts by
            // seat, then newest sale first.
            if (show.isDxCustomer())
              tickets.addAll(DataObject.load(Ticket.class, Model.this, "select ixshow.sal, ixshow.tittel, ixshow.heading as partner, ixshow_tickets.seat as sete , -1 as seat_id,'Sete' as sdesc, null as status, 0 as salversjon_id, concat('Rad ', ebreceipt.rad) as gruppe, null as user, null as annulled_by, ixshow_tickets.date_time_sold as solgt, ixshow.dato as dato, null as res_nr, ixshow.kl as kl,  ebreceipt.id as ebreceiptid, ixshow_tickets.antall as antall,ixshow_prices.text as kategori,\n" +
                                                                "ixshow_tickets.times_printed as times_printed, ixshow_tickets.price, ixshow_tickets.id, ixshow_tickets.ticket_id as bid, ixshow_tickets.c_no as cc, ebreceipt.mailadr as epost, ixshow_tickets.used as used, ixshow_tickets.used_by as used_by, ixshow_tickets.used_date_time as used_date_time, null as annulled_date_time \n" +
                                                                "from ixshow, ixshow_tickets, ixshow_prices, ebreceipt\n" +
                                                                "where ixshow.arr_nr = ebreceipt.arr_nr and ixshow.p_id = ebreceipt.partner_id and ebreceipt.id = ixshow_tickets.ebreceipt_id and ixshow_tickets.p_id = ixshow_prices.partner_id and ixshow_prices.arr_nr_dx = ixshow.arr_nr and ixshow_tickets.stdprice_id = ixshow_prices.stdprice_id and ixshow.frs_id = ? order by ixshow_tickets.date_time_sold desc", show.getShowID()));
            else
              tickets.addAll(DataObject.load(Ticket.class, Model.this, "select ixshow.sal as sal, ixshow.tittel as tittel, ixshow.heading as partner, Sete.number as sete, Sete.id as seat_id, Sete.description as sdesc, i1.status, ixshow.salversjon_id, Seatgroup.name as gruppe, if(dxweb_user_1.id is null, ixusers.username, concat(dxweb_user_1.firstname, ' ', dxweb_user_1.lastname)) as user, if(dxweb_user_2.id is null, ixusers2.username, concat(dxweb_user_2.firstname, ' ', dxweb_user_2.lastname)) as annulled_by, i1.date_time_sold as solgt, ixshow.dato as dato, reservasjon.res_nr, ixshow.kl as kl, ebreceipt.id as ebreceiptid, i1.antall as antall, ixshow_prices.text as kategori, i1.times_printed as times_printed, i1.price, i1.id, i1.ticket_id as bid, i1.c_no as cc, ebreceipt.mailadr as epost, i1.used as used, i1.used_date_time as used_date_time, i2.date_time_sold as annulled_date_time, i1.used_by as used_by, i1.person_id from (((((((ixshow_tickets i1 left join ebreceipt on i1.ebreceipt_id = ebreceipt.id) left join ixusers on i1.user_id = ixusers.user_id) left join Sete on i1.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join ixshow_tickets i2 on i1.ref_id = i2.id) left join ixusers as ixusers2 on i2.user_id = ixusers2.user_id) left join reservasjon_detaljer on i1.reservasjon_detail_id = reservasjon_detaljer.id) left join reservasjon on reservasjon_detaljer.reservasjon_id = reservasjon.id left join dxweb.user dxweb_user_1 on i1.user_id = dxweb_user_1.id left join dxweb.user dxweb_user_2 on i2.user_id = dxweb_user_2.id, ixshow, ixshow_prices where i1.show_id = ixshow.frs_id and i1.price_id = ixshow_prices.price_id and i1.antall > 0 and ixshow.frs_id = ? order by Sete.id, i1.date_time_sold desc", show.getShowID()));
            
            // Rows are added on the event thread because Swing reads the model there. Since data
            // was empty before, the inserted range 0 to size-1 covers every row.
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                data.addAll(tickets);
                fireTableRowsInserted(0, data.size()-1);
              }
            });
          }
          catch (DatabaseException e) {
            GuiUtil.showError(e);
          }
        }
      }).start();
    }

    public int getRowCount() {
      return data.size();
    }

    public int getColumnCount() {
      // Must stay equal to the 18 columns configured in the table constructor.
      return 18;
    }
    
    /**
     * Looks up the seat, its section and the section's hall version in the shared
     * SectionInternalModel. A negative seat ID, such as the -1 from the first load query, skips
     * the lookup and returns "".
     */
    public String getSection(Ticket ticket) {
      long seatID = ticket.getSeatID();
      if (seatID >= 0) {
        SectionInternalModel internalModel = SectionInternalModel.getInstance();
        Seat            seat = internalModel.getSeat(seatID);
        Section         section = internalModel.getSection(seat.getSectionID());
        SalVersjon      versjon = internalModel.getSalVersjon(section.getSalVersionID());
        // Only show the section name when the hall version has more than one section
        if (internalModel.getSections(versjon).size() > 1) return section.getDescription();
      }
      return "";
    }
    
    public Object getValueAt(int rowIndex, int columnIndex) {
      Ticket ticket = data.get(rowIndex);
      // Read once because columns 12 and 13 both test it.
      String cc = ticket.getCc();
      switch (columnIndex) {
        case 0:
          return ticket.getRad();
        case 1:
          return ticket.getSete();
        case 2:
          return getSection(ticket);
        case 3:
          return ticket.getKategori();
        case 4:
          return ticket.getPrice();
        case 5:
          return ticket.getUser();
        case 6:
          return dateFormat.format(ticket.getSolgt());
        case 7:
          return timeFormat.format(ticket.getSolgt());
        case 8:
          String by = ticket.getAnnulledBy();
          // A null or empty annuller name shows as blank.
          return by != null && by.length() != 0 ? by : "";
        case 9:
          Date dateTime = ticket.getAnnuledDateTime();
          return dateTime == null ? "" : dateFormat.format(dateTime);
        case 10:
          Date annulledTime = ticket.getAnnuledDateTime();
          return annulledTime == null ? "" : timeFormat.format(annulledTime);
        case 11:
          return String.valueOf(ticket.getBID());
        case 12:
          // Shows the flag "E" whenever a card number is present.
          return cc != null && cc.length() != 0 ? "E" : "";
        case 13:
          return cc != null && cc.length() != 0 ? cc : "";
        case 14:
          return ticket.getResNr();
        case 15:
          int timesPrinted = ticket.getTimesPrinted();
          // Returns an Integer or a String, so a count of 0 shows as blank while 2 shows as 2.
          return timesPrinted > 0 ? timesPrinted : "";
        case 16:
          return ticket.getEpost();
        // Covers column 17, the use date and time, and any index above it.
        default:
          Date used = ticket.getUsedDateTime();
          return used == null ? "" : dateTimeFormat.format(used);
      }
    }

    /**
     * Removed objects are ignored; only changes are applied to the table.
     */
    public void objectsRemoved(List<DataObject> objects) {
    }

    /**
     * Added objects are ignored as well, so rows appear only from the initial load.
     */
    public void objectsAdded(List<DataObject> objects) {
    }

    public void objectsChanged(List<DataObject> objects) {
      // Assumes each changed ticket is already in data: indexOf finds it by equality, update
      // copies the new values into the existing object, and only that row is repainted.
      for (int i=0; i<objects.size(); i++) {
        Ticket ticket = (Ticket)objects.get(i);
        int row = data.indexOf(ticket);
        data.get(row).update(ticket);
        fireTableRowsUpdated(row, row);
      }
    }
  }
}
