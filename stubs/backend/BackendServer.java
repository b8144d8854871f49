/*
 * Stand-in for the app's backend (wallet, bills, transfers, history, settlement, registration),
 * which can't be had here. An HTTPS server on this machine that answers every api/NAME the app
 * calls, whatever host the app names, from its state in memory: agents, wallets, transactions and
 * settlements. Every answer is computed from the request and that state.
 *
 * Start: see README. The app reaches it by a hosts file that maps the app's hosts to 127.0.0.1 and
 * a trust store holding this server's certificate (both made by tools/android-build.sh).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

    public static final String SEEDED_ACCOUNT = "1000000001";
    public static final String SEEDED_PASSWORD = "agent123";
    public static final String SEEDED_PIN = "1234";
    public static final String SEEDED_PHONE = "08031234567";
    /** The seeded agent's terminal: the device id the host gives the app (ANDROID_ID). */
    public static final String SEEDED_TERMINAL = "a1b2c3d4e5f60718";
    /** A second agent, registered but never signed in: no terminal and no pin yet. */
    public static final String NEW_ACCOUNT = "1000000002";
    public static final String NEW_PASSWORD = "welcome1";

    static final int PAGE_SIZE = 10;
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] ELECTRICITY = {"AEDC PREPAID", "AEDC POSTPAID", "IKEDC PREPAID"};
    static final String[] CABLE = {"DSTV", "GOTV"};
    static final String[] VTU = {"MTN", "GLO", "AIRTEL"};
    static final String[] BUNDLE = {"MTN DATA", "GLO DATA"};
    static final String[] STATUSES = {"Successful", "Failed", "Pending"};
    static final String TRANSFER = "BANK TRANSFER";
    static final String FUNDING = "WALLET FUNDING";

    public static final class Agent {
        public String name, email, accountName, accountNumber, phone, password, pin, terminal;
        public double balance, commission;
    }

    public static final class Txn {
        public int id;
        public Agent agent;
        public String type, status, bank, beneficiary, account, senderPhone, settledOn;
        public double amount, fee, commission;
        /** Null where the wallet's balance was not recorded. */
        public Double balanceBefore, balanceAfter;
        public LocalDateTime date;
        public JSONObject message;
    }

    /** name, price (naira), data size; keyed by product code. */
    private final Map<String, String[][]> prices = new HashMap<>();
    /** Customers the billers and banks know: service or bank code + account -> name. */
    private final Map<String, String> customers = new HashMap<>();
    private final Map<String, String> banks = new LinkedHashMap<>();
    public final Map<String, Agent> agents = new LinkedHashMap<>();
    public final List<Txn> transactions = new ArrayList<>();
    private final List<String> fundingReferences = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private HttpsServer server;

    public BackendServer() {
        reset();
    }

    /** Back to the seeded state. */
    public synchronized void reset() {
        agents.clear();
        transactions.clear();
        fundingReferences.clear();
        banks.clear();
        banks.put("000014", "ACCESS BANK");
        banks.put("000013", "GTBANK");
        banks.put("000015", "ZENITH BANK");
        banks.put("000016", "FIRST BANK");
        customers.clear();
        customers.put("000014/0123456789", "ADA OBI");
        customers.put("000013/0987654321", "CHIDI OKAFOR");
        customers.put("Interbank/1000000002", "NGOZI ADAMU");
        customers.put("AEDC PREPAID/45012345678", "MUSA BELLO");
        customers.put("AEDC POSTPAID/0101234567", "GRACE EZE");
        customers.put("IKEDC PREPAID/62012345678", "FEMI ADE");
        customers.put("DSTV/7012345678", "TUNDE ALABI");
        customers.put("GOTV/2012345678", "AMINA YUSUF");
        prices.clear();
        prices.put("DSTV", new String[][]{{"DStv Padi", "2500", ""}, {"DStv Compact", "12500", ""}});
        prices.put("GOTV", new String[][]{{"GOtv Jinja", "2250", ""}, {"GOtv Max", "5700", ""}});
        prices.put("MTN DATA", new String[][]{{"MTN 1GB", "300", "1GB"}, {"MTN 5GB", "1500", "5GB"}});
        prices.put("GLO DATA", new String[][]{{"GLO 2GB", "500", "2GB"}, {"GLO 10GB", "2500", "10GB"}});
        Agent seeded = agent("ADEBAYO STORES", "adebayo@agents.example", SEEDED_ACCOUNT, SEEDED_PHONE,
                SEEDED_PASSWORD);
        seeded.pin = SEEDED_PIN;
        seeded.terminal = SEEDED_TERMINAL;
        seeded.balance = 50000;
        agent("NGOZI ADAMU", "ngozi@agents.example", NEW_ACCOUNT, "08039876543", NEW_PASSWORD);
    }

    private Agent agent(String name, String email, String account, String phone, String password) {
        Agent a = new Agent();
        a.name = name;
        a.email = email;
        a.accountName = name;
        a.accountNumber = account;
        a.phone = phone;
        a.password = password;
        agents.put(account, a);
        return a;
    }

    public synchronized Agent byTerminal(String terminal) {
        for (Agent a : agents.values()) {
            if (terminal != null && terminal.equals(a.terminal)) {
                return a;
            }
        }
        return null;
    }

    public void start(int port, String keystore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("backend.port", "443"));
        new BackendServer().start(port, System.getProperty("backend.keystore", "target/backend.p12"));
        System.out.println("Backend on 127.0.0.1:" + port + "; agent " + SEEDED_ACCOUNT + ", password "
                + SEEDED_PASSWORD + ", pin " + SEEDED_PIN + ", terminal " + SEEDED_TERMINAL);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body;
        int code = 200;
        try {
            Map<String, String> in = params(exchange);
            synchronized (this) {
                body = answer(name, in).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (NoSuchMethodException e) {
            code = 404;
            body = ("{\"message\":\"No such service: " + name + "\"}").getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | RuntimeException e) {
            code = 400;
            body = ("{\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}")
                    .getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Form fields, a JSON body's members and the query string, as text. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> in = new HashMap<>();
        decodeForm(exchange.getRequestURI().getRawQuery(), in);
        String body;
        try (InputStream stream = exchange.getRequestBody()) {
            body = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json")) {
            JSONObject json = new JSONObject(body);
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                in.put(key, json.get(key).toString());
            }
        } else {
            decodeForm(body, in);
        }
        return in;
    }

    private static void decodeForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    JSONObject answer(String name, Map<String, String> in) throws JSONException, NoSuchMethodException {
        switch (name) {
            case "login": return login(in);
            case "update_details": return updateDetails(in);
            case "get_details": return details(in);
            case "verifyaccount": return verifyAccount(in);
            case "verifybank": return verifyBank(in);
            case "getPrices": return prices(in);
            case "bank":
            case "electricity":
            case "cable":
            case "bundle":
            case "airtime": return purchase(name, in);
            case "bill_status": return billStatus(in);
            case "transactions": return page(in, false);
            case "settlement": return page(in, true);
            case "settle": return settle(in);
            case "change_password": return changePassword(in);
            case "register": return register(in);
            case "webhook": return webhook(in);
            default: throw new NoSuchMethodException(name);
        }
    }

    private static JSONObject message(String text) throws JSONException {
        return new JSONObject().put("message", text);
    }

    private static JSONObject status(String code, Object message) throws JSONException {
        return new JSONObject().put("status", code).put("message", message);
    }

    private static String text(Map<String, String> in, String key) {
        String value = in.get(key);
        return value == null ? "" : value.trim();
    }

    private static double number(Map<String, String> in, String key) {
        try {
            return Double.parseDouble(text(in, key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONArray products(String[] names) throws JSONException {
        JSONArray list = new JSONArray();
        for (String n : names) {
            list.put(new JSONObject().put("product_name", n).put("product_code", n));
        }
        return list;
    }

    private JSONObject login(Map<String, String> in) throws JSONException {
        Agent a = agents.get(text(in, "account_number"));
        if (a == null || !a.password.equals(in.get("password"))) {
            return message("Invalid account number or password");
        }
        JSONObject user = new JSONObject().put("name", a.name).put("email", a.email)
                .put("account_name", a.accountName).put("account_number", a.accountNumber)
                .put("phone", a.phone).put("pin", String.valueOf(a.pin))
                .put("terminal_id", String.valueOf(a.terminal)).put("service_name", "EPAYMENT WALLET");
        JSONArray bankList = new JSONArray();
        for (Map.Entry<String, String> b : banks.entrySet()) {
            bankList.put(new JSONObject().put("bank_name", b.getValue()).put("nip_bank_code", b.getKey()));
        }
        JSONArray types = new JSONArray();
        for (String[] group : new String[][]{ELECTRICITY, CABLE, VTU, BUNDLE, {TRANSFER, FUNDING}}) {
            for (String t : group) {
                types.put(new JSONObject().put("transaction_type", t));
            }
        }
        JSONArray statuses = new JSONArray();
        for (String s : STATUSES) {
            statuses.put(new JSONObject().put("transaction_status", s));
        }
        return message("Authorized").put("user", user).put("electricity", products(ELECTRICITY))
                .put("cable", products(CABLE)).put("vtu", products(VTU)).put("bundle", products(BUNDLE))
                .put("banks", bankList).put("transaction_types", types).put("transaction_status", statuses);
    }

    private JSONObject updateDetails(Map<String, String> in) throws JSONException {
        Agent a = agents.get(text(in, "account_number"));
        String terminal = text(in, "terminal_id");
        if (a == null) {
            return message("Account not found");
        }
        Agent holder = byTerminal(terminal);
        if (terminal.isEmpty() || (holder != null && holder != a)) {
            return message("This terminal can not be assigned to the account");
        }
        if (text(in, "password").isEmpty() || !text(in, "pin").matches("\\d{4}")) {
            return message("A password and a four digit pin are required");
        }
        a.terminal = terminal;
        a.password = in.get("password");
        a.pin = text(in, "pin");
        return message("Details update was successful!");
    }

    /** The service fee for a kind of purchase (get_details fee_type) and, for transfers, a bank. */
    static double fee(String feeType, String bankCode) {
        switch (feeType) {
            case "1": return 100;
            case "2": return 20;
            case "4": return "Interbank".equals(bankCode) ? 0 : 50;
            default: return 0;
        }
    }

    private JSONObject details(Map<String, String> in) throws JSONException {
        Agent a = byTerminal(text(in, "device"));
        if (a == null) {
            return message("Unknown terminal");
        }
        JSONObject balance = new JSONObject().put("balance", plain(a.balance))
                .put("commission", plain(a.commission)).put("net", plain(a.balance + a.commission));
        return new JSONObject().put("balance", balance)
                .put("fee", plain(fee(text(in, "fee_type"), text(in, "bankcode"))));
    }

    /** A whole number without ".0", else two decimals. */
    static String plain(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.ROOT, "%.2f", value);
    }

    private static boolean known(String[] group, String name) {
        for (String g : group) {
            if (g.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** The customer's name, or null: phones are any 11-digit number on a network. */
    private String customer(String service, String account) {
        if ((known(VTU, service) || known(BUNDLE, service)) && account.matches("0\\d{10}")) {
            return service + " SUBSCRIBER " + account;
        }
        return customers.get(service + "/" + account);
    }

    private JSONObject verifyAccount(Map<String, String> in) throws JSONException {
        String service = text(in, "service");
        if (!known(ELECTRICITY, service) && !known(CABLE, service) && !known(VTU, service) && !known(BUNDLE, service)) {
            return status("300", "The service " + service + " is not available now");
        }
        String name = customer(service, text(in, "accountnumber"));
        if (name == null) {
            return status("100", "Invalid account number for " + service);
        }
        if (number(in, "amount") <= 0) {
            return status("100", "Invalid amount");
        }
        return status("200", new JSONObject().put("name", name));
    }

    private JSONObject verifyBank(Map<String, String> in) throws JSONException {
        String code = text(in, "bankcode");
        String name = customer(code, text(in, "accountnumber"));
        if (name == null) {
            return status("100", "Account not found at the bank");
        }
        if (number(in, "amount") <= 0) {
            return status("100", "Invalid amount");
        }
        return new JSONObject().put("status", "200").put("name", name).put("fee", plain(fee("4", code)));
    }

    private JSONObject prices(Map<String, String> in) throws JSONException {
        JSONArray list = new JSONArray();
        String[][] rows = prices.get(text(in, "code"));
        for (String[] p : rows == null ? new String[0][] : rows) {
            list.put(new JSONObject().put("price", p[1]).put("name", p[0]).put("display_price", p[1])
                    .put("dp", p[2].isEmpty() ? "N" + p[1] : p[2]).put("bundle_list", p[0]));
        }
        return new JSONObject().put("prices", list);
    }

    private JSONObject purchase(String kind, Map<String, String> in) throws JSONException {
        Agent a = byTerminal(text(in, "device"));
        if (a == null) {
            return message("Unknown terminal");
        }
        Txn t = newTxn(a, kind.equals("bank") ? TRANSFER : text(in, "transaction_type"));
        // a bundle's "amount" names the bundle; its price comes as "display_amount"
        t.amount = number(in, kind.equals("bundle") ? "display_amount" : "amount");
        t.bank = text(in, "bank");
        t.beneficiary = text(in, "benname");
        t.account = text(in, "account_number");
        t.senderPhone = text(in, "customer_phone");
        String feeType = kind.equals("bank") ? "4" : kind.equals("cable") ? "1" : kind.equals("bundle") ? "2" : "3";
        t.fee = fee(feeType, text(in, "bankcode"));
        String service = kind.equals("bank") ? text(in, "bankcode") : t.type;
        if (t.amount <= 0 || customer(service, t.account) == null) {
            t.status = "Failed";
            t.message = message("The beneficiary or the amount was refused");
        } else if (a.balance < t.amount + t.fee) {
            t.status = "Failed";
            t.message = message("Insufficient wallet balance");
        } else {
            t.status = "Successful";
            a.balance -= t.amount + t.fee;
            t.commission = Math.round(kind.equals("bank") ? t.fee * 0.4 : t.amount * 0.01);
            a.commission += t.commission;
            t.message = receipt(t);
        }
        t.balanceAfter = a.balance;
        transactions.add(t);
        return new JSONObject().put("response", t.id);
    }

    /** The agent's next transaction, dated now, with the wallet's balance before it. */
    private Txn newTxn(Agent a, String type) {
        Txn t = new Txn();
        t.id = transactions.size() + 1;
        t.agent = a;
        t.type = type;
        t.date = LocalDateTime.now();
        t.balanceBefore = a.balance;
        return t;
    }

    /** What the biller answers for a successful purchase. */
    private JSONObject receipt(Txn t) throws JSONException {
        JSONObject m = new JSONObject().put("reference", String.valueOf(t.id)).put("name", t.beneficiary);
        if (t.type.equals("AEDC PREPAID") || t.type.equals("IKEDC PREPAID")) {
            StringBuilder token = new StringBuilder();
            for (int i = 0; i < 20; i++) {
                token.append(random.nextInt(10));
            }
            m.put("Token", token.toString()).put("PurchasedUnits", String.format(Locale.ROOT, "%.1f", t.amount / 68.2));
        } else if (t.type.equals("AEDC POSTPAID")) {
            m.put("receipt", String.format(Locale.ROOT, "AEDC%08d", t.id));
        }
        return m;
    }

    private Txn find(String id) {
        for (Txn t : transactions) {
            if (String.valueOf(t.id).equals(id)) {
                return t;
            }
        }
        return null;
    }

    private JSONObject billStatus(Map<String, String> in) throws JSONException {
        Txn t = find(text(in, "transaction"));
        if (t == null) {
            return status("100", "Transaction not found");
        }
        switch (t.status) {
            case "Successful": return status("200", t.message);
            case "Pending": return status("300", "Transaction is pending");
            default: return status("100", t.message.getString("message"));
        }
    }

    private JSONObject page(Map<String, String> in, boolean settled) throws JSONException {
        Agent a = byTerminal(text(in, "device"));
        List<Txn> rows = new ArrayList<>();
        LocalDate day = text(in, "prd").isEmpty() ? null
                : LocalDate.parse(text(in, "prd"), DateTimeFormatter.ofPattern("y-M-d"));
        for (int i = transactions.size() - 1; i >= 0; i--) {
            Txn t = transactions.get(i);
            boolean match = t.agent == a && (t.settledOn != null) == settled
                    && (text(in, "type").isEmpty() || t.type.equalsIgnoreCase(text(in, "type")))
                    && (text(in, "status").isEmpty() || t.status.equalsIgnoreCase(text(in, "status")))
                    && (day == null || day.equals(settled ? LocalDateTime.parse(t.settledOn, STAMP).toLocalDate()
                    : t.date.toLocalDate()));
            if (match) {
                rows.add(t);
            }
        }
        int last = Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int current = Math.min(last, Math.max(1, (int) number(in, "page")));
        JSONArray data = new JSONArray();
        for (Txn t : rows.subList(Math.min(rows.size(), (current - 1) * PAGE_SIZE),
                Math.min(rows.size(), current * PAGE_SIZE))) {
            boolean aedc = t.type.startsWith("AEDC") && t.status.equals("Successful");
            JSONObject row = new JSONObject().put("id", String.valueOf(t.id))
                    .put("transaction_status", t.status).put("transaction_type", t.type)
                    .put("resp", aedc ? Base64.getEncoder().encodeToString(
                            status("200", t.message).toString().getBytes(StandardCharsets.UTF_8)) : "")
                    .put("sender_phone", t.senderPhone).put("amount", money(t.amount, settled))
                    .put("fee", money(t.fee, settled)).put("pa", plain(t.commission))
                    .put("transaction_date", t.date.format(STAMP)).put("bank", t.bank)
                    .put("bname", t.beneficiary).put("account_number", t.account)
                    .put("balance_before", t.balanceBefore == null ? JSONObject.NULL : plain(t.balanceBefore))
                    .put("balance_after", t.balanceAfter == null ? JSONObject.NULL : plain(t.balanceAfter));
            if (settled) {
                row.put("settled_on", t.settledOn);
            }
            data.put(row);
        }
        return new JSONObject().put("transactions", new JSONObject().put("current_page", current)
                .put("last_page", last).put("data", data));
    }

    /** Settlement rows carry whole naira. */
    private static String money(double value, boolean whole) {
        return whole ? String.valueOf(Math.round(value)) : plain(value);
    }

    private JSONObject settle(Map<String, String> in) throws JSONException {
        Agent a = byTerminal(text(in, "device"));
        if (a == null) {
            return message("Unknown terminal");
        }
        if (!a.pin.equals(in.get("pin"))) {
            return message("Invalid Pin");
        }
        String now = LocalDateTime.now().format(STAMP);
        int count = 0;
        for (Txn t : transactions) {
            if (t.agent == a && t.settledOn == null && t.status.equals("Successful")) {
                t.settledOn = now;
                count++;
            }
        }
        double paid = a.commission;
        a.balance += paid;
        a.commission = 0;
        return message("Cash out of N" + plain(paid) + " commission on " + count + " transactions was successful");
    }

    private JSONObject changePassword(Map<String, String> in) throws JSONException {
        Agent a = byTerminal(text(in, "terminal_id"));
        if (a == null || !a.password.equals(in.get("password1"))) {
            return message("The current password is not correct");
        }
        if (text(in, "password2").isEmpty()) {
            return message("The new password is required");
        }
        a.password = in.get("password2");
        return message("Password update was successful!");
    }

    private JSONObject register(Map<String, String> in) throws JSONException {
        for (String field : new String[]{"fname", "lname", "password", "phone", "state", "lga", "gender",
                "address", "idmeans", "idpic"}) {
            if (text(in, field).isEmpty()) {
                return message("The " + field + " field is required.");
            }
        }
        if (!in.get("password").equals(in.get("password_confirmation"))) {
            return message("The password confirmation does not match.");
        }
        Agent referrer = null;
        for (Agent a : agents.values()) {
            if (a.phone.equals(text(in, "phone"))) {
                return message("The phone has already been taken.");
            }
            if (a.phone.equals(text(in, "agent"))) {
                referrer = a;
            }
        }
        if (referrer == null) {
            return message("Only a registered agent can register agents.");
        }
        String account = String.valueOf(Long.parseLong(SEEDED_ACCOUNT) + agents.size());
        String name = (text(in, "fname") + " " + text(in, "lname")).toUpperCase(Locale.ROOT);
        agent(name, "", account, text(in, "phone"), in.get("password"));
        return message("Registration was successful. Account number " + account);
    }

    private JSONObject webhook(Map<String, String> in) throws JSONException {
        Agent a = byTerminal(text(in, "device"));
        double amount = number(in, "amount");
        String ref = text(in, "ref");
        if (a == null || amount <= 0 || ref.isEmpty()) {
            return message("Invalid funding request");
        }
        if (fundingReferences.contains(ref)) {
            return message("Payment " + ref + " was already credited");
        }
        fundingReferences.add(ref);
        Txn t = newTxn(a, FUNDING);
        t.status = "Successful";
        t.amount = amount;
        t.bank = "CARD";
        t.beneficiary = a.name;
        t.account = a.accountNumber;
        t.senderPhone = a.phone;
        a.balance += amount;
        t.balanceAfter = a.balance;
        t.message = message("Funded by card, reference " + ref);
        transactions.add(t);
        return message("Wallet funded with N" + plain(amount));
    }
}
