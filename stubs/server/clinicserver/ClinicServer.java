// Stand-in for the clinic's own server, which can't be had here. It serves the legacy API
// (positional JSON rows) on 127.0.0.1:6065/rest/, and the REST API (Gson objects) plus doctor photos
// (/Cortex//profile//userProfile//NAME) on 127.0.0.1:9090, both over one in-memory store seeded from
// stubs/clinic-data.json. It is started in-process, by the tests and by the start, through start().
package clinicserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;

public class ClinicServer {

    private static final int LEGACY_PORT = 6065;
    private static final int REST_PORT = 9090;

    private static ClinicServer instance;

    private final Seed seed;
    private final File photoFile;
    private final Gson out = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Object lock = new Object();

    private final List<Booking> bookings = new ArrayList<Booking>();
    private final Map<String, Registration> regsByEmail = new LinkedHashMap<String, Registration>();
    private final Map<Integer, Registration> regsById = new HashMap<Integer, Registration>();
    private int nextRegId = 1;

    // ---- the seed, as laid out in clinic-data.json ----
    private static class Seed {
        Pharmacy pharmacy; About about;
        List<Dept> departments = new ArrayList<Dept>();
        List<Doctor> doctors = new ArrayList<Doctor>();
    }
    private static class Pharmacy { String id; String name; String email; }
    private static class About { int id; String aboutUs; String contactUs; }
    private static class Dept { int id; String name; String code; }
    private static class Doctor {
        int id; int deptId; String name; String licenseCode; String photo;
        String email; String landPhone; String mobile; int isAllocateSameSlot;
        Portfolio portfolio;
        List<Experience> experience = new ArrayList<Experience>();
        List<Education> education = new ArrayList<Education>();
        List<Slot> slots = new ArrayList<Slot>();
    }
    private static class Portfolio {
        String speciality; String major; String subSpeciality; String gender; String nationality; String languages;
    }
    private static class Experience { int id; String facility; String startDate; String endDate; }
    private static class Education { int id; String course; Integer year; }
    private static class Slot { int slotID; int slotNo; String from; String to; }

    // ---- request payloads, read with a default new Gson() as the app writes them (same JVM, same Date format) ----
    private static class AppPayload {
        Integer registrationId; Integer deptID; Integer doctID; Date appDate; Integer slotID; Integer slotNo;
        String firstName; String lastName; String mobileNo; String gender; Integer isExist; String emrNo; String email;
    }
    private static class UserPayload {
        String firstName; String lastName; String email; String mobileNo; String dateOfBirth; String gender; Integer src;
    }

    // ---- store rows ----
    private static class Booking { AppPayload app; Doctor doctor; Slot slot; String day; }
    private static class Registration { int id; UserPayload user; String otp; boolean otpVerified; String password; }

    private ClinicServer(Seed seed, File photoFile) {
        this.seed = seed;
        this.photoFile = photoFile;
    }

    /** Starts the stand-in once (the tests share one Robolectric sandbox); later calls return it. */
    public static synchronized ClinicServer start() {
        if (instance != null) return instance;
        File data = new File(System.getProperty("clinic.data", "stubs/clinic-data.json"));
        ClinicServer server = new ClinicServer(loadSeed(data), new File("stubs/photo.png"));
        try {
            server.listen();
        } catch (IOException e) {
            throw new IllegalStateException("clinic server failed to start", e);
        }
        instance = server;
        System.out.println("[clinic-server] legacy API on http://127.0.0.1:" + LEGACY_PORT + "/rest/, REST API and photos on http://127.0.0.1:"
                + REST_PORT + "/ (data " + data.getPath() + ")");
        return server;
    }

    /** The current OTP of the registration with that email, or null. */
    public String otpFor(String email) {
        synchronized (lock) {
            Registration r = email == null ? null : regsByEmail.get(key(email));
            return r == null ? null : r.otp;
        }
    }

    private static Seed loadSeed(File file) {
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            Seed s = new Gson().fromJson(reader, Seed.class);
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read clinic data " + file.getAbsolutePath(), e);
        } finally {
            if (reader != null) try { reader.close(); } catch (IOException ignored) { }
        }
    }

    private void listen() throws IOException {
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "clinic-server");
                t.setDaemon(true);
                return t;
            }
        });
        InetAddress local = InetAddress.getByName("127.0.0.1");
        HttpServer legacy = HttpServer.create(new InetSocketAddress(local, LEGACY_PORT), 0);
        HttpServer rest = HttpServer.create(new InetSocketAddress(local, REST_PORT), 0);
        legacy.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException { serve(ex, true); }
        });
        rest.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException { serve(ex, false); }
        });
        legacy.setExecutor(pool);
        rest.setExecutor(pool);
        legacy.start();
        rest.start();
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange ex, boolean legacyApi) throws IOException {
        try {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) >= 0; ) body.write(buf, 0, n);
            String path = ex.getRequestURI().getPath();
            if (!legacyApi && path.replaceAll("/+", "/").startsWith("/Cortex/profile/userProfile/")) {
                servePhoto(ex, path.substring(path.lastIndexOf('/') + 1));
                return;
            }
            if (!path.startsWith("/rest/")) { sendJson(ex, 404, message(0, "Not found")); return; }
            String call = path.substring("/rest/".length());
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            // as a servlet's parameters: a form body's fields join the query's (login and password calls)
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) q.putAll(query(body.toString("UTF-8")));
            JsonElement answer;
            synchronized (lock) {
                answer = legacyApi ? legacyCall(call, q) : restCall(call, q);
            }
            if (answer == null) sendJson(ex, 404, message(0, "Unknown call " + call));
            else sendJson(ex, 200, answer);
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, message(0, "Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) return map;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            map.put(decode(eq < 0 ? part : part.substring(0, eq)), decode(eq < 0 ? "" : part.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", out.toJson(body).getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private void servePhoto(HttpExchange ex, String name) throws IOException {
        boolean known = false;
        for (Doctor d : seed.doctors) if (d.photo != null && d.photo.equals(name)) known = true;
        if (!known) sendJson(ex, 404, message(0, "No such photo"));
        else send(ex, 200, "image/png", Files.readAllBytes(photoFile.toPath()));
    }

    // ---- legacy API: positional rows ----

    private JsonElement legacyCall(String call, Map<String, String> q) {
        JsonArray rows = new JsonArray();
        if (call.equals("getDept")) {
            for (Dept d : seed.departments) rows.add(row(d.id, d.name, d.code));
        } else if (call.equals("getDoct")) {
            for (Doctor d : doctorsOf(intParam(q, "deptID"))) rows.add(row(d.id, d.name));
        } else if (call.equals("getDoctForNav")) {
            for (Doctor d : doctorsOf(intParam(q, "deptID"))) {
                rows.add(row(d.id, d.name, d.deptId, deptName(d.deptId), d.licenseCode, d.photo));
            }
        } else if (call.equals("getPharmacyDetails")) {
            Pharmacy p = seed.pharmacy;
            if (p != null) rows.add(row(p.id, p.name, p.email));
        } else if (call.equals("getAbout")) {
            About a = seed.about;
            if (a != null) rows.add(row(a.id, a.aboutUs, a.contactUs));
        } else if (call.equals("getDoctProtfolio")) {
            return portfolio(doctor(intParam(q, "doctID")));
        } else if (call.equals("getFreeSlots")) {
            return freeSlots(q);
        } else if (call.equals("saveOnlineApps")) {
            return saveAppointment(q.get("appDetails"));
        } else {
            return null;
        }
        return rows;
    }

    private JsonObject portfolio(Doctor d) {
        JsonArray listItem = new JsonArray(), portfolio = new JsonArray(), experience = new JsonArray(), education = new JsonArray();
        if (d != null) {
            listItem.add(row(d.id, d.name, d.deptId, deptName(d.deptId), d.licenseCode, d.photo,
                    orEmpty(d.email), orEmpty(d.landPhone), orEmpty(d.mobile)));
            Portfolio p = d.portfolio == null ? new Portfolio() : d.portfolio;
            portfolio.add(row(d.id, p.speciality, p.major, p.subSpeciality, p.gender, p.nationality, p.languages));
            for (Experience e : d.experience) experience.add(row(e.id, e.facility, e.startDate, e.endDate));
            for (Education e : d.education) education.add(row(e.id, e.course, e.year));
        }
        JsonObject o = new JsonObject();
        o.add("listItem", listItem);
        o.add("portfolio", portfolio);
        o.add("experience", experience);
        o.add("education", education);
        return o;
    }

    // ---- REST API: Gson objects ----

    private JsonElement restCall(String call, Map<String, String> q) {
        if (call.equals("getDept")) {
            JsonArray list = new JsonArray();
            for (Dept d : seed.departments) list.add(obj("id", d.id, "name", d.name, "deptCode", d.code));
            return list;
        }
        if (call.equals("getDoct")) {
            JsonArray list = new JsonArray();
            for (Doctor d : doctorsOf(intParam(q, "deptID"))) {
                list.add(obj("id", d.id, "name", d.name, "isAllocateSameSlot", d.isAllocateSameSlot));
            }
            return list;
        }
        if (call.equals("getFreeSlots")) return freeSlots(q);
        if (call.equals("saveOnlineApps")) return saveAppointment(q.get("aptDetails"));
        if (call.equals("checkEmailAlreadyExists")) return checkEmail(q.get("email"));
        if (call.equals("saveOnlineAppointmentRegistration")) return register(q.get("appDetails"));
        if (call.equals("validateOTPAgainstRegId")) return validateOtp(q.get("oTP"), intParam(q, "registrationId"));
        if (call.equals("resendOTPAgainstRegId")) return resendOtp(intParam(q, "registrationId"));
        if (call.equals("savePwdForRegId")) return savePassword(intParam(q, "registrationId"), q.get("password"));
        if (call.equals("validateLogin")) return login(q.get("username"), q.get("password"));
        if (call.equals("getPatientDetailsByID")) return patientDetails(intParam(q, "id"));
        if (call.equals("getPrevAppointmentsByRegID")) return previousBookings(intParam(q, "registrationId"));
        return null;
    }

    /** A ServerMessage carrying the registration's state, as RegisterUserActivity reads it. */
    private static JsonObject regMessage(String text, Registration r) {
        JsonObject m = message(1, text);
        m.addProperty("registrationId", r.id);
        m.addProperty("otpValidationFlag", r.otpVerified ? 1 : 0);
        m.addProperty("isPasswordCreated", r.password != null);
        return m;
    }

    private JsonObject checkEmail(String email) {
        Registration r = email == null ? null : regsByEmail.get(key(email));
        if (r == null) return message(0, "Email not registered");
        return regMessage(r.password != null ? "Email registered, please log in"
                : r.otpVerified ? "Email registered, password not created" : "Email registered, OTP not verified", r);
    }

    private JsonObject register(String json) {
        UserPayload u;
        try {
            u = new Gson().fromJson(json, UserPayload.class);
        } catch (Exception e) {
            u = null;
        }
        if (u == null || blank(u.email)) return message(0, "Registration details could not be read");
        if (regsByEmail.containsKey(key(u.email))) return message(0, "This email is already registered");
        Registration r = new Registration();
        r.id = nextRegId++;
        r.user = u;
        u.email = u.email.trim();
        regsByEmail.put(key(u.email), r);
        regsById.put(r.id, r);
        newOtp(r);
        JsonObject m = regMessage("Registration successful. An OTP has been sent to " + u.mobileNo, r);
        m.addProperty("otp", Integer.valueOf(r.otp));
        return m;
    }

    private void newOtp(Registration r) {
        r.otp = String.valueOf(1000 + random.nextInt(9000));
        // No SMS gateway here: the OTP goes to the console (and back in the answer).
        System.out.println("[clinic-server] OTP for " + r.user.email + " (registration " + r.id + ", mobile " + r.user.mobileNo + "): " + r.otp);
    }

    private JsonObject validateOtp(String otp, Integer regId) {
        Registration r = regId == null ? null : regsById.get(regId);
        if (r == null) return message(0, "Unknown registration");
        if (otp == null || !otp.trim().equals(r.otp)) return message(0, "Invalid OTP");
        r.otpVerified = true;
        return regMessage("OTP verified", r);
    }

    private JsonObject resendOtp(Integer regId) {
        Registration r = regId == null ? null : regsById.get(regId);
        if (r == null) return message(0, "Unknown registration");
        newOtp(r);
        JsonObject m = regMessage("An OTP has been sent again to " + r.user.mobileNo, r);
        m.addProperty("otp", Integer.valueOf(r.otp));
        return m;
    }

    private JsonObject savePassword(Integer regId, String password) {
        Registration r = regId == null ? null : regsById.get(regId);
        if (r == null) return message(0, "Unknown registration");
        if (!r.otpVerified) return message(0, "Please verify the OTP first");
        if (blank(password)) return message(0, "Please enter a password");
        r.password = password;
        return regMessage("Password created", r);
    }

    private JsonObject login(String email, String password) {
        Registration r = email == null ? null : regsByEmail.get(key(email));
        if (r == null || r.password == null || !r.password.equals(password)) return message(0, "Invalid email or password");
        return regMessage("Login successful", r);
    }

    private JsonObject patientDetails(Integer id) {
        Registration r = id == null ? null : regsById.get(id);
        if (r == null) return new JsonObject();
        return obj("ID", String.valueOf(r.id), "Email", r.user.email, "FirstName", r.user.firstName,
                "LastName", r.user.lastName, "MobileNo", r.user.mobileNo);
    }

    private JsonArray previousBookings(Integer regId) {
        JsonArray list = new JsonArray();
        for (Booking b : bookings) {
            AppPayload a = b.app;
            if (regId == null || !regId.equals(a.registrationId)) continue;
            list.add(obj("AppDate", b.day, "AppTime", b.slot.from + "-" + b.slot.to, "ClinicianName", b.doctor.name,
                    "Email", a.email, "EmrNo", a.emrNo, "FirstName", a.firstName, "IsAppCreated", 1, "IsExist", a.isExist,
                    "LastName", a.lastName, "MobileNo", a.mobileNo, "Name", deptName(b.doctor.deptId)));
        }
        return list;
    }

    // ---- shared by both APIs: free slots and booking ----

    private JsonArray freeSlots(Map<String, String> q) {
        JsonArray list = new JsonArray();
        Doctor d = doctor(intParam(q, "docID"));
        String day = dayOf(q.get("date"));
        if (d == null || day == null) return list;
        for (Slot s : d.slots) {
            if (booked(d.id, day, s.slotID)) continue;
            list.add(obj("slotID", s.slotID, "slotNo", s.slotNo, "docID", String.valueOf(d.id), "from", s.from, "to", s.to));
        }
        return list;
    }

    private JsonObject saveAppointment(String json) {
        AppPayload a;
        try {
            a = new Gson().fromJson(json, AppPayload.class);
        } catch (Exception e) {
            a = null;
        }
        if (a == null || a.doctID == null || a.slotID == null || a.appDate == null) {
            return message(0, "Appointment details could not be read");
        }
        Doctor d = doctor(a.doctID);
        if (d == null) return message(0, "Unknown doctor");
        if (a.deptID != null && a.deptID != d.deptId) return message(0, "The doctor is not in that department");
        Slot s = slot(d, a.slotID);
        if (s == null) return message(0, "That slot is not in the doctor's schedule");
        String day = dayFormat().format(a.appDate);
        if (booked(d.id, day, s.slotID)) return message(0, "Sorry, this slot is already booked");
        Booking b = new Booking();
        b.app = a;
        b.doctor = d;
        b.slot = s;
        b.day = day;
        bookings.add(b);
        return message(1, "Appointment booked with " + d.name + " on " + day + " at " + s.from + "-" + s.to);
    }

    private boolean booked(int doctId, String day, int slotId) {
        for (Booking b : bookings) if (b.doctor.id == doctId && b.slot.slotID == slotId && b.day.equals(day)) return true;
        return false;
    }

    // ---- small helpers ----

    /** Day key in the app's own d-M-yyyy form; "5-3-2024" and "05-03-2024" give the same key. */
    private static String dayOf(String text) {
        if (text == null) return null;
        try {
            return dayFormat().format(dayFormat().parse(text.trim()));
        } catch (ParseException e) {
            return null;
        }
    }

    private static SimpleDateFormat dayFormat() {
        SimpleDateFormat f = new SimpleDateFormat("d-M-yyyy");
        f.setLenient(false);
        return f;
    }

    private List<Doctor> doctorsOf(Integer deptId) {
        List<Doctor> list = new ArrayList<Doctor>();
        for (Doctor d : seed.doctors) if (deptId != null && d.deptId == deptId) list.add(d);
        return list;
    }

    private Doctor doctor(Integer id) {
        if (id != null) for (Doctor d : seed.doctors) if (d.id == id) return d;
        return null;
    }

    private static Slot slot(Doctor d, int slotId) {
        for (Slot s : d.slots) if (s.slotID == slotId) return s;
        return null;
    }

    private String deptName(int id) {
        for (Dept d : seed.departments) if (d.id == id) return d.name;
        return "";
    }

    private static Integer intParam(Map<String, String> q, String name) {
        try {
            return Integer.valueOf(q.get(name).trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** One positional row; numbers stay JSON numbers, nulls stay null. */
    private static JsonArray row(Object... cells) {
        JsonArray a = new JsonArray();
        for (Object c : cells) {
            if (c instanceof Number) a.add((Number) c);
            else a.add(c == null ? null : c.toString());
        }
        return a;
    }

    /** An object from key, value, key, value...; null values are left out. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    private static JsonObject message(int flag, String text) {
        return obj("successFlag", flag, "message", text);
    }

    private static String key(String email) { return email.trim().toLowerCase(); }
    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }
    private static String orEmpty(String s) { return s == null ? "" : s; }
}
