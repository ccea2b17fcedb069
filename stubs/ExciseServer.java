/*
 * A stand-in for the excise department's REST server, which can't be had here. It answers the
 * paths that the app calls, from what was sent to it: dealers come from stubs/dealers.txt,
 * sign-in and stock returns are kept in memory. OTPs are printed on standard output in place
 * of an SMS. Run from the project's root: java stubs/ExciseServer.java [port]
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class ExciseServer {
    /** The port of the app's server setting (R.string.server). */
    public static final int DEFAULT_PORT = 8765;
    private static final String[] CATEGORIES = {"IMF", "102", "108"};
    private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private final ServerSocket socket;
    private final Map<String, String[]> dealers = new HashMap<>();
    private final Map<String, String> otpSent = new HashMap<>(), otpVerified = new HashMap<>(),
            mobiles = new HashMap<>();
    /** EIN to date to PR_CAT_CODE to {os, purchase, sale, closing} for ty, then the same for ly. */
    private final Map<String, TreeMap<LocalDate, Map<String, double[]>>> entries = new HashMap<>();
    /** "EIN|year|month|PR_CAT_CODE" of each submitted month. */
    private final Set<String> submitted = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        ExciseServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Excise server stand-in on http://127.0.0.1:" + server.socket.getLocalPort());
    }

    public static ExciseServer start(int port) throws IOException {
        ExciseServer server = new ExciseServer(port);
        Thread acceptor = new Thread(server::serve, "excise-stand-in");
        acceptor.start();
        return server;
    }

    private ExciseServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs", "dealers.txt"))) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                String[] dealer = line.split("\\|");
                dealers.put(dealer[0], dealer);
            }
        }
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                new Thread(() -> handle(client)).start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** Reads the request line itself, since the app sends dataentry's JSON raw in the query. */
    private void handle(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String requestLine = readLine(in);
            while (!readLine(in).isEmpty()) {
                // Headers are not needed.
            }
            String target = requestLine.split(" ")[1];
            int q = target.indexOf('?');
            Map<String, String> query = new HashMap<>();
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            String path = q >= 0 ? target.substring(0, q) : target;
            String body, status = "200 OK";
            try {
                body = answer(path, query);
                if (body == null) {
                    body = "{}";
                    status = "404 Not Found";
                }
            } catch (RuntimeException bad) {
                body = "{}";
                status = "400 Bad Request";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            OutputStream out = c.getOutputStream();
            out.write(("HTTP/1.1 " + status
                    + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + bytes.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (IOException | RuntimeException ignored) {
            // A broken connection ends only its own request.
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private synchronized String answer(String path, Map<String, String> q) {
        switch (path) {
            case "/api/ElectionDemoAPI/info": {
                String[] d = dealers.get(q.get("ein_no"));
                return details(d == null ? List.of() : List.of(row("Trade_name", d[1], "CATEGORY_ID", d[2],
                        "category_name", d[3], "address", d[4])));
            }
            case "/api/ElectionDemoAPI/get_otp": {
                String ein = q.get("ein"), mobile = q.get("mob");
                if (!dealers.containsKey(ein)) {
                    return "{}";
                }
                if (mobile == null || !mobile.matches("\\d{10}")) {
                    return details(List.of(row("status", "Invalid mobile number")));
                }
                String otp = String.format("%06d", random.nextInt(1_000_000));
                otpSent.put(ein, mobile + "|" + otp);
                System.out.println("SMS to " + mobile + ": OTP " + otp + " for EIN " + ein);
                return details(List.of(row("status", "OK")));
            }
            case "/api/ElectionDemoAPI/verify_otp": {
                boolean valid = (q.get("mob") + "|" + q.get("otp")).equals(otpSent.get(q.get("ein")));
                if (valid) {
                    otpVerified.put(q.get("ein"), q.get("mob"));
                }
                return details(List.of(row("Validity", valid ? "valid" : "invalid")));
            }
            case "/api/Dealers/update": {
                String ein = q.get("ein_no"), mobile = q.get("mobile_no");
                boolean verified = mobile != null && mobile.equals(otpVerified.get(ein));
                if (verified) {
                    mobiles.put(ein, mobile);
                    System.out.println("Registered " + mobile + " (IMEI " + q.get("IMEI") + ") for EIN " + ein);
                }
                return details(List.of(row("Success :", verified ? "True" : "False")));
            }
            case "/api/Dealers/password": {
                String mobile = mobiles.get(q.get("ein_no"));
                return details(List.of(row("validity", mobile != null && mobile.equals(q.get("mobile_no")) ? "valid" : "invalid")));
            }
            case "/api/RetailEntry/getlastdate": {
                String ein = q.get("EIN_NO");
                String[] d = dealers.get(ein);
                if (d == null) {
                    return details(List.of());
                }
                TreeMap<LocalDate, Map<String, double[]>> days = days(ein);
                if (days.isEmpty()) {
                    return details(List.of(row("REPORT_DATE", d[5], "DATAEXIST", 0)));
                }
                return details(List.of(row("REPORT_DATE", days.lastKey().toString(), "DATAEXIST", 1,
                        "MIN_REPORT_DATE", days.firstKey().toString())));
            }
            case "/api/RetailEntry/retrieve": {
                List<Map<String, Object>> rows = new ArrayList<>();
                Map<String, double[]> day = days(q.get("EIN_No")).get(LocalDate.parse(q.get("REPORT_DATE")));
                if (day != null) {
                    for (Map.Entry<String, double[]> e : day.entrySet()) {
                        double[] v = e.getValue();
                        rows.add(row("PR_CAT_CODE", e.getKey(), "OPENING_STOCK_TY", v[0], "PURCHASE_BY_R_TY", v[1],
                                "SALES_BY_R_TY", v[2], "CLOSING_STOCK_WITH_R_TY", v[3], "OPENING_STOCK_LY", v[4],
                                "PURCHASE_BY_R_LY", v[5], "SALES_BY_R_LY", v[6], "CLOSING_STOCK_WITH_R_LY", v[7]));
                    }
                }
                return details(rows);
            }
            case "/api/RetailEntry/check": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (String cat : CATEGORIES) {
                    double[] last = null;
                    for (Map<String, double[]> day : days(q.get("EIN_No")).values()) {
                        last = day.getOrDefault(cat, last);
                    }
                    rows.add(last == null ? row("status", "No", "PR_CAT_CODE", cat)
                            : row("status", "Yes", "PR_CAT_CODE", cat, "CLOSING_STOCK_TY", last[3], "CLOSING_STOCK_LY", last[7]));
                }
                return details(rows);
            }
            case "/api/RetailEntry/dataentry":
                return details(List.of(row("Note", dataEntry(q.get("jstring")))));
            case "/api/RetailEntry/monthyear": {
                List<Map<String, Object>> months = new ArrayList<>(), years = new ArrayList<>();
                for (int m = 0; m < 12; m++) {
                    months.add(row("SelectMonth", MONTHS[m], "MONTH", String.valueOf(m + 1)));
                }
                Set<Integer> filedYears = new TreeSet<>();
                days(q.get("EIN_NO")).keySet().forEach(date -> filedYears.add(date.getYear()));
                if (filedYears.isEmpty()) {
                    filedYears.add(LocalDate.now().getYear());
                }
                filedYears.forEach(year -> years.add(row("YEAR", String.valueOf(year))));
                return "{\"Month\":" + json(months) + ",\"Year\":" + json(years) + "}";
            }
            case "/api/RetailEntry/monthly": {
                String ein = q.get("ein_no"), cat = q.get("catcode");
                int year = Integer.parseInt(q.get("year")), month = Integer.parseInt(q.get("month"));
                String status = submitted.contains(monthKey(ein, year, month, cat)) ? "SUB" : "OPEN";
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map.Entry<LocalDate, Map<String, double[]>> e : days(ein).entrySet()) {
                    double[] v = e.getValue().get(cat);
                    LocalDate date = e.getKey();
                    if (v != null && date.getYear() == year && date.getMonthValue() == month) {
                        rows.add(row("OPENING_STOCK", v[0], "PURCHASE_BL", v[1], "SALE_BL", v[2], "CLOSING_STOCK", v[3],
                                "DAYDATE", String.valueOf(date.getDayOfMonth()), "APPLN_STATUS", status,
                                "REPORT_DATE", date.format(DMY)));
                    }
                }
                return details(rows);
            }
            case "/api/RetailEntry/updateAllEntry":
                return details(List.of(row("Note", updateAllEntry(q))));
            case "/api/RetailEntry/updateApplnStatus": {
                String key = monthKey(q.get("ein_no"), Integer.parseInt(q.get("year")), Integer.parseInt(q.get("month")), q.get("catcode"));
                return details(List.of(row("Note", submitted.add(key) ? "Monthly Report Submitted Successfully"
                        : "Monthly Report Already Submitted")));
            }
            default:
                return null;
        }
    }

    private String dataEntry(String jstring) {
        List<Object> objects = new JsonReader(jstring).array();
        Map<String, double[]> day = new LinkedHashMap<>();
        String ein = null;
        LocalDate date = null;
        for (Object o : objects) {
            @SuppressWarnings("unchecked")
            Map<String, Object> e = (Map<String, Object>) o;
            ein = (String) e.get("EIN_NO");
            date = LocalDate.parse((String) e.get("REPORT_DATE"), DMY);
            String cat = CATEGORIES[Integer.parseInt((String) e.get("LIQUOR_TYPE")) - 1];
            String refused = submittedNote(ein, date, cat);
            if (refused != null) {
                return refused;
            }
            double[] v = new double[8];
            String[] keys = {"OPENING_STOCK_WITH_R", "PURCHASE_BY_R", "SALES_BY_R", "CLOSING_STOCK_WITH_R"};
            for (int i = 0; i < 4; i++) {
                v[i] = Double.parseDouble(e.get(keys[i] + "_TY").toString());
                v[i + 4] = Double.parseDouble(e.get(keys[i] + "_LY").toString());
            }
            day.put(cat, v);
        }
        if (days(ein).containsKey(date)) {
            return "The return for " + date.format(DMY) + " is already filed";
        }
        entries.computeIfAbsent(ein, k -> new TreeMap<>()).put(date, day);
        return "The return for " + date.format(DMY) + " is saved";
    }

    /** Sets that day's ty purchase or sale and carries the new closing stock through later days. */
    private String updateAllEntry(Map<String, String> q) {
        String ein = q.get("EIN_NO"), cat = q.get("PR_CAT_CODE");
        LocalDate from = LocalDate.parse(q.get("REPORT_DATE"));
        Map<String, double[]> filed = days(ein).get(from);
        if (filed == null || !filed.containsKey(cat)) {
            return "No return is filed for " + from.format(DMY);
        }
        List<double[]> later = new ArrayList<>();
        for (Map.Entry<LocalDate, Map<String, double[]>> e : days(ein).tailMap(from, true).entrySet()) {
            double[] v = e.getValue().get(cat);
            if (v != null) {
                LocalDate date = e.getKey();
                String refused = submittedNote(ein, date, cat);
                if (refused != null) {
                    return refused;
                }
                later.add(v.clone());
            }
        }
        later.get(0)["P".equals(q.get("TRANS_TYPE")) ? 1 : 2] = Double.parseDouble(q.get("BULK_LITRE"));
        for (int i = 0; i < later.size(); i++) {
            double[] v = later.get(i);
            if (i > 0) {
                v[0] = later.get(i - 1)[3];
            }
            v[3] = v[0] + v[1] - v[2];
            if (v[3] < 0) {
                return "Closing Stock cannot be negative";
            }
        }
        int i = 0;
        for (Map<String, double[]> day : days(ein).tailMap(from, true).values()) {
            if (day.containsKey(cat)) {
                day.put(cat, later.get(i++));
            }
        }
        return "Success";
    }

    private TreeMap<LocalDate, Map<String, double[]>> days(String ein) {
        return entries.getOrDefault(ein, new TreeMap<>());
    }

    /** Why a change to that date is refused, or null while its month is not submitted. */
    private String submittedNote(String ein, LocalDate date, String cat) {
        return submitted.contains(monthKey(ein, date.getYear(), date.getMonthValue(), cat))
                ? "The monthly report for " + MONTHS[date.getMonthValue() - 1] + " " + date.getYear() + " is already submitted"
                : null;
    }

    private static String monthKey(String ein, int year, int month, String cat) {
        return ein + "|" + year + "|" + month + "|" + cat;
    }

    private static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    private static String details(List<Map<String, Object>> rows) {
        return "{\"Details\":" + json(rows) + "}";
    }

    private static String json(List<Map<String, Object>> rows) {
        StringBuilder s = new StringBuilder("[");
        for (Map<String, Object> row : rows) {
            s.append(s.length() > 1 ? ",{" : "{");
            for (Map.Entry<String, Object> e : row.entrySet()) {
                s.append(s.charAt(s.length() - 1) == '{' ? "" : ",").append(quote(e.getKey())).append(':');
                Object v = e.getValue();
                s.append(v instanceof String ? quote((String) v) : v instanceof Double
                        ? BigDecimal.valueOf((Double) v).stripTrailingZeros().toPlainString() : String.valueOf(v));
            }
            s.append('}');
        }
        return s.append(']').toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Reads the JSON that dataentry carries: arrays, objects, strings, numbers, true, false, null. */
    private static final class JsonReader {
        private final String text;
        private int at;

        JsonReader(String text) {
            this.text = text;
        }

        List<Object> array() {
            expect('[');
            List<Object> list = new ArrayList<>();
            while (peek() != ']') {
                list.add(value());
                if (peek() == ',') {
                    at++;
                }
            }
            at++;
            return list;
        }

        private Object value() {
            char c = peek();
            if (c == '[') {
                return array();
            }
            if (c == '"') {
                return string();
            }
            if (c == '{') {
                at++;
                Map<String, Object> object = new LinkedHashMap<>();
                while (peek() != '}') {
                    String key = string();
                    expect(':');
                    object.put(key, value());
                    if (peek() == ',') {
                        at++;
                    }
                }
                at++;
                return object;
            }
            int start = at;
            while (at < text.length() && ",}] \t\r\n".indexOf(text.charAt(at)) < 0) {
                at++;
            }
            String word = text.substring(start, at);
            return word.equals("null") ? null : word.equals("true") || word.equals("false")
                    ? Boolean.valueOf(word) : (Object) Double.valueOf(word);
        }

        private String string() {
            expect('"');
            StringBuilder s = new StringBuilder();
            for (char c = text.charAt(at++); c != '"'; c = text.charAt(at++)) {
                if (c == '\\') {
                    c = text.charAt(at++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(text.substring(at, at + 4), 16);
                        at += 4;
                    } else if ("bfnrt".indexOf(c) >= 0) {
                        c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                    }
                }
                s.append(c);
            }
            return s.toString();
        }

        private char peek() {
            while (Character.isWhitespace(text.charAt(at))) {
                at++;
            }
            return text.charAt(at);
        }

        private void expect(char c) {
            if (peek() != c) {
                throw new IllegalArgumentException("Expected " + c + " at " + at + " in " + text);
            }
            at++;
        }
    }
}
