/*
 * A frame that shows the result of any parameterised SQL query as a read-only, sortable table. The
 * query runs on a background thread that turns each row into a Vector, formatting date values as
 * text. The finished data is handed to the model on the Swing event thread, and the result set is
 * released afterwards.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.Database;
import com.dx.ebillett.gui.DXInternalFrame;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

// Window listing the rows of a query; the column labels of the query are the table's headings.
public class TableBrowser extends DXInternalFrame {
	/**
	 * An anonymous model that refuses every cell edit, which keeps the browser read-only.
	 */
	private DefaultTableModel model = new DefaultTableModel() {
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	public TableBrowser(String title, final String sql, final Object... args) {
		super(title);
		setSize(700, 450);
		JTable table = new JTable(model);
		table.setAutoCreateRowSorter(true);
		getContentPane().add(new JScrollPane(table));
		// The constructor returns right away with an empty table; the columns and rows appear once
		// the thread has finished.
		new Thread(new Runnable() {
			public void run() {
				ResultSet result = null;
				try {
					result = Database.query(sql, args);
					ResultSetMetaData meta = result.getMetaData();
					final Vector<String> columns = new Vector<String>();
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						columns.add(meta.getColumnLabel(i));
					}
					final Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
					while (result.next()) {
						Vector<Object> row = new Vector<Object>();
						for (int i = 1; i <= columns.size(); i++) {
							Object value = result.getObject(i);
							// Timestamp is tested first because it extends java.util.Date.
							// Timestamps show date and time, while any other Date, such as
							// java.sql.Date, shows the date only.
							row.add(value instanceof java.sql.Timestamp ? new SimpleDateFormat("dd.MM.yyyy HH:mm").format(value) : value instanceof java.util.Date ? new SimpleDateFormat("dd.MM.yyyy").format(value) : value);
						}
						rows.add(row);
					}
					// The model is filled in one step on the event thread, with columns taken from
					// the column labels, so any SQL alias becomes a heading.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							model.setDataVector(rows, columns);
						}
					});
				} catch (Exception e) {
					GuiUtil.showError(e);
				} finally {
					// Runs on success and on failure alike; result is still null if the query
					// itself threw.
					Database.release(result);
				}
			}
		}).start();
	}
}
