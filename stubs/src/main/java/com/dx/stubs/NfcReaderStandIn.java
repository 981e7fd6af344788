package com.dx.stubs;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardNotPresentException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactorySpi;

/**
 * Stand-in for the NFC card reader (a PC/SC reader such as the ACR122 that com.dx.nfc.Reader
 * reaches through javax.smartcardio). It is a smartcardio provider with one reader: a card lies on
 * it while the file named by the system property nfc-card (default nfc-card.txt in the working
 * directory) exists, and the card's user memory (from page 4) holds the bytes of that file, e.g.
 * "1001,1002". Start a program on it with:
 *   java -cp ... com.dx.stubs.NfcReaderStandIn com.dx.ebillett.EgaveBillett [args]
 */
public class NfcReaderStandIn extends Provider {

	private static final String TYPE = "NfcReaderStandIn";
	private static final int USER_MEMORY = 144;

	public NfcReaderStandIn() {
		super(TYPE, "1.0", "Stand-in NFC reader");
		put("TerminalFactory." + TYPE, Factory.class.getName());
	}

	/** Makes the stand-in the default smartcardio reader, then runs the main of the class named first. */
	public static void main(String[] args) throws Exception {
		install();
		Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
	}

	/** Must run before javax.smartcardio.TerminalFactory is first used. */
	public static void install() {
		Security.insertProviderAt(new NfcReaderStandIn(), 1);
		System.setProperty("javax.smartcardio.TerminalFactory.DefaultType", TYPE);
	}

	public static class Factory extends TerminalFactorySpi {
		private final CardTerminals terminals = new Terminals();

		public Factory(Object params) {
		}

		protected CardTerminals engineTerminals() {
			return terminals;
		}
	}

	static class Terminals extends CardTerminals {
		private final Terminal terminal = new Terminal();

		public List<CardTerminal> list(State state) {
			boolean present = terminal.isCardPresent();
			if (state == State.ALL || (state == State.CARD_PRESENT) == present) {
				return Collections.<CardTerminal>singletonList(terminal);
			}
			return Collections.<CardTerminal>emptyList();
		}

		public boolean waitForChange(long timeout) throws CardException {
			return terminal.waitFor(!terminal.isCardPresent(), timeout);
		}
	}

	static class Terminal extends CardTerminal {
		private final File file = new File(System.getProperty("nfc-card", "nfc-card.txt"));

		public String getName() {
			return "Stand-in NFC reader";
		}

		public Card connect(String protocol) throws CardException {
			if (!isCardPresent()) {
				throw new CardNotPresentException("Ingen kort på leseren");
			}
			try {
				return new StandInCard(Files.readAllBytes(file.toPath()));
			} catch (Exception e) {
				throw new CardException("Kunne ikke lese kortet", e);
			}
		}

		public boolean isCardPresent() {
			return file.exists();
		}

		public boolean waitForCardPresent(long timeout) throws CardException {
			return waitFor(true, timeout);
		}

		public boolean waitForCardAbsent(long timeout) throws CardException {
			return waitFor(false, timeout);
		}

		// polls the file until the card is (or is not) there; timeout 0 waits for ever
		boolean waitFor(boolean present, long timeout) throws CardException {
			long end = System.currentTimeMillis() + timeout;
			while (isCardPresent() != present) {
				if (timeout > 0 && System.currentTimeMillis() >= end) {
					return false;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					throw new CardException(e);
				}
			}
			return true;
		}
	}

	static class StandInCard extends Card {
		private final byte[] memory = new byte[USER_MEMORY];

		StandInCard(byte[] content) {
			System.arraycopy(content, 0, memory, 0, Math.min(content.length, USER_MEMORY));
		}

		public ATR getATR() {
			return new ATR(new byte[] { 0x3B, 0x00 });
		}

		public String getProtocol() {
			return "T=1";
		}

		public CardChannel getBasicChannel() {
			return new Channel(this);
		}

		public CardChannel openLogicalChannel() throws CardException {
			throw new CardException("Ikke støttet");
		}

		/**
		 * Nothing is locked here. In javax.smartcardio, beginExclusive keeps other applications
		 * off the card until endExclusive.
		 */
		public void beginExclusive() {
		}

		public void endExclusive() {
		}

		public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
			throw new CardException("Ikke støttet");
		}

		/**
		 * reset is ignored and the card stays usable. In javax.smartcardio, a disconnected Card
		 * throws IllegalStateException on further use.
		 */
		public void disconnect(boolean reset) {
		}
	}

	static class Channel extends CardChannel {
		private final StandInCard card;

		Channel(StandInCard card) {
			this.card = card;
		}

		public Card getCard() {
			return card;
		}

		public int getChannelNumber() {
			return 0;
		}

		// answers READ BINARY (FF B0 00 page length) from the user memory, which starts at page 4
		public ResponseAPDU transmit(CommandAPDU command) {
			int offset = (command.getP2() - 4) * 4;
			if (command.getCLA() != 0xFF || command.getINS() != 0xB0 || offset < 0 || offset >= USER_MEMORY) {
				return new ResponseAPDU(new byte[] { 0x6A, (byte) 0x82 });
			}
			byte[] response = new byte[command.getNe() + 2];
			System.arraycopy(card.memory, offset, response, 0, Math.min(command.getNe(), USER_MEMORY - offset));
			response[response.length - 2] = (byte) 0x90;
			return new ResponseAPDU(response);
		}

		public int transmit(ByteBuffer command, ByteBuffer response) throws CardException {
			byte[] bytes = new byte[command.remaining()];
			command.get(bytes);
			byte[] answer = transmit(new CommandAPDU(bytes)).getBytes();
			response.put(answer);
			return answer.length;
		}

		public void close() {
		}
	}
}
