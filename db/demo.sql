-- Demo data: the plainest set the programs need to log in and work. Load after schema.sql.
-- Shows are dated relative to today, so the data stays current.
USE ebillett;

INSERT INTO ixpartner (partner_id, navn, billettreklame, epost, efestival) VALUES
	(1, 'Demo Kulturhus', 'Velkommen til Demo Kulturhus', 'post@kulturhus.example', 1);

INSERT INTO settlement_condition (partner_id, type, percentage, valid_from) VALUES
	(1, 'culture', 3, NOW() - INTERVAL 1 YEAR);

-- Login users. niva 1 = back office (Backend), 9 = sales client only.
-- Passwords are plain text here for the demo: the login gateway stand-in compares ixusers.password as is.
INSERT INTO ixusers (user_id, p_id, username, password, navn, niva, location_pos) VALUES
	(1, 1, 'backend', 'backend', 'Berit Backoffice', 1, 1),
	(2, 1, 'salg', 'salg', 'Sverre Salg', 9, 1);

INSERT INTO dxweb.user (id, firstname, lastname) VALUES
	(100, 'Nina', 'Nettkunde');

-- Cash register 1 (the "kasse" setting of a client) and a credit customer
INSERT INTO kasse (id, partner_id, kasse_nr, navn) VALUES (1, 1, 1, 'Kasse 1');
INSERT INTO kunde (id, partner_id, navn, epost) VALUES (1, 1, 'Kommunen kultur', 'kultur@kommune.example');

-- Hall "Store sal": one version, one section, two rows of five seats
INSERT INTO Sal (id, navn) VALUES (1, 'Store sal');
INSERT INTO salversjon (id, sal_id, beskrivelse) VALUES (1, 1, 'Standard');
INSERT INTO Seksjon (id, sal_versjon_id, description) VALUES (1, 1, 'Parkett');
INSERT INTO Seatgroup (id, seksjon_id, name) VALUES (1, 1, 'Rad 1'), (2, 1, 'Rad 2');
INSERT INTO Sete (id, seksjon_id, group_id, number, description, x, y) VALUES
	(1, 1, 1, 1, 'Sete', 0, 0), (2, 1, 1, 2, 'Sete', 1, 0), (3, 1, 1, 3, 'Sete', 2, 0),
	(4, 1, 1, 4, 'Sete', 3, 0), (5, 1, 1, 5, 'Sete', 4, 0),
	(6, 1, 2, 1, 'Sete', 0, 1), (7, 1, 2, 2, 'Sete', 1, 1), (8, 1, 2, 3, 'Sete', 2, 1),
	(9, 1, 2, 4, 'Sete', 3, 1), (10, 1, 2, 5, 'Sete', 4, 1);

-- Shows: 1 seated, 2 unseated, 3 with registration, 4 holds the gift cards
INSERT INTO ixshow (frs_id, p_id, tittel, heading, sal, salversjon_id, dato, kl, ferdig_dato, ferdig_kl, registrering, person_kategori_id) VALUES
	(1, 1, 'Vårkonsert', 'Demo Kulturhus', 'Store sal', 1, CURDATE() + INTERVAL 7 DAY, '19:00', CURDATE() + INTERVAL 7 DAY, '21:00', 0, NULL),
	(2, 1, 'Jazz i foajeen', 'Demo Kulturhus', 'Foajeen', NULL, CURDATE() + INTERVAL 14 DAY, '20:00', CURDATE() + INTERVAL 14 DAY, '22:30', 0, NULL),
	(3, 1, 'Toppturen', 'Demo Kulturhus', 'Fjellet', NULL, CURDATE() + INTERVAL 21 DAY, '09:00', CURDATE() + INTERVAL 21 DAY, '16:00', 1, 1),
	(4, 1, 'Gavebillett', 'Demo Kulturhus', NULL, NULL, CURDATE() + INTERVAL 1 YEAR, '00:00', CURDATE() + INTERVAL 1 YEAR, '23:59', 0, NULL);

INSERT INTO ixshow_sale (ixshow_id, info_bsalg, totalt_antall, solgt_antall, reservasjoner, max_reservasjoner) VALUES
	(1, 'Dørene åpner 18:30', 10, 0, 1, 4),
	(2, 'Fri plassering', 100, 2, 0, 0),
	(3, 'Oppmøte ved parkeringsplassen', 50, 1, 0, 0),
	(4, 'Gjelder alle forestillinger', 1000, 2, 0, 0);

INSERT INTO ixshow_prices (price_id, frs_id, partner_id, stdprice_id, text, price, mva_tekst, mva_belop, mva_sats) VALUES
	(1, 1, 1, 1, 'Ordinær', 300, 'Fritatt mva', 0, 0),
	(2, 1, 1, 2, 'Honnør', 200, 'Fritatt mva', 0, 0),
	(3, 2, 1, 1, 'Ordinær', 150, 'Fritatt mva', 0, 0),
	(4, 3, 1, 3, 'Påmelding', 250, 'Fritatt mva', 0, 0),
	(5, 4, 1, 4, 'Gavekort', 500, 'Fritatt mva', 0, 0);

-- Registration: the activity of show 3 and one registered person (category 1)
INSERT INTO aktivitet (id, partner_id, frs_id, type, navn) VALUES (1, 1, 3, 'topptur', 'Toppturen');
INSERT INTO person (id, partner_id, kategori_id, fornavn, etternavn, adresse1, postnr, fodselsdato, mobil, epost) VALUES
	(1, 1, 1, 'Ola', 'Nordmann', 'Storgata 1', '0155', '1980-05-17', '99999999', 'ola@example.com');

-- A paid web-shop purchase (card 4444 33.. .... 221111) of one ticket to show 2; its receipt is the one
-- RemoteRefundImpl.main refunds, and it can be refunded from the sales client's receipt search
INSERT INTO purchase (id, partner_id, created) VALUES (1, 1, NOW() - INTERVAL 1 DAY);
INSERT INTO purchase_item (id, purchase_id, show_id, count, item_price) VALUES (1, 1, 2, 1, 15000);
INSERT INTO eb_transaksjoner (id, partner_id, belop, purchase_id, dato) VALUES (1, 1, 150, 1, NOW() - INTERVAL 1 DAY);
INSERT INTO ebreceipt (id, partner_id, frs_id, t_status, dato, fdato, ftidspunkt, tittel, forestilling, antall, totam, c_no, mailadr, ssid) VALUES
	(4015590, 1, 2, 23, NOW() - INTERVAL 1 DAY, CURDATE() + INTERVAL 14 DAY, '20:00', 'Jazz i foajeen', 'Jazz i foajeen', 1, 150, '444433...221111', 'nina@example.com', 'demo-ssid-1');

-- The gift cards' cash sale, and Ola Nordmann's registration for show 3
INSERT INTO purchase (id, partner_id, created) VALUES (3, 1, NOW()), (4, 1, NOW());
INSERT INTO purchase_item (id, purchase_id, show_id, count, text, item_price, price_category_id) VALUES
	(3, 3, 4, 2, 'Gavekort', 50000, 4), (4, 4, 3, 1, 'Påmelding', 25000, 3);

-- Tickets: the web ticket, two gift cards (scan their ticket_id in eGavebillett; expire in a year) and the
-- registration (scan 573 at the topptur start, then at Mål)
INSERT INTO ixshow_tickets (id, p_id, show_id, antall, price_id, stdprice_id, price, total_amount, user_id, kasse_nr, by_partner_id, date_time_sold, pay_way, c_no, ticket_id, ebreceipt_id, transaksjons_id, purchase_item_id, dato_utgaar) VALUES
	(1, 1, 2, 1, 3, 1, 150, 150, 100, NULL, 1, NOW() - INTERVAL 1 DAY, 'C', '444433...221111', 142, 4015590, 1, 1, NULL),
	(2, 1, 4, 1, 5, 4, 500, 500, 1, 1, 1, NOW(), 'K', NULL, 257, NULL, NULL, 3, CURDATE() + INTERVAL 1 YEAR),
	(3, 1, 4, 1, 5, 4, 500, 500, 1, 1, 1, NOW(), 'K', NULL, 361, NULL, NULL, 3, CURDATE() + INTERVAL 1 YEAR);
INSERT INTO ixshow_tickets (id, p_id, show_id, antall, price_id, stdprice_id, price, total_amount, user_id, kasse_nr, by_partner_id, date_time_sold, pay_way, ticket_id, purchase_item_id, person_id, deltaker_navn, deltaker_telefon, deltaker_epost) VALUES
	(5, 1, 3, 1, 4, 3, 250, 250, 1, 1, 1, NOW(), 'K', 573, 4, 1, 'Ola Nordmann', '99999999', 'ola@example.com');

-- The pick-up kiosk (Hentomat) serves the web shop's partners 96 and 99: a paid receipt of partner 96 on the
-- same card, with one ticket to show 2 (swipe 4444330000221111 in Hentomat)
INSERT INTO ebreceipt (id, partner_id, frs_id, t_status, dato, fdato, ftidspunkt, tittel, forestilling, antall, totam, c_no, mailadr, ssid) VALUES
	(4015591, 96, 2, 23, NOW(), CURDATE() + INTERVAL 14 DAY, '20:00', 'Jazz i foajeen', 'Jazz i foajeen', 1, 150, '444433...221111', 'nina@example.com', 'demo-ssid-2');
INSERT INTO purchase (id, partner_id, created) VALUES (2, 1, NOW());
INSERT INTO purchase_item (id, purchase_id, show_id, count, item_price) VALUES (2, 2, 2, 1, 15000);
INSERT INTO ixshow_tickets (id, p_id, show_id, antall, price_id, stdprice_id, price, total_amount, user_id, by_partner_id, date_time_sold, pay_way, c_no, ticket_id, ebreceipt_id, purchase_item_id) VALUES
	(4, 1, 2, 1, 3, 1, 150, 150, 100, 96, NOW(), 'C', '444433...221111', 451, 4015591, 2);

-- The festival assignment the transport window opens
INSERT INTO ordre (id, partner_id, navn, fra_dato, til_dato) VALUES (1, 1, 'Sommerfestivalen', CURDATE(), CURDATE() + INTERVAL 3 DAY);
