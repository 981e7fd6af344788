package com.dx.ebillett.server;

import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.TicketVar;

import java.util.List;

// Refunds web-shop purchases to the buyer's card; served on the server over /rmi.
public interface RemoteRefund {

	/**
	 * Refunds every active ticket on the web receipt.
	 */
	void refund(Ebreceipt ebreceipt, long mappingAgentId, long cashRegisterNumber) throws Exception;

	/**
	 * All tickets must belong to one web receipt.
	 */
	void refund(List<TicketVar> ticketVars, long mappingAgentId, long cashRegisterNumber) throws Exception;
}
