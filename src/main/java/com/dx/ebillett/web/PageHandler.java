package com.dx.ebillett.web;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * /ebs: the ticket checks of the scanners; action=verify (showid, bid) or action=checkin (showid),
 * answered as one line of text from TicketChecker.
 */
public class PageHandler extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String action = req.getParameter("action");
		String answer;
		// The constant goes first, so a missing action gets the unknown-action answer.
		if ("verify".equals(action)) {
			answer = TicketChecker.verify(req);
		} else if ("checkin".equals(action)) {
			answer = TicketChecker.checkin(req);
		} else {
			answer = "NOK: Ukjent handling";
		}
		// The scanners read a single plain-text line starting with OK: or NOK:.
		resp.setContentType("text/plain; charset=UTF-8");
		resp.getWriter().println(answer);
	}
}
