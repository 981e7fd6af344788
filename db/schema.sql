-- eBillett database: the tables and columns the programs' SQL uses (MySQL dialect, loads into MariaDB).
-- Load: mysql -u root < db/schema.sql && mysql -u root < db/demo.sql
-- Two schemas: ebillett (everything) and dxweb (web-shop users, read by the ticket logs).
-- Column names the joins read unqualified must stay in one table of the join (status, used_date_time, ebreceipt_id, ...).

DROP DATABASE IF EXISTS dxweb;
CREATE DATABASE dxweb DEFAULT CHARACTER SET utf8mb4;
DROP DATABASE IF EXISTS ebillett;
CREATE DATABASE ebillett DEFAULT CHARACTER SET utf8mb4;

-- The user the programs log in as (the login gateway hands it out in database.connection_string)
CREATE USER IF NOT EXISTS 'ebillett'@'localhost' IDENTIFIED BY 'ebillett';
CREATE USER IF NOT EXISTS 'ebillett'@'127.0.0.1' IDENTIFIED BY 'ebillett';
GRANT ALL PRIVILEGES ON ebillett.* TO 'ebillett'@'localhost';
GRANT ALL PRIVILEGES ON ebillett.* TO 'ebillett'@'127.0.0.1';
GRANT ALL PRIVILEGES ON dxweb.* TO 'ebillett'@'localhost';
GRANT ALL PRIVILEGES ON dxweb.* TO 'ebillett'@'127.0.0.1';

USE dxweb;

-- Users of the web shop; a ticket's user_id may point here instead of ixusers
CREATE TABLE user (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	firstname VARCHAR(100) NULL,
	lastname VARCHAR(100) NULL
);

USE ebillett;

-- Partners (venues / organisers)
CREATE TABLE ixpartner (
	partner_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	navn VARCHAR(200) NOT NULL DEFAULT '',
	billettreklame VARCHAR(500) NULL,
	epost VARCHAR(200) NULL,
	passord VARCHAR(100) NULL,
	efestival TINYINT(1) NOT NULL DEFAULT 0
);

-- Users of the Swing programs. niva: authorization level (1 = back office, 9 = sales client).
-- password is checked by the login gateway (stand-in: plain text).
CREATE TABLE ixusers (
	user_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	p_id BIGINT NOT NULL DEFAULT 0,
	username VARCHAR(100) NOT NULL,
	password VARCHAR(200) NULL,
	navn VARCHAR(200) NULL,
	niva INT NOT NULL DEFAULT 9,
	location_pos BIGINT NOT NULL DEFAULT 0,
	inaktiv TINYINT(1) NULL,
	UNIQUE KEY (username)
);

CREATE TABLE user_login_log (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	p_id BIGINT NULL,
	user_id BIGINT NULL,
	username VARCHAR(100) NULL,
	ip_adress VARCHAR(100) NULL,
	dato DATE NULL,
	tid TIME NULL,
	status VARCHAR(20) NULL,
	applikasjon_beskrivelse VARCHAR(200) NULL
);

-- Settlement terms of a partner; percentage is the fee
CREATE TABLE settlement_condition (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	partner_id BIGINT NOT NULL,
	type VARCHAR(40) NOT NULL DEFAULT 'culture',
	percentage DOUBLE NOT NULL DEFAULT 0,
	valid_from DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- Settings of a partner, name/value
CREATE TABLE setup (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	partner_id BIGINT NOT NULL,
	navn VARCHAR(100) NOT NULL,
	verdi VARCHAR(500) NULL
);

-- Cash registers of a partner
CREATE TABLE kasse (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	partner_id BIGINT NOT NULL,
	kasse_nr BIGINT NOT NULL,
	navn VARCHAR(100) NULL
);

-- Credit customers of a partner (tickets sold on credit carry kunde_id)
CREATE TABLE kunde (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	partner_id BIGINT NOT NULL,
	navn VARCHAR(200) NOT NULL DEFAULT '',
	epost VARCHAR(200) NULL,
	telefon VARCHAR(50) NULL
);

-- Halls, their versions (layouts), sections, seat groups (rows) and seats
CREATE TABLE Sal (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	navn VARCHAR(200) NOT NULL DEFAULT ''
);

CREATE TABLE salversjon (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	sal_id BIGINT NOT NULL,
	beskrivelse VARCHAR(200) NULL
);

CREATE TABLE Seksjon (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	sal_versjon_id BIGINT NOT NULL,
	description VARCHAR(200) NULL
);

CREATE TABLE Seatgroup (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	seksjon_id BIGINT NOT NULL,
	name VARCHAR(100) NULL
);

CREATE TABLE Sete (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	seksjon_id BIGINT NOT NULL,
	group_id BIGINT NOT NULL,
	number INT NOT NULL DEFAULT 0,
	description VARCHAR(100) NULL,
	x INT NOT NULL DEFAULT 0,
	y INT NOT NULL DEFAULT 0
);

-- Shows. arr_nr > 0: a show of the DX web shop (tickets found through ebreceipt).
-- salversjon_id NULL: unseated show. registrering: participants are registered (person).
CREATE TABLE ixshow (
	frs_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	p_id BIGINT NOT NULL,
	arr_nr BIGINT NOT NULL DEFAULT 0,
	tittel VARCHAR(200) NOT NULL DEFAULT '',
	heading VARCHAR(200) NULL,
	sal VARCHAR(200) NULL,
	salversjon_id BIGINT NULL,
	dato DATE NULL,
	kl TIME NULL,
	ferdig_dato DATE NULL,
	ferdig_kl TIME NULL,
	registrering TINYINT(1) NOT NULL DEFAULT 0,
	person_kategori_id BIGINT NULL
);

-- Sale figures of a show (one row per show)
CREATE TABLE ixshow_sale (
	ixshow_id BIGINT PRIMARY KEY,
	info_bsalg VARCHAR(500) NULL,
	totalt_antall INT NOT NULL DEFAULT 0,
	solgt_antall INT NOT NULL DEFAULT 0,
	reservert_antall INT NOT NULL DEFAULT 0,
	reservasjoner TINYINT(1) NOT NULL DEFAULT 0,
	max_reservasjoner INT NOT NULL DEFAULT 0
);

-- Price categories of a show
CREATE TABLE ixshow_prices (
	price_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	frs_id BIGINT NOT NULL,
	partner_id BIGINT NOT NULL,
	arr_nr_dx BIGINT NOT NULL DEFAULT 0,
	stdprice_id BIGINT NOT NULL DEFAULT 0,
	text VARCHAR(200) NOT NULL DEFAULT '',
	price DECIMAL(10,2) NOT NULL DEFAULT 0,
	minimum INT NOT NULL DEFAULT 0,
	mva_tekst VARCHAR(100) NULL,
	mva_belop INT NOT NULL DEFAULT 0,
	mva_sats INT NOT NULL DEFAULT 0
);

CREATE TABLE ixshow_konfigurasjon_verdier (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	partner_id BIGINT NOT NULL,
	arr_nr BIGINT NOT NULL,
	ixshow_konfigurasjon_id VARCHAR(100) NOT NULL,
	verdi VARCHAR(200) NULL
);

-- State of each seat per show (status: SoldSeat.mapStatus)
CREATE TABLE sete_salg (
	show_id BIGINT NOT NULL,
	sete_id BIGINT NOT NULL,
	status INT NOT NULL DEFAULT 0,
	user_id BIGINT NULL,
	tidspunkt DATETIME NULL,
	PRIMARY KEY (show_id, sete_id)
);

-- History of seat state changes
CREATE TABLE sete_log (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	show_id BIGINT NOT NULL,
	sete_id BIGINT NOT NULL,
	status INT NOT NULL DEFAULT 0,
	user_id BIGINT NULL,
	username VARCHAR(100) NULL,
	tidspunkt DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY (show_id, sete_id)
);

-- Tickets. status 'A' = annulled; ticket_id is the number printed/scanned; gift cards carry dato_utgaar.
CREATE TABLE ixshow_tickets (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	p_id BIGINT NOT NULL,
	show_id BIGINT NOT NULL,
	antall INT NOT NULL DEFAULT 1,
	price_id BIGINT NOT NULL DEFAULT 0,
	stdprice_id BIGINT NOT NULL DEFAULT 0,
	price DECIMAL(10,2) NOT NULL DEFAULT 0,
	total_amount DECIMAL(10,2) NOT NULL DEFAULT 0,
	user_id BIGINT NULL,
	kasse_nr BIGINT NULL,
	by_partner_id BIGINT NULL,
	location_pos BIGINT NULL,
	date_time_sold DATETIME NULL,
	sete_id BIGINT NULL,
	status VARCHAR(2) NULL,
	pay_way VARCHAR(40) NULL,
	c_no VARCHAR(100) NULL,
	used TINYINT(1) NOT NULL DEFAULT 0,
	used_date_time DATETIME NULL,
	used_by BIGINT NULL,
	times_printed INT NOT NULL DEFAULT 0,
	ticket_id BIGINT NULL,
	ref_id BIGINT NULL,
	deltaker_navn VARCHAR(200) NULL,
	deltaker_telefon VARCHAR(50) NULL,
	deltaker_epost VARCHAR(200) NULL,
	reservasjon_detail_id BIGINT NULL,
	transaksjons_id BIGINT NULL,
	kunde_id BIGINT NULL,
	ebreceipt_id BIGINT NULL,
	person_id BIGINT NULL,
	leverandor_id BIGINT NULL,
	purchase_item_id BIGINT NULL,
	`row` VARCHAR(20) NULL,
	seat BIGINT NULL,
	dato_utgaar DATE NULL,
	KEY (show_id),
	KEY (ticket_id),
	KEY (ebreceipt_id)
);

-- Web-shop receipts (t_status 23 = paid)
CREATE TABLE ebreceipt (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	partner_id BIGINT NOT NULL DEFAULT 0,
	arr_nr BIGINT NOT NULL DEFAULT 0,
	frs_id BIGINT NULL,
	ref_id BIGINT NULL,
	t_status INT NOT NULL DEFAULT 0,
	dato DATETIME NULL,
	fdato DATE NULL,
	ftidspunkt TIME NULL,
	tittel VARCHAR(200) NULL,
	forestilling VARCHAR(200) NULL,
	antall INT NOT NULL DEFAULT 0,
	totam DECIMAL(10,2) NOT NULL DEFAULT 0,
	c_no VARCHAR(100) NULL,
	mailadr VARCHAR(200) NULL,
	mobil VARCHAR(50) NULL,
	rad VARCHAR(20) NULL,
	ssid VARCHAR(100) NULL,
	user_id BIGINT NULL
);

-- Messages from the payment providers about a receipt (Paynet and BBS)
CREATE TABLE paynet_log (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	ebreceipt_id BIGINT NOT NULL,
	tidspunkt DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
	status VARCHAR(40) NULL,
	melding TEXT NULL
);

CREATE TABLE bbs_log (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	ebreceipt_id BIGINT NOT NULL,
	tidspunkt DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
	status VARCHAR(40) NULL,
	melding TEXT NULL
);

-- Payment transactions
CREATE TABLE eb_transaksjoner (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	partner_id BIGINT NULL,
	ref_id BIGINT NULL,
	purchase_id BIGINT NULL,
	belop DECIMAL(10,2) NOT NULL DEFAULT 0,
	dato DATETIME NULL
);

-- Payments of a transaction, one row per payment method used
CREATE TABLE eb_betaling (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	transaksjons_id BIGINT NOT NULL,
	method VARCHAR(40) NULL,
	belop DECIMAL(10,2) NOT NULL DEFAULT 0,
	dato DATETIME NULL
);

CREATE TABLE purchase (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	partner_id BIGINT NULL,
	created DATETIME NULL
);

CREATE TABLE purchase_item (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	purchase_id BIGINT NOT NULL,
	show_id BIGINT NULL,
	count INT NOT NULL DEFAULT 0,
	text VARCHAR(200) NULL,
	item_price DECIMAL(10,2) NOT NULL DEFAULT 0,
	price_category_id BIGINT NULL
);

-- Reservations and their lines (one line per show/price/seat)
CREATE TABLE reservasjon (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	res_nr BIGINT NULL,
	partner_id BIGINT NULL,
	navn VARCHAR(200) NULL,
	telefon VARCHAR(50) NULL,
	utloper DATETIME NULL
);

CREATE TABLE reservasjon_detaljer (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	reservasjon_id BIGINT NOT NULL,
	show_id BIGINT NOT NULL,
	price_id BIGINT NOT NULL DEFAULT 0,
	seat_id BIGINT NULL,
	brukt DATETIME NULL,
	deleted DATETIME NULL,
	cleared TINYINT(1) NOT NULL DEFAULT 0,
	dropped TINYINT(1) NOT NULL DEFAULT 0
);

-- eFestival / registration: persons, activities and who takes part
CREATE TABLE person (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	partner_id BIGINT NOT NULL DEFAULT 0,
	kategori_id BIGINT NULL,
	fornavn VARCHAR(100) NULL,
	etternavn VARCHAR(100) NULL,
	adresse1 VARCHAR(200) NULL,
	adresse2 VARCHAR(200) NULL,
	postnr VARCHAR(10) NULL,
	fodselsdato DATE NULL,
	mobil VARCHAR(50) NULL,
	epost VARCHAR(200) NULL,
	status VARCHAR(20) NULL
);

CREATE TABLE aktivitet (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	partner_id BIGINT NOT NULL DEFAULT 0,
	frs_id BIGINT NULL,
	ordre_id BIGINT NULL,
	type VARCHAR(40) NULL,
	navn VARCHAR(200) NULL,
	beskrivelse TEXT NULL,
	tid_fra DATETIME NULL,
	tid_til DATETIME NULL,
	utfort TINYINT(1) NOT NULL DEFAULT 0
);

CREATE TABLE aktivitet_person (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	aktivitet_id BIGINT NOT NULL,
	funksjon_id BIGINT NULL,
	person_id BIGINT NOT NULL,
	tid_fra DATETIME NULL,
	tid_til DATETIME NULL
);

CREATE TABLE transport_transportmiddel_sjafor (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	aktivitet_id BIGINT NOT NULL,
	transportmiddel_id BIGINT NULL,
	person_id BIGINT NOT NULL DEFAULT 0
);

-- Vehicles (eFestival transport)
CREATE TABLE transportmiddel (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	partner_id BIGINT NOT NULL,
	navn VARCHAR(200) NOT NULL DEFAULT '',
	registrering VARCHAR(40) NULL,
	type VARCHAR(40) NULL,
	storrelse INT NOT NULL DEFAULT 0,
	beskrivelse TEXT NULL,
	sjafor_id BIGINT NULL
);

-- eFestival registers browsed in the back office
CREATE TABLE akkrediteringsgruppe (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	partner_id BIGINT NOT NULL,
	navn VARCHAR(200) NOT NULL DEFAULT ''
);

CREATE TABLE funksjon (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	partner_id BIGINT NOT NULL,
	navn VARCHAR(200) NOT NULL DEFAULT ''
);

CREATE TABLE ressurs (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	partner_id BIGINT NOT NULL,
	navn VARCHAR(200) NOT NULL DEFAULT ''
);

CREATE TABLE ressursgruppe (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	partner_id BIGINT NOT NULL,
	navn VARCHAR(200) NOT NULL DEFAULT ''
);

-- Suppliers (a ticket used at a supplier carries leverandor_id)
CREATE TABLE leverandor (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	partner_id BIGINT NOT NULL,
	navn VARCHAR(200) NOT NULL DEFAULT ''
);

-- Tenants who rent the halls (Backend: Vedlikehold > Leietakere)
CREATE TABLE leietaker (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	partner_id BIGINT NOT NULL,
	navn VARCHAR(200) NOT NULL DEFAULT '',
	epost VARCHAR(200) NULL,
	telefon VARCHAR(50) NULL
);

-- Orders (eKultur / eFestival assignments)
CREATE TABLE ordre (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	partner_id BIGINT NOT NULL,
	navn VARCHAR(200) NOT NULL DEFAULT '',
	fra_dato DATE NULL,
	til_dato DATE NULL
);

-- The partner's accreditation card design (card designer in Backend): one element per line
CREATE TABLE kortdesign (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	partner_id BIGINT NOT NULL,
	design TEXT NULL
);
